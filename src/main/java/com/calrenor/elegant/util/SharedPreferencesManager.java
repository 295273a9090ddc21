/*
 * Static helpers that keep small pieces of app state in separate SharedPreferences files, each
 * write saved synchronously with commit. "inuse_wallpaper" holds one package name, and
 * "downLoadBubble_wallpaper" holds one entry per package name, with a broadcast sent after each
 * add. "spf_theme" is only read, to find the current theme by its resource type. "CountryInfo"
 * holds the country fields and the time the recommendation was closed, and "downLoadBubble" holds
 * a comma-ended list of package names that showBubble turns into a count badge. Methods given no
 * Context, or a null one, take it from the ElegantManager singleton.
 */
package com.calrenor.elegant.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.model.CountryModel;

public class SharedPreferencesManager {

    /**
     * Removes only the saved package key, so getInUseWallpaper then returns null while the
     * preferences file itself stays.
     */
    public static void clearInUseWallpaper(Context context) {
        SharedPreferences spf = context.getSharedPreferences("inuse_wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.remove("key_inuse_wallpaper");
        edit.commit();
    }

    public static void saveInUseWallpaper(Context context, String packageName) {
        SharedPreferences spf = context.getSharedPreferences("inuse_wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("key_inuse_wallpaper", packageName);
        edit.commit();
    }

    public static String getInUseWallpaper(Context context) {
        SharedPreferences spf = context.getSharedPreferences("inuse_wallpaper", Context.MODE_PRIVATE);
        // Null is returned when nothing was saved or after clearInUseWallpaper.
        String packageName = spf.getString("key_inuse_wallpaper", null);
        return packageName;
    }
    /**
     * The package name itself is the key, so removing a package that was never added leaves the
     * file unchanged.
     */
    public static void deleteBubbleDownloadIfExist(Context context, String packageName) {
        SharedPreferences spfDown = context.getSharedPreferences("downLoadBubble_wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editdown = spfDown.edit();
        editdown.remove(packageName);
        editdown.commit();
    }
    public static void clearWallpaperDownLoad(Context context) {
        SharedPreferences spfDown = context.getSharedPreferences("downLoadBubble_wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editdown = spfDown.edit();
        editdown.clear();
        editdown.commit();
    }
    /**
     * Stores 0 under the package name as key, so adding the same package twice still leaves a
     * single entry.
     */
    public static void saveBubbleandNotify(Context context, String packagename) {
        SharedPreferences spfDown = context.getSharedPreferences("downLoadBubble_wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editdown = spfDown.edit();
        editdown.putInt(packagename, 0);
        editdown.commit();

        // The broadcast goes out only after commit has written the entry, so a receiver that reads
        // this file already sees it.
        Intent intent = new Intent();
        intent.setAction("downNumBubble_wallpaper");
        context.sendBroadcast(intent);
    }

    /**
     * 获取当前主题
     * 
     * @param context
     * @return: 返回当前主题在对应模式下的包名（类型或路径）
     */
    public static String getCurrentTheme(Context context) {
        SharedPreferences spf = context.getSharedPreferences("spf_theme", Context.MODE_PRIVATE);
        // With no stored type the launcher's own type is assumed, so the key_clauncher_theme_name
        // value is read; a stored type matching none of the three branches yields null.
        String type = spf.getString("theme_resource_type_name", "GoldLauncherActResource");
        String themePath = null;
        if (type.equals("ApkActResource")) {
            themePath = spf.getString("key_apk_theme_pkg", null);
        } else if (type.equals("ExternalActResource")) {
            themePath = spf.getString("key_external_theme_path", null);
        } else if (type.equals("GoldLauncherActResource")) {
            themePath = spf.getString("key_clauncher_theme_name", null);
        }
        return themePath;
    }

    /**
     * Records the current time; isShowDiyRecommend measures the 24-hour wait from this value.
     */
    public static void saveDiyRecommed() {
        Context context = ElegantManager.getInstance().getEleganContext();
        SharedPreferences sp = context.getSharedPreferences("CountryInfo", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("close_recommend_time", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * True only on a high SDK version with a context available, and then either when no close time
     * was saved (-1) or when more than 86,400,000 ms have passed since it. Example: closed at
     * 1,000,000 and now 87,400,001 gives a gap of 86,400,001, so true; a gap of exactly 86,400,000
     * gives false.
     */
    public static boolean isShowDiyRecommend() {
        if (ElegantHelper.isHighSDKVersion()) {
            Context context = ElegantManager.getInstance().getEleganContext();
            if(null != context){
                SharedPreferences sp = context.getSharedPreferences("CountryInfo", 0);
                long time = sp.getLong("close_recommend_time", -1);
                if (time == -1) {
                    return true;
                } else {
                    if (System.currentTimeMillis() - time > 24*60*60*1000) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
    
    public static long getDiyRecommendTime() {
        Context context = ElegantManager.getInstance().getEleganContext();
        SharedPreferences sp = context.getSharedPreferences("CountryInfo", 0);
        // -1 means the recommendation was never closed.
        long time = sp.getLong("close_recommend_time", -1);
        return time;
    }

    /**
     * A null model is ignored.
     */
    public static void saveCountryInfo(CountryModel countryModel) {
        // Returns before any write, so stored country data is kept as it was.
        if (countryModel == null) return;
        Context context = ElegantManager.getInstance().getEleganContext();
        SharedPreferences sp = context.getSharedPreferences("CountryInfo", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("CountryCode", countryModel.mCountryCode);
        edit.putString("CountryLanguage", countryModel.mCountryLanguage);
        edit.putString("CountryIcon", countryModel.mCountryIcon);
        edit.putString("CountryName", countryModel.mCountryName);
        edit.commit();
    } 
    
    /**
     * The saved name marks whether a country was stored; without it null is returned, while icon,
     * code or language may still come back null inside a returned model.
     */
    public static CountryModel getCurrentCountryInfo(Context context) {
        if (null == context) {
            context = ElegantManager.getInstance().getEleganContext();
        }
        if (null == context) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("CountryInfo", 0);
        String name = sp.getString("CountryName", null);
        if (name != null) {
            CountryModel model = new CountryModel();
            model.mCountryName = name;
            model.mCountryIcon = sp.getString("CountryIcon", null);
            model.mCountryCode = sp.getString("CountryCode", null);
            model.mCountryLanguage = sp.getString("CountryLanguage", null);
            return model;
        } else {
            return null;
        }
    }
    
    /**
     * The list is one string of names, each followed by a comma. Membership is a plain substring
     * test on that string, so a name already found anywhere in it is not appended again. Example:
     * "" becomes "com.a,".
     */
    public static void addBubble(Context context,String packageName) {
        if(null == context) {
            context = ElegantManager.getInstance().getEleganContext();
        }
        if(null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("downLoadBubble", 0);
        String stringBubble = sp.getString("downBubbleSet_theme", "");
        if(!stringBubble.contains(packageName)) {
            stringBubble = stringBubble + packageName + ",";
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("downBubbleSet_theme", stringBubble);
            edit.commit();
        }
    }
    
    public static void deleteBubble(Context context,String packageName) {
        if(null == context) {
            context = ElegantManager.getInstance().getEleganContext();
        }
        if(null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("downLoadBubble", 0);
        String stringBubble = sp.getString("downBubbleSet_theme", "");
        // Nothing to delete when the list is empty or the name does not occur, so no write
        // happens.
        if(TextUtils.isEmpty(stringBubble) || !stringBubble.contains(packageName)) {
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        // Removing "name," first also drops its separator, keeping the count in showBubble right;
        // the bare-name branch covers a value without a trailing comma.
        String key = packageName+",";
        if(stringBubble.contains(key)) {
            stringBubble = stringBubble.replace(key, "");
        }else if(stringBubble.contains(packageName)) {
            stringBubble = stringBubble.replace(packageName, "");
        }
        edit.putString("downBubbleSet_theme", stringBubble);
        edit.commit();
    }
    
    public static void cleanThemeBubble(Context context) {
        if(null == context) {
            context = ElegantManager.getInstance().getEleganContext();
        }
        if(null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("downLoadBubble", 0);
        SharedPreferences.Editor edit = sp.edit();
        // An empty string rather than a removed key, which showBubble and the other readers treat
        // the same as no entries.
        edit.putString("downBubbleSet_theme", "");
        edit.commit();
    }
    
    public static void showBubble(Context context,TextView bubble) {
        SharedPreferences sp = context.getSharedPreferences("downLoadBubble", 0);
        String stringBubble = sp.getString("downBubbleSet_theme", "");
        if(TextUtils.isEmpty(stringBubble)) {
            bubble.setVisibility(View.GONE);
        }else {
            // String.split drops trailing empty strings, so "a,b," yields two items; more than 99
            // items shows "..." instead of the number.
            String[] split = stringBubble.split(",");
            bubble.setVisibility(View.VISIBLE);
            bubble.setText(split.length>99?"...":String.valueOf(split.length));
        }
    }
}
