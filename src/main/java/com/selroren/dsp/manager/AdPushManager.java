/*
 * Drives an install-and-reward prompt for an advertised app using a Timer, a main-looper Handler
 * and a package-added receiver. onResume reads the cached package and starts polling for its apk.
 * Each poll can post a finished or timed-out message; a finished download schedules a one-shot
 * task that shows the install prompt, and clicking it registers the receiver. On install, the
 * app's name and icon are saved in the "psp" store, and while that entry exists onResume shows a
 * reward view instead of polling. adMessage and isRunning are static, so every instance shares
 * them.
 */
package com.selroren.dsp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.selroren.dsp.listener.AdPushListener;
import com.selroren.dsp.model.AdResModel;
import com.selroren.dsp.utils.HttpUtils;
import com.selroren.dsp.utils.MhUtil;
import com.selroren.dsp.utils.ViewUtils;
import com.selroren.madsdk.util.AppUtil;
import com.selroren.madsdk.util.InstallReceiver;
import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.util.StoreUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Install push flow:
 * monitors the apk download (up to 69 checks), pops an install prompt once the apk is ready,
 * listens for the install, and after the installed app has been used for more than 30s
 * grants the reward. The cached push state expires 4 minutes after the download finished.
 */

public class AdPushManager implements InstallReceiver.InstallCallBack {
    private static final String TAG = AdPushManager.class.getSimpleName();

    /**
     * Counts polling ticks of the download monitor; stop, destroy and both download-result
     * messages reset it to zero.
     */
    private int times = 0;
    /**
     * Four minutes in milliseconds; isOverDue compares it with the time elapsed since installTime
     * was cached.
     */
    private static long validTime = 1000 * 60 * 4;
    private BroadcastReceiver installReceiver;
    /**
     * Held weakly so the manager does not keep the context alive.
     */
    WeakReference<Context> mContext;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Package under watch, loaded from the "pkg" cache in onResume and cleared by stop and
     * destroy.
     */
    private String pkg;
    /**
     * Static guard shared by all instances; onResume sets it before polling, and the handler, stop
     * and destroy clear it.
     */
    public static Boolean isRunning = false;

    /**
     * A fresh instance has a null mContext, so the check always passes and every constructor call
     * wraps the given context.
     */
    public AdPushManager(Context context) {
        if (null == mContext || mContext.get() != context) {
            Log.d(TAG, "new AdPushManager");
            mContext = new WeakReference<>(context);
        }
    }

    /**
     * Schedules one prompt task (type 1) after a random delay from 1654 ms to just under 3654 ms;
     * for example, Math.random() returning 0.5 gives 1654 + 1000 = 2654 ms.
     */
    public void pushPrepareInstall() {
        Log.d(TAG, "pushPrepareInstall");
        if (mContext == null || (mContext.get() == null && TextUtils.isEmpty(pkg))) {
            Log.d(TAG, "context is null");
            cancelTimer();
            return;
        }
        mTimer = new Timer();
        mTimerTask = new AdPushTimerTask(1);
        long time = (long) (1654 + Math.random() * 2000);
        mTimer.schedule(mTimerTask, time);
    }

    /**
     * Polls only when a package is set and not yet installed. The first tick runs after 1000 ms,
     * then every 971 ms.
     */
    public void downloadMonitor() {
        Log.d(TAG, "downloadMonitor");
        Log.d(TAG, "sp pkg", pkg);
        if (!TextUtils.isEmpty(pkg)) {
            boolean isInstalled = AppUtil.isInstalled(mContext.get(), pkg);
            if (!isInstalled) {
                mTimer = new Timer();
                mTimerTask = new AdPushTimerTask(0);
                mTimer.schedule(mTimerTask, 1000, 971);
            }
        }

    }

    /**
     * Cancels and nulls both the Timer and its task, so a second call, or a call before anything
     * was scheduled, does nothing more.
     */
    public void cancelTimer() {
        Log.d(TAG, "cancelTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs on the Timer's background thread. Type 0 is a polling tick and any other value shows
     * the install prompt; polling results reach the main-looper handler as messages.
     */
    private class AdPushTimerTask extends TimerTask {

        int type;

        public AdPushTimerTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // The context was collected, so everything is torn down instead of continuing to poll.
            if (mContext == null || mContext.get() == null) {
                Log.d(TAG, "mContext is null");
                stop();
                return;
            }
            if (type == 0) {
                try {
                    times++;
                    // Because times starts at 0 and is incremented first, the 69th tick hits the
                    // limit, so at most 68 file checks run before the timeout message. An empty
                    // package also ends polling.
                    if (times >= 69 || TextUtils.isEmpty(pkg)) {
                        Log.d(TAG, "下载超时", times);
                        Message message = Message.obtain();
                        message.what = 1874;
                        handler.sendMessage(message);
                    } else {
                        Log.d(TAG, "定时询问是否下载完成", pkg, times);
                        // The apk is expected as <pkg>.apk in the apk directory. A valid file
                        // reports downloadFinish and posts the finished message, and the handler
                        // then cancels this timer.
                        File apkFile = new File(MhUtil.getApkDir(mContext.get()), pkg + ".apk");
                        boolean isValid = AppUtil.isApkFile(mContext.get(), apkFile.getAbsolutePath());
                        if (isValid) {
                            HttpUtils.reportPopEvent(mContext.get(), "downloadFinish", adMessage);
                            Message message = Message.obtain();
                            message.what = 1873;
                            handler.sendMessage(message);
                        }

                    }
                } catch (Throwable e) {

                }
            } else {
                Log.d(TAG, "pop view task");
                // No prompt is shown when the package is unknown or already installed.
                if (TextUtils.isEmpty(pkg) || AppUtil.isInstalled(mContext.get(), pkg)) {
                    Log.d(TAG, "pkg is null or AppUtil.isInstalled", pkg);
                    return;
                }
                Activity activity = AppUtil.findActivity(mContext.get());
                if (activity != null) {
                    Log.d(TAG, "addViewToContentWithStyle");
                    // Style 0 is the install prompt. Callback code 0 is a click that starts
                    // listening for the install, 2 is a close that only logs, and 1 removes the
                    // view and stops the timers.
                    ViewUtils.addViewToContentWithStyle(activity, adMessage, 0, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 0) {
                                Log.d(TAG, "click callback");
                                //监听安装完成
                                register();
                            } else if (message.what == 2) {
                                Log.d(TAG, "close click");
                            } else if (message.what == 1) {
                                removePushView();
                                cancelTimer();
                            }
                            return false;
                        }
                    });
                } else {
                    Log.d("activity is useless");
                }
            }

        }
    }


    /**
     * Registers on the application context, so the receiver outlives the activity that showed the
     * prompt. Does nothing if the context is gone.
     */
    public void register() {
        Log.d("register");
        if (mContext != null && mContext.get() != null) {
            // A receiver from an earlier click goes first, so one install gives one callback.
            unregister();
            installReceiver = new InstallReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            mContext.get().getApplicationContext().registerReceiver(installReceiver, filter);
        }
    }

    /**
     * Errors from unregistering, such as a receiver that was never registered, are swallowed.
     * installReceiver keeps its reference afterwards.
     */
    public void unregister() {
        try {
            Log.d("unregister");
            if (installReceiver != null && mContext != null && mContext.get() != null) {
                mContext.get().getApplicationContext().unregisterReceiver(installReceiver);
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Called by InstallReceiver on a package-added broadcast. It uses this.pkg rather than the
     * argument, and saves pkg, name and icon as the "psp"/"app" entry that later switches onResume
     * into reward mode. It then launches the app.
     */
    @Override
    public void callBack(String pkg) {
        Log.d(TAG, "install success");
        unregister();
        HttpUtils.reportPopEvent(mContext.get(), "installFinish", adMessage);
        try {
            JSONObject _json = new JSONObject().put("pkg", this.pkg).put("appName", adMessage.appName).put("icon", adMessage.iconUrl);
            StoreUtil.writeParam(mContext.get(), "psp", "app", _json.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtil.startAPP(mContext.get(), this.pkg);
    }

    private AdPushListener adPushListener;

    public void setAdPushListener(AdPushListener adPushListener) {
        this.adPushListener = adPushListener;
    }

    /**
     * Static, so the ad data survives across instances; setAdMessage writes it and clearMessage
     * drops it.
     */
    private static AdResModel adMessage;//缓存的数据

    /**
     * A new ad replaces the cached one in two cases: no pending install exists (installTime or pkg
     * not cached), or the cached installTime is older than validTime. Example: an installTime
     * cached 5 minutes ago exceeds 4 minutes, so the new package is cached and installTime is
     * cleared.
     */
    public void setAdMessage(AdResModel adInfo) {
        Log.d(TAG, "start setAdMessage");
        //如果有待激活的缓存
        if (hasMessageCache()) {
            Log.d(TAG, "has message cache");
            if (isOverDue()) {
                //如果缓存已过期
                Log.d(TAG, "message OverDue init & setAdMessage");
                StoreUtil.setCache("pkg", adInfo.pkg);
                StoreUtil.setCache("installTime", null);
                adMessage = adInfo;
            }

        } else {
            Log.d(TAG, "message set");
            adMessage = adInfo;
            StoreUtil.setCache("pkg", adMessage.pkg);
        }
    }

    /**
     * Drops the ad data and resets both cache keys that setAdMessage and onResume read.
     */
    public void clearMessage() {
        adMessage = null;
        StoreUtil.setCache("pkg", null);
        StoreUtil.setCache("installTime", null);
    }


    /**
     * Must run on the main thread. A saved "psp" entry takes priority: the reward view is shown
     * and polling is skipped. Otherwise isRunning blocks a second polling run, expired cache keys
     * are reset, and polling starts if a package is cached.
     */
    public synchronized void onResume() {
        Log.d(TAG, "onResume start");
        synchronized (isRunning) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Log.e(TAG, "not in main thread");
                return;
            }
            if (mContext == null || mContext.get() == null) {
                Log.d(TAG, "mContext is null");
                return;
            }
            String _config = StoreUtil.getParam(mContext.get(), "psp", "app", true);
            if (!TextUtils.isEmpty(_config)) {
                try {
                    reward(new JSONObject(_config));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            if (isRunning) {
                Log.e(TAG, "in Running");
                return;
            }
            isRunning = true;
            Log.d(TAG, "onResume");
            if (isOverDue()) {
                Log.d(TAG, "onResume overDue");
                StoreUtil.setCache("pkg", null);
                StoreUtil.setCache("installTime", null);
            }
            pkg = StoreUtil.getCache("pkg");
            if (!TextUtils.isEmpty(pkg)) {
                downloadMonitor();
            } else {
                stop();
            }
        }

    }

    /**
     * Both keys must be non-empty; installTime gets a real value only in the handler, once a
     * download finishes.
     */
    private boolean hasMessageCache() {
        String installTime = StoreUtil.getCache("installTime");
        String pkg = StoreUtil.getCache("pkg");
        return !TextUtils.isEmpty(installTime) && !TextUtils.isEmpty(pkg);
    }


    /**
     * Returns false when installTime is missing or cannot be parsed, since parse errors are
     * caught. Example: installTime 1,000,000 and now 1,300,000 gives 300,000 ms, which exceeds
     * 240,000, so the cache is overdue.
     */
    private boolean isOverDue() {
        boolean overDue = false;
        try {
            long now = System.currentTimeMillis();
            String installTime = StoreUtil.getCache("installTime");
            Log.d(TAG, "installTime", installTime);
            //如果存在缓存
            if (!TextUtils.isEmpty(installTime)) {
                long installedAt = Long.parseLong(installTime);
                //存在缓存但是时间大于了规定的时间
                if (now - installedAt > validTime) {
                    overDue = true;
                    Log.d(TAG, "cache overdue");
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        return overDue;
    }

    /**
     * Shows the reward view (style 1) only when the saved app is installed and an activity is
     * found; otherwise nothing appears. Code 1 forwards the app data to the handler as message
     * 1875 for the claim checks, and code 2 tears everything down.
     */
    private void reward(JSONObject config) {
        Log.d(TAG, config);
        String pkg = config.optString("pkg");
        String iconUrl = config.optString("icon");
        String appName = config.optString("appName");
        boolean isInstalled = AppUtil.isInstalled(mContext.get(), pkg);
        if (isInstalled) {
            Log.d(TAG, "isInstalled");
            Activity activity = AppUtil.findActivity(mContext.get());
            if (activity != null) {
                AdResModel adInfo = new AdResModel();
                adInfo.pkg = pkg;
                adInfo.iconUrl = iconUrl;
                adInfo.appName = appName;
                ViewUtils.addViewToContentWithStyle(activity, adInfo, 1, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.what == 1) {
                            Log.d(TAG, "click callback");
                            Message message1 = Message.obtain();
                            message1.what = 1875;
                            message1.obj = adInfo;
                            handler.sendMessage(message1);
                        } else if (message.what == 2) {
                            Log.d(TAG, "close click");
                            destroy();
                        }
                        return false;
                    }
                });

            }
        }

    }

    /**
     * Removes the pop view from the activity found for the stored context.
     */
    public void removePushView() {
        if (mContext != null && mContext.get() != null) {
            Activity activity = AppUtil.findActivity(mContext.get());
            ViewUtils.removePopView(activity);
        }
    }

    /**
     * Resets the counter, guard, package, timers, receiver and view. All steps share one try, so a
     * failure skips the steps after it.
     */
    public void stop() {
        try {
            Log.d(TAG, "destroy");
            times = 0;//重启下载计数时为 0
            isRunning = false;
            pkg = null;
            cancelTimer();
            unregister();
            removePushView();
        } catch (Throwable e) {

        }
    }

    /**
     * Performs the same reset as stop; the reward view's close button calls it.
     */
    public void destroy() {
        try {
            Log.d(TAG, "destroy");
            times = 0;//重启下载计数时为 0
            isRunning = false;
            pkg = null;
            cancelTimer();
            unregister();
            removePushView();
        } catch (Throwable e) {

        }
    }


    /**
     * Built on the main looper, so every case runs on the UI thread even when posted from the
     * Timer thread. Normal dispatch runs first, then the switch.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                //下载成功
                case 1873:
                    // The first finish stamps installTime and an existing stamp is kept, so the
                    // validTime window counts from the first finish. The polling timer is then
                    // replaced by the one-shot prompt task.
                    isRunning = false;
                    times = 0;//下载准备安装
                    try {
                        //记录安装开始时间
                        String installTime = StoreUtil.getCache("installTime");
                        if (TextUtils.isEmpty(installTime)) {
                            StoreUtil.setCache("installTime", String.valueOf(System.currentTimeMillis()));
                        }
                    } catch (Throwable e) {
                    }
                    cancelTimer();
                    pushPrepareInstall();
                    break;
                //定时器超时 下载超时
                case 1874:
                    // Timeout or missing package: polling stops, and isRunning is cleared so the
                    // next onResume can start again.
                    isRunning = false;
                    times = 0;
                    cancelTimer();
                    break;
                case 1875:
                    //已领取过则不再处理
                    String _config = StoreUtil.getParam(mContext.get(), "psp", "app", true);
                    if (TextUtils.isEmpty(_config)) {
                        AppUtil.showNormalToast(mContext.get(), " 已经领取过 ");
                        return;
                    }
                    AdResModel adInfo = (AdResModel) msg.obj;
                    String _pkg = adInfo.pkg;
                    // Without usage-access permission, a dialog offers the system usage-access
                    // settings. Nothing retries the claim afterwards, so the user must tap the
                    // reward view again.
                    if (!AppUtil.checkAppUsagePermission(mContext.get().getApplicationContext())) {
                        Log.d(TAG, "未授予权限");
                        String message = String.format("领取金币前，请授予%s权限,以查看App是否安装和使用", AppUtil.getApplicationName(mContext.get()));
                        Log.d(TAG, "弹窗授权确认");
                        AlertDialog dialog = new AlertDialog.Builder(mContext.get())
                                .setTitle(message)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("授权", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "点击确认");
                                        dialog.cancel();
                                        // Started from the application context, so
                                        // FLAG_ACTIVITY_NEW_TASK is required.
                                        mContext.get().getApplicationContext().startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                })
                                .setNeutralButton("放弃", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "点击放弃");
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        Log.e(TAG, "AlertDialog");
                        dialog.setCanceledOnTouchOutside(false);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        long useTime = AppUtil.getAppRecentTime(mContext.get(), _pkg);
                        Log.d(TAG, "useTime", useTime);
                        // The reward needs more than 30,000 ms of recent use. For example, 45,000
                        // passes, while 20,000 shows a toast and reopens the app. On success the
                        // entry is emptied, so a repeat claim reaches the already-claimed branch.
                        if (useTime > 30000) {
                            HttpUtils.reportPopEvent(mContext.get(), "active", adInfo);
                            StoreUtil.writeParam(mContext.get(), "psp", "app", "", true);
                            StoreUtil.setCache("pkg", null);
                            removePushView();
                            if (adPushListener != null) {
                                adPushListener.onReward();
                            }

                        } else {
                            AppUtil.showNormalToast(mContext.get(), " 使用时长太短，继续使用获取奖励 ");
                            AppUtil.startAPP(mContext.get(), _pkg);
                        }
                    } else {
                        // Below Lollipop no usage check is made; the flow is torn down without a
                        // reward.
                        stop();
                        Log.d(TAG, "_pkg", _pkg);
                    }
                    break;
            }
        }
    };


}
