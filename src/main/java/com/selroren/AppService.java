package com.selroren;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selroren.madsdk.util.Log;
import com.selroren.util.AppUtil;

/**
 * Keeps one shared instance that forwards service callbacks. Every callback goes to the Service
 * last passed to getInstance.
 */
public class AppService {

    private static Service proxyService;
    private static AppService appService = new AppService();

    public static Object getInstance(Service service) {
        proxyService = service;
        return appService;
    }

    public void onCreate() {
        Log.d("AppService:onCreate");
        proxyService.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AppService:onStartCommand");
        if (intent == null) {
            // a sticky restart after the process was killed brings no intent, so no app to open
            return Service.START_STICKY;
        }
        String pkgName = intent.getStringExtra("pkg");
        AppUtil.startAPP(proxyService.getApplication(), pkgName);
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
