/*
 * Loads images into ImageViews in the background using a shared instance, a pool of five worker
 * threads and a disk cache. queuePicture wraps the url and view in PhotoToLoad and submits a
 * PhotosLoader. The loader fetches through getBitmap, which tries the cache file first and
 * otherwise downloads into it and decodes. It stores the result in the memory cache and posts a
 * BitmapDisplayer to the view's Activity. The imageViews map records the url each view last
 * displayed, and imageViewReused consults it at each step.
 */
package com.selroren.dsp.utils.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.selroren.madsdk.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys let views be collected without manual removal, and the synchronized wrapper covers
     * access from both worker and UI threads.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    private static ImageLoader imageLoaderInstance;

    /**
     * The first caller's context builds the shared instance; later calls ignore their argument.
     */
    public static ImageLoader getInstance(Context context){
        if (imageLoaderInstance==null){
            imageLoaderInstance=new ImageLoader(context,5);
        }
        return imageLoaderInstance;
    }

    public ImageLoader(Context context,int THREAD_POOL_SIZE){
        fileCache=new FileCache(context);
        executorService=Executors.newFixedThreadPool(5);
    }

    public void queuePicture(String url,ImageView imageView){
        Log.d("image url ", url);
        PhotoToLoad p=new PhotoToLoad(url,imageView);
        executorService.submit(new PhotosLoader(p));
    }

    private class PhotoToLoad{
        public String url;
        public ImageView imageView;
         public PhotoToLoad(String u,ImageView i){
             url=u;
             imageView=i;
         }
    }

    class PhotosLoader implements Runnable{
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            // Checked before the fetch and again after it, since the view may have displayed this
            // url in the meantime.
            if(imageViewReused(photoToLoad))
                return;
            Bitmap bmp=getBitmap(photoToLoad.url);
            // The result is passed to the memory cache even when the fetch failed and bmp is null.
            memoryCache.put(photoToLoad.url, bmp);
            if(imageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
            // The view's context is cast to Activity to reach runOnUiThread, so the view must have
            // been created from an Activity.
            Activity a=(Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    // 该ImageView已显示同一url时返回true
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);
        return tag != null && tag.equals(photoToLoad.url);
    }

    class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        @Override
        public void run(){
            if(imageViewReused(photoToLoad))
                return;
            // The url is recorded only on success, so a failed view can be loaded again later; on
            // failure it is whitened and hidden.
            if(bitmap!=null){
                Log.d("bitmap is not null");
                imageViews.put(photoToLoad.imageView, photoToLoad.url);
                photoToLoad.imageView.setImageBitmap(bitmap);
            }else {
                Log.d("bitmap is null");
                photoToLoad.imageView.setBackgroundColor(Color.WHITE);
                photoToLoad.imageView.setVisibility(View.GONE);
            }
        }
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

    public Bitmap getBitmap(String url) {
        // The cache file is resolved first so the download below writes to the same path that the
        // cache check reads.
        File f = fileCache.getFile(url);
        Bitmap b = getBitmapByPath(fileCache.getFilePath(url));
        if (b != null)
            return b;

        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect and read are each limited to 30 seconds, and redirects are followed.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                copyStream(is, os);
            }
            catch(Exception e) {
                // A failed copy deletes the partial file so a truncated image is not picked up by
                // the cache check later.
                f.delete();
            }
            finally {
                if(os != null) {
                    os.close();
                }
                is.close();
                conn.disconnect();
            }

            // The bitmap is decoded from the freshly written file, not the network stream; any
            // network failure leaves null.
            bitmap = getBitmapByPath(fileCache.getFilePath(url));
        }
        catch (Exception ex) {
        }
        return bitmap;
    }

    private Bitmap getBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_4444 takes 2 bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        int scale = 1;
        boolean running = true;
        while (running) {
            options.inSampleSize = scale;
            try {
                return BitmapFactory.decodeFile(path, options);
            }
            catch (OutOfMemoryError e) {
                // Each OutOfMemoryError doubles the sample size through 1, 2, 4 and so on; a size
                // of 4 decodes a quarter of the width and height. A missing or unreadable file
                // returns null from decodeFile on the first pass.
                scale *= 2;
            }
        }
        return null;
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Null streams copy nothing; the caller keeps both streams.
        if(is == null || os == null) {
            return ;
        }

        boolean neesdClose = false;
        BufferedInputStream inputStream = null;
        // An already buffered stream is used as is; a wrapper created here is closed at the end,
        // which also closes the caller's underlying stream.
        if((is instanceof BufferedInputStream)) {
            inputStream = (BufferedInputStream)is;
        }
        else {
            neesdClose = true;
            inputStream = new BufferedInputStream(is);
        }
        // The buffer holds 102,400 bytes.
        byte[] buf = new byte[1024 * 100];
        int len = 0;

        // read returns -1 at end of stream; a zero-length read writes nothing.
        while((len = inputStream.read(buf)) >= 0) {
            os.write(buf, 0, len);
        }

        if(neesdClose) {
            inputStream.close();
        }
    }

}
