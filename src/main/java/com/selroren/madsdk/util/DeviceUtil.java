package com.selroren.madsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers for ad requests; each is "" (or the default) when the device or a permission
 * withholds it.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    public static String getImei(Context context) {
        try {
            // Without READ_PHONE_STATE the telephony service is never asked.
            if (PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String imei = telephony(context).getDeviceId();
                if (imei != null) return imei;
            }
        } catch (Throwable e) {
            Log.d(e);
        }
        return "";
    }

    public static String getIMSI(Context context) {
        try {
            if (PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String imsi = telephony(context).getSubscriberId();
                if (imsi != null) return imsi;
            }
        } catch (Throwable e) {
            Log.d(e);
        }
        return "";
    }

    /** The OAID the host sets in the plugin's settings. */
    public static String getOaid() {
        return com.selroren.config.AdConfig.OAID;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the value is unset.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String deviceMac(Context context) {
        try {
            // Uses the application context to get the Wi-Fi service.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            if (mac != null) return mac;
        } catch (Throwable e) {
            Log.d(e);
        }
        return "";
    }

    /**
     * The network service provider as its MCC+MNC number (46000 = China Mobile), or def when the SIM
     * gives none.
     */
    public static int getNSP(Context context, int def) {
        try {
            String op = telephony(context).getSimOperator();
            // The operator string is parsed as a number, for example "310260" gives 310260. A
            // non-numeric string throws and falls through to def.
            if (op != null && op.length() > 0) return Integer.parseInt(op);
        } catch (Throwable e) {
            Log.d(e);
        }
        return def;
    }

    // Can return null. Each caller's catch then turns the resulting exception into its default.
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
