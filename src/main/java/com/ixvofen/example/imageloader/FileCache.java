/*
 * Maps each URL to a file in the app's cache directory, named by the URL's hashCode, so URLs with
 * equal hash codes share one file. getFile creates the file empty if it is missing and returns it
 * even when creation fails. clear deletes only the directory's direct entries.
 */
package com.ixvofen.example.imageloader;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileCache {

	private File cacheDir;
	
	public FileCache(Context context){
		cacheDir=context.getCacheDir();
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
	}
	
	public File getFile(String url){
		String filename=String.valueOf(url.hashCode());
		File f = new File(cacheDir+File.separator+filename);
		
		try{
			if(!f.isFile()) f.createNewFile();
		}catch(Exception e){
			Log.d("qqqq FileCache", "getFile, exception thrown");
			e.printStackTrace();
		}
		
		return f;
	}
	
	public void clear(){
		Log.d("qqqq FileCache", "clear ");
		File[] files = cacheDir.listFiles();
		
		if(files==null){
			Log.d("qqqq FileCache", "clear, files== null");
			return;
		}
		
		for(File f:files){
			Log.d("qqqq FileCache", "clear, filename: "+f.getName());
			f.delete();
		}
	}
	
}
