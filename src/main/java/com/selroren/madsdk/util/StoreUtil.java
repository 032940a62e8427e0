package com.selroren.madsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Params live in SharedPreferences files (multiProcess: shared across the app's processes);
 * the cache only in memory, for this process's life.
 */
public class StoreUtil {
    /**
     * Only touched through the synchronized accessors, so every access holds the class lock.
     */
    private static final Map<String, String> cache = new HashMap<>();

    public static String getParam(Context context, String file, String key, boolean multiProcess) {
        // A missing key reads as "", so an empty stored value and an absent one look the same.
        return prefs(context, file, multiProcess).getString(key, "");
    }

    public static void writeParam(Context context, String file, String key, String value, boolean multiProcess) {
        // apply() writes to disk in the background. The new value can be read in this process at
        // once.
        prefs(context, file, multiProcess).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context, String file, boolean multiProcess) {
        return context.getApplicationContext().getSharedPreferences(file,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static synchronized void setCache(String key, String value) {
        cache.put(key, value);
    }

    public static synchronized String getCache(String key) {
        return cache.get(key);
    }
}
