/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: a splash ad whose creative is a plain view. Attached, it reports
 * onAdShow and ends after SHOW_MILLIS with onAdTimeOver (unless skipped or taken off screen first);
 * its skip button reports onAdSkip, a tap onAdClicked.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {
    public static final long SHOW_MILLIS = 3000;

    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean ended;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, AdSlot slot) {
        view = StandInAdView.create(context, "开屏广告 " + slot.getCodeId(), "跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended && listener != null) {
                    ended = true;
                    listener.onAdSkip();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, getInteractionType());
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reported after the host has finished attaching (it may set the listener last).
                TTAdNative.main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ended && listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                    }
                });
                TTAdNative.main().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ended && listener != null) {
                            ended = true;
                            listener.onAdTimeOver();
                        }
                    }
                }, SHOW_MILLIS);
            }

            /** A splash taken off screen stops counting. */
            @Override
            public void onViewDetachedFromWindow(View v) {
                ended = true;
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        // A fixed type here; the SDK's depends on the served ad.
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
