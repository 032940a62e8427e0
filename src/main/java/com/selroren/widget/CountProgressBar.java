package com.selroren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The reward video's countdown: a ring that empties as the seconds left (leftTime, shown in its
 * middle) run down to 0.
 */
public class CountProgressBar extends View {

    public int leftTime;
    private int duration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CountProgressBar(Context context) {
        super(context);
    }

    /** The whole play time, in ms. */
    public void setDuration(int durationMs) {
        // Kept in whole seconds and truncated, so 15500 ms becomes 15.
        duration = durationMs / 1000;
        invalidate();
    }

    /** The seconds left; no more than the whole play time. */
    public void setCurrentDuration(int seconds) {
        // Clamped to 0..duration. Before setDuration has run, duration is 0, so any value becomes
        // 0.
        leftTime = Math.max(0, Math.min(seconds, duration));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // Inset by a full stroke width. The stroke is centered on the oval's edge, so this keeps
        // it half a stroke inside the backdrop circle.
        ring.set(stroke, stroke, size - stroke, size - stroke);
        // Starts at 12 o'clock. With 30 s in all and 15 left, it sweeps 180°. A zero duration
        // draws no arc.
        canvas.drawArc(ring, -90, duration == 0 ? 0 : 360f * leftTime / duration, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centers the digits vertically.
        canvas.drawText(String.valueOf(leftTime), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
