package com.selroren.dsp.listener;

public interface AdPushListener {
    /**
     * Called on the main thread once use of the installed app passes 30 seconds.
     */
    void onReward();
}
