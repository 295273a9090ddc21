/*
 * Holds one launcher activity as a drawer item. The ResolveInfo constructor fills the component,
 * the MAIN/LAUNCHER intent, the user-installed bit, the first install time and, through IconCache,
 * the title and the icon. The no-argument constructor only sets the item type and the drawer
 * target, so other code fills the public fields itself. The icon can also be loaded later from the
 * intent through getIcon. The getters read the component name and tolerate it being null.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * An app of the all-apps drawer: one launcher activity of an installed package (a row of the
 * all_app table with item_type 0).
 */
public class ApplicationInfo extends DrawerItemInfo {

    /** Bit of flags: the package was installed by the user, not with the system. */
    public static final int DOWNLOADED_FLAG = 1;

    /** The intent that starts the activity (MAIN/LAUNCHER with the component). */
    public Intent intent;

    public ComponentName componentName;

    /** The icon from the icon cache. */
    public Bitmap iconBitmap;

    /** DOWNLOADED_FLAG bit (bit 0, read by DeleteDropTarget and the search menu). */
    public int flags;

    /** Installed since the drawer was last seen (shows the "new" mark). */
    public boolean newInstall;

    /** The package lies on external storage that is not mounted now. */
    public boolean unAvailable;

    /** PackageInfo.firstInstallTime of the package, in ms. */
    public long firstInstallTime;

    /**
     * Stands for a home-screen shortcut that has no app behind it (set with onlyHasShortcut, e.g.
     * in the app chooser of folders).
     */
    public ShortcutInfo shortcut;
    public boolean onlyHasShortcut;

    public ApplicationInfo() {
        // Every instance starts as an application item aimed at the drawer; the ResolveInfo
        // constructor relies on this through this().
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        target = TARGET_DRAWER;
    }

    /**
     * Reads the activity of info: its component, flags, install time, and title and icon through
     * iconCache (labelCache may be null).
     */
    public ApplicationInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache) {
        this();
        final String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        // NO_ID is the starting container; the all-apps table's own container is set by other
        // code.
        container = ItemInfo.NO_ID;
        // Launched with FLAG_ACTIVITY_NEW_TASK so the app starts in a task of its own, and with
        // RESET_TASK_IF_NEEDED so an existing task is reset the way a launch from a launcher
        // resets it.
        setActivity(componentName,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        int appFlags = info.activityInfo.applicationInfo.flags;
        // A system app has FLAG_SYSTEM set, so flags stays 0. A user-installed app gets flags 1,
        // and isDownloadApp returns true for it.
        if ((appFlags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;
        }
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that disappears between the resolve and this lookup gets 0 as its install
            // time, which sorts it as the oldest.
            firstInstallTime = 0;
        }
        // Runs last, after componentName and intent are set.
        iconCache.getTitleAndIcon(this, info, labelCache);
    }

    /** Makes the intent that launches className: MAIN/LAUNCHER with the given flags. */
    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        // Also resets itemType, so any caller of setActivity ends up with an application item.
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /** The icon, taken from iconCache when none is held yet. */
    public Bitmap getIcon(IconCache iconCache) {
        // Loads the icon lazily and only when an intent exists. If the cache returns null, the
        // next call asks again.
        if (iconBitmap == null && intent != null) {
            iconBitmap = iconCache.getIcon(intent);
        }
        return iconBitmap;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public String getPackageName() {
        // Null-safe: without a component the package and class names are null, not an exception.
        return componentName == null ? null : componentName.getPackageName();
    }

    public String getClassName() {
        return componentName == null ? null : componentName.getClassName();
    }

    /** True for a package the user installed (DOWNLOADED_FLAG). */
    public boolean isDownloadApp() {
        // Tests only bit 0, so any other bits set in flags do not affect the result.
        return (flags & DOWNLOADED_FLAG) != 0;
    }

    /**
     * A new home-screen shortcut for this app: same title, intent and icon, no database row and
     * no position yet.
     */
    public ShortcutInfo makeEmptyShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String toString() {
        // Output is meant for logs; mAllAppIndex is the item's position in the drawer order.
        return "ApplicationInfo(title=" + title + " id=" + id + " index=" + mAllAppIndex
                + " container=" + container + " component=" + componentName + ")";
    }
}
