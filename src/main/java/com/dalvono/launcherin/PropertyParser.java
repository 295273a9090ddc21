/*
 * Loads key/value properties as UTF-8 text, from an asset path or a file, into one Properties
 * object per instance. Repeated loads merge, with later keys overwriting earlier ones. Read
 * failures are printed and swallowed, leaving whatever was already loaded.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertyParser {
	private final Context mContext ;
	private final Properties mProp ;
	
	public PropertyParser(Context context) {
		mContext = context ;
		mProp = new Properties();
	}
	
	/**
	 * The path is resolved against the app's assets.
	 */
	public void load(String path){
		try {
			InputStream fis = mContext.getAssets().open(path);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			mProp.load(isr);
			fis.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void load(File file){
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			Log.i("传输文件测试", file + "== ");
			mProp.load(isr);
			fis.close(); 
		} catch (FileNotFoundException e) {
			Log.i("传输文件测试", file + "FileNotFoundException ");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("传输文件测试", file + "IOException ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an absent key.
	 */
	public String get(String key){
		return mProp.getProperty(key);
	}

	public void put(String key, String value){
		mProp.put(key, value);
	}

	/**
	 * Returns null for a null key instead of throwing, since Properties is a Hashtable and rejects
	 * null lookups.
	 */
	public String safelyGet(String key) {
		if (key != null && mProp != null && mProp.containsKey(key)) {
			return mProp.getProperty(key);
		}
		return null;
	}
}
