/*
 * Stores the app search history in a private shared-preferences file, one "class#package" string
 * per key "0", "1" and so on, from oldest to newest, with at most HISTORY_NUM entries. Reading
 * stops at the first missing key and filters out entries whose package is no longer installed,
 * rewriting the file if any were dropped. Writing clears the file and stores the given list from
 * key 0.
 */
package com.dalvono.cma.appsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class AppSearchConstants {
	private static final String TAG = "AppSearchConstants";
    public static final String SHARE_FILE = "app_search_history" ;
	public static final String SHARE_FILE_TAG = "new";
	public static final String SHARE_FILE_DEFAULT = "default";
	public static final int HISTORY_NUM = 10;

	// reads the stored history, dropping entries whose app is no longer installed
	public static ArrayList<String> getShareFile(Context context){
		SharedPreferences shareFile = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		ArrayList<String> arrayList = new ArrayList<String>();
		boolean isHasUninstalled = false;
		// Keys are read in order, so a gap ends the list: with keys 0 and 1 stored, the read of
		// key 2 returns the default and stops.
		for (int i = 0,len = HISTORY_NUM; i < len;i ++){
			String temp = shareFile.getString(i+"", SHARE_FILE_DEFAULT);
			if ( temp.equals(SHARE_FILE_DEFAULT)){
				break;
			} else {
				String[] tempString = temp.split("#");
				if (!isInstalled(context,tempString[1])) {
					isHasUninstalled = true;
				} else {
					arrayList.add(temp);
				}
			}
		}
		// Writing back the filtered list renumbers the keys from 0, so later reads see no gaps.
		if (isHasUninstalled){
			saveShareFile (arrayList, context );
		}
		return arrayList;
	    
	}	
	//when a new history info comes out, use this method to save into share file
	public static void saveShareFile(ArrayList<String> arrayList, Context context){
		SharedPreferences shareFile = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareFile.edit();
		editor.clear();
		for (int i = 0, len = arrayList.size(); i < len; i++){
			editor.putString(i+"" , arrayList.get(i));
		}
		editor.commit();
		Log.d("AppSearchConstants", "String:"+shareFile.getAll().toString());
	}
	
	public static boolean isInstalled(Context context, String packageName){
		boolean installed = false;
	    try {
	        context.getPackageManager().getPackageInfo(packageName, 0);
	        installed = true;
	    } catch (Exception e) {
	        installed = false;
	    }
	    return installed;
	}
}
