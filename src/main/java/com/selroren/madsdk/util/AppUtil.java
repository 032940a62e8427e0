package com.selroren.madsdk.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;
import android.widget.Toast;

import java.util.List;

/**
 * The shell's app helpers; those the plugin already has are its com.selroren.util.AppUtil's.
 */
public class AppUtil {

    public static boolean isInstalled(Context context, String pkg) {
        return com.selroren.util.AppUtil.isInstalled(context, pkg);
    }

    public static boolean startAPP(Context context, String pkg) {
        return com.selroren.util.AppUtil.startAPP(context, pkg);
    }

    public static String getApplicationName(Context context) {
        return com.selroren.util.AppUtil.getApplicationName(context);
    }

    public static int dip2px(Context context, float dpValue) {
        return com.selroren.util.AppUtil.dip2px(context, dpValue);
    }

    /**
     * True when the file is an apk the package manager can read.
     */
    public static boolean isApkFile(Context context, String path) {
        // getPackageArchiveInfo returns null for a missing file or one that isn't an apk.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * The Activity a context is, or wraps; null for any other.
     */
    public static Activity findActivity(Context context) {
        // Walks the base contexts. For example, a ContextThemeWrapper around an Activity yields
        // that Activity, while an Application context ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showNormalToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the user has granted this app usage access.
     */
    public static boolean checkAppUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Any mode other than MODE_ALLOWED counts as not granted, including MODE_DEFAULT.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Time in ms the package was in the foreground over the last day.
     */
    public static long getAppRecentTime(Context context, String pkg) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager == null ? null
                : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3600 * 1000L, now);
        long time = 0;
        if (stats != null) {
            // The package's entries are summed across every daily bucket the query returns.
            for (UsageStats stat : stats) {
                if (stat.getPackageName().equals(pkg)) {
                    time += stat.getTotalTimeInForeground();
                }
            }
        }
        // The result is 0 without usage access, without the service, or when the package has no
        // entry.
        return time;
    }
}
