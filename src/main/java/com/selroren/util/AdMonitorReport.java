package com.selroren.util;

import android.content.Context;
import android.text.TextUtils;

import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.DeviceUtil;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMonitorReport {

    /**
     * Each call starts its own thread so the pings stay off the calling thread. Step 0 reports the
     * "durl" list as action 102003 and step 1 the "dfurl" list as 102000; any other step sends
     * nothing.
     */
    public static void reportDownloadEvent(final JSONObject jsonObject, final int step) {
        Log.d("reportDownloadEvent", jsonObject);
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (step == 0) {
                    try {
                        JSONArray downloading = jsonObject.optJSONArray("durl");
                        Log.d("reportDownloadEvent", downloading);
                        if (downloading != null && downloading.length() > 0) {
                            arrayReport(downloading, jsonObject, 102003);
                        }
                    } catch (JSONException e) {
                        Log.e(e.getCause());
                    }
                } else if (step == 1) {
                    try {
                        JSONArray download = jsonObject.optJSONArray("dfurl");
                        if (download != null && download.length() > 0) {
                            arrayReport(download, jsonObject, 102000);
                        }
                    } catch (JSONException e) {
                        Log.e(e.getCause());
                    }
                }
            }
        }).start();
    }

    /**
     * A JSONException from reading one entry stops the loop, so the URLs after it are not pinged.
     */
    private static void arrayReport(JSONArray array, JSONObject jsonObject, int action_id) throws JSONException {
        if (array == null || array.length() <= 0)
            return;
        for (int i = 0; i < array.length(); i++) {
            String url = array.getString(i);
            // Blank or whitespace-only entries are skipped instead of being pinged.
            if (url.trim().equalsIgnoreCase("")) {
                continue;
            }
            // Without a "clickId" key the __CLICK_ID__ macro is replaced by an empty string.
            String click_id = "";
            if (jsonObject.has("clickId")) {
                click_id = jsonObject.optString("clickId");
            }
            String packageName = jsonObject.optString("pkg");
            // The timestamp is taken per URL, so entries in one list can carry different times.
            String newMonitor = url.replaceAll("__ACTION_ID__", String.valueOf(action_id))
                    .replaceAll("__CLICK_ID__", click_id)
                    .replaceAll("__LOCAL_TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
            // Without a package name, __DP_NAME__ stays in the URL unchanged.
            newMonitor = TextUtils.isEmpty(packageName) ?
                    newMonitor.replaceAll("__DP_NAME__", "__DP_NAME__") :
                    newMonitor.replaceAll("__DP_NAME__", packageName);
            HttpUtil.httpDirectPing(newMonitor, AdConfig.USER_AGENT);
        }
    }

    public static void reportInstallEvent(final JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray installed = jsonObject.optJSONArray("iurl");
                    if (installed != null && installed.length() > 0) {
                        arrayReport(installed, jsonObject, 102001);
                    }
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        }).start();
    }

    public static void handleVideoMonitor(JSONObject jsonObject, Context context, String monitor_type) {
        // Both "monitor" and "content" must be present; optJSONObject returns null otherwise and
        // the chained call throws NullPointerException. A missing "vduration" gives 0.
        JSONArray monitor_array = jsonObject.optJSONObject("monitor").optJSONArray(monitor_type);
        int duration = jsonObject.optJSONObject("content")
                .optInt("vduration", 0);
        handleVideoMonitor(context, monitor_array, duration);
    }

    /**
     * Runs on the calling thread, unlike the report methods, which start their own. Apart from
     * duration, every video macro gets a fixed value.
     */
    public static void handleVideoMonitor(Context context, JSONArray array, int duration) {

        if (array == null || array.length() <= 0)
            return;
        for (int i = 0; i < array.length(); i++) {
            String monitor = array.optString(i);
            if (!TextUtils.isEmpty(monitor)) {
                String track = monitor.replaceAll("__VIDEO_TIME__", String.valueOf(duration))
                        .replaceAll("__BEGIN_TIME__", String.valueOf(0))
                        .replaceAll("__PLAY_FIRST_FRAME__", String.valueOf(0))
                        .replaceAll("__SCENE__", "1")
                        .replaceAll("__TYPE__", String.valueOf(1))
                        .replaceAll("__BEHAVIOR__", String.valueOf(1))
                        .replaceAll("__STATUS__", String.valueOf(0));
                HttpUtil.httpPing(context, track);
            }
        }
    }

    /**
     * 通过接口返回的数据 组装点击的事件数据
     */
    private static String getPosJson(float x_down, float y_down, float x_up, float y_up) {
        // Values are stored as strings, so 12.5f becomes "12.5" rather than a JSON number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("down_x", String.valueOf(x_down));
            jsonObject.put("down_y", String.valueOf(y_down));
            jsonObject.put("up_x", String.valueOf(x_up));
            jsonObject.put("up_y", String.valueOf(y_up));
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
        return jsonObject.toString();
    }

    public static String replaceClickUrl(Context context, String url, ClickModel clickModel) {

        // 组装事件数据
        String location = getPosJson(clickModel.raw_down_x, clickModel.raw_down_y, clickModel.raw_up_x, clickModel.raw_up_y);
        String offset = getPosJson(clickModel.down_x, clickModel.down_y, clickModel.up_x, clickModel.up_y);
        String packageName = context.getPackageName();
        // Zero request sizes leave their macros in place. The int casts truncate, so a down_x of
        // 37.8 gives 37. __OFFSET_X__/__OFFSET_Y__ repeat the down point. The coordinate
        // placeholders in braces are escaped because replaceAll takes a regex.
        String newMonitor = url.replaceAll("__REQ_WIDTH__", clickModel.reqWidth == 0 ? "__REQ_WIDTH__" : String.valueOf(clickModel.reqWidth))
                .replaceAll("__REQ_HEIGHT__", clickModel.reqHeight == 0 ? "__REQ_HEIGHT__" : String.valueOf(clickModel.reqHeight))
                .replaceAll("__WIDTH__", String.valueOf(clickModel.viewWidth))
                .replaceAll("__HEIGHT__", String.valueOf(clickModel.viewHeight))
                .replaceAll("__DOWN_X__", String.valueOf((int) clickModel.down_x))
                .replaceAll("__DOWN_Y__", String.valueOf((int) clickModel.down_y))
                .replaceAll("__UP_X__", String.valueOf((int) clickModel.up_x))
                .replaceAll("__UP_Y__", String.valueOf((int) clickModel.up_y))
                .replaceAll("\\{ABSOLUTE_COORD\\}", location)
                .replaceAll("\\{RELATIVE_COORD\\}", offset)
                .replaceAll("\\{UUID\\}", DeviceUtil.getImei(context))
                .replaceAll("__EVENT_TIME_START__", String.valueOf(clickModel.click_down_time))
                .replaceAll("__EVENT_TIME_END__", String.valueOf(clickModel.click_up_time))
                .replaceAll("__OFFSET_X__", String.valueOf((int) clickModel.down_x))
                .replaceAll("__OFFSET_Y__", String.valueOf((int) clickModel.down_y))
                .replaceAll("_TS_", String.valueOf(System.currentTimeMillis()))
                .replaceAll("__LOCAL_TIMESTAMP__", String.valueOf(System.currentTimeMillis()));

        newMonitor = TextUtils.isEmpty(packageName) ?
                newMonitor.replaceAll("__DP_NAME__", "__DP_NAME__") :
                newMonitor.replaceAll("__DP_NAME__", packageName);
        // Worked example: down at 1000 and up at 1150 give a duration of 150.
        newMonitor = newMonitor
                .replaceAll("__CLICK_DURATION__", String.valueOf(clickModel.click_up_time - clickModel.click_down_time));

        double[] lonlat = LocationUtil.getLocation();
        // Index 0 is longitude and 1 latitude; -1.0 in either marks an unknown fix, and then
        // {LATITUDE} and {LONGITUDE} stay unreplaced.
        if (lonlat != null && lonlat.length == 2 && lonlat[0] != -1.0 && lonlat[1] != -1.0) {
            newMonitor = newMonitor.replaceAll("\\{LATITUDE\\}", String.valueOf(lonlat[1]))
                    .replaceAll("\\{LONGITUDE\\}", String.valueOf(lonlat[0]));
        }
        return newMonitor;
    }


    public static void reportClickEvent(final Context context, final JSONObject jsonObject, final ClickModel clickModel) {
        Log.d("click monitor", "reportClickEvent", jsonObject.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = jsonObject.optJSONArray("curl");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Without a click model the URLs are pinged as received, with their
                            // macros unreplaced.
                            if (clickModel != null) {
                                String click_url = replaceClickUrl(context, array.getString(i), clickModel);
                                Log.d("click monitor url", click_url);
                                HttpUtil.httpPing(context, click_url);
                            } else {
                                Log.d("click monitor url", array.getString(i));
                                HttpUtil.httpPing(context, array.getString(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void reportActiveEvent(final JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("reportActiveEvent", jsonObject);
                    JSONArray activated = jsonObject.optJSONArray("aurl");
                    Log.d("reportActiveEvent", activated);
                    if (activated != null && activated.length() > 0) {
                        arrayReport(activated, jsonObject, 102002);
                    }
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        }).start();
    }

    public static void webLoadFinishTracking(Context context, List<String> link, String currentUrl, String originalLink) {
    }

    public static void webLoadCloseTracking(Context context, List<String> link, String currentUrl, String originalLink, long redirect_start) {
    }

    public static void webActionTracking(Context context, List<String> link, int action_id) {
    }
}
