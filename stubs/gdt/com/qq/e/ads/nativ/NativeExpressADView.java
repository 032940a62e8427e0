/*
 * Stand-in for Tencent GDT (广点通) ad SDK, which no registry here serves. The ad service is not
 * rebuilt: one express ad, a plain view. render() answers on the main thread
 * with onRenderSuccess; attaching it reports onADExposure, a tap onADClicked, its close button
 * onADClosed. ext holds the ad's extra fields.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    public Map<String, Object> ext = new HashMap<String, Object>();

    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener l) {
        super(context);
        listener = l;
        setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        setMinimumHeight(160);
        TextView text = new TextView(context);
        text.setText("广告 " + posId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClosed(NativeExpressADView.this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    public void render() {
        NativeExpressAD.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADExposure(this);
    }
}
