package com.base.lib_base.utils

import android.content.Context

object CacheUtils {
    /** Deletes everything inside the app's internal cache folder, keeping the folder itself. */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
