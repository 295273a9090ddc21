/*
 * Holds the shortcuts of one home-screen folder in an ordered list. The checkType, addItem,
 * removeItem and size hooks are overrides of FolderInfo, and this class only gives them a list of
 * ShortcutInfo to work on.
 */
package com.dalvono.launcherin;

import java.util.ArrayList;

/**
 * A folder of the home screen or hotseat (favorites itemType 2); it holds shortcuts, whose
 * container is the folder's id.
 */
public class WorkspaceFolderInfo extends FolderInfo {

    /** The shortcuts in the folder. */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    /** Made from a drawer folder dropped on the home screen; its contents are not saved yet. */
    public boolean fromDrawerFolder;

    /**
     * Every new instance is a workspace folder, so callers need not set the type or the target
     * themselves.
     */
    public WorkspaceFolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
        target = TARGET_WORKSPACE;
    }

    @Override
    protected void checkType(ItemInfo item) {
        // The cast in addItem relies on this check. Any other item type is refused here, with its
        // description in the message.
        if (!(item instanceof ShortcutInfo)) {
            throw new IllegalArgumentException("WorkspaceFolderInfo holds ShortcutInfo only: " + item);
        }
    }

    @Override
    protected void addItem(ItemInfo item) {
        contents.add((ShortcutInfo) item);
    }

    @Override
    protected void removeItem(ItemInfo item) {
        // ArrayList removes by equals, and only the first match. An item that is not in the list
        // leaves it unchanged.
        contents.remove(item);
    }

    @Override
    protected int size() {
        return contents.size();
    }
}
