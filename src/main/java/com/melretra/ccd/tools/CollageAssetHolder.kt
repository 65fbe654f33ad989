/*
 * Shares collage bitmaps process-wide; clear recycles each unrecycled bitmap and then drops both
 * references, so they must not be drawn afterwards.
 */
package com.melretra.ccd.tools

import android.graphics.Bitmap

object CollageAssetHolder {
    var backgroundBitmap: Bitmap? = null
    var portraitCutouts: List<Bitmap> = emptyList()

    fun clear() {
        portraitCutouts.forEach {
            if (!it.isRecycled) it.recycle()
        }
        portraitCutouts = emptyList()
        backgroundBitmap?.takeIf { !it.isRecycled }?.recycle()
        backgroundBitmap = null
    }
}
