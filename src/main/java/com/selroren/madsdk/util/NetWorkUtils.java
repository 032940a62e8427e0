package com.selroren.madsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * The type of the active connection: NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER.
     */
    public static int getNetWorkConnectionType(Context context) {
        // Any exception, for example a SecurityException when the network-state permission is
        // missing, is logged and reported as NETWORK_NONE.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return NETWORK_NONE;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NETWORK_MOBILE;
            // Any other connected type, such as Ethernet or Bluetooth, lands here.
            return NETWORK_OTHER;
        } catch (Exception e) {
            Log.d(e);
            return NETWORK_NONE;
        }
    }
}
