/*
 * Holds shared constants for the ad SDK: ad-type names, video orientation codes, service
 * endpoints, and the string codes sent for each reporting stage.
 */
package com.selroren.dsp.config;

public class AdConstant {
    public static final float VERSION = 2.0f;
    public static final String SPLASH = "splash";
    public static final String Banner = "banner";
    public static final String Interstitial = "interstitial";
    public static final String NativeExpress = "nativeExpress";
    public static final String NATIVE = "native";
    public static final String REWARD = "reward";

    public static final int VERTICAL = 1;   //视频播放页的方向  垂直
    public static final int HORIZONTAL = 2;   //视频播放页的方向  水平


    /**
     * These endpoint fields are not final, so other code may reassign them at run time.
     */
    public static String base_url = "http://ss.dsp-service.example/";
    public static String ad_census_url = "http://shadow.dsp-service.example/ad/uploadAdType/";
    public static String pop_log_url = "http://log.dsp-service.example/?";


    //初始化阶段
    public static final String REQUEST = "9";//开始请求广告
    public static final String CLICK = "0";
    public static final String FAILED = "999999";//未知错误
    /**
     * Concatenated once when the class initializes, so a later reassignment of base_url leaves
     * this path unchanged.
     */
    public static String config_path = base_url + "config/"; //获取广告策略配置

    //广告状态阶段
    public static final String START = "8";//开始-sdk被调用
    public static final String READY = "10";//信息流or画中画加载完成

    public static final String SHOW = "1";//展示
    public static final String ready_err = "ready but no data";

}
