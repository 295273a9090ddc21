/*
 * Holds a classification outcome, made of folders plus loose apps, and rewrites the drawer table
 * from it. updateDatabase clears the rows, inserts top-level folder and app rows, then inserts
 * each folder's apps using the row id recorded for that folder, so the two blocks must run in that
 * order.
 */
package com.dalvono.cma.allapp.bottom;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.LauncherSettings;

import java.util.ArrayList;

public class ClassfitResult {
	/**
	 * Folders in display order; each entry's idDb is set by updateDatabase.
	 */
	ArrayList<FolderResult> mClassfitFolderResult;
	/**
	 * Apps left outside any folder, written after the folders at the top level.
	 */
	ArrayList<ApplicationInfo> mRemainingAppList;
	
	public ClassfitResult(ArrayList<FolderResult> folderResult, ArrayList<ApplicationInfo> remainList) {
		mClassfitFolderResult = folderResult;
		mRemainingAppList = remainList;
	}
	
	public void updateDatabase(Context context) {
		final ContentResolver cr = context.getContentResolver();
		
		// Passes no selection, so rows at this URI are removed without filtering before the
		// rewrite.
		cr.delete(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION , null , null);
		
		{
			// One counter numbers folders and loose apps together: with three non-empty folders
			// they take indexes 0 to 2 and the first loose app gets 3.
			int appIndex = 0;
			ArrayList<FolderResult> classfitFolderResultList = mClassfitFolderResult;
			for (FolderResult result : classfitFolderResultList) {
				// Empty folders get no row, and their idDb stays -1.
				if (result.fitList.isEmpty()) 
					continue;
				
				ContentValues cvTemp = new ContentValues();
				cvTemp.put("app_index", appIndex++);
				cvTemp.put("title", result.folderName);
				cvTemp.put("folder_type", result.folderType);
				cvTemp.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER);
				cvTemp.put("container", LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP);
				cvTemp.put("hide", 0);
				cvTemp.put("is_classify_folder", result.mIsClassifyFolder ? 1 : 0);
				
				Uri uri = cr.insert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cvTemp);
				// The new row id becomes the container value for this folder's apps in the second
				// block.
				result.idDb = ContentUris.parseId(uri);
			}
			
			ArrayList<ApplicationInfo> remainList = mRemainingAppList;
			ContentValues[] cvArray = new ContentValues[remainList.size()];
			for (int i = 0, len = remainList.size(); i < len; i++) {
				ApplicationInfo info = remainList.get(i);
				ContentValues cvTemp = new ContentValues();
				cvTemp.put("app_index", appIndex++);
				cvTemp.put("package_name", info.getPackageName());
				cvTemp.put("class_name", info.getClassName());
				if (info.title != null)
					cvTemp.put("title", info.title.toString());
				cvTemp.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP);
				cvTemp.put("container", LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP);
				cvTemp.put("hide", info.isHide ? 1 : 0);
				cvTemp.put("is_new_install", info.newInstall ? 1 : 0);
				cvArray[i] = cvTemp;
			}
			// Loose apps go in one batch insert rather than one insert per row.
			cr.bulkInsert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
		}
		
		
		{
			ArrayList<FolderResult> classfitFolderResultList = mClassfitFolderResult;
			for (FolderResult result : classfitFolderResultList) {
				ArrayList<ApplicationInfo> appInfoList = result.fitList;
				ContentValues[] cvArray = new ContentValues[appInfoList.size()];
				for (int i = 0; i < appInfoList.size(); i++) {
					ApplicationInfo info = appInfoList.get(i);
					ContentValues cvTemp = new ContentValues();
					// Inside a folder the index restarts at 0, independent of the top-level
					// counter.
					cvTemp.put("app_index", i);
					cvTemp.put("package_name", info.getPackageName());
					cvTemp.put("class_name", info.getClassName());
					if (info.title != null)
						cvTemp.put("title", info.title.toString());
					cvTemp.put("item_type", LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP);
					// Points each app at its folder's row; an empty folder yields an empty batch
					// here.
					cvTemp.put("container", result.idDb);
					cvTemp.put("hide", info.isHide ? 1 : 0);
					cvTemp.put("is_new_install", info.newInstall ? 1 : 0);
					cvArray[i] = cvTemp;
				}
				cr.bulkInsert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
			}
		}
		
	}
}
