package com.selroren.madsdk.model;

import java.util.List;

/**
 * A native ad's material, for the app to lay out itself.
 */
public class NativeData {
    /**
     * Field names keep their snake_case form, and each getter and setter pair mirrors one field.
     */
    private int ad_spec;
    private String app_package;
    private String title;
    /**
     * Icons, images and description are lists, so an ad can carry several of each.
     */
    private List<String> icon_url;
    private List<String> img_url;
    private List<String> description;
    private String mob_adlogo;
    private String mob_adtext;
    /**
     * Plain false and null until set.
     */
    private boolean downLoad;
    /**
     * Null unless the ad has a video part.
     */
    private VideoData videoData;

    public int getAd_spec() {
        return ad_spec;
    }

    public void setAd_spec(int ad_spec) {
        this.ad_spec = ad_spec;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(List<String> icon_url) {
        this.icon_url = icon_url;
    }

    public List<String> getImg_url() {
        return img_url;
    }

    public void setImg_url(List<String> img_url) {
        this.img_url = img_url;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public String getMob_adlogo() {
        return mob_adlogo;
    }

    public void setMob_adlogo(String mob_adlogo) {
        this.mob_adlogo = mob_adlogo;
    }

    public String getMob_adtext() {
        return mob_adtext;
    }

    public void setMob_adtext(String mob_adtext) {
        this.mob_adtext = mob_adtext;
    }

    public boolean isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }
}
