package com.selroren.dsp.view;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.listener.RewardAdListener;
import com.selroren.dsp.manager.AdDspManager;
import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.view.AdView;

import org.json.JSONObject;

/**
 * Reward video: built, it fetches the slot config and then tells onVideoCached; loadRewardVideo
 * has the plugin fetch the video and play it in its own Activity, turned as setOrientation says.
 */
public class RewardVideoAd extends BaseAd {
    /**
     * True from loadRewardVideo until mhAdLoad starts. This lets dspAdLoad tell a preload apart
     * from a show.
     */
    private boolean show;
    private int orientation = AdConstant.VERTICAL;
    private AdView adView;

    public RewardVideoAd(Activity context, String sid, RewardAdListener rewardAdListener) {
        this.context = context;
        this.adDspListener = rewardAdListener;
        adDspManager = new AdDspManager(sid, this);
        // The config is fetched as soon as the ad is built. Until it arrives, loadRewardVideo
        // fails.
        adDspManager.loadConfig();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Plays the preloaded ad. Posted, so the orientation and size set right after it still apply.
     */
    public void loadRewardVideo() {
        if (adDspConfig == null) {
            // With no config yet, this fails at once instead of waiting for one.
            invokeFail();
            return;
        }
        show = true;
        handler.sendEmptyMessage(4);
    }

    /**
     * Reward videos come from the plugin alone: first the preload ends, then a show loads it.
     */
    @Override
    public void dspAdLoad() {
        if (show) {
            handler.sendEmptyMessage(1);
        } else {
            ((RewardAdListener) adDspListener).onVideoCached();
        }
    }

    @Override
    public void mhAdLoad() {
        // Reset so that a later dspAdLoad with no show pending reports onVideoCached again.
        show = false;
        final Application application = context.getApplication();
        // A new turner is registered for every load. It is removed only when the ad fails or
        // closes.
        final Application.ActivityLifecycleCallbacks turner = new ActivityTurner();
        application.registerActivityLifecycleCallbacks(turner);
        adView = new AdView(context, AdSize.RewardVideoAds, adDspConfig.ad_id, new AdView.AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
                invokeReady();
            }

            @Override
            public void onAdShow() {
                invokeShow();
            }

            @Override
            public void onAdClick() {
                invokeClick();
            }

            @Override
            public void onAdFailed(String message) {
                application.unregisterActivityLifecycleCallbacks(turner);
                invokeFail(message);
            }

            @Override
            public void onAdClose() {
                application.unregisterActivityLifecycleCallbacks(turner);
                invokeEnd();
            }

            @Override
            public void onAdEvent(JSONObject json) {
                // Only the "onAdVideoComplete" method reaches the listener. Other events are
                // ignored, and a missing method reads as "".
                if (json.optString("method").equals("onAdVideoComplete")) {
                    ((RewardAdListener) adDspListener).onAdVideoComplete();
                }
            }
        });
        adView.loadAd(adWidth, adHeight);
    }

    /**
     * Turns the Activity the plugin plays the video in (the one started after the load) to the
     * orientation asked for.
     */
    private class ActivityTurner implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // The caller's Activity keeps its orientation. Every other Activity resumed while the
            // turner is registered gets turned.
            if (activity != context) {
                // Any value other than HORIZONTAL gives portrait.
                activity.setRequestedOrientation(orientation == AdConstant.HORIZONTAL
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
