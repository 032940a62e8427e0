package com.selroren.dsp.view;

import android.app.Activity;
import android.content.Context;

import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.manager.AdDspManager;
import com.selroren.dsp.manager.NativeExpressManager;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.model.AdResModel;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.selroren.madsdk.view.MhNativeExpressAd;

import org.json.JSONObject;

/**
 * Native express (feed) ad: loadAd fetches the slot config once and loads an ad, render hands
 * its view to onRenderSuccess. Its NativeExpressManager keeps the promoted app for the install
 * push and the master coupon ad.
 */
public class NativeExpressAd extends BaseAd {
    private final NativeExpressManager nativeExpressManager;
    private MhNativeExpressAd mhNativeExpressAd;

    public NativeExpressAd(Activity context, String sid, NativeExpressListener nativeExpressListener) {
        this.context = context;
        this.adDspListener = nativeExpressListener;
        adDspManager = new AdDspManager(sid, this);
        nativeExpressManager = new NativeExpressManager(this);
    }

    public Context getContext() {
        return context;
    }

    public AdDspConfig getAdDspConfig() {
        return adDspConfig;
    }

    public NativeExpressListener getNativeExpressListener() {
        return (NativeExpressListener) adDspListener;
    }

    public void loadAd() {
        if (adDspConfig == null) {
            adDspManager.loadConfig();
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void dspAdLoad() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void mhAdLoad() {
        mhNativeExpressAd = new MhNativeExpressAd(context, adDspConfig.ad_id, new MhNativeExpressAd.NativeExpressListener() {
            @Override
            public void onAdReady() {
                invokeReady();
            }

            @Override
            public void onAdShow() {
                invokeShow();
            }

            /**
             * A download ad's click sends the user away to get the app: watch for its install
             * and prepare the install push.
             */
            @Override
            public void onAdClick() {
                invokeClick();
                if (nativeExpressManager.adResModel.actType == 1) {
                    nativeExpressManager.setLeaveSelfTime(System.currentTimeMillis());
                    nativeExpressManager.register();
                    nativeExpressManager.prePareAdPushView();
                }
            }

            @Override
            public void onAdClose() {
                invokeEnd();
            }

            @Override
            public void onAdFailed(String message) {
                invokeFail(message);
            }

            /**
             * The app the ad promotes: {"act","pkg","icon","appName"}.
             */
            @Override
            public void onAdResponse(JSONObject respJson) {
                if (respJson != null) {
                    AdResModel adResModel = nativeExpressManager.adResModel;
                    adResModel.gMaterialJson = respJson;
                    adResModel.actType = respJson.optInt("act");
                    adResModel.pkg = respJson.optString("pkg");
                    adResModel.iconUrl = respJson.optString("icon");
                    adResModel.appName = respJson.optString("appName");
                }
            }
        });
        mhNativeExpressAd.loadAd(adWidth, adHeight);
    }

    /**
     * Hands the loaded ad's view to onRenderSuccess, or calls onRenderFail without one.
     */
    public void render() {
        if (mhNativeExpressAd == null || mhNativeExpressAd.getAdView() == null) {
            getNativeExpressListener().onRenderFail();
            return;
        }
        DspNativeExpressAdView dspNativeExpressAdView = new DspNativeExpressAdView(context, nativeExpressManager);
        dspNativeExpressAdView.addView(mhNativeExpressAd.getAdView());
        nativeExpressManager.setNativeExpressView(dspNativeExpressAdView);
        getNativeExpressListener().onRenderSuccess(dspNativeExpressAdView);
    }

    public void destroy() {
        if (mhNativeExpressAd != null) {
            mhNativeExpressAd.destroy();
        }
        nativeExpressManager.unregister();
    }
}
