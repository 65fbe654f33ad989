/*
 * Shows a collage editor built from the background bitmap and portrait cutouts in
 * CollageAssetHolder, and saves the result as a PNG in the device gallery through MediaStore.
 * onBaseCreate hands both assets to the compose view, or closes the screen with a toast when there
 * is nothing to compose. On save, the bitmap is exported on the main thread, written by
 * writeToGallery on the IO dispatcher, then recycled, and a toast reports the outcome. The saving
 * flag keeps a second save from starting while one is running.
 */
package com.melretra.ccd.ui.activitys

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActCollageComposeLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.CollageAssetHolder
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollageComposeActivity : LibBaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CollageComposeActivity::class.java))
        }

        // 保存图片的配置
        private const val FILE_NAME_PREFIX = "ccd_"
        private const val FILE_NAME_SUFFIX = "_collage.png"
        /**
         * Saved images land in this folder under shared storage, through MediaStore's
         * relative-path column.
         */
        private const val GALLERY_RELATIVE_PATH = "DCIM/CCD-R"
    }

    private lateinit var viewBinding: ActCollageComposeLayoutBinding

    /**
     * Set before the coroutine starts and cleared when it finishes, so repeated taps on save are
     * ignored until the write completes.
     */
    @Volatile
    private var saving: Boolean = false

    override fun getLayoutId(): View {
        viewBinding = ActCollageComposeLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        // 沉浸式状态栏
        ImmersionBar.with(this).init()
        val background = CollageAssetHolder.backgroundBitmap
        val portraits = CollageAssetHolder.portraitCutouts
        // The screen closes only when both assets are missing: a background alone, or portraits
        // alone, is enough to compose.
        if (background == null && portraits.isEmpty()) {
            toast("没有可合成的素材")
            finish()
            return
        }
        viewBinding.composeView.apply {
            setBackground(background)
            setPortraits(portraits)
        }
        viewBinding.btnClose.setOnClickListener { finish() }
        viewBinding.btnRandomize.setOnClickListener { viewBinding.composeView.randomize() }
        viewBinding.btnSave.setOnClickListener { saveComposition() }
    }

    private fun saveComposition() {
        if (saving) return
        // A null bitmap means the view cannot render yet, so nothing is written and the flag stays
        // clear.
        val bitmap = viewBinding.composeView.exportBitmap()
        if (bitmap == null) {
            toast("画面尚未准备好")
            return
        }
        saving = true
        lifecycleScope.launch {
            val success = withContext(Dispatchers.IO) {
                writeToGallery(bitmap)
            }
            // The exported bitmap is used only for this save, so it is freed once the write
            // finishes, whether or not it succeeded.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            saving = false
            // A non-null Uri means the gallery row was created and the PNG was fully written.
            toast(if (success != null) "保存成功" else "保存失败")
        }
    }

    private fun writeToGallery(bitmap: Bitmap): Uri? {
        // Gives names of the form ccd_<yyyyMMdd_HHmmss>_collage.png, precise to the second.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$FILE_NAME_PREFIX$timeStamp$FILE_NAME_SUFFIX")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            val relativePath = GALLERY_RELATIVE_PATH
            put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        }

        // If MediaStore creates no row, there is nothing to clean up, so the method returns null
        // straight away.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return null
        return try {
            // Mode "wt" opens the file for writing and truncates it. A null stream or a false
            // result from compress is treated as failure.
            val success = contentResolver.openOutputStream(uri, "wt")?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            } ?: false
            if (!success) {
                // Removes the empty row so that a failed save leaves no broken entry in the
                // gallery. runCatching ignores any error from the delete.
                runCatching { contentResolver.delete(uri, null, null) }
                null
            } else {
                uri
            }
        } catch (t: Exception) {
            // An exception while opening or writing the stream gets the same cleanup and returns
            // null.
            runCatching { contentResolver.delete(uri, null, null) }
            null
        }
    }

    private fun toast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
