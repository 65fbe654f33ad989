/*
 * Caches the device's ANDROID_ID in uuId; getBlueId reads Settings.Secure only while the cache is
 * empty and returns the cached value after that.
 */
package com.melretra.ccd.tools

import android.content.Context
import android.provider.Settings

object MathUtils {
    var uuId : String = ""
    fun getBlueId (context: Context): String {
        if (uuId.isBlank() && uuId == "") {
            uuId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID )
        }
        return uuId
    }
}
