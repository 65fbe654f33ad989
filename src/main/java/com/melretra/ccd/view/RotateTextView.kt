package com.melretra.ccd.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import com.melretra.ccd.R

/**
 * 旋转文字：按 XML 属性 degree（度，顺时针为正）绕中心旋转绘制的 TextView。
 */
class RotateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    private val degree: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView)
        degree = a.getFloat(R.styleable.RotateTextView_degree, 0f)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(degree, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
