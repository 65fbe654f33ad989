/*
 * Shows a four-column grid of image thumbnails from MediaStore, limited to one bucket or covering
 * all images, and lets the user pick some and hand their URIs back to the caller. Intent extras
 * set the bucket, the pick mode and the remaining portrait count, and onBaseCreate reads them
 * before it builds the grid, loads photos off the main thread and draws the confirm bar. Selection
 * state lives in the activity's selectedList. The inner adapter reads it while binding, and every
 * tap goes through toggleSelect, which then redraws the whole grid. Confirm returns the chosen
 * URIs as strings plus the mode, while the close button returns its own result code.
 */
package com.melretra.ccd.ui.activitys

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.lib_base.LibBaseActivity
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActAlbumPhotosLayoutBinding
import com.melretra.ccd.databinding.ItemAlbumPhotoBinding
import com.melretra.ccd.tools.ActivityManager
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册照片列表页：宫格展示相册内照片，选择后回传结果。
 */
class AlbumPhotosActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActAlbumPhotosLayoutBinding
    private lateinit var photoAdapter: PhotoAdapter

    private val photoList = ArrayList<Uri>()
    /**
     * LinkedHashSet ignores duplicate taps and keeps tap order, so the returned URI list follows
     * the order of selection.
     */
    private val selectedList = LinkedHashSet<Uri>()

    private var bucketId: String = ""
    private var bucketName: String = ""
    /** 跳转模式：portrait=最多5张且不超过剩余张数；background=仅可选1张背景 */
    private var pickMode: String = "portrait"
    /**
     * The default of 10 applies only when the caller sends no extra, and maxSelect still caps
     * portrait picks at 5.
     */
    private var remainingPortrait: Int = 10

    /** 当前页面允许的最大选择数。*/
    private val maxSelect: Int
        get() = if (pickMode == "background") 1 else 5.coerceAtMost(remainingPortrait)

    override fun getLayoutId(): View {
        viewBinding = ActAlbumPhotosLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        bucketId = intent.getStringExtra(EXTRA_BUCKET_ID).orEmpty()
        bucketName = intent.getStringExtra(EXTRA_BUCKET_NAME).orEmpty()
        pickMode = intent.getStringExtra("extra_pick_mode") ?: "portrait"
        // Clamping to 0 keeps maxSelect from going negative; a value of 0 blocks every new
        // portrait selection.
        remainingPortrait = intent.getIntExtra("extra_remaining_portrait", 10).coerceAtLeast(0)

        viewBinding.tvTitle.text = if (bucketName.isNotEmpty()) bucketName else "相册"

        // The adapter must exist before loadPhotos submits items or a tap reaches toggleSelect.
        // The first refreshConfirmUi hides the bar because nothing is selected yet.
        setupRecyclerView()
        setupListeners()
        loadPhotos()
        refreshConfirmUi()
    }

    private fun setupRecyclerView() {
        val screenW = resources.displayMetrics.widthPixels
        // Cells are square, a quarter of the screen width, to match the 4-span grid; for example,
        // 1080 px gives 270 px cells, and integer division drops any remainder.
        val size = screenW / 4
        photoAdapter = PhotoAdapter(size) { uri ->
            toggleSelect(uri)
        }
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 4)
        viewBinding.recyclerView.adapter = photoAdapter
    }

    private fun setupListeners() {
        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.closeClick.setOnClickListener {
            // 自定义结果码，区别于普通返回
            setResult(AlbumListActivity.RESULT_CLOSE_ALL)
            finish()
        }

        viewBinding.confirmLayout.setOnClickListener {
            // The bar is hidden when the set is empty, but this guard also stops an empty result
            // from being returned.
            if (selectedList.isEmpty()) return@setOnClickListener

            val selectedUris = selectedList.map { it.toString() }

            finishWithResult(ArrayList(selectedUris))
        }
    }

    private fun finishWithResult(selectedUris: ArrayList<String>) {
        val result = Intent().apply {
            // These keys must match what the caller reads from the returned Intent.
            putStringArrayListExtra("extra_result_uris", selectedUris)
            putExtra("extra_result_mode", pickMode)
        }
        setResult(RESULT_OK, result)
        finish()
    }

    /** 切换某张照片的选中状态，超限则提示。*/
    private fun toggleSelect(uri: Uri) {
        // Deselecting is always allowed, even when the set is at the limit.
        if (selectedList.contains(uri)) {
            selectedList.remove(uri)
        } else {
            // For example, portrait mode with 3 remaining gives max 3 and with 8 remaining gives
            // 5; background mode gives 1; portrait mode with 0 remaining gives 0 and shows the
            // limit toast.
            val max = maxSelect
            if (max <= 0) {
                Toast.makeText(this, "已达到选择上限", Toast.LENGTH_SHORT).show()
                return
            }
            if (selectedList.size >= max) {
                val msg = if (pickMode == "background") "背景只能选择 1 张" else "最多还能选择 $max 张"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                return
            }
            selectedList.add(uri)
        }
        // A full rebind is needed because each cell's mask depends on membership in selectedList,
        // and the position of the changed item is not tracked.
        photoAdapter.notifyDataSetChanged()
        refreshConfirmUi()
    }

    private fun refreshConfirmUi() {
        val count = selectedList.size
        if (count > 0) {
            viewBinding.confirmLayout.visibility = View.VISIBLE
            viewBinding.confirmCount.text = count.toString()
        } else {
            viewBinding.confirmLayout.visibility = View.GONE
        }
    }

    private fun loadPhotos() {
        lifecycleScope.launch {
            // The query runs on the IO dispatcher, while the code after withContext runs back on
            // the main thread of lifecycleScope to touch the views.
            val result = withContext(Dispatchers.IO) {
                queryPhotos()
            }
            photoList.clear()
            photoList.addAll(result)

            if (photoList.isEmpty()) {
                viewBinding.emptyView.visibility = View.VISIBLE
                viewBinding.recyclerView.visibility = View.GONE
            } else {
                viewBinding.emptyView.visibility = View.GONE
                viewBinding.recyclerView.visibility = View.VISIBLE
                // A copy is passed, so later changes to photoList do not alter the adapter's
                // items.
                photoAdapter.submitList(photoList.toList())
            }
        }
    }

    private fun queryPhotos(): List<Uri> {
        val result = ArrayList<Uri>()
        val projection = arrayOf(MediaStore.Images.Media._ID)

        // An empty bucket id or "__ALL__" means no filter, so every external image is listed.
        val isAll = bucketId.isEmpty() || bucketId == "__ALL__"
        val selection: String?
        val selectionArgs: Array<String>?

        if (isAll) {
            selection = null
            selectionArgs = null
        } else {
            // The bucket id is bound through the ? placeholder instead of being pasted into the
            // SQL.
            selection = "${MediaStore.Images.Media.BUCKET_ID} = ?"
            selectionArgs = arrayOf(bucketId)
        }

        // Newest images come first.
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

        // A null cursor leaves the result empty, which shows the empty view; use closes the cursor
        // when the loop ends.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                // Each content URI is built from the row _ID, which is the only column projected.
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
                result.add(uri)
            }
        }

        return result
    }

    /**
     * The adapter is an inner class so it can read selectedList and layoutInflater and bind Glide
     * to the activity.
     */
    inner class PhotoAdapter(
        private val itemSize: Int,
        private val onClick: (Uri) -> Unit
    ) : RecyclerView.Adapter<PhotoAdapter.VH>() {

        private val items = ArrayList<Uri>()

        fun submitList(list: List<Uri>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        inner class VH(private val binding: ItemAlbumPhotoBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(uri: Uri) {
                // Glide loads are tied to the activity's lifecycle and are cropped to fill the
                // square cell.
                Glide.with(this@AlbumPhotosActivity)
                    .load(uri)
                    .centerCrop()
                    .into(binding.photoImage)

                val selected = selectedList.contains(uri)
                binding.selectedMask.visibility = if (selected) View.VISIBLE else View.GONE
                binding.checkLayout.visibility = if (selected) View.VISIBLE else View.GONE

                // The listener is set again on every bind, so a recycled holder reports the URI it
                // currently shows.
                binding.root.setOnClickListener { onClick(uri) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val binding = ItemAlbumPhotoBinding.inflate(layoutInflater, parent, false)
            // Fixed layout params force every cell to the square size computed in
            // setupRecyclerView.
            binding.root.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            return VH(binding)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        private const val EXTRA_BUCKET_ID = "extra_bucket_id"
        private const val EXTRA_BUCKET_NAME = "extra_bucket_name"

        /**
         * Callers can pass this as the requestCode to startForResult and match it when the result
         * comes back.
         */
        const val REQUEST_CODE_PICK = 0x1001

        /** 直接打开相册照片页，不回传结果。 */
        fun startActivity(context: Context, bucketId: String, bucketName: String) {
            // No mode or remaining count is sent, so the page falls back to portrait mode with 10
            // remaining, which allows up to 5 picks.
            val intent = Intent(context, AlbumPhotosActivity::class.java).apply {
                putExtra(EXTRA_BUCKET_ID, bucketId)
                putExtra(EXTRA_BUCKET_NAME, bucketName)
            }
            context.startActivity(intent)
        }

        /**
         * 进入相册并用 startActivityForResult 返回所选照片。
         *
         * @param mode 选择模式：portrait 或 background（背景模式固定只能选 1 张）
         * @param remainingPortrait 剩余可选张数（portrait 模式下最多 5 张）
         */
        fun startForResult(
            activity: Activity,
            requestCode: Int,
            bucketId: String,
            bucketName: String,
            mode: String,
            remainingPortrait: Int
        ) {
            val intent = Intent(activity, AlbumPhotosActivity::class.java).apply {
                putExtra(EXTRA_BUCKET_ID, bucketId)
                putExtra(EXTRA_BUCKET_NAME, bucketName)
                putExtra("extra_pick_mode", mode)
                putExtra("extra_remaining_portrait", remainingPortrait)
            }
            // The result comes back through the caller's onActivityResult under requestCode; a
            // negative remainingPortrait is clamped to 0 on arrival.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
