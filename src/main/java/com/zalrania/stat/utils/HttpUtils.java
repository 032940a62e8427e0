package com.zalrania.stat.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static helpers for HTTP GET with the callback delivered on the main thread; there are no
 * instances.
 */
public class HttpUtils {

    /**
     * A cached pool gives each pending request a thread and reuses idle ones, so the number of
     * requests running at once has no bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onSucceed(T t);

        void onFailure(Exception e);
    }

    private HttpUtils() {

    }

    /**
     * GET the url on a worker thread; the callback runs on the main thread.
     */
    public static void getString(final String url, final Callback<String> callback) {
        // Any exception from get, a non-200 status included, reaches onFailure, so the callback
        // runs exactly once and always on the main looper.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = get(url);
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucceed(body);
                        }
                    });
                } catch (final Exception e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each 10 s limit bounds its own phase, so a stalled server fails the call instead of
        // holding a pool thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, other 2xx ones included, becomes an
            // IOException.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on the error paths too, so a failed request still releases its connection.
            connection.disconnect();
        }
    }
}
