/*
 * Opens an email app with a prefilled recipient, subject and body, or shows a short "Error" toast
 * when no app can take the intent.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Email
{
	
	public static void email_request_song(final String r_mail, final String subject, final String request)
	{
				
					String[] emails = {r_mail};

					Intent intent_request = new Intent(Intent.ACTION_SENDTO);
					
					intent_request.putExtra(Intent.EXTRA_EMAIL, emails);
					intent_request.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent_request.putExtra(Intent.EXTRA_TEXT, request);

					// ACTION_SENDTO with a bare mailto: URI limits matches to email apps, and the
					// recipient comes from EXTRA_EMAIL instead of the URI.
					intent_request.setData(Uri.parse("mailto:"));

					// Checking resolveActivity first keeps startActivity from throwing
					// ActivityNotFoundException when nothing matches.
					if (intent_request.resolveActivity(AppActivity.getContext().getPackageManager()) != null) {
						AppActivity.getContext().startActivity(intent_request);
					}
					else
						Toast.makeText(AppActivity.getContext(), "Error", Toast.LENGTH_SHORT).show();
					

	}

}
