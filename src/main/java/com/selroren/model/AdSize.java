package com.selroren.model;

/**
 * One ad slot as the host configures it: format (AdView's adSize code), slot id, number of ads, size
 * in dp, and the build type of the request (0 one-off, 1 rotating banner).
 */
public class AdSize {

    private int adSize;
    /**
     * Defaults: adId "" and adNumber 1. Every int field starts at 0, so buildType starts as
     * one-off.
     */
    private String adId = "";
    private int adNumber = 1;
    private int width;
    private int height;
    private int buildType;

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    /**
     * The getter is spelled getAdid while the setter is setAdId. Callers must use this exact
     * spelling.
     */
    public String getAdid() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAdNumber() {
        return adNumber;
    }

    public void setAdNumber(int adNumber) {
        this.adNumber = adNumber;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBuildType() {
        return buildType;
    }

    public void setBuildType(int buildType) {
        this.buildType = buildType;
    }
}
