/*
 * Builds the JSON sections of an ad request: placement, app, device, network and geographic
 * parameters, each as a fresh JSONObject returned as Object. Each builder catches JSONException
 * and logs it, then returns whatever keys were put before the failure. Device data comes from
 * Build, AppUtil, DeviceUtil and the sticky battery broadcast. Geo data reads the coordinates and
 * time stored by LocationUtil's listener, so that section stays empty until initLocation has
 * produced a fix. The user agent is cached in a static field after the first lookup.
 */
package com.selroren.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.DeviceUtil;
import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.util.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数组装
 */
public class ParamsUtil {

    /**
     * Cached user agent, filled from AdConfig by getUa on first use.
     */
    private static String ua;
    /**
     * 组装posParams参数
     *
     * @param context 上下文
     * @return posParams参数
     */
    public static Object getPosParams(Context context, String adId, int adCount) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", adId);
            // The count passes through unchanged, without any range check.
            object.put("ad_count", adCount);
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return object;
    }

    /**
     * 组装mediaParams参数
     *
     * @param context 上下文
     * @return mediaParams参数
     */
    public static Object getMediaParams(Context context, String appId) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", appId);
            object.put("app_bundle_id", context.getPackageName());
            object.put("app_version", AppUtil.getVersion(context));
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return object;
    }

    /**
     * 组装deviceParams参数
     *
     * @param context 上下文
     * @return deviceParams参数
     */
    public static Object getDeviceParams(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("os", "android");
            // Empty Build strings are replaced with "unknown", so these keys are always present.
            object.put("os_version",
                    TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "unknown" : android.os.Build.VERSION.RELEASE);
            object.put("model",
                    TextUtils.isEmpty(android.os.Build.MODEL) ? "unknown" : android.os.Build.MODEL);
            object.put("manufacturer",
                    TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? "unknown" : android.os.Build.MANUFACTURER);

            object.put("device_type", 1);
            object.put("screen_width", AppUtil.getScreenW(context));
            object.put("screen_height", AppUtil.getScreenH(context));
            // The density is truncated to int, and a result of -1 leaves dpi out of the request.
            int dpi = (int) AppUtil.getDensity(context);
            if (dpi != -1) {
                object.put("dpi", dpi);
            }
            // Landscape sends 90; every other orientation value, including portrait and undefined,
            // sends 0.
            object.put("orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
            object.put("imei", DeviceUtil.getImei(context));
            object.put("android_id", DeviceUtil.getAndroidId(context));
            object.put("mac", DeviceUtil.deviceMac(context));
            object.put("imsi", DeviceUtil.getIMSI(context));
            object.put("oaid", DeviceUtil.getOaid());
            object.put("ua", getUa(context));
            // Passing a null receiver only returns the current sticky battery intent and registers
            // nothing, so there is nothing to unregister; the result may be null.
            Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Defaults of 0 and 100 apply when the extras are missing. Multiplying before
                // dividing keeps the integer division from truncating to zero: level 45 with scale
                // 50 gives 45*100/50 = 90.
                int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A zero scale would throw ArithmeticException in the integer division, so in that
                // case battery is left out.
                if (scale != 0) {
                    int percent = level * 100 / scale;
                    object.put("battery", percent);
                }
            }
            object.put("ins_pkg", AppUtil.getAdDirectionAppInfo());
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return object;
    }

    /**
     * 组装networkParams参数
     *
     * @param context 上下文
     * @return networkParams参数
     */
    public static Object getNetworkParams(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("connect_type", NetWorkUtils.getNetWorkConnectionType(context));
            object.put("carrier", DeviceUtil.getNSP(context, 0));
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return object;
    }

    /**
     * 组装geoParams参数
     *
     * @param context 上下文
     * @return geoParams参数
     */
    public static Object getGeoParams(Context context) {
        JSONObject object = new JSONObject();
        try {
            double[] location = LocationUtil.getLocation();
            // Sends nothing while both slots still hold the -1 sentinel. A real fix where just one
            // coordinate is exactly -1 still passes this check.
            if (location != null && location.length == 2 && (location[0] != -1 || location[1] != -1)) {
                // Degrees are scaled to millionths and truncated toward zero, so latitude
                // 31.2304567 becomes 31230456; latitude comes from slot 1 and longitude from slot
                // 0.
                object.put("lat", (int) (location[1] * 1000000));
                object.put("lng", (int) (location[0] * 1000000));
                object.put("coord_time", LocationUtil.getGetLocationTime());
            }
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return object;
    }

    public static String getUa(Context context) {
        // Refills when the cache is null or empty, so the first call copies AdConfig.USER_AGENT
        // and later calls return the cached value.
        if (TextUtils.isEmpty(ua)) {
            ua = AdConfig.USER_AGENT;
        }
        return ua;
    }
}
