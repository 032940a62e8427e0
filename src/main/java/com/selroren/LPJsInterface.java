package com.selroren;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selroren.madsdk.util.Log;
import com.selroren.model.AdSize;
import com.selroren.util.AdManager;
import com.selroren.util.AdUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS calls run on a WebView thread. doAction therefore posts to handler before it uses the view's
 * context.
 */
public class LPJsInterface extends JsInterfaceParent {

    public LPJsInterface(WebView wv, Handler handler) {
        super(wv, handler);
    }

    @Override
    @JavascriptInterface
    public String getInfo(String jsonStr) {
        Log.d("getInfo");
        JSONObject result = new JSONObject();
        try {
            // any advertiser's landing page loads here: its script gets no device identifiers
            result.put("oaid", "");
            result.put("imei", "");
        } catch (JSONException ignore) {
        }
        return result.toString();
    }

    /**
     * 生成Ad请求参数
     */
    @JavascriptInterface
    public String generateQuery(String jsParam) {
        Log.d("generateQuery jsParam:" + jsParam);
        JSONObject result = AdManager.createAdReqQuery(webView.getContext(), new AdSize());
        JSONObject device = result.optJSONObject("device");
        if (device != null) {
            // nor in the ad request built for the page's script
            for (String id : new String[]{"imei", "android_id", "mac", "imsi", "oaid"}) {
                device.remove(id);
            }
        }
        // Keys from jsParam replace top-level keys of the same name in the built request. If
        // jsParam is malformed, it is logged and the request is returned without the page's keys.
        try {
            JSONObject jsonObj = new JSONObject(jsParam);
            Iterator iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                result.put(key, jsonObj.get(key));
            }
        } catch (Exception e) {
            Log.d(e);
        }
        Log.d("generateQuery total:" + result.toString());
        return result.toString();
    }

    @Override
    @JavascriptInterface
    public void doAction(final String actionJsonStr) {
        Log.d("JsInterface.doAction," + actionJsonStr + " thread:" + Thread.currentThread());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed action string is only logged, and the page gets no answer.
                    JSONObject actionJson = new JSONObject(actionJsonStr);
                    AdUtil.handleActionUrl(webView.getContext(), null, actionJson, null);
                } catch (Exception e) {
                    Log.d(e);
                }
            }
        });
    }

}
