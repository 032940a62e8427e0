/*
 * Opens HTTP connections and sends GET, POST and fire-and-forget "ping" requests, returning the
 * body as a string or passing it to a RequestListener. getHttpConnection chooses between a direct
 * connection and a fixed HTTP proxy from the active network and APN; the ping, GET and
 * context-based helpers build on it, while httpDirectPing and httpPost open connections directly.
 * Failures are reported as "{}", as false, as a fixed JSON error string, or through
 * RequestListener.fail rather than as exceptions. installPlatformTrustManager sets a process-wide
 * default SSL socket factory, so only HTTPS connections created after it runs use MyTrustManager,
 * which defers to the platform trust store.
 */
package com.selroren.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpUtil {

    /**
     * Captured once at class load. A default verifier installed later through
     * setDefaultHostnameVerifier does not change what VERIFY_BY_PLATFORM and MyHostnameVerifier
     * check.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates to the hostname verifier captured at class load, so it gives the same answers as
     * the platform default at that moment.
     */
    public static final HostnameVerifier VERIFY_BY_PLATFORM = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };
    /**
     * Used for mobile APNs whose lowercased name starts with "cmwap", "uniwap" or "3gwap";
     * otherProxy below is used only for "ctwap".
     */
    private static final Proxy mainProxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
    private static final Proxy otherProxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trust
     * store. The first X509TrustManager found is returned, and a KeyStoreException is thrown if
     * the factory offers none.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Install the platform's certificate validation as the default
     */
    public static void installPlatformTrustManager() {
        // Create a trust manager that validates against the platform trust store
        final TrustManager[] platformTrustManagers = new TrustManager[]{new MyTrustManager()};

        // Install the trust manager
        try {
            SSLContext sc;
            // Any failure here, such as a missing TLS provider, is caught and ignored. The
            // existing default socket factory then stays in place.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, platformTrustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {
        }
    }


    /*
     * Get HttpURLConnection according proxy Info
     */

    public static HttpURLConnection getHttpConnection(Context context, String reqUrl, final int connTimeout, final int readTimeout) throws IOException {
        // A malformed reqUrl throws MalformedURLException before any network lookup, and that
        // exception is passed up to the caller.
        URL url = new URL(reqUrl);
        HttpURLConnection conn = null;
        // Based on the wap gateway interception, set up gateway
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi wins whenever it is reported available, even if mobile data is also up.
        // Availability is checked here, not an active connection.
        if (wifi != null && wifi.isAvailable()) {
            conn = (HttpURLConnection) url.openConnection();
        } else if (mobile != null && mobile.isAvailable()) {
            // The mobile network's extra info carries the APN name. A null value becomes "", which
            // matches no prefix and leads to a direct connection.
            String CurrentAPN = mobile.getExtraInfo();
            if (CurrentAPN != null) {
                CurrentAPN = CurrentAPN.toLowerCase();
            } else {
                CurrentAPN = "";
            }
            Log.d("current APN", CurrentAPN);
            // Prefix match on the lowercased name: an APN reported as "CMWAP" becomes "cmwap" and
            // goes through mainProxy.
            if (CurrentAPN.startsWith("cmwap") || CurrentAPN.startsWith("uniwap")
                    || CurrentAPN.startsWith("3gwap")) {
                conn = (HttpURLConnection) url.openConnection(mainProxy);
            } else if (CurrentAPN.startsWith("ctwap")) {
                conn = (HttpURLConnection) url.openConnection(otherProxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        // Both timeouts are in milliseconds and apply to whichever of the three connection paths
        // was taken.
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    // Sends a request and ignores the response body
    public static boolean httpPing(Context context, final String reqUrl) {
        // Returns true for any HTTP status, including 404 or 500, because only a thrown exception
        // sets the flag to false. Uses 6-second timeouts and the proxy-aware connection.
        boolean flag = true;
        try {
            HttpURLConnection conn = getHttpConnection(context, reqUrl, 6000, 6000);
            if (!AdConfig.USER_AGENT.trim().equals("")) {
                conn.addRequestProperty("User-Agent", AdConfig.USER_AGENT);
            }
            conn.connect();
            Log.d("httpPing:" + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.d(e);
            flag = false;
        }
        return flag;
    }

    /**
     * Skips proxy selection and sets no timeouts, so the platform defaults apply. A null or empty
     * URL sends nothing and still returns true.
     */
    public static boolean httpDirectPing(final String reqUrl) {
        try {
            if (!TextUtils.isEmpty(reqUrl)) {
                URL url = new URL(reqUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();
                // Reading the response code is what makes the request complete; its value is
                // discarded, so any status counts as success.
                httpURLConnection.getResponseCode();
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same as the single-argument version, but a non-empty ua replaces the User-Agent header.
     */
    public static boolean httpDirectPing(final String reqUrl, final String ua) {
        try {
            if (!TextUtils.isEmpty(reqUrl)) {
                URL url = new URL(reqUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                Log.d("httpDirectPing: url: " + url + " ua:" + ua);
                if (!TextUtils.isEmpty(ua)) {
                    httpURLConnection.setRequestProperty("User-Agent", ua);
                }
                httpURLConnection.connect();
                httpURLConnection.getResponseCode();
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Uses 10-second timeouts and always sets the given ua as User-Agent, unlike the other ping,
     * which takes it from AdConfig.
     */
    public static boolean httpPing(Context context, final String reqUrl, final String ua) {
        boolean flag = true;
        try {
            HttpURLConnection conn = getHttpConnection(context, reqUrl, 10000, 10000);
            conn.setRequestProperty("User-Agent", ua);
            conn.connect();
            Log.d("httpPing:" + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.d(e);
            flag = false;
        }
        return flag;
    }

    /**
     * use get to get request, at same time set headers.
     */
    public static String httpGet(Context context, final String reqUrl) {
        // Lines are concatenated without separators because readLine strips line terminators; a
        // multi-line JSON reply therefore arrives as one line. Any exception, including an HTTP
        // error status, which makes getInputStream throw, returns "{}".
        HttpURLConnection conn = null;
        try {
            Log.d("AdUtil.httpGet  reqUrl=" + reqUrl);
            StringBuilder res = new StringBuilder();
            conn = getHttpConnection(context, reqUrl, AdConfig.CONNECT_TIMEOUT, AdConfig.READ_TIMEOUT);
            if (!AdConfig.USER_AGENT.trim().equals("")) {
                conn.addRequestProperty("User-Agent", AdConfig.USER_AGENT);
            }
            conn.connect();
            BufferedReader bufr = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String inputString = null;
            while ((inputString = bufr.readLine()) != null) {
                res.append(inputString);
            }

            Log.d("AdUtil.get", String.format("Header: %d/%d %d %s \t%s", res
                    .length(), conn.getContentLength(), conn.getResponseCode(),
                    conn.getResponseMessage(), res));
            if (bufr != null) {
                bufr.close();
            }
            conn.disconnect();
            return res.toString();
        } catch (Exception e) {
            Log.d(e);
            return "{}";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Runs synchronously: both listener callbacks are invoked on the calling thread before this
     * method returns.
     */
    public static void httpGet(final Context context, final String reqUrl, final String ua, final RequestListener requestListener) {
        HttpURLConnection conn = null;
        try {
            StringBuilder res = new StringBuilder();
            conn = getHttpConnection(context, reqUrl, AdConfig.CONNECT_TIMEOUT, AdConfig.READ_TIMEOUT);
            conn.setRequestProperty("User-Agent", ua);

            conn.connect();
            BufferedReader bufr = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String inputString = null;
            while ((inputString = bufr.readLine()) != null) {
                res.append(inputString);
            }
            if (bufr != null) {
                bufr.close();
            }
            // getContentLength() is -1 when the server sends no Content-Length, for example in a
            // chunked response. Such a reply goes to fail() with "{error}" only when no body was read.
            if (conn.getContentLength() < 0 && res.length() == 0) {
                res = new StringBuilder(AdConfig.ERROR);
                requestListener.fail(res.toString());
            } else {
                requestListener.success(res.toString());
            }
        } catch (Exception e) {
            // The message passed to fail can be null for exceptions that carry no message.
            requestListener.fail(e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * use get to get request, at same time set headers.
     */
    public static String httpGet(Context context, final String reqUrl, final String ua) {
        // Returns "{}" on any exception, which is indistinguishable from a server that really
        // answered with an empty JSON object.
        HttpURLConnection conn = null;
        try {
            StringBuilder res = new StringBuilder();
            conn = getHttpConnection(context, reqUrl, AdConfig.CONNECT_TIMEOUT, AdConfig.READ_TIMEOUT);
            conn.setRequestProperty("User-Agent", ua);

            conn.connect();
            BufferedReader bufr = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String inputString = null;
            while ((inputString = bufr.readLine()) != null) {
                res.append(inputString);
            }
            if (bufr != null) {
                bufr.close();
            }
            // Same -1 Content-Length rule as the listener version, but here "{error}" replaces the
            // empty body and is returned.
            if (conn.getContentLength() < 0 && res.length() == 0) {
                res = new StringBuilder(AdConfig.ERROR);
            }
            conn.disconnect();

            return res.toString();
        } catch (Exception e) {
            return "{}";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 发送POST请求 (params only for JSONObject)
     *
     * @param reqUrl
     */
    public static void httpPost(final String reqUrl, final JSONObject paramJson, final RequestListener requestListener) {
        // Opens the connection directly, with no APN proxy, and AdConfig's timeouts. The method and
        // doOutput must be set before getOutputStream(), which connects and makes later setup
        // calls throw.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reqUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AdConfig.CONNECT_TIMEOUT);
            conn.setReadTimeout(AdConfig.READ_TIMEOUT);
            conn.setRequestProperty("Content-type", "application/json");
            if (!AdConfig.USER_AGENT.trim().equals("")) {
                conn.setRequestProperty("User-Agent", AdConfig.USER_AGENT);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // String.valueOf turns a null paramJson into the text "null", which is then sent as
            // the body.
            String content = String.valueOf(paramJson);

            OutputStream os = conn.getOutputStream();
            // The body is encoded with the platform default charset, not one declared in the
            // Content-type header.
            os.write(content.getBytes());
            // Any status other than 200, including other 2xx codes, skips this block. After the
            // finally block runs, it ends in the fixed error JSON below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Only the first line of the reply is read and passed to success.
                String callBack = reader.readLine();
                requestListener.success(callBack);
                return;
            }
        } catch (Exception e) {
            // getCause() is often null here, so the log can show null while the message goes to
            // fail.
            Log.e(e.getCause());
            requestListener.fail(e.getMessage());
            return;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Reached only when the response code is not 200, because both the success and exception
        // paths return earlier.
        requestListener.fail("{ \"success\": false,\n" +
                "   \"errorMsg\": \"后台服务器开小差了!\",\n" +
                "     \"result\":{}}");
    }

    /**
     * 发送POST请求 (params only for JSONObject)
     *
     * @param reqUrl
     */
    public static String httpPost(Context context, final String reqUrl, final JSONObject paramJson) {
        // Same request as the listener version, but returns the first response line, or the fixed
        // error JSON on a non-200 status or exception. The context argument is never read.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reqUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AdConfig.CONNECT_TIMEOUT);
            conn.setReadTimeout(AdConfig.READ_TIMEOUT);
            conn.setRequestProperty("Content-type", "application/json");
            if (!AdConfig.USER_AGENT.trim().equals("")) {
                conn.setRequestProperty("User-Agent", AdConfig.USER_AGENT);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            String content = String.valueOf(paramJson);

            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                return reader.readLine();
            }
        } catch (Exception e) {
            Log.e(e.getCause());
            return "{ \"success\": false,\n" +
                    "   \"errorMsg\": \"后台服务器开小差了!\",\n" +
                    "     \"result\":{}}";
        } catch (Throwable e) {
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return "{ \"success\": false,\n" +
                "   \"errorMsg\": \"后台服务器开小差了!\",\n" +
                "     \"result\":{}}";
    }

    /**
     * Receives the outcome of the listener-based httpGet and httpPost. Exactly one of the two
     * methods is called per request.
     */
    public interface RequestListener {
        void success(String result);

        void fail(String message);
    }

    /**
     * Behaves identically to VERIFY_BY_PLATFORM; both delegate to the verifier captured at class
     * load.
     */
    public static class MyHostnameVerifier implements
            javax.net.ssl.HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    }

    /**
     * Looks up the platform trust manager again on every check instead of caching it. A failed
     * lookup surfaces as a CertificateException, so the certificate is rejected.
     */
    public static class MyTrustManager implements X509TrustManager {
        private static X509TrustManager delegate() throws CertificateException {
            try {
                return platformTrustManager();
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                // When no platform trust manager can be obtained, no issuers are advertised.
                return new X509Certificate[0];
            }
        }
    }
}
