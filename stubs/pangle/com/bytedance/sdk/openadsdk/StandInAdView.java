/*
 * Stand-in for the Pangle (bytedance openadsdk, old 2.x API) ad SDK, which no registry here serves.
 * The ad service is not rebuilt: the plain view that stands for an ad's creative: a labelled box with
 * one corner button (close or skip).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class StandInAdView {

    static FrameLayout create(Context context, String label, String corner, View.OnClickListener onCorner) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0x35, 0x5c, 0x9e));
        view.setMinimumHeight(160);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView button = new TextView(context);
        button.setText(corner);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(onCorner);
        view.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }
}
