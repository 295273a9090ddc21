/*
 * Integer list-type codes read by AppListLayout, plus the shared-preferences file name and key
 * under which the chosen type is stored.
 */
package com.dalvono.launcherin.allapplist;

public class Constants {
    public static final int LISTTYPE_DEFAULT = 0;
    public static final int LISTTYPE_INDEXCONTENT = 1;
    public static final int LISTTYPE_INDEXBIGICON = 2;
    public static final int LISTTYPE_COMMON_ASC = 3;
    public static final int LISTTYPE_COMMON_DESC = 4;
    public static final String SHARE_FILE_NAME = "listTypeConfig";
    public static final String COMMON_KEY = "key";
}
