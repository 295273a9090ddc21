/*
 * Describes one category target: a key, a display name, and the exact package names and package
 * regular expressions that route apps into it. readPackageTargetFolderArray fills the lists, and
 * classfit reads them.
 */
package com.dalvono.cma.allapp.bottom;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageTargetFolder {
	Object lock = new Object();
	/**
	 * Keyed by package name with the shared lock object as every value, so it acts as a set of the
	 * exact names.
	 */
	public HashMap<String, Object> packageMap = new HashMap<String, Object>();
	ArrayList<String> mPackageList = new ArrayList<String>(200);
	public ArrayList<String> mPackageRegularList = new ArrayList<String>(200);
	
	
	public String mKey = null;
	public String mName = null;
	
	public PackageTargetFolder (String key ,String name) {
		mKey = key;
		mName = name;
	}
	
	public void addPackage (String pkg) {
		mPackageList.add(pkg);
		packageMap.put(pkg, lock);
	}
	
	public void addRegularPackage (String pkg) {
		mPackageRegularList.add(pkg);
	}
	
	public void trimToSize() {
		mPackageList.trimToSize();
		mPackageRegularList.trimToSize();
	}
	
	public void clear() {
		packageMap.clear();
		mPackageList.clear();
		mPackageRegularList.clear();
	}
	
	/**
	 * Logs only the exact package names, not the regular expressions.
	 */
	public void print() {
		ArrayList<String> packageList = mPackageList;
		Log.e("xxx", "  \n***************  begin  ********************  ");
		for (String string : packageList) {
			Log.e("xxx", "  ***************   package:  " + string );
		}
		Log.e("xxx", "  ***************  end  ********************  \n");
	}
	
}
