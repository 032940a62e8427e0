/*
 * Requests one native ad on a background thread at construction and passes its material to the
 * host as JSON in an onAdLoaded event, leaving rendering to the host. The host then calls
 * setNativeAdImpression once the ad is visible, and registerNativeAdClick to make its own views
 * use this object as their touch listener. The screen size in dp that the request thread stores in
 * w and h is reused as the view and request size in click reports.
 */
package com.selroren.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAds implements View.OnTouchListener {

    AdView adView;
    /**
     * Screen width and height in dp. They are 0 until the request thread sets them, so clicks
     * before then report a zero size.
     */
    int w;
    int h;
    /**
     * Set on the first accepted call to setNativeAdImpression, so the impression is reported at
     * most once per instance.
     */
    boolean isShow = false;
    ClickModel clickModel = new ClickModel();

    public final String TAG = "NativeAds";

    public NativeAds(AdView adView) {
        this.adView = adView;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int winH = AppUtil.getMetrics(adView.getContext()).heightPixels;
                int winW = AppUtil.getMetrics(adView.getContext()).widthPixels;
                float winDensity = AppUtil.getMetrics(adView.getContext()).density;
                // The size is given in dp. Example: 1080x1920 pixels at density 3.0 gives w 360
                // and h 640.
                w = (int) (winW / winDensity);
                h = (int) (winH / winDensity);

                adView.adSize.setHeight(h);
                adView.adSize.setWidth(w);
                adView.adSize.setBuildType(0);

                JSONObject json = AdManager.createAdReqQuery(adView.getContext(), adView.adSize);

                Log.d(TAG +" re1:" + json);
                String res = HttpUtil.httpPost(adView.getContext(), AdConfig.AD_SERVER, json);
                res = res.replaceAll("[\\t\\n\\r]", " ");

                try {
                    JSONObject resJson = new JSONObject(res);

                    Log.d(TAG +" res:" + resJson);

                    // optJSONObject returns null when "data" is absent, and the next call then
                    // throws into the catch block.
                    JSONObject dataJson = resJson.optJSONObject("data");

                    JSONArray ja = dataJson.optJSONArray(adView.adSize.getAdid());

                    if (ja != null && ja.length() > 0) {
                        JSONObject nativeAd = (JSONObject) ja.get(0);
                        Log.d("banner nativeAd:" + nativeAd);

                        adView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeAd);

                        JSONObject postJson = new JSONObject();
                        // getInt throws when ad_spec is missing, so such a response ends in
                        // onAdFailed. isDownload is true only when interact_type equals 1.
                        int ad_spec = nativeAd.getInt("ad_spec");
                        postJson.put("ad_spec", ad_spec).put("img_url", nativeAd.optJSONArray("img_url"))
                                .put("icon_url", nativeAd.optString("img2_url"))
                                .put("title", nativeAd.optString("title")).put("description", nativeAd.optJSONArray("description"))
                                .put("mob_adlog", nativeAd.optString("mob_adlog")).put("mob_adtext", nativeAd.optString("mob_adtext"))
                                .put("isDownload",nativeAd.optInt("interact_type")==1)
                                .put("app_package", nativeAd.optString("app_package"));

                        // The video fields are added only when ad_spec equals 5.
                        if (ad_spec == 5) {  // video ad
                            postJson.put("video_url", nativeAd.optString("video_url"))
                                    .put("video_duration", nativeAd.optInt("video_duration"))
                                    .put("video_play_type", nativeAd.optInt("video_play_type"));

                        }
                        Log.d(TAG, "run post Json " + postJson.toString());
                        adView.notifyEvent("onAdLoaded", new JSONObject().put("nativeAds", postJson));

                    } else {
                        // The failure event includes the ad slot id so the host can tell which
                        // request had no ad.
                        adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false).put("adslot", adView.adSize.getAdid()));
                    }
                } catch (Exception e) {
                    Log.d("onAdFailed:e:" + e);
                    // Any parsing or field error gives onAdFailed with a null payload, with no
                    // reason attached.
                    adView.notifyEvent("onAdFailed", null);
                }
            }
        }).start();

    }

    public void setNativeAdImpression(){

        // Needs responseHelper and fires only once. The event and the impression request run on a
        // new thread, so calling this from the UI thread does not block it.
        if(adView.responseHelper != null && !isShow){
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    adView.notifyEvent("onAdShow", new JSONObject());
                    adView.responseHelper.setImpressed(adView.getContext());
                }
            }).start();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Same down/up recording and MIN_CLICK_SPACE_TIME filter as InitialAds, but the size
        // reported is the screen size in dp. Every accepted click is passed to handleActionUrl
        // without checking for a url, and no finish event is sent.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickModel.down_x = motionEvent.getX();
                clickModel.down_y = motionEvent.getY();
                clickModel.raw_down_x = motionEvent.getRawX();
                clickModel.raw_down_y = motionEvent.getRawY();
                clickModel.click_down_time = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                clickModel.up_x = motionEvent.getX();
                clickModel.up_y = motionEvent.getY();
                clickModel.raw_up_x = motionEvent.getRawX();
                clickModel.raw_up_y = motionEvent.getRawY();
                clickModel.click_up_time = System.currentTimeMillis();

                clickModel.viewHeight = h;
                clickModel.viewWidth = w;

                clickModel.reqHeight = h;
                clickModel.reqWidth = w;

                long curTime = System.currentTimeMillis();
                if ((curTime - clickModel.clickTime) < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = curTime;
                    break;
                }

                clickModel.clickTime = curTime;

                adView.notifyEvent("onAdClick",null);

                JSONObject clickJsonObject = adView.responseHelper.getClickJSONObject();

                AdUtil.handleActionUrl(adView.getContext(), adView, clickJsonObject, clickModel);

                break;
            default:
                break;
        }
        return true;
    }

    public void registerNativeAdClick(Context context, ViewGroup container, List<View> clickViews) {
        // A null or empty list registers nothing.
        if (clickViews == null || clickViews.size() <= 0) {
            return;
        }
        for (int i = 0; i < clickViews.size(); i++) {
            // Each view's earlier touch listener is replaced by this object.
            clickViews.get(i).setOnTouchListener(null);
            clickViews.get(i).setOnTouchListener(this);
        }

    }
}
