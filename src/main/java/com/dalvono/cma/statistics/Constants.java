/*
 * Shared keys and codes for the statistics package: the intent extra names and start-command types
 * read by StatisticsService, date patterns passed to Utilities.getTimeString, the crash folder
 * name, the separator StatisticsItems places between serialized counts, and the HttpParam keys.
 */
package com.dalvono.cma.statistics;

public class Constants {
    // Statistics service bundle's parameter
    public static final String BUNDLE_COLLECTOR_TYPE                   = "type";
    /**
     * Extra keys used on StatisticsService start intents: "type" selects the work and "data"
     * carries the optional string payload, which only the SAVE_USER_BEHAVIOR branch reads.
     */
    public static final String BUNDLE_COLLECTOR_DATA                   = "data";
    
    // Statistics service type
    public static final int STATISTICS_INIT                            = 0;
    /**
     * These values are the Message.what codes switched on in ServiceHandler.handleMessage; an
     * unknown code does no work but still reaches stopSelf, and a start intent without a type
     * reads as 0, which is STATISTICS_INIT.
     */
    public static final int UPGRADE_COLLECTOR                          = 1;
    public static final int CRASH_COLLECTOR                            = 2;
    public static final int USER_BEHAVIOR_COLLECTOR                    = 3;
    public static final int USER_INFORMATION_COLLECTOR                 = 4;
    public static final int SAVE_USER_BEHAVIOR                         = 5;

    // Data format
    public static final String COMMON_DATA_FORMAT                      = "yyyy-MM-dd";
    /**
     * Contains only digits and hyphens, so crash file names built from it have no colons or
     * spaces.
     */
    public static final String CRASH_DATA_FORMAT                       = "yyyy-MM-dd-HH-mm-ss";
    
    // HTTP parameter's value
    public static final String HTTP_PARAM_VALUE_TRUE                   = "true";
    public static final String HTTP_PARAM_VALUE_FALSE                  = "false";
    
    public static final String CRASH_DIR                               = ".crash";
    public static final String SPF_STATISTICS                          = "spf_stat";
    public static final String SPF_ITEM_ACTIVATION_DATE                = "spf_item_date";
    public static final String SPF_USER_BEHAVIORS                      = "spf_beha";
    public static final String SPF_ITEM_SPLITER                        = ":";
    
    public static final String CLOCKER_PACKAGE_NAME                    = "com.dalvono.cma.clockscreen";
    
    public enum HttpParam {
        date,
        imei,
        content,
        
        channelId,
        appVersion,
        statistics,
        model,
        resolutionName,
        androidVersion,
        
        active,

        contact,
        firstCheckAboutTheme,
        secondCheckAboutUserFriendly,
        thirdCheckAboutMoreFunction,
        fourthCheckedOtherReason,
        fifthCheckAboutBug,
        otherReasonUserFeedBackContent,
        
        networkType,
        mac,
        androidId,
        ua,
        locale,
        launchers,
        
        oldVersion,
        nowVersion,
        language,
        type        
    }
}
