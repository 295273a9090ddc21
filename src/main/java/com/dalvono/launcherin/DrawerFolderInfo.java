/*
 * Folder of apps in the app drawer. It accepts only ApplicationInfo items, keeps them in contents
 * and refuses database writes. transFormFolderInfo copies it into a WorkspaceFolderInfo whose
 * items are ShortcutInfo objects built from each app.
 */
package com.dalvono.launcherin;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Represents a folder containing apps in the drawer.
 */
public class DrawerFolderInfo extends FolderInfo {

	public ArrayList<ApplicationInfo> contents = new ArrayList<ApplicationInfo>();

	public DrawerFolderInfo() {
		itemType = LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER;
		target = TARGET_DRAWER;
	}

	@Override
	protected void checkType(ItemInfo info) {
		// Rejecting any other type here keeps the casts in addItem and removeItem valid.
		if (!(info instanceof ApplicationInfo)) {
			throw new IllegalArgumentException(
					"DrawerFolderInfo's item type must be ApplicationInfo");
		}
	}

	@Override
	protected void addItem(ItemInfo item) {
		contents.add((ApplicationInfo) item);
	}

	@Override
	protected void removeItem(ItemInfo item) {
		contents.remove((ApplicationInfo) item);
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		throw new RuntimeException("DrawerFolderInfo doesn't support the method");
	}
	
	@Override
	protected int size() {
		return contents.size();
	}

	/**
	 * Copies title and folderType, then wraps each app in a new ShortcutInfo in list order.
	 */
	public WorkspaceFolderInfo transFormFolderInfo() {
		WorkspaceFolderInfo wf = new WorkspaceFolderInfo();
		wf.title = title;
		wf.folderType = folderType;
		for (int i = 0; i < contents.size(); i++) {
			ApplicationInfo appInfo = contents.get(i);
			wf.addItem(new ShortcutInfo(appInfo));
		}
		return wf;
	}
}
