/*
 * Defines the fixed event-ID strings that the app reports to Umeng analytics, and provides three
 * static UserEvent overloads that pass such an ID straight to MobclickAgent.onEvent. The IDs cover
 * home-screen icon clicks and deletions, desktop settings, themes, menus, folders,
 * recommendations, gestures, widgets and the beauty center. The class holds no state, so calls
 * need no setup or ordering. A caller picks a constant and calls UserEvent with a Context,
 * optionally adding one String value or a map of string attributes. No method here changes or
 * checks the ID, so the exact string value, not the Java constant name, is what appears in the
 * reports.
 */
package com.dalvono.cma.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Used only through its static members. Every field is a public static final String initialised
 * with a literal, so each is a compile-time constant that javac copies into the classes that use
 * it. Changing a value here therefore reaches a caller only after that caller is recompiled as
 * well.
 */
public class UmengUtils {

	/**
	 * 1 主屏幕 单击 图标 数据统计 （点击 特定应用 的次数）
	 */
	
	
	/**
	 * 应用 程序（com.android..）
	 * 
	 */
	public static final String EVENT_ID_ICON_CLICK_PHONE = "icon_click_phone";
	
	/**
	 * The reported key is the string on the right, not the constant name. In several entries below
	 * the two differ in spelling or case, so match analytics data against the values. Most click
	 * targets here have a matching icon_delete_ entry further down with the same suffix. When a
	 * target is added or renamed, both lists need updating if clicks and deletions are to line up
	 * by suffix.
	 */
	public static final String EVENT_ID_ICON_CLICK_PHONE_SETTINGS = "icon_click_phone_settings";

	public static final String EVENT_ID_ICON_CLICK_MESSAGE = "icon_click_message";

	public static final String EVENT_ID_ICON_CLICK_CAMERA = "icon_click_camera";

	public static final String EVENT_ID_ICON_CLICK_BROWSER = "icon_click_browser";

	public static final String EVENT_ID_ICON_CLICK_GALLERY = "icon_click_gallery";

	public static final String EVENT_ID_ICON_CLICK_LUCKY_BG = "icon_click_lucky_bg";

	/**
	 * Like the other icon_click_ IDs, this carries nothing about the icon's position or page. Any
	 * such detail has to be sent by the caller through the params or map overload of UserEvent.
	 */
	public static final String EVENT_ID_ICON_CLICK_ONE_KEY_CLEAN = "icon_click_one_key_clean";

	public static final String EVENT_ID_ICON_CLICK_TOOL_FOLDER = "icon_click_tool_folder";

	public static final String EVENT_ID_ICON_CLICK_OPTIMIZATION_CENTER = "icon_click_optimization_center";

	public static final String EVENT_ID_ICON_CLICK_BEAUTY_CENTER = "icon_click_beauty_center";

	public static final String EVENT_ID_ICON_CLICK_DIY_THEMES = "icon_click_DIY_themes";

	public static final String EVENT_ID_ICON_CLICK_MOBGINE = "icon_click_mobgine";

	public static final String EVENT_ID_ICON_CLICK_GOOGLE_PLAY = "icon_click_google_play";
	
	public static final String EVENT_ID_ICON_CLICK_CLOCK = "icon_click_clock";
	
	public static final String EVENT_ID_ICON_CLICK_FLASH_LIGHT = "icon_click_flash_light";
	
	/**
	 * Last entry of the top-level icon list. The tool-folder entries that follow use the longer
	 * icon_click_tool_ prefix, so a report filtered on icon_click_ alone also picks up clicks
	 * inside the folder.
	 */
	public static final String EVENT_ID_ICON_CLICK_SURVEY = "icon_click_survey";
	
	/**
	 * 工具 文件夹 中的 应用程序
	 * 
	 */
	public static final String EVENT_ID_ICON_CLICK_TOOL_CLOCK = "icon_click_tool_clock";

	/**
	 * Tool-folder IDs share the icon_click_tool_ prefix. The string value is what gets recorded,
	 * so keep it exactly as written when renaming the Java constant, or earlier and later data
	 * will land under different keys.
	 */
	public static final String EVENT_ID_ICON_CLICK_TOOL_CALANDER = "icon_click_tool_calande";

	public static final String EVENT_ID_ICON_CLICK_TOOL_CALCULATOR = "icon_click_tool_calculator";

	public static final String EVENT_ID_ICON_CLICK_TOOL_DOWNLOADS = "icon_click_tool_downloads";
	
	public static final String EVENT_ID_ICON_CLICK_TOOL_VOICE = "icon_click_tool_voice";

	/**
	 * The _cancel variant and the plain folder_manager ID on the next line are separate keys. A
	 * cancel is recorded under its own name rather than as a parameter on the base event.
	 */
	public static final String EVENT_ID_ICON_CLICK_TOOL_FOLDER_MANAGER_CANCEL = "icon_click_tool_folder_manager_cancel";

	public static final String EVENT_ID_ICON_CLICK_TOOL_FOLDER_MANAGER = "icon_click_tool_folder_manager";
	
	/**
	 * 删除 图标
	 * 
	 */
	 
	public static final String EVENT_ID_ICON_DELETE_PHONE = "icon_delete_phone";

	/**
	 * Delete IDs mirror the click IDs by suffix: phone, settings, message, camera, browser,
	 * gallery, lucky_bg, one_key_clean, tool_folder, optimization_center, beauty_center,
	 * DIY_themes, mobgine, google_play, clock, flash_light and survey. Compare values exactly when
	 * pairing them, because letter case is part of the key.
	 */
	public static final String EVENT_ID_ICON_DELETE_PHONE_SETTINGS = "icon_delete_phone_settings";
	
	public static final String EVENT_ID_ICON_DELETE_MESSAGE = "icon_delete_message";

	public static final String EVENT_ID_ICON_DELETE_CAMERA = "icon_delete_camera";

	public static final String EVENT_ID_ICON_DELETE_BROWSER = "icon_delete_browser";

	public static final String EVENT_ID_ICON_DELETE_GALLERY = "icon_delete_gallery";

	public static final String EVENT_ID_ICON_DELETE_LUCKY_BG = "icon_delete_lucky_bg";

	public static final String EVENT_ID_ICON_DELETE_ONE_KEY_CLEAN = "icon_delete_one_key_clean";

	public static final String EVENT_ID_ICON_DELETE_TOOL_FOLDER = "icon_delete_tool_folder";

	public static final String EVENT_ID_ICON_DELETE_OPTIMIZATION_CENTER = "icon_delete_optimization_center";

	public static final String EVENT_ID_ICON_DELETE_BEAUTY_CENTER = "icon_delete_beauty_center";

	public static final String EVENT_ID_ICON_DELETE_DIY_THEMES = "icon_delete_DIY_themes";

	public static final String EVENT_ID_ICON_DELETE_MOBGINE = "icon_delete_Mobgine";

	public static final String EVENT_ID_ICON_DELETE_GOOGLE_PLAY = "icon_delete_google_play";
	
	public static final String EVENT_ID_ICON_DELETE_CLOCK = "icon_delete_clock";
	
	public static final String EVENT_ID_ICON_DELETE_FLASH_LIGHT = "icon_delete_flash_light";
	
	public static final String EVENT_ID_ICON_DELETE_SURVEY = "icon_delete_survey";
	
	
	
	/**
	 * Has no icon_click_ counterpart among the IDs above, so recommend deletions cannot be paired
	 * with a click ID by suffix.
	 */
	public static final String EVENT_ID_ICON_DELETE_RECOMMEND = "icon_delete_recommend";
	/**
	 * 移动 到 主菜单
	 * 
	 */

	public static final String EVENT_ID_ICON_MOVE_MAINMENU = "icon_move_mainmenu";	
	
	/**
	 * These num_ IDs name a condition rather than a click. UserEvent only forwards what it is
	 * given, so whatever count or state is meant has to be decided by the caller before one of
	 * them is sent.
	 */
	public static final String EVENT_ID_NUM_CLOCK_HAS_INSTALLED = "num_clock_has_installed";
	
	public static final String EVENT_ID_NUM_CLOCK_HAS_SET_DEFAULT = "num_clock_has_set_default";
	
	public static final String EVENT_ID_NUM_HAS_SET_DEFAULT = "num_has_set_default";
	
	
	/**
	 * 桌面设置栏
	 * 
	 */
	//点击桌面设置(桌面设置)
	public static final String EVENT_ID_MENU_CLICK_DESKTOP_SETTINGS = "menu_click_desktop_settings";

	/**
	 * The advanced-settings group uses a base ID for opening an entry plus _cancel and _ok
	 * variants for the prompt's two outcomes. The reset and exit confirmations therefore each span
	 * three keys.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED = "desktop_settings_advanced";
	
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_EXIT = "desktop_settings_advanced_exit";

	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_EXIT_CANCEL = "desktop_settings_advanced_exit_cancel";

	/**
	 * The _ok key is distinct from the base _exit key. A report comparing the two counts only
	 * works if the caller sends the base ID when the prompt opens and _ok when it is confirmed.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_EXIT_OK = "desktop_settings_advanced_exit_ok";
	
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_RESET = "desktop_settings_advanced_reset";

	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_RESET_CANCEL = "desktop_settings_advanced_reset_cancel";

	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_RESET_OK = "desktop_settings_advanced_reset_ok";
	//点击进入隐私保护(弹出)
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_PRIVACY_CONTENT = "desktop_settings_advanced_privacy_content";
	//点击隐私保护弹出选择菜单
	public static final String EVENT_ID_DESKTOP_SETTINGS_ADVANCED_PRIVACY_CHANGE = "desktop_settings_advanced_privacy_change";
	
	/**
	 * Toggle settings come as paired IDs, _open/_close or _on/_off, instead of one ID with a
	 * value. The new state of a switch is carried entirely by which constant the caller chooses.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_DEFAULT_OPEN = "desktop_settings_set_default_open";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_DEFAULT_CLOSE = "desktop_settings_set_default_close";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_LOCKER_ON = "desktop_settings_set_locker_on";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_LOCKER_OFF = "desktop_settings_set_locker_off";

	/**
	 * Same on/off pairing as the locker switch above, applied to the drawer background blur
	 * setting.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_DRAWER_BG_BLUR_ON = "desktop_settings_set_drawer_bg_blur_on";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_DRAWER_BG_BLUR_OFF = "desktop_settings_set_drawer_bg_blur_off";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_WALLPAPAER_SCROLL_ON = "desktop_settings_set_wallpaper_scroll_on";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_WALLPAPAER_SCROLL_OFF = "desktop_settings_set_wallpaper_scroll_off";

	/**
	 * Lock-screen notification toggle, again one ID per state, so sending the wrong half of the
	 * pair records the opposite setting.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_LOCKER_NOTIFICATION_ON = "desktop_settings_set_locker_notification_on";

	public static final String EVENT_ID_DESKTOP_SETTINGS_SET_LOCKER_NOTIFICATION_OFF = "desktop_settings_set_locker_notification_off";
	//点击网格设置
	public static final String EVENT_ID_DESKTOP_SETTINGS_GRID = "desktop_settings_grid";
	//点击普通网格
	public static final String EVENT_ID_DESKTOP_SETTINGS_GRID_NORMAL = "desktop_settings_grid_normal";
	//点击更多网格
	public static final String EVENT_ID_DESKTOP_SETTINGS_GRID_MORE = "desktop_settings_grid_more";
	
	//进入特效设置(弹出列表)
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTES = "desktop_settings_effectes";
	//点击取消
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_CANCEL = " desktop_settings_effects_cancel";
	//点击随机
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_RANDOM = "desktop_settings_effects_random";
	//点击关闭雪花粒子动画
	public static final String EVENT_ID_DESKTOP_SETTINGS_SNOW_ANIM_OFF = "desktop_settings_particle_snow_anim_off";
	//点击开启雪花粒子动画
	public static final String EVENT_ID_DESKTOP_SETTINGS_SNOW_ANIM_ON = "desktop_settings_particle_snow_anim_on";
	//点击微风
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_BREEZE = "desktop_settings_effects_breeze";
	//点击出调
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_OUT_TUNE = "desktop_settings_effects_out_tune";
	//点击旋转
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_ROTATION = " desktop_settings_effects_rotation";
	//点击轮播
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_CAROUSEL = "desktop_settings_effects_carousel";
	//点击方块
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_CUBE = "desktop_settings_effects_cube";
	//点击隧道
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_TUNNEL = "desktop_settings_effects_tunnel";
	//点击波浪
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_WAVES = "desktop_settings_effects_waves";
	
	
	/**
	 * Theme-apply results are split two ways in the values: act versus apk, and success versus
	 * fail, giving four keys. These IDs hold no failure reason; a reason such as PARAMS_NO_NETWORK
	 * can only travel as the params argument.
	 */
	public static final String EVENT_ID_THEME_APPLY_ACT_FAIL = "theme_act_apply_fail";
	
	public static final String EVENT_ID_THEME_APPLY_APK_SUCCESS = "theme_apk_apply_success";
	
	
	public static final String EVENT_ID_THEME_APPLY_APK_FAIL = "theme_apk_apply_fail";
	
	public static final String EVENT_ID_THEME_APPLY_ACT_SUCCESS = "theme_act_apply_success";
	
	
	
	/**
	 * Back navigation from the theme screens is split into a plain back ID and a _top_left ID.
	 * This separates the two ways of leaving each screen, and the new-list screen has its own pair
	 * on the following lines.
	 */
	public static final String EVENT_ID_THEME_CLICK_BACK = "theme_click_back";
	
	public static final String EVENT_ID_THEME_CLICK_BACK_TOP_LEFT = "theme_click_back_top_left";
	
	public static final String EVENT_ID_THEME_NEW_CLICK_BACK = "theme_new_click_back";
	
	public static final String EVENT_ID_THEME_NEW_CLICK_BACK_TOP_LEFT = "theme_new_click_back_top_left";
	
	
	/**
	 * Detail-screen actions (delete, apply, download, back) each get their own key rather than one
	 * key with an action parameter.
	 */
	public static final String EVENT_ID_THEME_DETAIL_DELETE = "theme_detail_delete";
	
	public static final String EVENT_ID_THEME_DETAIL_APPLY = "theme_detail_apply";
	
	public static final String EVENT_ID_THEME_DETAIL_DOWNLOAD = "theme_detail_download";
	
	public static final String EVENT_ID_THEME_DETAIL_BACK_TOP_LEFT = "theme_detail_back_top_left";
	
	/**
	 * The _during IDs carry no time value themselves. Any duration has to be supplied by the
	 * caller in the params or map argument, because UserEvent adds nothing to the event.
	 */
	public static final String EVENT_ID_THEME_DETAIL_DURING = "theme_detail_during";
	
	
	/**
	 * Unlike its neighbours, this value ends with an underscore. UserEvent sends whatever ID it
	 * receives without appending anything, so if sent as is, this exact string, trailing
	 * underscore included, becomes the key.
	 */
	public static final String EVENT_ID_THEME_CATEGORY_ITEM_DURING = "theme_category_during_";
	
	
	public static final String EVENT_ID_THEME_DETAIL_BACK = "theme_detail_back";
	
	
	/**
	 * Item clicks in a category are one key for all items. Which item was clicked is not part of
	 * the ID and would need the params or map form.
	 */
	public static final String EVENT_ID_THEME_CATEGORY_ITEM_CLICK = "theme_category_item_click";
	
	/**
	 * Separate from theme_detail_delete above: this key covers deleting while a download is in
	 * progress, so the two deletions are counted apart.
	 */
	public static final String EVENT_ID_THEME_DETAIL_DOWNLOADING_DELETE = "theme_detail_downloading_delete";
	
	public static final String EVENT_ID_THEME_CATEGORY_DURING = "theme_category_during";
	
	public static final String EVENT_ID_THEME_HOT_DURING = "theme_hot_during";
	
	/**
	 * Page-count buckets for the hot list: zero, more_than_one, more_than_four and more_than_five.
	 * No method here chooses among them; the caller maps a number to a bucket. As the names read,
	 * a count of 3 fits more_than_one but not more_than_four.
	 */
	public static final String EVENT_ID_THEME_HOT_PAGE_NUMER_ZERO = "theme_hot_page_numer_zero";
	public static final String EVENT_ID_THEME_HOT_PAGE_NUMER_MORE_THAN_ONE = "theme_hot_page_numer_more_than_one";
	public static final String EVENT_ID_THEME_HOT_PAGE_NUMER_MORE_THAN_FOUR = "theme_hot_page_numer_more_than_four";
	public static final String EVENT_ID_THEME_HOT_PAGE_NUMER_MORE_THAN_FIVE = "theme_hot_page_numer_more_than_five";
	
	public static final String EVENT_ID_THEME_NEW_DURING = "theme_new_during";
	
	/**
	 * Same four-bucket scheme as the hot list above, under the theme_new_ prefix so the two lists
	 * are reported separately.
	 */
	public static final String EVENT_ID_THEME_NEW_PAGE_NUMER_ZERO = "theme_new_page_numer_zero";
	public static final String EVENT_ID_THEME_NEW_PAGE_NUMER_MORE_THAN_ONE = "theme_new_page_numer_more_than_one";
	public static final String EVENT_ID_THEME_NEW_PAGE_NUMER_MORE_THAN_FOUR = "theme_new_page_numer_more_than_four";
	public static final String EVENT_ID_THEME_NEW_PAGE_NUMER_MORE_THAN_FIVE = "theme_new_page_numer_more_than_five";
	
	/**
	 * Item-click keys for the new and hot lists are separate constants, so a click records which
	 * list it came from without any parameter.
	 */
	public static final String  EVENT_ID_THEME_NEW_CLICK_ITEM = "theme_new_click_item";
	
	public static final String EVENT_ID_THEME_HOT_CLICK_ITEM = "theme_hot_click_item";
	
	/**
	 * Download lifecycle keys: start, cancel, fail and success. A started download would normally
	 * be followed by one of the other three. That pairing is kept by the callers, since nothing
	 * here tracks it.
	 */
	public static final String EVENT_ID_THEME_DOWNLOAD_START = "theme_download_start";
	
	public static final String EVENT_ID_THEME_DOWNLOAD_CANCEL = "theme_download_cancel";
	
	public static final String EVENT_ID_THEME_DOWNLOAD_FAIL = "theme_download_fail";
	
	public static final String EVENT_ID_THEME_DOWNLOAD_SUCCESS = "theme_download_success";
	
	/**
	 * Also ends with an underscore. As with the category-during ID, the exact value including the
	 * underscore is what UserEvent passes on.
	 */
	public static final String EVENT_ID_THEME_CATEGORY_TYPE = "theme_category_type_";
	
	/**
	 * Return-to-current-tab keys, one each for category, new and hot, plus theme_without_back
	 * below. The tab is encoded in the key, not in a parameter.
	 */
	public static final String EVENT_ID_THEME_BACK_CURRENT_CATEGORY = "theme_back_current_category";

	/**
	 * PARAMS_ constants are plain values, not event IDs. As Strings they fit the params argument
	 * of the three-argument UserEvent, for example to tag a failure with no_network instead of
	 * adding a new event key.
	 */
	public static final String PARAMS_UNKNOWN = "unknown";
	
	public static final String PARAMS_NO_NETWORK = "no_network";

	/**
	 * A third reason value beside unknown and no_network. Any new reason should be added as
	 * another PARAMS_ constant so callers share one spelling.
	 */
	public static final String PARAMS_PARSE_ERROR = "parse_error";
	
	public static final String EVENT_ID_THEME_BACK_CURRENT_NEW = "theme_back_current_new";
	
	public static final String EVENT_ID_THEME_BACK_CURRENT_HOT = "theme_back_current_hot";
	
	public static final String EVENT_ID_THEME_WITHOUT_BACK = "theme_without_back";
	
	//本地主题
	public static final String EVENT_ID_THEME_LOCAL_BACK_WITHOUT_SETTING = "theme_local_back_without_setting";
	/**
	 * Local-theme keys. The deletion buckets are zero, more_than_zero, more_than_four and
	 * more_than_six, a different set of thresholds from the hot/new page buckets. A count of 5
	 * fits more_than_four but not more_than_six as the names read.
	 */
	public static final String EVENT_ID_THEME_LOCAL_CLCICK_DEFAULT_THEME = "theme_local_clcick_default_theme";
	public static final String EVENT_ID_THEME_LOCAL_CLCICK_TOP_RIGHT_DELETE = "theme_local_clcick_top_right_delete";
	public static final String EVENT_ID_THEME_LOCAL_DELETE_NUMBER_ZERO = "theme_local_delete_number_zero";
	public static final String EVENT_ID_THEME_LOCAL_DELETE_NUMBER_MORE_THAN_ZERO = "theme_local_delete_number_more_than_zero";
	public static final String EVENT_ID_THEME_LOCAL_DELETE_NUMBER_MORE_THAN_FOUR = "theme_local_delete_number_more_than_four";
	public static final String EVENT_ID_THEME_LOCAL_DELETE_NUMBER_MORE_THAN_SIX = "theme_local_delete_number_more_than_six";
	
	/**
	 * Style entry in desktop settings. It sits beside the update and feedback keys but uses the
	 * same desktop_settings_ prefix as the settings group above.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_STYLE = "desktop_settings_style";
	
	/**
	 * Update flow keys: prompt cancel/ok, then download start, success and failure. As with
	 * themes, a failure reason is not part of the ID.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE_CANCEL = "desktop_settings_update_cancel";
	
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE_OK = "desktop_settings_update_ok";
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE_DOWNLOAD_START = "desktop_settings_update_download_start";
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE_DOWNLOAD_SUCCESS = "desktop_settings_update_download_success";
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE_DOWNLOAD_FAILUE = "desktop_settings_update_download_failue";
	
	
	/**
	 * Base key for opening the update entry, separate from the outcome keys listed just above.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_UPDATE = "desktop_settings_update";
	
	/**
	 * Feedback keys follow the base-plus-outcome pattern: feedback opens the screen, and cancel or
	 * send record how it ended.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_FEEDBACK_CANCEL = "desktop_settings_feedback_cancel";
	public static final String EVENT_ID_DESKTOP_SETTINGS_FEEDBACK_SEND = "desktop_settings_feedback_send";
	public static final String EVENT_ID_DESKTOP_SETTINGS_FEEDBACK = "desktop_settings_feedback";
	
	/**
	 * About and grade keys. The about entry has a sub-action key on the next line, whose exact
	 * value is what gets reported.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_ABOUT = "desktop_settings_about";
	public static final String EVENT_ID_DESKTOP_SETTINGS_ABOUT_FACEBOOK = " desktop_settings_about_facebook";
	public static final String EVENT_ID_DESKTOP_SETTINGS_GRADE = "desktop_settings_grade";
	

	/**
	 * Belongs with the desktop_settings_effects_ group above although declared here. Its menu
	 * counterpart is menu_add_effects_fan below.
	 */
	public static final String EVENT_ID_DESKTOP_SETTINGS_EFFECTS_FAN = "desktop_settings_effects_fan";
	
	//菜单中的添加
	public static final String EVENT_ID_MENU_ADD_APPLICATION = "menu_add_application";
	/**
	 * Menu add-actions keep separate keys for system and launcher-provided (c) widgets and
	 * shortcuts, so the two sources are counted apart.
	 */
	public static final String EVENT_ID_MENU_ADD_FOLDER = "menu_add_folder";
	public static final String EVENT_ID_MENU_ADD_SYSTEM_WIDGET = "menu_add_system_widget";
	public static final String EVENT_ID_MENU_ADD_C_WIDGET = "menu_add_c_widget";
	
	public static final String EVENT_ID_MENU_ADD_SYSTEM_SHORTCUT = "menu_add_system_shortcut";
	public static final String EVENT_ID_MENU_ADD_C_SHORTCUT = "menu_add_c_shortcut";
	
	/**
	 * Wallpaper sources from the add menu (native, online, live, gallery) each have their own key,
	 * so the chosen source is carried by the constant.
	 */
	public static final String EVENT_ID_MENU_ADD_WALLPAPER_NATIVE = "menu_add_wallpaper_native";
	public static final String EVENT_ID_MENU_ADD_WALLPAPER_ONLINE = "menu_add_wallpaper_online";
	public static final String EVENT_ID_MENU_ADD_WALLPAPER_LIVE = "menu_add_wallpaper_live";
	
	public static final String EVENT_ID_MENU_ADD_WALLPAPER_GALLERY = "menu_add_wallpaper_gallery";
	
	/**
	 * The nine menu_add_effects_ suffixes are the same nine as the desktop_settings_effects_ ones.
	 * The same effect picked from the menu and from settings therefore yields two different keys.
	 */
	public static final String EVENT_ID_MENU_ADD_EFFECTS_CAROUSEL = "menu_add_effects_carousel"; //轮播
	public static final String EVENT_ID_MENU_ADD_EFFECTS_ROTATION = "menu_add_effects_rotation"; //旋转
	public static final String EVENT_ID_MENU_ADD_EFFECTS_CUBE = "menu_add_effects_cube"; //方块
	public static final String EVENT_ID_MENU_ADD_EFFECTS_WAVES = "menu_add_effects_waves"; //波浪
	public static final String EVENT_ID_MENU_ADD_EFFECTS_RANDOM = "menu_add_effects_random"; //随机
	public static final String EVENT_ID_MENU_ADD_EFFECTS_BREEZE = "menu_add_effects_breeze"; //微风
	public static final String EVENT_ID_MENU_ADD_EFFECTS_OUT_TUNE = "menu_add_effects_out_tune"; //出调
	public static final String EVENT_ID_MENU_ADD_EFFECTS_FAN = "menu_add_effects_fan"; //风扇
	public static final String EVENT_ID_MENU_ADD_EFFECTS_TUNNEL = "menu_add_effects_tunnel"; //隧道
	
	/**
	 * Theme entry of the add menu, separate from menu_click_themes below, which records the
	 * top-level menu click.
	 */
	public static final String EVENT_ID_MENU_ADD_THEMES_ADD = "menu_add_themes_add";
	
	//菜单其它的
	public static final String EVENT_ID_MENU_CLICK_ADD = "menu_click_add";
	/**
	 * Top-level menu clicks, one key per menu entry. Adding a menu entry needs a new constant here
	 * if it is to be reported on its own.
	 */
	public static final String EVENT_ID_MENU_CLICK_SCREEN = "menu_click_screen";
	public static final String EVENT_ID_MENU_CLICK_WIDGETS = "menu_click_widgets";
	public static final String EVENT_ID_MENU_CLICK_THEMES = "menu_click_themes";
	public static final String EVENT_ID_MENU_CLICK_WALLPAPER = "menu_click_wallpaper";
	public static final String EVENT_ID_MENU_CLICK_FOLDERS = "menu_click_folders";
	public static final String EVENT_ID_MENU_CLICK_PHONE_SETTINGS = "menu_click_phone_settings";
	public static final String EVENT_ID_MENU_CLICK_DOWNLOAD = "menu_click_download";
	public static final String EVENT_ID_MENU_CLICK_SCREEN_MANAGEMENT = "menu_click_screen_management";
	public static final String EVENT_ID_MENU_CLICK_APPS_MANAGER = "menu_click_apps_manager";
	public static final String EVENT_ID_MENU_CLICK_SEARCH_BOX = "menu_click_search_box";
	//folder中的menu点击
	public static final String EVENT_ID_CLICK_FOLDER_MENU = "click_folder_menu";
	
	
	
	//文件夹中的menu菜单更多中item
	public static final String EVENT_ID_MORE_NEW_FOLDER = "more_new_folder";
	/**
	 * Entries under the folder menu's More list. Each one that opens a dialog has _cancel/_ok or
	 * similar outcome keys in the groups that follow.
	 */
	public static final String EVENT_ID_MORE_HIDE_APPLICATION = "more_hide_application";
	public static final String EVENT_ID_MORE_SORT_ICONS = "more_sort_icons";
	public static final String EVENT_ID_MORE_SMART_CLASSFIT = "more_smart_classfit";

	
	/**
	 * Outcome keys for the new-folder dialog; the base more_new_folder above marks the dialog
	 * being opened.
	 */
	public static final String EVENT_ID_MORE_NEW_FOLDER_CANCEL = "more_new_folder_cancel";
	public static final String EVENT_ID_MORE_NEW_FOLDER_OK = "more_new_folder_ok";
	
	public static final String EVENT_ID_MORE_HIDE_APPLICATION_CANCEL = "more_hide_application_cancel";
	public static final String EVENT_ID_MORE_HIDE_APPLICATION_OK = "more_hide_application_ok";
	
	/**
	 * Sort choices: alphabetical, newest, default and oldest, one key each. The chosen order is
	 * encoded in the key rather than passed as a value.
	 */
	public static final String EVENT_ID_MORE_SORT_BY_ALPHABETICAL = "more_sort_by_alphabetical";
	public static final String EVENT_ID_MORE_SORT_BY_NEWEST = "more_sort_by_newest";
	public static final String EVENT_ID_MORE_SORT_BY_DEFAULT = "more_sort_by_default";
	public static final String EVENT_ID_MORE_SORT_BY_OLDEST = "more_sort_by_oldest";
	
	/**
	 * Smart-classify outcomes: classify, restore and cancel, all under the more_smart_classfit
	 * prefix as spelled in the values.
	 */
	public static final String EVENT_ID_MORE_SMART_CLASSFIT_CLASSIFIT = "more_smart_classfit_classifit";
	public static final String EVENT_ID_MORE_SMART_CLASSFIT_RESTORE = "more_smart_classfit_restore";
	public static final String EVENT_ID_MORE_SMART_CLASSFIT_CANCEL = "more_smart_classfit_cancel";
	
	/**
	 * Creating a folder from the custom short menu is a separate key from more_new_folder, so the
	 * two entry points are counted apart.
	 */
	public static final String EVENT_ID_CUSTOM_SHORT_MENU_NEW_FOLDER = "custom_short_menu_new_folder";
	
	public static final String EVENT_ID_SHOW_CUSTOM_MENU = "show_custom_menu";
	
	/**
	 * Adding an app from inside a folder's menu, distinct from menu_add_application in the main
	 * menu.
	 */
	public static final String EVENT_ID_FOLDER_MENU_ADD_APP = "folder_menu_add_app";
	
	
	//menu白名单点击
	public static final String EVENT_ID_WHITE_LIST_CLICK = "menu_white_list_click";
	
	
	//评分
	public static final String EVENT_ID_RATE_ACTIVITY = "rate_show";
	/**
	 * Rating-dialog outcomes: cancel, back and ok. Together with rate_show above, they let shows
	 * be compared against each way the dialog was closed.
	 */
	public static final String EVENT_ID_RATE_CANCEL = "rate_cancel";
	public static final String EVENT_ID_RATE_BACK = "rate_back";
	public static final String EVENT_ID_RATE_OK = "rate_ok";
	
	//清理提醒设置
	public static final String EVENT_ID_MEMORY_CLEAN_SWITCH_ON = "memory_clean_switch_on";
	/**
	 * Off half of the clean-reminder switch pair, sent when the reminder is turned off.
	 */
	public static final String EVENT_ID_MEMORY_CLEAN_SWITCH_OFF = "memory_clean_switch_off";
	//自动清理开关
	public static final String EVENT_ID_ADVANCE_AUTO_CLEAN_SWITCH = "advance_auto_clean_switch";
	//隐私界面 
	public static final String EVENT_ID_PRIVACY_CONTENT_ADD = "privacy_content_add";
	/**
	 * Privacy screen outcomes after privacy_content_add: cancel or ok, recorded as separate keys.
	 */
	public static final String EVENT_ID_PRIVACY_CONTENT_CANCEL = "privacy_content_cancel";
	public static final String EVENT_ID_PRIVACY_CONTENT_OK = "privacy_content_ok";
	
	
	//folder recommend
	public static final String EVENT_ID_FOLDER_RECOMMEND_CLICK_BASE = "folder_recommend_click";
	/**
	 * Keys ending in _BASE carry no suffix, and UserEvent appends none, so as sent here the value
	 * shown is the full key. The folder_recommend set covers click, add, store click, download
	 * steps, request steps and data failure.
	 */
	public static final String EVENT_ID_FOLDER_RECOMMEND_ADD_SUCCESS_BASE = "folder_recommend_add_success";
	public static final String EVENT_ID_FOLDER_RECOMMEND_ADD_FAIL_BASE = "folder_recommend_add_fail";
	
	public static final String EVENT_ID_FOLDER_RECOMMEND_GP_CLICK_BASE = "folder_recommend_gp_click";
	
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_CANCEL_BASE = "folder_recommend_download_cancel";
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_START_BASE = "folder_recommend_download_start";
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_START_FAIL_BASE = "folder_recommend_download_start_fail";
	/**
	 * download_start_fail and download_fail are separate keys. The first covers a download that
	 * could not be started and the second one that started and then failed, going by the values.
	 */
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_FAIL_BASE = "folder_recommend_download_fail";
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_OK_BASE = "folder_recommend_download_ok";
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_SUCCESS_BASE = "folder_recommend_download_success";
	public static final String EVENT_ID_FOLDER_RECOMMEND_DOWNLOAD_DIALOG_SHOW_BASE = "folder_recommend_download_dialog_show";
	/**
	 * The request keys (start, fail, success) are one lifecycle and the download keys are another.
	 * get_data_fail below is a further distinct failure key.
	 */
	public static final String EVENT_ID_FOLDER_RECOMMEND_REQUEST_START_BASE = "folder_recommend_request_start";
	public static final String EVENT_ID_FOLDER_RECOMMEND_REQUEST_FAIL_BASE = "folder_recommend_request_fail";
	public static final String EVENT_ID_FOLDER_RECOMMEND_REQUEST_SUCCESS_BASE = "folder_recommend_request_success";
	public static final String EVENT_ID_FOLDER_RECOMMEND_GET_DATA_FAIL_BASE = "folder_recommend_get_data_fail";
	
	/**
	 * Show key and the on/off switch pair exist only for folder_recommend. The recommend set below
	 * has no equivalents.
	 */
	public static final String EVENT_ID_FOLDER_RECOMMEND_SHOW_BASE = "folder_recommend_show";
	
	public static final String EVENT_ID_FOLDER_RECOMMEND_SWITCH_ON = "folder_recommend_switch_on";
	public static final String EVENT_ID_FOLDER_RECOMMEND_SWITCH_OFF = "folder_recommend_switch_off";
	
	//recommend
	public static final String EVENT_ID_RECOMMEND_CLICK_BASE = "recommend_click";
	/**
	 * The recommend set repeats the folder_recommend keys with the folder_ prefix dropped and
	 * without the show and switch keys. Code shared between the two flows must pick the right
	 * prefix family.
	 */
	public static final String EVENT_ID_RECOMMEND_ADD_SUCCESS_BASE = "recommend_add_success";
	public static final String EVENT_ID_RECOMMEND_ADD_FAIL_BASE = "recommend_add_fail";
	
	public static final String EVENT_ID_RECOMMEND_GP_CLICK_BASE = "recommend_gp_click";
	
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_CANCEL_BASE = "recommend_download_cancel";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_START_BASE = "recommend_download_start";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_START_FAIL_BASE = "recommend_download_start_fail";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_FAIL_BASE = "recommend_download_fail";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_OK_BASE = "recommend_download_ok";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_SUCCESS_BASE = "recommend_download_success";
	public static final String EVENT_ID_RECOMMEND_DOWNLOAD_DIALOG_SHOW_BASE = "recommend_download_dialog_show";
	public static final String EVENT_ID_RECOMMEND_REQUEST_START_BASE = "recommend_request_start";
	public static final String EVENT_ID_RECOMMEND_REQUEST_FAIL_BASE = "recommend_request_fail";
	public static final String EVENT_ID_RECOMMEND_REQUEST_SUCCESS_BASE = "recommend_request_success";
	public static final String EVENT_ID_RECOMMEND_GET_DATA_FAIL_BASE = "recommend_get_data_fail";
	
	/**
	 * 手势
	 * */
	public static final String EVENT_ID_GESTURE_OPEN_STATUS_BAR = "gesture_open_status_bar";
	/**
	 * Gesture keys name the action each gesture opened. Privacy opened by gesture is split by
	 * origin, desktop versus app list.
	 */
	public static final String EVENT_ID_GESTURE_OPEN_SCREEN_EDIT = "gesture_open_screen_edit";
	public static final String EVENT_ID_GESTURE_OPEN_MENU = "gesture_open_menu";
	public static final String EVENT_ID_GESTURE_DESKTOP_OPEN_PRIVACY = "gesture_desktop_open_privacy";
	public static final String EVENT_ID_GESTURE_APPLIST_OPEN_PRIVACY = "gesture_applist_open_privacy";
	
	/**
	 * 桌面功能统计，widget
	 * */
	//search
	public static final String EVENT_ID_WIDGET_DELETE_SEARCH = "widget_delete_search";
	
	/**
	 * Search widget: delete and click are the two recorded actions, each its own key.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_SEARCH = "widget_click_search";
	
	//time weather
	public static final String EVENT_ID_WIDGET_DELETE_TIME = "widget_delete_time";
	
	/**
	 * Time-weather widget taps are keyed per tap area (weather, skin, location, temperature,
	 * refresh), so each area is counted on its own.
	 */
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_WEATHER = "widget_timeweather_weather";

	public static final String EVENT_ID_WIDGET_TIMEWEATHER_CHANGE_SKIN = "widget_timeweather_change_skin";
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_LOCATION = "widget_timeweather_location";
	
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_TEMPERATURE = "widget_timeweather_temperature";
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_REFRESH = "widget_timeweather_refresh";
	
	/**
	 * City selection outcomes: picked from search results or set by auto-location, as two keys.
	 */
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_CHOOSE_CITY_SEARCH_RESULT = "widget_timeweather_choose_city_search_result";
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_CHOOSE_CITY_AUTO_LOCATION = "widget_timeweather_choose_city_auto_location";
	
	/**
	 * Switching between the old and new weather look is recorded by direction, one key each way.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_WEATHER_CHANGE_TO_OLD = "widget_click_weather_change_to_old";
	public static final String EVENT_ID_WIDGET_CLICK_WEATHER_CHANGE_TO_NEW = "widget_click_weather_change_to_new";
	
	/**
	 * Remaining time-weather actions: clock, calendar and delete, following the
	 * widget_timeweather_ prefix.
	 */
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_CLOCK = "widget_timeweather_clock";
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_CALENDER = "widget_timeweather_calender";
	public static final String EVENT_ID_WIDGET_TIMEWEATHER_DELETE = "widget_timeweather_delete";
	
	//quick actions slide
	public static final String EVENT_ID_WIDGET_SLIDE_QUICK_MORE_BRIGHTNESS = "widget_slide_quick_more_brightness";
	
	/**
	 * Slide gestures on the quick-actions widget (brightness, ring, media) have their own keys,
	 * apart from the click keys below for the same controls.
	 */
	public static final String EVENT_ID_WIDGET_SLIDE_QUICK_MORE_RING = "widget_slide_quick_more_ring";
	
	/**
	 * Media slide key, last of the three slide gestures on the quick-actions widget.
	 */
	public static final String EVENT_ID_WIDGET_SLIDE_QUICK_MORE_MEDIA = "widget_slide_quick_more_media";
  
	//quick actions click
	public static final String EVENT_ID_WIDGET_DELETE_QUICK = "widget_delete_quick";
	/**
	 * Click keys for quick-action toggles. Several values spell the prefix differently from others
	 * in the same group, so match each one exactly when filtering reports by prefix.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_AUTO_ROTATE = "widget_click_qucik_more_auto_rotate";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_AIRPLANE_MODE = "widget_click_qucik_more_airplane_mode";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_WLAN = "widget_click_qucik_more_wlan";
	public static final String EVENT_ID_WIDGET_CLICK_QUICK_MORE_VIBRATION = "widget_click_quick_more_vibration";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_MOBILE_NETWORK = "widget_click_qucik_more_mobile_network";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_GPS = "widget_click_qucik_more_gps";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_BLUETOOTH = "widget_click_qucik_more_bluetooth";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_AUTO_SYNC = "widget_click_qucik_more_auto_sync";
	public static final String EVENT_ID_WIDGET_CLICK_QUICK_MORE_EDIT = "widget_click_quick_more_edit";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE = "widget_click_qucik_more";
	/**
	 * Brightness and ring also have slide keys above. A click and a slide on the same control land
	 * under different keys.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_BRIGHTNESS = "widget_click_qucik_more_brightness";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_RING = "widget_click_qucik_more_ring";
	public static final String EVENT_ID_WIDGET_CLICK_QUCIK_MORE_SLEEP = "widget_click_qucik_more_sleep";
	
	
	//battery optimize
	public static final String EVENT_ID_WIDGET_DELETE_BATTERY_OPTIMIZE = "widget_delete_battery_optimize";
	/**
	 * Battery-optimize widget: clean button and battery body are separate tap targets with
	 * separate keys, plus a delete key above.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_BATTERY_OPTIMIZE_CLEAN = "widget_click_battery_optimize_clean";
	public static final String EVENT_ID_WIDGET_CLICK_BATTERY_OPTIMIZE_BATTERY_BODY = "widget_click_battery_optimize_battery_body";
	
	//memory optimize
	public static final String EVENT_ID_WIDGET_DELETE_MEMORY_OPTIMIZE = "widget_delete_memory_optimize";
	/**
	 * Memory-optimize widget: clean, more_clean and more are three distinct tap keys.
	 */
	public static final String EVENT_ID_WIDGET_CLICK_MEMORY_OPTIMIZE_CLEAN = "widget_click_memory_optimize_clean";
	public static final String EVENT_ID_WIDGET_CLICK_MEMORY_OPTIMIZE_MORE_CLEAN = "widget_click_memory_optimize_more_clean";
	public static final String EVENT_ID_WIDGET_CLICK_MEMORY_OPTIMIZE_MORE = "widget_click_memory_optimize_more";
	
	
	//cnote 2x2 widget
	public static final String EVENT_ID_CMAWIDGET_CNOTE_2x2 = "cmawidget_cnote_2x2";
	
	//switch widget
	public static final String EVENT_ID_CMAWIDGET_SWITCH_1x1 = "cmawidget_switch_1x1";
	
	/**
	 * Size is part of the key, so the 1x1 and 4x1 switch widgets report separately. The
	 * battery-saver widget follows the same scheme.
	 */
	public static final String EVENT_ID_CMAWIDGET_SWITCH_4x1 = "cmawidget_switch_4x1";
	
	//battery saver widget
	public static final String EVENT_ID_CMAWIDGET_BATTERYSAVER_1x1 = "cmawidget_batterysaver_1x1";
	
	/**
	 * The 4x1 battery-saver key, paired by size with the 1x1 key just above.
	 */
	public static final String EVENT_ID_CMAWIDGET_BATTERYSAVER_4x1 = "cmawidget_batterysaver_4x1";
	
	
	//文件夹菜单更换背景
	public static final String EVENT_ID_FOLDER_MENU_CHANGE_BG = "folder_menu_change_bg";
	/**
	 * Background choices for the folder: recommended, launcher and gallery, one key each, after
	 * the base change_bg key above.
	 */
	public static final String EVENT_ID_FOLDER_MENU_CHANGE_BG_RECOMMEND_BG = "folder_menu_change_bg_recommend_bg";
	public static final String EVENT_ID_FOLDER_MENU_CHANGE_BG_LAUNCHER_BG = "folder_menu_change_bg_launcher_bg";
	public static final String EVENT_ID_FOLDER_MENU_CHANGE_BG_GALLERY_BG = "folder_menu_change_bg_gallery_bg";

	
	//crash数据统计
	public static final String EVENT_ID_APP_CRASH = "app_crash";

	//beauty center 
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_WALLPAPER = "beauty_center_main_click_wallpaper";
	/**
	 * Beauty-center main screen: one click key per section (wallpaper, icon pack, effect,
	 * ringtone, theme). The theme key has a separate _with_new variant.
	 */
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_ICON_PACK = "beauty_center_main_click_icon_pack";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_EFFECT = "beauty_center_main_click_effect";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_RINGTONE = "beauty_center_main_click_ringtone";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_THEME = "beauty_center_main_click_theme";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_THEME_WITH_NEW = "beauty_center_main_click_theme_with_new";
	/**
	 * Back from the beauty-center main screen is split like the theme screens, plain back versus
	 * top-left back, with a _during key after.
	 */
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_BACK = "beauty_center_main_click_back";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_CLICK_BACK_TOP_LEFT = "beauty_center_main_click_back_top_left";
	public static final String EVENT_ID_BEAUTY_CENTER_MAIN_DURING = "beauty_center_main_during";

	/*****************************************************************************/

	public static void UserEvent(Context ctx, String EventID) {
		// Forwards the ID unchanged to MobclickAgent.onEvent with the given Context and adds
		// nothing. No check is made first, so a null or mistyped ID is passed on as is.
		MobclickAgent.onEvent(ctx, EventID);
	}
	
	/**
	 * Same as the two-argument form but also passes one String value, such as a PARAMS_ constant.
	 * This lets one key carry a variant without defining a new constant.
	 */
	public static void UserEvent(Context ctx, String EventID, String params){
		MobclickAgent.onEvent(ctx, EventID, params);
	}
	
	/**
	 * Passes the caller's map of string keys and values with the ID, for events that need several
	 * attributes at once. Keys and values are chosen entirely by the caller.
	 */
	public static void UserEvent(Context ctx, String EventID, Map<String, String> map){
		MobclickAgent.onEvent(ctx, EventID, map);
	}
}
