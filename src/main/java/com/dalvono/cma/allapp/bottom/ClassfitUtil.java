/*
 * Sorts drawer apps into category folders. readPackageTargetFolderArray builds seventeen targets
 * from fixed keys and names, then fills in their exact package names and package regular
 * expressions from two XML resources. classfit keeps existing folders, moves loose apps into
 * targets by exact name first and by regex second, and folds new targets into existing folders
 * that have the same name. It returns the folders plus the still-loose apps as a ClassfitResult.
 * combineAppInfo flattens loose apps and folder contents into one list.
 */
package com.dalvono.cma.allapp.bottom;

import android.content.Context;
import android.content.res.Resources;

import com.dalvono.launcherin.AllAppDbHelper;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.DrawerFolderInfo;
import com.dalvono.launcherin.DrawerItemInfo;
import com.dalvono.launcherin.FolderInfo;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherModel;
import com.dalvono.launcherin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassfitUtil {
	
	/**
	 * Returns the given apps followed by each folder's contents in the map's iteration order;
	 * every folder value must be a DrawerFolderInfo, or the cast throws.
	 */
	public static ArrayList<ApplicationInfo> combineAppInfo (ArrayList<ApplicationInfo> appInfoList, HashMap<Long, FolderInfo> folderMap) {
		ArrayList<ApplicationInfo> allAppInfoList = new ArrayList<ApplicationInfo>((int)(appInfoList.size() * 1.4));
		allAppInfoList.addAll(appInfoList);
		
		Iterator<FolderInfo> iterator = folderMap.values().iterator();
		while (iterator.hasNext()) {
			DrawerFolderInfo folderInfo = (DrawerFolderInfo) iterator.next();
			ArrayList<ApplicationInfo> contents = folderInfo.contents;
			
			for (int i = 0; i < contents.size(); i++) {
				allAppInfoList.add(contents.get(i));
			}
		}
		allAppInfoList.trimToSize();
		
		return allAppInfoList;
	}
	
	public static ClassfitResult classfit (Launcher launcher) {
		PackageTargetFolder[] newPkgTargetFolders = readPackageTargetFolderArray(launcher);

		// One result per target, in the same order, so index i in both arrays refers to the same
		// category.
		FolderResult[] newClassResultArray = new FolderResult[newPkgTargetFolders.length];
		
		for (int i = 0, len = newPkgTargetFolders.length; i < len; i++) {
			newClassResultArray[i] = new FolderResult();
			newClassResultArray[i].folderName = newPkgTargetFolders[i].mName;
			newClassResultArray[i].folderType = newPkgTargetFolders[i].mKey;
			// Marked as classify folders so updateDatabase writes is_classify_folder as 1.
			newClassResultArray[i].mIsClassifyFolder = true;
		}
		
		final ArrayList<ApplicationInfo> allAppNotInFolderList = new ArrayList<ApplicationInfo>(launcher.getLauncherModel().mAllAppsList.data.size());
		final ArrayList<FolderResult> oldClassResultList = new ArrayList<FolderResult>(10);
		// Splits drawer items: apps become candidates for classification, and folders are carried
		// over with their drawer index.
		for (DrawerItemInfo info : AllAppDbHelper.getDrawerItems().values()) {
			if (info instanceof ApplicationInfo) {
				allAppNotInFolderList.add((ApplicationInfo) info);
				continue;
			}
			if (info instanceof FolderInfo) {
				FolderInfo folderInfo = (FolderInfo) info;
				FolderResult oldClassfitFolder = new FolderResult();
				// A folder with no title gets an empty name, so the name comparison in the merge
				// step never reads null.
				oldClassfitFolder.folderName =  (folderInfo.title == null ? "" : folderInfo.title.toString());
				oldClassfitFolder.mIsClassifyFolder = folderInfo.mIsClassifyFolder;
				oldClassfitFolder.indexInAllApp = folderInfo.mAllAppIndex;
				
				ArrayList<ApplicationInfo> contents = ((DrawerFolderInfo)folderInfo).contents; 
				
				ArrayList<ApplicationInfo> data = launcher.getLauncherModel().mAllAppsList.data;
				// Adds hidden apps whose container is this folder to the folder's own contents
				// list, so the live folder changes as well as the result copy.
				for (int i = 0, len = data.size(); i < len; i++) {
					ApplicationInfo appInfo = data.get(i);
					if (appInfo.isHide && appInfo.container == folderInfo.id) {
						contents.add(appInfo);
					}
				}
				
				oldClassfitFolder.fitList.addAll(contents);
				oldClassfitFolder.sort();
				oldClassResultList.add(oldClassfitFolder);
			}
		}
		
		if (!oldClassResultList.isEmpty()) {
			 oldClassResultList.trimToSize();
			 // Restores existing folders to drawer order, ascending by indexInAllApp.
			 Collections.sort(oldClassResultList, new Comparator<FolderResult>() {

				@Override
				public final int compare(FolderResult a, FolderResult b) {
					return (a.indexInAllApp < b.indexInAllApp ?  -1 : (a.indexInAllApp > b.indexInAllApp ? 1 : 0));
				}
			 });
		}

		for (int i = 0, len = newClassResultArray.length; i < len; i++) {
			// Exact-name pass, run for all targets before any regex. Walking j downward lets
			// remove(j) shorten the list without shifting entries not yet visited. A matched app
			// leaves the list, so the earliest target in the array wins; for loose apps [A, B, C]
			// where A and C match, the target's fitList becomes [C, A].
			for (int j = allAppNotInFolderList.size() - 1; j >= 0; j--) { //遍历：定向目标 > 应用包名列表
				ApplicationInfo appInfo = allAppNotInFolderList.get(j);
				
				ArrayList<String> packageList = newPkgTargetFolders[i].mPackageList;
				
				// The list is the same for every j, so a target with no exact names gains nothing
				// in this pass.
				if (packageList.isEmpty())
					continue;
				
				for (String pkg : packageList) {
					if (pkg.equalsIgnoreCase(appInfo.getPackageName())) {
						newClassResultArray[i].addAppInfo(appInfo);
						allAppNotInFolderList.remove(j);
						break;
					}
				}
			}
		}
		
		for (int i = 0, len = newClassResultArray.length; i < len; i++) {
			// Regex pass over apps that no exact name claimed; matches() requires the whole
			// package name to fit the pattern, not just a substring.
			for (int j = allAppNotInFolderList.size() - 1; j >= 0; j--) { // 遍历：定向目标 > 应用包名正则式
				ApplicationInfo appInfo = allAppNotInFolderList.get(j);
				
				ArrayList<String> packageRegularList = newPkgTargetFolders[i].mPackageRegularList;
				
				for (String regular : packageRegularList) {
					Pattern pattern = Pattern.compile(regular);
					if (pattern.matcher(appInfo.getPackageName()).matches()) {
						newClassResultArray[i].addAppInfo(appInfo);
						allAppNotInFolderList.remove(j);
						break;
					}
				}
			}
		}
		
		// A new target whose name equals an existing folder's name, ignoring case, hands its apps
		// to that folder, and its slot is nulled so it is neither matched again nor added below.
		// If two existing folders share that name, the earlier one in drawer order takes the apps.
		for (int i = 0, len = oldClassResultList.size(); i < len; i++) {
			for (int j = 0, len1 = newClassResultArray.length; j < len1; j++ ) {
				if (newClassResultArray[j] == null)
					continue;
				
				if (oldClassResultList.get(i).folderName.equalsIgnoreCase(newClassResultArray[j].folderName)) {
					oldClassResultList.get(i).fitList.addAll(newClassResultArray[j].fitList);
					newClassResultArray[j] = null;
				}
			}
		}
		
		// Existing folders come first in drawer order, empty ones included; then come new targets
		// in array order, keeping only those that gathered at least one app.
		ArrayList<FolderResult> finalFolderResult = new ArrayList<FolderResult>(newClassResultArray.length + oldClassResultList.size());
		if (!oldClassResultList.isEmpty())
			for (FolderResult classfitFolderResult : oldClassResultList) {
				finalFolderResult.add(classfitFolderResult);
			}

		for (int i = 0, len = newClassResultArray.length; i < len; i++) {
			if (newClassResultArray[i] != null && !newClassResultArray[i].fitList.isEmpty())
				finalFolderResult.add(newClassResultArray[i]);
		}

		ArrayList<ApplicationInfo> remainingAppList = allAppNotInFolderList;
		
		// Loose apps go back into drawer order before being stored as the top-level list.
		Collections.sort(remainingAppList, LauncherModel.APP_INDEX_COMPARATOR);
		finalFolderResult.trimToSize();
		return new ClassfitResult(finalFolderResult, remainingAppList);
	}
	
	/**
	 * Array order is priority order: when an app matches several targets the earlier entry takes
	 * it, and new folders appear in this order after existing ones. Keys must equal the component
	 * name attributes in the XML resources.
	 */
	public static PackageTargetFolder[] initBasicPackageTarget(Resources resources) {
		PackageTargetFolder[] packageTargetArray = new PackageTargetFolder[] {
			new PackageTargetFolder("folder_social", resources.getString(R.string.folder_name_social)) , 		
			new PackageTargetFolder("folder_media", resources.getString(R.string.folder_name_media)) , 	
			new PackageTargetFolder("folder_fun", resources.getString(R.string.folder_name_fun)) , 			
			new PackageTargetFolder("folder_photo", resources.getString(R.string.folder_name_photo)) ,       
			new PackageTargetFolder("folder_trip", resources.getString(R.string.folder_name_trip)) , 	
			new PackageTargetFolder("folder_life", resources.getString(R.string.folder_name_life)) , 		
			new PackageTargetFolder("folder_shop", resources.getString(R.string.folder_name_shop)) , 		
			new PackageTargetFolder("folder_finance", resources.getString(R.string.folder_name_finance)) ,  
			new PackageTargetFolder("folder_business", resources.getString(R.string.folder_name_business)) ,      
			new PackageTargetFolder("folder_news", resources.getString(R.string.folder_name_news)) ,       
			new PackageTargetFolder("folder_book", resources.getString(R.string.folder_name_book)) ,  
			new PackageTargetFolder("folder_education", resources.getString(R.string.folder_name_education)) ,     
			new PackageTargetFolder("folder_cartoon",resources.getString(R.string.folder_name_cartoon)) ,  
			new PackageTargetFolder("folder_personalization", resources.getString(R.string.folder_name_personalization)) ,      
			new PackageTargetFolder("folder_sports", resources.getString(R.string.folder_name_sports)) ,  
			new PackageTargetFolder("folder_game", resources.getString(R.string.folder_name_game)) ,                                                                   
			new PackageTargetFolder("folder_tools", resources.getString(R.string.folder_name_tools)) ,    
		};
		return  packageTargetArray;
	}
	
	public static PackageTargetFolder[] readPackageTargetFolderArray(Context context) {
		final Resources resources = context.getResources();
		PackageTargetFolder[] packageTargetArray = initBasicPackageTarget(resources);

		// Lets the XML parsing look up a target by a component's name attribute.
		HashMap<String, PackageTargetFolder> packageTargetMap = new HashMap<String, PackageTargetFolder>(packageTargetArray.length);
		for (PackageTargetFolder packageTargetFolder : packageTargetArray) {
			packageTargetMap.put(packageTargetFolder.mKey, packageTargetFolder);
		}
		
		XmlPullParser parser = resources.getXml(R.xml.classify_group);
		
		PackageTargetFolder packageTargetFolderTemp = null;
		try {
			// A component element selects a target by name, item elements inside it add their
			// package attribute to that target, and the component's end tag clears the selection.
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=parser.next()){
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("component")) {
							String name = parser.getAttributeValue(null, "name");
							packageTargetFolderTemp = packageTargetMap.get(name);
						} 
						else if (parser.getName().equals("item")) {
							packageTargetFolderTemp.addPackage(parser.getAttributeValue(null, "package"));
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("component")) {
							packageTargetFolderTemp = null;
						}
						break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Same parse on the second resource, but items are stored as regular expressions.
		parser = resources.getXml(R.xml.classify_group_regular);
		try {
			packageTargetFolderTemp = null;
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=parser.next()){
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("component")) {
							String name = parser.getAttributeValue(null, "name");
							packageTargetFolderTemp = packageTargetMap.get(name);
						} else if (parser.getName().equals("item")) {
							packageTargetFolderTemp.addRegularPackage(parser.getAttributeValue(null, "package"));
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("component")) {
							packageTargetFolderTemp = null;
						}
						break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 // Shrinks each target's lists to the parsed counts now that no more entries are added.
		 for (PackageTargetFolder packageTargetFolder : packageTargetArray) {
			 packageTargetFolder.trimToSize();
		}
		  
		return packageTargetArray;
	}
}
