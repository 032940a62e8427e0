package com.selroren.dsp.listener;

import com.selroren.dsp.model.AdDspConfig;

/**
 * Callbacks every facade ad gives its app listener.
 */
public interface ADspListener {

    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdFailed(String error);

    void onAdEnd();

    /**
     * What a facade ad gets from AdDspManager: the slot config, or why there is none; then which
     * path loads the ad.
     */
    interface BaseListener {
        /**
         * configSuccess and configFail arrive on AdDspManager's worker thread, not the main
         * thread.
         */
        void configSuccess(AdDspConfig adDspConfig);

        void configFail(String error);

        void mhAdLoad();

        void dspAdLoad();
    }
}
