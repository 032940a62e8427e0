package com.selroren;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.model.AdSize;
import com.selroren.util.AdManager;
import com.selroren.util.AdsResponseHelper;
import com.selroren.util.AppUtil;
import com.selroren.view.AttractView;
import com.selroren.view.BannerAds;
import com.selroren.view.InitialAds;
import com.selroren.view.NativeAds;
import com.selroren.view.NativeExpressAds;
import com.selroren.view.RewardVideoView;

import java.util.List;

import org.json.JSONObject;

/**
 * Wrapper for all Ads' AD views
 */
public final class AdView extends RelativeLayout {

    /**
     * Banner height is 15% of the shorter screen side when none is given.
     */
    private final static float HEIGHT_FACTOR = 0.15f;
    private Context mContext;
    /**
     * Static, so setRefreshTime 0 turns refreshing off for every AdView, and a later nonzero value
     * does not turn it back on.
     */
    public static boolean requestFresh = true;
    public static final String cur_sdk_version = "1.08";
    private static ClassLoader proxyLoader = null;
    private static String proxy_PackageName = "com.selroren.madsdk";

    final String TAG = "AdView";
    long startTime = System.currentTimeMillis();
    int status = 0;
    public AdSize adSize = new AdSize();
    public final Handler handler;
    Handler.Callback cbListener;
    public AdsResponseHelper responseHelper = new AdsResponseHelper();
    public JSONObject extraJson;//扩展参数
    public Object childView;   //子级广告实例
    int windowVisibility = View.INVISIBLE;

    public AdView(Context context, JSONObject adConfig) {
        super(context);
        // Every message is passed to cbListener after normal handling, including posted runnables
        // such as the banner switchThread, so listeners should check what == 18.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (cbListener != null) cbListener.handleMessage(msg);
            }
        };
        AdViewInit(context, adConfig);
    }

    public AdView(Context context, JSONObject adConfig, Handler.Callback callback) {
        super(context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (cbListener != null) cbListener.handleMessage(msg);
            }
        };
        cbListener = callback;
        AdViewInit(context, adConfig);
    }

    public void setAdViewWH(int width, int height) {
        adSize.setHeight(height);
        adSize.setWidth(width);
    }

    /**
     * destroy ad and refresh threads.
     */
    public void destroyAdView() {
        Log.d("destroyAdView");
        try {
            // Codes: 0 banner, 1 InitialAds, 3 reward video, 5 AttractView, 8 native express. A
            // cast or destroy failure is logged, and the views are still removed.
            switch (adSize.getAdSize()) {
                case 0:
                    ((BannerAds) childView).destroy();
                    break;
                case 1:
                    ((InitialAds) childView).destroy();
                    break;
                case 3:
                    ((RewardVideoView) childView).destroy();
                    break;
                case 5:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((AttractView) childView).destroy();
                    }
                    break;
                case 8:
                    ((NativeExpressAds) childView).destroy();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(e.getCause());
        }
        removeAllViews();
    }

    /**
     * Load and show ads
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void loadAdView() {
        try {
            switch (adSize.getAdSize()) {
                case 0:
                    childView = new BannerAds(this);
                    break;
                case 1:
                    try {
                        // Code 1 needs an Activity context; any other context throws here, and
                        // onAdFailed is sent instead.
                        Activity activity = (Activity) mContext;
                        childView = new InitialAds(activity, this);
                    } catch (Exception e) {
                        notifyEvent("onAdFailed", null);
                    }
                    break;
                case 5:
                    childView = new AttractView(mContext, this);
                    break;
                case 3:
                    Log.d(TAG, "AdViewInit: REWARD_VIDEO_ADS");
                    childView = new RewardVideoView(this);
                    break;
                case 8:
                    childView = new NativeExpressAds(this);
                    break;
                case 9:
                    childView = new NativeAds(this);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(e.getCause());
        }
    }

    private void AdViewInit(final Context context, JSONObject adConfig) {
        mContext = context;

        try {
            // Below API 17 the user agent comes from a throwaway WebView, which must be built on
            // the UI thread. Any failure leaves USER_AGENT unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AdConfig.USER_AGENT = WebSettings.getDefaultUserAgent(context);
            } else {
                AdConfig.USER_AGENT = new WebView(context).getSettings().getUserAgentString();
            }
        } catch (Exception ignore) {
        }

        startTime = System.currentTimeMillis();
        // optDouble gives NaN for a missing shellV, and NaN >= 1.0 is false, so such a config sets
        // nothing.
        if (adConfig.optDouble("shellV") >= 1.0d) {
            try {
                // getInt throws when adSize is absent, which skips every later field. adW is read
                // only when adH is nonzero.
                adSize.setAdSize(adConfig.getInt("adSize"));
                adSize.setAdId(adConfig.optString("adId", ""));
                adSize.setAdNumber(adConfig.optInt("adNumber", 1));
                if (adConfig.optInt("adH", 0) != 0) {
                    adSize.setHeight(adConfig.optInt("adH", 0));
                    adSize.setWidth(adConfig.optInt("adW", 0));
                }
                // ADSLOT_ID is static, so the last AdView initialised sets it for all of them.
                AdConfig.ADSLOT_ID = adSize.getAdid();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 加载物料
     *
     * @param extend 物料参数
     */
    public void setMaterial(JSONObject extend) {
        this.extraJson = extend;
    }

    /**
     * 设置渠道
     */
    public static void setChannel(String channel){
        AdConfig.CHANNEL = channel;
    }

    /**
     * 预加载
     */
    public static void onPreLoad(Context context, JSONObject preCfg) {
        // Any Throwable is swallowed, so a bad preload config leaves earlier settings in place.
        // appSid and cid are stored only when shellV is at least 1.0.
        try {
            double shellV = preCfg.optDouble("shellV");
            preCfg.optInt("loadTimes");
            AdManager.setShellV(context, shellV);
            if (shellV >= 1.0) {
                String appId = preCfg.optString("appSid", "");
                AdManager.setAppId(context, appId);
                String channelId = preCfg.optString("cid", "");
                AdManager.setChannelId(context, channelId);
            }
            AppUtil.initPackageList(context);
        } catch (Throwable e) {
        }
    }

    /**
     * 根据name执行对应操作
     */
    public JSONObject invoke(JSONObject param) {
        JSONObject res = new JSONObject();
        try {
            String name = param.optString("name", "");
            switch (name) {
                case "setRefreshTime":
                    int sec = param.optInt("value", 0);
                    if (sec == 0) {
                        requestFresh = false;
                    } else {
                        // Seconds to milliseconds: 30 becomes 30000.
                        AdConfig.SWITCH_INTERVAL_NORMAL = sec * 1000;
                    }
                    break;
                case "setMaterial":
                    extraJson = param.optJSONObject("value");
                    break;
                case "rollView":
                    if (childView instanceof AttractView) {
                        int page = param.optInt("value", 0);
                        ((AttractView) childView).slidePicture(page);
                    }
                    break;
                case "reportClick":
                    if (childView instanceof AttractView) {
                        ((AttractView) childView).reportClick();
                    }
                    break;
                case "addAppR":
                    if (childView instanceof AttractView) {
                        JSONObject value = param.optJSONObject("value");
                        // A missing value object throws here and is swallowed, so nothing is
                        // inserted.
                        String icon = value.optString("icon", "");
                        String pkg = value.optString("pkg", "");
                        ((AttractView) childView).insertApp(icon, pkg);
                    }
                    break;
            }
        } catch (Exception ignore) {
        }
        return res;
    }

    /**
     * 查询组件名称
     */
    public JSONObject invoke(Context context, JSONObject param) {
        JSONObject res = new JSONObject();
        try {
            String name = param.optString("name", "");
            switch (name) {
                case "getServiceName":
                    // Only getServiceName fills the result; every other name returns an empty
                    // object.
                    res = new JSONObject().put(AdConfig.NEXT_SERVICE, AppService.class.getName());
                    break;
                case "getReceiverName":
                    break;
                default:
                    break;
            }
        } catch (Exception ignore) {
        }
       return res;
    }

    /**
     * 异步通知事件，在handler中实现回调函数
     */
    public void notifyEvent(String event, JSONObject param){
        // Without a listener the event is dropped. A null param is sent as "{}". Delivery happens
        // later on the main thread, as what 18 with "event" and "data" strings.
        if (cbListener != null) {
            try {
                if (param == null){
                    param = new JSONObject();
                }
                Message msg = new Message();
                msg.what = 18;
                Bundle bundle = new Bundle();
                bundle.putString("event", event);
                bundle.putString("data", param.toString());
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 设置布局尺寸
     *
     * @param params 布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        int winX = AppUtil.getMetrics(getContext()).widthPixels;
        int winY = AppUtil.getMetrics(getContext()).heightPixels;
        float density = AppUtil.getMetrics(getContext()).density;
        int width;
        int height;
        switch (this.adSize.getAdSize()) {
            // Only banners are resized, and the caller's params object itself is changed. Widths
            // under 200 dp and heights under 30 dp are raised to those minimums. On a 1080 x 1920
            // screen at density 3 with no size given, this yields 1080 x 162 px, stored as 360 x
            // 54 dp.
            case 0:
                width = params.width;
                height = params.height;
                Log.d("AdView.setLayoutParams", winX, winY, density);
                if (width <= 0) {
                    width = Math.min(winX, winY);
                } else if (width > 0 && width < 200 * density) {
                    width = (int) (200 * density);
                }
                if (height <= 0) {
                    height = (int) (Math.min(winX, winY) * HEIGHT_FACTOR);
                } else if (height > 0 && height < 30 * density) {
                    height = (int) (30 * density);
                }
                params.width = width;
                params.height = height;
                Log.d("AdView.setLayoutParams adapter", params.width, params.height);

                this.adSize.setHeight((int) (params.height / density));
                this.adSize.setWidth((int) (params.width / density));
            // Case 0 falls through to here, which only breaks.
            default:
                break;
        }
        super.setLayoutParams(params);
    }

    /**
     * 设置事件监听器
     *
     * @param callback 回调
     */
    public void setListener(Handler.Callback callback) {
        this.cbListener = callback;
    }

    @Override
    public int getVisibility() {
        return windowVisibility;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        this.windowVisibility = visibility;
        super.onWindowVisibilityChanged(visibility);
        switch (this.adSize.getAdSize()) {
            case 0:
                if (visibility == View.VISIBLE && this.childView instanceof BannerAds) {
                    Log.d("AdView.onWindowVisibilityChanged v=" + visibility + " switchThread started");
                    // Removing first keeps a single pending switchThread. Rotation restarts 200 ms
                    // after the window shows and stops when it hides.
                    handler.removeCallbacks(((BannerAds) childView).switchThread);
                    handler.postDelayed(((BannerAds) childView).switchThread, 200);
                } else if (this.childView instanceof BannerAds) {
                    handler.removeCallbacks(((BannerAds) childView).switchThread);
                }
                break;
            default:
                break;
        }
    }

    public static void setProxyLoader(ClassLoader rProxyLoader) {
        Log.d(">>>setProxyLoader setted");
        proxyLoader = rProxyLoader;
    }

    public static ClassLoader getProxyLoader() {
        return proxyLoader;
    }

    public static void setPackageName(String rPack) {
        Log.d(">>>setPackageName setted, package=", rPack);
        proxy_PackageName = rPack;
    }
    public static String getProxyPackName(){
        return proxy_PackageName;
    }

    public void nativeAdsRegister(Context context, ViewGroup parent, List<View> views){
        // Only for native ads (code 9) with at least one view. The impression is recorded before
        // click registration, and failures are swallowed.
        if (adSize.getAdSize() == 9 && childView != null && childView instanceof NativeAds && views != null && views.size() > 0){
            try {
                ((NativeAds) childView).setNativeAdImpression();
                ((NativeAds) childView).registerNativeAdClick(context, parent, views);
            } catch (Exception e) {

            }
        }
    }
}
