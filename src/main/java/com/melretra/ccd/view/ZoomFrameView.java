package com.melretra.ccd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Viewfinder frame over the camera preview: a border with corner marks around the framed area and,
 * when switched on, a rule-of-thirds grid inside it. Activities resize it through its layout params
 * to pick the crop, and reuse it full-screen (border off) as the grid overlay.
 * Java so that Kotlin callers can write both setShowGrid(x) and showGrid = x.
 */
public class ZoomFrameView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private boolean showBorder = true;
    private boolean showGrid = false;

    public ZoomFrameView(Context context) {
        this(context, null);
    }

    public ZoomFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * dp);
        borderPaint.setColor(0xCCFFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3f * dp);
        cornerPaint.setColor(0xFFFFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f * dp);
        gridPaint.setColor(0x80FFFFFF);
    }

    public boolean getShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean show) {
        if (showBorder == show) return;
        showBorder = show;
        invalidate();
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean show) {
        if (showGrid == show) return;
        showGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        if (showGrid) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, gridPaint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, gridPaint);
            }
        }
        if (showBorder) {
            float in = borderPaint.getStrokeWidth() / 2f;
            canvas.drawRect(in, in, w - in, h - in, borderPaint);
            // Thicker L-shaped marks at the four corners, each a tenth of the shorter side long.
            float c = cornerPaint.getStrokeWidth() / 2f;
            float len = Math.min(w, h) / 10f;
            canvas.drawLine(c, c, c + len, c, cornerPaint);
            canvas.drawLine(c, c, c, c + len, cornerPaint);
            canvas.drawLine(w - c, c, w - c - len, c, cornerPaint);
            canvas.drawLine(w - c, c, w - c, c + len, cornerPaint);
            canvas.drawLine(c, h - c, c + len, h - c, cornerPaint);
            canvas.drawLine(c, h - c, c, h - c - len, cornerPaint);
            canvas.drawLine(w - c, h - c, w - c - len, h - c, cornerPaint);
            canvas.drawLine(w - c, h - c, w - c, h - c - len, cornerPaint);
        }
    }
}
