package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id for stats (Constant.USER_ID): ANDROID_ID, or a random id when the device has
 * none, saved on first use so it stays the same across starts.
 */
public class GetDeviceId {
    private static final String KEY = "DEVICEID";

    public static String getDeviceId(Context context) {
        String id = (String) SPUtil.get(context, KEY, "");
        if (id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SPUtil.put(context, KEY, id);
        }
        return id;
    }
}
