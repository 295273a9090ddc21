/*
 * Holds a folder's shared fields and pushes its changes to the views listening to it. add and
 * remove change the contents through the subclass hooks, and setTitle sets the title field. Each
 * then calls every FolderListener in registration order, and add and remove finish with an
 * onItemsChanged round. When saved, the title and native title go into the database row. unbind
 * drops all listeners.
 */
package com.dalvono.launcherin;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder, of the home screen (WorkspaceFolderInfo, holding shortcuts) or of the drawer
 * (DrawerFolderInfo, holding apps). The subclasses keep the contents; this class tells the views
 * that listen to the folder what changed.
 */
public abstract class FolderInfo extends DrawerItemInfo {

    /** The folder is open on the screen. */
    public boolean opened;

    /** Made by the automatic classification of apps into typed folders. */
    public boolean classifyItem;

    /** The folder icon's title keeps the icon's top padding (set where the icon is made). */
    public boolean resetDrawablePadding;

    /** Title of the folder as the default workspace names it ("tool"...), kept through renames. */
    public String nativeTitle;

    /** A drawer folder made by classification (all_app column is_classify_folder). */
    public boolean mIsClassifyFolder;

    /**
     * No duplicate check is made, so a listener added twice hears each change twice. The list is
     * emptied only by unbind.
     */
    ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    /** Adds an item and tells the listeners. */
    public void add(ItemInfo item) {
        // Runs before the item is stored, so an item that checkType rejects with an exception is
        // neither added nor announced.
        checkType(item);
        addItem(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(item);
        }
        // Listeners first get onAdd for the single item, then onItemsChanged as the general
        // refresh.
        itemsChanged();
    }

    /** Removes an item and tells the listeners. */
    public void remove(ItemInfo item) {
        // No type check on removal. What happens to an item not in the folder is up to the
        // subclass's removeItem, and listeners are told either way.
        removeItem(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item);
        }
        itemsChanged();
    }

    public void setTitle(CharSequence title) {
        // A rename sends onTitleChanged only, not onItemsChanged.
        this.title = title;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(title);
        }
    }

    public void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    public void itemsChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged();
        }
    }

    /** Throws IllegalArgumentException if the folder cannot hold item. */
    protected void checkType(ItemInfo item) {
    }

    protected abstract void addItem(ItemInfo item);

    protected abstract void removeItem(ItemInfo item);

    protected abstract int size();

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A null title is stored as a null column value rather than the string "null".
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, title == null ? null : title.toString());
        values.put(LauncherSettings.Favorites.NATIVE_TITLE, nativeTitle);
    }

    @Override
    void unbind() {
        super.unbind();
        // After this no view hears later changes of the folder until listeners are added again.
        listeners.clear();
    }

    @Override
    public String toString() {
        return "FolderInfo(id=" + this.id + " type=" + this.itemType + " container=" + this.container
                + " screen=" + screen + " cellX=" + cellX + " cellY=" + cellY + " title=" + title + ")";
    }

    /** What a view of the folder hears about changes of the folder. */
    public interface FolderListener {
        void onAdd(ItemInfo item);

        void onRemove(ItemInfo item);

        void onTitleChanged(CharSequence title);

        void onItemsChanged();
    }
}
