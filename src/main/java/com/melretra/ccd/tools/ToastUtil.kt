/*
 * Shows short toasts through one shared Toast. Its custom rounded text view is built on the first
 * call, and later calls only replace the text.
 */
package com.melretra.ccd.tools

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.base.lib_base.views.RoundCornerTextView

/**
 * 单例订制toast
 *
 */
object ToastUtil {
    /**
     * Created lazily from the application context, so no activity is held between calls.
     */
    private var toast: Toast? = null
    fun showShort(context: Context, content: String) {

        // Empty text shows nothing and leaves any existing toast untouched.
        if (TextUtils.isEmpty(content)) return

        if (toast == null) {
            toast = Toast(context.applicationContext)
            toast?.let {
                it.duration = Toast.LENGTH_SHORT
                val view = RoundCornerTextView(context.applicationContext).apply {
                    text = content
                    setTextColor(Color.WHITE)
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setCorner(10)
                    setPadding(20, 20, 20, 20)
                    setSolidColor(Color.parseColor("#a0000000"))
                }
                it.view = view
            }

        } else {
            val textView = toast?.view as TextView
            textView.text = content
        }
        toast?.show()
    }
}
