package com.selroren.madsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its InstallCallBack the package of each app installed while it is registered.
 */
public class InstallReceiver extends BroadcastReceiver {
    private final InstallCallBack installCallBack;

    public InstallReceiver(InstallCallBack installCallBack) {
        this.installCallBack = installCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only package-added broadcasts with a data URI reach the callback.
        // getSchemeSpecificPart() drops the "package:" scheme, so the callback gets the bare
        // package name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            installCallBack.callBack(intent.getData().getSchemeSpecificPart());
        }
    }

    public interface InstallCallBack {
        void callBack(String packagename);
    }
}
