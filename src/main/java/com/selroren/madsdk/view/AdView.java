package com.selroren.madsdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.model.NativeSize;
import com.selroren.madsdk.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shell around the plugin's com.selroren.AdView: builds it from the config JSON it reads,
 * holds it as its only child, and turns the plugin's events (message 18 with Bundle "event" and
 * "data") into AdViewListener calls: onAdReady, onAdShow, onAdClick, onAdFailed(data) and
 * onAdClose by name, every other event as onAdEvent({"method":event,"data":data}).
 */
public class AdView extends FrameLayout {
    private static final String TAG = "MhAdView";
    private static final double SHELL_V = 1.0;
    private final com.selroren.AdView adView;
    private final AdViewListener adViewListener;

    public AdView(Context context, AdSize adSize, String adId, AdViewListener adViewListener) {
        this(context, adSize, null, adId, adViewListener);
    }

    public AdView(Context context, AdSize adSize, NativeSize nativeSize, String adId, AdViewListener adViewListener) {
        super(context);
        this.adViewListener = adViewListener;
        // A null adId leaves the "adId" key out, because Android's JSONObject.put removes the key
        // when the value is null. adNumber is always 1.
        JSONObject config = new JSONObject();
        try {
            config.put("shellV", SHELL_V).put("adSize", adSize.getValue()).put("adId", adId).put("adNumber", 1);
            if (nativeSize != null) {
                config.put("adW", nativeSize.getWidth()).put("adH", nativeSize.getHeight());
            }
        } catch (JSONException ignored) {
        }
        adView = new com.selroren.AdView(context, config, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message 18 is handled. Returning false leaves every message unconsumed for
                // the Handler's own handleMessage.
                if (msg.what == 18) {
                    Bundle bundle = msg.getData();
                    // A missing key gives null. A null event is dropped in onEvent after it is
                    // logged.
                    onEvent(bundle.getString("event"), bundle.getString("data"));
                }
                return false;
            }
        });
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void onEvent(String event, String data) {
        Log.d(TAG, event, data);
        // The event is logged before this check, so it shows in the log even when there is no
        // listener.
        if (adViewListener == null || event == null) {
            return;
        }
        switch (event) {
            case "onAdReady":
                adViewListener.onAdReady(this);
                break;
            case "onAdShow":
                adViewListener.onAdShow();
                break;
            case "onAdClick":
                adViewListener.onAdClick();
                break;
            case "onAdFailed":
                adViewListener.onAdFailed(data);
                break;
            case "onAdClose":
                adViewListener.onAdClose();
                break;
            default:
                try {
                    // A null data leaves out the "data" key, so such an event carries only
                    // "method".
                    adViewListener.onAdEvent(new JSONObject().put("method", event).put("data", data));
                } catch (JSONException ignored) {
                }
                break;
        }
    }

    public void loadAd() {
        adView.loadAdView();
    }

    /**
     * The size is set before loading so that this load uses it.
     */
    public void loadAd(int width, int height) {
        adView.setAdViewWH(width, height);
        adView.loadAdView();
    }

    public void destroy() {
        adView.destroyAdView();
    }

    /**
     * Passes a named command ({"name":...,"value":...}) to the plugin.
     */
    public JSONObject invoke(JSONObject param) {
        return adView.invoke(param);
    }

    /**
     * Lets the views of a loaded native ad take its clicks. False without a context.
     */
    public boolean nativeAdsRegister(Context context, View clickView, List<View> clickViews) {
        if (context == null) {
            return false;
        }
        // A clickView that is not a ViewGroup is passed on as null.
        adView.nativeAdsRegister(context, clickView instanceof ViewGroup ? (ViewGroup) clickView : null, clickViews);
        return true;
    }

    public static void preLoad(Context context) {
        try {
            // Only the shell version is sent. No slot id or size is involved.
            com.selroren.AdView.onPreLoad(context, new JSONObject().put("shellV", SHELL_V));
        } catch (JSONException ignored) {
        }
    }

    public interface AdViewListener {
        void onAdReady(AdView adView);

        void onAdShow();

        void onAdClick();

        void onAdFailed(String message);

        void onAdClose();

        void onAdEvent(JSONObject json);
    }
}
