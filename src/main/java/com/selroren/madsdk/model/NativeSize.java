package com.selroren.madsdk.model;

/**
 * Size in dp a native ad is requested for.
 */
public class NativeSize {
    private final int width;
    private final int height;

    /**
     * Fixed once built. Width and height are in dp.
     */
    public NativeSize(int width, int height) {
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
