/*
 * Holds the database file name, the two table names and the column names that LauncherSqlHelper
 * strings together into its CREATE TABLE statements. There are two parallel sets of keys, one per
 * table. Every shared column has the same string in both sets, so either set names the same column
 * text. Only the folder set adds a download-progress key. Code that builds queries or
 * ContentValues against these tables must use these strings, because the schema is built from
 * them.
 */
package com.dalvono.cma.recommend.database;

/**
 * Holds only constants and nothing here changes at runtime. Changing a value renames the column
 * only in databases that onCreate builds from scratch.
 */
public class LauncherDatabaseConstants {
    /**
     * LauncherSqlHelper always hands this file name to SQLiteOpenHelper, whatever name its
     * constructor receives.
     */
    public static final String DBNAME = "launcher_advert.db";


	/**
	 * Table for folder adverts; its rows carry one column the screen table lacks, dl_progress.
	 */
	public static final String TABLE_ADVERT_FOLDER = "advert_folder";
	/**
	 * Table for screen adverts; its stored name is advert_position, so raw SQL must use that text,
	 * not the constant's name.
	 */
	public static final String TABLE_ADVERT_SCREEN = "advert_position";


	/** 广告类型 */
	public static final String KEY_ADVERT_SCREEN_TYPE = "type";

	/** 广告id */
    public static final String KEY_ADVERT_SCREEN_ID = "id";

    /** 广告内容 */
    public static final String KEY_ADVERT_SCREEN_CONTENT = "content";

	/** 广告封面图地址*/
    public static final String KEY_ADVERT_SCREEN_COVER = "cover";

	/** App或游戏的logo图*/
    public static final String KEY_ADVERT_SCREEN_LOGO = "logo";

	/** 中奖金额*/
    public static final String KEY_ADVERT_SCREEN_PRIZE = "prize";
    
   /**广告所关联App应用市场的包名*/
    public static final String KEY_ADVERT_SCREEN_PACKAGE_NAME = "packageName";

	/** 游戏或App名称*/
    public static final String KEY_ADVERT_SCREEN_TITLE = "title";

	/** 截图地址*/
    public static final String KEY_ADVERT_SCREEN_PITURE = "screenshots";

	/** 包大小*/
    public static final String KEY_ADVERT_SCREEN_SIZE = "size";

	/** 应用标语*/
    public static final String KEY_ADVERT_SCREEN_SLOGAN = "slogan";

	/** 应用描述*/
    public static final String KEY_ADVERT_SCREEN_DESCRIPTION = "description";
    
    /** 应用说明*/
    public static final String KEY_ADVERT_SCREEN_INSTRUCTION = "instruction";

	/** 此应用是否被安装*/
    public static final String KEY_ADVERT_SCREEN_STATUS = "status";
    
    /** 广告位置*/
    public static final String KEY_ADVERT_SCREEN_POSITION = "position";
    
    /** 文件夹类型*/
    public static final String KEY_ADVERT_SCREEN_FOLDERTYPE = "foldertype";
    
    /** gpPath*/
    public static final String KEY_ADVERT_SCREEN_GPPATH = "gpPath";
    
    /** 本地图片*/
    public static final String KEY_ADVERT_SCREEN_LOCAL_IMAGE = "local_image";



    /**
     * The folder-table keys start here. Each repeats the matching screen key's string, so the two
     * tables share column names apart from dl_progress, and id is the INTEGER PRIMARY KEY in both.
     */
    public static final String KEY_ADVERT_FOLDER_ID = "id";
	/** 广告类型 */
	public static final String KEY_ADVERT_FOLDER_TYPE = "type";
    
    /** 广告内容 */
    public static final String KEY_ADVERT_FOLDER_CONTENT = "content";

	/** 广告封面图地址*/
    public static final String KEY_ADVERT_FOLDER_COVER = "cover";

	/** App或游戏的logo图*/
    public static final String KEY_ADVERT_FOLDER_LOGO = "logo";

	/** 中奖金额*/
    public static final String KEY_ADVERT_FOLDER_PRIZE = "prize";
    
   /**广告所关联App应用市场的包名*/
    public static final String KEY_ADVERT_FOLDER_PACKAGE_NAME = "packageName";

	/** 游戏或App名称*/
    public static final String KEY_ADVERT_FOLDER_TITLE = "title";

	/** 截图地址*/
    public static final String KEY_ADVERT_FOLDER_PITURE = "screenshots";

	/** 包大小*/
    public static final String KEY_ADVERT_FOLDER_SIZE = "size";

	/** 应用标语*/
    public static final String KEY_ADVERT_FOLDER_SLOGAN = "slogan";

	/** 应用描述*/
    public static final String KEY_ADVERT_FOLDER_DESCRIPTION = "description";
    
    /** 应用说明*/
    public static final String KEY_ADVERT_FOLDER_INSTRUCTION = "instruction";

	/** 此应用是否被安装*/
    public static final String KEY_ADVERT_FOLDER_STATUS = "status";
    
    /** 广告位置*/
    public static final String KEY_ADVERT_FOLDER_POSITION = "position";
    
    /** 文件夹类型*/
    public static final String KEY_ADVERT_FOLDER_FOLDERTYPE = "foldertype";
    
    /** gpPath*/
    public static final String KEY_ADVERT_FOLDER_GPPATH = "gpPath";
    
    /** 下载安装文件的进度*/
    public static final String KEY_ADVERT_FOLDER_DOWNLOAD_PROGRESS = "dl_progress";
    
    /** 本地图片*/
    public static final String KEY_ADVERT_FOLDER_LOCAL_IMAGE = "local_image";
    
}
