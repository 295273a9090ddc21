/*
 * Holds the string keys, file suffixes and numeric values shared by the theme code; its
 * constructor is private and it holds only constants, so it is never instantiated.
 */
package com.dalvono.cma.theme;

/**
 * 存放主题相关的不变参数配置的类
 */
public final class Config {
	public static final String THEME_DRAWABLE_SUB_PNG = ".png";
	public static final String THEME_DRAWABLE_SUB_JPG = ".jpg";
	/**
	 * Appended to a bundled theme name to form its asset name, so theme_default becomes
	 * theme_default.act.
	 */
	public static final String THEME_ZIP_FILE_SUB = ".act";
	public static final String THEME_ROOT_PATH = ".cma_theme";
	public static final String KEY_WALLPAPER_CHANGED = "wallpaper_changed";
	public static final String KEY_FOLDER_APPS_RECOMMEND = "folder_apps_recommend";
	public static final String LIVEWALLPAPER_ROOT_PATH = ".cma_livewallpaper";

	/**
	 * SharedPreferences key for wallpaper color
	 */
	public static final String KEY_WALLPAPER_COLOR = "wallpaper_color";
	public static final String KEY_LAST_PERIOD = "last_period";
	
	public static final String KEY_DEVICE_ID = "device_id";

	public static final float COLOR_VALUE_WHITE = 195f;
	public static final float COLOR_VALUE_BLACK = 120f;

	/**
	 * Name of the preferences file that ThemeFactory opens to decide which theme and source to
	 * restore.
	 */
	public static final String SPF_THEME = "spf_theme";
	/**
	 * Holds the type flag written by each source's saveToSharedPreferences; when it is empty,
	 * ThemeFactory falls back to the older keys below.
	 */
	public static final String SPF_THEME_RESOURCE_TYPE_NAME = "theme_resource_type_name";
	/**
	 * Older-format keys: ThemeFactory reads the theme name and the is_clauncher_ACT text, then
	 * rewrites them in the newer format.
	 */
	public static final String SPF_THEME_NAME = "theme_name";
	public static final String SPF_ICON_RES_BOOBLEAN = "icon_res_boolean";
	public static final String SPF_ICON_MAT_RES_ID = "icon_mat_res_id";
	public static final String SPF_ICON_COVER_RES_ID = "icon_cover_res_id";
	public static final String SPF_ICON_MASK_RES_ID = "icon_mask_res_id";
	public static final String SPF_THEME_IS_CLAUNCHER_ACT = "is_clauncher_ACT";
	public static final String SPF_THEME_IS_EXTERNAL_FILE = "is_external_file";
	public static final String SPF_THEME_WALLPAPER_APPLY = "theme_theme_apply";
	public static final String SPF_IS_CUSTOMIZED_TEMPLATE = "is_customized_template";

	public static final String SPF_KEY_MEMORY_CLEAN_SWITCH = "set_clean_memory_switch";
	
	public static final String SPF_DEFAULT_WHITE_LIST_SET = "default_white_list_set";
	public static final String SPF_MEMORY_CLEAN_WHITE_LIST = "clean_white_list";
	
	private Config() {

	}
}
