package com.selroren.madsdk.model;

/**
 * A native ad's video part. Fields that are never set stay null or 0.
 */
public class VideoData {
    private String video_url;
    private int video_duration;
    private int play_type;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }
}
