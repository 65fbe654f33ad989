/*
 * Uses one GradientDrawable as the background; setCorner and setSolidColor change that drawable in
 * place.
 */
package com.base.lib_base.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView painted on a solid rounded-rectangle background. */
class RoundCornerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private val shape = GradientDrawable()

    init {
        // Set once here; assigning another background later detaches shape, and both setters then
        // stop having a visible effect.
        background = shape
    }

    /** Corner radius in pixels. */
    fun setCorner(radius: Int) {
        shape.cornerRadius = radius.toFloat()
    }

    fun setSolidColor(color: Int) {
        shape.setColor(color)
    }
}
