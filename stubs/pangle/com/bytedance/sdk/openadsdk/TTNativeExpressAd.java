/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: a template (express) ad whose creative is a plain view. render()
 * answers on the main thread with onRenderSuccess; attaching the view reports onAdShow, a tap
 * onAdClicked, and its close button the dislike callback.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    private static final String DISLIKE_REASON = "不感兴趣";

    private final AdSlot slot;
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = StandInAdView.create(context, "广告 " + slot.getCodeId(), "×", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, DISLIKE_REASON);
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
                if (listener != null) {
                    listener.onAdShow(view, getInteractionType());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTAdNative.main().post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                float width = slot.getExpressViewAcceptedWidth();
                float height = slot.getExpressViewAcceptedHeight();
                // Reports the accepted size, not a rendered one; height 0 gives half the width
                // (300 → 150).
                listener.onRenderSuccess(view, width, height > 0 ? height : width / 2);
            }
        });
    }

    public int getInteractionType() {
        // A fixed type here; the SDK's depends on the served ad.
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<FilterWord>();
        words.add(new FilterWord(DISLIKE_REASON));
        return words;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
