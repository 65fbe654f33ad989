/*
 * Shows a three-column grid of the app's photos and videos, read from MediaStore, and lets the
 * user filter them by category, share them and delete them from a selection mode. loadAllPhotos
 * queries images and videos off the main thread into allPhotos. applyCategory then filters
 * allPhotos into displayPhotos and hands a copy to PhotoAdapter, whose bind reads the activity's
 * selectMode and selectedUris directly. Favorites are uri strings kept in shared preferences: they
 * are loaded once at creation and saved after deletes. Deletion first tries direct deletes and
 * passes any refused uris to a system confirmation, whose answer arrives in onActivityResult;
 * completed deletes go through onDeleteFinished, which reloads the grid.
 */
package com.melretra.ccd.ui.activitys

import android.app.Activity
import android.app.Dialog
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.lib_base.LibBaseActivity
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActDcimLayoutBinding
import com.melretra.ccd.databinding.ItemDcimCategoryBinding
import com.melretra.ccd.databinding.ItemDcimPhotoBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CCD 多媒体仓库（DCIM）。
 * 媒体数据来自 Android MediaStore；仅展示 display_name 以 "ccd_" 开头的照片和视频。
 */
class DcimActivity  : LibBaseActivity() {

    private lateinit var viewBinding: ActDcimLayoutBinding
    private lateinit var photoAdapter: PhotoAdapter
    private lateinit var categoryPopup: PopupWindow

    /**
     * Every queried item, newest first; category counts, filtering and the share MIME lookup all
     * read from this list.
     */
    private val allPhotos = mutableListOf<PhotoItem>()
    /**
     * The current category's subset. The adapter holds its own copy, so changing this list alone
     * does not redraw the grid.
     */
    private val displayPhotos = mutableListOf<PhotoItem>()
    /**
     * Uris picked in select mode. Each category change and each mode toggle clears it, and
     * PhotoViewHolder.bind reads it to draw the selection mask.
     */
    private val selectedUris = mutableSetOf<Uri>()
    /**
     * Favorite uris stored as uri.toString(), so every lookup compares against the string form.
     */
    private val favorites = mutableSetOf<String>()

    private var selectMode = false
    private var currentCategory = Category.ALL
    /**
     * The full list of uris the user asked to delete, kept until the system confirmation result
     * arrives.
     */
    private var pendingDeleteUris: List<Uri> = emptyList()
    /**
     * Uris that the direct delete already removed before any system confirmation.
     */
    private var pendingDeletedUris: List<Uri> = emptyList()
    /**
     * Uris handed to the system confirmation. All three pending lists are reset once the
     * REQUEST_CODE_DELETE result is handled.
     */
    private var pendingConfirmUris: List<Uri> = emptyList()
    private var deleteDialog: Dialog? = null

    /**
     * The order of these constants sets the row order in the category popup, because
     * showCategoryPopup maps Category.values().
     */
    enum class Category(
        val displayName: String,
        val iconRes: Int
    ) {
        ALL("全部", R.drawable.ic_dcim_category_all),
        FAVORITE("收藏", R.drawable.ic_dcim_category_fav),
        NEGATIVE("底片", R.drawable.ic_dcim_category_film),
        CCD("CCD", R.drawable.ccd_image),
        CPM35("CPM35", R.drawable.mm35_image),
        INST_SQC("Inst SQC", R.drawable.fxkp_image),
        COLLAGE("Collage", R.drawable.collage_icon);

        /** 按文件名匹配分类 */
        fun matches(name: String): Boolean {
            // Matching is case-insensitive. For example, "CCD_12_INST.jpg" becomes
            // "ccd_12_inst.jpg" and matches INST_SQC.
            val lower = name.lowercase(Locale.ROOT)
            return when (this) {
                // These always match by name. FAVORITE is filtered against the favorites set by
                // categoryCount and applyCategory instead.
                ALL, FAVORITE -> true
                CPM35 -> lower.contains("cpm35")
                INST_SQC -> lower.contains("_inst.")
                NEGATIVE -> lower.contains("_dp.")
                COLLAGE -> lower.contains("_collage.")
                // CCD is the catch-all that excludes only three markers, so "ccd_5_dp.jpg" counts
                // under both NEGATIVE and CCD.
                CCD -> !lower.contains("cpm35") &&
                        !lower.contains("_inst.") &&
                        !lower.contains("_collage.")
            }
        }
    }

    /**
     * One grid cell. dateAddedSec holds MediaStore DATE_ADDED in seconds; only the video query
     * sets isVideo and durationMs, so images keep the defaults.
     */
    data class PhotoItem(
        val uri: Uri,
        val displayName: String,
        val dateAddedSec: Long,
        val isVideo: Boolean = false,
        val durationMs: Long = 0L
    )

    /**
     * One row of the category popup: a category with the number of items it would show.
     */
    data class CategoryDisplay(
        val category: Category,
        val count: Int
    )

    override fun getLayoutId(): View {
        /**
         * This is the only place viewBinding is assigned, so every later use depends on this
         * running first.
         */
        viewBinding = ActDcimLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Favorites load before the first query so the FAVORITE filter sees them. The adapter must
     * exist before loadAllPhotos, because applyCategory calls photoAdapter.submitList.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        loadFavorites()
        setupRecyclerView()
        setupListeners()
        loadAllPhotos()
    }

    private fun setupRecyclerView() {
        // Cells are square and a third of the screen width. For example, 1080 px gives 360 px
        // cells; integer division drops any remainder pixels.
        val size = resources.displayMetrics.widthPixels / 3
        photoAdapter = PhotoAdapter(size, ::onPhotoClicked, ::onPhotoLongClicked)
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        viewBinding.recyclerView.adapter = photoAdapter
    }

    private fun setupListeners() {
        viewBinding.settingClick.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        viewBinding.actionClick.setOnClickListener {
            toggleSelectMode()
        }

        viewBinding.categoryClick.setOnClickListener {
            showCategoryPopup()
        }

        viewBinding.cameraClick.setOnClickListener {
            finish()
        }

        viewBinding.shareClick.setOnClickListener {
            shareSelectedPhotos()
        }

        viewBinding.deleteClick.setOnClickListener {
            // A copy is taken so the dialog and delete work on a fixed list, even if the selection
            // changes later.
            val uris = selectedUris.toList()
            if (uris.isEmpty()) {
                ToastUtil.showShort(mContext, "请先选择要删除的文件")
                return@setOnClickListener
            }
            showDeleteConfirmDialog(uris)
        }

        viewBinding.closeClick.setOnClickListener {
            viewBinding.fullscreenLayout.visibility = View.GONE
        }

        viewBinding.fullscreenLayout.setOnClickListener {
            viewBinding.fullscreenLayout.visibility = View.GONE
        }
    }

    private fun loadAllPhotos() {
        // The query runs on the IO dispatcher. The list mutation and UI updates happen back in
        // lifecycleScope on the main thread, and the job is cancelled with the activity. This
        // method runs again after each delete to refresh the grid.
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) { queryCcdMedia() }
            allPhotos.clear()
            allPhotos.addAll(loaded)
            applyCategory(currentCategory)
        }
    }

    /** 查询 MediaStore 中以 ccd_ 开头的图片和视频，按添加时间倒序 */
    private fun queryCcdMedia(): List<PhotoItem> {
        val result = mutableListOf<PhotoItem>()
        result.addAll(queryCcdImageRows())
        result.addAll(queryCcdVideoRows())
        // Images and videos are appended in that order before sorting. sortByDescending is stable,
        // so when two items have the same timestamp, the image stays ahead of the video.
        result.sortByDescending { it.dateAddedSec }
        return result
    }

    private fun queryCcdImageRows(): List<PhotoItem> {
        val list = mutableListOf<PhotoItem>()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
        )
        // The name pattern is passed as a bound selection argument rather than written into the
        // SQL string.
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        val args = arrayOf("ccd_%")

        // If query returns null, the use block is skipped and an empty list comes back; use closes
        // the cursor even if reading throws.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            null
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
            // column.
            val nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                // This content uri is the item's identity everywhere: for selection, favorites,
                // sharing and deletion.
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                // A null display name becomes "". It then matches ALL and CCD, since it contains
                // none of the excluded markers.
                list.add(PhotoItem(uri, cursor.getString(nameCol) ?: "", cursor.getLong(dateCol)))
            }
        }
        return list
    }

    private fun queryCcdVideoRows(): List<PhotoItem> {
        val list = mutableListOf<PhotoItem>()
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
        )
        val selection = "${MediaStore.Video.Media.DISPLAY_NAME} LIKE ?"
        val args = arrayOf("ccd_%")

        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            null
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val nameCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
            // DURATION is in milliseconds; a value of zero produces no label in the grid.
            val durCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                list.add(
                    PhotoItem(
                        uri = uri,
                        displayName = cursor.getString(nameCol) ?: "",
                        dateAddedSec = cursor.getLong(dateCol),
                        isVideo = true,
                        durationMs = cursor.getLong(durCol)
                    )
                )
            }
        }
        return list
    }

    /**
     * Uses the same rules as applyCategory, so the count shown in the popup equals the size of the
     * grid after picking that category.
     */
    private fun categoryCount(category: Category): Int {
        return when (category) {
            Category.ALL -> allPhotos.size
            Category.FAVORITE -> allPhotos.count { favorites.contains(it.uri.toString()) }
            else -> allPhotos.count { category.matches(it.displayName) }
        }
    }

    /**
     * Every call clears the selection, including the call after a reload. selectMode itself is
     * left as it is; updateSelectUi refreshes the count label.
     */
    private fun applyCategory(category: Category) {
        currentCategory = category
        viewBinding.categoryText.text = category.displayName

        val filtered = when (category) {
            Category.ALL -> allPhotos.toList()
            Category.FAVORITE -> allPhotos.filter { favorites.contains(it.uri.toString()) }
            else -> allPhotos.filter { category.matches(it.displayName) }
        }

        displayPhotos.clear()
        displayPhotos.addAll(filtered)
        selectedUris.clear()
        updateSelectUi()

        // When the result is empty, only visibility changes and submitList is not called, so the
        // adapter keeps its previous items hidden.
        if (displayPhotos.isEmpty()) {
            viewBinding.recyclerView.visibility = View.GONE
            viewBinding.emptyView.visibility = View.VISIBLE
        } else {
            viewBinding.recyclerView.visibility = View.VISIBLE
            viewBinding.emptyView.visibility = View.GONE
            photoAdapter.submitList(displayPhotos.toList())
        }
    }

    private fun showCategoryPopup() {
        // categoryPopup is lateinit, so the isInitialized check is needed before dismissing a
        // previous popup.
        if (::categoryPopup.isInitialized) {
            categoryPopup.dismiss()
        }

        val contentView = layoutInflater.inflate(R.layout.popup_dcim_category, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Categories with zero items are hidden unless current. For example, with no favorites and
        // ALL current, FAVORITE is left out; if FAVORITE is current and empty, it stays listed.
        val categories = Category.values()
            .map { CategoryDisplay(it, categoryCount(it)) }
            .filter { it.count > 0 || it.category == currentCategory }

        // Picking the current category again only closes the popup, which avoids clearing the
        // selection for nothing.
        recyclerView.adapter = CategoryAdapter(categories) { chosen ->
            categoryPopup.dismiss()
            if (chosen.category != currentCategory) {
                applyCategory(chosen.category)
            }
        }

        // The popup is focusable, and together with a transparent background and
        // isOutsideTouchable, a tap outside dismisses it.
        categoryPopup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            elevation = 16f
        }

        // The popup is offset 40 dp left and 6 dp down from the anchor. At density 3.0 this is
        // -120 px and 18 px.
        categoryPopup.showAsDropDown(
            viewBinding.categoryClick,
            -dp(40),
            dp(6),
            Gravity.START
        )
    }

    private fun toggleSelectMode() {
        // Entering select mode on an empty grid is refused, but leaving select mode is always
        // allowed.
        if (displayPhotos.isEmpty() && !selectMode) {
            ToastUtil.showShort(mContext, "暂无可选文件")
            return
        }
        selectMode = !selectMode
        selectedUris.clear()
        updateSelectUi()
        // A full rebind is needed because every cell's mask depends on selectMode.
        photoAdapter.notifyDataSetChanged()
    }

    private fun exitSelectMode() {
        // This is a no-op outside select mode, so onDeleteFinished can call it in any state.
        if (!selectMode) return
        selectMode = false
        selectedUris.clear()
        updateSelectUi()
        photoAdapter.notifyDataSetChanged()
    }

    private fun updateSelectUi() {
        if (selectMode) {
            viewBinding.actionIcon.setImageResource(R.drawable.ic_close_white)
            viewBinding.normalBottomBar.visibility = View.GONE
            viewBinding.selectBottomBar.visibility = View.VISIBLE
            viewBinding.selectCountText.text = "${selectedUris.size} 已选择"
        } else {
            viewBinding.actionIcon.setImageResource(R.drawable.ic_dcim_select_toggle)
            viewBinding.normalBottomBar.visibility = View.VISIBLE
            viewBinding.selectBottomBar.visibility = View.GONE
        }
    }

    private fun onPhotoClicked(item: PhotoItem) {
        // In select mode a tap toggles the item and redraws only that cell. Otherwise, videos open
        // DcimVideoDetailActivity and images open the in-page fullscreen view.
        if (selectMode) {
            if (selectedUris.contains(item.uri)) {
                selectedUris.remove(item.uri)
            } else {
                selectedUris.add(item.uri)
            }
            viewBinding.selectCountText.text = "${selectedUris.size} 已选择"
            photoAdapter.notifyItemChangedForUri(item.uri)
        } else if (item.isVideo) {
            DcimVideoDetailActivity.start(mContext, item.uri)
        } else {
            showFullscreen(item.uri)
        }
    }

    private fun onPhotoLongClicked(item: PhotoItem) {
        // A long press starts select mode with that item already picked. Inside select mode it
        // does nothing; taps handle toggling there.
        if (!selectMode) {
            selectMode = true
            selectedUris.clear()
            selectedUris.add(item.uri)
            updateSelectUi()
            photoAdapter.notifyDataSetChanged()
        }
    }

    private fun shareSelectedPhotos() {
        if (selectedUris.isEmpty()) {
            ToastUtil.showShort(mContext, "请先选择要分享的文件")
            return
        }

        // putParcelableArrayListExtra needs an ArrayList. The order follows the set's iteration
        // order, not the grid order.
        val uris = ArrayList(selectedUris)
        val mimeType = shareMimeTypeFor(uris)
        // A single uri uses ACTION_SEND and several use ACTION_SEND_MULTIPLE. The read-permission
        // flag lets the receiving app open these content uris.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uris.first())
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = mimeType
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        // Any exception thrown while starting the chooser is turned into a toast.
        try {
            startActivity(Intent.createChooser(intent, "分享"))
        } catch (e: Exception) {
            ToastUtil.showShort(mContext, "未找到可用的分享应用")
        }
    }

    private fun shareMimeTypeFor(uris: List<Uri>): String {
        if (uris.isEmpty()) return "image/*"
        if (uris.size == 1) {
            val item = allPhotos.find { it.uri == uris.first() }
            return if (item?.isVideo == true) "video/*" else "image/*"
        }
        return "*/*"
    }

    private fun showDeleteConfirmDialog(uris: List<Uri>) {
        // Any open dialog is closed first so that only one confirmation is shown at a time.
        deleteDialog?.dismiss()
        deleteDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_dcim_delete_confirm, Gravity.CENTER).apply {
            window?.setDimAmount(0.4f)
            val messageText = findViewById<TextView>(R.id.confirmMessage)
            val deleteBtn = findViewById<TextView>(R.id.confirmDelete)
            val cancelBtn = findViewById<TextView>(R.id.confirmCancel)

            // The count message appears only for two or more files; for a single file the message
            // view is hidden.
            if (uris.size > 1) {
                messageText.visibility = View.VISIBLE
                messageText.text = "确认删除选中的 ${uris.size} 个文件？"
            } else {
                messageText.visibility = View.GONE
            }

            deleteBtn.setOnClickListener {
                // The dialog is dismissed before deleting, so it is gone before any system
                // confirmation screen opens.
                dismiss()
                performDelete(uris)
            }
            cancelBtn.setOnClickListener { dismiss() }
            show()
        }
    }

    private fun performDelete(uris: List<Uri>) {
        // The full requested list is kept, not just the uris that need confirmation, so
        // onActivityResult can clear favorites for all of them.
        pendingDeleteUris = uris
        val succeeded = mutableListOf<Uri>()
        val needSystemConfirm = mutableListOf<Uri>()

        uris.forEach { uri ->
            try {
                // A returned row count above zero counts as removed. A count of zero puts the uri
                // in neither list, so it is not retried.
                val deleted = contentResolver.delete(uri, null, null)
                if (deleted > 0) {
                    succeeded.add(uri)
                }
            } catch (e: SecurityException) {
                // On Q, only a RecoverableSecurityException is queued for confirmation. From R on,
                // any SecurityException is queued because createDeleteRequest can cover it. Below
                // Q the uri is skipped, and exceptions other than SecurityException propagate out
                // of this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException) {
                    needSystemConfirm.add(uri)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    needSystemConfirm.add(uri)
                }
            }
        }

        // These values are stored in fields because the confirmation result arrives later, in
        // onActivityResult.
        pendingDeletedUris = succeeded
        pendingConfirmUris = needSystemConfirm
        if (needSystemConfirm.isNotEmpty()) {
            try {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        // From R on, a single system request covers every queued uri. The early
                        // return leaves the final reporting to onActivityResult.
                        val request = MediaStore.createDeleteRequest(
                            contentResolver,
                            needSystemConfirm
                        )
                        @Suppress("DEPRECATION")
                        startIntentSenderForResult(
                            request.intentSender,
                            REQUEST_CODE_DELETE,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                        return
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        // On Q only the first queued uri is handled. The delete is retried so that
                        // its RecoverableSecurityException supplies a permission intent; if the
                        // retry does not throw, control falls through to onDeleteFinished below.
                        val uri = needSystemConfirm.first()
                        try {
                            contentResolver.delete(uri, null, null)
                        } catch (sec: RecoverableSecurityException) {
                            @Suppress("DEPRECATION")
                            startIntentSenderForResult(
                                sec.userAction.actionIntent.intentSender,
                                REQUEST_CODE_DELETE,
                                null,
                                0,
                                0,
                                0,
                                null
                            )
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                // If launching the request fails, the error is only printed, and the flow
                // continues to report the direct deletes.
                e.printStackTrace()
            }
        }

        // This is reached when nothing needed confirmation, when the launch failed, or when the Q
        // retry succeeded; the count covers direct deletes only.
        onDeleteFinished(succeeded.size, uris)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_DELETE) {
            if (resultCode == Activity.RESULT_OK) {
                // From R on, RESULT_OK means the system removed every uri in pendingConfirmUris.
                val confirmed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pendingConfirmUris
                } else {
                    // Q grants access to one uri, so the delete is run again for it.
                    pendingConfirmUris.take(1).filter {
                        try {
                            contentResolver.delete(it, null, null) > 0
                        } catch (e: SecurityException) {
                            false
                        }
                    }
                }
                // For example, 3 direct deletes plus 2 confirmed ones gives "已删除 5 个文件"; favorites
                // are cleared for the whole requested list.
                onDeleteFinished(pendingDeletedUris.size + confirmed.size, pendingDeleteUris)
            } else {
                // On cancel, only the direct deletes are reported. If there were none, the grid is
                // not reloaded and select mode stays on.
                ToastUtil.showShort(mContext, "已取消删除")
                if (pendingDeletedUris.isNotEmpty()) {
                    onDeleteFinished(pendingDeletedUris.size, pendingDeletedUris)
                }
            }
            pendingDeleteUris = emptyList()
            pendingDeletedUris = emptyList()
            pendingConfirmUris = emptyList()
        }
    }

    /**
     * The toast appears only for a positive count. Favorites are dropped for every passed uri,
     * whether or not it was deleted, then saved; the flow then leaves select mode and reloads,
     * which reapplies the current category.
     */
    private fun onDeleteFinished(deletedCount: Int, uris: List<Uri>) {
        if (deletedCount > 0) {
            ToastUtil.showShort(mContext, "已删除 $deletedCount 个文件")
        }
        uris.forEach { uri ->
            favorites.remove(uri.toString())
        }
        saveFavorites()
        exitSelectMode()
        loadAllPhotos()
    }

    private fun showFullscreen(uri: Uri) {
        // This overlay covers the grid; close, a tap on the overlay, or back hides it again.
        viewBinding.fullscreenLayout.visibility = View.VISIBLE
        Glide.with(this)
            .load(uri)
            .into(viewBinding.fullscreenImage)
    }

    private fun loadFavorites() {
        val prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        favorites.clear()
        // The stored set is copied into the activity's own mutable set rather than edited in
        // place.
        favorites.addAll(prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet())
    }

    private fun saveFavorites() {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(KEY_FAVORITES, favorites)
            .apply()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes the fullscreen view first, then leaves select mode, and only then finishes
        // the activity.
        when {
            viewBinding.fullscreenLayout.visibility == View.VISIBLE -> {
                viewBinding.fullscreenLayout.visibility = View.GONE
            }
            selectMode -> exitSelectMode()
            else -> super.onBackPressed()
        }
    }

    /**
     * The result is truncated toward zero. For example, 40 dp at density 2.75 gives 110 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * This is an inner class so that bind can read the activity's selectMode and selectedUris. Its
     * list is replaced wholesale with a full rebind each time.
     */
    inner class PhotoAdapter(
        private val itemSize: Int,
        private val onClick: (PhotoItem) -> Unit,
        private val onLongClick: (PhotoItem) -> Unit
    ) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

        private val items = mutableListOf<PhotoItem>()

        fun submitList(newItems: List<PhotoItem>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        fun notifyItemChangedForUri(uri: Uri) {
            // This is a linear search by uri; it does nothing if the item is not in the current
            // list.
            val index = items.indexOfFirst { it.uri == uri }
            if (index >= 0) notifyItemChanged(index)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            val binding = ItemDcimPhotoBinding.inflate(layoutInflater, parent, false)
            // Every cell gets the square size computed in setupRecyclerView.
            binding.root.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            return PhotoViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class PhotoViewHolder(
            private val binding: ItemDcimPhotoBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: PhotoItem) {
                // Both branches below set every badge's visibility, because recycled holders would
                // otherwise keep the previous item's state.
                Glide.with(this@DcimActivity)
                    .load(item.uri)
                    .centerCrop()
                    .into(binding.photoImage)

                if (item.isVideo) {
                    binding.videoPlayBadge.visibility = View.VISIBLE
                    val durationLabel = formatVideoDurationMs(item.durationMs)
                    if (durationLabel.isNotEmpty()) {
                        binding.videoDurationText.visibility = View.VISIBLE
                        binding.videoDurationText.text = durationLabel
                    } else {
                        binding.videoDurationText.visibility = View.GONE
                    }
                } else {
                    binding.videoPlayBadge.visibility = View.GONE
                    binding.videoDurationText.visibility = View.GONE
                }

                // The mask needs select mode as well, so a leftover selection is never drawn
                // outside it.
                val selected = selectMode && selectedUris.contains(item.uri)
                binding.selectedMask.visibility = if (selected) View.VISIBLE else View.GONE
                binding.selectedCheck.visibility = if (selected) View.VISIBLE else View.GONE

                binding.root.setOnClickListener { onClick(item) }
                binding.root.setOnLongClickListener {
                    onLongClick(item)
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
            }
        }
    }

    /**
     * Each popup gets a fresh adapter over a fixed list built by showCategoryPopup.
     */
    inner class CategoryAdapter(
        private val items: List<CategoryDisplay>,
        private val onClick: (CategoryDisplay) -> Unit
    ) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val binding = ItemDcimCategoryBinding.inflate(layoutInflater, parent, false)
            return CategoryViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class CategoryViewHolder(
            private val binding: ItemDcimCategoryBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: CategoryDisplay) {
                binding.categoryIcon.setImageResource(item.category.iconRes)
                binding.categoryName.text = item.category.displayName
                binding.categoryCount.text = item.count.toString()
                binding.root.setOnClickListener { onClick(item) }
            }
        }
    }

    private fun formatVideoDurationMs(durationMs: Long): String {
        // Examples: 0 gives "", 500 gives "0:00", 65000 gives "1:05", and 3725000 gives "1:02:05".
        // Locale.US keeps the digits ASCII.
        if (durationMs <= 0) return ""
        val totalSec = durationMs / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) {
            String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        } else {
            String.format(Locale.US, "%d:%02d", m, s)
        }
    }

    companion object {
        private const val PREF_NAME = "dcim_prefs"
        private const val KEY_FAVORITES = "favorite_uris"
        /**
         * This code identifies the delete-confirmation result in onActivityResult.
         */
        private const val REQUEST_CODE_DELETE = 0x3101

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DcimActivity::class.java))
        }
    }
}
