/*
 * Requests one reward video ad on a background thread at construction. If the first listed ad has
 * a "video" object, it stores the tracking and video data in the AdView's responseHelper, reports
 * onAdReady, and starts a proxy activity that is told to open AppActivity. The AdView is passed to
 * that activity through the static AppActivity.adView field, which is set before the start. Every
 * other outcome reports onAdFailed.
 */
package com.selroren.view;

import android.content.Context;
import android.content.Intent;

import com.selroren.AdView;
import com.selroren.AppActivity;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardVideoView {
    private static final String TAG = "RewardVideoView";

    Context mContext;
    AdView adView;

    public RewardVideoView(AdView adView) {
        Log.d(TAG, "RewardVideoView: ");
        mContext = adView.getContext();

        this.adView = adView;

        new Thread(reqRunnable).start();
    }


    /**
     * Sends the screen size in dp, as the other ad views do. Example: 1080x1920 at density 3.0 is
     * sent as 360 by 640.
     */
    Runnable reqRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int winH = AppUtil.getMetrics(mContext).heightPixels;
                int winW = AppUtil.getMetrics(mContext).widthPixels;
                float winDensity = AppUtil.getMetrics(mContext).density;
                adView.adSize.setHeight((int) (winH / winDensity));
                adView.adSize.setWidth((int) (winW / winDensity));
                adView.adSize.setBuildType(0);

                JSONObject json = AdManager.createAdReqQuery(mContext, adView.adSize);

                Log.d(TAG, "run: req" + json);

                String res = HttpUtil.httpPost(mContext, AdConfig.AD_SERVER, json);
                res = res.replaceAll("[\\t\\n\\r]", " ");

                Log.d(TAG, "run: res" + res);

                JSONObject resJson = new JSONObject(res);
                // A missing "data" object throws, which leads to the catch block and onAdFailed
                // with the error message.
                JSONObject dataJson = resJson.getJSONObject("data");
                JSONArray ja = dataJson.optJSONArray(adView.adSize.getAdid());

                if (ja != null && ja.length() > 0) {
                    JSONObject nativeAd = (JSONObject) ja.get(0);

                    JSONObject videoNative = nativeAd.optJSONObject("video");
                    // An ad without a "video" object is treated the same as no ad.
                    if(videoNative != null ){

                        Log.d(TAG, "reward nativeAd:" + nativeAd);
                        adView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeAd);
                        adView.responseHelper.setVideoObject(nativeAd);
                        adView.notifyEvent("onAdReady",null);

                        // The activity is started only when hasAppActivity is true. Otherwise
                        // onAdReady has already been sent, but no screen opens.
                        if(AdUtil.hasAppActivity(adView.getContext())){
                            Intent intent = new Intent();
                            intent.setClassName(adView.getContext(), AdUtil.getProxyActivityName());
                            intent.putExtra(AdConfig.NEXT_ACTIVITY,AppActivity.class.getName());
                            // Lets startActivity work from a background thread even when the
                            // AdView's context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Set before startActivity so the value is already in place when the
                            // activity starts.
                            AppActivity.adView = adView;
                            adView.getContext().startActivity(intent);
                        }
                    }else {
                        adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
                    }
                } else {

                    adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
                }
            } catch (Exception e) {
                try {
                    adView.notifyEvent("onAdFailed", new JSONObject().put("err", e.getMessage()));
                } catch (Exception ex) {
                }
                Log.d(e);

            }
        }
    };

    public void destroy() {
    }
}
