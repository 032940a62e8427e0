/*
 * Queries the package manager for activities that accept ACTION_SEND with any MIME type. Each
 * match becomes an AppInfo holding its package, activity class, label and icon, in the order the
 * package manager returns them.
 */
package com.galrelor.chengyuyipinguan.Share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    public static ArrayList<AppInfo> getShareAppList(Context context, Intent intent) {
        ArrayList<AppInfo> mAppList = new ArrayList<AppInfo>();
        List<ResolveInfo> mApps;
        PackageManager pManager = context.getPackageManager();
        mApps = getShareApps(context);
        // A null query result is returned as null rather than as an empty list.
        if (null == mApps) {
            return null;
        }
        for (ResolveInfo mInfo : mApps) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPkgName(mInfo.activityInfo.packageName);
            // activityInfo.name is the activity class that, with packageName, forms the explicit
            // component used later to target this app.
            appInfo.setLaunchClassName(mInfo.activityInfo.name);
            appInfo.setAppName(mInfo.loadLabel(pManager).toString());
            appInfo.setAppIcon(mInfo.loadIcon(pManager));

            mAppList.add(appInfo);
        }
        return mAppList;
    }

    public static List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*");
        PackageManager mPackageManager = context.getPackageManager();
        return mPackageManager.queryIntentActivities(intent, 0);
    }
}
