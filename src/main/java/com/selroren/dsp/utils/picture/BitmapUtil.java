/*
 * Downloads bitmaps over HTTP, decodes images bundled on the classpath, and plays a combined
 * scale-and-wobble animation on a view. BitmapRunnable is the background entry point: it
 * URL-decodes its address, fetches it through getHttpBitmap with the 6000 ms default, and reports
 * the outcome through Callback on whatever thread runs it.
 */
package com.selroren.dsp.utils.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.selroren.madsdk.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 图片下载与抖动动画工具类
 */
public class BitmapUtil {

    /**
     * 加载图片
     */
    public interface Callback {
        void success(Bitmap bitmap);
        void fail();
    }

    /**
     * 下载图片任务线程
     */
    public static class BitmapRunnable implements Runnable {
        String imgUrl;
        Callback callback;

        public BitmapRunnable(String imgUrl, Callback callback) {
            this.imgUrl = imgUrl;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Null or empty addresses fail without a network call; callback must be non-null
            // because every path calls it.
            if (!TextUtils.isEmpty(imgUrl)) {
                //下载图片
                imgUrl = URLDecoder.decode(imgUrl);
                // Decoding first turns a percent-encoded address into its plain form; it also
                // turns any '+' into a space.
                Bitmap bitmap = getHttpBitmap(imgUrl);
                if (bitmap != null) {
                    callback.success(bitmap);
                } else {
                    callback.fail();
                }
            } else {
                callback.fail();
            }
        }
    }


    /**
     * 抖动动画
     */
    public static void startShakeByViewAnim(View view, float fromScale, float toScale, float degree, long duration) {
        if (view == null) {
            return;
        }
        // Passing false lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        // No pivot is given, so scaling is about the view's top-left corner, while the rotation
        // pivots on its center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale);
        RotateAnimation rotateAnimation = new RotateAnimation(-degree, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        //每次旋转时长为总时长的1/13，重复13次
        rotateAnimation.setDuration(duration / 13);
        //动画反转模式,抖动起点都是中心点
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        // A repeat count of 13 plays the swing 14 times in all, each duration/13 long, so rotation
        // slightly outlasts the scale: with 1300 ms, each swing takes 100 ms and rotation runs
        // 1400 ms.
        rotateAnimation.setRepeatCount(13);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * A picture shipped on the classpath (the SDK's jar), e.g. "m_close.png"; null when it is missing.
     */
    public static Bitmap readFromJar(String name) {
        // The leading slash resolves the name from the classpath root rather than relative to this
        // class's package.
        InputStream is = BitmapUtil.class.getResourceAsStream("/" + name);
        if (is == null) {
            return null;
        }
        try {
            // The stream is closed whether decoding succeeds or throws; data that is not an image
            // decodes to null.
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (Exception ignore) {
            }
        }
    }

    /*根据url获取Bitmap数据*/
    public static Bitmap getHttpBitmap(String url) {
        return getHttpBitmap(url, 6000);
    }

    /*获取网络图片*/
    public static Bitmap getHttpBitmap(String url, int timeOut) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // The same timeout, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, is logged and leaves the result
            // null.
            Log.d(e);
        }
        return bitmap;
    }

}
