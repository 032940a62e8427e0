package com.selroren.madsdk.util;

/**
 * The SDK's log: every call joins its arguments with spaces under one tag.
 */
public class Log {

    private static final String TAG = "selroren";

    public static void d(Object... args) {
        android.util.Log.d(TAG, join(args));
    }

    public static void logd(Object... args) {
        d(args);
    }

    public static void w(Object... args) {
        android.util.Log.w(TAG, join(args));
    }

    public static void e(Object... args) {
        android.util.Log.e(TAG, join(args));
    }

    /**
     * A null array gives "". A Throwable is written as its full stack trace, and any other value
     * goes through String.valueOf, so null prints as "null".
     */
    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                // A space goes before every argument except the first.
                if (sb.length() > 0) sb.append(' ');
                sb.append(arg instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
            }
        }
        return sb.toString();
    }
}
