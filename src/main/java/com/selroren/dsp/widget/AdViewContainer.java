package com.selroren.dsp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where an app's layout puts a rendered express ad (MainActivity.showExpressAd).
 */
public class AdViewContainer extends FrameLayout {

    public AdViewContainer(Context context) {
        super(context);
    }

    /**
     * This constructor lets a layout XML inflate the container.
     */
    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
