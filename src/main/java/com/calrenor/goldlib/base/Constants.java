/*
 * Shared constants for the library: ad placement names, country dialing codes, download file
 * suffixes, server base URLs, external-storage directories, reward income type codes, and advert
 * and user status codes. The path helpers give each advert id a temporary ".temp" name and a final
 * ".data" name in the same directory. The storage paths are built once, when the class is loaded,
 * from the external storage directory at that time. Because the picture and APK suffixes are
 * equal, an image and an APK for the same id differ only by their directory.
 */
package com.calrenor.goldlib.base;

import android.os.Environment;

import java.io.File;

public class Constants {
	/**
	 * Read by GoldLibrary.initImageLoader, which turns on the image loader's debug logs while this
	 * is true.
	 */
	public static final boolean ISDEBUG = true;
	public static final String UNITY_VIDEO_PNAME = "unity_video";
	public static final String ADCOLONY_VIDEO_PNAME = "adcolony_video";
	public static final String YOUMI_PNAME = "youmi_wall";
	public static final String VMAX_INTER_PNAME = "vmax_inter";
	public static final String VMAX_VIDEO_PNAME = "vmax_video";
	public static final String UC_PNAME = "uc_inter";
	public static final String BAIDU_PNAME = "baidu";
	public static final String ADMOB_PNAME = "admob";
	public static final String SUPERSONIC_VIDEO_PNAME = "supersonic_video";

	/** 国家编码 China */
	public static final String COUNTRY_CODE_CHINA = "86";
	/**
	 * Dialing codes are stored as digit strings with no leading plus sign.
	 */
	public static final String COUNTRY_CODE_INDIA = "91";

	/** 下载图片后缀 .temp */
	public static final String PICTURE_SUFFIX_BAK = ".temp";
	/** 下载图片后缀 .data */
	public static final String PICTURE_SUFFIX = ".data";
	/** 下载apk后缀 .temp */
	public static final String APK_SUFFIX_BAK = ".temp";
	/** 下载apk后缀 .data */
	public static final String APK_SUFFIX = ".data";

	/** 下载图片适配权重 -屏幕密度小的 */
	public static final int DENSITY_SMALL = 1;
	/** 下载图片适配权重 -屏幕密度中等的 */
	public static final int DENSITY_MID = 2;
	/** 下载图片适配权重 -屏幕密度大的 */
	public static final int DENSITY_BIG = 3;

	/** 测试服 */
	public static final String URL_BASE = "http://test.server.app.example/";
	/** 测试服 */
	public static final String URL_APK_DOWNLOAD = "http://test.www.app.example/";
	/**
	 * These hold the same host as URL_BASE, so every request goes to one server until the values
	 * are changed.
	 */
	public static final String URL_BASE_DW = "http://test.server.app.example/";
	public static final String URL_BASE_DC = "http://test.server.app.example/";

	/** SD卡-根目录 */
	public static final String FILEPATH_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "goldenLocker" + File.separator;
	/** SD卡-广告图片 */
	public static final String FILEPATH_ADVERT_IMAGE = FILEPATH_ROOT
			+ "advertImage" + File.separator;
	/** SD卡-广告apk */
	public static final String FILEPATH_ADVERT_APK = FILEPATH_ROOT + "app"
			+ File.separator;

	/**
	 * Example: advId 42 gives FILEPATH_ADVERT_IMAGE + "42.temp". getDownImagePath gives "42.data"
	 * in the same directory.
	 */
	public static String getDownImageTempPath(long advId) {
		return FILEPATH_ADVERT_IMAGE + advId + PICTURE_SUFFIX_BAK;
	}

	public static String getDownImagePath(long advId) {
		return FILEPATH_ADVERT_IMAGE + advId + PICTURE_SUFFIX;
	}
	/**
	 * Example: advId 42 gives FILEPATH_ADVERT_APK + "42.temp".
	 */
	public static String getDownApkTempPath(long advId) {
		return FILEPATH_ADVERT_APK + advId + APK_SUFFIX_BAK;
	}

	/**
	 * The final APK name differs from the temporary name only by its suffix.
	 */
	public static String getDownApkPath(long advId) {
		return FILEPATH_ADVERT_APK + advId + APK_SUFFIX;
	}

	/** 13 - vungle激励视频 */
	public static final int INCOME_TYPE_VUNGLE = 13;
	/** 12 - SDK广告浏览 */
	public static final int INCOME_TYPE_BROSWER_SDKAD = 12;
	/** 11 - 点播播放 */
	public static final int INCOME_TYPE_VIDEO = 11;
	/** 10 - 补充资料 */
	public static final int INCOME_TYPE_SUPPLY_INFO = 10;
	/** 9 - 安装激活 */
	public static final int INCOME_TYPE_INSTALL = 9;
	/** 8 - 激活打开 */
	public static final int INCOME_TYPE_OPEN = 8;
	/** 7 - 邀请好友 */
	public static final int INCOME_TYPE_INVITE = 7;
	/** 6 - 分享 */
	public static final int INCOME_TYPE_SHARE = 6;
	/** 5 - 试用 */
	public static final int INCOME_TYPE_TRY = 5;
	/** 4 - 登录 */
	public static final int INCOME_TYPE_LOGIN = 4;
	/** 3 - 注册 */
	public static final int INCOME_TYPE_REGIST = 3;
	/** 2 - 激活打开 */
	public static final int INCOME_TYPE_INSTALL_OPEN = 2;
	/** 1 - 浏览 */
	public static final int INCOME_TYPE_BROSWER = 1;
	/** 0 - 右滑 */
	public static final int INCOME_TYPE_RIGHT = 0;

	/** 床位数量 - 10 */
	public static final int ADVERT_NUMBER = 10;
	/** 没有完成 - 0 */
	public static final int AD_STATUS_UNDO = 0;
	/** 已经完成 - 1 */
	public static final int AD_STATUS_DONE = 1;

	/* user status constants */
	/** 用户状态禁用 */
	public static final int USER_STATUS_FORBID = 0;
	/** 用户状态激活 */
	public static final int USER_STATUS_ACTIVE = 1;
	/** 用户状态第一次 */
	public static final int USER_STATUS_INIT = 2;
}
