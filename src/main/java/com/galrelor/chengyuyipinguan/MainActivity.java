/*
 * Runs a game engine inside one activity and answers the string messages the game sends by name:
 * it shows pop-up views, sends statistics, opens other screens and plays ads whose rewards are
 * reported back to the game through SupplyReward and addEnery. onCreate starts the engine,
 * registers the named handlers, lays a splash overlay over the content view and preloads a reward
 * video; the overlay is removed when the splash ad ends or fails. Static fields such as
 * otherActivity, rewardStr, LotteryMsg and isMAHAReward are shared between instance code, static
 * helpers called from other screens and ad callbacks, so onCreate must set otherActivity before
 * any static method runs. Each reward follows a fixed order: a show call records the scene, the
 * video's complete or cache callback sets a flag, and the close or end callback reads that flag,
 * grants the reward and loads the next ad.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galrelor.chengyuyipinguan.ExChange.BuyActivity;
import com.galrelor.chengyuyipinguan.ExChange.ExChangeView;
import com.galrelor.chengyuyipinguan.Lottery.LotteryActivity;
import com.zalrania.stat.LBStat;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.listener.RewardAdListener;
import com.selroren.dsp.listener.SplashAdListener;
import com.selroren.dsp.view.NativeExpressAd;
import com.selroren.dsp.view.RewardVideoAd;
import com.selroren.dsp.view.SplashAd;
import com.selroren.dsp.widget.AdViewContainer;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the game engine and handles its native calls: pop-ups, statistics, other screens, and
 * splash, reward, full-screen and banner ads. Constant.OpenGDT picks the ad provider: "4" uses the
 * com.selroren.dsp classes, every other value uses the TTAdNative ones, and "3" also alternates
 * reward and full-screen video.
 */
public class MainActivity extends AppCompatActivity {

    private final String TAG = "MainActivity";
    private View splashView;
    private boolean isReward = false;
    private int minSplashTimeWhenNoAD = 3000;
    private long fetchSplashADTime = 0;

    //////////////////////////////////弹窗类/////////////////////////////////////////////////////////
    private PopupBigGoldView popupBanner;
    private PopupBannerView firstBanner;
    private PopupInfoBannerView popInfoBanner;
    /**
     * Set in onCreate. The static helpers below reach the engine, the reward code and the ad
     * loaders through it, so calling any of them before onCreate has run ends in a
     * NullPointerException.
     */
    public static MainActivity otherActivity;
    private long startTime1 = 0;
    /**
     * Lottery case code set by showLotteryRewardVideo. CallBackReward and the close handlers
     * choose the grant or the LotteryActivity message from it, and it keeps its last value until
     * the next lottery request.
     */
    public static String LotteryMsg = "";
    /**
     * Set to true just before the conversion, scratch and lottery screens are opened, so that
     * onRestart does not lay the splash overlay over the game again when the user comes back.
     */
    public static boolean isSplash = false;
    /**
     * Static and shared by the TTAd and selroren reward flows. It holds the scene from the last
     * showRewardAd call and is only overwritten there.
     */
    private static String rewardStr = "";
    /**
     * Scene given to the last showFullVideoAd call. Only the full-screen video's close handler
     * reads it.
     */
    private String rewardFullVideoStr = "";
    /**
     * Launch count stored as a string under OPENCOUNT. onCreate reads it and writes back the value
     * plus one.
     */
    private String isOpenCount = "0";
    private TTAdNative mTTAdNative;
    /**
     * Container that receives ad views. DoLike points it at the overlay's splash_container, and
     * loadExpressAd1 points it at the content view instead.
     */
    private FrameLayout mExpressContainer;
    private View cViewBanner = null;
    //声明ViewGroup
    private ViewGroup viewGroup;

    /**
     * Static exchange view. Its setStock is called after a huangouvideo reward has raised
     * MyApplication.allTimes.
     */
    public static ExChangeView changeView;


    private FrameLayout mSplashContainer;
    private final static String SKIP_TEXT = "%d";

    private MainActivity mActivity;
    private boolean mHasLoaded;
    /**
     * Banner from loadExpressAd1. It is kept so that onDestroy can destroy it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Time at which render() was called. It is only used to log how long rendering took.
     */
    private long startTime = 0;

    private boolean mHasShowDownloadActive1 = false;

    private static final int MSG_GO_MAIN = 1;
    /**
     * Timeout in milliseconds passed with the TTAd splash request.
     */
    private static final int AD_TIME_OUT = 3000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Boolean isueserXieyi = true;
    /**
     * Last loaded full-screen video. showFullVideoAd plays it when it is set and otherwise starts
     * a load.
     */
    private TTFullScreenVideoAd mttFullVideoAd = null;
    public static String MAHAYOTAG = "MAHAYO";
    /**
     * Static selroren ad objects shared by the static loaders. Each loadMAHAYORewardAd call
     * replaces rewardVideoView, while nativeExpressAd is built once and reused until onDestroy
     * drops it.
     */
    public static SplashAd mhSplashAd;
    public static RewardVideoAd rewardVideoView;
    public static NativeExpressAd nativeExpressAd; //banner广告
    /**
     * Newest rendered native view. showExpressAd adds it to a pop-up container.
     */
    public static DspNativeExpressAdView nativeExpressADView;
    /**
     * Loaded TTAd reward video waiting to be shown. showRewardAd clears it once shown, so only a
     * new load fills it again.
     */
    private TTRewardVideoAd ttRewardVideoAd;
    private Dialog dialog;
    /**
     * Serves two purposes: it is set when the selroren video is cached, and onAdEnd reads it as the
     * reward condition, then clears it.
     */
    public static boolean isMAHAReward = false;
    /**
     * Set by the full-screen video's onVideoComplete and cleared by its close handler after
     * granting.
     */
    private boolean isFullReward = false;

    private static final String TAG1 = "Banner";
    private static final String TAG2 = "RewardVideo";
    /**
     * Banner for the pop-up container loaded by loadExpressAd. It is separate from mTTAd.
     */
    private TTNativeExpressAd mTTAD;

    /**
     * Shared by the banner download listener and the reward download listener. The reward
     * listener's onIdle clears it.
     */
    private boolean mHasShowDownloadActive;
    private Boolean isFailLoad = isueserXieyi;

    public static boolean showFlag = false;
    public static boolean isReady = false;
    public static String PROCESS_NAME_XXXX = "process_name_xxxx";


    private EgretNativeAndroid nativeAndroid;

    /**
     * Starts the engine, then returns early, leaving the activity without content and
     * otherActivity unset, if OpenGL ES 2.0 is missing or initialization fails. Everything after
     * setContentView depends on nativeAndroid being initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载引擎
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        //引擎配置
        nativeAndroid.config.showFPS = false; //是否显示FPS
        nativeAndroid.config.fpsLogTime = 30; //FPS日志间隔（秒）
        nativeAndroid.config.disableNativeRender = true; //是否禁用原生渲染
        nativeAndroid.config.clearCache = false; //是否清空本地存储的配置以及资源
        nativeAndroid.config.loadingTimeout = 0; //全部资源加载超时时间
        //服务器项目接口(手机上每次启动，会从服务器拉取这部分数据)
        String GAMEURL = "https://tool.egret-labs.org/Weiduan/game/index.html";
        if (!nativeAndroid.initialize(GAMEURL)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The engine's root becomes the content, so android.R.id.content holds it, and the splash
        // overlay added later sits on top of it.
        setContentView(nativeAndroid.getRootFrameLayout());

        mActivity = this;
        otherActivity = this;
        //接口映射
        setExternalInterfaces();
        com.galrelor.chengyuyipinguan.ClientFunction.setNativeAndroid(nativeAndroid);
        // 初始化并开启数据采集
        LBStat.start();
        // 开始采集供日活使用的数据
        LBStat.active();

        // An empty stored value restarts the count at "0". For example, a stored "4" becomes 5 and
        // is written back as "5".
        isOpenCount = (String) SPUtil.get(getApplication(), "OPENCOUNT", isOpenCount);
        if (isOpenCount == "") {
            isOpenCount = "0";
        }
        int openCount = Integer.parseInt(isOpenCount) + 1;
        SPUtil.put(MainActivity.this, "OPENCOUNT", openCount + "");
        // Uses the OpenGDT value cached by the last successful InitConfig, so this launch's splash
        // and reward choices don't wait for the network. InitConfig may change the value
        // afterwards.
        Constant.OpenGDT = (String) SPUtil.get(getApplication(), "OPENGDT", Constant.OpenGDT);
        // viewGroup must be assigned before DoLike, which adds the overlay to it, and before any
        // pop-up is shown into it.
        viewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        changeView = new ExChangeView(viewGroup.getContext());
        DoLike();
        InitConfig();
        loadBannerAd();
        loadFirstBanner();
        loadInfoBannerAd();

        Constant.VideoLoadNum = 0;
        // "4" preloads the selroren reward video, and every other value preloads the TTAd reward
        // video.
        if (Constant.OpenGDT.equals("4")) {
            loadMAHAYORewardAd(otherActivity);
        }else {
            loadRewardAd(Constant.SPENDVIDEOID);
        }
        // First start: the consent guide until it is agreed to
        if ((Boolean) SPUtil.get(this, "ISFIRST", true)) {
            DialogFragmentGuide.newInstance().show(getSupportFragmentManager(), "guide");
        }

    }

    /**
     * Static entry for the exchange screen's video. Every mode except "3" shows the TTAd reward
     * video, including "4", which does not take the selroren path here. Under "3" the parity of
     * VideoShow decides: even shows the reward video and odd the full-screen one, so VideoShow 3
     * shows full-screen.
     */
    public static void showHuanGouReward() {
        if (Constant.OpenGDT.equals("1")) {
            otherActivity.showRewardAd("huangouvideo");
        } else if (Constant.OpenGDT.equals("3")) {
            if (Constant.VideoShow % 2 == 0) {
                otherActivity.showRewardAd("huangouvideo");
            } else {
                otherActivity.showFullVideoAd("huangouvideo");
            }
        } else {
            otherActivity.showRewardAd("huangouvideo");
        }
    }

    /**
     * Stores msg in LotteryMsg before anything is shown, because CallBackReward and the close
     * handlers read it to choose the grant. Unlike showHuanGouReward, mode "4" sets rewardStr
     * itself and uses the selroren video.
     */
    public static void showLotteryRewardVideo(String msg) {
        LotteryMsg = msg;
        if (Constant.OpenGDT.equals("1")) {
            otherActivity.showRewardAd("LotteryVideo");
        } else if (Constant.OpenGDT.equals("3")) {
            if (Constant.VideoShow % 2 == 0) {
                otherActivity.showRewardAd("LotteryVideo");
            } else {
                otherActivity.showFullVideoAd("LotteryVideo");
            }
        }else if (Constant.OpenGDT.equals("4")) {
            rewardStr = "LotteryVideo";
            showMAHAYORewardAd();
        }
        else {
            otherActivity.showRewardAd("LotteryVideo");
        }
    }

    /**
     * Reports one event twice. It goes to MobclickAgent as the channel name joined with appcode,
     * and as an HTTP GET to the stats endpoint carrying the package, the user id, channel-DABAO,
     * the encoded code and the encoded name from ClientFunction.GetEventName2. The reply is parsed
     * and thrown away and failures are ignored, so callers get no result either way.
     */
    public void DayTJ(String appcode) {
        //业务代码，设置当前Activity的名字（用于页面功能统计）
        MobclickAgent.onEvent(this, Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL") + appcode);
        String appname = ClientFunction.GetEventName2(appcode);
        String url1 = "https://stats.example/open/app/maidian.do?pagename=" + Constant.packet;
        String url = url1 + "&code=" + Constant.USER_ID + "&from=" + Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL") + "-" + Constant.DABAO;

        HttpUtils.getString(url + "&event1=" + Utils.urlEncode(appcode) + "&event2=" + Utils.urlEncode(appname), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sends the same request as DayTJ but without the MobclickAgent event. appname is a range
     * label built by the callers, and appcode is appended without URL encoding; the codes passed
     * here, "guanka" and "userMoney", are plain letters.
     */
    public void UserInfoTJ(String appcode, String appname) {
        String url1 = "https://stats.example/open/app/maidian.do?pagename=" + Constant.packet;
        String url = url1 + "&code=" + Constant.USER_ID + "&from=" + Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL") + "-" + Constant.DABAO;
        HttpUtils.getString(url + "&event1=" + appcode + "&event2=" + Utils.urlEncode(appname), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 加载大金币BANNER广告数据
     */

    private void loadBannerAd() {
        // Replaces the pop-up with a fresh instance. closeBanner calls this after dismissing, so
        // the next showBanner starts from a new view.
        popupBanner = new PopupBigGoldView(mActivity);
    }

    /**
     * 加载大红包提示BANNER广告数据
     */
    public void loadFirstBanner() {
        // Builds the red-packet pop-up. Unlike the other two pop-ups, it is not rebuilt after
        // closeFirstBanner.
        firstBanner = new PopupBannerView(mActivity);

    }

    /**
     * 加载INFO弹窗
     */
    public void loadInfoBannerAd() {
        popInfoBanner = new PopupInfoBannerView(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("onRestart", "+++++++++++++++onRestart");
        // Unless a screen opened from the game has set isSplash, coming back to this activity lays
        // a new splash overlay over the game and requests another splash ad.
        if (!isSplash) {
            viewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
            DoLike();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Lets the engine end the game first, then passes the key on to the default handling.
            nativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers the handlers the game calls by name, each with one string argument. Each handler
     * runs the native action for its name on this activity.
     */
    private void setExternalInterfaces() {

        ///////////////////////////////////底部INFO////////////////////////////////////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showInfoBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (popInfoBanner != null) {
                    popInfoBanner.show(viewGroup, message);
                }
            }

        });
        nativeAndroid.setExternalInterface("closeInfoBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (popInfoBanner != null) {
                    // Dismisses the pop-up, then swaps in a new instance so the next
                    // showInfoBanner starts from a fresh view.
                    popInfoBanner.onDismiss();
                    loadInfoBannerAd();
                }
            }
        });
        nativeAndroid.setExternalInterface("DataTongJi", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                DayTJ(message);
            }
        });
        nativeAndroid.setExternalInterface("showRewardAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);

                // Same routing as showHuanGouReward, except for "4". That mode stores the scene in
                // rewardStr and uses the selroren video, whose end callback reads the scene.
                if (Constant.OpenGDT.equals("3")) {
                    if (Constant.VideoShow % 2 == 0) {
                        showRewardAd(message);
                    } else {
                        showFullVideoAd(message);
                    }
                } else if (Constant.OpenGDT.equals("4")) {
                    rewardStr = message;
                    showMAHAYORewardAd();
                } else {
                    showRewardAd(message);
                }
            }
        });
        //////////////////////////////////////////关于//////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showGuanyu", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                startActivity(new Intent(MainActivity.this, YhxyActivity.class));
            }
        });

        //////////////////////////////////////////Crash弹窗//////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showCrashView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                Intent intent = new Intent(MainActivity.this, ConverActivity.class);
                intent.putExtra("MONEY", message);
                // Set before the new screen starts, so onRestart skips the splash when the user
                // returns.
                isSplash = true;
                MainActivity.this.startActivity(intent);
            }
        });
        //////////////////////////////////////////刮奖弹窗//////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showScratchView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                Intent intent = new Intent(MainActivity.this, ScratchListActivity.class);
                intent.putExtra("MONEY", message);
                isSplash = true;
                MainActivity.this.startActivity(intent);
            }
        });
        /////////////////////////////////////底部BANNER/////////////////////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (popupBanner != null) {
                    popupBanner.show(viewGroup, message);
                }
            }

        });
        ////////////////////////////////////////////删除底部广告////////////////////////////////
        nativeAndroid.setExternalInterface("closeBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (popupBanner != null) {
                    popupBanner.onDismiss();
                    loadBannerAd();
                }
            }
        });
        nativeAndroid.setExternalInterface("openFirstBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);

                // Only preloads a TTAd reward video, and nothing at all in mode "2". Nothing is
                // shown.
                if (!Constant.OpenGDT.equals("2")) {
                    loadRewardAd(Constant.SPENDVIDEOID);
                }

            }
        });
        nativeAndroid.setExternalInterface("openFirstRedBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                {

                    // Shows the red-packet pop-up, then preloads a reward video so one is likely
                    // ready when the game asks for it.
                    if (firstBanner != null) {
                        firstBanner.show(viewGroup);
                    }
                    if (!Constant.OpenGDT.equals("2")) {
                        loadRewardAd(Constant.SPENDVIDEOID);
                    }

                }


            }
        });
        nativeAndroid.setExternalInterface("closeFirstBanner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (firstBanner != null) {
                    firstBanner.onDismiss();
                }
            }
        });
        nativeAndroid.setExternalInterface("openLotterAct", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                Intent intent = new Intent(MainActivity.this, LotteryActivity.class);
                // An empty message becomes "0,0" before it is passed as GameData to the lottery
                // screen.
                if (message.equals("")) {
                    message = "0,0";
                }
                isSplash = true;
                intent.putExtra(Constant.GameData, message);
                startActivity(intent);
            }
        });

        nativeAndroid.setExternalInterface("openLotterActAndChance", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                Intent intent = new Intent(MainActivity.this, LotteryActivity.class);
                if (message.equals("")) {
                    message = "0,0";
                }
                // Grants one draw on the saved total and persists it. Unlike openLotterAct, this
                // leaves isSplash unchanged.
                Constant.totalChouCount = (Integer) SPUtil.get(getApplicationContext(), "CHOUJIANGCOUNT", 0) + 1;
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
                intent.putExtra(Constant.GameData, message);
                startActivity(intent);
            }
        });
        nativeAndroid.setExternalInterface("showTime", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                showToast("红包雨冷却时间未到，请稍等一会进行尝试");

            }
        });

        //////////////////////////////////////////消耗领取//////////////////////////////////////////////
        nativeAndroid.setExternalInterface("showInviteView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                Intent intent = new Intent(MainActivity.this, BuyActivity.class);
                startActivity(intent);

            }
        });
        nativeAndroid.setExternalInterface("GuanKaTj", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                if (message.equals("")) {
                    message = "0";
                }
                int level = Integer.valueOf(message);
                // Turns the level into a range label, in steps of 5 up to 50 and in steps of 100
                // above that. Level 23 gives bucket 4 and "20-25", level 50 gives "50-55", level
                // 137 gives bucket 1 and "100-200", and level 60 gives "0-100". An empty message
                // gives "0-5", and a message that is not a number throws NumberFormatException.
                if (level <= 50) {
                    int bucket = level / 5;
                    UserInfoTJ("guanka", (5 * bucket) + "-" + (5 * (bucket + 1)));
                } else {
                    int bucket = level / 100;
                    UserInfoTJ("guanka", (100 * bucket) + "-" + (100 * (bucket + 1)));
                }

            }
        });
        nativeAndroid.setExternalInterface("UserCoinTj", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Native get message: " + message);
                // Expects "max,coins": the maximum as an integer, then the balance as a number.
                // Each range bound is MaxCoin*k/10 in integer arithmetic, so "1000,350" matches
                // 300 <= 350 < 400 and reports "300-400". A balance at or above nine tenths of the
                // maximum, above the maximum or below zero fails every test and gets the last
                // label, "900-1000" in this example. A message without a comma throws
                // ArrayIndexOutOfBoundsException.
                String[] firstSplit = message.split(",");
                String name = "";
                Double GameCoin = Double.valueOf(firstSplit[1]);
                int MaxCoin = Integer.valueOf(firstSplit[0]);
                if (GameCoin >= 0 && GameCoin < MaxCoin / 10) {
                    name = "0-" + (MaxCoin / 10);
                } else if (GameCoin >= MaxCoin / 10 && GameCoin < MaxCoin * 2 / 10) {
                    name = (MaxCoin / 10) + "-" + (MaxCoin * 2 / 10);
                } else if (GameCoin >= MaxCoin * 2 / 10 && GameCoin < MaxCoin * 3 / 10) {
                    name = (MaxCoin * 2 / 10) + "-" + (MaxCoin * 3 / 10);
                } else if (GameCoin >= MaxCoin * 3 / 10 && GameCoin < MaxCoin * 4 / 10) {
                    name = (MaxCoin * 3 / 10) + "-" + (MaxCoin * 4 / 10);
                } else if (GameCoin >= MaxCoin * 4 / 10 && GameCoin < MaxCoin * 5 / 10) {
                    name = (MaxCoin * 4 / 10) + "-" + (MaxCoin * 5 / 10);
                } else if (GameCoin >= MaxCoin * 5 / 10 && GameCoin < MaxCoin * 6 / 10) {
                    name = (MaxCoin * 5 / 10) + "-" + (MaxCoin * 6 / 10);
                } else if (GameCoin >= MaxCoin * 6 / 10 && GameCoin < MaxCoin * 7 / 10) {
                    name = (MaxCoin * 6 / 10) + "-" + (MaxCoin * 7 / 10);
                } else if (GameCoin >= MaxCoin * 7 / 10 && GameCoin < MaxCoin * 8 / 10) {
                    name = (MaxCoin * 7 / 10) + "-" + (MaxCoin * 8 / 10);
                } else if (GameCoin >= MaxCoin * 8 / 10 && GameCoin < MaxCoin * 9 / 10) {
                    name = (MaxCoin * 8 / 10) + "-" + (MaxCoin * 9 / 10);
                } else {
                    name = (MaxCoin * 9 / 10) + "-" + (MaxCoin * 10 / 10);
                }
                UserInfoTJ("userMoney", name);
            }
        });
    }

    /**
     * 回调函数
     */

    private interface IRuntimeInterface {
        void callback(String message);
    }

    /**
     * Only mTTAd and the static nativeExpressAd are destroyed here. nativeExpressAd is static and
     * is dropped after destroy, so the next screen builds its own.
     */
    @Override
    protected void onDestroy() {
        //activity销毁时，销毁banner弹窗等资源。
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();

        }
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
            nativeExpressAd = null;
        }
        super.onDestroy();
    }


    ////////////////////////////接入字节/////////////////////////////////////////

    private void DoLike() {

        // Inflates the splash layout and adds it on top of the content view, above the engine's
        // root, where it stays until goToMainActivity removes it. mExpressContainer then points at
        // its splash_container, where both splash loaders put their ad.
        splashView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.splash, null, false);
        viewGroup.addView(splashView);
        mExpressContainer = (FrameLayout) splashView.findViewById(R.id.splash_container);
        int openCount = Integer.parseInt(isOpenCount);

        // Only "4" uses the selroren splash. All other values request the TTAd splash into
        // splash_container.
        if (Constant.OpenGDT.equals("1")) {
            TTAdManagerHolder.get().requestPermissionIfNecessary(this);
            loadSplashAd();
        } else if (Constant.OpenGDT.equals("4")) {
            LoadMAHAYOSplashAd();
        } else {
            TTAdManagerHolder.get().requestPermissionIfNecessary(this);
            loadSplashAd();
        }
    }

///////////////////////////////////////////////////banner广告//////////////////////////////////////
    /**
     * 加载广告
     *
     * @param codeId 广告位id
     */
    private void loadExpressAd1(String codeId) {
        // Points mExpressContainer at the content view, so a load error below clears all of that
        // view's children.
        mExpressContainer = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //创建TTAdNative对象
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        //创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640f, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();

        //请求广告，调用Banner广告异步请求接口
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                PreToast.show(MainActivity.this, "load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is kept. onDestroy destroys it through mTTAd.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                // The render outcome arrives at the listener that bindAdListener attached just
                // before this call.
                mTTAd.render();//调用render开始渲染广告
            }
        });
    }

    //调用render后，等待广告渲染成功回调再展示广告。
    private void bindAdListener(TTNativeExpressAd ad) {
        // Attaches the render listener, the dislike callback and, for download ads, a download
        // listener. loadExpressAd1 calls this before render(), so the render result reaches these
        // listeners.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG1, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG1, "onAdShow: 广告被展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG1, "render fail:" + (System.currentTimeMillis() - startTime) + ", msg:" + msg + ", code:" + code);
            }

            //banner渲染成功。bannerView为banner广告
            @Override
            public void onRenderSuccess(View bannerView, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));

                // Empties the content view before adding the banner, so the banner replaces
                // everything the view held, including the engine's root layout.
                viewGroup.removeAllViews();
                //将广告View添加到容器中生效
                viewGroup.addView(bannerView);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        //判断广告类型，如果是下载类型的广告，可以做一些事件监听(开始下载，下载完成,安装完成等)
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Non-download ads get no download listener.
            return;
        }
        //可选，下载监听器
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * 设置广告的不喜欢
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // With customStyle true it only checks the filter words and returns either way, installing
        // nothing. With false it installs the default dislike dialog, and choosing an option there
        // empties the content view.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (mTTAd == null || words == null || words.isEmpty()) {
                return;
            }
        } else {
            //使用默认模板中默认dislike弹出样式
            ad.setDislikeCallback(MainActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    viewGroup.removeAllViews();
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }


    private void showRewardAd(String message) {
        // The scene is stored before the show so that onAdShow and onAdClose report and grant for
        // this request.
        rewardStr = message;
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "提示场景");
            // a shown video plays once: the next show takes a newly loaded one
            ttRewardVideoAd = null;
        } else {
            // With no loaded video this only starts a load; the game must ask again to see a
            // video.
            loadRewardAd(Constant.SPENDVIDEOID);
        }
    }

    //解析Json文件

    private String initAssets(String path) {
        // Returns the asset's text, or null if the asset cannot be opened.
        String jsonStr = null;
        try {
            InputStream is = getAssets().open(path);
            jsonStr = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Reads the stream as UTF-8 line by line and adds "\n" after every line, the last included, so
     * "a\nb" comes back as "a\nb\n". A read error after the buffer has been created returns the
     * lines read up to that point.
     */
    public static String getString(InputStream is) {
        String result = null;
        StringBuffer sb = null;
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            sb = new StringBuffer("");
            while ((result = br.readLine()) != null) {
                sb.append(result);
                sb.append("\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Fetches the remote config and takes the ad mode for this build's UMENG_CHANNEL1 from
     * info.GDTConfig, saving it under OPENGDT for the next launch. The request is asynchronous, so
     * the splash and the reward preload in onCreate use the cached value, and only "4" starts
     * further loading here. A failed request leaves OpenGDT unchanged, and a JSON error stops
     * processing at the point where it occurs.
     */
    public void InitConfig() {
        final String channel = Utils.getMetaData(MainActivity.this.getApplicationContext(), "UMENG_CHANNEL1");
        final String CSJid = "CSJID";
        String url = "https://stats.example/open/data/config.json?key=IdomRank_Android";
        HttpUtils.getString(url, new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String data) {
                try {
                    //创建一个JSON对象
                    JSONObject json_all = new JSONObject(data);
                    JSONObject jsonHttp = json_all.getJSONObject("info");
                    // The result is not kept, but a missing CSJID object throws JSONException,
                    // which skips the channel lookup and keeps the current mode.
                    jsonHttp.getJSONObject(CSJid);

                    JSONArray jsonArray = jsonHttp.getJSONArray("GDTConfig");
                    String umengChannel = Utils.getMetaData(MainActivity.this.getApplicationContext(), "UMENG_CHANNEL1");
                    boolean isExistGDT = false;
                    // Every matching entry is applied in turn, so when a channel appears more than
                    // once the last entry wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        System.out.println("Channel ：" + jsonObject.getString("Channel"));

                        if (umengChannel.equals(jsonObject.getString("Channel"))) {
                            Constant.OpenGDT = jsonObject.getString("openGDT");
                            SPUtil.put(MainActivity.this, "OPENGDT", Constant.OpenGDT);
                            isExistGDT = true;
                        }
                    }

                    // A channel missing from the list resets the mode to "0", which goes to the
                    // TTAd branches of every routing method.
                    if (!isExistGDT) {
                        Constant.OpenGDT = "0";
                        SPUtil.put(MainActivity.this, "OPENGDT", Constant.OpenGDT);
                    }

                    // Loading happens as soon as the config says "4", so the selroren ads are ready
                    // on this launch even if the cached value differed.
                    if (Constant.OpenGDT.equals("4")) {
                        loadMAHAYORewardAd(mActivity);
                        LoadMAHAYONativeExpress();
                    }

                    Log.d("Http ", "onSucceed: " + jsonHttp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 加载激励广告
     *
     * @param codeId
     */
    private void loadRewardAd(String codeId) {
        // Requests one TTAd reward video for codeId and, once it has loaded, stores it in
        // ttRewardVideoAd for showRewardAd. Each call creates a new TTAdNative that replaces
        // mTTAdNative. The interaction listener drives the reward: onVideoComplete sets isReward,
        // and onAdClose grants it, tells the game and loads the next video.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(this);
        //创建广告请求参数AdSlot

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("提示") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.HORIZONTAL) //期望视频的播放方向
                .build();

        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG2, "onError: " + message + ", code:" + code);
            }

            //视频广告加载后，视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardVideoAd = ad;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // The start statistic is sent only when a scene has been recorded.
                        if (!rewardStr.equals("")) {
                            DayTJ(rewardStr + "start");
                        }
                        Log.d(TAG2, "onAdShow: 视频显示");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(MainActivity.this.TAG, "onAdVideoBarClick: 视频点击");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(MainActivity.this.TAG, "onAdClose: 视频关闭");
                        // isReward comes from onVideoComplete and not from onRewardVerify, which
                        // only logs. A video closed before it completes grants nothing.
                        if (isReward) {
                            if (!rewardStr.equals("")) {
                                DayTJ(rewardStr + "end");
                            }
                            // SupplyReward tells the game first, then CallBackReward applies the
                            // native grant for rewardStr. The flag is reset afterwards so the next
                            // video starts unrewarded.
                            nativeAndroid.callExternalInterface("SupplyReward", "");
                            otherActivity.CallBackReward();
                            isReward = false;

                        } else {
                            // Closed without a reward: for lottery cases 7 and 8, LotteryActivity
                            // gets message 806.
                            if (LotteryMsg.equals("7") || LotteryMsg.equals("8")) {
                                Message msg = new Message();
                                msg.what = 806;
                                LotteryActivity.mHandler.sendMessage(msg);
                            }
                        }
                        // Loads what the next request will need. Under "3" the parity is read
                        // before the increment below, so VideoShow 0 loads a full-screen video and
                        // becomes 1, and the next request picks showFullVideoAd.
                        if (Constant.OpenGDT.equals("1")) {
                            loadRewardAd(Constant.SPENDVIDEOID);
                        } else if (Constant.OpenGDT.equals("3")) {
                            if (Constant.VideoShow % 2 == 0) {
                                LoadFullVideoAd();
                            } else {
                                loadRewardAd(Constant.SPENDVIDEOID);
                            }
                        } else {
                            loadRewardAd(Constant.SPENDVIDEOID);
                        }
                        // Advances after every close, rewarded or not.
                        Constant.VideoShow++;
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d(MainActivity.this.TAG, "onVideoComplete: 视频播放完成回调");
                        isReward = true;
                    }

                    @Override
                    public void onVideoError() {
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(MainActivity.this.TAG, "onRewardVerify: verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);


                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(MainActivity.this.TAG, "onSkippedVideo: ");

                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Clears the download flag shared with the banner listener.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        });
    }

    /**
     * "huangouvideo" only adds to MyApplication.allTimes. For a lottery video LotteryMsg chooses the
     * grant.
     * Most cases add a draw persisted under CHOUJIANGCOUNT, and unknown values do nothing.
     */
    public void CallBackReward() {
        if (rewardStr.equals("huangouvideo")) {
            MyApplication.allTimes += 1;
            SPUtil.put(getApplicationContext(), "all_time", MyApplication.allTimes);
            // Refreshes the exchange view after the saved total has changed.
            changeView.setStock();
        } else if (rewardStr.equals("LotteryVideo")) {
            // Cases 1 to 6 each add one draw and set a flag: LEVEL5, LEVEL10, LEVEL15 and LEVEL20
            // for 1 to 4, and KEJU 1 or 2 for 5 and 6. The pattern test at the end then sends each
            // of them message 816.
            if (LotteryMsg.equals("1")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "LEVEL5", 1);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
            } else if (LotteryMsg.equals("2")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "LEVEL10", 1);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
            } else if (LotteryMsg.equals("3")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "LEVEL15", 1);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
            } else if (LotteryMsg.equals("4")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "LEVEL20", 1);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
            } else if (LotteryMsg.equals("5")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "KEJU", 1);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);

            } else if (LotteryMsg.equals("6")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "KEJU", 2);
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
            }
            else if (LotteryMsg.equals("7")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
                Message msg = new Message();
                msg.what = 807;
                LotteryActivity.mHandler.sendMessage(msg);
            }
            else if (LotteryMsg.equals("8")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
                Message msg = new Message();
                msg.what = 803;
                LotteryActivity.mHandler.sendMessage(msg);
            } else if (LotteryMsg.equals("11")) {
                Message msg = new Message();
                msg.what = 809;
                LotteryActivity.mHandler.sendMessage(msg);
            }
            else if (LotteryMsg.equals("12")) {
                Constant.totalChouCount += 1;
                SPUtil.put(getApplicationContext(), "CHOUJIANGCOUNT", Constant.totalChouCount);
                Message msg = new Message();
                msg.what = 816;
                LotteryActivity.mHandler.sendMessage(msg);
            }
            // The pattern is a single digit from 1 to 6, so "11" and "12" don't match; "12" has
            // already sent 816 above.
            if (LotteryMsg.matches("[1-6]")) {
                LotteryActivity.mHandler.sendEmptyMessage(816);
            }
        }

    }

    /**
     * Forwards msg to the game's addEnery handler through the engine of the activity in
     * otherActivity.
     */
    public static void AddEnery(String msg) {
        otherActivity.nativeAndroid.callExternalInterface("addEnery", msg);
    }

    private void showToast(String msg) {
        PreToast.show(this, msg);
    }

    /**
     * Requests a TTAd splash for Constant.SPLASHID with a 3000 ms limit and puts its view into
     * splash_container. An error, a timeout, a skip, the end of the countdown or a missing view
     * removes the overlay through goToMainActivity, while a null ad returns without removing it.
     */
    private void loadSplashAd() {

        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constant.SPLASHID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
                mHasLoaded = true;
                showToast(message);
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                mHasLoaded = true;
                showToast("开屏广告加载超时");
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                mHasLoaded = true;
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                if (view != null) {
                    //把SplashView 添加到ViewGroup中
                    mExpressContainer.removeAllViews();
                    mExpressContainer.addView(view);

                    // The splash statistic is sent only when an ad view was actually added.
                    DayTJ("kaiping");

                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Belongs to this one listener, so only the first progress report of each
                        // download is logged.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                Log.d(TAG, "下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "onDownloadPaused...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "onDownloadFailed...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d(TAG, "onDownloadFinished...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * 加载全屏视频广告
     */
    public void LoadFullVideoAd() {
        // Requests a TTAd full-screen video for Constant.FULLVIDEOAD and keeps it in
        // mttFullVideoAd. The close handler grants only after onVideoComplete has run:
        // huangouvideo raises allTimes here directly, not through CallBackReward, and every other
        // scene gets only the end statistic and SupplyReward.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constant.FULLVIDEOAD)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error only shows a short toast; mttFullVideoAd keeps whatever it held
                // before.
                PreToast.show(getApplicationContext(), "全屏视频显示错误", 500);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "FullVideo bar Click show");
                    }

                    @Override
                    public void onAdClose() {
                        if (isFullReward) {
                            if (!rewardFullVideoStr.equals("")) {
                                DayTJ(rewardFullVideoStr + "end");
                            }

                            if (rewardFullVideoStr.equals("huangouvideo")) {
                                MyApplication.allTimes += 1;
                                SPUtil.put(getApplicationContext(), "all_time", MyApplication.allTimes);
                                changeView.setStock();
                            }
                            nativeAndroid.callExternalInterface("SupplyReward", "");
                            isFullReward = false;
                        }
                        // Advances on every close, so under "3" the next request goes back to the
                        // reward video.
                        Constant.VideoShow++;
                    }

                    @Override
                    public void onVideoComplete() {
                        isFullReward = true;
                        Log.i(TAG, "FullVideo complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "FullVideo skipped");
                        PreToast.show(getApplicationContext(), "跳过视频不赠送奖励哦！", 1000);
                    }
                });
            }
            @Override
            public void onFullScreenVideoCached() {
                Log.i(TAG, "FullVideo complete");
            }
        });
    }

    /**
     * Stores the scene, then shows the loaded video; if none is loaded it starts a load and shows
     * nothing.
     */
    public void showFullVideoAd(String message) {
        rewardFullVideoStr = message;
        if (mttFullVideoAd != null) {
            //展示广告，并传入广告展示的场景
            mttFullVideoAd.showFullScreenVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "提示场景");
        } else {
            LoadFullVideoAd();
        }
    }


    /**
     * Returns the last rendered pop-up banner view, or null until a render started by
     * loadExpressAd has succeeded.
     */
    public static View getAdView() {
        return otherActivity.cViewBanner;
    }

    /**
     * Requests one TTAd banner 250 dp wide for Constant.BANNERID. A load error empties bigGoldAd,
     * and a loaded ad is bound and then rendered; the rendered view goes to cViewBanner for
     * getAdView and is not added to bigGoldAd here.
     */
    public void loadExpressAd(final FrameLayout bigGoldAd) {
        Log.d("popup", "loadExpressAd: 1");
        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constant.BANNERID)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(250, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        Log.d("popup", "loadExpressAd: 2");
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("popup", "onError: " + message);

                bigGoldAd.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Log.d("popup", "loadExpressAd: 3");
                mTTAD = ads.get(0);
                bindBannerAdListener(mTTAD, bigGoldAd);
                startTime1 = System.currentTimeMillis();
                mTTAD.render();//调用render开始渲染广告
            }
        });
    }

    /**
     * Keeps the rendered view in cViewBanner when rendering succeeds and only logs clicks, shows
     * and render failures. Download ads also get a listener that just sets
     * mHasShowDownloadActive1.
     */
    private void bindBannerAdListener(TTNativeExpressAd ad, final FrameLayout bigGoldAd) {
        Log.d("popup", "loadExpressAd: 4");
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("popup", "loadExpressAd: 5");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("popup", "loadExpressAd: 6");
                // Each successful render replaces the view that getAdView returns.
                cViewBanner = view;
            }
        });
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive1) {
                    mHasShowDownloadActive1 = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }


    /**
     * Static access for other screens; it runs loadExpressAd on the activity held in
     * otherActivity.
     */
    public static void loadRewardBanner(FrameLayout adContainer) {
        otherActivity.loadExpressAd(adContainer);
    }

    /**
     * Removes the splash overlay from the content view and opens no screen. splashView always
     * points to the newest overlay, because each DoLike call replaces it.
     */
    private void goToMainActivity() {
        viewGroup.removeView(splashView);
    }


    /**
     * Loads the selroren splash into splash_container. onAdEnd or a failure removes the overlay.
     */
    public static void LoadMAHAYOSplashAd() {
        mhSplashAd = new SplashAd(otherActivity, Constant.MAHAYOSPLASHID, new SplashAdListener() {
            @Override
            public void onAdReady() {
                Log.d(MAHAYOTAG, "onAdReady: ");
            }

            @Override
            public void onAdShow() {
                Log.d(MAHAYOTAG, "onAdShow: ");
            }

            @Override
            public void onAdClick() {
                Log.d(MAHAYOTAG, "onAdClick: ");
            }

            @Override
            public void onAdFailed(String s) {
                Log.d(MAHAYOTAG, "onAdFailed: " + s);
                otherActivity.goToMainActivity();
            }

            @Override
            public void onAdExposure() {
                Log.d(MAHAYOTAG, "onAdExposure: ");
            }

            @Override
            public void onAdEnd() {
                otherActivity.goToMainActivity();
                Log.d(MAHAYOTAG, "onAdClose: ");
            }
        });
        // Needs DoLike to have pointed mExpressContainer at splash_container first, because the ad
        // loads straight into that container.
        mhSplashAd.loadInitial(otherActivity.mExpressContainer);
    }


    /**
     * Builds a new selroren reward ad for Constant.MAHAYOREWARDID in the static rewardVideoView,
     * replacing the previous one. Its onVideoCached sets isMAHAReward, and showMAHAYORewardAd
     * checks that flag before it shows anything.
     */
    public static void loadMAHAYORewardAd(Activity activity) {

        rewardVideoView = new RewardVideoAd(otherActivity, Constant.MAHAYOREWARDID, new RewardAdListener() {
            @Override
            public void onAdVideoComplete() {
                Log.d(MAHAYOTAG, "onAdVideoComplete: ");
            }

            @Override
            public void onVideoCached() {
                Log.d(MAHAYOTAG, "onVideoCached: ");
                isMAHAReward = true;
            }

            @Override
            public void onAdReady() {
                Log.d(MAHAYOTAG, "onAdReady: ");
            }

            @Override
            public void onAdFailed(String s) {

                Log.d(MAHAYOTAG, "onAdFailed: " + s);
            }

            @Override
            public void onAdClick() {
                Log.d(MAHAYOTAG, "onAdClick: ");
            }

            @Override
            public void onAdEnd() {

                // A waiting scratch card comes first: its screen is moved on, and no game reward
                // or statistic is sent.
                if (isMAHAReward && ScratchListActivity.rewardTarget != null) {//刮刮乐视频：打开卡片
                    ScratchListActivity.rewardTarget.skipActivity();
                    ScratchListActivity.rewardTarget = null;
                    isMAHAReward = false;
                } else if (isMAHAReward) {
                    if (!rewardStr.equals("")) {
                        otherActivity.DayTJ(rewardStr + "end");
                    }
                    otherActivity.nativeAndroid.callExternalInterface("SupplyReward", "");
                    otherActivity.CallBackReward();
                    isMAHAReward = false;

                } else {
                    // Ended without a reward: lottery cases 7 and 8 get message 806, matching the
                    // TTAd close handler.
                    if (LotteryMsg.equals("7") || LotteryMsg.equals("8")) {
                        Message msg = new Message();
                        msg.what = 806;
                        LotteryActivity.mHandler.sendMessage(msg);
                    }
                }
                // Builds the next ad right away, or loads a TTAd video instead if InitConfig has
                // since moved the mode away from "4".
                if (Constant.OpenGDT.equals("4")) {
                    loadMAHAYORewardAd(otherActivity);
                } else {
                    otherActivity.loadRewardAd(Constant.SPENDVIDEOID);
                }

                Log.d(MAHAYOTAG, "onAdClose: ");
            }

            @Override
            public void onAdShow() {

                Log.d(MAHAYOTAG, "onAdShow: ");
            }
        });

    }

    /**
     * Shows only once onVideoCached has set the flag. Otherwise it starts a new load, and the game
     * must ask again. The horizontal orientation and the full screen size in pixels are applied
     * after loadRewardVideo.
     */
    public static void showMAHAYORewardAd() {
        if (isMAHAReward) {
            rewardVideoView.loadRewardVideo();
            rewardVideoView.setOrientation(AdConstant.HORIZONTAL);//设置竖屏还是横屏
            WindowManager manager = (WindowManager) otherActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            rewardVideoView.setAdSize(outMetrics.widthPixels, outMetrics.heightPixels);//第一个是宽，第二个是高，单位是像素
        } else {
            loadMAHAYORewardAd(otherActivity);
        }
    }

    /**
     * Creates the static native ad once, then asks it to load on every call, with the 360 by 250
     * size set after the load request. onAdReady starts rendering, and each successful render
     * keeps only the newest view for showExpressAd.
     */
    public static void LoadMAHAYONativeExpress() {
        if (nativeExpressAd == null) {
            nativeExpressAd = new NativeExpressAd(otherActivity, Constant.MAHAYONATIVEID, new NativeExpressListener() {
                @Override
                public void onAdReady() {
                    Log.d(MAHAYOTAG, "onAdReady" + (nativeExpressAd == null));
                    if (nativeExpressAd != null) {
                        nativeExpressAd.render();//开始渲染
                    }
                }

                @Override
                public void onRenderSuccess(DspNativeExpressAdView dspNativeExpressAdView) {
                    Log.d(MAHAYOTAG, "onRenderSuccess");
                    // The previously kept view is destroyed before it is replaced, so only one
                    // rendered view is held at a time.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = dspNativeExpressAdView;
                }

                @Override
                public void onRenderFail() {
                    Log.e(MAHAYOTAG, "onRenderFail: ");
                }

                @Override
                public void onAdViewClick(DspNativeExpressAdView dspNativeExpressAdView) {

                }

                @Override
                public void onAdFailed(String s) {
                    Log.d(MAHAYOTAG, "onAdFailed: " + s);
                }

                @Override
                public void onAdClick() {
                    Log.d(MAHAYOTAG, "onAdClick: ");
                }

                @Override
                public void onAdShow() {
                    Log.d(MAHAYOTAG, "onAdShow: ");
                }

                @Override
                public void onAdEnd() {
                    Log.d(MAHAYOTAG, "onAdClose: ");
                }
            });
        }

        nativeExpressAd.loadAd();
        nativeExpressAd.setAdSize(360, 250);
    }

    /**
     * Empties bigGoldAd and adds the newest rendered native view, if there is one; a null
     * container is ignored. The view must not still sit in another container, because addView
     * rejects a child that already has a parent.
     */
    public static void showExpressAd(AdViewContainer bigGoldAd) {
        if (bigGoldAd != null && bigGoldAd.getChildCount() > 0) {
            bigGoldAd.removeAllViews();
        }
        if (nativeExpressADView != null && bigGoldAd != null) {
            bigGoldAd.addView(nativeExpressADView);
        }
    }

}
