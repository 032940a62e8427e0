package com.selroren.dsp.listener;

import android.view.MotionEvent;

/**
 * What DspNativeExpressAdView passes on from its own view callbacks.
 */
public interface ViewStatusListener {
    void onDispatchTouchEvent(MotionEvent event);

    void onAttachToWindow();

    void onDetachFromWindow();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * visibility is a View constant: VISIBLE, INVISIBLE or GONE.
     */
    void onWindowVisibilityChanged(int visibility);
}
