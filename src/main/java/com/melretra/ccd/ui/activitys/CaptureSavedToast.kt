/*
 * Dismisses the activity's loading dialog and shows a short toast saying the picture was saved to
 * the gallery.
 */
package com.melretra.ccd.ui.activitys

import android.widget.Toast

class CaptureSavedToast (private val activity: MainActivity){
    fun show() {
        activity.loadDialog!!.cancel()
        Toast.makeText(activity, "图片已保存到相册", Toast.LENGTH_SHORT).show()
    }
}
