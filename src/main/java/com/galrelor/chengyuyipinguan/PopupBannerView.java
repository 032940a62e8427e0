/*
 * Displays a banner ad inside a ViewGroup supplied by the caller. The constructor inflates the
 * layout and starts loading one express ad from one of two ad SDKs, chosen by Constant.OpenGDT.
 * Rendering and show() can finish in either order: a successful render stores the view in cView,
 * and showFlag tells whichever step comes second to put it into bigGoldAd. onDismiss undoes show()
 * and destroys the loaded ad. DayTJ separately reports a named event to analytics and to the stats
 * endpoint.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupBannerView implements PopupWindow.OnDismissListener {
    private float all_bonus;
    private int countNumber=3;
    /**
     * Container inside the inflated layout that holds the ad view; it is cleared before each
     * insert so it keeps at most one ad child.
     */
    private FrameLayout bigGoldAd;
    private Activity mContext;
    View contentView;
    /**
     * Rendered ad view; it stays null until a render succeeds.
     */
    private View cView=null;
    /**
     * True between show() and onDismiss(); render callbacks check it to decide whether to attach
     * the ad right away.
     */
    private boolean showFlag=false;
    ViewGroup viewGroup;
    private long startTime=0;
    private boolean mHasShowDownloadActive = false;

    /**
     * Needs an Activity because both the inflater and the ad SDKs are given this context.
     */
    public PopupBannerView(Activity context) {
        mContext=context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_banner, null, false);
        bigGoldAd = (FrameLayout) contentView.findViewById(R.id.fl_banner_content);
        // Permissions are requested before the load so the request runs with them already in
        // place.
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        // The load starts here, so rendering may finish before or after show(). "2" is the GDT setting.
        if (Constant.OpenGDT.equals("2")) {
            loadGDTExpressAd(Constant.GDTEXPRESSAD);
        } else {
            loadExpressAd(Constant.BANNERID);
        }
    }

    /**
     * Call once between dismissals: contentView is added here and only onDismiss removes it, and
     * Android rejects adding a view that already has a parent.
     */
    public void show(final ViewGroup viewGroup) {
        this.viewGroup=viewGroup;
        this.viewGroup.addView(contentView);
        bigGoldAd.removeAllViews();
        // Mark as shown so an ad rendered later is added to the container
        showFlag=true;
        // If rendering has already finished, the ad is attached now; otherwise the render callback
        // attaches it later.
        if(cView!=null){
            bigGoldAd.addView(cView);
        }
    }


    /**
     * Sends one event to two places. Analytics gets the channel name with the event appended, so
     * for example channel "abc" and event "E1" becomes "abcE1". The stats URL gets the raw event
     * as event1 and the URL-encoded display name from ClientFunction.GetEventName2 as event2.
     * event1 is appended as given, so callers should pass URL-safe text.
     */
    public void DayTJ( String event) {
        String event2=Utils.getMetaData(mContext,"UMENG_CHANNEL")+ event;

        MobclickAgent.onEvent(mContext, event2);
        String eventName= ClientFunction.GetEventName2(event);
        String actionurltj1="https://api.example/open/app/maidian.do?pagename="+ Constant.packet+"&code="+Constant.USER_ID+"&from="+ Utils.getMetaData(mContext,"UMENG_CHANNEL")+"-"+ Constant.DABAO;
        actionurltj1+="&event1="+event+"&event2="+ Utils.urlEncode(eventName);
        HttpUtils.getString( actionurltj1,
                new HttpUtils.Callback<String>() {
                    @Override
                    public void onSucceed(String data) {
                        JSONObject sendApiJson,infoAPI;
                        try {
                            sendApiJson = new JSONObject(data);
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
     * Asks for an ad as wide as its container, with its height set by the content.
     */
    private com.qq.e.ads.nativ.ADSize getMyADSize() {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new com.qq.e.ads.nativ.ADSize(w, h);
    }

    private NativeExpressAD nativeExpressAD;

    private NativeExpressADView nativeExpressADView;
    /**
     * Any exception thrown while creating the ad object or starting the load is caught and
     * dropped, so in that case the banner simply stays empty.
     */
    private void loadGDTExpressAd(String posId) {
        try {
            nativeExpressAD = new NativeExpressAD(mContext, getMyADSize(), Constant.GDTAPPID, Constant.GDTEXPRESSAD, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // loadAD(1) asks for a single ad, so only the first element is used.
                    if (list != null && list.size() != 0) {
                        Log.d("popup", "loadExpressAd: 3");
                        nativeExpressADView=list.get(0);
                        startTime = System.currentTimeMillis();
                        // Rendering runs asynchronously; the result arrives in onRenderSuccess or
                        // onRenderFail.
                        nativeExpressADView.render();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Log.i("popupGDT","onRenderFail");
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Log.i("popupGDT","onRenderFail");
                    // Kept in cView so a later show() can attach it; if the banner is already
                    // showing, the container's contents are swapped now.
                    cView=nativeExpressADView;
                    if(showFlag){
                        bigGoldAd.removeAllViews();
                        bigGoldAd.addView(cView);
                    }
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    Log.i("popupGDT","onADClicked"+nativeExpressADView.ext.get("clickUrl"));
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    Log.i("popupGDT", "onADClosed");
                    // The container is also hidden with GONE, so its space collapses once the user
                    // closes the ad.
                    if (bigGoldAd != null && bigGoldAd.getChildCount() > 0) {
                        bigGoldAd.removeAllViews();
                        bigGoldAd.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("POPWindow",
                            String.format("onNoAD, error code: %d, error msg: %s",
                                    adError.getErrorCode(),
                                    adError.getErrorMsg()));
                    // With no ad to fill, the container is emptied and the banner area stays
                    // blank.
                    bigGoldAd.removeAllViews();
                }
            });
            nativeExpressAD.loadAD(1);
        }catch (Exception e){
        }

    }




    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    /**
     * Requests one banner template ad 320 dp wide from the other SDK. The result flows through
     * bindAdListener, where a successful render is handled the same way as on the first path.
     */
    private void loadExpressAd(String codeId) {
        Log.d("popup", "loadExpressAd: 1");
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,320)//这个参数设置即可，不影响模板广告的size
                .build();
        Log.d("popup", "loadExpressAd: 2");
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("popupInfo", "onError: "+message);
                bigGoldAd.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // If no ads come back, cView stays null and show() leaves the container empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Log.d("popupInfo", "loadExpressAd: 3");
                mTTAd = ads.get(0);
                // The listener is bound before render() so the render result callbacks are
                // received.
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });


    }



    /**
     * Routes a successful render into cView, or straight into the container if the banner is
     * already showing. A download listener is added only when the ad's interaction type is an app
     * download; otherwise the method returns early.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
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
                cView = view;
                if(showFlag){
                    bigGoldAd.removeAllViews();
                    bigGoldAd.addView(cView);
                }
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
                // Flips the flag only on the first active-download callback; later progress calls
                // leave it true.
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
     * Clearing showFlag first stops a render that finishes late from inserting into a detached
     * container. The content view is removed only if show() supplied a parent, and the loaded ad
     * is destroyed.
     */
    @Override
    public void onDismiss() {
        showFlag=false;
        bigGoldAd.removeAllViews();
        if(viewGroup!=null){
            viewGroup.removeView(contentView);
        }
        if(mTTAd!=null){
            mTTAd.destroy();
        }

    }
}
