/*
 * Plays a rewarded video ad described by ad JSON and reports its progress. initView reads
 * "content" for the video URL and duration and "monitor"/"mpro" for tracking URLs keyed by
 * milliseconds. It then builds a VideoView, a countdown badge and, when the icon loads, a mute
 * toggle, with the volume first set to zero. Once playback starts, a Timer polls the position
 * every 500 ms, fires due trackers and posts countdown updates to the UI thread. On completion a
 * BackVideoView is laid over the video and onAdVideoComplete goes to the AdView. destroy cancels
 * the timers, stops playback and clears the views.
 */
package com.selroren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selroren.AdView;
import com.selroren.madsdk.util.Log;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoContainer extends FrameLayout {

    private Context mContext;

    final String TAG = "RewardVideoContainer";

    /**
     * Seeded from "vduration" in the ad data, then replaced in onStart by the player's duration.
     * The timer task turns that value into whole seconds by dividing by 1000.
     */
    private int videoDuration = 0;

    private VideoView videoView;
    private String videoUrl;
    private JSONObject currentJson;
    private AdView adView;

    private CountProgressBar timeView;
    private Timer progressTimer;
    private ProgressTimerTask progressTimerTask;
    private CountDownTimer playTimeoutTimer;
    private CountDownTimer playErrorCallbackTimer;
    private ImageView soundImg;
    private Bitmap soundBitmap;
    /**
     * True while the volume is 0. The sound icon flips it together with the volume and the icon
     * image.
     */
    private boolean isMute = true;
    BackVideoView backVideoView;
    /**
     * Maps a playback position in milliseconds to the tracking URLs due at that point.
     * checkProgress removes an entry once reported, so each fires at most once.
     */
    private HashMap<Integer, JSONArray> hashMap = new HashMap<>();

    public RewardVideoContainer(Context context, AdView adView) {
        super(context);
        mContext = context;
        this.adView = adView;
    }

    /**
     * The constructor only stores the context and AdView; nothing is built or played until
     * initView runs.
     */
    public void initView(JSONObject adData) {
        this.currentJson = adData;
        initData(currentJson);
        setBackgroundColor(Color.BLACK);
    }

    private void initData(JSONObject adData) {
        JSONObject content = adData.optJSONObject("content");
        Log.d(TAG, "initData: " + content);
        // Without a "content" object, neither trackers nor any views are set up.
        if (content != null) {
            videoUrl = content.optString("vurl");
            videoDuration = content.optInt("vduration", 0);
            initVideoMonitor();
            initVideoView();
        }
    }

    private void initVideoMonitor() {
        try {
            if (currentJson != null) {
                JSONObject monitorObject = currentJson.optJSONObject("monitor");
                if (monitorObject != null) {
                    JSONArray videoMonitor = monitorObject.optJSONArray("mpro");

                    if (videoMonitor != null && videoMonitor.length() > 0) {
                        for (int i = 0; i < videoMonitor.length(); i++) {
                            // Each "mpro" item needs an int "millisec" and a "url" array. A
                            // missing field throws, ends the loop, and keeps only the entries read
                            // before it. A repeated millisec value keeps the last array.
                            hashMap.put(videoMonitor.getJSONObject(i).getInt("millisec"), videoMonitor.getJSONObject(i).getJSONArray("url"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
    }

    private void initVideoView() {
        videoView = new VideoView(mContext);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        this.addView(videoView, videoParams);

        timeView = new CountProgressBar(mContext);
        timeView.setVisibility(INVISIBLE);

        // The badge is 32 dp square, 20 dp in from the top and left.
        int size = AppUtil.dip2px(mContext, 32);
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = AppUtil.dip2px(mContext, 20);
        params.leftMargin = params.topMargin;
        this.addView(timeView, params);
        // Starting at zero volume matches isMute = true and the muted icon loaded below.
        videoView.setVolume(0F, 0F);

        videoView.setVideoPlayCallback(new VideoView.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo(int currentPosition) {
                Log.d(TAG, "onCloseVideo: ");
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd: ");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart: ");
                // The player's duration replaces the JSON value, so the countdown starts from the
                // real length.
                videoDuration = videoView.getDuration();
                timeView.setDuration(videoDuration);
                timeView.setCurrentDuration(videoDuration);
                timeView.setVisibility(VISIBLE);
                // The progress timer, and with it all position trackers and countdown updates,
                // starts only after this callback.
                startProgressTimer();
                AdMonitorReport.handleVideoMonitor(currentJson, mContext, "full");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion: ");
                adView.notifyEvent("onAdVideoComplete", null);
                timeView.setVisibility(GONE);
                // A new BackVideoView is created on each completion and added as the top child,
                // covering the video.
                backVideoView = new BackVideoView(mContext, adView, currentJson);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                RewardVideoContainer.this.addView(backVideoView, layoutParams);

            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: ");
                try {
                    adView.notifyEvent("onAdFailed", new JSONObject().put("err", "video error"));
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }

            @Override
            public void onPause(int currentPosition) {
                Log.d(TAG, "onPause: ");
            }
        });

        // With an empty or missing URL, no source is set and no sound icon is added, but the video
        // view and badge already exist.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                videoView.setVideoURI(Uri.parse(videoUrl));
            } catch (IOException e) {
                Log.e(e.getCause());
            }

            soundBitmap = BitmapUtil.readFromJar("mh_sound_close.png");
            if (soundBitmap != null) {
                soundImg = new ImageView(mContext);
                soundImg.setImageBitmap(soundBitmap);
                soundImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        float volume = 0.0f;
                        if (isMute) {
                            // Each tap flips the state, loads the matching icon, reports "unmute"
                            // or "mute" and sets both channels to 1.0 or 0.0.
                            soundBitmap = BitmapUtil.readFromJar("mh_sound.png");
                            isMute = false;
                            volume = 1.0f;
                            AdMonitorReport.handleVideoMonitor(currentJson, mContext, "unmute");
                        } else {
                            soundBitmap = BitmapUtil.readFromJar("mh_sound_close.png");
                            volume = 0.0f;
                            isMute = true;
                            AdMonitorReport.handleVideoMonitor(currentJson, mContext, "mute");
                        }
                        soundImg.setImageBitmap(soundBitmap);
                        videoView.setVolume(volume, volume);
                    }
                });

                // The sound icon is 20 dp square with 20 dp margins from the bottom-right corner.
                int s = AppUtil.dip2px(mContext, 20);
                LayoutParams soundParams = new LayoutParams(s, s);
                soundParams.bottomMargin = s;
                soundParams.rightMargin = s;
                soundParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                this.addView(soundImg, soundParams);
            }
        }
    }

    /**
     * A tracker fires when the polled position is within 300 ms either side of its key, a 600 ms
     * window against polls 500 ms apart. For key 5000 and position 4800, |4800 - 5000| = 200 ≤
     * 300, so it fires. The loop breaks after removing a key, so at most one fires per call and
     * iteration stops on the changed key set.
     */
    private void checkProgress(int currentPosition) {
        for (Integer key : hashMap.keySet()) {
            if (Math.abs(currentPosition - key) <= 300) {
                if (hashMap.get(key) != null) {
                    AdMonitorReport.handleVideoMonitor(mContext, hashMap.get(key), videoDuration);
                    hashMap.remove(key);
                    break;
                }
            }
        }
    }

    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's background thread, so the badge update is posted to the
            // view's thread.
            if (videoView != null) {
                final int currentPosition = videoView.getCurrentPosition();

                checkProgress(currentPosition);

                // Whole seconds left, truncated: with duration 15000 and position 12300, 2700 /
                // 1000 = 2. When currentJson is null, the result is 0.
                final int residueTimeResult = (currentJson == null) ? 0 : (videoDuration - currentPosition) / 1000;
                Log.d(TAG, "run  " + timeView.leftTime + " : " + residueTimeResult);
                // A post happens only when the second value changes, e.g. from 2 to 1, not on
                // every 500 ms tick.
                if (timeView.leftTime != residueTimeResult) {
                    RewardVideoContainer.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (timeView != null) {
                                Log.d(TAG, "run ProgressTimerTask " + timeView.leftTime);
                                timeView.setCurrentDuration(residueTimeResult);
                            }
                        }
                    });
                }
                // Under one second left truncates to 0, and the timer stops itself; no position
                // checks run after that.
                if (residueTimeResult == 0) {
                    cancelProgressTimer();
                }
                // A nonzero position means playback has moved, so the play-timeout timer is
                // cancelled.
                if (currentPosition != 0) {
                    cancelPlayTimeoutTimer();
                }
            }
        }
    }

    private void cancelPlayTimeoutTimer() {
        if (playTimeoutTimer != null) {
            playTimeoutTimer.cancel();
            playTimeoutTimer = null;
        }
    }

    /**
     * Both the Timer and its task are cancelled, but the fields keep the old objects;
     * startProgressTimer replaces them.
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
    }

    /**
     * The old timer is cancelled first so only one task polls. Timer.schedule runs the first check
     * at once, then each next run 500 ms after the previous one started.
     */
    public void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTimerTask = new ProgressTimerTask();
        progressTimer.schedule(progressTimerTask, 0, 500);
    }

    private void cancelPlayErrorCallbackTimer() {
        if (playErrorCallbackTimer != null) {
            playErrorCallbackTimer.cancel();
            playErrorCallbackTimer = null;
        }
    }

    /**
     * The last step clears every child of the parent, not just this container, and requires this
     * view to be attached to a ViewGroup.
     */
    public void destroy() {
        cancelPlayTimeoutTimer();
        cancelProgressTimer();
        cancelPlayErrorCallbackTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.stop();
        }
        if (videoView != null) {
            videoView.removeAllViews();
            this.removeView(videoView);
        }
        this.removeAllViews();
        ((ViewGroup) this.getParent()).removeAllViews();
    }
}
