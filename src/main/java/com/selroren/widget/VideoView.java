package com.selroren.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays one video with a MediaPlayer on a SurfaceView: it starts as soon as it is prepared and tells
 * its VideoPlayCallbackImpl of start, completion, errors and stop. The player is released when the
 * view leaves its window.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo(int currentPosition);

        void onClickAd();

        void onStart();

        void onCompletion(MediaPlayer mp);

        void onError(MediaPlayer mp, int what, int extra);

        void onPause(int currentPosition);
    }

    /**
     * One player serves the view's whole life. After detach it is released, and the view cannot
     * play again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private VideoPlayCallbackImpl callback;
    /**
     * Guards every player query. Before preparation, or after stop or release, the getters return
     * 0 or false without calling the player.
     */
    private boolean prepared;

    public VideoView(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    /** Loads the video and starts it once prepared. */
    public void setVideoURI(Uri uri) throws IOException {
        // A MediaPlayer takes a data source only once, so a second call on the same view throws
        // IllegalStateException.
        player.setDataSource(getContext(), uri);
        player.prepareAsync();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void stop() {
        if (prepared) {
            int position = player.getCurrentPosition();
            // After stop the player would need preparing again. Clearing prepared makes later
            // getters return 0 and later stop calls do nothing.
            player.stop();
            prepared = false;
            if (callback != null) callback.onCloseVideo(position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        if (callback != null) callback.onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) callback.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) callback.onError(mp, what, extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The video may prepare before the surface exists. Frames appear once the display is
        // attached.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is detached before it goes away, so the player never draws to a dead one.
        player.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before release, so no getter touches the released player.
        prepared = false;
        player.release();
    }
}
