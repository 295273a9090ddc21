/*
 * Groups string constants for statistics. These are a manifest meta-data key for the channel, a
 * download-report URL, event parameter keys and event IDs. Each nested class serves only as a
 * namespace.
 */
package com.calrenor.elegant.stat;

public final class StatConstants {

    // Channel字段关键字
    public static final String CHANNEL_META_DATE_NAME = "CYOU_CHANNEL";

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private StatConstants() {}

    /**
     * The nested classes are inner, not static, yet can declare these static final Strings because
     * they are compile-time constants. Callers read them as StatConstants.Url.X with no enclosing
     * instance.
     */
    public class Url {

        // 主题下载、预览统计URL
        public static final String CYOU_EVENT_URL_THEME_DOWNLOAD = "http://api.c-launcher.com/client/theme/download.do?";
    }

    /**
     * Keys name the attributes attached to an event, as in the map form of UmengUtils.userEvent.
     */
    public class EventKey {
        private EventKey() {}

        // key:错误信息
        public static final String ERROR_INFO = "error_info";
        // key:android版本号
        public static final String ANDROID_VERSION = "android_version";
        // key:网络状态
        public static final String NETWORK_MODE = "network_mode";
    }

    /**
     * 事件ID
     */
    public class EventId {

        /**
         * 主题统计
         */
        /** 点击进入clauncher主题的次数 **/
        public static final String THEME_ENTER_CLAUNCHER_FROM_SHORTCUT = "elegant_theme_enter_clauncher_from_shortcut";
        /** 点击搜索按钮次数 **/
        public static final String THEME_SEARCH_ENTRANCE = "elegant_theme_click_search_entrance";
        /** 搜索查询统计 **/
        public static final String THEME_SEARCH_COUNT = "elegant_theme_search_count";
        /** 搜索失败详细信息 **/
        public static final String THEME_SEARCH_FAILED_INFO = "elegant_theme_search_failed_info";
        /** 主题重试下载的次数 **/
        public static final String THEME_DOWNLOAD_RETRY = "elegant_theme_download_retry";
        /** 主题下载失败的详细信息 **/
        public static final String THEME_DOWNLOAD_FAILURE = "elegant_theme_download_failure";
        /** 接口加载错误信息 **/
        public static final String THEME_LOAD_FAILED_INFO = "elegant_theme_load_failed_info";
        /** 点击加载更多分类主题次数 **/
        public static final String THEME_LOAD_MORE_CATEGORY_ITEM = "elegant_theme_load_more_category_item";
    }

}
