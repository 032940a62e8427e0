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
 * Info popup at the bottom: shows the game's message over an express ad, the Pangle feed ad (INFOBANNERID) loaded as
 * soon as it is built, or for OpenGDT "4" the selroren native express ad through MainActivity.showExpressAd. Same
 * show/render handoff as PopupBannerView.
 */
public class PopupInfoBannerView implements PopupWindow.OnDismissListener {
    private Activity mContext;
    View contentView;
    private FrameLayout infoAd;
    private AdViewContainer mhAdContainer;
    private TextView tvMessage;
    private View cView = null;
    private boolean showFlag = false;
    ViewGroup viewGroup;
    private TTNativeExpressAd mTTAd;

    public PopupInfoBannerView(Activity context) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_info_banner, null, false);
        infoAd = (FrameLayout) contentView.findViewById(R.id.fl_info_ad);
        mhAdContainer = (AdViewContainer) contentView.findViewById(R.id.mh_ad_container);
        tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
        if (!Constant.OpenGDT.equals("4")) {
            TTAdManagerHolder.get().requestPermissionIfNecessary(context);
            loadExpressAd(Constant.INFOBANNERID);
        }
    }

    public void show(ViewGroup viewGroup, String message) {
        this.viewGroup = viewGroup;
        this.viewGroup.addView(contentView);
        tvMessage.setText(message);
        if (Constant.OpenGDT.equals("4")) {
            PopupBigGoldView.showMhExpressAd(mhAdContainer);
            return;
        }
        infoAd.removeAllViews();
        showFlag = true;
        if (cView != null) {
            infoAd.addView(cView);
        }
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
                infoAd.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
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
                        cView = view;
                        if (showFlag) {
                            infoAd.removeAllViews();
                            infoAd.addView(cView);
                        }
                    }
                });
                mTTAd.render();
            }
        });
    }

    @Override
    public void onDismiss() {
        showFlag = false;
        infoAd.removeAllViews();
        mhAdContainer.removeAllViews();
        if (viewGroup != null) {
            viewGroup.removeView(contentView);
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
