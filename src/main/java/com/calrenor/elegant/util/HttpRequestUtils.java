/*
 * Builds request URL strings for a theme and wallpaper backend by joining fixed endpoint paths
 * with query parameters. Each builder takes language, country, channel, screen density and paging
 * values from its arguments or from ElegantHelper and ElegantManager, and formats them into a
 * query string. Several theme builders append a launcher-type flag when the current config's
 * mGpChannel is set. The REQUEST_TYPE_* codes choose the endpoint inside the switch-based
 * builders, and a code a builder does not handle yields null or an empty string. Nothing is sent
 * from here; callers receive the finished string.
 */
package com.calrenor.elegant.util;

import android.app.Activity;
import android.content.Context;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.model.WallPaperUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class HttpRequestUtils {
    /**
     * Request-type codes read by the switch statements below; each builder handles only some of
     * them, e.g. REQUEST_TYPE_CATEGORY only in the wallpaper builder and REQUEST_TYPE_DIY only in
     * the theme builder.
     */
    public static final int REQUEST_TYPE_NEW = 1;
    public static final int REQUEST_TYPE_HOT = 2;
    public static final int REQUEST_TYPE_CATEGORY = 3;

    public static final int REQUEST_TYPE_CATEGORY_ITEM = 4;
    public static final int REQUEST_TYPE_DIY = 5;
    public static final int REQUEST_TYPE_SEARCH_KEY = 6;
    public static final int REQUEST_TYPE_DETAIL = 7;

    public static final int REQUEST_TYPE_APP_RECOMMED = 8;
    public static final int REQUEST_TYPE_APP_MARKET = 9;
    public static final String CATEGORY_ID = "101";

    /**
     * Page size sent by the theme list, subject, search and app-market builders; the search
     * builder also sends it as recommendSize.
     */
    public static final int THEME_REQUEST_PAGESIZE = 18;
    public static final int DEFAULT_THEME_NUMBER = 18;
    public static final int DEFAULT_WALLPAPER_NUMBER = 6;

    private final static String THEME_URL_BASE = "http://api.launcher.example/client/";
    private final static String WALLPAPER_URL_BASE = "http://api.launcher.example/client/";

    /**
     * Wallpaper paths end in '?', and getRequestUrlForCategoryList appends parameters that start
     * with '&', so its result reads like typelist.do?&language=en&country=US.
     */
    private final static String WALLPAPER_CATEGORY_LIST = WALLPAPER_URL_BASE + "newwallpaper/typelist.do?";

    private final static String WALLPAPER_URL_NEW = WALLPAPER_URL_BASE + "newwallpaper/lastest.do?";
    private final static String WALLPAPER_URL_HOT = WALLPAPER_URL_BASE + "newwallpaper/hottest.do?";
    private final static String WALLPAPER_URL_CATEGORY = WALLPAPER_URL_BASE + "newwallpaper/lastestByType.do?";

    /**
     * Appended to theme paths so their own parameters follow directly after local=1&, e.g.
     * home/get.do?local=1&language=en...
     */
    private final static String LOCAL_LAUGUAGE = "local=1&";

    private final static String REQUEST_URL_HOME = THEME_URL_BASE + "home/get.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_NEW = THEME_URL_BASE + "theme/newest/lastest.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_HOT = THEME_URL_BASE + "theme/newest/hottest.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_CATEGORY = THEME_URL_BASE + "theme/newest/typelist.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_CATEGORY_ITEM = THEME_URL_BASE + "theme/newest/lastestByType.do?"
            + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_SUBJECT = THEME_URL_BASE + "themearea/list.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_SUBJECT_DETAIL = THEME_URL_BASE + "themearea/themes.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_SEARCH_KEY = THEME_URL_BASE + "themesearch/search.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_HOT_WORDS = THEME_URL_BASE + "themesearch/hotwords.do?" + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_RECOMMENDED = THEME_URL_BASE + "theme/new/relatedThemes.do?"
            + LOCAL_LAUGUAGE;
    private final static String REQUEST_URL_COUNTRY_LIST = THEME_URL_BASE + "targetcountry/list.do?" + LOCAL_LAUGUAGE;

    /**
     * These carry no local=1, and getRequestUrlForAppMarket's parameters begin with '&', giving
     * list.do?&country=...
     */
    private final static String REQUEST_URL_APP_RECOMMED = THEME_URL_BASE + "resource/carouselAd/list.do?";
    private final static String REQUEST_URL_APP_MARKET = THEME_URL_BASE + "resource/app/list.do?";

    /**
     * Appended by several theme builders only when the config's mGpChannel flag is true.
     */
    public static final String REQUEST_PRAMS_GP = "&launcherType=lite";

    public static String getRequestUrlForAppMarket(Activity act, int pageNum, int requestType) {
        StringBuffer url = new StringBuffer();
        // param
        CountryModel model = ElegantManager.getInstance().getCurrentCountry(act);
        // Country and language come from ElegantManager's current country for this Activity rather
        // than from the device locale.
        url.append("&country=" + model.mCountryCode);
        url.append("&language=" + model.mCountryLanguage);
        url.append("&channel=" + ElegantHelper.getChannelId(act));
        url.append("&pageNum=" + pageNum);
        String baseUrl = null;
        // Recommend requests use a fixed pageSize of 5, and market requests add the launcher
        // version code and pageSize 18; any other type leaves baseUrl null.
        switch (requestType) {
        case REQUEST_TYPE_APP_RECOMMED:
            url.append("&pageSize=" + 5);
            baseUrl = REQUEST_URL_APP_RECOMMED + url.toString();
            break;
        case REQUEST_TYPE_APP_MARKET:
            url.append("&launcherVersionCode=" + ElegantHelper.getVersionCode(act));
            url.append("&pageSize=" + THEME_REQUEST_PAGESIZE);
            baseUrl = REQUEST_URL_APP_MARKET + url.toString();
            break;
        }
        return baseUrl;
    }

    public static String getRequestUrlForCategoryList(Context context) {
        // Uses the country model's values, unlike the wallpaper list builder below, which reads
        // Locale.getDefault().
        CountryModel model = ElegantManager.getInstance().getCurrentCountry(context);

        StringBuffer url = new StringBuffer();
        url.append("&language=" + model.mCountryLanguage);
        url.append("&country=" + model.mCountryCode);
        String baseUrl = WALLPAPER_CATEGORY_LIST + url.toString();
        return baseUrl;
    }

    /**
     * 获取请求网络图片的url
     * 
     * @param lastWallPaperModel
     *            最后一个图片的model
     * @param requestType
     *            请求类型,最新，最热，分类
     * @param categoryType
     *            分类的id
     * @return
     */
    public static String getHttpRequestUrl(WallPaperUnit lastWallPaperModel,
            int requestType, String categoryType) {

        StringBuffer url = new StringBuffer();
        // Paging is keyed on the last loaded item. New and hot send its download count, id and
        // recommend time, while category sends only its id; a null model requests the first page.
        // The device locale supplies language and country.
        switch (requestType) {
            case REQUEST_TYPE_NEW :
                url.append("pageSize=25&type=wallPaperNew");
                // param
                if (lastWallPaperModel != null) {
                    url.append("&downloads=" + lastWallPaperModel.downloadsCount);
                    url.append("&paperId=" + lastWallPaperModel.wallPaperId);
                    url.append("&recommendTime=" + lastWallPaperModel.recommendTime);
                }
                url.append("&language=" + Locale.getDefault().getLanguage());
                url.append("&country=" + Locale.getDefault().getCountry());

                // The endpoint prefix is joined only now, so the parameters built above follow the
                // endpoint's trailing '?'.
                url = new StringBuffer(WALLPAPER_URL_NEW + url);
                break;
            case REQUEST_TYPE_HOT :
                url.append("pageSize=25&type=wallPaperHot");
                // param
                if (lastWallPaperModel != null) {
                    url.append("&downloads=" + lastWallPaperModel.downloadsCount);
                    url.append("&paperId=" + lastWallPaperModel.wallPaperId);
                    url.append("&recommendTime=" + lastWallPaperModel.recommendTime);
                }
                url.append("&language=" + Locale.getDefault().getLanguage());
                url.append("&country=" + Locale.getDefault().getCountry());
                url = new StringBuffer(WALLPAPER_URL_HOT + url);
                break;
            case REQUEST_TYPE_CATEGORY :
                // Unlike new and hot, this query starts with '&', giving
                // lastestByType.do?&pageSize=25...
                url.append("&pageSize=" + 25);
                // param
                if (lastWallPaperModel != null) {
                    url.append("&paperId=" + lastWallPaperModel.wallPaperId);
                }
                url.append("&type=" + categoryType);
                url.append("&language=" + Locale.getDefault().getLanguage());
                url.append("&country=" + Locale.getDefault().getCountry());
                url = new StringBuffer(WALLPAPER_URL_CATEGORY + url);
                break;
            // An unhandled type leaves the buffer empty, so the method returns an empty string
            // rather than null.
            default :
                break;
        }
        return url.toString();
    }

    /**
     * 国家列表
     * 
     * @return
     */
    public static String getCountryListRequestUrl(String language, String country) {
        // Follows directly after local=1&, e.g. ...list.do?local=1&language=en&country=US.
        return REQUEST_URL_COUNTRY_LIST + "language=" + language + "&country=" + country;
    }

    /**
     * The search's hot words: the address of their CSV (csv_url), its MD5 (csv_md5) and create_time.
     */
    public static String getHotWordsRequestUrl(String language, String country) {
        // Same query form as the country-list URL, on the hot-words endpoint.
        return REQUEST_URL_HOT_WORDS + "language=" + language + "&country=" + country;
    }

    /**
     * 相关推荐主题请求地址
     * 
     * @param activity
     * @param themeId
     * @param language
     * @param country
     * @return
     */
    public static String getRecommendRequestUrl(Activity activity, String themeId, String language,
            String country) {
        // params
        String param = "pageSize=%s&density=%s&language=%s&country=%s&id=%s&channelId=%s";
        // Values fill the format's %s slots in order; related-theme requests use a fixed page size
        // of 9 and the activity's dpi.
        Object[] object = new Object[]{String.valueOf(9), String.valueOf(ElegantHelper.getDpi(activity)),
                language, country, String.valueOf(themeId), ElegantHelper.getChannelId(activity)};
        StringBuffer sb = new StringBuffer();
        sb.append(REQUEST_URL_RECOMMENDED);
        sb.append(String.format(param, object));
        // The lite flag is added after formatting, so when present it ends the query.
        if (ElegantManager.getInstance().getElegantConfig(activity).mGpChannel) {
            sb.append(REQUEST_PRAMS_GP);
        }
        return sb.toString();
    }

    /**
     * 最新的 分类列表请求地址
     * 
     * @param activity
     * @param language
     * @param country
     * @return
     */
    public static String getCategoryRequestUrl(Activity activity, String language, String country) {
        String param = "language=%s&country=%s&channelId=%s&iconName=%s";
        // iconName is always sent as the literal new.
        Object[] object = new Object[]{language, country, ElegantHelper.getChannelId(activity),
                "new"};
        StringBuffer sb = new StringBuffer();
        sb.append(REQUEST_URL_CATEGORY);
        sb.append(String.format(param, object));
        if (ElegantManager.getInstance().getElegantConfig(activity).mGpChannel) {
            sb.append(REQUEST_PRAMS_GP);
        }
        return sb.toString();
    }

    /**
     * 主题专题请求地址
     * 
     * @param activity
     * @param themeAreaId
     * @param weight
     * @param language
     * @param country
     * @return
     */
    public static String getSubjectRequestUrl(Activity activity, String themeAreaId, String weight,
            String language, String country) {
        // No lite flag is appended for subject lists, unlike the subject-detail and search
        // builders.
        String param = "language=%s&country=%s&channelId=%s&themeAreaId=%s&weight=%s&pageSize=%s";
        Object[] object = new Object[]{language, country, ElegantHelper.getChannelId(activity),
                themeAreaId, weight, String.valueOf(THEME_REQUEST_PAGESIZE)};
        StringBuffer sb = new StringBuffer();
        sb.append(REQUEST_URL_SUBJECT);
        sb.append(String.format(param, object));
        return sb.toString();
    }

    /**
     * 主题专题详情分页请求地址
     * 
     * @param activity
     * @param orderNum
     * @param id
     * @param language
     * @param country
     * @return
     */
    public static String getSubjectDetailRequestUrl(Activity activity, String orderNum,
            String id, String language, String country) {
        String param = "pageSize=%s&density=%s&language=%s&country=%s&orderNum=%s&channelId=%s&themeAreaId=%s";
        // orderNum pages through the subject's themes, and the id argument is sent as themeAreaId.
        Object[] object = new Object[]{String.valueOf(THEME_REQUEST_PAGESIZE),
                String.valueOf(ElegantHelper.getDpi(activity)), language, country, orderNum,
                ElegantHelper.getChannelId(activity), id};
        StringBuffer sb = new StringBuffer();
        sb.append(REQUEST_URL_SUBJECT_DETAIL);
        sb.append(String.format(param, object));
        if (ElegantManager.getInstance().getElegantConfig(activity).mGpChannel) {
            sb.append(REQUEST_PRAMS_GP);
        }
        return sb.toString();
    }

    /**
     * 首页请求接口地址
     * 
     * @param activity
     * @param language
     * @param country
     * @return
     */
    public static String getHomeRequestUrl(Activity activity, String language, String country) {
        String param = "language=%s&country=%s&channelId=%s&density=%s";
        Object[] object = new Object[]{language, country, ElegantHelper.getChannelId(activity),
                String.valueOf(ElegantHelper.getDpi(activity))};
        // Home requests carry no page size and no lite flag.
        return REQUEST_URL_HOME + String.format(param, object);
    }

    /**
     * 主题搜索请求地址
     * 
     * @param activity
     * @param language
     * @param country
     * @return
     */
    public static String getSearchRequestUrl(Activity activity, String language, String country,
            String keyStr, int page) {
        String param = "pageSize=%s&density=%s&language=%s&country=%s&channelId=%s&page=%s&recommendSize=%s&k=%s";
        // Slots are filled by index to match the eight %s in param in order, so reordering either
        // one shifts values into the wrong keys.
        Object[] object = new Object[8];
        object[0] = String.valueOf(THEME_REQUEST_PAGESIZE);
        object[1] = String.valueOf(ElegantHelper.getDpi(activity));
        object[2] = language;
        object[3] = country;
        object[4] = ElegantHelper.getChannelId(activity);
        object[5] = String.valueOf(page);
        object[6] = String.valueOf(THEME_REQUEST_PAGESIZE);
        try {
            // Only the keyword goes through URLEncoder, as UTF-8; e.g. "red car" becomes red+car.
            // If that charset were unsupported, the single-argument encode would use the platform
            // default.
            object[7] = URLEncoder.encode(keyStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            object[7] = URLEncoder.encode(keyStr);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(REQUEST_URL_SEARCH_KEY);
        sb.append(String.format(param, object));
        if (ElegantManager.getInstance().getElegantConfig(activity).mGpChannel) {
            sb.append(REQUEST_PRAMS_GP);
        }
        return sb.toString();
    }

    /**
     * 获取请求网络主题的url
     * 
     * @param lastThemeInfo
     *            最后一个主题的model
     * @param requestType
     *            请求类型,最新，最热，分类
     * @param categoryType
     *            分类的id
     * @return
     */
    public static String getHttpRequestUrl(Activity activity, ThemeInfoModel lastThemeInfo,
            int requestType, String categoryType, String language, String country) {

        // Stays null for any request type the switch below does not handle.
        String routeUrl = null;

        // params
        String param = "pageSize=%s&density=%s&language=%s&country=%s&channelId=%s";
        Object[] object = new Object[]{String.valueOf(THEME_REQUEST_PAGESIZE),
                String.valueOf(ElegantHelper.getDpi(activity)), language, country,
                ElegantHelper.getChannelId(activity)};
        StringBuffer params = new StringBuffer();
        params.append(String.format(param, object));
        // The last loaded theme's mOrderNum tells the server where the next page starts; null
        // requests the first page.
        if (lastThemeInfo != null) {
            params.append("&orderNum=" + lastThemeInfo.mOrderNum);
        }
        // The lite flag is appended before the type switch, so for DIY and category-item requests
        // &type= comes after it.
        if (ElegantManager.getInstance().getElegantConfig(activity).mGpChannel) {
            params.append(REQUEST_PRAMS_GP);
        }
        // load type
        switch (requestType) {
        // 最新
        case REQUEST_TYPE_NEW :
            routeUrl = REQUEST_URL_NEW + params.toString();
            break;
        // 最热
        case REQUEST_TYPE_HOT :
            routeUrl = REQUEST_URL_HOT + params.toString();
            break;
        // 自定义
        case REQUEST_TYPE_DIY :
            // The DIY and category-item codes build the same URL: the category-item endpoint with
            // the category id as type.
            params.append("&type=" + categoryType);
            routeUrl = REQUEST_URL_CATEGORY_ITEM + params.toString();
            break;
        // 分类条目
        case REQUEST_TYPE_CATEGORY_ITEM :
            params.append("&type=" + categoryType);
            routeUrl = REQUEST_URL_CATEGORY_ITEM + params.toString();
            break;
        }
        return routeUrl;
    }

}
