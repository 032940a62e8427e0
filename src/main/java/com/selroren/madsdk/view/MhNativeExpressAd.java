/*
 * Waits until loadAd supplies a width and height before creating an express-style AdView, then
 * relays its lifecycle callbacks one-to-one to a NativeExpressListener. The constructor only
 * stores the context, ad id and listener. loadAd checks these, builds the AdView and starts
 * loading it. getAdView returns that view, and destroy releases it when one exists.
 */
package com.selroren.madsdk.view;

import android.content.Context;
import android.text.TextUtils;

import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MhNativeExpressAd {
    public static final String TAG = MhNativeExpressAd.class.getSimpleName();
    private NativeExpressListener nativeExpressListener;
    private Context context;
    private String adId;
    private AdView adView;

    public MhNativeExpressAd(Context context, String adId, NativeExpressListener nativeExpressListener) {
        this.context = context;
        this.adId = adId;
        this.nativeExpressListener = nativeExpressListener;
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void loadAd(int w, int h) {

        // A missing context, an empty or null id, or a null listener makes loadAd return silently.
        // No AdView is built, no failure callback fires, and adView keeps its previous value.
        if (context == null || TextUtils.isEmpty(adId) || nativeExpressListener == null) {
            return;
        }

        // Each passing call builds a new AdView and overwrites the field. The callbacks use the
        // listener without null checks because the guard above has already confirmed it is set.
        adView = new AdView(context, AdSize.NativeExpressAds, adId, new AdView.AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
                nativeExpressListener.onAdReady();
            }

            @Override
            public void onAdShow() {
                nativeExpressListener.onAdShow();
            }

            @Override
            public void onAdClick() {
                nativeExpressListener.onAdClick();
            }

            @Override
            public void onAdFailed(String message) {
                nativeExpressListener.onAdFailed(message);
            }

            @Override
            public void onAdClose() {
                nativeExpressListener.onAdClose();
            }

            @Override
            public void onAdEvent(JSONObject json) {
                // Only onEvent messages are handled, and their data string is parsed again here.
                // If common_event_code is present, optJSONObject passes it on, or passes null when
                // its value is not an object. A malformed data string is dropped without any
                // callback.
                if (json.optString("method").equals("onEvent")) {
                    try {
                        JSONObject data = new JSONObject(json.optString("data"));
                        Log.d("callback", data);
                        if (data.has("common_event_code")) {
                            nativeExpressListener.onAdResponse(data.optJSONObject("common_event_code"));
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });
        // The width and height go straight to AdView.loadAd. Readiness arrives later through
        // onAdReady.
        adView.loadAd(w, h);

    }

    /**
     * Returns null until loadAd has passed its checks and created a view.
     */
    public AdView getAdView() {
        return adView;
    }

    public interface NativeExpressListener {
        /**
         * ready callBack
         */
        void onAdReady();

        /**
         * impr callBack
         */
        void onAdShow();

        /**
         * click callBack
         */
        void onAdClick();

        /**
         * adClose
         */
        void onAdClose();

        /**
         * error
         */
        void onAdFailed(String message);

        /**
         * 流量下发回调
         *
         * @param respJson 下发参数
         */
        void onAdResponse(JSONObject respJson);
    }

}
