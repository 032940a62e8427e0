package com.selroren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.util.StringUtil;
import com.selroren.net.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    private static List<String> nonSystemPackages = new CopyOnWriteArrayList<String>();
    private static Set<String> installAppList = new CopyOnWriteArraySet<>();

    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    public static void initPackageList(Context context) {
        initAppPackageList(context);
        getCheckAppList(context);
    }

    private static void getCheckAppList(final Context context) {
        installAppList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String res = HttpUtil.httpGet(context, String.format("http://cdn.example/ad/adDirectionApp.txt?%s", System.currentTimeMillis()));
                    JSONArray array = new JSONArray(res.trim());
                    if (array != null && array.length() > 0 && nonSystemPackages != null && nonSystemPackages.size() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String packageName = array.getString(i);
                            if (nonSystemPackages.contains(packageName)) {
                                installAppList.add(packageName);
                            }
                        }
                    }
                } catch (JSONException e) {
                } catch (Throwable e) {
                }
            }
        }).start();
    }

    private static void initAppPackageList(Context context) {
        if (!(Build.BRAND.equalsIgnoreCase("coolpad") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)) {
            List<PackageInfo> installedPackages;
            try {
                nonSystemPackages.clear();
                final PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return;
                }
                installedPackages = pm.getInstalledPackages(0);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                for (PackageInfo packageInfo : installedPackages) {

                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String packageName = packageInfo.packageName;
                        nonSystemPackages.add(packageName);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static void clearWebViewCache(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            Log.e(e.getCause());
        }
        File appCacheDir = new File(context
                .getFilesDir().getAbsolutePath()
                + "/webcache");
        File webviewCacheDir = new File(context
                .getCacheDir().getAbsolutePath()
                + "/webviewCache");
        if (webviewCacheDir.exists()) {
            FileUtil.deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            FileUtil.deleteFile(appCacheDir);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static DisplayMetrics getMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 获取屏幕密度，非 Activity 时返回 -1
     *
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        float density = -1;
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        }
        return density;
    }

    public static boolean startAPP(Context context, String appPackageName) {
        boolean r = false;
        try {
            if (null != appPackageName) {
                PackageManager packageManager = context
                        .getPackageManager();
                Intent intentOpen = packageManager
                        .getLaunchIntentForPackage(appPackageName);
                if (intentOpen != null) {
                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    packageManager.resolveActivity(intentOpen, PackageManager.MATCH_DEFAULT_ONLY);
                    context.startActivity(intentOpen);
                }
                r = intentOpen != null;
            } else {
                Toast.makeText(context, "包名为空，无法打开",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "没有安装",
                    Toast.LENGTH_LONG).show();
        }
        return r;

    }

    /**
     * 判断当前界面显示模式
     *
     * @param context
     * @return true：横屏模式，否则为竖屏模式
     */
    public static boolean isHorizontal(Activity context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        //获取当前进程 id
        int pid = android.os.Process.myPid();
        String processName = "";
        // 获取 Activity 管理者对象
        ActivityManager manager = (ActivityManager)
                context.getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            // 获取正在运行的进程
            final List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
            // 遍历所有进程
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo process = iterator.next();
                if (process.pid == pid) {
                    processName = process.processName;
                    return processName;
                }
            }
        }
        return processName;
    }

    /**
     * 获取版本名称
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getVersion(Context context) {
        String versionName;
        try {
            // ---get the package info---
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(e.getCause());
            versionName = "unkown";
        }
        return versionName;
    }

    /**
     * 获取当前应用程序的名字
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /***
     * 获取屏幕宽度
     */
    public static int getScreenW(Context aty) {
        DisplayMetrics dm = new DisplayMetrics();
        return aty.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context aty) {
        DisplayMetrics dm = new DisplayMetrics();
        return aty.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDisplay(Context context) {
        return getScreenW(context) + "*" + getScreenH(context);
    }

    private static boolean hasFileProvider() {
        boolean hasFileProvider = false;
        try {
            Class.forName("android.support.v4.content.FileProvider");
            hasFileProvider = true;
        } catch (ClassNotFoundException e) {
        }
        return hasFileProvider;
    }

    private static Intent generateInstallIntent(Context context, File file) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) && hasFileProvider()) {
            uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    public static void installApk(Context context, File file) {
        try {
            Intent intent = generateInstallIntent(context, file);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getRecentTaskName(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo recentInfo = activityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED).get(0);
        Intent intent = recentInfo.baseIntent;
        return intent.getComponent().getPackageName();
    }

    public static long getFirsInstallTime(Context context, String pkgkey) {
        long fIT = 0;
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                PackageInfo pi = context.getPackageManager()
                        .getPackageInfo(pkgkey, 0);
                Field fITField = PackageInfo.class
                        .getField("firstInstallTime");
                fITField.setAccessible(true);
                fIT = (Long) fITField.get(pi);
            }
        } catch (Exception e) {
            Log.d("获取 " + pkgkey + "的最早安装时间失败");
        }
        return fIT;
    }

    public static JSONArray showRecentTask(Context context) {
        JSONArray ja = new JSONArray();
        final ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager mPM = context.getPackageManager();
        final List<ActivityManager.RecentTaskInfo> taskList = mAm.getRecentTasks(100, 0);
        for (ActivityManager.RecentTaskInfo rti : taskList) {
            final ResolveInfo ri = mPM.resolveActivity(rti.baseIntent, 0);
            try {
                JSONObject task = new JSONObject();

                task.put("p",ri.loadLabel(mPM).toString());
                ja.put(task);
            } catch (Exception e) {
                Log.d(e);
            }
        }
        return ja;
    }

    /**
     * @param context
     * @param url     下载或打开的地址
     * @param act     1：下载并安装，0：用浏览器打开
     */
    public static void browserOutSide(final Context context, final String url, int act) {
        if (act == 1) {
            try {
                final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                final String apkNameString = StringUtil.getMD5(url) + ".apk";
                request.setDestinationInExternalPublicDir("mh", apkNameString);
                final long downloadId = downloadManager.enqueue(request);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(1000);
                                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                                myDownloadQuery.setFilterById(downloadId);
                                Cursor myDownload = downloadManager.query(myDownloadQuery);
                                myDownload.moveToFirst();
                                int sizeUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                long size = myDownload.getLong(sizeUriIdx);
                                PackageManager pm = context.getPackageManager();
                                String filePath = "/sdcard/mh/" + apkNameString;
                                PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                                if (info != null && size != -1) {
                                    myDownload.close();
                                    Uri uri = Uri.fromFile(new File(filePath));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(uri,
                                            "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                    break;
                                } else {
                                    boolean failed = myDownload.getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                                    myDownload.close();
                                    if (failed) break;
                                }
                            } catch (Exception e) {
                                Log.d(e);
                                break;
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                browserOutSide(context, url, 0);
                Log.d("AdUtil:" + e);
            }
        } else if (act == 0) {
            Intent browserIntent = null;
            if (isInstalled(context, "com.google.android.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.browser");
            } else if (isInstalled(context, "com.android.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
            } else if (isInstalled(context, "com.lenovo.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.lenovo.browser");
            } else if (isInstalled(context, "com.UCMobile")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.UCMobile");
            } else if (isInstalled(context, "org.mozilla.firefox")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("org.mozilla.firefox");
            } else if (isInstalled(context, "com.android.chrome")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
            } else if (isInstalled(context, "com.tencent.mtt")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mtt");
            } else if (isInstalled(context, "com.ksmobile.cb")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.ksmobile.cb");
            } else if (isInstalled(context, "com.opera.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.opera.browser");
            } else if (isInstalled(context, "com.mx.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.mx.browser");
            } else if (isInstalled(context, "com.apusapps.browser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.apusapps.browser");
            } else if (isInstalled(context, "mobi.mgeek.TunnyBrowser")) {
                browserIntent = context.getPackageManager().getLaunchIntentForPackage("mobi.mgeek.TunnyBrowser");
            }
            if (browserIntent == null) {
                browserIntent = new Intent();
            }
            try {
                browserIntent.setData(Uri.parse(url));
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Exception e) {
                Log.e(e.getCause());
            }
        }
    }

    public static synchronized boolean hasRunRecord(Context context, String pkg) {
        boolean hasRecord = true;
        try {
            long privateFileLastModified;
            privateFileLastModified = new File("/data/data/" + pkg).lastModified();
            long fIT = getFirsInstallTime(context, pkg);
            Log.d("AdUtil.hasRunRecord:file:" + privateFileLastModified);
            Log.d("AdUtil.hasRunRecord:fit:" + fIT);
            if (fIT > 0 && privateFileLastModified > 0) {
                if (privateFileLastModified - fIT > 5000) {
                    return hasRecord;
                }
                if (getLastUpdateTime(context, pkg) > fIT) {
                    return hasRecord;
                }
            }
        } catch (Exception e) {
        }
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);// 取得Activity的管理对象
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();// 返回正在运行的进程
        hasRecord = false;
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            if (pkg.equals(app.processName)) {
                hasRecord = true;
                break;
            }
        }
        return hasRecord;
    }

    public static long getLastUpdateTime(Context context, String pkgkey) {
        long lUT = 0;
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                PackageInfo pi = context.getPackageManager()
                        .getPackageInfo(pkgkey, 0);
                Field lUTField = PackageInfo.class
                        .getField("lastUpdateTime");
                lUTField.setAccessible(true);
                lUT = (Long) lUTField.get(pi);
            }
        } catch (Exception e) {
            Log.d("获取 " + pkgkey + "的最后更新时间失败");
        }
        return lUT;
    }

    /**
     * 判断指定包是否为系统包
     *
     * @param pkgInfo
     * @return
     */
    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static JSONArray getAdDirectionAppInfo() {
        Log.d("installAppList.size()", installAppList.size());
        return new JSONArray(installAppList);
    }

    /**
     * 已安装应用列表
     *
     * @return 结果
     */
    public static JSONArray getInstalled(Context context) {
        JSONArray installs = new JSONArray();
        try {
            List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pkg : pkgs) {
                if (!isSystemPackage(pkg)) {
                    JSONObject install = new JSONObject();
                    install.put("p", pkg.packageName);
                    install.put("t1", getFirsInstallTime(context, pkg.packageName));
                    install.put("t2", getLastUpdateTime(context, pkg.packageName));
                    install.put("t3", new File(pkg.applicationInfo.sourceDir).lastModified());
                    install.put("v", pkg.versionName);
                    installs.put(install);
                }
            }
        } catch (Exception e) {
            Log.d(e);
        }
        return installs;
    }

    public static boolean isInstalled(Context context, String pkg) {
        boolean r;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(pkg, 0);
            if (app != null && pkg.equals(app.packageName)) {
                r = true;
            } else {
                r = false;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            r = false;
        }
        return r;
    }
}
