/*
 * A single enum instance stores per-app adaptation entries in the "configs" SharedPreferences
 * file, each under its code as a "package,class" string. initialize must run before any other
 * instance method, because each of them uses the preferences or the shared editor it creates.
 * setup writes a batch plus the version stamp that needUpgrade checks, while update and set change
 * one entry. get, getAllAdaptEntryList and getKeyCode read entries back by splitting the stored
 * string.
 */
package com.dalvono.cma.adapt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalvono.launcherin.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

public enum AdaptConfigs {
	INSTANCE;

	private final String CONFIGS_BASE_NAME = "configs";
	private final String ADAPT_STRING_SPLIT = ",";
	private final String ADAPT_KEY_MANUFACTURER = "manufacturer";
	private final String ADAPT_KEY_VERSION = "version";
	private static final int ADAPT_CONFIGS_VERSION = 1;
	public static final String DEFAULT_VALUE_STRING = "n/a";
	private SharedPreferences mConfigs;
	/**
	 * One editor is kept for the enum's lifetime, and each writer commits its own changes
	 * synchronously.
	 */
	private SharedPreferences.Editor mEditor;

	public void initialize(Context context) {
		this.mConfigs = context
				.getSharedPreferences(CONFIGS_BASE_NAME, 0);
		this.mEditor = this.mConfigs.edit();
	}

	/**
	 * A null list skips the entries and the manufacturer but still stamps the version, so
	 * needUpgrade reports false afterwards.
	 */
	public void setup(List<AdaptEntry> data) {
		if (data != null) {
			for (AdaptEntry entry : data) {
				// A null package or class name is stored as the text null, for example
				// "null,MainActivity".
				this.mEditor.putString(entry.code, new StringBuilder(
						String.valueOf(entry.pkgName)).append(",")
						.append(entry.clzName).toString());
			}
			this.mEditor.putString(ADAPT_KEY_MANUFACTURER, Build.MANUFACTURER);
		}
		this.mEditor.putInt(ADAPT_KEY_VERSION, ADAPT_CONFIGS_VERSION);
		this.mEditor.commit();
	}

	public void update(String code, String pkgName, String className) {
		this.mEditor.putString(code, new StringBuilder(String.valueOf(pkgName))
				.append(",").append(className).toString());
		this.mEditor.commit();
	}

	public boolean needUpgrade() {
		// A missing key reads as -1, so preferences that were never set up always differ from
		// version 1.
		return this.mConfigs.getInt(ADAPT_KEY_VERSION, -1) != ADAPT_CONFIGS_VERSION;
	}

	public AdaptEntry get(String key) {
		String value = this.mConfigs
				.getString(key, DEFAULT_VALUE_STRING);
		// An absent key falls back to the same "n/a" sentinel, so a missing key and a value stored
		// as "n/a" in any case both return null.
		if (value.equalsIgnoreCase(DEFAULT_VALUE_STRING))
			return null;
		String[] temp = value.split(ADAPT_STRING_SPLIT);
		AdaptEntry entry = new AdaptEntry();
		entry.code = key;
		entry.pkgName = temp[0];
		entry.clzName = temp[1];
		return entry;
	}

	/**
	 * Works like update but also records the current manufacturer.
	 */
	public void set(String code, String pkgName, String clzName) {
		this.mEditor.putString(code, new StringBuilder(String.valueOf(pkgName))
				.append(",").append(clzName).toString());
		this.mEditor.putString(ADAPT_KEY_MANUFACTURER, Build.MANUFACTURER);
		this.mEditor.commit();
	}

	/**
	 * Reads sixteen fixed keys in this order and keeps only those with stored values; the other
	 * AppAdapt keys are not read here.
	 */
	public ArrayList<AdaptEntry> getAllAdaptEntryList() {
		ArrayList<AdaptEntry> adaptEntryList = new ArrayList<AdaptEntry>(15);
		AdaptEntry entry;
		entry = get(AppAdapt.ADAPT_KEY_DIAL);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_PEOPLE);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_MMS);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_BROWSER);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_CAMERA);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_GALLERY);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_MUSIC);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_SETTING);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_CALCULATOR);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_CLOCK);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_DOWNLOAD);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_CALENDAR);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_EMAIL);
		if(entry != null)adaptEntryList.add(entry);
		entry = get(AppAdapt.ADAPT_KEY_SEARCH);
		if(entry != null)adaptEntryList.add(entry);		
		entry = get(AppAdapt.ADAPT_KEY_VIDEO);
		if(entry != null)adaptEntryList.add(entry);		
		entry = get(AppAdapt.ADAPT_KEY_BEAUTIFY);
		if(entry != null)adaptEntryList.add(entry);		
		return adaptEntryList;
	}

	/**
	 * Compares package and class case-insensitively against that list, and the first key in list
	 * order wins. It returns null if either argument is null or nothing matches.
	 */
	public String getKeyCode(String pkg, String cls) {
		String keyCode = null;
		if(pkg != null && cls != null){
			ArrayList<AdaptEntry> adaptEntryList = getAllAdaptEntryList();
			for(int i=0; i< adaptEntryList.size(); i++){
				AdaptEntry entry = adaptEntryList.get(i);
				if(pkg.equalsIgnoreCase(entry.pkgName) && cls.equalsIgnoreCase(entry.clzName)){
					keyCode = entry.code;
					return keyCode;
				}
			}
		}
		return keyCode;
	}
	/**
	 * Returns true only for a ShortcutInfo whose keyCode equals "allapp" exactly, case included.
	 */
	public static boolean isAllAppShortCut(Object info){
		if((info instanceof ShortcutInfo)  && (AppAdapt.ADAPT_KEY_ALLAPP.equals(((ShortcutInfo) info).keyCode)) ){
			return true;
		}
		return false;
	}
}
