package com.selroren.model;

/**
 * One click on an ad view, for the click-tracking macros: touch points (in the view and raw on
 * screen), down/up times, view and requested sizes, and the time of the last accepted click.
 */
public class ClickModel {

    /** Ups closer than this (ms) to the previous one are not clicks. */
    public static final long MIN_CLICK_SPACE_TIME = 500;

    /**
     * Every field is public and starts at 0 until the caller sets it, so an unset clickTime reads
     * as 0.
     */
    public float down_x;
    public float down_y;
    public float up_x;
    public float up_y;
    public float raw_down_x;
    public float raw_down_y;
    public float raw_up_x;
    public float raw_up_y;
    public long click_down_time;
    public long click_up_time;
    public long clickTime;
    public int viewWidth;
    public int viewHeight;
    public int reqWidth;
    public int reqHeight;
}
