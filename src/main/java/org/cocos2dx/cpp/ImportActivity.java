/*
 * Receives a MIDI file opened or shared from another app and copies it into the app's files
 * directory. It then relaunches AppActivity and later hands the file to native code. onCreate
 * checks the MIME type, picks the source URI by scheme, copies the stream and calls startGame.
 * Results wait in static fields until check_start_deep_link passes them to nativeDeeplink.
 * startGame and error_to_end use the static activity and context that onCreate sets, so onCreate
 * must run first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportActivity extends Activity {

	/**
	 * Static so the static helpers can start and finish the most recent instance.
	 */
	private static Activity activity = null;

	private static String deeplink_midi_filename = "";
	private static String deeplink_midi_path = "";

	/**
	 * Kept as ints because nativeDeeplink takes them as ints.
	 */
	private static int is_deeplink_error = 0;
	private static int is_deeplink = 0;

	public static boolean is_ImportActivity_called = false;
	public static boolean is_AppActivity_called = false;
	private static boolean is_test_loaded = false;
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		is_deeplink = 0;
		Log.i("qqqq", "ImportActivity start ");
		
		// Static, so it stays true for later instances in the same process; it only changes what
		// is logged.
		if (is_test_loaded == false)
		{
			Log.i("qqqq", "ImportActivity is_test_loaded == false ");
			is_test_loaded = true;
		}
		else
			Log.i("qqqq", "ImportActivity is_test_loaded == true ");

		Log.i("qqqq", "ImportActivity is_init_before : "+AppActivity.is_init_before);

		activity = this;
		context = getApplicationContext();

		deeplink_midi_filename = ""; deeplink_midi_path = ""; is_deeplink_error = 0;

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		String scheme = (intent.getData() != null) ? intent.getData().getScheme() : null;

		Log.i("qqqq", "action : "+action);
		Log.i("qqqq", "type : "+type);
		Log.i("qqqq", "scheme : "+scheme);

		// Only the five listed MIDI types pass; a missing or other type shows the error toast and
		// finishes the activity.
		if (type==null) { error_to_end(); return; }
		if ( !type.equals("audio/midi") &&
			 !type.equals("audio/mid") &&
				!type.equals("audio/x-midi") &&
					!type.equals("audio/x-mid") &&
						!type.equals("application/x-midi")) { error_to_end(); return; }
		
		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
			ContentResolver resolver = getContentResolver();
			Uri dataUri = null;

			//External app send intent
			if (scheme == null)
			{
				dataUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (dataUri != null) deeplink_midi_filename = dataUri.getLastPathSegment();
			}
			//file:// URI
			else if (scheme.compareTo("file") == 0) 
			{
				dataUri = intent.getData();
				deeplink_midi_filename = dataUri.getLastPathSegment();
			}
			//Google drive file provider
			else if (scheme.compareTo("content") == 0) 
			{
				dataUri = intent.getData();				
				// For content URIs the name comes from the provider's DISPLAY_NAME column.
				deeplink_midi_filename = getContentName_google_drive(dataUri);

			}
			
			if (dataUri == null) { error_to_end(); return; }

			
			Log.i("qqqq", "File intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " +deeplink_midi_filename );
			InputStream in = null;
			
			try 
			{
				in = resolver.openInputStream(dataUri);

				// The saved name is the time in whole seconds; for example, 5000123 ms gives
				// "5000".
				deeplink_midi_path = ""+System.currentTimeMillis()/1000;
				String full_path = getWritePath()+deeplink_midi_path;
				InputStreamToFile(in, full_path);
				is_ImportActivity_called = true;
				// This is set even if the copy failed. In that case startGame sees
				// is_deeplink_error and calls error_to_end, which resets is_deeplink to 0.
				is_deeplink = 1;
				startGame();
			}
			catch (FileNotFoundException e) 
			{
				error_to_end();
				Log.e("qqqq", "FileNotFoundException exception: " + e.getMessage());
			}
			finally
			{
				try { if (in != null) in.close(); } catch (Exception e) {}
			}
		}			
	}
	
	/**
	 * Starts the game unless AppActivity has already been flagged as called; when both flags are
	 * set, it only logs.
	 */
	static void wait_check_deep_link()
	{
		Log.i("qqqq", "wait_check_deep_link start ");
		if (is_AppActivity_called == false)
		{
			Log.i("qqqq", "wait_check_deep_link startGame ");
			startGame();
		}
		
		if (is_ImportActivity_called == true && is_AppActivity_called == true)
		{
			Log.i("qqqq", "wait_check_deep_link nativeDeeplink ");
		}
	}
	
	static void startGame()
	{
		if (is_deeplink_error == 1) error_to_end();
		else
		{
		
			Log.e("qqqq", "startGame startActivity "  );
			AppActivity.is_started_from_deeplink = true;
			Intent intent = new Intent(context, AppActivity.class);
			// CLEAR_TASK together with NEW_TASK clears the target task, so AppActivity starts
			// fresh.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Does nothing unless onCreate finished a successful copy.
	 */
	public static void check_start_deep_link()
	{
		if (is_deeplink == 1)
		{
			nativeDeeplink(deeplink_midi_path, deeplink_midi_filename, is_deeplink, is_deeplink_error);
		}

	}
	
	
	public static native void nativeDeeplink(String midi_path, String midi_file_name, int is_deeplink, int is_deeplink_error);

	public String getContentName_google_drive(Uri uri) {

	    String result = null;
	    if (uri.getScheme().equals("content")) {
	        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	        try {
	            if (cursor != null && cursor.moveToFirst()) {
	                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
	            }
	        } finally {
	        	if (cursor != null) cursor.close();
	        }
	    }

	    // If the provider gives no name, the text after the last '/' is kept; for example,
	    // "/docs/song.mid" gives "song.mid".
	    if (result == null) {
	        result = uri.getPath();
	        int cut = result.lastIndexOf('/');
	        if (cut != -1) {
	            result = result.substring(cut + 1);
	        }
	    }
	    return result;
	}    
	
	private String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	    if (nameIndex >= 0) {
	        return cursor.getString(nameIndex);
	    } else {
	        return null;
	    }
	}    
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception sets is_deeplink_error,
	 * which startGame checks right after.
	 */
	private void InputStreamToFile(InputStream in, String full_path) {
		try {
			OutputStream out = new FileOutputStream(new File(full_path));

			int size = 0;
			byte[] buffer = new byte[1024];
			while((size=in.read(buffer)) !=-1){
				out.write(buffer,0,size);
			}
			out.close();
		} catch (Exception e) {
			Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage());
			is_deeplink_error = 1 ;
		}
	}
	
	void handleSendText(Intent intent) {
		
		Log.i("qqqq", "handleSendText start");
	    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    if (sharedText != null) {
	    	Log.i("qqqq", "handleSendText sharedText : "+sharedText);
	    	
	    }
	}
		
	String getWritePath() {
		return context.getFilesDir().getAbsolutePath() + "/";		
	}	
	
	/**
	 * Clearing is_deeplink here keeps check_start_deep_link from calling native code for a failed
	 * import.
	 */
	static void error_to_end()
	{
		is_deeplink = 0;
		is_deeplink_error = 1;
		Toast.makeText(context, "Error reading file", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

}
