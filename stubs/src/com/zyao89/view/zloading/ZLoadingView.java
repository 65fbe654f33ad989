// Stand-in for ZLoading's com.zyao89.view.zloading.ZLoadingView (not served): a plain view that
// draws an indeterminate spinner (a rotating arc) while it is shown.
package com.zyao89.view.zloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Always draws the same rotating arc and reads no custom XML attributes, unlike ZLoading's view,
 * whose animation comes from the Z_TYPE set through setLoadingBuilder or from its XML attributes.
 */
public class ZLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ZLoadingView(Context context) {
        this(context, null);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (side <= 0) return;
        float stroke = side / 10f;
        paint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = side / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // One turn per second; the arc's length breathes between 30 and 270 degrees.
        long t = SystemClock.uptimeMillis();
        float start = (t % 1000L) * 0.36f;
        float sweep = 30f + 240f * (float) Math.abs(Math.sin(t / 1500.0 * Math.PI));
        canvas.drawArc(oval, start, sweep, false, paint);
        if (isShown()) postInvalidateOnAnimation();
    }
}
