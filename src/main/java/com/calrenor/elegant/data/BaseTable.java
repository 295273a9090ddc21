/*
 * Column names, the id sort key and integer status codes shared by the data helper, which reads
 * and matches them in both theme and wallpaper provider rows.
 */
package com.calrenor.elegant.data;

public class BaseTable {

	public static final String COLUMN_ONLY_ID = "only_id";//id
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_DOWNLOAD_TIME = "download_time";//保存的最后修改时间
	public static final String KEY_ID = "id";

	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_WAITINGT = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_DOWNLOADING = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_USING = 5;

}
