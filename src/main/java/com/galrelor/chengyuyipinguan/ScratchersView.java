package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//刮刮乐涂层：手指划过处擦除涂层，擦除过半时回调complete()
public class ScratchersView extends View {
    /**
     * 20 x 20 = 400 cells; with COMPLETE_SHARE at 0.5, 200 cleared cells finish the card.
     */
    private static final int GRID = 20;//按20x20格子统计擦除面积
    private static final float COMPLETE_SHARE = 0.5f;//擦除一半即算刮完

    private Bitmap coverBitmap;
    private Canvas coverCanvas;
    private Paint erasePaint;
    private Paint textPaint;
    private Path path = new Path();
    private float lastX, lastY;
    /**
     * Replaced on every size change, together with a reset of clearedCount.
     */
    private boolean[] cleared = new boolean[GRID * GRID];
    private int clearedCount;
    private boolean isComplete;
    private OnScratchListener onScratchListener;
    private OnCompleteListener onCompleteListener;

    public interface OnScratchListener {
        void onScratch();
    }

    public interface OnCompleteListener {
        void complete();
    }

    public ScratchersView(Context context) {
        this(context, null);
    }

    public ScratchersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(40 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnScratchListener(OnScratchListener listener) {
        this.onScratchListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        coverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBitmap);
        coverCanvas.drawColor(Color.rgb(0xC0, 0xC0, 0xC0));
        coverCanvas.drawText("刮开涂层", w / 2f, h / 2f, textPaint);
        cleared = new boolean[GRID * GRID];
        clearedCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After completion, or before the first layout, touches are not consumed and pass to views
        // below.
        if (isComplete || coverCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                markCleared(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The whole path since the finger went down is redrawn on each move; with CLEAR
                // this only clears the same pixels again.
                coverCanvas.drawPath(path, erasePaint);
                markCleared(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                invalidate();
                if (onScratchListener != null) {
                    onScratchListener.onScratch();
                }
                break;
            case MotionEvent.ACTION_UP:
                path.reset();
                // Completion is checked only when the finger lifts, and at most once per view.
                if (clearedCount >= GRID * GRID * COMPLETE_SHARE) {
                    isComplete = true;
                    if (onCompleteListener != null) {
                        onCompleteListener.complete();
                    }
                }
                break;
        }
        return true;
    }

    //记录笔画经过的格子（格子中心落在笔宽之内即算擦除），用于计算擦除比例
    private void markCleared(float x0, float y0, float x1, float y1) {
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        float r = erasePaint.getStrokeWidth() / 2;
        float len = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) (len / (Math.min(cellW, cellH) / 2)));
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    int i = row * GRID + col;
                    if (!cleared[i] && Math.hypot((col + 0.5f) * cellW - px, (row + 0.5f) * cellH - py) <= r) {
                        cleared[i] = true;
                        clearedCount++;
                    }
                }
            }
        }
    }
}
