package com.galrelor.chengyuyipinguan;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the Pangle (TT) ad manager, set up once at app start with Constant.APPID.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdSdk.init(context, Constant.APPID);
    }

    /**
     * Call init first; this returns whatever manager the SDK holds.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
