/*
 * A single shared model that asks ActivityManager for recent tasks and filters them for display. A
 * task is kept only when its base intent resolves to an activity that has a label and its package
 * differs from SCREENING_APP. The kept tasks stay in the order getRecentTasks returns. Each call
 * queries again, and nothing is cached between calls.
 */
package com.dalvono.launcherin.latestused;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LatestUsedAppModel {
	/**
	 * Caps the request, so at most 17 recent tasks come back, and fewer remain after filtering.
	 */
	private static final int MAX_LATEST_INSTALL_NUMBER = 17;
    private static LatestUsedAppModel instance = new LatestUsedAppModel();
    private static final String SCREENING_APP = "com.dalvono.launcherin";
    
    private LatestUsedAppModel() {
    }

    public static LatestUsedAppModel getInstance() {
        return instance;
    }

    protected ArrayList<ActivityManager.RecentTaskInfo> getRecentUsedApp(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        ArrayList<ActivityManager.RecentTaskInfo> listTemp = null;
        
        try {
        	// If this call throws SecurityException, listTemp is still null when the method
        	// returns, and LatestUsedActivity treats that the same as an empty list.
        	List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(MAX_LATEST_INSTALL_NUMBER, 
            		8388608);
            
            Iterator<ActivityManager.RecentTaskInfo> iterator = list.iterator();
            ActivityManager.RecentTaskInfo info = null;
            Intent intent = null;
            ResolveInfo resolveInfo = null;
            String packName = "";
            listTemp = new ArrayList<ActivityManager.RecentTaskInfo>();
            while (iterator.hasNext()) {
                info = iterator.next();
                intent = info.baseIntent;
                // Tasks whose base intent no longer resolves, or resolves without a label, are
                // dropped.
                resolveInfo = pm.resolveActivity(intent, 0);
                if(resolveInfo != null) {
                    if (resolveInfo.loadLabel(pm) != null) {
                        packName = resolveInfo.activityInfo.applicationInfo.packageName;
                        // Leave this launcher itself out of the list
                        if(!SCREENING_APP.equals(packName)) {
                        	listTemp.add(info);
                        }           
                    }
                }           
            }        	
        } catch(SecurityException exception) {
        	exception.printStackTrace();
        }
        

        // Returns null when the exception came before listTemp was created; otherwise it returns
        // the tasks kept so far.
        return listTemp;
    }

}
