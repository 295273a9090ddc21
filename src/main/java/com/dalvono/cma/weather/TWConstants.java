/*
 * Holds the shared keys and tables of the weather widget code: broadcast action strings,
 * preference and JSON key names, numeric request and response ids, and resource-id arrays. A
 * layout is found in two steps, where a LayerType value picks the row and a SkinType value picks
 * the column of sLayoutIds, read through getLayoutId. The arrays weatherimgs, weathertexts and
 * weathers_old each have 48 entries, so any index 0..47 is valid in all three, and weathers_week
 * covers Monday to Sunday in 0..6. Every member is static, and DEBUG, sLayoutIds and
 * weatherNotFound are not final, so they can be reassigned at run time.
 */
package com.dalvono.cma.weather;

import com.dalvono.launcherin.R;

public class TWConstants {
	
	/**
	 * Every action value differs from the others, so a receiver filtering on one action never
	 * matches another. Most use the com.dalvono.cma.weather prefix, but
	 * BROADCAST_GPS_PROVIDER_CLOSED begins with android.intent.action.
	 */
	public static final String BROADCAST_UPDATE_TEMPERATURE = "com.dalvono.cma.weather.updatetemperature";
	public static final String BROADCAST_UPDATE_TEMPERATURE_FAILURE = "com.dalvono.cma.weather.updatetemperature.failure";
	public static final String BROADCAST_QUERY_FAILURE = "com.dalvono.cma.weather.query.failure";
	public static final String BROADCAST_INIT_CITY= "com.dalvono.cma.weather.initcity";
    public static final String BROADCAST_FAIL_LOCATE = "com.dalvono.cma.weather.faillocate";
    public static final String BROADCAST_CHANGE_SKIN = "com.dalvono.cma.weather.change.skin";
    public static final String BROADCAST_AUTO_COMPLETE_CITYS = "com.dalvono.cma.weather.auto.complete.citys";
    public static final String BROADCAST_GPS_PROVIDER_CLOSED = "android.intent.action.gps.closed";
    public static final String BROADCAST_TO_CITY_CHANGED = "com.dalvono.cma.weather.toCityChanged";
    /**
     * This text equals the platform action AlarmClock.ACTION_SET_ALARM. Unlike the com.dalvono
     * actions above, it is not private to this package.
     */
    public static final String BROADCAST_START_ALARM = "android.intent.action.SET_ALARM";
    public static final String BROADCAST_LOCATING = "com.dalvono.cma.weather.locating";
    public static final String BROADCAST_WITHOUT_LOCATION = "com.dalvono.cma.weather.without.location";
    public static final String BROADCAST_INIT_LOCATE_AND_READHISTORY_FAIL = "com.dalvono.cma.weather.locate.and.readhistory.fail";
	/**
	 * The two keys differ, so both can be put into the same Intent or Bundle without one
	 * overwriting the other.
	 */
	public static final String INTENT_TAG = "info";
	public static final String INTENT_TAG_2 = "info2";
	public static final String SHARE_KEY_TEMPERATURE_C_F = "cORf";
    /**
     * These keys are the decimal text of LayerType.LayerType4x1 and LayerType4x2, so
     * String.valueOf(LayerType.LayerType4x2) gives "1", equal to SHARE_KEY_LAYER_4X2; changing
     * either side breaks that equality.
     */
    public static final String SHARE_KEY_LAYER_4X1 = "0";
    public static final String SHARE_KEY_LAYER_4X2 = "1";
	public static final String SHARE_FILENAME_CURRENT_CITY_NAME = "currentcity";
	public static final String  SHARE_ITEMKEY_HIGH = "high";
	public static final String SHARE_ITEMKEY_DATE = "date";
	public static final String SHARE_ITEMKEY_DAY = "day";
	public static final String	SHARE_ITEMKEY_CODE = "code";
	public static final String	SHARE_ITEMKEY_LOW = "low";
	/**
	 * SHARE_KEY_WOEID and JSON_TAG_WOEID are both "woeid", and SHARE_KEY_NAME and JSON_TAG_NAME
	 * are both "name", so a value read under the JSON key can be stored under a preference key
	 * with the same text.
	 */
	public static final String SHARE_KEY_FORECAST = "forecast";
	public static final String SHARE_KEY_WOEID = "woeid";
	public static final String SHARE_KEY_NAME = "name";
	public static final String SHARE_KEY_TIME = "time";
	/**
	 * JSON keys are matched exactly, so the case of each text matters.
	 */
	public static final String JSON_TAG_QUERY = "query";
	public static final String JSON_TAG_RESULTS = "results";
	public static final String JSON_TAG_COUNT = "count";
	public static final String JSON_TAG_WOEID = "woeid";
	public static final String JSON_TAG_PLACE = "place";
	public static final String JSON_TAG_NAME = "name";
	public static final String JSON_TAG_COUNTRY = "country";
	public static final String JSON_TAG_ADMIN = "admin";
	public static final String JSON_TAG_CONTENT = "content";
	//调试信息
	public static boolean DEBUG = false;

    /**
     * It is a double, so an int width of 1080 times it gives 972.0, which needs a cast back to int
     * before use as a pixel size.
     */
    public static final double WINDOW_WIDTH_RADIO = 0.9;

    /**
     * Values 0 and 1 are the row indices of sLayoutIds. UNKNOWN is 2, one past the last row, so
     * passing it to getLayoutId throws ArrayIndexOutOfBoundsException.
     */
    public interface LayerType{
        public static final int LayerType4x1 = 0;
        public static final int LayerType4x2 = 1;
        public static final int UNKNOWN = 2;
    }
    
    /**
     * SkinType_Old and SkinType_Slice are the column indices 0 and 1 of each sLayoutIds row.
     * SkinType_Unknown is -1, which getLayoutId cannot index and getWeizhiImage maps to 0.
     */
    public interface SkinType{
    	public static final int SkinType_Old = 0;
        public static final int SkinType_Slice = 1;
    	public static final int SkinType_Unknown =-1;
    	
    }

    /**
     * Rows are indexed by LayerType and columns by SkinType, so a new skin needs one layout added
     * to every row at the same column position. The field is public and not final, so other code
     * can replace the whole table.
     */
    public static int[][] sLayoutIds = {
            {
                    R.layout.timeweather_skin_4x1_old,
                    R.layout.timeweather_skin_4x1_slice
            },
            {
                    R.layout.timeweather_skin_4x2_old,
                    R.layout.timeweather_skin_4x2_slice
            }
    };

    /**
     * Reads the table with no range check. For example, getLayoutId(LayerType.LayerType4x2,
     * SkinType.SkinType_Slice) reads sLayoutIds[1][1], which is timeweather_skin_4x2_slice, while
     * any index outside 0..1 throws.
     */
    public static int getLayoutId(int layerType, int skinType){
        return sLayoutIds[layerType][skinType];
    }

    /**
     * Both known skins get the same drawable. Any other value, including SkinType_Unknown (-1),
     * returns 0, which is never a valid Android resource id.
     */
    public static int getWeizhiImage(int skinType){
    	switch (skinType){
    	case SkinType.SkinType_Slice:
    	case SkinType.SkinType_Old:
    		return R.drawable.ic_new_weather_weizhi;
    	default:
    		return 0;
    	}
    }

    /**
     * The value is a single space, not an empty string, so isEmpty() returns false for it.
     */
    public static final String SHARE_DEFAULTTAG = " ";
    /**
     * The same literal is parsed into weatherNotFound below, so the string and the int stay equal
     * as long as only this text is changed.
     */
    public static final String SHARE_DEFAULT_CODE_TAG = "3200";

	
	/**
	 * Every message id from here down to 30 is distinct, so a switch over them can tell each case
	 * apart. The numbers 13 and 17 to 29 are not taken.
	 */
	public static final int	  	RESPONSE_DEFAULT = -1;
	//responseId
	public static final int RESPONSE_LOCALMANAGER2SERVICE_LOCATION = 1;
	public static final int RESPONSE_CITY = 2;
	public static final int RESPONSE_SERVICE2LAYER_INIT = 3;
	public static final int RESPONSE_SERVICE2LAYER_CITY = 4;
	public static final int RESPONSE_HANDLER2SERVICE_CITY = 5;
	public static final int RESPONSE_CITYLIST2SERVICE_SELECTEDCITY = 6;
	public static final int RESPONSE_CITYLIST2SERVICE_LOCATE = 7;
	public static final int RESPONSE_CITYLIST2SERVICE_QUERY_AUTO = 8;
    //requestId
    public static final int REQUEST_LAYER2SERVICE_INIT = 9;//layer to service
    public static final int REQUEST_LAYER2SERVICE_UPDATE_WEATHER = 10;
    public static final int REQUEST_SERVICE2HANDLER_FOR_FORECAST = 11;
    public static final int REQUEST_SERVICE2HANDLER_FOR_CITY = 12;
    public static final int RESPONSE_SERVICE2LAYER_WEATHER = 14;//service to layer
    public static final int REQUEST_SERVICE2SERVICE_FOR_JASONS = 15;
    public static final int RESPONSE_SERVICE2CITYLIST_CITY_ARRAYS = 16;
    public static final int RESPONSE_HANDLER2SERVICE_FORECAST = 30;



	/**
	 * 24 * 60 * 60 * 1000 is 86,400,000 ms, which is one day. The product is computed in int
	 * arithmetic, which holds up to about 24.8 days, so a 25-day value written the same way would
	 * overflow.
	 */
	public static final int REFRESH_TIME = 24 * 60 * 60 * 1000;//刷新时间
    /**
     * These two values differ from each other and from every request and response id above.
     */
    public static final int LOCATE_ACTION_INIT_FAIL = 2345;
    public static final int LOCATE_ACTION_LOCATE_FAIL = 3456;

	/**
	 * Integer.valueOf("3200") is unboxed to the int 3200 when the class loads. That value lies
	 * outside 0..47, the index range of weatherimgs and weathertexts.
	 */
	public static int weatherNotFound = Integer.valueOf(SHARE_DEFAULT_CODE_TAG);//默认错误码
	
	/**
	 * Holds 48 drawable ids, one for each index 0..47, and several indices share a drawable; for
	 * example, indices 31 through 34 all give ic_new_weather_qing.
	 */
	public static final int[] weatherimgs = {
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_feng,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_yujiaxue,
		R.drawable.ic_new_weather_yujiabingbao,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_xiaoyu,
		R.drawable.ic_new_weather_yujiaxue,
		R.drawable.ic_new_weather_zhengyu,
		R.drawable.ic_new_weather_zhengyu,
		R.drawable.ic_new_weather_zhengxue,
		R.drawable.ic_new_weather_zhengxue,
		R.drawable.ic_new_weather_baoxue,
		R.drawable.ic_new_weather_baoxue,
		R.drawable.ic_new_weather_yujiabingbao,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_wumai,
		R.drawable.ic_new_weather_wu,
		R.drawable.ic_new_weather_wu,
		R.drawable.ic_new_weather_wumai,
		R.drawable.ic_new_weather_feng,
		R.drawable.ic_new_weather_feng,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_yin,
		R.drawable.ic_new_weather_duoyun,
		R.drawable.ic_new_weather_duoyun,
		R.drawable.ic_new_weather_duoyun,
		R.drawable.ic_new_weather_duoyun,
		R.drawable.ic_new_weather_qing,
		R.drawable.ic_new_weather_qing,
		R.drawable.ic_new_weather_qing,
		R.drawable.ic_new_weather_qing,
		R.drawable.ic_new_weather_yujiabingbao,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_zhengyu,
		R.drawable.ic_new_weather_daxue,
		R.drawable.ic_new_weather_zhengxue,
		R.drawable.ic_new_weather_daxue,
		R.drawable.ic_new_weather_duoyun,
		R.drawable.ic_new_weather_leizhenyu,
		R.drawable.ic_new_weather_zhengxue,
		R.drawable.ic_new_weather_leizhenyu,
	};
	
	/**
	 * Has the same length as weatherimgs, 48, so an index valid in one is valid in the other. Each
	 * entry is a string resource; for example, index 31 gives timeweather_weather_qing.
	 */
	public static final int[] weathertexts = {
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_yujiaxue,
		R.string.timeweather_weather_yujiabingbao,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_xiaoyu,
		R.string.timeweather_weather_yujiaxue,
		R.string.timeweather_weather_zhenyu,
		R.string.timeweather_weather_zhenyu,
		R.string.timeweather_weather_zhongxue,
		R.string.timeweather_weather_xiaoxue,
		R.string.timeweather_weather_zhongxue,
		R.string.timeweather_weather_baoxue,
		R.string.timeweather_weather_yujiabingbao,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_wumai,
		R.string.timeweather_weather_wu,
		R.string.timeweather_weather_wu,
		R.string.timeweather_weather_wumai,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_yin,
		R.string.timeweather_weather_duoyun,
		R.string.timeweather_weather_duoyun,
		R.string.timeweather_weather_duoyun,
		R.string.timeweather_weather_duoyun,
		R.string.timeweather_weather_qing,
		R.string.timeweather_weather_qing,
		R.string.timeweather_weather_qing,
		R.string.timeweather_weather_qing,
		R.string.timeweather_weather_yujiabingbao,
		R.string.timeweather_weather_weizhi,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_zhenyu,
		R.string.timeweather_weather_daxue,
		R.string.timeweather_weather_zhenxue,
		R.string.timeweather_weather_daxue,
		R.string.timeweather_weather_duoyun,
		R.string.timeweather_weather_leizhenyu,
		R.string.timeweather_weather_zhenxue,
		R.string.timeweather_weather_leizhenyu,
	};
	//周1-周日关键字
	public static final String MON = "Mon";
	public static final String TUE = "Tue";
	public static final String WED = "Wed";
	public static final String THU = "Thu";
	public static final String FRI = "Fri";
	public static final String SAT = "Sat";
	public static final String SUN = "Sun";
	/**
	 * Has 48 entries like weatherimgs, but every one is ic_new_weather_weizhi, so any index 0..47
	 * gives the same drawable.
	 */
	public static final int[] weathers_old = {
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
		R.drawable.ic_new_weather_weizhi,
	};
	
	/**
	 * Index 0 is Monday and 6 is Sunday, the same order as MON..SUN above. java.util.Calendar
	 * numbers days differently, so its DAY_OF_WEEK cannot be used here directly; Calendar.MONDAY
	 * is 2 and would select wednesday.
	 */
	public static final int[] weathers_week = {
		R.string.monday,
		R.string.tuesday,
		R.string.wednesday,
		R.string.thursday,
		R.string.friday,
		R.string.saturday,
		R.string.sunday
	};
}
