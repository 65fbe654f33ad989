package com.melretra.ccd.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.melretra.ccd.R
import com.melretra.ccd.tools.dialog.PopUpDialog

object PermissionUtils {
    const val REQUEST_CODE = 1001

    /** The hint shown while the system asks; the activity cancels it when the result arrives. */
    var hintDialog: Dialog? = null

    /**
     * True when every permission is already granted. Otherwise asks for the missing ones and
     * shows at the top a hint of why: camera and storage when isCamera, location otherwise.
     */
    fun checkAndRequestPermissions(activity: Activity, permissions: Array<String>, isCamera: Boolean): Boolean {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        hintDialog?.cancel()
        hintDialog = PopUpDialog.btmMatchLog(activity, R.layout.popup_hint, Gravity.TOP).apply {
            val cameraMissing = Manifest.permission.CAMERA in missing
            findViewById<View>(R.id.cameraLayout).visibility = if (isCamera && cameraMissing) View.VISIBLE else View.GONE
            findViewById<View>(R.id.saveLayout).visibility =
                if (isCamera && missing.any { it != Manifest.permission.CAMERA }) View.VISIBLE else View.GONE
            findViewById<View>(R.id.locationLayout).visibility = if (isCamera) View.GONE else View.VISIBLE
            setOnDismissListener { if (hintDialog === it) hintDialog = null }
            show()
        }
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        return false
    }
}
