package com.selroren.dsp.utils;

import android.content.Context;

import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.model.AdResModel;
import com.selroren.madsdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facade's requests: the slot config, and the event, pop-up and census reports, each sent
 * off the calling thread.
 */
public class HttpUtils {
    /**
     * Per-request outcomes go to the log under this tag, because send gives the caller nothing
     * back.
     */
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Ad event of a slot (AdConstant's codes: "8" start, "10" ready, "1" show, "0" click).
     */
    public static void reportEvent(Context context, String event, AdDspConfig adDspConfig) {
        // Every value goes through encode, so a null becomes an empty parameter rather than the
        // text "null".
        String url = AdConstant.base_url + "report?event=" + encode(event)
                + "&app=" + encode(context.getPackageName());
        // Without a config the slot parameters are left out entirely.
        if (adDspConfig != null) {
            url += "&sid=" + encode(adDspConfig.sid) + "&ad_id=" + encode(adDspConfig.ad_id)
                    + "&adPlatForm=" + encode(adDspConfig.adPlatForm);
        }
        send(url, null);
    }

    /**
     * Step of the install push ("show", "click", "close", "downloadFinish", "installFinish",
     * "active") for the app it promotes.
     */
    public static void reportPopEvent(Context context, String event, AdResModel adResModel) {
        String url = AdConstant.pop_log_url + "event=" + encode(event) + "&app=" + encode(context.getPackageName());
        if (adResModel != null) {
            url += "&pkg=" + encode(adResModel.pkg) + "&appName=" + encode(adResModel.appName);
        }
        send(url, null);
    }

    /**
     * Posts the material of an ad whose app was installed.
     */
    public static void uploadAd(Context context, AdDspConfig adDspConfig, String url, JSONObject material, int type) {
        try {
            // A null config still posts, with empty sid and ad_id.
            JSONObject body = new JSONObject()
                    .put("app", context.getPackageName())
                    .put("sid", adDspConfig == null ? "" : adDspConfig.sid)
                    .put("ad_id", adDspConfig == null ? "" : adDspConfig.ad_id)
                    .put("type", type)
                    .put("material", material);
            send(url, body.toString());
        } catch (JSONException e) {
            Log.e(TAG, e);
        }
    }

    private static void send(final String url, final String body) {
        // A fresh thread per report, so the caller never waits, and a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request(url, body);
                } catch (IOException e) {
                    Log.e(TAG, url, e);
                }
            }
        }).start();
    }

    /**
     * GET (body null) or POST of JSON; the answer's text, or an IOException for any status but 200.
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each to connect and to read, so a stalled server ends the thread with an
            // IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, other 2xx codes included, throws before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            // Runs on every path, including the status and timeout exceptions.
            conn.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // A null value gives an empty string. UTF-8 is always supported, so the catch is not
            // reached in practice.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
