/*
 * Constant keys naming the system apps the launcher can adapt, used as preference keys by
 * AdaptConfigs and as shortcut key codes.
 */
package com.dalvono.cma.adapt;

public final class AppAdapt {
	/**
	 * Has the same text as AdaptConfigs.DEFAULT_VALUE_STRING, which get treats as having no entry.
	 */
	public static final String DEFAULT_INVALID_KEY  = "n/a";//无效的KEY
	//可适配的应用key
	public static final String ADAPT_KEY_DIAL       = "dial";		//拨号盘应用
	public static final String ADAPT_KEY_PEOPLE     = "people";		//联系人应用
	public static final String ADAPT_KEY_MMS        = "mms";		//短信应用
	public static final String ADAPT_KEY_BROWSER    = "browser";	//浏览器应用
	public static final String ADAPT_KEY_CAMERA     = "camera";		//相机应用
	public static final String ADAPT_KEY_GALLERY    = "gallery";	//相册应用
	public static final String ADAPT_KEY_MUSIC      = "music";		//音乐应用
	public static final String ADAPT_KEY_SETTING    = "setting";	//设置应用
	public static final String ADAPT_KEY_CALCULATOR = "calculator";	//计算器应用
	public static final String ADAPT_KEY_CLOCK      = "clock";		//时钟应用
	public static final String ADAPT_KEY_DOWNLOAD   = "download";	//下载管理器应用
	public static final String ADAPT_KEY_CALENDAR   = "calendar";	//日历应用
	public static final String ADAPT_KEY_EMAIL      = "email";		//邮件应用
	public static final String ADAPT_KEY_SEARCH     = "search";		//搜索
    public static final String ADAPT_KEY_VIDEO      = "video";		//视频播放器
    /**
     * Clean, optimize, flashlight and boutique, like lastused and allapp below, are not read by
     * AdaptConfigs.getAllAdaptEntryList, unlike video and beautify.
     */
    public static final String ADAPT_KEY_CLEAN      = "clean";		//清理
    public static final String ADAPT_KEY_OPTIMIZE      = "optimize";//优化
    public static final String ADAPT_KEY_FLASHLIGHT    = "flashlight";//手电筒
    public static final String ADAPT_KEY_BOUTIQUE      = "boutique";//精品
    public static final String ADAPT_KEY_BEAUTIFY      = "beautify";//美化
    public static final String ADAPT_KEY_LASTUSED      = "lastused";//最近应用
    /**
     * isAllAppShortCut compares a shortcut's keyCode against this value.
     */
    public static final String ADAPT_KEY_ALLAPP      = "allapp";//所有应用
}
