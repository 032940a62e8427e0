package com.selroren.dsp.listener;

/*
 * 开屏广告回调函数.
 */
public interface SplashAdListener extends ADspListener {

    void onAdExposure();
}
