package com.selroren.madsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selroren.madsdk.util.Log;

import java.lang.reflect.Method;

/**
 * The host Activity the ad plugin opens (com.selroren.util.AdUtil.getProxyActivityName()) for a
 * reward video or a landing page: it runs the plain class that the "next_activity" extra names
 * (com.selroren.AppActivity, built with this Activity) through onCreate, onKeyDown and onDestroy.
 */
public class ProxyActivity extends Activity {

    private Object target;
    /** The plain class hands keys it does not take back to this Activity's onKeyDown. */
    private boolean inTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The named class needs a public constructor taking an Activity. If the class or the
            // extra is missing, the error is logged and the Activity finishes with target still
            // null.
            target = getClassLoader().loadClass(getIntent().getStringExtra("next_activity"))
                    .getConstructor(Activity.class).newInstance(this);
        } catch (Exception e) {
            Log.e(e);
            finish();
            return;
        }
        call("onCreate", new Class<?>[]{Bundle.class}, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the target hands back while it is handling one gets Activity's default handling,
        // not a second trip to the target.
        if (target == null || inTarget) {
            return super.onKeyDown(keyCode, event);
        }
        inTarget = true;
        try {
            Object consumed = call("onKeyDown", new Class<?>[]{int.class, KeyEvent.class}, keyCode, event);
            // A failed call returns null, and null or any non-Boolean result counts as not
            // consumed.
            return Boolean.TRUE.equals(consumed);
        } finally {
            inTarget = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (target != null) {
            call("onDestroy", new Class<?>[0]);
        }
        super.onDestroy();
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds methods of any access declared on the class itself, not
            // inherited ones. setAccessible lets private ones run.
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }
}
