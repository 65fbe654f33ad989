/*
 * Lists the device's image albums and hands the user's photo choice back to whoever opened this
 * screen. Intent extras set by startForResult supply the pick mode and the limit, which are passed
 * on unchanged to AlbumPhotosActivity. loadBuckets runs queryBuckets on an IO thread and then
 * refills the buckets list that the adapter reads. A tapped row opens AlbumPhotosActivity for a
 * result. onActivityResult then either forwards that result to the caller or closes the whole
 * flow.
 */
package com.melretra.ccd.ui.activitys

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.lib_base.LibBaseActivity
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActAlbumListLayoutBinding
import com.melretra.ccd.databinding.ItemAlbumBucketBinding
import com.melretra.ccd.tools.ActivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册列表页：首项为全部照片，其后按相册（bucket）列出张数与最新一张封面；
 * 点进 AlbumPhotosActivity 选图，选图结果原样回传给调用方。
 */
class AlbumListActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActAlbumListLayoutBinding
    /**
     * Backing list for BucketAdapter; loadBuckets replaces its contents on the main thread before
     * notifying the adapter.
     */
    private val buckets = ArrayList<Bucket>()

    /** portrait：人像（多张）；background：背景（1 张） */
    private var pickMode = "portrait"
    /**
     * Used when the caller's intent has no limit extra.
     */
    private var maxCount = 10

    /**
     * count is mutable because queryBuckets raises it once per image while scanning; cover is the
     * first image seen for the bucket, which is the newest under the query's sort.
     */
    private data class Bucket(val id: String, val name: String, var count: Int, val cover: Uri)

    override fun getLayoutId(): View? {
        viewBinding = ActAlbumListLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        // The pick mode travels under the EXTRA_PAGE_TILE key; any value other than "background"
        // gets the portrait title.
        pickMode = intent.getStringExtra(EXTRA_PAGE_TILE) ?: "portrait"
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 10)
        viewBinding.tvTitle.text = if (pickMode == "background") "选择背景" else "选择人像"
        viewBinding.closeClick.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = BucketAdapter()
        loadBuckets()
    }

    private fun loadBuckets() {
        lifecycleScope.launch {
            // The MediaStore scan runs off the main thread; the rest of the block resumes on the
            // main thread to touch views and the list.
            val result = withContext(Dispatchers.IO) { queryBuckets() }
            buckets.clear()
            buckets.addAll(result)
            val empty = buckets.isEmpty()
            viewBinding.emptyView.visibility = if (empty) View.VISIBLE else View.GONE
            viewBinding.recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
            // A full refresh is used because the whole list was replaced.
            viewBinding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /** 一次按时间倒序扫描全部图片，按 bucket 分组；每组第一张即最新一张，作封面 */
    private fun queryBuckets(): List<Bucket> {
        // Insertion order keeps buckets sorted by their newest image, because rows arrive newest
        // first.
        val groups = LinkedHashMap<String, Bucket>()
        var total = 0
        var newest: Uri? = null
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        // The SIZE > 0 filter skips zero-byte entries, and DATE_ADDED DESC makes the first row of
        // each bucket its cover.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "${MediaStore.Images.Media.SIZE} > ?",
            arrayOf("0"),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val bucketIdCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (cursor.moveToNext()) {
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idCol))
                // total counts images without a bucket id too, so with 10 images of which 2 lack a
                // bucket, "all photos" shows 10 while the buckets sum to 8.
                total++
                if (newest == null) newest = uri
                val bucketId = cursor.getString(bucketIdCol) ?: continue
                val group = groups.getOrPut(bucketId) {
                    Bucket(bucketId, cursor.getString(bucketNameCol) ?: "其他", 0, uri)
                }
                group.count++
            }
        }
        // The all-photos row exists only when at least one image was found; with none the list
        // stays empty and loadBuckets shows emptyView.
        val all = newest?.let { listOf(Bucket(ALL_BUCKET_ID, "全部照片", total, it)) } ?: emptyList()
        return all + groups.values
    }

    private fun openBucket(bucket: Bucket) {
        // The chosen bucket id, which is ALL_BUCKET_ID for the first row, is passed along with the
        // caller's mode and limit.
        AlbumPhotosActivity.startForResult(this, REQUEST_PICK_PHOTOS, bucket.id, bucket.name, pickMode, maxCount)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_PHOTOS) return
        // Any other result, such as a plain back from the photo page, matches no branch and leaves
        // this list open so another album can be chosen.
        when {
            // 选图完成：把 extra_result_uris / extra_result_mode 原样交给调用方
            resultCode == RESULT_OK && data != null -> {
                // The photo page's intent is passed through unchanged, so the caller reads the
                // same extras it set.
                setResult(RESULT_OK, data)
                finish()
            }
            // 照片页的关闭按钮：整个选图流程结束，不回传结果
            resultCode == RESULT_CLOSE_ALL -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    private inner class BucketAdapter : RecyclerView.Adapter<BucketAdapter.VH>() {

        inner class VH(val binding: ItemAlbumBucketBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemAlbumBucketBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val bucket = buckets[position]
            holder.binding.bucketName.text = bucket.name
            holder.binding.bucketCount.text = "${bucket.count}张"
            Glide.with(this@AlbumListActivity).load(bucket.cover).centerCrop().into(holder.binding.bucketCover)
            /**
             * The listener captures the Bucket bound at this position, not the position itself.
             */
            holder.binding.root.setOnClickListener { openBucket(bucket) }
        }

        override fun getItemCount() = buckets.size
    }

    companion object {
        private const val EXTRA_PAGE_TILE = "extra_page_tile"
        private const val EXTRA_MAX_COUNT = "extra_max_count"
        private const val REQUEST_PICK_PHOTOS = 0x2001
        /** AlbumPhotosActivity 关闭按钮的结果码 */
        const val RESULT_CLOSE_ALL = 8194
        /**
         * Sentinel id that marks the first row as the whole library rather than a real bucket.
         */
        private const val ALL_BUCKET_ID = "__ALL__"

        /**
         * @param pickMode 选择模式："portrait" 或 "background"
         * @param maxCount 人像模式下还能选的张数
         */
        fun startForResult(activity: Activity, requestCode: Int, pickMode: String, maxCount: Int) {
            // The caller gets RESULT_OK with the photo page's data, or RESULT_CANCELED, under its
            // own requestCode.
            val intent = Intent(activity, AlbumListActivity::class.java).apply {
                putExtra(EXTRA_PAGE_TILE, pickMode)
                putExtra(EXTRA_MAX_COUNT, maxCount)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
