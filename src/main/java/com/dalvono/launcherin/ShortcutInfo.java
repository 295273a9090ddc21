/*
 * Holds one launchable item, with its title, intent and icon bitmap plus adapt code, default title
 * and recommended-app fields, and writes it into favorites ContentValues. The icon is filled
 * lazily: getIcon asks the IconCache for the intent's icon only when none is held, and updateIcon
 * records whether the cache answered with its default icon. After a theme change,
 * changeThemeForCustomeIcon rebuilds the bitmap from the first source that yields one.
 * onAddToDatabase decides from customIcon, usingFallbackIcon and itemType whether the row gets the
 * bitmap, a resource reference, or both.
 */
package com.dalvono.launcherin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * An icon of the home screen, the hotseat or a home-screen folder that starts an intent: an app
 * (itemType 0) or a shortcut made by another app (itemType 1).
 */
public class ShortcutInfo extends ItemInfo {

    public CharSequence title;

    /** The intent started by a click. */
    public Intent intent;

    /** The icon is the item's own bitmap (from the shortcut or its resource), not the app's. */
    public boolean customIcon;

    /** The icon is the default icon because the app's could not be found. */
    boolean usingFallbackIcon;

    /** The resource of a custom icon, when the shortcut gave one. */
    public Intent.ShortcutIconResource iconResource;

    /** The icon shown; null until getIcon fetches it. */
    public Bitmap mIcon;

    /** Adapt code of the app ("dial", "setting", "allapp"...), column code. */
    public String keyCode;

    /** Title of the item in the default workspace, kept through renames. */
    public String nativeTitle;

    /** Shown half transparent until the view first appears (after a drag back from the bin). */
    public boolean showWithAlpha;

    /** Recommended-app fields (columns appId, googlePlay, downloadDesc, size). */
    public String recommendAppId;
    public String isGooglePlayPath;
    public String downloadDesc;
    public String downloadSize;
    public String category;

    public ShortcutInfo() {
        // Items built this way are shortcuts until a caller changes itemType.
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    /**
     * A home-screen shortcut for a drawer app: its title, intent and icon, with no row and no
     * container yet.
     */
    public ShortcutInfo(ApplicationInfo info) {
        super(info);
        // id and container are reset to NO_ID whatever super(info) set, so the item starts unsaved
        // and unplaced.
        id = NO_ID;
        container = NO_ID;
        target = TARGET_WORKSPACE;
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        // Title and intent are copied, so later edits here do not reach info; the icon bitmap
        // object itself is shared with info.
        title = info.title == null ? null : info.title.toString();
        intent = info.intent == null ? null : new Intent(info.intent);
        mIcon = info.iconBitmap;
        customIcon = false;
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    /** The icon; the app's icon from iconCache when none is held yet. */
    public Bitmap getIcon(IconCache iconCache) {
        // Only a null icon triggers the lookup; a held bitmap, even a fallback one, is returned as
        // it is.
        if (mIcon == null) {
            updateIcon(iconCache);
        }
        return mIcon;
    }

    void updateIcon(IconCache iconCache) {
        // usingFallbackIcon follows the latest bitmap, and onAddToDatabase uses it to keep the
        // default icon out of the row.
        mIcon = iconCache.getIcon(intent);
        usingFallbackIcon = iconCache.isDefaultIcon(mIcon);
    }

    /**
     * Builds a custom icon again after a theme change: the theme's icon of its adapt code when the
     * theme has one (the all-apps button's ic_allapps), else from its resource when it has one,
     * else the held bitmap is redrawn in the new template.
     */
    public void changeThemeForCustomeIcon(Context context, IconCache iconCache) {
        Bitmap icon = null;
        // Sources are tried in order and the first non-null wins; the adapt-code lookup needs both
        // keyCode and an explicit component.
        if (!TextUtils.isEmpty(keyCode) && intent != null && intent.getComponent() != null) {
            icon = iconCache.getIcon(intent.getComponent(),
                    title == null ? null : title.toString(), keyCode);
        }
        if (icon == null && iconResource != null) {
            icon = LauncherModel.iconFromResource(context, iconCache, iconResource.packageName,
                    iconResource.resourceName);
        }
        // A recycled bitmap cannot be drawn from, so it is not redrawn.
        if (icon == null && mIcon != null && !mIcon.isRecycled()) {
            icon = Utilities.createIconBitmap(mIcon, context, Utilities.ICON_TYPE_IN_3RDAPP);
        }
        // When every source fails, mIcon keeps its old bitmap.
        if (icon != null) {
            mIcon = icon;
        }
    }

    public String getPackageName() {
        // The explicit component's package comes first, then the intent's package, else null.
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);

        String titleStr = title != null ? title.toString() : null;
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, titleStr);

        // The intent is stored as its URI string (toUri with flags 0); a null title or intent
        // stores null.
        String uri = intent != null ? intent.toUri(0) : null;
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, uri);
        values.put(LauncherSettings.Favorites.ICON_CODE, keyCode);
        values.put(LauncherSettings.Favorites.NATIVE_TITLE, nativeTitle);

        // A custom icon is stored as its own bitmap, typed ICON_TYPE_BITMAP.
        if (customIcon) {
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
            writeBitmap(values, mIcon);
        } else {
            // Non-custom rows are typed as resource icons. A bitmap is added only for
            // non-application items whose icon is not the fallback, e.g. ITEM_TYPE_APPLICATION
            // gets no bitmap, while a shortcut with a real icon gets the bitmap plus resource
            // fields.
            if (!usingFallbackIcon && itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                writeBitmap(values, mIcon);
            }
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    LauncherSettings.BaseLauncherColumns.ICON_TYPE_RESOURCE);
            // Package and resource name go in only when a resource is known.
            if (iconResource != null) {
                values.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE,
                        iconResource.packageName);
                values.put(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE,
                        iconResource.resourceName);
            }
        }
        // Null recommended-app fields add no key to values.
        if (recommendAppId != null) {
            values.put(LauncherSettings.Favorites.RECOMMEND_APP_ID, recommendAppId);
        }
        if (isGooglePlayPath != null) {
            values.put(LauncherSettings.Favorites.GOOGLE_PLAY_PATH, isGooglePlayPath);
        }
        if (downloadDesc != null) {
            values.put(LauncherSettings.Favorites.DOWNLOAD_DESC, downloadDesc);
        }
        if (downloadSize != null) {
            values.put(LauncherSettings.Favorites.DOWNLOAD_SIZE, downloadSize);
        }
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title + " id=" + id + " container=" + container
                + " screen=" + screen + " cell=" + cellX + "," + cellY + " intent=" + intent + ")";
    }
}
