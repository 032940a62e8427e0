package com.zalrania.stat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    private Utils() {

    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Returns null when the package has no meta-data or the key is absent; other values come back
     * through String.valueOf, so an integer 123 reads "123".
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Gives "" rather than an exception when the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * null maps to "", not "null"; form encoding turns spaces into '+', so "a b" gives "a+b".
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Lowercase hex of 16 digest bytes, so always 32 characters; s must not be null.
     */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask stops negative bytes from sign-extending, so (byte) -1 prints
                // "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static String getBase64(String s) {
        try {
            // NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
