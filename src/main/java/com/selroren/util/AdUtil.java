package com.selroren.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selroren.AdView;
import com.selroren.AppActivity;
import com.selroren.AppService;
import com.selroren.config.AdConfig;
import com.selroren.download.DownloadUtils;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;

import java.io.File;

import org.json.JSONObject;

/**
 * What an ad click does. The host app declares two components in the shell's package
 * (AdView.getProxyPackName()): an Activity that runs the plugin's AppActivity (reward video, landing
 * page) and a Service that runs AppService.
 */
public class AdUtil {

    public static final int ACT_LANDING_PAGE = 0;
    public static final int ACT_DOWNLOAD = 1;
    public static final int ACT_BROWSER = 2;

    public static String getProxyActivityName() {
        return AdView.getProxyPackName() + ".ProxyActivity";
    }

    public static String getProxyServiceName() {
        return AdView.getProxyPackName() + ".ProxyService";
    }

    /** Whether the host app declares the proxy Activity. */
    public static boolean hasAppActivity(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), getProxyActivityName()), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleActionUrl(Context context, AdView adView, JSONObject clickJson, ClickModel clickModel) {
        handleActionUrl(context, adView, clickJson, clickModel, true);
    }

    /**
     * Acts on a click {url, extra{act, pkg, trackers}} (AdsResponseHelper): sends the click pings
     * unless reportClick is false, then by act downloads the app (or opens it through the proxy
     * Service when installed), opens the browser, or shows the landing page in the proxy Activity
     * (the browser when the host has none). A click without url does nothing.
     */
    public static void handleActionUrl(final Context context, AdView adView, JSONObject clickJson, ClickModel clickModel, boolean reportClick) {
        String url = clickJson == null ? "" : clickJson.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject extra = clickJson.optJSONObject("extra");
        if (extra == null) {
            extra = new JSONObject();
        }
        if (reportClick) {
            AdMonitorReport.reportClickEvent(context, extra, clickModel);
        }
        String pkg = extra.optString("pkg");
        switch (extra.optInt("act")) {
            case ACT_DOWNLOAD:
                if (!TextUtils.isEmpty(pkg) && AppUtil.isInstalled(context, pkg)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, getProxyServiceName());
                    intent.putExtra(AdConfig.NEXT_SERVICE, AppService.class.getName());
                    intent.putExtra("pkg", pkg);
                    context.startService(intent);
                } else {
                    download(context, url, extra);
                }
                break;
            case ACT_BROWSER:
                AppUtil.browserOutSide(context, url, 0);
                break;
            default:
                if (hasAppActivity(context)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, getProxyActivityName());
                    intent.putExtra(AdConfig.NEXT_ACTIVITY, AppActivity.class.getName());
                    intent.putExtra("url", url);
                    intent.putExtra("extra", extra.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivity.adView = adView;
                    context.startActivity(intent);
                } else {
                    AppUtil.browserOutSide(context, url, 0);
                }
                break;
        }
    }

    /** Downloads the apk (download-start and -finish pings) and asks to install it. */
    private static void download(final Context context, String url, final JSONObject extra) {
        AdMonitorReport.reportDownloadEvent(extra, 0);
        new DownloadUtils().downFile(context, url, new DownloadUtils.DownInterface() {
            @Override
            public void updateNotify(int progress) {
            }

            @Override
            public void sendNotify() {
            }

            @Override
            public void finishNotify(boolean isManager, String file) {
                AdMonitorReport.reportDownloadEvent(extra, 1);
                AppUtil.installApk(context, new File(file));
            }

            @Override
            public void failNotify(boolean isManager, String file) {
                Log.d("download failed", file);
            }
        });
    }
}
