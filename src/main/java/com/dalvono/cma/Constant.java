/*
 * Holds the launcher's shared constants: shortcut tag codes, menu and effect string-resource
 * arrays, storage paths, theme broadcast actions with their extra keys, folder category keys and
 * service base URLs. Most members are compile-time constants, but a few are plain static fields
 * that other code may reassign. The static initializer sets sNeedDecode once, when the class is
 * first loaded, from the device brand. The two getters build request URLs by appending a relative
 * path to GOLDEN_RECOMMEND_URL.
 */
package com.dalvono.cma;

import android.os.Build;
import android.text.TextUtils;

import com.dalvono.launcherin.R;

import java.io.File;

/**
 * 常量类
 */
public class Constant {
	/**
	 * Wallpaper列表图片缓存文件路径
	 */
	public static final String LIST_IMAGE_CACHDIR = Constant.BASE_DIR + File.separator;
	public static final int SHAREDPREFERENCE_MODE = 7;
	public static final int SHORTCUT_TAGS_CALLBACK = 0;
	public static final int SHORTCUT_TAGS_CALLDIRECT = 1;
	public static final int SHORTCUT_TAGS_VACANT = 2;
	public static final int SHORTCUT_CMA_WIDGET = 3;// 自定义装修快捷方式
	public static final int[] MENU__TEXTRESID_27 = new int[] { R.string.menu_apps_manager, // Apps Manager
			R.string.menu_add_apps, // Add Apps
			R.string.menu_add_folders, // Add Folders
			R.string.menu_add_manage_screen, R.string.menu_change_wallpaper, R.string.menu_preferences // Settings
	};
	/**
	 * Twelve entries holding the SHORTCUT_TAGS_ codes as raw numbers: 0 is CALLBACK, 1 is
	 * CALLDIRECT and 3 is CMA_WIDGET; the VACANT code 2 does not appear.
	 */
	public static final int[] SHORTCUT_TAGS = new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 3, 3, 0, 0 };
	//动画效果资源数组
	public static final int[] EFFECTS_TEXTRESID = new int[] { R.string.effects_random, R.string.effects_breeze,
			R.string.effects_tunnel, R.string.effects_waves, R.string.effects_cube, R.string.effects_carousel,
			R.string.effects_out_tune, R.string.effects_fan, R.string.effects_rotation };
	/**
	 * BASE_DIR is a compile-time constant, so this folds to the fixed text
	 * "/goldenlauncher.dalvono.inc/ringtones/" even though BASE_DIR is declared further down.
	 */
	public static final String RINGTONE_DIRECTORY_SAVE = "/" + Constant.BASE_DIR + "/ringtones/";
	/**
	 * IoUtil.getSDPath() is not a constant, so this path is computed once during class
	 * initialization and keeps that result even if getSDPath would later return something else.
	 */
	public static final String RINGTONE_DIRECTORY_CATEGORY_IMAGE_SAVE = IoUtil.getSDPath() + "/" + Constant.BASE_DIR
			+ "/ringtones/category" + "/";

	public static final String VERSION = "version_update_tips";
	/** The manifest's signature permission under which, below API 33, this app's own broadcasts are received. */
	public static final String PERMISSION_PRIVATE_BROADCAST = "com.dalvono.launcherin.permission.PRIVATE_BROADCAST";
	/**
	 * These four fields are not final, so any code may reassign them at run time, and later
	 * readers see the new value.
	 */
	public static String PACKAGE_CLAUNCHER = "com.dalvono.launcherin";
	public static String PACKAGE_CLAUNCHER_THEME = "com.dalvono.launcherin.theme";
	public static String PACKAGE_CLAUNCHER_USER_FEEDBACK = "com.dalvono.launcherin.UserFeedBack";
	public static String BEAUTY_CENTER_CLASS_NAME = "com.dalvono.cma.beauty.center.BeautyCenterEntrance";
	/**
	 * 判断是否需要解密的标识
	 */
	public static boolean sNeedDecode = false;
	/**
	 * Substrings looked for in the lowercased device brand by the static initializer below.
	 */
	private static final String DECODE_HUAWEI = "huawei";
	private static final String DECODE_HW = "hw";
	static {
		String brand = Build.BRAND;
		// A null or empty brand skips the check and leaves sNeedDecode false.
		if (!TextUtils.isEmpty(brand)) {
			brand = brand.toLowerCase();
			// Matching is by substring, so any brand containing either marker counts: a brand
			// "XHWY" lowercases to "xhwy", which contains "hw", so the flag is set.
			if (brand.contains(DECODE_HUAWEI) || brand.contains(DECODE_HW)) {
				sNeedDecode = true;
			}
		}
	}

	/**
	 * These use the same numbers as the platform's Build.VERSION_CODES for the releases they name.
	 */
	public static final int VERSION_CODE_GINGERBREAD = 9;
	public static final int VERSION_CODE_JELLY_BEAN = 16;
	public static final int VERSION_CODE_JELLY_BEAN_MR1 = 17;
	public static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;
	public static final int VERSION_CODE_KIT_KAT = 19;
	public static final String VERSION_442 = "4.4.2";
	public static final String VERSION_404 = "4.0.4";
	// 广播
	//广播Action：Apply Theme动画开关
	public static final String ACTION_APK_THEME_ACTIVE_APPLY = "cyou.cma.clauncher.theme.apply.active";
	//广播Action：Unapply Theme动画开关
	public static final String ACTION_APK_THEME_UNACTIVE_APPLY = "cyou.cma.clauncher.theme.apply.inactive";
	//广播Action：Apply Theme结果返回
	public static final String ACTION_APK_THEME_APPLY_RESULT = "cyou.cma.clauncher.theme.apply.result";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_PROPERTY_FILE_NAME = "property";
	public static final String EXTRA_PACKAGE = "package";
	//广播Action：应用预制主题APK
	public static final String ACTION_THEME_APPLY = "com.calrenor.clauncher.theme.applytheme";
	//广播Action：应用默认安装主题
	public static final String ACTION_THEME_APPLY_DEFAULT = "com.calrenor.clauncher.theme.defaulttheme";
	//广播Action：应用图标配套安装主题
	public static final String ACTION_THEME_APPLY_ICON_MAT = "com.calrenor.clauncher.theme.applyiconmat";
	public static final String EXTRA_ICON_MAT = "IconMat";
	public static final String EXTRA_ICON_MASK = "IconMask";
	public static final String EXTRA_ICON_BOOLEAN = "IconBoolean";
	public static final String EXTRA_ICON_COVER = "IconCover";
	public static final String EXTRA_THEME_PACKAGE = "ThemePackage";
	public static final String EXTRA_LIVE_WALLPAGER = "livewallpaper";
	public static final String EXTRA_ACT_NAME = "filename";
	public static final String EXTRA_EXCEPTION = "exception";
	/**
	 * Used in the storage paths above; because it is a compile-time constant, the earlier forward
	 * references to it still see this value rather than null.
	 */
	public static final String BASE_DIR = "goldenlauncher.dalvono.inc";
	public static final String CMA_SEPERATOR = "#";
	public static final String ENCODE = "UTF-8";
	public static final String KEY_FROM_DRAWER = "from_drawer";
	public static final String FOLDER_DEFAULT = "";
	public static final String FOLDER_GAME = "folder_game";
	public static final String FOLDER_TOOLS = "folder_tools";
	public static final String FOLDER_MEDIA = "folder_media";
	public static final String FOLDER_SOCIAL = "folder_social";
	public static final String FOLDER_LIFE = "folder_life";
	public static final String FOLDER_FUN = "folder_fun";
	public static final String FOLDER_SHOP = "folder_shop";
	public static final String FOLDER_FINANCE = "folder_finance";
	public static final String FOLDER_TRIP = "folder_trip";
	public static final String FOLDER_BUSINESS = "folder_business";
	public static final String FOLDER_NEWS = "folder_news";
	public static final String FOLDER_PHOTO = "folder_photo";
	public static final String FOLDER_EDUCATION = "folder_education";
	public static final String FOLDER_BOOK = "folder_book";
	public static final String FOLDER_CARTOON = "folder_cartoon";
	public static final String FOLDER_SPORTS = "folder_sports";
	public static final String FOLDER_PERSONALIZATION = "folder_personalization";
	public static final String FLAG_ALL_APP = "flag_all_app";
	public static final String KEY_BACK_FROM_THEME = "back_from_theme";
	public static final String FLAG_RESET = "flag_reset";
	public static final String URI_PACKAGE_PARSE = "package:";
	public static final String CLAUNCHER_URL = "http://api.apk-store.example/client/apk/get.do";
	public static final String GOLDEN_RECOMMEND_URL = "http://id.api.recommend.example/";
	public static final String GOLDEN_RECOMMEND_URL_SSH = "https://id.api.recommend.example/";
	public static String ADS_RECOMMEND_URL = "http://native.ymtrack.com/search.php";
	public static boolean THEME_CHANGE = false;

	/**
	 * 获取页面是否含有实体推荐物品配置信息的url
	 */
	public static String getGoldRecommendUrl() {
		// The base ends in a slash and the path does not start with one, so the result has exactly
		// one slash between them.
		return GOLDEN_RECOMMEND_URL + "ad/position.do";
	}

	/**
	 * <li>详细描述：获取文件夹体推荐物品配置信息的url
	 * <li>方法名：getFolderRecommendUrl
	 * <li>@return String
	 */
	public static String getFolderRecommendUrl() {
		// Built the same way as getGoldRecommendUrl, from GOLDEN_RECOMMEND_URL rather than the
		// _SSH variant.
		return GOLDEN_RECOMMEND_URL + "client/folder/recommendapp/list.do";
	}

}
