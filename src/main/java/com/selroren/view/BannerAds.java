/*
 * Builds a full-size banner container inside the given AdView and drives a repeating refresh cycle
 * on the AdView's handler. Each run of switchThread starts a worker thread that posts an ad query,
 * takes the first ad listed under the slot's ad id, and posts the view update back to the handler.
 * Rescheduling after a request happens only while AdView.requestFresh is set. The first outcome,
 * success or failure, is reported once as onAdReady or onAdFailed through the shared isFirst flag.
 */
package com.selroren.view;

import android.content.Context;
import android.os.PowerManager;
import android.widget.RelativeLayout;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.widget.BannerContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner广告视图
 */

public class BannerAds {
    AdView adView;
    public BannerContainer adContainer;
    Context context;

    public BannerAds(AdView adView) {
        this.adView = adView;
        this.context = adView.getContext();
        // The container gets the AdView itself as well as its context, and fills the parent, so
        // the banner covers the AdView's whole area.
        adContainer = new BannerContainer(adView.getContext(), adView);
        adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adView.addView(adContainer);
        Log.d("banner initialized");
    }

    public void destroy() {
        if (adContainer != null) {
            adContainer.destroy();
        }
    }

    /**
     * isFirst and reqSeq belong to this single runnable instance, so they persist across cycles
     * and are shared with every worker thread it starts.
     */
    public Runnable switchThread = new Runnable() {

        boolean isFirst = true;
        int reqSeq = 0;

        @Override
        public void run() {
            PowerManager pm = (PowerManager) adContainer.getContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) { // 屏幕不亮时不切换banner
                // While the screen is off, the same runnable is reposted after the normal interval
                // without checking requestFresh, so polling continues until the screen comes back
                // on.
                adView.handler.postDelayed(this, AdConfig.SWITCH_INTERVAL_NORMAL);
                return;
            }

            reqSeq++;
            Log.d("switchThread id " + Thread.currentThread());
            // The network call and JSON parsing run on a new thread so the handler's thread is not
            // blocked; only the view update is posted back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        adView.adSize.setBuildType(1);
                        JSONObject json = AdManager.createAdReqQuery(adView.getContext(), adView.adSize);
                        // Tabs and line breaks become spaces before parsing, e.g. "{\n\"ret\":0}"
                        // is parsed as "{ \"ret\":0}".
                        String res = HttpUtil.httpPost(adView.getContext(), AdConfig.AD_SERVER, json).replaceAll("[\\t\\n\\r]", " ");
                        Log.d("banner", "response " + res);
                        JSONObject resJson = new JSONObject(res);

                        if (resJson == null) {
                            notifyFail();
                            return;
                        }

                        JSONObject dataJson = resJson.optJSONObject("data");
                        // A missing ret defaults to 999, so a reply without it fails just like a
                        // nonzero code.
                        int ret = resJson.optInt("ret", 999);

                        if (dataJson == null || ret != 0) {
                            notifyFail();
                            return;
                        }

                        // Ads are keyed in data by the slot's ad id and only the first is shown,
                        // e.g. data {"slotA":[ad1, ad2]} shows ad1 when getAdid() returns "slotA".
                        JSONArray ja = dataJson.optJSONArray(adView.adSize.getAdid());
                        if (ja != null && ja.length() > 0) {
                            final JSONObject nativeBanner = (JSONObject) ja.get(0);
                            Log.d("banner nativeAd:" + nativeBanner);
                            adView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeBanner);

                            if (isFirst) {
                                adView.notifyEvent("onAdReady", null);
                                isFirst = false;
                            }
                            // removeAllViews and refreshFrame touch views, so they run on the
                            // handler's thread rather than on the worker.
                            adView.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adContainer.removeAllViews();
                                    adContainer.refreshFrame(nativeBanner);
                                }
                            });
                            // The next cycle is scheduled with requestFresh set; after a failure
                            // or exception notifyFail schedules it.
                            if (AdView.requestFresh) {
                                adView.handler.postDelayed(switchThread, AdConfig.SWITCH_INTERVAL_NORMAL);
                            }
                        } else {
                            notifyFail();
                        }
                    } catch (Exception e) {
                        // An exception fails the cycle as an answer without an ad does.
                        Log.e("error", e.getMessage());
                        try {
                            notifyFail();
                        } catch (JSONException ignore) {
                        }
                    }
                }

                // Reports onAdFailed, with hasAd false and the slot id, only if no earlier outcome
                // was reported.
                private void notifyFail() throws JSONException {
                    if (AdView.requestFresh) {
                        adView.handler.postDelayed(switchThread, AdConfig.SWITCH_INTERVAL_NORMAL);
                    }
                    if (isFirst) {
                        adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false)
                                .put("adslot", adView.adSize.getAdid()));
                        isFirst = false;
                    }
                }
            }).start();
        }
    };

}
