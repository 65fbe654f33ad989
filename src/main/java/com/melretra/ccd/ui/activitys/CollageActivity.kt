/*
 * Lets the user choose up to MAX_PORTRAIT portrait images and one background image through an
 * album screen, shows them in a three-column grid, and on generate decodes them off the main
 * thread into bitmaps before opening the compose screen. The chosen URIs live in portraitList and
 * backgroundUri. Every change goes through refreshUi, which rebuilds the slot list and resubmits
 * it to SlotAdapter. Decoding first tries a sampled, EXIF-rotated BitmapFactory path, falls back
 * to Glide, and limits size with BG_MAX_LONG_SIDE. On each resume it queries MediaStore for the
 * newest image matching the LIKE pattern "ccd_%" and shows it as a rounded thumbnail.
 */
package com.melretra.ccd.ui.activitys

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.lib_base.LibBaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActCollageLayoutBinding
import com.melretra.ccd.databinding.ItemCollageSlotBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.CollageAssetHolder
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollageActivity : LibBaseActivity() {

    companion object {
        /**
         * The two request codes tell onActivityResult which picker a result came from, and so
         * whether it fills portraitList or backgroundUri.
         */
        private const val REQUEST_CODE_PICK_PORTRAIT = 8193
        private const val REQUEST_CODE_PICK_BACKGROUND = 8194
        /**
         * The cap is used for the picker's request count, for truncation in onActivityResult, for
         * whether an add-portrait slot is built, and for the counter text.
         */
        const val MAX_PORTRAIT = 10
        /**
         * Long-side limit in pixels for both decode paths, applied to portraits as well as the
         * background.
         */
        private const val BG_MAX_LONG_SIDE = 2048

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CollageActivity::class.java))
        }
    }

    /**
     * The generate coroutine: while it is active, further generate taps are ignored, and onDestroy
     * cancels it.
     */
    private var loadJob: Job? = null

    private lateinit var viewBinding: ActCollageLayoutBinding
    /**
     * Insertion order is kept and duplicates are not filtered; removePortrait drops only the first
     * equal entry.
     */
    private val portraitList = ArrayList<android.net.Uri>()
    /**
     * Null means no background is chosen, so buildSlots shows an add-background tile instead.
     */
    private var backgroundUri: android.net.Uri? = null

    private lateinit var slotAdapter: SlotAdapter

    override fun getLayoutId(): View {
        // viewBinding is lateinit and is assigned only here, so every method that touches views
        // depends on this having run first.
        viewBinding = ActCollageLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        // The adapter must exist before refreshUi, because refreshUi calls slotAdapter.submitSlots
        // and an uninitialized lateinit would throw.
        setupSelectedGrid()
        setupListeners()
        refreshUi()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the thumbnail picks up the newest matching MediaStore entry
        // after returning from other screens.
        loadLatestThumb()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        loadJob = null
        // The holder is cleared only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing) {
            CollageAssetHolder.clear()
        }
    }

    private fun setupSelectedGrid() {
        slotAdapter = SlotAdapter()
        // Three columns match the cellSize = parentWidth / 3 computed in onCreateViewHolder, so
        // the cells come out square.
        viewBinding.selectedRecyclerView.layoutManager = GridLayoutManager(this, 3)
        viewBinding.selectedRecyclerView.adapter = slotAdapter
    }

    private fun setupListeners() {
        viewBinding.tvTitle.setOnClickListener {
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)){
                RemoteControlActivity.startActivity(mContext,2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(this)
        }

        viewBinding.btnAddPhoto.setOnClickListener {
            openAlbumForPortrait()
        }
        // Drops both selections, so refreshUi falls back to the empty default layout.
        viewBinding.btnClearAll.setOnClickListener {
            portraitList.clear()
            backgroundUri = null
            refreshUi()
        }
        viewBinding.btnGenerate.setOnClickListener {
            onGenerateClicked()
        }
    }

    private fun onGenerateClicked() {
        // A local copy allows the smart cast and keeps the job working on this URI even if
        // backgroundUri changes while it runs.
        val bgUri = backgroundUri
        if (bgUri == null) {
            Toast.makeText(this, "请先选择背景图", Toast.LENGTH_SHORT).show()
            return
        }
        if (portraitList.isEmpty()) {
            Toast.makeText(this, "请先选择至少一张图片", Toast.LENGTH_SHORT).show()
            return
        }
        // Ignores repeated taps while a previous decode is still running.
        if (loadJob?.isActive == true) {
            return
        }
        // The snapshot keeps the loop unaffected if portraitList is edited while decoding is
        // suspended.
        val portraitsSnapshot = portraitList.toList()
        loadJob = lifecycleScope.launch {
            var decodeError: Throwable? = null
            // A background failure is kept in decodeError so the toast can report the exception;
            // the portrait loop records no such error.
            val bg = withContext(Dispatchers.IO) {
                try {
                    loadBitmap(bgUri)
                } catch (t: Throwable) {
                    decodeError = t
                    Log.e("CollageActivity", "background decode failed: $bgUri", t)
                    null
                }
            }
            val cutouts = ArrayList<Bitmap>()
            for (uri in portraitsSnapshot) {
                // Portraits decode one after another, and failed ones are dropped: for example, 3
                // chosen with 1 failing gives 2 cutouts.
                val cut = withContext(Dispatchers.IO) {
                    try {
                        loadBitmap(uri)
                    } catch (t: Throwable) {
                        Log.e("CollageActivity", "portrait decode failed: $uri", t)
                        null
                    }
                }
                if (cut != null) cutouts.add(cut)
            }
            // If the job was cancelled during decoding, no one will take the bitmaps, so they are
            // recycled here.
            if (!isActive) {
                cutouts.forEach { if (!it.isRecycled) it.recycle() }
                if (bg != null && !bg.isRecycled) bg.recycle()
                return@launch
            }
            if (bg == null) {
                cutouts.forEach { if (!it.isRecycled) it.recycle() }
                // Builds the reason from the exception's simple class name and message, for
                // example "FileNotFoundException:abc", or from "decode=null" when no exception was
                // stored.
                val reason = decodeError?.let { "${it.javaClass.simpleName}:${it.message ?: ""}" } ?: "decode=null"
                Toast.makeText(
                    this@CollageActivity,
                    "背景图加载失败($reason)",
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }
            // If every portrait failed, the decoded background will not be handed off, so it is
            // recycled before returning.
            if (cutouts.isEmpty()) {
                if (!bg.isRecycled) bg.recycle()
                Toast.makeText(
                    this@CollageActivity,
                    "人像加载失败，请更换人像",
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }

            // From here the bitmaps belong to CollageAssetHolder, which is filled just before
            // CollageComposeActivity starts; this job does not recycle them afterwards.
            CollageAssetHolder.clear()
            CollageAssetHolder.backgroundBitmap = bg
            CollageAssetHolder.portraitCutouts = cutouts

            CollageComposeActivity.startActivity(this@CollageActivity)
        }
    }

    /**
     * 解码图片为 Bitmap：统一使用 BitmapFactory 路径，Glide 作为备用兜底。
     */
    internal fun loadBitmap(uri: android.net.Uri): Bitmap {
        // A null from the factory becomes an IllegalStateException, so both kinds of failure leave
        // one throwable to rethrow; a non-null bitmap returns from loadBitmap at once.
        val factoryError: Throwable = try {
            val bmp = loadBitmapByFactory(uri)
            if (bmp != null) return bmp
            IllegalStateException("BitmapFactory returned null")
        } catch (t: Throwable) {
            t
        }
        Log.w("CollageActivity", "loadBitmap: factory path failed for $uri, fallback to glide", factoryError)
        // If Glide also fails (its own errors are logged and swallowed), the original factory
        // error is thrown to the caller.
        val glideBmp = loadBitmapByGlide(uri)
        if (glideBmp != null) return glideBmp
        throw factoryError
    }

    private fun loadBitmapByGlide(uri: android.net.Uri): Bitmap? {
        return try {
            // submit().get() blocks the calling thread, so this path is reached only from the
            // Dispatchers.IO blocks in onGenerateClicked.
            Glide.with(applicationContext)
                .asBitmap()
                .load(uri)
                .override(BG_MAX_LONG_SIDE, BG_MAX_LONG_SIDE)
                .submit()
                .get()
        } catch (t: Throwable) {
            Log.e("CollageActivity", "loadBitmapByGlide failed: $uri", t)
            null
        }
    }

    private fun loadBitmapByFactory(uri: android.net.Uri): Bitmap? {
        // The input stream is opened three times, once each for EXIF, bounds and the real decode,
        // because each stream is read only once.
        val rotation = readExifRotation(uri)
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Bounds-only decode always yields null, so only a missing stream counts as failure
        contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, opts)
            Unit
        } ?: run {
            Log.w("CollageActivity", "loadBitmap: openInputStream returned null (probe) for $uri")
            return null
        }
        // A long side of zero or less means the bounds probe could not read the header, so the
        // decode is abandoned.
        val maxSide = maxOf(opts.outWidth, opts.outHeight)
        if (maxSide <= 0) {
            Log.w("CollageActivity", "loadBitmap: invalid bounds ${opts.outWidth}x${opts.outHeight} for $uri")
            return null
        }
        var sample = 1
        // Doubles the sample until the long side fits. For 4000x3000, 4000 > 2048 gives sample 2
        // and 2000 fits, so the decode is about 2000x1500; a 9000 px side needs sample 8 (9000,
        // 4500, 2250, 1125).
        while (maxSide / sample > BG_MAX_LONG_SIDE) sample *= 2
        val decodeOpts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decodeOpts)
        } ?: run {
            Log.w("CollageActivity", "loadBitmap: decodeStream returned null for $uri (sample=$sample)")
            return null
        }
        // Only the 90, 180 and 270 orientations produce a rotation; every other EXIF orientation
        // is returned unrotated.
        if (rotation == 0f) return decoded
        val matrix = Matrix().apply { postRotate(rotation) }
        // Rotating by 90 or 270 swaps width and height; the true flag enables filtering during the
        // transform.
        val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        // createBitmap may return the same instance, so the source is recycled only when a new
        // bitmap was made.
        if (rotated !== decoded) decoded.recycle()
        return rotated
    }

    private fun readExifRotation(uri: android.net.Uri): Float {
        return try {
            contentResolver.openInputStream(uri)?.use { input ->
                val exif = ExifInterface(input)
                when (exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (_: Exception) {
            0f
        }
    }

    internal fun openAlbumForPortrait() {
        if (!PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
            return
        }
        // The picker is asked only for the free places: for example, with 7 held it may return 3.
        val remaining = MAX_PORTRAIT - portraitList.size
        if (remaining <= 0) {
            Toast.makeText(this, "最多只能选择 $MAX_PORTRAIT 张人像", Toast.LENGTH_SHORT).show()
            return
        }
        AlbumListActivity.startForResult(
            this,
            REQUEST_CODE_PICK_PORTRAIT,
            "portrait",
            remaining
        )
    }

    internal fun openAlbumForBackground() {
        if (!PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
            return
        }
        // Up to 10 items may come back, but onActivityResult keeps only the first URI as the
        // background.
        AlbumListActivity.startForResult(
            this,
            REQUEST_CODE_PICK_BACKGROUND,
            "background",
            10
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results are ignored and the UI is left as it is.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val results = data.getStringArrayListExtra("extra_result_uris") ?: return
        // URIs arrive as strings under "extra_result_uris"; any string that throws while parsing
        // is dropped.
        val uris = results.mapNotNull { runCatching { Uri.parse(it) }.getOrNull() }
        if (uris.isEmpty()) return

        when (requestCode) {
            REQUEST_CODE_PICK_PORTRAIT -> {
                // The cap is checked again against the current size: for example, with 8 held and
                // 4 returned, 2 are added and a toast reports the truncation.
                val allowed = MAX_PORTRAIT - portraitList.size
                val accepted = uris.take(allowed)
                portraitList.addAll(accepted)
                if (uris.size > allowed) {
                    Toast.makeText(
                        this,
                        "人像最多 $MAX_PORTRAIT 张，已截取前 $allowed 张",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            REQUEST_CODE_PICK_BACKGROUND -> {
                backgroundUri = uris.first()
            }
        }
        refreshUi()
    }

    private fun refreshUi() {
        // Either one portrait or a background is enough to leave the empty state.
        val hasContent = portraitList.isNotEmpty() || backgroundUri != null
        if (!hasContent) {
            viewBinding.defaultLayout.visibility = View.VISIBLE
            viewBinding.selectedRecyclerView.visibility = View.GONE
            viewBinding.btnGenerate.visibility = View.GONE
            viewBinding.bottomBar.visibility = View.GONE
            return
        }

        viewBinding.defaultLayout.visibility = View.GONE
        viewBinding.selectedRecyclerView.visibility = View.VISIBLE
        viewBinding.btnGenerate.visibility = View.VISIBLE
        viewBinding.bottomBar.visibility = View.VISIBLE

        // Counter text such as "3/10".
        viewBinding.tvCount.text = "${portraitList.size}/$MAX_PORTRAIT"

        slotAdapter.submitSlots(buildSlots())
    }

    sealed class Slot {
        data class Portrait(val uri: android.net.Uri) : Slot()
        data class Background(val uri: android.net.Uri) : Slot()
        object AddPortrait : Slot()
        object AddBackground : Slot()
    }

    /**
     * Order: portraits, then an add-portrait tile only while below the cap, then the background or
     * an add-background tile; for example, 10 portraits and no background give 11 slots.
     */
    private fun buildSlots(): List<Slot> {
        val list = ArrayList<Slot>()
        portraitList.forEach { list.add(Slot.Portrait(it)) }
        if (portraitList.size < MAX_PORTRAIT) list.add(Slot.AddPortrait)
        backgroundUri?.let { list.add(Slot.Background(it)) } ?: list.add(Slot.AddBackground)
        return list
    }

    internal fun removePortrait(uri: android.net.Uri) {
        portraitList.remove(uri)
        refreshUi()
    }

    internal fun removeBackground() {
        backgroundUri = null
        refreshUi()
    }

    inner class SlotAdapter : RecyclerView.Adapter<SlotAdapter.VH>() {
        private val items = ArrayList<Slot>()

        fun submitSlots(list: List<Slot>) {
            items.clear()
            items.addAll(list)
            // Every submit replaces the whole list and rebinds every visible cell.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val binding = ItemCollageSlotBinding.inflate(layoutInflater, parent, false)
            // Before layout the RecyclerView may report width 0, so the screen width is used
            // instead; for example, 1080 px gives 360 px square cells.
            val parentWidth = if (parent.width > 0) parent.width else resources.displayMetrics.widthPixels
            val cellSize = parentWidth / 3
            binding.root.layoutParams = ViewGroup.LayoutParams(cellSize, cellSize)
            return VH(binding)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class VH(private val binding: ItemCollageSlotBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(slot: Slot) {
                when (slot) {
                    is Slot.Portrait -> bindPhoto(slot.uri) { removePortrait(slot.uri) }
                    is Slot.Background -> bindPhoto(slot.uri) { removeBackground() }
                    Slot.AddPortrait -> bindAdd(R.drawable.people_image) { openAlbumForPortrait() }
                    Slot.AddBackground -> bindAdd(R.drawable.add_white_image) { openAlbumForBackground() }
                }
            }

            private fun bindPhoto(uri: android.net.Uri, onRemove: () -> Unit) {
                binding.photoLayout.visibility = View.VISIBLE
                binding.addLayout.visibility = View.GONE
                Glide.with(this@CollageActivity)
                    .load(uri)
                    .centerCrop()
                    .into(binding.photoImage)
                // Only the remove button acts on a photo cell; the click handler and clickability
                // left on photoLayout by earlier binds are cleared, since the holder may be
                // reused.
                binding.removeClick.setOnClickListener { onRemove() }
                binding.photoLayout.setOnClickListener(null)
                binding.photoLayout.isClickable = false
            }

            private fun bindAdd(iconRes: Int, onClick: () -> Unit) {
                binding.photoLayout.visibility = View.GONE
                binding.addLayout.visibility = View.VISIBLE
                binding.addIcon.setImageResource(iconRes)
                // The add tile opens the portrait or background picker, depending on the slot it
                // was bound for.
                binding.addLayout.setOnClickListener { onClick() }
            }
        }
    }

    private fun loadLatestThumb() {
        lifecycleScope.launch {
            // The query runs on IO; a null result leaves the current thumbnail untouched.
            val latestUri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            if (latestUri != null) {
                val radiusPx = resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
                Glide.with(this@CollageActivity)
                    .load(latestUri)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners(radiusPx)))
                    .into(viewBinding.thumbPreview)
            }
        }
    }

    internal fun queryLatestCcdImage(): android.net.Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // In LIKE, _ matches any single character and % any run, so this selects display names
        // starting with "ccd" followed by at least one more character.
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        val selectionArgs = arrayOf("ccd_%")
        // Sorting by DATE_ADDED descending makes moveToFirst land on the newest match.
        val order = "${MediaStore.Images.Media.DATE_ADDED} DESC"

        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, selection, selectionArgs, order
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(idColumn)
                // The content URI for the match is built by appending its _ID to the external
                // images URI.
                return ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
            }
        }
        return null
    }
}
