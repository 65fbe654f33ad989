package com.melretra.ccd.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

/**
 * 水平仪叠加层：中间一条地平线随横滚角反向旋转、随俯仰角上下移动，始终与真实地平线平行；
 * 两侧短刻度为机身基准。两角都在 1.5° 以内时线条变绿，表示已端平。
 */
class LevelOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        strokeCap = Paint.Cap.ROUND
    }
    private val refPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = 0x99FFFFFF.toInt()
    }
    private var roll = 0f
    private var pitch = 0f

    /** Angles in degrees: roll tilts the line, pitch moves it (3dp per degree, at most 30°). */
    fun updateAngles(roll: Float, pitch: Float) {
        this.roll = roll
        this.pitch = pitch
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val half = minOf(width, height) * 0.3f
        val gap = 12f * density
        // Fixed reference marks on both sides of the centre.
        canvas.drawLine(cx - half - gap - half / 4f, cy, cx - half - gap, cy, refPaint)
        canvas.drawLine(cx + half + gap, cy, cx + half + gap + half / 4f, cy, refPaint)

        val level = abs(roll) < LEVEL_DEGREES && abs(pitch) < LEVEL_DEGREES
        linePaint.color = if (level) 0xFF4CAF50.toInt() else 0xFFFFFFFF.toInt()
        canvas.save()
        canvas.translate(cx, cy + pitch.coerceIn(-30f, 30f) * 3f * density)
        canvas.rotate(-roll)
        canvas.drawLine(-half, 0f, half, 0f, linePaint)
        canvas.drawCircle(0f, 0f, 3f * density, linePaint)
        canvas.restore()
    }

    private companion object {
        const val LEVEL_DEGREES = 1.5f
    }
}
