package com.dalvono.launcherin;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Settings related utilities.
 */
public class LauncherSettings {
    /**
     * Favorites.
     */
    static final class Favorites implements BaseLauncherColumns {
        /**
         * The item is a folder.
         */
        static final int ITEM_TYPE_FOLDER = 2;

        static final int ITEM_TYPE_LIVE_FOLDER = 3;


        /**
         * Built-in widget item types. They share the itemType column with the other ITEM_TYPE
         * codes, so the values must stay distinct.
         */
        static final int ITEM_TYPE_WIDGET_CLOCK = 1000;//天气和时间插件
        static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;


        /**
         * The item is a widget.
         */
        static final int ITEM_TYPE_APPWIDGET = 4;

        /**
         * The item is a container hosting a 3rd party CmaWidget.
         */
        static final int ITEM_TYPE_3rdCmaWidget = 7;

        /**
         * The ID code (package name) of this icon. <P>Type: TEXT</P>
         */
        static final String ICON_CODE = "code";

        /**
         * Not used.
         */
        @Deprecated
        static final String IS_SHORTCUT = "isShortcut";

        /**
         * The ID of the container that holds this item. For the items in the
         * desktop, the container is Favorites.CONTAINER_DESKTOP. For the items
         * in a folder, the container is set to the _id of the folder.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String CONTAINER = "container";

        /**
         * The container holding the item directly on the desktop
         */
        static final int CONTAINER_DESKTOP = -100;

        /**
         * Negative like CONTAINER_DESKTOP, so it cannot be mistaken for a folder _id stored in
         * CONTAINER.
         */
        static final int CONTAINER_HOTSEAT = -101;

        /**
         * The screen holding this item in its container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String SCREEN = "screen";

        /**
         * The X coordinate of the cell holding the item in its container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String CELLX = "cellX";

        /**
         * The Y coordinate of the cell holding the item in its container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String CELLY = "cellY";

        /**
         * The X span of the cell holding the item in its container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String SPANX = "spanX";

        /**
         * The Y span of the cell holding the item in its container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String SPANY = "spanY";

        /**
         * The id of the widget held by this item
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String APPWIDGET_ID = "appWidgetId";

        /**
         * Indicates how this item will be drawn.
         * 
         * <P>Type: INTEGER</P>
         */
        static final String DISPLAY_MODE = "displayMode";

        /**
         * The URI associated with the item
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String URI = "uri";

        /**
         * The download size associated with the item
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String DOWNLOAD_SIZE = "size";

        /**
         * The download description associated with the item
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String DOWNLOAD_DESC = "downloadDesc";

        /**
         * The download version associated with the item
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String DOWNLOAD_VERSION = "version";

        static final String GOAL = "goal";

        /**
         * The content:// style URL for this table
         */
        static final Uri CONTENT_URI = Uri
                .parse("content://com.dalvono.launcherin.settings/favorites?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used, no
         * notification is sent if the content changes.
         * 
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.dalvono.launcherin.settings/favorites?notify=false");

        /**
         * URL for a Favorites at the given _id. Use with update, insert, query
         * table by ID.
         */
        static Uri getContentUri(long id, boolean notify) {
            final String uriPrefix = "content://com.dalvono.launcherin.settings/favorites/";
            return Uri.parse(uriPrefix + id + "?notify=" + notify);
        }

        static final String GOOGLE_PLAY_PATH = "googlePlay";

        static final String RECOMMEND_APP_NO = "appNo";

        static final String RECOMMEND_APP_ID = "appId";

        /**
         * native app name
         */
        static final String NATIVE_TITLE = "nativeTitle";

        /**
         * FOLDER TYPE
         */
        public static final String FOLDER_TYPE = "folder_type";

    };

    /**
     * Column names and URIs for the recommend_app table.
     */
    public static class RecommendAppsColumns implements BaseColumns {
        /**
         * The folder contains this app.
         */
        public static final String FOLDER_ID = "folderId";
        public static final String FOLDER_TYPE = "folderType";
        public static final String ITEM_TYPE = "itemType";
        public static final String APP_INDEX = "appIndex";
        public static final String SCREEN = "screen";
        public static final String POS_X = "posX";
        public static final String POS_Y = "posY";
        public static final String FULL_POS = "fullPos";

        /**
         * Values for this table's ITEM_TYPE column. They are separate from the Favorites item type
         * codes.
         */
        public static final int ITEM_TYPE_WORKSPACE = 0;
        public static final int ITEM_TYPE_FOLDER = 1;

        public static final String DESCRIPTION = "description";
        public static final String GOOGLE_PLAY_URL = "googlePlayUrl";
        public static final String SOURCE_ICON = "sourceIcon";
        public static final String THEME_ICON = "themeIcon";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String APP_NAME = "appName";
        public static final String PACKAGE_NAME = "packageName";
        public static final String APP_SIZE = "appSize";
        public static final String APP_SIZE_STRING = "appSizeStr";
        public static final String VERSION_CODE = "versionCode";
        public static final String PREVIEWS = "previews";
        public static final String DOWNLOAD_TYPE = "downloadType";
        public static final String APP_ID = "appId";
        public static final String APP_DOWNLOAD_URL = "appDownloadUrl";
        public static final String VERSION_NAME = "versionName";
        public static final String OLDER_INDEX = "olderIndex";
        public static final String CATEGORY = "category";
        public static final String ICON_URL = "iconUrl";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.dalvono.launcherin.settings/recommend_app?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used, no
         * notification is sent if the content changes.
         * 
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.dalvono.launcherin.settings/recommend_app?notify=false");

        /**
         * URL for a row at the given _id. Use with update, insert, query
         * table by ID.
         */
        public static Uri getContentUri(long id, boolean notify) {
            // Same form as Favorites.getContentUri. For example, id 5 with notify true gives
            // .../recommend_app/5?notify=true.
            return Uri
                    .parse("content://com.dalvono.launcherin.settings/recommend_app/"
                            + id + "?notify=" + notify);
        }

    }

    /**
     * Column names and URIs for the all_app table.
     */
    public static class BaseAllAppColumns implements BaseColumns {
        public static final String PACKAGE_NAME = "package_name";
        public static final String CLASSS_NAME = "class_name";
        public static final String TITLE = "title";
        public static final String NEW_INSTALL = "is_new_install";
        public static final String CLASSIFY_FOLDER = "is_classify_folder";
        public static final String FOLDER_TYPE = "folder_type";
        public static final String APP_INDEX = "app_index";
        public static final String ITEM_TYPE = "item_type";
        public static final String CONTAINER = "container";
        public static final String HIDE = "hide";

        /**
         * Values for item_type in all_app. They are separate from the Favorites codes.
         */
        public static final int ITEM_TYPE_APP = 0;
        public static final int ITEM_TYPE_FOLDER = 1;
        /**
         * Container value for rows in the all-apps list. It is distinct from the favorites
         * containers -100 and -101.
         */
        public static final int ITEM_CONTAINER_ALL_APP = -200;

        /**
         * The is_new_install, is_classify_folder and hide columns store these 1/0 integer flags.
         */
        public static final int IS_NEW_INSTALL = 1;
        public static final int IS_NOT_NEW_INSTALL = 0;

        public static final int IS_CLASSIFY_FOLDER = 1;
        public static final int IS_NOT_CLASSIFY_FOLDER = 0;
        public static final int APP_HIDDEN = 1;// 隐藏
        public static final int APP_NO_HIDDEN = 0;// 显示

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.dalvono.launcherin.settings/all_app?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used, no
         * notification is sent if the content changes.
         * 
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.dalvono.launcherin.settings/all_app?notify=false");

        /**
         * URL for a row at the given _id. Use with update, insert, query
         * table by ID.
         */
        public static Uri getContentUri(long id, boolean notify) {
            // For example, id 3 with notify false gives .../all_app/3?notify=false.
            final String uriPrefix = "content://com.dalvono.launcherin.settings/all_app/";
            return Uri.parse(uriPrefix + id + "?notify=" + notify);
        }

    }

    /**
     * Columns shared by Favorites. The item type codes here share the itemType column with the
     * Favorites codes.
     */
    interface BaseLauncherColumns extends BaseColumns {
        /**
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String ITEM_TYPE = "itemType";

        /**
         * The item is an application
         */
        static final int ITEM_TYPE_APPLICATION = 0;

        /**
         * The item is an application created shortcut
         */
        static final int ITEM_TYPE_SHORTCUT = 1;

        static final int ITEM_TYPE_CMA_WIDGET = 5;

        /**
         * The item's title
         */
        static final String TITLE = "title";

        /**
         * The Intent URL of the item, describing what it points to. This
         * value is given to {@link android.content.Intent#parseUri(String, int)}
         * to create an Intent that can be launched.
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String INTENT = "intent";

        /**
         * The name of the icon resource
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        static final String ICON_RESOURCE = "iconResource";

        /**
         * The custom icon bitmap
         * 
         * <P>
         * Type: BLOB
         * </P>
         */
        static final String ICON = "icon";

        /**
         * ICON_TYPE tells which column holds the icon: a resource name in ICON_RESOURCE, or a
         * bitmap blob in ICON.
         */
        static final int ICON_TYPE_RESOURCE = 0;
        static final int ICON_TYPE_BITMAP = 1;
        static final String ICON_TYPE = "iconType";

        /**
         * LauncherCmaWidgetInfo also writes its packageName to this column.
         */
        static final String ICON_PACKAGE = "iconPackage";

    }

}
