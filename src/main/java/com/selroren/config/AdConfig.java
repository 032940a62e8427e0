/*
 * Central constants and static settings for the ad SDK: event keys, switching intervals, cache and
 * network limits, server endpoints and runtime values such as channel and slot id.
 */
package com.selroren.config;

public final class AdConfig {
    public static final String COMMON_EVENT = "common_event_code";
    public static final String APP_PROCESS_EVENT = "appProcess";
    public static final String LP_CLOSE_EVENT = "lpClose";
    public static final String ERROR = "{error}";
    public static final String NEXT_RECEIVER = "next_receiver";
    public static final String NEXT_SERVICE = "next_service";
    public static final String NEED_FINISH_EVENT = "needFinish";
    public static final String NEXT_ACTIVITY = "next_activity";
    public static final int SWITCH_INTERVAL = 1000;

    public static final String WRAPPER_VER = "1.08";
    /**
     * Fields that are not final, such as this one, the interval values, AD_COUNT, AD_SERVER and
     * the empty strings below, can be reassigned at runtime, so readers see the latest value.
     */
    public static String CHANNEL = "default";
    public static final Object WRAPPER = "android";
    public static int SWITCH_INTERVAL_NORMAL = 45000;
    public static int SWITCH_INTERVAL_FIRST_UNNORMAL = 500;
    public static int SWITCH_INTERVAL_NOT_FIRST_UNNORMAL = 5000;
    public static int SWITCH_INTERVAL_UNNORMAL = 1000;

    /**
     * 1024 * 1024 * 1 = 1,048,576.
     */
    public static final int MAX_CACHE = 1024 * 1024 * 1;
    public static final boolean CACHE_EXT = false;
    public static final boolean LOG_TO_TEXT = false;
    public static final long AD_FETCH_TIMEOUT = 10L;
    public static final int CONNECT_TIMEOUT = 40000;
    public static final int READ_TIMEOUT = 60000;
    public static int AD_COUNT = 5;
    public static int AD_BUFFER_SIZE = 20;
    public static final String JSOBJECT = "MHSDK";
    public static String AD_SERVER = "https://ss.adserver.example/adx";
    /**
     * The %s placeholder is meant to be filled in with String.format before the request.
     */
    public static final String INSTALL_SERVER = "http://an.res.installserver.example/ad/adDirectionApp.txt?%s";
    public static String USER_AGENT = "";
    public static final String PATCH_APK_FILE = "patch.apk";
    public static String ADSLOT_ID = "";

    public static String OAID = "";

}
