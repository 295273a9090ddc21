/*
 * A single shared model that copies the launcher's all-apps list and sorts the copy by first
 * install time, newest first. Each getLatestInstalledApps call builds a new list, stores it in
 * mInfos and returns that same object, so callers share the list with the model.
 */
package com.dalvono.launcherin.latestinstalled;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.LauncherApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LatestInstalledAppModel {
    private static final LatestInstalledAppModel singleInstance = new LatestInstalledAppModel();
    private HashMap<Object, CharSequence> mLabelCache;
    private ArrayList<ApplicationInfo> mInfos;
    
    private LatestInstalledAppModel() {
    	mLabelCache = new HashMap<Object, CharSequence>();
    }

    public static LatestInstalledAppModel getInstance() {
        return singleInstance;
    }

    public ArrayList<ApplicationInfo> getLatestInstalledApps(LauncherApplication application) {
    	ArrayList<ApplicationInfo> infoTemp = application.getModel().mAllAppsList.data;
      
        // Sorting the copy leaves the order of the source all-apps list untouched.
        mInfos = new ArrayList<ApplicationInfo>();
        mInfos.addAll(infoTemp);
    	
    	// Newest installs first
    	Collections.sort(mInfos, new Comparator<ApplicationInfo>() {

            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                // With install times 200 and 100, compare(200-app, 100-app) returns -1, so the 200
                // app comes first. Equal times return 0, and because Collections.sort is stable,
                // those apps keep their order from the source list.
                if (lhs.getFirstInstallTime() > rhs.getFirstInstallTime()) {
                    return -1;
                } else if (lhs.getFirstInstallTime() < rhs.getFirstInstallTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return mInfos;    
    }

    private void loadAllApps(LauncherApplication context) {
    }
    
}
