/*
 * Publishes a bitmap through MediaStore and hands its content URI to a share chooser: a new image
 * row is inserted, the PNG is written into it, and the send intent starts only after that write
 * succeeds.
 */
package com.ixvofen.nudge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

public class Share {

    /**
     * Saves the bitmap as a PNG picture and offers it to the apps that share images.
     */
    public void share_screenshot(Activity activity, Bitmap bitmap) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond time keeps names distinct between calls.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream out = resolver.openOutputStream(uri);
            // PNG is lossless, so quality 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.d("Share", "cannot save the screenshot: " + e);
            return;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // The receiving app reads the picture from this content URI, not from a file path.
        send.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(send, "Share"));
    }
}
