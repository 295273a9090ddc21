/*
 * Holds the result of rebuilding the all-apps drawer: named folders, each with its fitted apps,
 * plus the loose apps that sit outside any folder. RestoreUtil.restoreResult fills both lists,
 * sort orders them, and updateDatabase then clears the all-app table and rewrites it from these
 * lists. updateDatabase writes the folder rows before any app rows, because each folder app stores
 * its folder's new row id as its container.
 */
package com.dalvono.cma.allapp.bottom;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.LauncherSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RestoreResult {
	/**
	 * Loose drawer apps; their rows are written after all folders, and their drawer index
	 * continues from where the folders stopped.
	 */
	ArrayList<ApplicationInfo> mRemainAllAppList;
	/**
	 * Folders built from non-classify drawer folders; each carries its own app list, and
	 * updateDatabase sets its row id.
	 */
	ArrayList<FolderResult> mOldClassResult;
	public RestoreResult() {
		mRemainAllAppList = new ArrayList<ApplicationInfo>(200);
		mOldClassResult = new ArrayList<FolderResult>(10);
	}
	
	/**
	 * Folders are ordered by name with the locale Collator, while loose apps use the caller's
	 * comparator c; the two lists are sorted independently.
	 */
	public void sort(final Comparator c) {
	    final Collator collator = Collator.getInstance();
        Collections.sort(mOldClassResult, new Comparator<FolderResult>() {
            @Override
            public final int compare(FolderResult lhs, FolderResult rhs) {
                if (lhs.folderName == null || rhs.folderName == null) {
                	return 1;
                }
                
                return collator.compare(lhs.folderName, rhs.folderName);
            }
        });
        Collections.sort(mRemainAllAppList, c);
	}
	
    /**
     * update allapp applist database
     */
    public void updateDatabase(Context context) {
        // This single drawer-level counter is shared by folders and loose apps. Example: two
        // non-empty folders and three loose apps give the folders 0 and 1 and the apps 2, 3 and 4.
        int index = 0;
        ContentResolver cr = context.getContentResolver();
        // Clear the database
        cr.delete(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, null, null);

        // update folder     
        for (int i = 0, len = mOldClassResult.size(); i < len; i++) {
           final FolderResult oldClassResult = mOldClassResult.get(i);
           // A folder with no apps gets no row and so takes no index.
           if (oldClassResult.fitList.isEmpty()) {
                continue;
           }
               
            ContentValues cv = new ContentValues();
            cv.put("app_index", index++);            
            cv.put("title", oldClassResult.folderName);
            cv.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER);
            cv.put("container", LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP);
            cv.put("hide", 0);// no hide
            // This column always gets a number, 1 or 0, and never a boolean.
            cv.put("is_classify_folder", oldClassResult.mIsClassifyFolder ? 1 : 0);
            
            Uri uri = cr.insert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cv);
            // The id parsed from the inserted row's URI is kept on the folder, so the next loop
            // can point its apps' container column at it.
            oldClassResult.idDb = ContentUris.parseId(uri);
            
            
        }

        // update applist
        for (int i = 0, len = mOldClassResult.size(); i < len; i++) {
            final FolderResult oldClassResult = mOldClassResult.get(i);
            ArrayList<ApplicationInfo> list = oldClassResult.fitList;
            ContentValues[] cvs = new ContentValues[list.size()];
            for (int j = 0; j < list.size(); j++) {
                ApplicationInfo info = list.get(j);
                ContentValues cv = new ContentValues();
                // Apps inside a folder are numbered from 0 within that folder, independent of the
                // drawer-level index.
                cv.put("app_index", j);
                cv.put("package_name", info.getPackageName());
                cv.put("class_name", info.getClassName());
                // A null title leaves the title column unset instead of writing a string.
                if (info.title != null) {
                    cv.put("title", info.title.toString());
                }
                cv.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP);
                // Ties the app row to its folder row by the id captured in the first loop.
                cv.put("container", oldClassResult.idDb);
                cv.put("hide", info.isHide ? 1 : 0); 
                cv.put("is_new_install", info.newInstall ? 1 : 0);
                cvs[j] = cv;
            }
            // All apps of one folder are written with one bulkInsert call.
            cr.bulkInsert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cvs);
        }      
        
        ArrayList<ApplicationInfo> alllist = mRemainAllAppList;
        ContentValues[] cvs = new ContentValues[alllist.size()];
        for (int j = 0; j < alllist.size(); j++) {
            ApplicationInfo info = alllist.get(j);
            ContentValues cv = new ContentValues();
            // Loose apps continue the drawer index after the last written folder.
            cv.put("app_index", index++);
            cv.put("package_name", info.getPackageName());
            cv.put("class_name", info.getClassName());
            if (info.title != null) {
                cv.put("title", info.title.toString());
            }
            cv.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP);
            cv.put("container", LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP);
            cv.put("hide", info.isHide ? 1 : 0);
            cv.put("is_new_install", info.newInstall ? 1 : 0);
            cvs[j] = cv;
        }
        // All loose apps are written together in a final bulkInsert.
        cr.bulkInsert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cvs);
    }
}
