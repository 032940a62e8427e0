/*
 * Static helpers for an Android app: connectivity checks, opening a file from external or private
 * storage, reading the app label, permission checks, random threshold draws, and launching the
 * system package installer for a downloaded APK. The install path runs through reInstallApk, which
 * locates "<pkg>.apk" under getApkDir and confirms by canonical path that it stays inside that
 * folder. It then hands the file to installApk, which starts the view intent built by
 * generateInstallIntent. getApkDir prefers a folder on external storage on older releases and
 * otherwise uses a subfolder of the cache directory chosen by getCacheDir2.
 */
package com.selroren.dsp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selroren.madsdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class MhUtil {
    public static boolean isNetworkAvailableEx(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Returns null when external storage is neither mounted nor mounted read-only, or when opening
     * throws an IOException, which is logged; otherwise the caller owns the open stream and must
     * close it.
     */
    public static FileInputStream getISFromFile(boolean external, Context context, String fileName) {
        Log.d("AdUtil.getISFromFile", fileName);
        FileInputStream stream = null;

        try {
            if (external) {
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    return null;
                }

                File storageDir = Environment.getExternalStorageDirectory();
                // The name is joined to the storage root with the platform separator, so a name
                // holding separators reaches into subfolders.
                stream = new FileInputStream(storageDir + File.separator + fileName);
            } else {
                // In this branch the platform resolves the name against the app's private files
                // directory.
                stream = context.openFileInput(fileName);
            }
        } catch (IOException e) {
            Log.e("AdUtil.getISFromFile", "", e);
        }

        return stream;
    }

    /**
     * Returns true only when a connectivity service exists, an active network is reported and that
     * network says it is available; any missing piece yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo != null ? networkInfo.isAvailable() : false;
            }
        }
    }

    public static boolean isNetworkWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                // Only the Wi-Fi type counts, so an active mobile or other network returns false.
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
    }

    public static boolean ignoreCaseEquals(String first, String second) {
        // Two nulls compare equal; a null on either side against a non-null value yields false,
        // the second case through equalsIgnoreCase.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * From API 23 the runtime check is reached by reflection on Context.checkSelfPermission, and
     * any reflective failure reads as not granted; older releases ask the package manager about
     * this app's own package.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class contextClass = Class.forName("android.content.Context");
                Method checkMethod = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (Integer) checkMethod.invoke(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                return false;
            }
        } else {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Math.random() times 1000 truncates to 0..999, so the result is true with probability
     * threshold/1000: threshold 25 gives 2.5%, zero or less never passes, and 1000 or more always
     * does.
     */
    public static boolean gamble1000(int threshold) {
        return (int) (Math.random() * 1000.0D) < threshold;
    }

    /**
     * Same draw on 0..99, so threshold 30 passes about 30% of the time.
     */
    public static boolean gamble100(int threshold) {
        return (int) (Math.random() * 100.0D) < threshold;
    }

    /**
     * Detects at runtime whether the support FileProvider class can be loaded, so the content-URI
     * branch is tried only when it is present.
     */
    private static boolean hasFileProvider() {
        try {
            Class.forName("android.support.v4.content.FileProvider");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Intent generateInstallIntent(Context context, File file) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A FileProvider content URI is used only when the device runs N or later, the app targets
        // N or later and the class exists; every other case uses a plain file URI. The authority
        // is the package name plus ".fileprovider" and must match a provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && hasFileProvider()) {
            Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
            // The read grant lets the installer open the content URI; the new-task flag is set in
            // both branches because the context need not be an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        return intent;
    }

    public static void installApk(Context context, File file) {
        try {
            // Any failure, including no activity to handle the intent, is printed and swallowed,
            // so callers get no signal that the installer did not open.
            context.startActivity(generateInstallIntent(context, file));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void reInstallApk(Context context, String pkg) {
        File apkDir = getApkDir(context);
        File apkFile = new File(apkDir, pkg + ".apk");
        // Canonical paths resolve ".." and links, so a pkg such as "../x" that would escape the
        // apk folder is rejected before the existence check.
        if (isInsideDir(apkDir, apkFile) && apkFile.exists()) {
            installApk(context, apkFile);
        }

    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling folder with the same prefix from matching:
            // "/a/apk2/x" does not start with "/a/apk/". An IOException counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static File getGdtDownloadDir(Context context) {
        File dir = null;
        // The external folder is chosen only below KITKAT_WATCH (API 20), with external storage
        // mounted and its root present; the result of mkdirs is not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().exists()) {
            dir = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir != null) {
            return dir;
        } else {
            // Used from API 20 on, or whenever the external folder was not chosen above.
            File cacheDownloadDir = new File(getCacheDir2(context), "com_qq_e_download");
            if (!cacheDownloadDir.exists()) {
                cacheDownloadDir.mkdirs();
            }

            return cacheDownloadDir;
        }
    }

    public static File getCacheDir2(Context context) {
        // Prefers the app's external cache folder and falls back to the internal one when the
        // external folder is null, for example when storage is not mounted.
        File externalCacheDir = context.getApplicationContext().getExternalCacheDir();
        File cacheDir = context.getApplicationContext().getCacheDir();
        return externalCacheDir != null ? externalCacheDir : cacheDir;
    }

    public static File getApkDir(Context context) {
        // The apk subfolder is created on every call if absent; an existing one is left as is.
        File downloadDir = getGdtDownloadDir(context);
        File apkDir = new File(downloadDir, "apk");
        apkDir.mkdirs();
        return apkDir;
    }
}
