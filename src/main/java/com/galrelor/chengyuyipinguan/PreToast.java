package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that replaces the one shown before it; show(context, text, ms) hides it after ms.
 */
public class PreToast {
    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast != null) {
            // A quick repeated call replaces the old toast instead of queueing behind it.
            toast.cancel();
        }
        // The application context keeps the static toast from holding an Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, String text, int ms) {
        show(context, text);
        // The timer cancels only this toast, never a newer one.
        final Toast shown = toast;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.cancel();
            }
        }, ms);
    }
}
