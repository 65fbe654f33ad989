package com.melretra.ccd.tools.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.melretra.ccd.R

/**
 * Dialogs showing a layout at the given gravity. The names give the window size: Match is full
 * width, Wrap wraps the content, MMatch fills the screen both ways.
 */
object PopUpDialog {
    fun btmMatchLog(context: Context, layoutRes: Int, gravity: Int): Dialog =
        create(context, layoutRes, gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun btmWrapLog(context: Context, layoutRes: Int, gravity: Int): Dialog =
        create(context, layoutRes, gravity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun btmMMatchLog(context: Context, layoutRes: Int, gravity: Int): Dialog =
        create(context, layoutRes, gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun create(context: Context, layoutRes: Int, gravity: Int, width: Int, height: Int): Dialog {
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.setContentView(layoutRes)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setGravity(gravity)
            setLayout(width, height)
            if (gravity == Gravity.BOTTOM) setWindowAnimations(R.style.BottomSheetPopupAnimation)
        }
        return dialog
    }
}
