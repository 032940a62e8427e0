package com.selroren.util;

import android.content.Context;
import android.text.TextUtils;

import com.selroren.madsdk.util.Log;
import com.selroren.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps what an AdView's current material says about impressions, clicks and video. Material keys:
 * imp_url[] (impression pings), click_url (landing page or download), interact_type (the click's act:
 * 0 landing page, 1 download, 2 browser), app_package, click_id, and the tracking lists copied into the
 * click's extra: curl[] (click), durl[] (download started), dfurl[] (download finished), iurl[]
 * (installed), aurl[] (activated). A reward video's material also holds its "video" object.
 */
public class AdsResponseHelper {

    private static final String[] TRACKERS = {"curl", "durl", "dfurl", "iurl", "aurl"};

    private JSONArray impressionUrls = new JSONArray();
    private boolean impressed;
    private JSONObject clickJson = new JSONObject();
    private JSONObject videoJson = new JSONObject();

    /**
     * Takes a new material: its impression pings (sent once, by setImpressed) and its click data
     * {url, extra{act, curl[], durl[], dfurl[], iurl[], aurl[], clickId, pkg}}.
     */
    public synchronized void setImpressionAndClickFromNativeMaterial(JSONObject material) {
        JSONObject click = new JSONObject();
        try {
            JSONObject extra = new JSONObject();
            extra.put("act", material.optInt("interact_type"));
            for (String key : TRACKERS) {
                extra.put(key, material.optJSONArray(key));
            }
            if (material.has("click_id")) {
                extra.put("clickId", material.optString("click_id"));
            }
            extra.put("pkg", material.optString("app_package"));
            click.put("url", material.optString("click_url"));
            click.put("extra", extra);
        } catch (JSONException e) {
            Log.e(e);
        }
        JSONArray imp = material.optJSONArray("imp_url");
        impressionUrls = imp == null ? new JSONArray() : imp;
        impressed = false;
        clickJson = click;
    }

    /**
     * Sends the current material's impression pings, once, off the calling thread.
     */
    public void setImpressed(final Context context) {
        final JSONArray urls;
        synchronized (this) {
            if (impressed) {
                return;
            }
            impressed = true;
            urls = impressionUrls;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        HttpUtil.httpPing(context, url);
                    }
                }
            }
        }).start();
    }

    public synchronized JSONObject getClickJSONObject() {
        return clickJson;
    }

    public synchronized void setVideoObject(JSONObject material) {
        JSONObject video = material.optJSONObject("video");
        videoJson = video == null ? new JSONObject() : video;
    }

    public synchronized JSONObject getVideoJSONObject() {
        return videoJson;
    }
}
