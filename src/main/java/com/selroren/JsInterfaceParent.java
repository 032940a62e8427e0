package com.selroren;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The JS bridge a page sees as window.MHSDK (AdConfig.JSOBJECT): getInfo answers the page, doAction
 * runs an ad action. JS calls arrive on a WebView thread; handler is the page's UI-thread handler.
 */
public abstract class JsInterfaceParent {

    protected WebView webView;
    protected Handler handler;

    public JsInterfaceParent(WebView webView, Handler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    @JavascriptInterface
    public abstract String getInfo(String jsonStr);

    @JavascriptInterface
    public abstract void doAction(String actionJsonStr);
}
