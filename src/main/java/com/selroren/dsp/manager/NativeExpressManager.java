/*
 * Runs a native express ad's install-reward flow. It takes the first ad item from a JSON message
 * into adResModel and listens for package installs. After an install it reports the material and
 * may add a reward icon to the ad view. A pending reward kept in the "psp"/"app" stored param is
 * re-checked at construction and on each resume, and shows a popup whose claim click goes through
 * the main-thread handler. That handler checks usage-access permission and recent app use before
 * reporting and clearing the param. register must come before an install callback, and
 * setNativeExpressView before callBack or visibility changes.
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
import android.view.MotionEvent;
import android.view.View;

import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.extra.AttractConfig;
import com.selroren.dsp.extra.AttractData;
import com.selroren.dsp.extra.DataSaveUtils;
import com.selroren.dsp.listener.ADspListener;
import com.selroren.dsp.listener.AdPushListener;
import com.selroren.dsp.listener.ViewStatusListener;
import com.selroren.dsp.model.AdDspConfig;
import com.selroren.dsp.model.AdResModel;
import com.selroren.dsp.utils.HttpUtils;
import com.selroren.dsp.utils.MhUtil;
import com.selroren.dsp.utils.ViewUtils;
import com.selroren.dsp.view.NativeExpressAd;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.selroren.madsdk.util.AppUtil;
import com.selroren.madsdk.util.InstallReceiver;
import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.util.StoreUtil;
import com.selroren.madsdk.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeExpressManager implements InstallReceiver.InstallCallBack, ViewStatusListener {
    private final static String TAG = NativeExpressManager.class.getSimpleName();
    AdPushManager adPushManager;

    private Context context;
    private BroadcastReceiver installReceiver;
    private NativeExpressAd nativeExpressAd;
    private DspNativeExpressAdView dspNativeExpressAdView;



    /**
     * Zero means unset; a non-zero value makes onWindowVisibilityChanged check how long the ad's
     * app was used before switching the master ad.
     */
    private long leaveSelfTime = 0;//离开自身的时间点

    /**
     * Bound to the main looper, so claim handling and dialogs run on the UI thread; message 1879
     * carries the AdResModel built in reward.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1879) {
                // The param is read again at claim time because a successful claim writes "" into
                // it, so a second click on a stale popup only gets the toast.
                String dataStr = StoreUtil.getParam(context, "psp", "app", true);
                if (TextUtils.isEmpty(dataStr)) {
                    AppUtil.showNormalToast(context, " 已经领取过 ");
                } else {
                    AdResModel adResModel = (AdResModel) msg.obj;
                    String pkg = adResModel.pkg;

                    // Without usage-access permission the recent use time can't be read, so the
                    // user is sent to the usage access settings instead and must click claim again
                    // afterwards.
                    if (!AppUtil.checkAppUsagePermission(context.getApplicationContext())) {
                        Log.d(TAG, "未授予权限");
                        String tips = String.format("领取金币前，请授予%s权限,以查看App是否安装和使用", AppUtil.getApplicationName(context));
                        Log.d(TAG, "弹窗授权确认");
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle(tips)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "点击确认");
                                        dialog.cancel();
                                        // The application context is not an Activity, so
                                        // FLAG_ACTIVITY_NEW_TASK is required to start the settings
                                        // screen.
                                        context.getApplicationContext().startActivity(
                                                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                })
                                .setNeutralButton("放弃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "点击放弃");
                                        dialog.cancel();
                                    }
                                }).show();

                        Log.e(TAG, "AlertDialog");
                        // Outside touches don't close the dialog; only its two buttons or back do.
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Example: a useTime of 45000 ms exceeds the 30000 threshold and pays
                            // out, while 12000 shows the "too short" toast and relaunches pkg so
                            // the user keeps using it.
                            long overdueTime = 30000;
                            long useTime = AppUtil.getAppRecentTime(context, pkg);
                            Log.d(TAG, "useTime", useTime);
                            if (useTime > overdueTime) {
                                HttpUtils.reportPopEvent(context, "active", adResModel);
                                // Clearing the param and the "pkg" cache makes later rewardPrepare
                                // calls and 1879 messages treat the reward as already claimed.
                                StoreUtil.writeParam(context, "psp", "app", "", true);
                                StoreUtil.setCache("pkg", null);
                                removePushView();
                            } else {
                                AppUtil.showNormalToast(context, "使用时长太短，未获得奖励，继续使用");
                                AppUtil.startAPP(context, pkg);
                            }
                        }  else {
                            // Below Lollipop the use-time check is skipped: the popup is removed,
                            // but nothing is reported and the stored param stays.
                            removePushView();
                            Log.d(TAG, "_pkg", pkg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Filled by getGdtMessage and read by callBack, masterAction, prePareAdPushView and
     * getAdPackageName.
     */
    public AdResModel adResModel = new AdResModel();

    /**
     * The constructor already calls rewardPrepare, so a stored pending reward can pop up as soon
     * as the ad's context leads to an Activity.
     */
    public NativeExpressManager(NativeExpressAd nativeExpressAd) {
        this.context = nativeExpressAd.getContext();
        this.nativeExpressAd = nativeExpressAd;
        rewardPrepare();
    }

    public long getLeaveSelfTime() {
        return leaveSelfTime;
    }

    /**
     * Returns the whole AdDspConfig, not only its attract part.
     */
    public AdDspConfig getAttractConfig() {
        return nativeExpressAd.getAdDspConfig();
    }

    public void setLeaveSelfTime(long leaveSelfTime) {
        this.leaveSelfTime = leaveSelfTime;
    }

    public void setNativeExpressView(DspNativeExpressAdView dspNativeExpressAdView) {
        this.dspNativeExpressAdView = dspNativeExpressAdView;
    }

    public AdResModel getAdResModel() {
        return adResModel;
    }

    public String getAdPackageName() {
        return adResModel.pkg;
    }

    public JSONObject getAdJson() {
        return adResModel.gMaterialJson;
    }



    //检查之前是否有未获得的奖励


    private synchronized void rewardPrepare() {
        // The stored value is JSON with pkg, icon and appName; malformed JSON is printed and
        // otherwise ignored, leaving the param in place.
        String dataStr = StoreUtil.getParam(context, "psp", "app", true);
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                reward(new JSONObject(dataStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A popup appears only when pkg is installed and an Activity is found; otherwise nothing
     * happens and the param waits for the next resume.
     */
    private void reward(JSONObject jsonObject) {
        Log.d(TAG, jsonObject);
        String pkg = jsonObject.optString("pkg");
        String icon = jsonObject.optString("icon");
        String appName = jsonObject.optString("appName");
        if (AppUtil.isInstalled(context, pkg)) {
            Log.d(TAG, "isInstalled");
            Activity activity = AppUtil.findActivity(context);
            if (activity != null) {
                AdResModel adMessage = new AdResModel();
                adMessage.pkg = pkg;
                adMessage.iconUrl = icon;
                adMessage.appName = appName;

                // Style 1 popup: callback what 1 is the claim and what 2 the close. The claim is
                // forwarded as 1879 so the permission dialog and checks run on the main looper.
                ViewUtils.addViewToContentWithStyle(activity, adMessage, 1, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {//点击领取奖励
                            Log.d(TAG, "click callback");
                            Message msg1 = Message.obtain();
                            msg1.what = 1879;
                            msg1.obj = adMessage;
                            handler.sendMessage(msg1);

                        } else if (msg.what == 2) {//取消领取
                            Log.d(TAG,"close click");
                            removePushView();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The "package" data scheme is needed for ACTION_PACKAGE_ADDED broadcasts to match.
     * Registering on the application context lets the receiver outlive the activity.
     */
    public void  register() {
        Log.d("register");
        installReceiver = new InstallReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(installReceiver,
                intentFilter);
    }

    public void unregister() {
        // Throwables are swallowed, so calling this before register or twice doesn't throw, even
        // though unregisterReceiver rejects a receiver that isn't registered.
        try {
            Log.d("unregister");
            if (installReceiver != null) {
                context.getApplicationContext().unregisterReceiver(installReceiver);
            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void callBack(String packagename) {

        // The installed package name is not compared, so any install triggers this. Unregistering
        // right after means only the first install counts, then masterAction decides on the reward
        // icon.
        dspNativeExpressAdView.changeMasterAd(2);
        unregister();

        if (adResModel.gMaterialJson != null) {
            // Material is reported only if getGdtMessage has loaded an item.
            HttpUtils.uploadAd(context, nativeExpressAd.getAdDspConfig(), AdConstant.ad_census_url, adResModel.gMaterialJson, 0);
        }

        masterAction();

    }

    /**
     * 展示奖励icon
     */
    public void masterAction() {
        Log.d("adDspConfig.extraConfig.attractConfig is null ?");
        AdDspConfig adDspConfig = nativeExpressAd.getAdDspConfig();
        AttractConfig attractConfig = null;
        if (adDspConfig != null && adDspConfig.extraConfig != null && adDspConfig.extraConfig.attractConfig != null) {
            attractConfig = adDspConfig.extraConfig.attractConfig;
        }
        if (attractConfig != null) {
            DataSaveUtils dataSaveUtils = new DataSaveUtils(context);
            AttractData attractData = dataSaveUtils.dbFindAData(adDspConfig.sid);
            // With no stored AttractData for this sid, no icon is shown at all.
            if (attractData != null) {
                Log.d("attractData", attractData.toString());
                Log.d("attractConfig", attractConfig.toString());
                long lastTime = attractData.getUpdateTime();
                boolean isShowCountNotOver = attractData.getAttractShowCount() < attractConfig.maxAttractShowCount;
                // minDuring is in hours. Example: minDuring 2 gives 2 × 3600 × 1000 = 7,200,000
                // ms, and the last update must be older than that.
                boolean isOverClickDuring = (System.currentTimeMillis() - lastTime) > attractConfig.minDuring * 3600.0f * 1000.0f;
                // A random gate from MhUtil.gamble1000 fed with attractConfig.percent.
                boolean showAble = MhUtil.gamble1000(attractConfig.percent);
                Log.d(TAG, " isShowCountNotOver", isShowCountNotOver, "isOverClickDuring", isOverClickDuring, "showAble", showAble, "adResModel.actType", adResModel.actType);
                // The icon needs actType 1, every gate passing, a view set through
                // setNativeExpressView and a non-empty couponSid.
                if (adResModel.actType == 1 && showAble && isShowCountNotOver && isOverClickDuring && dspNativeExpressAdView != null) {
                    if (!TextUtils.isEmpty(adDspConfig.couponSid)) {
                        Log.d(TAG, "adResModel.iconUrl", adResModel.iconUrl);
                        dspNativeExpressAdView.addMasterAd(adDspConfig.couponSid, adResModel.iconUrl);
                    }
                }

            }
        } else {
            Log.d("attractConfig is null ");
        }
    }

    public void getGdtMessage(Message msg) {
        Log.d(TAG, "919");
        if (msg.obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject != null) {
                Log.logd(TAG, "dispatchMessage gdt whole message: " + jsonObject);
                // The message is keyed by this ad's ad_id, so getAdDspConfig must be non-null
                // here.
                JSONObject nativeJson = jsonObject.optJSONObject(nativeExpressAd.getAdDspConfig().ad_id);
                //只取第一条数据
                if (nativeJson != null) {
                    JSONArray listArray = nativeJson.optJSONArray("list");
                    if (listArray != null) {
                        try {
                            // The hasData guard keeps the first loaded material, so later messages
                            // don't overwrite it.
                            if (listArray.length() > 0 && !adResModel.hasData()) {
                                adResModel.gMaterialJson = listArray.getJSONObject(0);
                                if (adResModel.gMaterialJson != null) {
                                    adResModel.actType = adResModel.gMaterialJson.optInt("acttype");
                                    adResModel.isVideo = !StringUtil.isEmpty(adResModel.gMaterialJson.optString("video"));
                                    adResModel.iconUrl = adResModel.gMaterialJson.optString("img2");
                                    JSONObject ext = adResModel.gMaterialJson.optJSONObject("ext");
                                    // If ext is absent, the catch below swallows the exception.
                                    // gMaterialJson and the fields above stay set, while pkg and
                                    // appName keep their old values.
                                    adResModel.pkg = ext.optString("pkg_name");
                                    adResModel.appName = ext.optString("appname");
                                    Log.d("message adResModel.pkg", adResModel.pkg, "actType: " + adResModel.actType);
                                }
                            }
                        } catch (Throwable ignored) {

                        }
                    }

                }



            }
        }
    }

    public ADspListener getNativeExpressListener(){
        return nativeExpressAd.getNativeExpressListener();
    }


    /**
     * adPushManager is created once and reused. Its listener is replaced on each call by one whose
     * onReward does nothing.
     */
    public void prePareAdPushView() {
        Log.d(TAG, "prePareAdPushView");
        if (adPushManager == null) {
            adPushManager = new AdPushManager(context);
        }
        adPushManager.setAdPushListener(new AdPushListener() {
            @Override
            public void onReward() {
            }
        });
        // A non-empty appName means getGdtMessage parsed the ext block, so only a fully parsed
        // model is passed on.
        if (!TextUtils.isEmpty(adResModel.appName))
            adPushManager.setAdMessage(adResModel);

        adPushManager.onResume();
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void onAttachToWindow() {
        Log.d(TAG, "onAttachToWindow");
    }

    @Override
    public void onDetachFromWindow() {
        Log.d(TAG, "onDetachFromWindow");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged", hasFocus);

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Log.d(TAG, "onWindowVisibilityChanged", visibility);
        // Coming back into view is the ad's resume: a reward waiting to be claimed pops up again.
        if (visibility == View.VISIBLE) {
            onResume();
        }
        // A non-zero leaveSelfTime means the user went to the ad's app. On return, more than 4000
        // ms of recent use switches the master ad to state 2 and clears the marker. Below Lollipop
        // it switches without the check and leaves the marker set.
        if (visibility == View.VISIBLE && leaveSelfTime != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long useTime = AppUtil.getAppRecentTime(context.getApplicationContext(), getAdPackageName());
                if (useTime > 4000) {
                    dspNativeExpressAdView.changeMasterAd(2);
                    setLeaveSelfTime(0);
                }
            } else {
                dspNativeExpressAdView.changeMasterAd(2);
            }

        }

    }

    /**
     * The findActivity result is passed on even when no Activity is found.
     */
    public void removePushView() {
        if (context != null) {
            ViewUtils.removePopView(AppUtil.findActivity(context));
        }
    }

    /**
     * Re-checks a pending reward first, then resumes the push manager only if prePareAdPushView
     * has created it.
     */
    public void  onResume() {
        rewardPrepare();
        if (adPushManager != null)
            adPushManager.onResume();
    }
}
