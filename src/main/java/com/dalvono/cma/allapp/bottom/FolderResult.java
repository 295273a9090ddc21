/*
 * Collects the apps assigned to one folder during classification, together with its display name,
 * category key, drawer index and database row id.
 */
package com.dalvono.cma.allapp.bottom;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.LauncherModel;

import java.util.ArrayList;
import java.util.Collections;

public class FolderResult {

	public FolderResult() {
		fitList = new ArrayList<ApplicationInfo>(200);
	}
	
	public ArrayList<ApplicationInfo> fitList;
	public String folderName;
	public String folderType;
	int indexInAllApp;
	/**
	 * Stays -1 until updateDatabase inserts the folder row.
	 */
	long idDb = -1;
	boolean mIsClassifyFolder = false;
	
	public void trimToSize() {
		fitList.trimToSize();
	}
	
	public void addAppInfo (ApplicationInfo info) {
		fitList.add(info);
	}
	
	public void clear() {
		fitList.clear();
	}
	
	public void sort() {
		Collections.sort(fitList, LauncherModel.APP_INDEX_COMPARATOR);
	}
	
}
