package com.selroren.madsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selroren.madsdk.util.Log;

/**
 * The host Service the ad plugin starts (com.selroren.util.AdUtil.getProxyServiceName()): it hands
 * each start and bind to the plain class that the "next_service" extra names (com.selroren.AppService,
 * whose static getInstance(Service) gives the instance).
 */
public class ProxyService extends Service {

    private Object target;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object result = call(intent, "onStartCommand", new Class<?>[]{Intent.class, int.class, int.class}, intent, flags, startId);
        // A failed call or a non-Integer result gives START_NOT_STICKY.
        return result instanceof Integer ? (Integer) result : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null when the call fails, so the binder gets nothing.
        return (IBinder) call(intent, "onBind", new Class<?>[]{Intent.class}, intent);
    }

    private Object call(Intent intent, String name, Class<?>[] types, Object... args) {
        try {
            // The target is made once, from the extra of the first start or bind. The extra in
            // later intents is ignored.
            if (target == null) {
                target = getClassLoader().loadClass(intent.getStringExtra("next_service"))
                        .getMethod("getInstance", Service.class).invoke(null, this);
            }
            // getMethod finds only public methods, inherited ones included.
            return target.getClass().getMethod(name, types).invoke(target, args);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }
}
