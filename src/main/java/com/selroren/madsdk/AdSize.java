package com.selroren.madsdk;

/**
 * Ad formats of the shell, with the number the plugin's AdView builds each from.
 */
public enum AdSize {
    /**
     * The numbers are not ordinals. Reordering the constants is harmless, but changing a number
     * changes the format the plugin builds.
     */
    InitialAds(1),
    RewardVideoAds(3),
    AttractAds(5),
    NativeExpressAds(8),
    NativeAds(9);

    private final int value;

    AdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
