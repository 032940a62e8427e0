package com.selroren.dsp.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.manager.AdDspManager;
import com.selroren.dsp.manager.MhAdManagerHolder;
import com.selroren.dsp.manager.NativeExpressManager;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.model.AdResModel;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.selroren.madsdk.view.MhNativeExpressAd;

import java.util.List;

import org.json.JSONObject;

/**
 * Native express (feed) ad: loadAd fetches the slot config once and loads an ad (from GDT or the
 * plugin, as the config says), render hands its view to onRenderSuccess. Its NativeExpressManager
 * keeps the promoted app for the install push and the master coupon ad.
 */
public class NativeExpressAd extends BaseAd {
    /**
     * Each ad keeps one manager for its whole life: every rendered view and every download click
     * share it.
     */
    private final NativeExpressManager nativeExpressManager;
    /**
     * After a load only one of these two is set: dspAdLoad clears the plugin ad and mhAdLoad
     * clears the GDT view, so render uses whichever source loaded last.
     */
    private MhNativeExpressAd mhNativeExpressAd;
    private NativeExpressADView gdtAdView;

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

    /**
     * Only the first call fetches the config. Later calls reuse it and post message 4 to the
     * handler directly.
     */
    public void loadAd() {
        if (adDspConfig == null) {
            adDspManager.loadConfig();
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * A slot the config gives to GDT loads there; any other through the plugin.
     */
    @Override
    public void dspAdLoad() {
        if (!AdDspConfig.GDT.equals(adDspConfig.adPlatForm)) {
            handler.sendEmptyMessage(1);
            return;
        }
        // Cleared so that a plugin ad from an earlier load can't be rendered in place of this GDT
        // load.
        mhNativeExpressAd = null;
        new NativeExpressAD(context, new ADSize(adWidth, adHeight), MhAdManagerHolder.appId, adDspConfig.ad_id,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // loadAD(1) asks for a single ad, so only the first view is kept.
                        gdtAdView = list.get(0);
                        invokeReady();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        getNativeExpressListener().onRenderFail();
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        // GDT calls this after render() asks gdtAdView to render, so both sources
                        // end in rendered().
                        rendered(view);
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        invokeShow();
                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        clicked();
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        invokeEnd();
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView view) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView view) {
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // The GDT error message goes on to invokeFail, just as the plugin's
                        // failure message does.
                        invokeFail(error.getErrorMsg());
                    }
                }).loadAD(1);
    }

    @Override
    public void mhAdLoad() {
        gdtAdView = null;
        mhNativeExpressAd = new MhNativeExpressAd(context, adDspConfig.ad_id, new MhNativeExpressAd.NativeExpressListener() {
            @Override
            public void onAdReady() {
                invokeReady();
            }

            @Override
            public void onAdShow() {
                invokeShow();
            }

            @Override
            public void onAdClick() {
                clicked();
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
                // A null response leaves the previous app's fields in place. Missing keys read as
                // 0 or "" through opt*.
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
     * A download ad's click sends the user away to get the app: watch for its install and
     * prepare the install push.
     */
    private void clicked() {
        invokeClick();
        // Only actType 1 starts the install watch. Any other type only reports the click.
        if (nativeExpressManager.adResModel.actType == 1) {
            // Marks when the user left the app, before the receiver is registered and the push is
            // prepared.
            nativeExpressManager.setLeaveSelfTime(System.currentTimeMillis());
            nativeExpressManager.register();
            nativeExpressManager.prePareAdPushView();
        }
    }

    /**
     * Hands the loaded ad's view to onRenderSuccess (GDT renders first), or calls onRenderFail
     * without one.
     */
    public void render() {
        if (gdtAdView != null) {
            gdtAdView.render();
        } else if (mhNativeExpressAd != null && mhNativeExpressAd.getAdView() != null) {
            rendered(mhNativeExpressAd.getAdView());
        } else {
            getNativeExpressListener().onRenderFail();
        }
    }

    private void rendered(View adView) {
        // Every render wraps the view in a new DspNativeExpressAdView, and the manager is pointed
        // at the newest one.
        DspNativeExpressAdView dspNativeExpressAdView = new DspNativeExpressAdView(context, nativeExpressManager);
        dspNativeExpressAdView.addView(adView);
        nativeExpressManager.setNativeExpressView(dspNativeExpressAdView);
        getNativeExpressListener().onRenderSuccess(dspNativeExpressAdView);
    }

    /**
     * Also undoes the register that a download click makes in clicked().
     */
    public void destroy() {
        if (mhNativeExpressAd != null) {
            mhNativeExpressAd.destroy();
        }
        nativeExpressManager.unregister();
    }
}
