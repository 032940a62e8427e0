package com.selroren.dsp.listener;

/*
 * 激励视频广告回调函数.
 */
public interface RewardAdListener extends ADspListener {

    void onAdVideoComplete();

    void onVideoCached();
}
