/*
 * Builds a WebView for landing pages: the constructor turns on JavaScript, adds a JS bridge tied
 * to the given Handler, and sets up caching, storage and rendering. It then adds a download
 * listener and a WebViewClient. Downloads go to the system DownloadManager and are saved to the
 * public Downloads folder over Wi-Fi only. Links whose URL does not start with "http" are handed
 * to other apps through an ACTION_VIEW intent, while http and https links load in the view. Any
 * load that hits an SSL error is cancelled.
 */
package com.selroren.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroren.LPJsInterface;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;

public class LPWebView extends WebView {

    /**
     * Field initializers run after super(context), so the field is still empty at the check in the
     * constructor and is always filled from the settings there; it is written back unchanged
     * further down and stays public for callers to read.
     */
    public String org_UA = "";

    @SuppressLint("SetJavaScriptEnabled")
    public LPWebView(final Activity context, Handler handler) {
        super(context);
        WebSettings webSettings = getSettings();
        if (TextUtils.isEmpty(org_UA)) {
            org_UA = webSettings.getUserAgentString();
        }
        webSettings.setJavaScriptEnabled(true);
        // Pages reach the bridge under the name in AdConfig.JSOBJECT; the bridge gets this view
        // and the Handler, and it can only be called because JavaScript is enabled on the line
        // above.
        this.addJavascriptInterface(new LPJsInterface(this, handler), AdConfig.JSOBJECT);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache lives in a private app directory named "cache", while the database path
        // below uses the application cache directory instead.
        String appCachePath = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabaseEnabled(true);
        String databasePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setDatabasePath(databasePath);
        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MB cap on the app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setNeedInitialFocus(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Drawing is done on a software layer, with the drawing cache enabled at low quality two
        // lines below.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(true);
        webSettings.setUserAgentString(org_UA);
        setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_LOW);
        webSettings.setLoadsImagesAutomatically(true);
        //用于进行webView对下载事件进行处理
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The page never loads the file itself; it is queued with the system
                // DownloadManager. Metered networks are refused and only NETWORK_WIFI is allowed,
                // so on mobile data the download waits for Wi-Fi. The notification stays up after
                // completion, but the entry is hidden from the Downloads app.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setAllowedOverMetered(false);
                request.setVisibleInDownloadsUi(false);
                request.setAllowedOverRoaming(true);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

                // The name comes from Content-Disposition if present, else from the URL and MIME
                // type; a URL path ending in app.apk with no disposition header gives app.apk.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Log.d("fileName:{}", fileName);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned by enqueue identifies this download to the DownloadManager; here
                // it is only logged.
                long downloadId = downloadManager.enqueue(request);
                Log.d("downloadId:{}", downloadId);
            }
        });

        setWebViewClient(new WebViewClient() {
            // Newer releases call this request-based overload and older ones call the String
            // overload below; both apply the same scheme test.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A tel: link or a custom app scheme fails the "http" prefix test and goes to
                // another app, while http and https both pass. Returning true stops the WebView
                // from loading the URL; returning false lets it load normally.
                if (!request.getUrl().toString().startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(request.getUrl())));
                        // With CATEGORY_BROWSABLE and no component or selector, only activities
                        // that declare themselves browsable for this URI can be chosen.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // NEW_TASK starts the target in its own task; SINGLE_TOP reuses it when it
                        // is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(e.getCause());
                    }
                    // The URL counts as handled even when no app could open it and the exception
                    // was caught, so the WebView never tries to load it.
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("AdContainer shouldOverrideUrlLoading", url);
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // Intent.setSelector exists only from API 15, hence the version check on
                        // this path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(e.getCause());
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d("AdContainer onReceivedError", errorCode, description, failingUrl);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() makes the WebView abandon the load rather than continue past the
                // certificate error.
                handler.cancel();
                Log.d("AdContainer ssl error & cancel!");
            }
        });

    }

    private void trackingAction(int action) {
    }

}
