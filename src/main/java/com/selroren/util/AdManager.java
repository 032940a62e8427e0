/*
 * Keeps process-wide ad settings in static fields and builds the shared JSON body for ad requests,
 * combining an API version with pos, media, device, network and geo sections from ParamsUtil.
 * createAdReqQuery reads appId at call time, so setAppId should run before it.
 */
package com.selroren.util;

import android.content.Context;

import com.selroren.madsdk.util.Log;
import com.selroren.model.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * These static values are shared by every caller, and the last write wins.
     */
    private static String appId;
    private static double shellV;
    private static String channelId;

    public static String getAppId(Context context) {
        return appId;
    }

    public static void setAppId(Context context, String newAppId) {
        // An empty id is ignored, so a previously set id stays in place, while a null id throws
        // NullPointerException here.
        if (!newAppId.equals("")) {
            appId = newAppId;
        }
    }

    public static void setShellV(Context context, double newShellV) {
        shellV = newShellV;
    }

    public static double getShellV(Context context) {
        return shellV;
    }

    public static void setChannelId(Context context, String newChannelId) {
        channelId = newChannelId;
    }

    /**
     * 构造ad req请求共通参数
     */
    public static JSONObject createAdReqQuery(Context context, AdSize size) {

        //json参数
        JSONObject paramObject = new JSONObject();
        // If any put fails, the error is logged and the partly filled object is still returned,
        // keeping the sections added before the failure.
        try {
            paramObject.put("api_version", "2.3");
            //pos对象参数
            paramObject.put("pos", ParamsUtil.getPosParams(context, size.getAdid(), 1));
            //media对象参数
            paramObject.put("media", ParamsUtil.getMediaParams(context, appId));

            // device 对象参数
            paramObject.put("device", ParamsUtil.getDeviceParams(context));

            // network 对象参数
            paramObject.put("network", ParamsUtil.getNetworkParams(context));

            // geo 对象参数
            paramObject.put("geo", ParamsUtil.getGeoParams(context));

        } catch (JSONException e) {
            Log.e(e.getCause());
        }

        return paramObject;
    }
}
