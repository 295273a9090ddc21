/*
 * Base record for every placed item, holding the database id, the placement and the kind that
 * shortcuts, folders and widgets share. The copy constructor duplicates placement so one item can
 * be built from another. onAddToDatabase fills the common favorites columns that subclasses
 * extend, and the static bitmap helpers turn an icon into PNG bytes for the icon column.
 */
package com.dalvono.launcherin;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * One item of the home screen or of the all-apps drawer: where it lies (container, screen, cell,
 * span) and what kind it is (itemType). Rows of the favorites table are read into subclasses of
 * this class and written back through onAddToDatabase.
 */
public class ItemInfo {

    /** Id of an item that has no database row yet, and of no container. */
    public static final int NO_ID = -1;

    /** target of the items of the all-apps drawer (all_app table). */
    public static final int TARGET_DRAWER = 1;
    /** target of the items of the workspace, the hotseat and their folders (favorites table). */
    public static final int TARGET_WORKSPACE = 2;

    /** The _id of the item's row, in favorites or in all_app depending on target. */
    public long id = NO_ID;

    /**
     * One of the item types of LauncherSettings.Favorites (0 application, 1 shortcut, 2 folder,
     * 4 app widget, 5 built-in CMA widget, 7 third-party CMA widget); drawer items use the
     * all_app codes (0 application, 1 folder).
     */
    public int itemType;

    /**
     * The container holding the item: -100 desktop, -101 hotseat, -200 the drawer, or the id of
     * the folder holding it.
     */
    public long container = NO_ID;

    /** The screen of the desktop (or the position in the hotseat) holding the item. */
    public int screen = -1;

    /**
     * Cell of the item's top-left corner in its container; -1 until it is placed.
     */
    public int cellX = -1;
    public int cellY = -1;

    /**
     * Number of cells the item covers across and down; 1 by 1 unless a widget sets more.
     */
    public int spanX = 1;
    public int spanY = 1;

    /** TARGET_DRAWER for drawer items, TARGET_WORKSPACE for home-screen items. */
    public int target = TARGET_WORKSPACE;

    /** Position in the drawer (app_index), or in a folder of the home screen. */
    public int mAllAppIndex;

    /** Type key of a typed folder ("folder_social"...), or of the folder an item belongs to. */
    public String folderType;

    /** Set on an item dropped into a folder whose view must appear only after the drop. */
    public boolean delayVisibleItem;

    /** Marks the "add" button that a drawer folder shows among its apps. */
    public boolean mIsAddBtnInfo;

    public ItemInfo() {
    }

    /** Copies the position, kind and drawer index of info. */
    public ItemInfo(ItemInfo info) {
        // The id is copied as well, so the copy names the same database row as info.
        // delayVisibleItem and mIsAddBtnInfo are not copied and start false.
        id = info.id;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        screen = info.screen;
        itemType = info.itemType;
        container = info.container;
        target = info.target;
        mAllAppIndex = info.mAllAppIndex;
        folderType = info.folderType;
    }

    /**
     * Writes the fields to save in the favorites table. Subclasses add their own columns.
     */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        // A null folderType leaves the column out of values. An update then keeps what the row
        // had, and an insert gets the column's default.
        if (folderType != null) {
            values.put(LauncherSettings.Favorites.FOLDER_TYPE, folderType);
        }
    }

    /** PNG bytes of bitmap for the icon column, or null if it cannot be written. */
    static byte[] flattenBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // compress returns false when the bitmap cannot be encoded; the warning is logged and null
        // returned. Quality 100 makes no difference for lossless PNG.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            Log.w("ItemInfo", "icon not written");
            return null;
        }
        return out.toByteArray();
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        // A null bitmap leaves the icon column out of values entirely. A bitmap that fails to
        // encode puts a null value into the column, which clears any stored icon.
        if (bitmap != null) {
            byte[] data = flattenBitmap(bitmap);
            values.put(LauncherSettings.BaseLauncherColumns.ICON, data);
        }
    }

    /**
     * Lets go of what the item holds for its views once it leaves the screen.
     */
    void unbind() {
    }

    @Override
    public String toString() {
        // Only id, type and placement are printed; target, folderType and the flags are left out.
        return "Item(id=" + this.id + " type=" + this.itemType + " container=" + this.container
            + " screen=" + screen + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
            + " spanY=" + spanY + ")";
    }
}
