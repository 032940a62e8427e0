/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: a reward video that plays nothing. Showing it reports, on the main
 * thread and in this order, onAdShow, onVideoComplete, onRewardVerify(true, amount, name) and
 * onAdClose.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        final RewardAdInteractionListener l = listener;
        TTAdNative.main().post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                l.onAdShow();
                l.onVideoComplete();
                // Always verified here, with the slot's amount and name; the SDK's verdict can be
                // false.
                l.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
                l.onAdClose();
            }
        });
    }
}
