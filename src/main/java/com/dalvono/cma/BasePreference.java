/*
 * Wraps one SharedPreferences file as an app-wide singleton with typed getters and setters for
 * launcher, lock screen, weather, wallpaper and version settings. initialize must run before any
 * getInstance call, because getInstance only returns what initialize stored. Each getter supplies
 * a default for an absent key. Every write goes through edit() and commit(), which writes
 * synchronously, so the calling thread waits for the disk write.
 */
package com.dalvono.cma;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvono.launcherin.ChoiceLauncherCling;

public class BasePreference {

    /**
     * These strings are the key names stored in the file. Renaming one leaves earlier saved values
     * under the old name, where no getter reads them.
     */
    public static final String KEY_EFFECT = "effects_settings";
    public static final String KEY_WALLPAPER_SCROLL_ENABLE = "wallpaper_scroll_enable";
    public static final String KEY_APPLY_CHRISTMAS_WALLPAPER_ENABLE = "apply_christmas_wallpaper_enable";
    public static final String KEY_DRAWER_BACKGROUND_BLUR = "drawer_background_blur_enabled";
    public static final String LOCKER_SWITCH = "locker_switch";
    public static final String KEYGUARD_MSG_ENABLE_LIST = "keyguard_msg_enable_list";
    public static final String KEYGUARD_MSG_TIPS_ENABLED = "keyguard_msg_tips_enabled";
    public static final String KEYGUARD_PASSWORD = "keyguard_password";
    public static final String KEYGUARD_PASSWORD_TYPE = "keyguard_password_type";
    public static final String LOCKER_MESSAGE = "locker_message";
    public static final String RABBISHCLEAR_LARGEFILE_CLEAR_WARNNING = "largefile_warning";
    public static final String KEY_ICON_SORTING_NEW = "icon_sorting_new";
    public static final String KEY_WELCOME_SORTING_NEW = "welcome_sorting_new";
    public static final String KEY_ALL_APP_SORT = "all_app_sort";
    public static final String KEY_INDIVIDUATION_TIP_SHOW_ENABLE = "individuation_tip_show_enable";
    public static final String KEY_LOCKER_PASSWORD_SHOW_ENABLE = "locker_passowrd_show_enable";
    public static final String KEY_UPGRADE_BOUTIQUE = "upgrade_boutique_center";
    public static final String KEY_CANCEL_HIDE_TIP = "cancle_hide_tip";
    public static final String KEY_PARTICLE_ANIM_ENABLE = "particle_anim_enable";

    /**
     * Set only by the first initialize call. Later calls with another Context do not replace it.
     */
    private static BasePreference sInstance;
    private final String KEY_FIRST_OPEN_PRIVACY = "privacy_first_open";
    private final String KEY_PRIVACY_PASSWORD = "privacy_password";
    private final String KEY_DRAG_BORDER_TIP = "drag_border_tip";
    private final String KEY_NEED_SUBMIT_DEFAULT_EVENT = "need_submit_default_event";
    private SharedPreferences mPrefs;
    private Context mContext;

    private BasePreference(Context context) {
        // Holds the application context, so the singleton does not keep a reference to whatever
        // Activity was passed to initialize.
        mContext = context.getApplicationContext();
        // Builds packageName + "_preferences", so package "a.b" gives "a.b_preferences". This is
        // the file name the platform uses for default shared preferences, so these values share a
        // file with PreferenceManager.getDefaultSharedPreferences.
        String prefName = new StringBuilder(context.getPackageName())
                .append("_preferences").toString();
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process of
        // the app has changed it.
        int mode = Context.MODE_MULTI_PROCESS;
        mPrefs = context.getSharedPreferences(prefName, mode);
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new BasePreference(context);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static BasePreference getInstance() {
        return sInstance;
    }

    /**
     * Removes every key in the file, not only the ones named here. That includes keys other code
     * writes to the same default preferences file. Afterwards each getter returns its default
     * again.
     */
    public void clear() {
        mPrefs.edit().clear().commit();
    }

    /**
     * The caller supplies the default here, as it also does for getCountTime, getCountDays,
     * getSplashValue, getSortStr and getUpgradeBoutique. The other getters fix their defaults in
     * code.
     */
    public String getEffectValue(String defValue) {
        return mPrefs.getString(KEY_EFFECT, defValue);
    }

    public void setEffectValue(String value) {
        mPrefs.edit().putString(KEY_EFFECT, value).commit();
    }

    private final static String KEY_COUNT_TIME = "uesd_time";

    /**
     * Read as a long. Reading this key with getInt would throw ClassCastException, because
     * SharedPreferences keeps the type each value was stored with.
     */
    public long getCountTime(long defValue) {
        return mPrefs.getLong(KEY_COUNT_TIME, defValue);
    }

    public void setCountTime(long value) {
        mPrefs.edit().putLong(KEY_COUNT_TIME, value).commit();
    }


    private static final String KEY_COUNT_DAYS = "uesed_days";

    public void setCountDays(int value) {
        mPrefs.edit().putInt(KEY_COUNT_DAYS, value).commit();
    }

    public int getCountDays(int defValue) {
        return mPrefs.getInt(KEY_COUNT_DAYS, defValue);
    }

    /**
     * Defaults to true, so the locker counts as on until it is switched off.
     */
    public boolean getLockerSwitchValue() {
        return mPrefs.getBoolean(LOCKER_SWITCH, true);
    }

    public void setLockerSwitchValue(boolean value) {
        mPrefs.edit().putBoolean(LOCKER_SWITCH, value).commit();
    }

    private static final String KEY_KEYGUARD_WALLPAPER = "keyguard_wallpaper";

    public boolean getKeyguradWallPaperValue() {
        return mPrefs.getBoolean(KEY_KEYGUARD_WALLPAPER, false);
    }

    public void setKeyguradWallPaperValue(boolean value) {
        mPrefs.edit().putBoolean(KEY_KEYGUARD_WALLPAPER, value).commit();
    }

    /**
     * Returns null when no message has been saved.
     */
    public String getLockerMessageValue() {
        return mPrefs.getString(LOCKER_MESSAGE, null);
    }

    public void setLockerMessageValue(String value) {
        mPrefs.edit().putString(LOCKER_MESSAGE, value).commit();
    }

    /**
     * The whole list is kept as one string, and this class does not parse it.
     */
    public String getKeyguardMessageEnableList() {
        return mPrefs.getString(KEYGUARD_MSG_ENABLE_LIST, null);
    }

    public void setKeyguardMessageEnableList(String enableList) {
        mPrefs.edit().putString(KEYGUARD_MSG_ENABLE_LIST, enableList).commit();
    }

    public boolean getKeyguardMsgTipsEnabled() {
        return mPrefs.getBoolean(KEYGUARD_MSG_TIPS_ENABLED, true);
    }

    public void setKeyguardMsgTipsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEYGUARD_MSG_TIPS_ENABLED, enabled).commit();
    }

    public String getKeyguardPassword() {
        return mPrefs.getString(KEYGUARD_PASSWORD, null);
    }

    public void setKeyguardPassword(String password) {
        mPrefs.edit().putString(KEYGUARD_PASSWORD, password).commit();
    }

    /**
     * Returns 0 when no type has been saved.
     */
    public int getKeyguardPasswordType() {
        return mPrefs.getInt(KEYGUARD_PASSWORD_TYPE, 0);
    }

    public void setKeyguardPasswordType(int type) {
        mPrefs.edit().putInt(KEYGUARD_PASSWORD_TYPE, type).commit();
    }

    public boolean getDrawerBackgroundBlurEnabled() {
        return mPrefs.getBoolean(KEY_DRAWER_BACKGROUND_BLUR, true);
    }

    public void setDrawerBackgroundBlurEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_DRAWER_BACKGROUND_BLUR, enabled)
                .commit();
    }

    public boolean getWallpaperScrollEnabled() {
        return mPrefs.getBoolean(KEY_WALLPAPER_SCROLL_ENABLE, true);
    }

    public void setWallpaperScrollEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_WALLPAPER_SCROLL_ENABLE, enabled)
                .commit();
    }

    /**
     * The particle effect (snow) of the home screen; off until it is turned on.
     */
    public boolean getParticleAnimEnabled() {
        return mPrefs.getBoolean(KEY_PARTICLE_ANIM_ENABLE, false);
    }

    public void setParticleAnimEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_PARTICLE_ANIM_ENABLE, enabled).commit();
    }

    /**
     * Defaults to true until set otherwise.
     */
    public boolean getApplyChristmasWallpaperlEnabled() {
        return mPrefs.getBoolean(KEY_APPLY_CHRISTMAS_WALLPAPER_ENABLE, true);
    }

    public void setApplyChristmasWallpaperlEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_APPLY_CHRISTMAS_WALLPAPER_ENABLE, enabled)
                .commit();
    }

    /**
     * The getter and setStateShowLargeFileWarnningDialog use the same key, so both methods touch
     * one flag, which defaults to true.
     */
    public boolean getStateShowLargeFileWarningDialog() {
        return mPrefs.getBoolean(RABBISHCLEAR_LARGEFILE_CLEAR_WARNNING, true);
    }

    public void setStateShowLargeFileWarnningDialog(boolean warnningView) {
        mPrefs.edit()
                .putBoolean(RABBISHCLEAR_LARGEFILE_CLEAR_WARNNING, warnningView)
                .commit();
    }

    /**
     * Stored under KEY_WELCOME_SORTING_NEW.
     */
    public String getSplashValue(String defValue) {
        return mPrefs.getString(KEY_WELCOME_SORTING_NEW, defValue);
    }

    public void setSplashValue(String value) {
        mPrefs.edit().putString(KEY_WELCOME_SORTING_NEW, value).commit();
    }

    /**
     * This key is a literal here rather than a constant, so it must be kept the same in both
     * methods.
     */
    public void setIsShowIndicatorCling(boolean value) {
        mPrefs.edit().putBoolean("indicator_cling", value).commit();
    }

    public boolean getIsShowIndicatorCling() {
        return mPrefs.getBoolean("indicator_cling", true);
    }

    public boolean getIconSortingIsNew() {
        return mPrefs.getBoolean(KEY_ICON_SORTING_NEW, true);
    }

    public void setIconSortingNewState(boolean state) {
        mPrefs.edit().putBoolean(KEY_ICON_SORTING_NEW, state).commit();
    }

    /**
     * Stored under the literal key "reset". It reads false when unset.
     */
    public void setResetLauncher(boolean bl) {
        mPrefs.edit().putBoolean("reset", bl).commit();
    }

    public boolean getResetLauncher() {
        return mPrefs.getBoolean("reset", false);
    }

    /**
     * Reads the same flag as getIconSortingIsNew, so setting the icon-sorting flag to false also
     * makes this return false.
     */
    public boolean isDrawerMenuHasNewFunction() {
        return getIconSortingIsNew();
    }


    public String getSortStr(String defValue) {
        return mPrefs.getString(KEY_ALL_APP_SORT, defValue);
    }

    public void setSortStr(String value) {
        mPrefs.edit().putString(KEY_ALL_APP_SORT, value).commit();
    }

    public void setUpgradeBoutique(boolean state) {
        mPrefs.edit().putBoolean(KEY_UPGRADE_BOUTIQUE, state).commit();
    }

    /**
     * The argument is only the default returned when nothing is stored. It is never written.
     */
    public boolean getUpgradeBoutique(boolean isKo) {
        return mPrefs.getBoolean(KEY_UPGRADE_BOUTIQUE, isKo);
    }


    /**
     * Shares its key with setCancleHideAppTip and defaults to true.
     */
    public boolean showCancelHideAppTip() {
        return mPrefs.getBoolean(KEY_CANCEL_HIDE_TIP, true);
    }

    public void setCancleHideAppTip(boolean hasTip) {
        mPrefs.edit().putBoolean(KEY_CANCEL_HIDE_TIP, hasTip).commit();
    }

    public boolean isShowDragBorderAnim() {
        return mPrefs.getBoolean(KEY_DRAG_BORDER_TIP, true);
    }

    public void setShowDragBorderAnim(boolean show) {
        mPrefs.edit().putBoolean(KEY_DRAG_BORDER_TIP, show).commit();
    }

    /**
     * The caller chooses the key, so separate keys keep separate modes. A key never written
     * returns -51. Keys share the file with the fixed ones here, so a caller key equal to one of
     * them would overwrite it.
     */
    public int getFolderBgMode(String key) {
        return mPrefs.getInt(key, -51);
    }

    public void setFolderBgMode(String key, int mode) {
        mPrefs.edit().putInt(key, mode).commit();
    }

    /**
     * Starts true. updatePrivacySetting turns it false, and only clear() brings it back to true.
     */
    public boolean isFirstOpenPrivacy() {
        return mPrefs.getBoolean(KEY_FIRST_OPEN_PRIVACY, true);
    }

    public void updatePrivacySetting() {
        mPrefs.edit().putBoolean(KEY_FIRST_OPEN_PRIVACY, false).commit();
    }

    /**
     * Null until updatePrivacyPassword has stored a value.
     */
    public String getPrivacyPassword() {
        return mPrefs.getString(KEY_PRIVACY_PASSWORD, null);
    }

    public void updatePrivacyPassword(String newPassword) {
        mPrefs.edit().putString(KEY_PRIVACY_PASSWORD, newPassword).commit();
    }

    private static final String KEY_NOW_VERSION = "nowVersion";
    private static final String KEY_OLD_VERSION = "oldVersion";
    private static final String KEY_COMP_VERSION = "compVersion";

    public void setVersion(String pastVersion, String nowVesion) {
        // Both strings go into one edit, so they are committed together.
        mPrefs.edit().putString(KEY_OLD_VERSION, pastVersion).putString(KEY_NOW_VERSION, nowVesion).commit();
    }

    public String getNowVersion() {
        return mPrefs.getString(KEY_NOW_VERSION, null);
    }

    public String getOldVersion() {
        return mPrefs.getString(KEY_OLD_VERSION, null);
    }

    /**
     * Kept apart from the now/old pair; setVersion does not change it.
     */
    public String getCompVersion() {
        return mPrefs.getString(KEY_COMP_VERSION, null);
    }

    public void setCompVersion(String version) {
        mPrefs.edit().putString(KEY_COMP_VERSION, version).commit();
    }

    public void setLockerPasswordTipEnable(boolean show) {
        mPrefs.edit().putBoolean(KEY_LOCKER_PASSWORD_SHOW_ENABLE, show).commit();
    }

    public boolean getLockerPasswordTipEnable() {
        return mPrefs.getBoolean(KEY_LOCKER_PASSWORD_SHOW_ENABLE, true);
    }

    public void setIndividuationTipEnable(boolean show) {
        mPrefs.edit().putBoolean(KEY_INDIVIDUATION_TIP_SHOW_ENABLE, show).commit();
    }

    public boolean getIndividuationTipEnable() {
        return mPrefs.getBoolean(KEY_INDIVIDUATION_TIP_SHOW_ENABLE, true);
    }

    /**
     * True while either tip is still due. For example, an individuation tip of false and a locker
     * tip of true gives true.
     */
    public boolean showSettingNewTip() {
        return (showIndividuationNewTip() || showLockerNewTip());
    }

    public boolean showIndividuationNewTip() {
        return getIndividuationTipEnable();
    }

    public boolean showLockerNewTip() {
        // Even when the locker tip flag is true, its default, this returns false whenever
        // ChoiceLauncherCling.isXiaoMi() returns true.
        return getLockerPasswordTipEnable() && !ChoiceLauncherCling.isXiaoMi();
    }

    private static final String KEY_CUR_WEB_SERACH_ENGINE = "current_web_search_engine";

    public void setCurSeachEngine(int engine) {
        mPrefs.edit().putInt(KEY_CUR_WEB_SERACH_ENGINE, engine).commit();
    }

    /**
     * Returns 0 when no engine has been saved.
     */
    public int getCurSearchEngine() {
        return mPrefs.getInt(KEY_CUR_WEB_SERACH_ENGINE, 0);
    }

    private static final String KEY_IS_OLD_USER = "is_old_user";

    public boolean getIsOldUser() {
        return mPrefs.getBoolean(KEY_IS_OLD_USER, false);
    }

    public void setIsOldUser(boolean isOldUser) {
        mPrefs.edit().putBoolean(KEY_IS_OLD_USER, isOldUser).commit();
    }

    private static final String KEY_KEYGUARDS_EMERGENCY_TYPE = "keyguard_emergency_type";

    public void setKeyguardEmergencyType(int type) {
        mPrefs.edit().putInt(KEY_KEYGUARDS_EMERGENCY_TYPE, type).commit();
    }

    public int getKeyguardEmergencyType() {
        // Returns 1 when no type has been saved.
        return mPrefs.getInt(KEY_KEYGUARDS_EMERGENCY_TYPE, 1);
    }

    private static final String KEY_OLD_VERSION_CODE = "old_version_code";
    private static final String KEY_CURRENT_VERSION_CODE = "cureent_version_code";

    /**
     * 保存旧的versioncode和现在新的versioncode
     *
     * @param pastVersionCode
     * @param curVersionCode
     */
    public void setOldVersionCode(int pastVersionCode, int curVersionCode) {
        // Both codes are applied in one commit, so a reader never sees only one of them updated.
        mPrefs.edit().putInt(KEY_OLD_VERSION_CODE, pastVersionCode).putInt(KEY_CURRENT_VERSION_CODE, curVersionCode)
                .commit();
    }

    /**
     * 获取旧的versioncode
     */
    public int getOldVersionCode() {
        // Returns 0 when setOldVersionCode has never run; getCurrentVersionCode does the same.
        return mPrefs.getInt(KEY_OLD_VERSION_CODE, 0);
    }

    /**
     * 获取新的versioncode
     */
    public int getCurrentVersionCode() {
        return mPrefs.getInt(KEY_CURRENT_VERSION_CODE, 0);
    }

    /**
     * 保存天气woeid
     *
     * @param woeid
     */
    public void setWeatherCurrentCityWoeid(String woeid) {
        // Stored under the literal key "woeid". getWeatherCurrentCityWoeid returns null while it
        // is unset.
        mPrefs.edit().putString("woeid", woeid).commit();
    }

    public String getWeatherCurrentCityWoeid() {
        return mPrefs.getString("woeid", null);
    }

    /**
     * 保存天气温度类型
     */
    private static final String KEY_WEATHER_TEMPERATURE_TYPE = "temperature_type";

    public void setWeatherTemperatureType(int type) {
        mPrefs.edit().putInt(KEY_WEATHER_TEMPERATURE_TYPE, type).commit();
    }

    public int getWeatherTemperatureType() {
        // Returns 1 when no type has been saved.
        return mPrefs.getInt(KEY_WEATHER_TEMPERATURE_TYPE, 1);
    }

    /**
     * 保存天气xml
     */
    private static final String KEY_WEATHER_XML = "weather_xml";

    public void setWeatherXML(String xmlString) {
        mPrefs.edit().putString(KEY_WEATHER_XML, xmlString).commit();
    }

    public String getWeatherXML() {
        // Returns null until setWeatherXML has stored a string.
        return mPrefs.getString(KEY_WEATHER_XML, null);
    }

    public boolean isNeedSubmit() {
        // Starts true. dontNeedSubmit turns it false, and only clear() resets it.
        return mPrefs.getBoolean(KEY_NEED_SUBMIT_DEFAULT_EVENT, true);
    }

    public void dontNeedSubmit() {
        mPrefs.edit().putBoolean(KEY_NEED_SUBMIT_DEFAULT_EVENT, false).commit();
    }

    private static final String KEY_FOLDER_APPS_RECOMMEND = "folder_apps_recommend";

    public boolean getFolderRecommendEnable() {
        // Defaults to true until set otherwise.
        return mPrefs.getBoolean(KEY_FOLDER_APPS_RECOMMEND, true);
    }

    public void setFolderRecommendEnable(boolean show) {
        mPrefs.edit().putBoolean(KEY_FOLDER_APPS_RECOMMEND, show).commit();
    }

    private static final String KEY_WALLPAPER_COLOR = "wallpaper_color";

    public float getWallpaperColor() {
        // Returns -1f when no color has been stored.
        return mPrefs.getFloat(KEY_WALLPAPER_COLOR, -1f);
    }

    public void setWallpaperColor(float color) {
        mPrefs.edit().putFloat(KEY_WALLPAPER_COLOR, color).commit();
    }

    private static final String KEY_WALLPAPER_CHANGED = "wallpaper_changed";

    public boolean getWallpaperChanged() {
        return mPrefs.getBoolean(KEY_WALLPAPER_CHANGED, false);
    }

    public void setWallpaperChanged(boolean changed) {
        mPrefs.edit().putBoolean(KEY_WALLPAPER_CHANGED, changed).commit();
    }

    private static final String KEY_LAST_PERIOD = "last_period";

    /**
     * Stored as an int even though the setter names its argument millis, so the largest value is
     * Integer.MAX_VALUE, about 24.8 days in milliseconds. Returns -1 when unset.
     */
    public int getLastPeriod() {
        return mPrefs.getInt(KEY_LAST_PERIOD, -1);
    }

    public void setLastPeriod(int millis) {
        mPrefs.edit().putInt(KEY_LAST_PERIOD, millis).commit();
    }

    public int getRecommendOldNum(String packagename) {
        if (!TextUtils.isEmpty(packagename)) {
            // Appends "1" to the package name, so "abc" reads key "abc1". A null or empty name
            // reads nothing and returns 0.
            String keyName = packagename + "1";
            return mPrefs.getInt(keyName, 0);
        }
        return 0;
    }

    public void setRecommendOldNum(String packagename, int num) {
        // Does nothing for a null or empty name; getRecommendOldNum then returns 0 for it.
        if (!TextUtils.isEmpty(packagename)) {
            String keyName = packagename + "1";
            mPrefs.edit().putInt(keyName, num).commit();
        }
    }

    private static final String KEY_LIVE_WALLPAPER = "livewallpaper";

    public boolean getLiveWallpaperEnabled() {
        // Defaults to false; getLiveWallpaperResPath returns null when no path is saved.
        return mPrefs.getBoolean(KEY_LIVE_WALLPAPER, false);
    }

    public void setLiveWallpaperEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_LIVE_WALLPAPER, enabled).commit();
    }

    private static final String KEY_PATH_LIVE_WALLPAPER = "path_live_wallpaper";

    public String getLiveWallpaperResPath() {
        return mPrefs.getString(KEY_PATH_LIVE_WALLPAPER, null);
    }

    public void setLiveWallpaperResPath(String path) {
        mPrefs.edit().putString(KEY_PATH_LIVE_WALLPAPER, path).commit();
    }

    private static final String KEY_NOTIFY_RATE_EVENT_COUNT = "notify_rate_event_count";

    public void updateNotifyEventCount(int afterCount) {
        // Stores the count it is given rather than adding to the stored one. To count up, read
        // getNotifyEventCount, add to it and pass the result here.
        mPrefs.edit().putInt(KEY_NOTIFY_RATE_EVENT_COUNT, afterCount).commit();
    }

    public int getNotifyEventCount() {
        return mPrefs.getInt(KEY_NOTIFY_RATE_EVENT_COUNT, 0);
    }

    private static final String KEY_NOTIFY_RATE = "notify_user_rate";

    public void closeNotifyUserRate() {
        // Only ever writes false, so the flag returns to its default of true only after clear().
        mPrefs.edit().putBoolean(KEY_NOTIFY_RATE, false).commit();
    }

    public boolean getNotifyUserRate() {
        return mPrefs.getBoolean(KEY_NOTIFY_RATE, true);
    }

    public void setDeviceIdStr(String deviceIdStr) {
        // Stored under the literal key "device_id".
        mPrefs.edit().putString("device_id", deviceIdStr).commit();
    }


    public String getDeviceId() {
        // Returns an empty string, not null, when no id has been saved.
        return mPrefs.getString("device_id", "");
    }

}
