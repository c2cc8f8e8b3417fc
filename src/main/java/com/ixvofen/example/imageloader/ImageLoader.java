/*
 * Every path decodes twice: first only the bounds, then the pixels with the power-of-two sample
 * size that sampleSize picks from those bounds. A link is downloaded into the FileCache file for
 * that link, and later calls reuse that file as long as it is not empty; a path is opened as a
 * plain file.
 */
package com.ixvofen.example.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes pictures scaled down towards a requested size. Linked pictures are fetched once into the
 * FileCache and decoded from there. Each decodeFile returns null when the picture cannot be had.
 */
public class ImageLoader {

	FileCache fileCache;
	private Context context;

	public ImageLoader(Context context){
		this.context = context;
		fileCache = new FileCache(context);
	}

	public Bitmap decodeFile(String link, int width, int height){
		try{
			File f;
			if(link.startsWith("http://") || link.startsWith("https://")){
				f = fileCache.getFile(link);
				// A zero length, as for a missing or empty file, means the link has not been
				// fetched yet.
				if(f.length() == 0){
					HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
					// Connecting and each read wait at most 30 seconds.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(f);
					copy(is, os);
					os.close();
					conn.disconnect();
				}
			}else{
				f = new File(link);
			}
			return decode(readAll(new FileInputStream(f)), width, height);
		}catch(Exception e){
			Log.d("qqqq ImageLoader", "decodeFile, cannot load " + link);
			return null;
		}
	}

	public Bitmap decodeFile(int resId, int width, int height){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
		BitmapFactory.decodeResource(context.getResources(), resId, o);
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sampleSize(o, width, height);
		return BitmapFactory.decodeResource(context.getResources(), resId, o2);
	}

	public Bitmap decodeFile(InputStream stream, int width, int height){
		try{
			return decode(readAll(stream), width, height);
		}catch(Exception e){
			Log.d("qqqq ImageLoader", "decodeFile, cannot read stream");
			return null;
		}
	}

	public void clearCache(){
		fileCache.clear();
	}

	/**
	 * Takes bytes rather than a stream because it reads them twice, which is why both decodeFile
	 * paths buffer the whole input first.
	 */
	private Bitmap decode(byte[] data, int width, int height){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sampleSize(o, width, height);
		return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
	}

	// The largest power of two that keeps the picture at least width x height.
	private static int sampleSize(BitmapFactory.Options o, int width, int height){
		int scale = 1;
		// Example: a 1000x800 picture asked at 200x200 goes 1, 2, 4 and stops because 1000/8 = 125
		// < 200, so it decodes at 250x200.
		while(o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height){
			scale *= 2;
		}
		return scale;
	}

	private static byte[] readAll(InputStream is) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		copy(is, os);
		// The source stream is closed after reading, including one passed to
		// decodeFile(InputStream), but only when the copy succeeds.
		is.close();
		return os.toByteArray();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException{
		byte[] buffer = new byte[4096];
		int size;
		while((size = is.read(buffer)) != -1){
			os.write(buffer, 0, size);
		}
	}
}
