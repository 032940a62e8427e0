/*
 * Base for ad views: it receives an AdDspConfig through configSuccess, keeps it, then posts
 * message 0 to a main-thread handler, which reports a START event and runs the DSP load hook. The
 * invoke methods report events through HttpUtils with the stored config and forward them to
 * adDspListener. The load hooks are empty here.
 */
package com.selroren.dsp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.listener.ADspListener;
import com.selroren.dsp.manager.AdDspManager;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.utils.HttpUtils;
import com.selroren.madsdk.util.Log;

class BaseAd implements ADspListener.BaseListener {
    private static final String TAG = BaseAd.class.getSimpleName();
    AdDspManager adDspManager;
    protected Activity context;
    protected AdDspConfig adDspConfig;
    protected ADspListener adDspListener;

    protected int adWidth;
    protected int adHeight;

    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public void setWidth(int width) {
        this.adWidth = width;
    }

    public void setHeight(int height) {
        this.adHeight = height;
    }

    /**
     * Bound to the main looper, so the load hooks run on the UI thread whichever thread calls
     * configSuccess. Code 0 logs and reports START, then falls into case 4. Code 4 loads the DSP
     * ad without a START report. Code 1 runs mhAdLoad, and other codes are ignored.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("adPlatForm:", adDspConfig.adPlatForm);
                    HttpUtils.reportEvent(context, AdConstant.START, adDspConfig);
                    // falls through to load the DSP ad
                case 4:
                    dspAdLoad();
                    break;
                case 1:
                    mhAdLoad();
                    break;
            }
        }
    };

    /**
     * The config is stored before posting, because the handler reads adDspConfig when it logs and
     * reports.
     */
    @Override
    public void configSuccess(AdDspConfig adDspConfig) {
        this.adDspConfig = adDspConfig;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void mhAdLoad() {

    }

    @Override
    public void dspAdLoad() {

    }

    /**
     * The error text is dropped, and listeners get the fixed "No Config Data" message instead.
     */
    @Override
    public void configFail(String error) {
        invokeFail();
    }

    protected void invokeReady() {
        HttpUtils.reportEvent(context, AdConstant.READY, adDspConfig);
        adDspListener.onAdReady();
    }

    protected void invokeEnd() {
        adDspListener.onAdEnd();
    }

    protected void invokeShow() {
        HttpUtils.reportEvent(context, AdConstant.SHOW, adDspConfig);
        if (adDspListener != null)
            adDspListener.onAdShow();
    }

    protected void invokeClick() {
        HttpUtils.reportEvent(context, AdConstant.CLICK, adDspConfig);
        if (adDspListener != null)
            adDspListener.onAdClick();
    }

    protected void invokeFail(String error) {
        if (adDspListener != null)
            adDspListener.onAdFailed(error);
    }

    protected void invokeFail() {
        if (adDspListener != null)
            adDspListener.onAdFailed("No Config Data");
    }
}
