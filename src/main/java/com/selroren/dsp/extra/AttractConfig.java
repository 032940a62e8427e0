package com.selroren.dsp.extra;

/**
 * When the master coupon ad may show: at most maxAttractShowCount times per slot, minDuring hours
 * apart, and then with a chance of percent per mille.
 */
public class AttractConfig {
    public int maxAttractShowCount;
    public float minDuring;
    /**
     * Per mille: 250 means 25 in 1000, a 25% chance.
     */
    public int percent;

    @Override
    public String toString() {
        return "AttractConfig{max=" + maxAttractShowCount + ", minDuring=" + minDuring + ", percent=" + percent + "}";
    }
}
