/*
 * Downloads an APK into a "SELROREN" folder under external or internal storage and reports
 * progress and results through DownInterface. The storage choice depends on whether
 * WRITE_EXTERNAL_STORAGE is granted. The file name is the MD5 of the URL plus ".apk". downloadAPK
 * hands the work to the system DownloadManager and checks the result when the completion broadcast
 * arrives. downFile instead streams the file itself in an AsyncTask, reuses a file already on
 * disk, and uses a static set of file names to skip a second request for a download that is still
 * running. The task reads the instance fields FILE_ADDRESS, FILE_NAME and downInterface, so they
 * must be set before it starts.
 */
package com.selroren.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.selroren.madsdk.util.Log;
import com.selroren.madsdk.util.PermissionUtil;
import com.selroren.madsdk.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;

/**
 * 文件下载
 *
 */
public class DownloadUtils {

    /**
     * Holds the response's Content-Length, which is -1 when the server does not send one.
     */
    private int FILE_LEN = 0;
    private String FILE_NAME = "";
    Context mContext;
    private long downloadId;
    /**
     * Starts as the public download directory; downloadFile replaces it with the full target file
     * path that UpgradeTask writes to and reports.
     */
    private String FILE_ADDRESS = Environment.getExternalStorageDirectory() + "/DownLoad/";
    private DownloadManager downloadManager;
    private DownInterface downInterface;
    /**
     * Static, so it is shared by all instances; it holds the file names of downloads in flight and
     * is cleared on finish or failure so the same URL can be retried.
     */
    private static HashSet<String> set = new HashSet<>();
    private String name;
    private String pathstr;

    public void downloadAPK(Context context, String url, String title, DownInterface downInterface) {
        this.downInterface = downInterface;
        mContext = context;
        this.name = StringUtil.getMD5(url) + ".apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(TextUtils.isEmpty(title) ? "精品应用下载" : title);
        request.setDescription("新版应用下载更新中...");
        request.setVisibleInDownloadsUi(true);
        File parent;
        if (PermissionUtil.hasSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            parent = new File(context.getExternalCacheDir().getAbsolutePath(), "SELROREN");
            if (!parent.exists()) parent.mkdirs();
        } else {
            parent = new File(context.getCacheDir().getAbsolutePath(), "SELROREN");
            if (!parent.exists()) parent.mkdirs();
        }
        File file = new File(parent.getAbsolutePath(), this.name);
        request.setDestinationUri(Uri.fromFile(file));
        this.pathstr = file.getAbsolutePath();
        // The DownloadManager is fetched only once; if it is null nothing is enqueued, but
        // sendNotify and the receiver registration still run.
        if (downloadManager == null)
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null)
            downloadId = downloadManager.enqueue(request);
        downInterface.sendNotify();
        // The receiver gets every download-complete broadcast; checkStatus narrows it to this
        // downloadId.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Looks up this download's row; success passes pathstr to finishNotify and failure shows a
     * toast. Either outcome unregisters the receiver, while paused, pending or running states
     * leave it registered for the next broadcast.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成回调
                    downInterface.finishNotify(true, pathstr);
                    c.close();
                    mContext.unregisterReceiver(receiver);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    c.close();
                    mContext.unregisterReceiver(receiver);
                    break;
            }
        }
        c.close();
    }

    /**
     * 广播监听下载的各个状态
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * isManager is false only when downloadFile finds the file already on disk; every other path
     * passes true.
     */
    public interface DownInterface {
        void updateNotify(int progress);

        void sendNotify();

        void finishNotify(boolean isManager, String file);

        void failNotify(boolean isManager, String file);
    }

    public void downFile(Context context, String url, DownInterface Interface) {
        this.downInterface = Interface;
        mContext = context;
        Log.d("apk url " + url);
        // Without the storage permission the private cache dir is used, which needs no permission.
        String adddress = "";
        if (PermissionUtil.hasSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            adddress = FILE_ADDRESS;
        } else {
            adddress = context.getCacheDir().getAbsolutePath();
        }
        downloadFile(url, adddress);
    }

    private void downloadFile(String url, String address) {
        if (!TextUtils.isEmpty(url)) {
            // With an empty URL, FILE_NAME keeps its value from the previous call on this
            // instance.
            FILE_NAME = StringUtil.getMD5(url) + ".apk";
        }
        // A second call for a file name already downloading returns silently with no callback.
        if (set.contains(FILE_NAME)) return;
        set.add(FILE_NAME);

        File parent = new File(address, "SELROREN");
        if (!parent.exists()) parent.mkdirs();
        if (address != null)
            FILE_ADDRESS = parent.getAbsolutePath();
        // For example, this gives <cacheDir>/SELROREN/<md5>.apk.
        FILE_ADDRESS = FILE_ADDRESS + File.separator + FILE_NAME;
        Log.d("file address", FILE_ADDRESS);
        // A file already present is reused as-is and reported right away, with no network access.
        if (new File(FILE_ADDRESS).exists()) {
            //存在安装包直接回调
            set.remove(FILE_NAME);
            downInterface.finishNotify(false, FILE_ADDRESS);
        } else {
            //启动异步任务下载APK
            try {
                UpgradeTask task = new UpgradeTask();
                // The thread-pool executor lets several downloads run in parallel instead of
                // queuing on AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } catch (Throwable throwable) {
                if (downInterface != null) {
                    set.remove(FILE_NAME);
                    downInterface.failNotify(true, FILE_ADDRESS);
                }
            }
        }
    }

    class UpgradeTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            if (downInterface != null) downInterface.sendNotify();
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0]; //下载链接
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL apkUrl = new URL(url);
                conn = (HttpURLConnection) apkUrl.openConnection();
                conn.setConnectTimeout(25 * 1000);
                conn.setReadTimeout(25 * 1000);
                // Only a 302 is followed, by starting a fresh task on the Location URL.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String realUrl = conn.getHeaderField("Location");
                    Log.d("realUrl", realUrl);
                    UpgradeTask task = new UpgradeTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, realUrl);
                    // the new task writes and reports the file; this one ends without onPostExecute
                    cancel(false);
                    return null;
                } else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    downInterface.failNotify(true, FILE_ADDRESS);
                    return null;
                }
                is = conn.getInputStream();
                FILE_LEN = conn.getContentLength();
                File file = new File(FILE_ADDRESS);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[8024];
                int len = -1;
                int complete = 0;
                // The count of bytes between progress updates. If FILE_LEN is 6000, remain is 100,
                // so an update is published roughly every 100 bytes, giving about 60 updates. Each
                // update sends complete / 60 as a percentage, so 3000 bytes gives 50.
                int remain = FILE_LEN / 60;
                int index = 0;
                while (-1 != (len = is.read(buffer))) {
                    complete += len;
                    fos.write(buffer, 0, len);
                    // 长度未知或过小时不计算进度
                    if (FILE_LEN >= 100 && complete > remain * index) {
                        index++;
                        Log.d(complete, FILE_LEN);
                        publishProgress(complete / (FILE_LEN / 100));
                    }
                }
            } catch (MalformedURLException e) {
                downInterface.failNotify(true, FILE_ADDRESS);
                Log.e(e.getCause());
            } catch (SocketTimeoutException e) {
                // The partial file is deleted so that onPostExecute and later downFile calls do
                // not treat it as a finished download.
                new File(FILE_ADDRESS).delete();
                downInterface.failNotify(true, FILE_ADDRESS);
                Log.e(e.getCause());
            } catch (IOException e) {
                new File(FILE_ADDRESS).delete();
                downInterface.failNotify(true, FILE_ADDRESS);
                Log.e(e.getCause());
            } catch (Throwable ignored) {
                // 其他异常静默结束
            } finally {
                set.remove(FILE_NAME);
                // All closes share one try, so an exception from any of them, including a null
                // stream when the connection never opened, is swallowed.
                try {
                    is.close();
                    fos.close();
                    conn.disconnect();
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (downInterface != null) {
                downInterface.updateNotify(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (downInterface != null) {
                File file = new File(FILE_ADDRESS);
                if (file.exists()) {
                    downInterface.finishNotify(true, FILE_ADDRESS);
                    set.remove(FILE_NAME);
                }
            }
        }
    }
}
