package com.selroren.dsp.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.selroren.dsp.listener.SplashAdListener;
import com.selroren.dsp.manager.AdDspManager;
import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.view.AdView;

import org.json.JSONObject;

/**
 * Splash ad: loadInitial fetches the slot config, then the plugin shows the splash in the
 * container. It ends once, when its countdown finishes or it is closed.
 */
public class SplashAd extends BaseAd {
    private ViewGroup container;
    private AdView adView;
    /**
     * Set by the first end(), so the view is destroyed and invokeEnd runs only once.
     */
    private boolean ended;

    public SplashAd(Activity context, String sid, SplashAdListener splashAdListener) {
        this.context = context;
        this.adDspListener = splashAdListener;
        adDspManager = new AdDspManager(sid, this);
    }

    public void loadInitial(ViewGroup container) {
        this.container = container;
        adDspManager.loadConfig();
    }

    /**
     * Splashes come from the plugin alone.
     */
    @Override
    public void dspAdLoad() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void mhAdLoad() {
        adView = new AdView(context, AdSize.InitialAds, adDspConfig.ad_id, new AdView.AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
                invokeReady();
            }

            @Override
            public void onAdShow() {
                invokeShow();
                ((SplashAdListener) adDspListener).onAdExposure();
            }

            @Override
            public void onAdClick() {
                invokeClick();
            }

            @Override
            public void onAdFailed(String message) {
                invokeFail(message);
            }

            @Override
            public void onAdClose() {
                end();
            }

            @Override
            public void onAdEvent(JSONObject json) {
                // A "needFinish" event ends the splash in the same way as a close.
                if (json.optString("method").equals("onEvent") && json.optString("data").contains("needFinish")) {
                    end();
                }
            }
        });
        // The splash fills the container that loadInitial stored.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.loadAd();
    }

    private void end() {
        // A close and a needFinish event can both arrive. Only the first one counts.
        if (!ended) {
            ended = true;
            adView.destroy();
            invokeEnd();
        }
    }
}
