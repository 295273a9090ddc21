/*
 * Sorts apps into category folders on the desktop using a static table of PackageTargetFolder
 * rules, each matched by exact package name or by regular expression. classfitWorkspace loads the
 * table once and, when isInited is true, fills one FolderResult per rule. bindFolders then runs
 * addToDbAndList a single time. That method writes each non-empty folder and its shortcuts to the
 * database, posts a bind for it and starts fetching folder backgrounds. bindFolders always posts
 * finishClassifyAppInWorkspace, whether or not any folders were made.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.text.TextUtils;

import com.dalvono.cma.allapp.bottom.ClassfitUtil;
import com.dalvono.cma.allapp.bottom.FolderResult;
import com.dalvono.cma.allapp.bottom.PackageTargetFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderClassify {
	boolean bindFolderAlready ;

	private static final int START_CELL_Y = 0;

	/**
	 * Stored as mAllAppIndex on generated folders.
	 */
	public static final int NO_MOVE_INDEX = -1025;

	private static final String[] AVAIABLE_CLASSIFY = { 
			"folder_social", "folder_media",
			"folder_photo", "folder_trip", "folder_business", "folder_news",
			"folder_game", "folder_shop" };

	private static PackageTargetFolder[] sNewPkgTargetFolders = null;

	/**
	 * Returns false when "folder_tools" ends with the given key, for example for "folder_tools"
	 * itself, and true otherwise. Folders that get false receive no apps during classification.
	 */
	public static boolean inClassifyArray(String folderType) {
		if("folder_tools".endsWith(folderType)){
			return false;
		}
		return true;
	}

	private static final int DEFAULT_SCREEN = 2;
			
	public static PackageTargetFolder getFolderTypeByPackageName(String packageName) {

		// Returns null until classfitWorkspace has loaded the table. Within a folder, an exact
		// packageMap entry is checked before its patterns, and the first folder that matches
		// either way is returned. Each pattern must match the whole name and is compiled on every
		// call.
		if (sNewPkgTargetFolders == null || TextUtils.isEmpty(packageName)) {
			return null;
		}
		for (PackageTargetFolder folder : sNewPkgTargetFolders) {
			if(folder.packageMap.get(packageName)!=null){
				return folder;
			}
			
			for (String regular : folder.mPackageRegularList) {
				Pattern pattern = Pattern.compile(regular);
				Matcher matcher = pattern.matcher(packageName);
				if (matcher.matches()) {
					
					return folder;
				}
			}
		}
		return null;
	}

	public void classfitWorkspace(Context app,
	                               ArrayList<ApplicationInfo> applicationArray,boolean isInited) {
		// All work happens only on the first call, while the static table is still null; later
		// calls do nothing, even with isInited true.
		if (sNewPkgTargetFolders == null) {
			sNewPkgTargetFolders = ClassfitUtil.readPackageTargetFolderArray(app);
			if (isInited) {
				PackageTargetFolder[] newPkgTargetFolders = sNewPkgTargetFolders;
				FolderResult[] newClassResultArray = new FolderResult[newPkgTargetFolders.length];
				// Results line up with the rules by index, so newClassResultArray[j] collects the
				// apps for rule j.
				for(int i = 0;i<newPkgTargetFolders.length;i++){
					newClassResultArray[i] = new FolderResult();
					newClassResultArray[i].folderName = newPkgTargetFolders[i].mName;
					newClassResultArray[i].folderType = newPkgTargetFolders[i].mKey;
				}
				for (int i = 0; i < applicationArray.size(); i++) {
					ApplicationInfo info = applicationArray
							.get(i);
					// each app goes into the first folder that matches it
					folderLoop:
					for (int j = 0; j < newPkgTargetFolders.length; j++) {
						PackageTargetFolder packageFolder = newPkgTargetFolders[j];
						if (inClassifyArray(packageFolder.mKey)) {
							String packagename = info.getPackageName();
							if (packageFolder.packageMap.get(packagename) != null) {
								newClassResultArray[j].addAppInfo(info);
								// Leaves the folder loop, like break folderLoop below, so an app
								// matching several rules lands only in the first.
								break;
							}
							for (String regular : packageFolder.mPackageRegularList) {
								Pattern pattern = Pattern.compile(regular);
								Matcher matcher = pattern.matcher(packagename);
								if (matcher.matches()) {
									newClassResultArray[j].addAppInfo(info);
									break folderLoop;
								}

							}
						}
					}
				}
				// Kept for bindFolders; it stays null if isInited was false.
				this.newClassResultArray = newClassResultArray;
				return;
			}
		}
	}

	FolderResult[] newClassResultArray;

	public void addToDbAndList(Context mApp,
			DeferredHandler handler, final LauncherModel.Callbacks callbacks) {
		
		if (newClassResultArray != null) {
			final ArrayList<ItemInfo> folders = new ArrayList<ItemInfo>(newClassResultArray.length);
			final int screen = DEFAULT_SCREEN;
			int startCellX = 0, cellY = 0;
			final int maxScreenX = 4;
			long container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
			int index = 0;
			for (int i = 0; i < newClassResultArray.length; i++) {
				FolderResult result = newClassResultArray[i];
				if (result.fitList.size() == 0) {
					continue;
				}

				FolderInfo folderInfo = new WorkspaceFolderInfo();
				 folderInfo.title = result.folderName;
				folderInfo.folderType = result.folderType;
				folderInfo.classifyItem = true;
				folderInfo.mAllAppIndex = NO_MOVE_INDEX;
				// fill the row left to right, then wrap to the next row
				if (startCellX == maxScreenX) {
					cellY++;
				}
				int cellX;
				if (startCellX == maxScreenX) {
					startCellX = 0;
					cellX = startCellX;
				} else {
					cellX = startCellX;
					startCellX++;
				}
				// Trace with four columns: folders 1 to 4 get cellX 0, 1, 2 and 3 in row 0. Folder
				// 5 bumps cellY to 1 and gets cellX 0, and this step sets startCellX to 1, so
				// folder 6 gets cellX 1.
				if (cellX == 0 && startCellX == 0) {
					startCellX++;
				}
				// The folder is added before its shortcuts because they use folderInfo.id as their
				// container.
				LauncherModel.addItemToDatabase(mApp, folderInfo, container, screen, cellX, cellY, false);
				Launcher.sFolders.put(folderInfo.id, folderInfo);
				
				for (ApplicationInfo info : result.fitList) {
					ShortcutInfo shortcutInfo = info.makeEmptyShortcut();
					folderInfo.add(shortcutInfo);
					
					// Shortcuts go into the folder container with screen 0 and cell -1, -1.
					LauncherModel.addOrMoveItemInDatabase(mApp, shortcutInfo, folderInfo.id, 0, -1, -1); 
				}
				// start and end bracket only this folder's slot in the shared list. Each posted
				// bind therefore sends one folder, even if the list has grown by the time it runs.
				final int end = index+1;
				folders.add(folderInfo);
				final int start = index;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (callbacks != null) {
				            callbacks.bindItems(folders, start, end);
						}
					
					}
				});
				index++;
			}
			for(FolderResult result:newClassResultArray){
				result.clear();
			}
			
			// Background downloads start right after the database writes, not after the posted
			// binds run.
			startDwonloadFolderWallpaper(mApp,folders);
		}
	}
	
	public void bindFolders(Context app, DeferredHandler handler,final LauncherModel.Callbacks callbacks) {

		// Runs at most once per instance and drops the results afterwards.
		if(newClassResultArray!=null&&!bindFolderAlready){
			bindFolderAlready = true;
			addToDbAndList(app, handler,callbacks);	
			newClassResultArray = null;
		}
		// Posted even when nothing was bound, so the callbacks always learn that classification
		// finished.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(callbacks!=null){
					callbacks.finishClassifyAppInWorkspace();
				}
			}
		});
	}
	
	private void startDwonloadFolderWallpaper(Context app, ArrayList<ItemInfo> folders) {
		int size = folders.size();
		FolderWallpaper folderBg = new FolderWallpaper(app);
		String[] typeArray = new String[size];
		HashMap<String, String> infoParams = new HashMap<String, String>();
		for(int i=0;i<size;i++){
			typeArray[i] = folders.get(i).folderType;
			// Maps each folder type to an image address built from that type; the same types are
			// also combined into one address for a bulk task.
			infoParams.put(typeArray[i],"http://res.assets-host.example/folder/bg/"+typeArray[i]+".jpg");
		}
		folderBg.startBulkTask(folderBg.combineUrl(typeArray),infoParams);
	}

}
