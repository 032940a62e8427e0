package com.selroren.dsp.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selroren.dsp.extra.DataSaveUtils;
import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.manager.NativeExpressManager;
import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.util.AppUtil;
import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.view.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rendered native express ad: holds the ad's view and, once added, the master coupon ad in
 * its top right corner; tells its NativeExpressManager (a ViewStatusListener) what happens to it.
 */
public class DspNativeExpressAdView extends FrameLayout {
    private static final String TAG = DspNativeExpressAdView.class.getSimpleName();
    private final NativeExpressManager nativeExpressManager;
    /**
     * Set once the master ad is added. destroy clears it, so a later addMasterAd can add a new
     * one.
     */
    private AdView masterAd;

    public DspNativeExpressAdView(Context context, NativeExpressManager nativeExpressManager) {
        super(context);
        this.nativeExpressManager = nativeExpressManager;
    }

    /**
     * Shows the coupon slot's attract ad with the promoted app's icon; each show counts for the
     * slot's AttractData, a click on it is onAdViewClick.
     */
    public void addMasterAd(String couponSid, String iconUrl) {
        // A second call keeps the first master ad and ignores its arguments.
        if (masterAd != null) {
            return;
        }
        // The master ad is a 90 dp square, for example 270 px at density 3.
        int size = AppUtil.dip2px(getContext(), 90);
        masterAd = new AdView(getContext(), AdSize.AttractAds, couponSid, new AdView.AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
            }

            @Override
            public void onAdShow() {
                // Shows are counted under the attract config's sid, not under couponSid.
                new DataSaveUtils(getContext()).dbAddShow(nativeExpressManager.getAttractConfig().sid);
            }

            @Override
            public void onAdClick() {
                ((NativeExpressListener) nativeExpressManager.getNativeExpressListener()).onAdViewClick(DspNativeExpressAdView.this);
            }

            @Override
            public void onAdFailed(String message) {
                Log.d(TAG, "master ad failed", message);
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdEvent(JSONObject json) {
            }
        });
        addView(masterAd, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        masterAd.loadAd(size, size);
        try {
            // The promoted app's icon and package go to the master ad after its load starts.
            masterAd.invoke(new JSONObject().put("name", "addAppR")
                    .put("value", new JSONObject().put("icon", iconUrl).put("pkg", nativeExpressManager.getAdPackageName())));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Turns the master coupon ad to the given page of its pictures.
     */
    public void changeMasterAd(int page) {
        if (masterAd != null) {
            try {
                // Does nothing until addMasterAd has run.
                masterAd.invoke(new JSONObject().put("name", "rollView").put("value", page));
            } catch (JSONException ignored) {
            }
        }
    }

    public void destroy() {
        // Destroys every plugin AdView child: the master ad and any wrapped plugin express ad. A
        // GDT view is only removed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            }
        }
        masterAd = null;
        removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The manager sees every touch before the children do, including touches a child consumes.
        nativeExpressManager.onDispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        nativeExpressManager.onAttachToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        nativeExpressManager.onDetachFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        nativeExpressManager.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        nativeExpressManager.onWindowVisibilityChanged(visibility);
    }
}
