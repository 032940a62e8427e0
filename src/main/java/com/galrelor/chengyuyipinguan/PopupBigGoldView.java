package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.selroren.dsp.widget.AdViewContainer;

import java.util.List;

/**
 * Big-gold popup: shows the game's message over an express ad, the Pangle banner (INFOHONGBAO) loaded as soon as it
 * is built, or for OpenGDT "4" the selroren native express ad through MainActivity.showExpressAd. Same show/render
 * handoff as PopupBannerView. PopupInfoBannerView is the same popup with its own layout and ad.
 */
public class PopupBigGoldView implements PopupWindow.OnDismissListener {
    private Activity mContext;
    View contentView;
    private FrameLayout bigGoldAd;
    private AdViewContainer mhAdContainer;
    private TextView tvMessage;
    private View cView = null;
    private boolean showFlag = false;
    ViewGroup viewGroup;
    private TTNativeExpressAd mTTAd;

    /**
     * Default popup: the big-gold layout, its ad frame and the INFOHONGBAO ad code.
     */
    public PopupBigGoldView(Activity context) {
        this(context, R.layout.popup_big_gold, R.id.fl_big_gold_ad, Constant.INFOHONGBAO);
    }

    /**
     * The layout must hold the adFrame, mh_ad_container and tv_message views, because each one is
     * used without a null check. The Pangle ad starts loading here, before show().
     */
    PopupBigGoldView(Activity context, int layout, int adFrame, String codeId) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(layout, null, false);
        bigGoldAd = (FrameLayout) contentView.findViewById(adFrame);
        mhAdContainer = (AdViewContainer) contentView.findViewById(R.id.mh_ad_container);
        tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
        // In OpenGDT "4" mode no Pangle ad is requested; show() uses the selroren ad instead.
        if (!Constant.OpenGDT.equals("4")) {
            TTAdManagerHolder.get().requestPermissionIfNecessary(context);
            loadExpressAd(codeId);
        }
    }

    /**
     * Call once per dismiss, because addView throws if contentView already has a parent.
     */
    public void show(ViewGroup viewGroup, String message) {
        this.viewGroup = viewGroup;
        this.viewGroup.addView(contentView);
        tvMessage.setText(message);
        if (Constant.OpenGDT.equals("4")) {
            showMhExpressAd(mhAdContainer);
            return;
        }
        // The ad can render before or after show(). If it is already rendered, cView is added
        // here; otherwise showFlag lets onRenderSuccess add it later.
        bigGoldAd.removeAllViews();
        showFlag = true;
        if (cView != null) {
            bigGoldAd.addView(cView);
        }
    }

    /** The selroren ad view is one shared view: take it from the popup that showed it last. */
    static void showMhExpressAd(AdViewContainer container) {
        // A View has only one parent, so the shared ad view is detached from the last container
        // first.
        View adView = MainActivity.nativeExpressADView;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        MainActivity.showExpressAd(container);
    }

    private void loadExpressAd(String codeId) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // cView stays null, so a later show() leaves the frame empty.
                bigGoldAd.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves mTTAd null, and onDismiss then skips destroy.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // cView is kept even while hidden, so a later show() can attach it.
                        cView = view;
                        if (showFlag) {
                            // The frame is cleared first so a second render does not stack ad
                            // views.
                            bigGoldAd.removeAllViews();
                            bigGoldAd.addView(cView);
                        }
                    }
                });
                mTTAd.render();
            }
        });
    }

    @Override
    public void onDismiss() {
        // The flag is cleared first so a late render does not put the ad back into a dismissed
        // popup.
        showFlag = false;
        bigGoldAd.removeAllViews();
        mhAdContainer.removeAllViews();
        if (viewGroup != null) {
            viewGroup.removeView(contentView);
        }
        // The ad is loaded once per instance, in the constructor.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
