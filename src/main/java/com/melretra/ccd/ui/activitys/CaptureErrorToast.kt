/*
 * Dismisses the activity's loading dialog and shows a short toast with the capture exception's
 * message.
 */
package com.melretra.ccd.ui.activitys

import android.widget.Toast

import androidx.camera.core.ImageCaptureException

class CaptureErrorToast (private val activity: MainActivity, private val exception: ImageCaptureException){

    fun show() {
        // loadDialog must be set before show() is called, or the !! throws.
        activity.loadDialog!!.cancel()
        Toast.makeText(activity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
    }
}
