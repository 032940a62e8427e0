/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: init keeps the app id and gives the one ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static TTAdManager init(Context context, String appId) {
        manager = new TTAdManager(appId);
        return manager;
    }

    /** null until init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
