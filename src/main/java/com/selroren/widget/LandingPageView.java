/*
 * Shows a landing page full screen. The FrameLayout stacks an LPWebView loading the given URL, a
 * close icon at the top right and a thin progress bar at the top, in that order. Closing removes
 * this view from its parent, sends LP_CLOSE_EVENT to the AdView when one was given, and finishes
 * the activity. The back key steps back through the page history, and destroy tears down the
 * WebView and then this layout.
 */
package com.selroren.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;

import org.json.JSONObject;

public class LandingPageView extends FrameLayout {
    LPWebView lpWebView;
    Activity context;
    AdView adView;

    public LandingPageView(final Activity context, final AdView adView, Handler handler, String url, JSONObject adData) {
        super(context);
        this.context = context;
        this.adView = adView;
        lpWebView = new LPWebView(context, handler);
        lpWebView.loadUrl(url);
        this.addView(lpWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Bitmap closebp = BitmapUtil.readFromJar("m_close.png");

        ImageView iv = new ImageView(context);
        iv.setImageBitmap(closebp);
        // The close icon is 23 dp square, 23 times the density: 69 px at density 3.0. The margins
        // of 15 below are raw pixels and are not scaled.
        LayoutParams ivRL = new LayoutParams((int) (23 * AppUtil.getMetrics(context).density), (int) (23 * AppUtil.getMetrics(context).density));
        ivRL.gravity = Gravity.RIGHT;
        ivRL.setMargins(0, 15, 15, 0);
        this.addView(iv, ivRL);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // If this view has no parent, removeView throws a NullPointerException; the
                    // catch only logs it, so finish() is skipped. A JSONException from put is
                    // handled the same way.
                    ViewGroup parent = (ViewGroup) LandingPageView.this.getParent();
                    parent.removeView(LandingPageView.this);
                    if (adView != null) {
                        adView.notifyEvent("onEvent", new JSONObject().put(AdConfig.LP_CLOSE_EVENT, true));
                    }
                    context.finish();
                } catch (Exception e) {
                    Log.d(e);
                }
            }
        });

        // The bar is 8 dp high, spans the full width and sits at the top because no gravity is
        // set. Being added last, it is drawn above the page.
        final ProgressBar prgBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        prgBar.setMax(100);
        int hh = (int) (8 * AppUtil.getMetrics(context).density);

        LayoutParams progressLP = new LayoutParams(LayoutParams.MATCH_PARENT, hh);
        this.addView(prgBar, progressLP);

        lpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                prgBar.setProgress(progress);
                // Progress runs 0 to 100. The bar hides at 100 and shows again whenever a new load
                // reports less.
                if (progress >= 100) {
                    prgBar.setVisibility(View.INVISIBLE);
                } else {
                    prgBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Focus is requested so that key events reach dispatchKeyEvent below.
        requestFocus();
    }

    // 捕捉回退按钮
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsumed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key-down is consumed even when the page has no history, so on the first
            // page it does nothing; key-up and all other keys go through normal dispatch.
            isConsumed = true;
            Log.d("landingPage.backPressed");
            if (lpWebView.canGoBack()) {
                lpWebView.goBack();
            }
        } else {
            isConsumed = super.dispatchKeyEvent(event);
        }
        return isConsumed;
    }

    public void destroy() {
        // The WebView is cleared and destroyed before removeAllViews detaches it. lpWebView must
        // not be used after this.
        lpWebView.destroyDrawingCache();
        lpWebView.clearCache(true);
        lpWebView.clearView();
        lpWebView.destroy();

        removeAllViews();
        this.destroyDrawingCache();
        this.clearDisappearingChildren();
    }
}
