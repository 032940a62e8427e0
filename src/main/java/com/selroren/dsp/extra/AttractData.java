package com.selroren.dsp.extra;

/**
 * A slot's master coupon ad record: how often it showed, and when last (ms).
 */
public class AttractData {
    String sid;
    int attractShowCount;
    /**
     * Milliseconds from System.currentTimeMillis, written by dbAddShow. It is 0 while the slot has
     * never shown.
     */
    long updateTime;

    AttractData(String sid, int attractShowCount, long updateTime) {
        this.sid = sid;
        this.attractShowCount = attractShowCount;
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getAttractShowCount() {
        return attractShowCount;
    }

    @Override
    public String toString() {
        return "AttractData{sid=" + sid + ", count=" + attractShowCount + ", updateTime=" + updateTime + "}";
    }
}
