/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: every load answers asynchronously on the main thread, with an ad, or
 * with onError for an empty code id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_CODE_ID_EMPTY = 40004;

    /** The main thread, where every answer is delivered. */
    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    private static boolean isEmpty(AdSlot slot) {
        return slot == null || slot.getCodeId() == null || slot.getCodeId().length() == 0;
    }

    private static final String EMPTY = "code id is empty";

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                // Apart from an empty code id nothing fails here; the SDK can also answer onError,
                // as when no ad fills.
                if (isEmpty(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, EMPTY);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, slot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, EMPTY);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                // Reported right after the load here; the SDK waits until the video is downloaded.
                listener.onRewardVideoCached();
            }
        });
    }

    /** Answers at once (well inside the timeout), so onTimeout is not called. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, EMPTY);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, EMPTY);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }
}
