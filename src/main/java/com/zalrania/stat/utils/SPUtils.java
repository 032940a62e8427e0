package com.zalrania.stat.utils;

import android.content.Context;

public class SPUtils {

    private SPUtils() {

    }

    /**
     * Returns null when key is absent from preferences file name.
     */
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }
}
