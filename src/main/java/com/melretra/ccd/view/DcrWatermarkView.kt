/*
 * Draws the current time over the date at the bottom right, sized from the view height, with each
 * line stroked in black and then filled in white. Each onDraw reposts one tick for the next whole
 * second, which calls invalidate and so draws again; detaching removes the pending tick so the
 * loop stops.
 */
package com.melretra.ccd.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * DCR 摄像机风格的时间水印：右下角两行，时间（10:32:15 AM）在上、日期（JAN. 5 2024）在下，
 * 白色等宽字加黑色描边，每秒刷新。水印开关由调用方控制 visibility。
 */
class DcrWatermarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    /**
     * Locale.US keeps AM/PM and the month abbreviation in English whatever the device language.
     */
    private val timeFormat = SimpleDateFormat("h:mm:ss a", Locale.US)
    private val dateFormat = SimpleDateFormat("MMM. d yyyy", Locale.US)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        textAlign = Paint.Align.RIGHT
    }
    private val strokePaint = Paint(fillPaint).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val tick = Runnable { invalidate() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        // Text height follows the preview: a twentieth of its height, never below 12dp.
        val size = maxOf(12f * density, height / 20f)
        // At density 3, a 1000 px tall view gives 50 px text; a 600 px one gives 30, raised to the
        // 36 px floor.
        fillPaint.textSize = size
        strokePaint.textSize = size
        val now = Date()
        val x = width - size
        val dateY = height - size
        val timeY = dateY - size * 1.2f
        for ((text, y) in listOf(timeFormat.format(now) to timeY, dateFormat.format(now).uppercase(Locale.US) to dateY)) {
            canvas.drawText(text, x, y, strokePaint)
            canvas.drawText(text, x, y, fillPaint)
        }
        // Redraw at the start of the next second.
        removeCallbacks(tick)
        // With the clock at ...12,345,678 ms the delay is 1000 - 678 = 322 ms; removing the tick
        // first keeps extra draws from stacking ticks.
        postDelayed(tick, 1000L - System.currentTimeMillis() % 1000L)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
