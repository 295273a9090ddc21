/*
 * Converts the launcher's current drawer items into a RestoreResult. Plain apps go straight to the
 * loose list. For each folder, the launcher model's hidden apps whose container equals that
 * folder's id are first appended to its contents. A classify folder is then dissolved into the
 * loose list, while any other folder becomes a FolderResult carrying its title and apps. Items
 * that are neither apps nor folders are dropped.
 */
package com.dalvono.cma.allapp.bottom;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.DrawerFolderInfo;
import com.dalvono.launcherin.DrawerItemInfo;
import com.dalvono.launcherin.FolderInfo;
import com.dalvono.launcherin.Launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class RestoreUtil {
    /**
     * 恢复结果
     */
    public static RestoreResult restoreResult(Launcher launcher, final Map<Long, DrawerItemInfo> drawerItems) {
        RestoreResult result = new RestoreResult();
        
        ArrayList<ApplicationInfo> remainAllAppList = result.mRemainAllAppList;
        ArrayList<FolderResult> mOldClassResult = result.mOldClassResult;
        
        // The order of the items follows the iteration order of the given map.
        Collection<DrawerItemInfo> clist = drawerItems.values();

        for (DrawerItemInfo item : clist) {
            if (item instanceof ApplicationInfo) {
                remainAllAppList.add((ApplicationInfo) item);
                continue;
            }

            if (!(item instanceof FolderInfo)) {
                continue;
            }
            FolderInfo finfo = (FolderInfo) item;

            if (finfo.mIsClassifyFolder) {
                // Appending to contents changes the folder's own list. The cast throws unless the
                // folder is a DrawerFolderInfo.
                ArrayList<ApplicationInfo> contents = ((DrawerFolderInfo) finfo).contents;
                final ArrayList<ApplicationInfo> values = launcher
                        .getLauncherModel().mAllAppsList.data;
                for (int j = 0; j < values.size(); j++) {
                    ApplicationInfo v = values.get(j);
                    // Only hidden apps whose container is this folder's id are added, so they are
                    // kept together with the folder's other apps.
                    if (v.isHide && v.container == finfo.id) {
                        contents.add(v);
                    }
                }

                // The folder itself is discarded, and its apps, including the hidden ones just
                // added, become loose drawer apps.
                for (int j = 0; j < contents.size(); j++) {
                    remainAllAppList.add(contents.get(j));
                }
            } else {
                FolderResult oldClassfitFolder = new FolderResult();
                // A missing title becomes an empty string, so folders built here never reach the
                // name sort with a null name.
                oldClassfitFolder.folderName = finfo.title == null ? ""
                        : finfo.title.toString();
                oldClassfitFolder.mIsClassifyFolder = false;

                mOldClassResult.add(oldClassfitFolder);

                ArrayList<ApplicationInfo> contents = ((DrawerFolderInfo) finfo).contents;
                final ArrayList<ApplicationInfo> values = launcher
                        .getLauncherModel().mAllAppsList.data;
                for (int j = 0; j < values.size(); j++) {
                    ApplicationInfo v = values.get(j);
                    if (v.isHide && v.container == finfo.id) {
                        contents.add(v);
                    }
                }

                for (int j = 0; j < contents.size(); j++) {
                    oldClassfitFolder.addAppInfo(contents.get(j));
                }

            }
        }

        // Trimming only releases unused capacity and leaves the contents unchanged.
        if (!mOldClassResult.isEmpty()) {
            mOldClassResult.trimToSize();
        }
        
        remainAllAppList.trimToSize();

        return result;
    }
}
