package com.selroren.dsp.utils.picture;

import android.content.Context;

import com.selroren.madsdk.util.StringUtil;

import java.io.File;

/**
 * The downloaded pictures ImageLoader keeps on disk: one file per URL, named by its MD5, in the
 * app's cache dir.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "picture");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        // The same URL always maps to the same file, so a cached picture is found by recomputing
        // its name.
        return new File(cacheDir, StringUtil.getMD5(url));
    }

    public String getFilePath(String url) {
        return getFile(url).getAbsolutePath();
    }

    public void clear() {
        // listFiles gives null when the dir is missing or unreadable.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
