package com.selroren.dsp.manager;

import android.content.Context;

import com.selroren.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the SDK up once, at application start: the plugin learns the app id, and reads the
 * installed packages and the package list it checks against.
 */
public class MhAdManagerHolder {
    /**
     * The app id init was given; the GDT slots are loaded under it too.
     */
    public static String appId = "";

    /**
     * Stores appId before the preload call, so the field is set even if building the JSON fails.
     * The plugin always gets the application context.
     */
    public static void init(Context context, String appId) {
        MhAdManagerHolder.appId = appId;
        try {
            AdView.onPreLoad(context.getApplicationContext(), new JSONObject().put("shellV", 1.0).put("appSid", appId));
        } catch (JSONException ignored) {
        }
    }
}
