/*
 * Forwards analytics events to the Umeng MobclickAgent, passing whatever context the
 * ElegantManager singleton holds at call time. Three overloads cover a bare event, an event with a
 * map of key/value attributes, and an event with a single label value. The label form silently
 * drops the event when the value is null. The class also defines the event ID strings that callers
 * pass in.
 */
package com.calrenor.elegant.stat;

import com.calrenor.elegant.ElegantManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengUtils {

    /**
     * Counts one occurrence of eventId, with no attributes.
     */
    public static void userEvent(String eventId) {
        MobclickAgent.onEvent(ElegantManager.getInstance().getEleganContext(), eventId);
    }

    /**
     * Sends each map entry as an event attribute, passing the map as given.
     */
    public static void userEvent(String eventId , HashMap<String, String> map) {
        MobclickAgent.onEvent(ElegantManager.getInstance().getEleganContext(), eventId, map);
    }

    public static void userEvent(String eventId, String value) {
        // A null value skips the call entirely, rather than reporting the event without a label.
        if(value != null) {
            MobclickAgent.onEvent(ElegantManager.getInstance().getEleganContext(), eventId, value);
        }
    }

    /**
     * The string values below are what the analytics backend records. Renaming a value starts a
     * new event series instead of continuing the old one.
     */
    public static final String EVENT_ID_CLICK_THEME_DETAILS_ZOOMOUT = "elegant_click_theme_details_zoomout";// 点击主题详情放大图片
    public static final String EVENT_ID_CLICK_THEME_DETAILS_BACK = "elegant_click_theme_details_back";// 点击主题详情返回按钮
    public static final String EVENT_ID_CLICK_THEME_ENTRANCE = "elegant_click_theme_entrance";// 点击主题入口按钮
    public static final String EVENT_ID_CLICK_WALLPAPER_ENTRANCE = "elegant_click_wallpaper_entrance";// 点击壁纸入口按钮
    public static final String EVENT_ID_CLICK_WALLPAPER_DOWNLOAD = "elegant_click_wallpaper_download";// 点击壁纸下载按钮
    public static final String EVENT_ID_THEME_DOWNLOAD_BEGIN = "elegant_theme_download_begin";// 主题开始下载
    public static final String EVENT_ID_THEME_DOWNLOAD_END = "elegant_theme_download_end";// 主题下载结束
    public static final String EVENT_ID_THEME_DELETE_DOWNLOADED = "elegant_theme_delete_downloaded";// 已经下载完的主题删除按钮
    public static final String EVENT_ID_THEME_DELETE_DOWNLOADING = "elegant_theme_delete_downloading";// 下载中删除次数
    /**
     * The constant names here and below don't always match their values, as with pause and resume.
     * Reports go under the string value, not the name.
     */
    public static final String EVENT_ID_CLICK_THEME_DOWNLOAD_PAUSE = "elegant_theme_download_pause";// 点击暂停（下载中）按钮
    public static final String EVENT_ID_CLICK_THEME_DOWNLOAD_RESUME = "elegant_theme_download_resume";// 点击续传(已停止)按钮
    public static final String EVENT_ID_ENTER_THEME_DETAIL_PICKS = "elegant_enter_theme_detail_picks";// 点击主打三张主题进入到杂志风格的次数
    public static final String EVENT_ID_LOAD_MARKET_RECOMMENT_ERROR = "elegant_market_recomment_error";// 获取应用市场推荐信息出错
    public static final String EVENT_ID_LOAD_MARKET_APP_ERROR = "elegant_market_app_error";// 获取应用市场应用信息出错
    public static final String EVENT_ID_CLICK_THEME_RECOMMEND = "elegant_click_theme_recommend";// 点击进入推荐列表
    public static final String EVENT_ID_CLICK_THEME_CATEGORY = "elegant_click_theme_category";// 点击进入分类列表
    public static final String EVENT_ID_CLICK_THEME_NATIVE = "elegant_click_theme_native";// 点击进入原生列表
    public static final String EVENT_ID_CLICK_THEME_SUBJECT = "elegant_click_theme_subject";// 点击主打三张主题
    public static final String EVENT_ID_CLICK_DIY_ENTRANCE = "elegant_click_diy_entrance";// 点击自作主题
    public static final String EVENT_ID_CLICK_MARKET_APP = "elegant_click_market_app_count";// 点击进入应用市场app
    public static final String EVENT_ID_CLICK_MARKET_RECOMMEND = "elegant_click_market_recommend";// 点击进入app推荐列表
    public static final String EVENT_ID_CLICK_THEME_CATEGORY_COUNT = "elegant_click_theme_category_count";// 点击进入主题二级界面分类列表
    public static final String EVENT_ID_CLICK_THEME_SUBJECT_MORE_TOPRIGHT = "elegant_click_theme_subject_more_topright";// 点击主打三张主题右上角“更多”按钮
    public static final String EVENT_ID_CLICK_THEME_SUBJECT_MORE_BOTTOM = "elegant_click_theme_subject_more_bottom";// 点击主打三张主题底部“更多”按钮
    public static final String EVENT_ID_CLICK_THEME_NATIVE_MORE = "elegant_click_theme_native_more";// 点击原生风格底部“更多”按钮
    public static final String EVENT_ID_CLICK_THEME_NATIVE_DEFAULT = "elegant_click_theme_native_default";// 点击推荐列表中的原生风格
    public static final String EVENT_ID_THEME_LOAD_MORE_PICKS = "elegant_theme_load_more_picks";// 点击加载更多主打三张主题的次数
    public static final String EVENT_ID_THEME_LOAD_MORE_HOT = "elegant_theme_load_more_hot";// 点击加载更多推荐大类主题的次数
}
