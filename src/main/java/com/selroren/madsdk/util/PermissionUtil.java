package com.selroren.madsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean hasSelfPermission(Context context, String permission) {
        // True if this app holds the permission, or if the process calling in through IPC holds
        // it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
