package com.selroren.dsp.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.listener.ADspListener;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.utils.HttpUtils;
import com.selroren.madsdk.util.Log;

/**
 * Fetches a slot's AdDspConfig from AdConstant.config_path + sid on a worker thread and hands it
 * to the ad, or why there is none.
 */
public class AdDspManager {
    private static final String TAG = AdDspManager.class.getSimpleName();
    private final String sid;
    private final ADspListener.BaseListener baseListener;

    public AdDspManager(String sid, ADspListener.BaseListener baseListener) {
        this.sid = sid;
        this.baseListener = baseListener;
    }

    /**
     * Each call starts a new thread and a new request. Callbacks run on that thread, so UI work
     * must be posted to the main thread.
     */
    public void loadConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdDspConfig adDspConfig;
                try {
                    String res = HttpUtils.request(AdConstant.config_path + sid, null);
                    Log.d(TAG, "config", sid, res);
                    adDspConfig = new Gson().fromJson(res, AdDspConfig.class);
                } catch (Exception e) {
                    // valueOf turns a null message into the text "null" rather than passing null
                    // on.
                    baseListener.configFail(String.valueOf(e.getMessage()));
                    return;
                }
                // Gson returns null for an empty response. A config without ad_id also counts as
                // no config.
                if (adDspConfig == null || TextUtils.isEmpty(adDspConfig.ad_id)) {
                    baseListener.configFail("no config for " + sid);
                } else {
                    baseListener.configSuccess(adDspConfig);
                }
            }
        }).start();
    }
}
