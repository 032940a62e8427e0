/*
 * Stand-in for Tencent GDT (广点通) ad SDK, which no registry here serves. The ad service is not
 * rebuilt: the size asked for an express ad (pixels, or MATCH_PARENT/WRAP_CONTENT).
 */
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
