/*
 * Dismisses the activity's loading dialog and shows a short save-failure toast with the
 * exception's message.
 */
package com.melretra.ccd.ui.activitys

import android.widget.Toast

class CaptureSaveFailedToast (private val activity: MainActivity, private val e: Exception) {
    fun show() {
        activity.loadDialog!!.cancel()
        Toast.makeText(activity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
