package com.selroren;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selroren.madsdk.util.Log;
import com.selroren.widget.LandingPageView;
import com.selroren.widget.RewardVideoContainer;

import org.json.JSONObject;

public class AppActivity {

    private static final String TAG = "AppActivity";

    private final Activity proxyActivity;
    public static AdView adView;
    Handler handler = new Handler();

    RewardVideoContainer adContainer;

    LandingPageView landingPage;

    public AppActivity(Activity proxyActivity) {
        this.proxyActivity = proxyActivity;
    }

    public void onCreate(Bundle savedInstanceState) {

        proxyActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, which Android requires for window features.
        proxyActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        proxyActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d("core", "onCreate core Activity: ");
        try {
            String landingPageUrl = proxyActivity.getIntent().getStringExtra("url");
            // A missing or empty "url" extra selects the reward video; anything else opens the
            // landing page.
            if (TextUtils.isEmpty(landingPageUrl)) {
                adContainer = new RewardVideoContainer(proxyActivity, adView);
                // Needs the static adView to be set before this activity starts. If it is null,
                // the exception is caught below and no content view is set.
                adContainer.initView(adView.responseHelper.getVideoJSONObject());
                proxyActivity.setContentView(adContainer);
            } else {
                // Needs "extra" to hold a JSON object. A missing or malformed value throws and
                // leaves the screen empty.
                JSONObject referer = new JSONObject(proxyActivity.getIntent().getStringExtra("extra"));
                landingPage = new LandingPageView(proxyActivity, adView, handler, landingPageUrl, referer);
                Log.d("url:", landingPageUrl, "extra:",referer);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                proxyActivity.setContentView(landingPage, lp);
            }
        } catch (Exception e) {
            Log.d(e);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the reward video is showing, so it cannot be dismissed with
        // Back; on the landing page Back reaches the host activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adContainer != null) {
                return true;
            }
        }
        return proxyActivity.onKeyDown(keyCode, event);
    }


    protected void onDestroy() {
        destroy();
    }

    public void destroy() {
        if (adContainer != null) {
            adContainer.destroy();
        } else if (landingPage != null) {
            landingPage.destroy();
        }
    }
}
