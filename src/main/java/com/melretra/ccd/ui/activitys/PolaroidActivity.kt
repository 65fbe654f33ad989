/*
 * Plays a bundled clip and a Lottie animation, lets the user put a picked photo into the
 * animation's image slots, and exports the animation as an mp4 whose name starts with ccd_. A pick
 * starts in openAlbumForPortrait, which fills maxCount with slot names from the animation JSON.
 * onActivityResult then pairs those names with the returned URIs and passes the map to
 * replaceLottieImages. Export draws each frame of lottieAnimationView into a PNG in
 * cache/lottie_frames, FFmpegKit encodes the sequence, and the media scanner registers the file.
 * onResume and the scan callback both call loadLatestCcdThumb, which previews the newest ccd_
 * image or video in MediaStore.
 */
package com.melretra.ccd.ui.activitys

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.app.Dialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.createBitmap
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieComposition
import com.apkfuns.logutils.LogUtils
import com.arthenica.ffmpegkit.FFmpegKit
import com.base.lib_base.LibBaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.utils.ToastUtils
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActPolaroidLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PolaroidActivity : LibBaseActivity() {

    companion object {
        /**
         * Checked in onActivityResult, so only results of the album pick started by
         * openAlbumForPortrait reach replaceLottieImages.
         */
        private const val REQUEST_CODE_PICK_PORTRAIT = 6552
        /**
         * Caps the count asked of the picker; openAlbumForPortrait subtracts portraitList.size
         * from it.
         */
        const val MAX_PORTRAIT = 1
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PolaroidActivity::class.java))
        }
    }


    /**
     * Built once by initDialog; replaceLottieImages shows it and cancels it from a posted
     * main-thread coroutine, so it stays up only until that block runs.
     */
    private var loadDialog: ZLoadingDialog? = null
    private lateinit var viewBinding: ActPolaroidLayoutBinding
    /**
     * Grows with each accepted pick in onActivityResult and is not cleared in this class, so its
     * size feeds the remaining count in openAlbumForPortrait.
     */
    private val portraitList = mutableListOf<Uri>()



    /**
     * Inflates the binding and keeps it in viewBinding; every other method reads that lateinit
     * field, so it must be set before onBaseCreate or any click handler runs.
     */
    override fun getLayoutId() = ActPolaroidLayoutBinding.inflate(layoutInflater).also {
        viewBinding = it
    }.root

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        initDialog()
        // Copies the bundled clip once and reuses the cached file on later launches; an
        // IOException from the copy is rethrown out of onBaseCreate.
        val videoFile = copyAssetVideoToCache()
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.tvTitle.setOnClickListener {
            if (!PermissionUtils.checkAndRequestPermissions(
                    this@PolaroidActivity, Constants.cameraPermissions, true)
            ) {
                return@setOnClickListener
            }
            RemoteControlActivity.startActivity(mContext, 2)
        }
        viewBinding.videoView.setVideoURI(Uri.fromFile(videoFile))
        viewBinding.videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = false
            viewBinding.videoView.start()
        }
        viewBinding.btnGenerate.setOnClickListener {
            exportLottieToVideo()
        }
        // 加载Lottie动画
        LottieComposition.Factory.fromAssetFileName(mContext, imageJsonPath) { composition ->
            if (composition != null) {
                // The factory loads asynchronously, so playback starts only when this callback
                // arrives with a parsed composition.
                viewBinding.lottieAnimationView.setComposition(composition)
                setImageAssetDelegate() // 确保设置图片加载逻辑
                viewBinding.lottieAnimationView.playAnimation()
            } else {
                LogUtils.e("Failed to load animation: $imageJsonPath")
            }
        }

        viewBinding.btnAddPhoto.setOnClickListener {
            openAlbumForPortrait()
        }

        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到页面刷新最新资源
        loadLatestCcdThumb()
    }

    /**
     * Pairs a MediaStore item with its DATE_ADDED value (seconds since the epoch in MediaStore) so
     * the newest image and the newest video can be compared.
     */
    private data class LatestCcdMedia(
        val uri: Uri,
        val dateAdded: Long,
        val isVideo: Boolean
    )

    /**
     * 异步查询最新一张 ccd_ 开头的图片/视频（根据 date_added）
     */
    private fun loadLatestCcdThumb() {
        /**
         * Both MediaStore queries run on the IO dispatcher and Glide is called back on the main
         * thread; nothing changes when no ccd_ item exists.
         */
        lifecycleScope.launch {
            val media = withContext(Dispatchers.IO) { queryLatestCcdMedia() }
            if (media != null) {
                loadThumbIntoPreview(media.uri, media.isVideo)
            }
        }
    }

    /**
     * Takes the first row of each query sorted by DATE_ADDED descending and keeps the video only
     * when it is strictly newer. Each query has its own try, so a failing image query still lets
     * the video query run. Returns null when neither table has a match.
     */
    private fun queryLatestCcdMedia(): LatestCcdMedia? {
        var latest: LatestCcdMedia? = null

        // 1) 查询图片
        try {
            val imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED
            )
            val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
            // In SQL LIKE the underscore matches any single character, so names such as ccdX…
            // match as well; the % covers the rest of the name.
            val selectionArgs = arrayOf<String?>("ccd_%")
            val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            contentResolver.query(imagesUri, projection, selection, selectionArgs, sortOrder)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dateCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                // Sorted descending, so the first row is the newest match; an empty cursor leaves
                // latest untouched.
                if (c.moveToFirst()) {
                    val id = c.getLong(idCol)
                    val dateAdded = c.getLong(dateCol)
                    val uri = ContentUris.withAppendedId(imagesUri, id)
                    latest = LatestCcdMedia(uri, dateAdded, isVideo = false)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("queryLatestCcdMedia images: ${e.message}")
        }

        // 2) 查询视频
        try {
            val videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED
            )
            val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
            val selectionArgs = arrayOf<String?>("ccd_%")
            val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            contentResolver.query(videosUri, projection, selection, selectionArgs, sortOrder)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val dateCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
                if (c.moveToFirst()) {
                    val id = c.getLong(idCol)
                    val dateAdded = c.getLong(dateCol)
                    val uri = ContentUris.withAppendedId(videosUri, id)
                    val videoCandidate = LatestCcdMedia(uri, dateAdded, isVideo = true)
                    // Example: DATE_ADDED 100 for the image and 105 for the video picks the video;
                    // 100 and 100 keep the image.
                    latest = if (latest == null || videoCandidate.dateAdded > latest!!.dateAdded) videoCandidate else latest
                }
            }
        } catch (e: Exception) {
            LogUtils.e("queryLatestCcdMedia videos: ${e.message}")
        }

        return latest
    }

    /**
     * 使用 Glide 显示缩略图到 ImageView（ccd_ 图片或视频帧）
     */
    private fun loadThumbIntoPreview(thumbUri: Uri, isVideo: Boolean) {
        // Cropping runs first so the rounded corners are cut on the final view-sized image rather
        // than on the uncropped source.
        val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCorners(thumbCornerRadiusPx)
        )
        val builder = Glide.with(this@PolaroidActivity)
            .load(thumbUri)
        if (isVideo) {
            // 视频抽取指定时间（微秒）的帧
            val frameTimeMicros = 1_000_000L
            builder.apply(RequestOptions.frameOf(frameTimeMicros))
        }

        builder.transform(transformation)
            .into(viewBinding.thumbPreview)
    }

    /**
     * 从assets复制视频到缓存
     */
    private fun copyAssetVideoToCache(): File {
        val assetFileName = defaultJsonPath
        // outDir names the target file itself; a non-empty existing copy is returned without
        // reading the asset again.
        val outDir = File(mContext.cacheDir, "pld.mp4")

        if (outDir.exists() && outDir.length() > 0) {
            return outDir
        }

        try {
            outDir.parentFile?.mkdirs()
            mContext.assets.open(assetFileName).use { input ->
                FileOutputStream(outDir).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            // Deletes a partly written file so the length check above does not later accept it as
            // complete.
            if (outDir.exists()) {
                outDir.delete()
            }
            throw IOException("Failed to copy video to cache: ${e.message}", e)
        }
        return outDir
    }

    /**
     * Asset paths: the clip copied by copyAssetVideoToCache, the animation JSON, and the folder
     * replaceLottieImages reads default images from.
     */
    private val defaultJsonPath = "pld/pld.mp4"
    private val imageJsonPath = "pld/data.json"
    private val imageAssetFolder = "pld/images"

    // 预生成 CCD 封面圆角半径，避免重复计算
    private val thumbCornerRadiusPx by lazy {
        resources.getDimensionPixelSize(com.melretra.ccd.R.dimen.preview_corner_radius)
    }

    private fun setImageAssetDelegate() {
        // Returns null for every image asset, so the first playback gets no bitmaps from this
        // delegate; replaceLottieImages installs the one that supplies them.
        viewBinding.lottieAnimationView.setImageAssetDelegate {
            return@setImageAssetDelegate null
        }
    }

    private fun initDialog() {
        loadDialog = ZLoadingDialog(mContext)
            .setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
            .setLoadingColor(Color.BLACK)
            .setHintText("加载中...")
            .setHintTextColor(Color.BLACK)
            .setCanceledOnTouchOutside(false)
    }

    /**
     * A leading slash is read as a file system path, anything else as a Uri string opened through
     * the ContentResolver. Returns null for an empty string, a provider that gives no stream, an
     * image that cannot be decoded, or any exception, which is logged.
     */
    private fun decodeBitmapFromPathOrUri(pathOrUri: String): Bitmap? {
        if (pathOrUri.isEmpty()) return null
        return try {
            if (pathOrUri.startsWith("/")) {
                java.io.FileInputStream(pathOrUri).use { fis ->
                    BitmapFactory.decodeStream(fis)
                }
            } else {
                val uri = pathOrUri.toUri()
                val input: InputStream = mContext.contentResolver.openInputStream(uri) ?: return null
                input.use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            LogUtils.e("decodeBitmapFromPathOrUri: ${e.message}")
            null
        }
    }

    /**
     * 替换Lottie动画中的图片
     * @param imagePaths 图片路径映射表，key为图片文件名，value为图片路径
     */
    private fun replaceLottieImages(
        imagePaths: Map<String, String> // key: fileName, value: 本地文件路径
    ) {
        viewBinding.lottieAnimationView.cancelAnimation()
        viewBinding.lottieAnimationView.clearAnimation()
        // Shown here and cancelled in the coroutine below, which Dispatchers.Main posts behind the
        // current main-thread work.
        loadDialog!!.show()
        // 设置图片加载委托
        viewBinding.lottieAnimationView.setImageAssetDelegate { asset ->
            val replacePath = imagePaths[asset.fileName]
            var bitmap: Bitmap? = null
            try {
                if (!replacePath.isNullOrEmpty()) {
                    bitmap = decodeBitmapFromPathOrUri(replacePath)
                    bitmap ?: return@setImageAssetDelegate null
                    // Each slot is filled to its declared width and height so the photo covers the
                    // whole image area.
                    return@setImageAssetDelegate scaleAndCropBitmap(
                        bitmap,
                        targetWidth = asset.width,
                        targetHeight = asset.height
                    )
                }
            } catch (e: Exception) {
                ToastUtils.showToast(mContext, "图片装填失败o(╥﹏╥)o,要不等会儿再试一下吧")
                LogUtils.e("加载自定义图片失败: ${e.message}")
            }

            try {
                // 加载默认图片
                val fileName = "${viewBinding.lottieAnimationView.imageAssetsFolder}/${asset.fileName}"
                mContext.assets.open(fileName).use { inputStream ->
                    bitmap = BitmapFactory.decodeStream(inputStream)
                    // A null decode makes bitmap!! throw, which the catch logs before the delegate
                    // returns null.
                    return@setImageAssetDelegate scaleAndCropBitmap(bitmap!!, asset.width, asset.height)
                }
            } catch (e: Exception) {
                LogUtils.e("加载默认图片失败: ${e.message}")
            }

            null // 图片加载失败时返回null
        }
        lifecycleScope.launch(Dispatchers.Main) {
            loadDialog!!.cancel()
            // 重新设置动画
            viewBinding.videoView.visibility = View.GONE
            viewBinding.lottieAnimationView.imageAssetsFolder = imageAssetFolder
            // Turns off composition caching so setAnimation parses the JSON again instead of
            // taking it from the cache.
            viewBinding.lottieAnimationView.setCacheComposition(false)
            viewBinding.lottieAnimationView.setAnimation(imageJsonPath)
            viewBinding.lottieAnimationView.playAnimation()
        }
    }

    private fun openAlbumForPortrait() {
        if (!PermissionUtils.checkAndRequestPermissions(this@PolaroidActivity, Constants.cameraPermissions, true)) {
            return
        }
        // Slot names are reread from the JSON before each pick; onActivityResult zips them with
        // the picked URIs in this order.
        maxCount.clear()
        maxCount.addAll(getAllImageFileNamesFromJson(imageJsonPath))
        // coerceAtLeast(1) keeps the picker limit at one or more even after portraitList reaches
        // MAX_PORTRAIT.
        val remaining = (MAX_PORTRAIT - portraitList.size).coerceAtLeast(1)
        if (remaining <= 0) {
            Toast.makeText(this, "最多只能选择 $MAX_PORTRAIT 张照片", Toast.LENGTH_SHORT).show()
            return
        }
        AlbumListActivity.startForResult(
            activity = this,
            requestCode = REQUEST_CODE_PICK_PORTRAIT,
            pickMode = "portrait",
            maxCount = remaining
        )
    }

    /**
     * Holds the image asset names from the animation JSON, refilled on each pick and read in
     * onActivityResult.
     */
    private var maxCount = arrayListOf<String>()

    /**
     * 将 Lottie 动画逐帧导出为视频
     */
    private fun exportLottieToVideo() {
        // 清空缓存帧目录
        clearFrameCacheDir()
        val lottieView = viewBinding.lottieAnimationView
        val frameRate = 60

        // duration is in milliseconds. Example: 3500 ms gives 3.5 s and 210 frames at 60 fps, with
        // progress 0, 1/210 … 209/210, so progress 1.0 is never rendered.
        val duration = lottieView.duration / 1000f
        val frameCount = (duration * frameRate).toInt()

        val frameDir = File(mContext.cacheDir, "lottie_frames")
        if (!frameDir.exists()) frameDir.mkdirs()

        val dialog = showExportDialog()
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBar)
        val progressText = dialog.findViewById<TextView>(R.id.tv_progress_percent)

        // Keeps the current orientation while frames are captured; the finally block releases it.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // Paused so only the progress values set in the loop decide what is drawn.
        lottieView.pauseAnimation()

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                for (i in 0 until frameCount) {
                    val progress = i / frameCount.toFloat()
                    // View properties and drawing stay on the main thread; only the PNG writing
                    // runs on IO.
                    withContext(Dispatchers.Main) {
                        lottieView.progress = progress
                    }
                    // 1000L / 60 is 16 ms in integer math, a pause between setting progress and
                    // drawing.
                    delay(1000L / frameRate)

                    withContext(Dispatchers.Main) {
                        progressBar.progress = (progress * 100).toInt()
                        progressText.text = "${(progress * 100).toInt()}%"
                    }

                    val bitmap = withContext(Dispatchers.Main) {
                        // Sized to the view; a view not yet laid out has zero width or height,
                        // createBitmap throws, and the catch below reports the failure.
                        val bmp = createBitmap(
                            lottieView.width,
                            lottieView.height
                        )
                        val canvas = Canvas(bmp)
                        lottieView.draw(canvas)
                        bmp
                    }

                    // Frames are kept at the full view size, so every frame in the sequence has
                    // the same dimensions.
                    // The five-digit zero-padded name must match the frame_%05d.png input pattern
                    // passed to FFmpeg, or the sequence is not found.
                    val file = File(frameDir, "frame_%05d.png".format(i))
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                }
                // Encoding starts only after the loop has written every frame.
                lifecycleScope.launch(Dispatchers.Main) {
                    generateVideoFromFrames(frameDir.absolutePath, frameRate)
                }
            } catch (e: Exception) {
                LogUtils.e("导出失败: ${e.message}")
                // The catch runs on IO, so the toast and dialog dismissal are posted to the main
                // thread.
                lifecycleScope.launch (Dispatchers.Main){
                    ToastUtils.showToast(mContext, "导出失败：${e.message}")
                    dismissExportDialog()
                }
            } finally {
                // 恢复屏幕方向
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * 裁剪透明边框
     */
    fun cropTransparentEdges(bitmap: Bitmap): Bitmap {
        // Scans from each side for the first row or column with a pixel of non-zero alpha and
        // returns that bounding box. shr(24) leaves the alpha byte (negative when alpha is 0x80 or
        // more), so any non-zero result counts as visible. Example: opaque pixels only in rows
        // 10–89 and columns 5–94 of a 100×100 bitmap give a 90×80 copy. A fully transparent bitmap
        // keeps the initial bounds and yields the whole image.
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        var top = 0
        var bottom = height - 1
        var left = 0
        var right = width - 1

        // 从上往下找第一个不透明行
        top@ for (y in 0 until height) {
            for (x in 0 until width) {
                if (pixels[y * width + x].shr(24) != 0) { // alpha != 0
                    top = y
                    break@top
                }
            }
        }

        // 从下往上找第一个不透明行
        bottom@ for (y in height - 1 downTo 0) {
            for (x in 0 until width) {
                if (pixels[y * width + x].shr(24) != 0) {
                    bottom = y
                    break@bottom
                }
            }
        }

        // 从左往右找第一个不透明列
        left@ for (x in 0 until width) {
            for (y in 0 until height) {
                if (pixels[y * width + x].shr(24) != 0) {
                    left = x
                    break@left
                }
            }
        }

        // 从右往左找第一个不透明列
        right@ for (x in width - 1 downTo 0) {
            for (y in 0 until height) {
                if (pixels[y * width + x].shr(24) != 0) {
                    right = x
                    break@right
                }
            }
        }

        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
    }

    /**
     * 删除之前的缓存目录
     */
    fun clearFrameCacheDir() {
        // Removes every file from the previous export; stale frames with higher indices would
        // otherwise be read by FFmpeg as part of the sequence. Example: after a 300-frame export,
        // a 210-frame export would still find frame_00210 to frame_00299.
        val frameDir = File(mContext.cacheDir, "lottie_frames")
        if (frameDir.exists() && frameDir.isDirectory) {
            frameDir.listFiles()?.forEach {
                it.delete()
            }
        }
    }

    private fun generateVideoFromFrames(frameDir: String, frameRate: Int) {
        // 生成输出文件名
        val outputFileName = "ccd_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(Date(System.currentTimeMillis())) + ".mp4"
        // The ccd_ prefix is what queryLatestCcdMedia searches for, so the new video becomes the
        // preview after the scan. Two exports in the same second share a name, and -y overwrites
        // the first.
        val outputFile = File(Constants.outPutPath, outputFileName)
        val commandList = listOf(
            "-y", // 覆盖输出文件
            "-r", "$frameRate", // 设置帧率
            "-i", "$frameDir/frame_%05d.png", // 输入帧文件
            "-c:v", "mpeg4", // 使用mpeg4编码器，Android支持
            "-pix_fmt", "yuv420p", // 像素格式，兼容性好
            outputFile.absolutePath // 输出文件路径
        )
        // executeAsync parses the joined string back into separate arguments.
        val command = commandList.joinToString(" ")
        // The completion callback runs off the main thread, so every UI step is posted through
        // lifecycleScope on Dispatchers.Main.
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            LogUtils.e("FFmpeg Return Code: $returnCode")
            if (returnCode.isValueSuccess) {
                LogUtils.e("🎉 合成成功：${outputFile.absolutePath}")
                // 通知媒体库和页面刷新
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtils.showToast(mContext, "已保存到相册")
                    dismissExportDialog()
                }
                // Registers the file with MediaStore; the ccd_ query can find it only once the
                // scan has added it, so the thumbnail refresh waits for this callback.
                MediaScannerConnection.scanFile(
                    mContext,
                    arrayOf(outputFile.absolutePath),
                    arrayOf("video/mp4")
                ) { _, _ ->
                    // 媒体库扫描完成后，刷新缩略图
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadLatestCcdThumb()
                    }
                }
            } else {
                // 合成失败
                lifecycleScope.launch(Dispatchers.Main) {
                    LogUtils.e("❌ FFmpeg 合成失败: ${session.failStackTrace}")
                    LogUtils.e("日志：${session.allLogsAsString}")
                    ToastUtils.showToast(mContext, "合成失败 ${session.failStackTrace}")
                    dismissExportDialog()
                }
            }
        }
    }


    /**
     * Set by showExportDialog and cleared by dismissExportDialog, which the export success and
     * failure paths call.
     */
    private var exportDialog: Dialog? = null
    
    // 返回View，以便访问dialog内的进度条
    private fun showExportDialog(): View {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.export_progress_dialog, null)
        
        // 创建全屏Dialog
        exportDialog = Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
            setContentView(dialogView)
            // Not cancelable, so only the export result handlers close it.
            setCancelable(false)
            
            // 设置窗口属性
            window?.apply {
                setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
            
            show()
        }
        
        // exportLottieToVideo looks up the progress bar and percentage text in this view.
        return dialogView
    }
    
    // 关闭Dialog
    private fun dismissExportDialog() {
        // Nulling the field makes a second dismiss call do nothing.
        exportDialog?.dismiss()
        exportDialog = null
    }

    // 缩放裁剪图片以适应关键帧尺寸
    private fun scaleAndCropBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        // Non-positive targets return the input unchanged, so the slot gets the photo at its own
        // size.
        if (targetWidth <= 0 || targetHeight <= 0) {
            LogUtils.e("Invalid target dimensions: $targetWidth x $targetHeight")
            return bitmap // 返回原始 bitmap
        }

        // 计算缩放比例，确保图片完全填充目标尺寸并裁剪多余部分
        val scaleX = targetWidth.toFloat() / bitmap.width
        val scaleY = targetHeight.toFloat() / bitmap.height
        val scale = max(scaleX, scaleY)

        val scaledWidth = (bitmap.width * scale).toInt()
        val scaledHeight = (bitmap.height * scale).toInt()

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)

        // 居中裁剪以匹配 targetWidth 和 targetHeight
        val startX = (scaledWidth - targetWidth) / 2
        val startY = (scaledHeight - targetHeight) / 2
        return Bitmap.createBitmap(
            scaledBitmap,
            startX,
            startY,
            targetWidth,
            targetHeight
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves all state unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return
        }

        // Entries that fail to parse as a Uri are dropped, and the method stops if none are left.
        val pickedUris = data.getStringArrayListExtra("extra_result_uris") ?: return
        val parsedResult = ArrayList<Uri>()
        pickedUris.forEach { item ->
            runCatching { item.toUri() }.getOrNull()?.let { parsedResult.add(it) }
        }
        if (parsedResult.isEmpty()) return

        if (requestCode == REQUEST_CODE_PICK_PORTRAIT) {
            // Stores at most 10 - portraitList.size of the parsed URIs in portraitList.
            val available = (10 - portraitList.size)
            val toAdd = parsedResult.take(available)
            portraitList.addAll(toAdd)

            // 更新界面状态
            viewBinding.tvHint.visibility = View.GONE
            viewBinding.btnAddPhoto.visibility = View.GONE
            viewBinding.btnGenerate.visibility = View.VISIBLE

            LogUtils.e("返回的数据: ${pickedUris.size}")
            // zip pairs slot names with picked strings by index and stops at the shorter list.
            // Example: slots [img_0.png, img_1.png] and one picked URI map only img_0.png;
            // img_1.png keeps its bundled image. The raw strings are passed, not parsedResult.
            replaceLottieImages(maxCount.zip(pickedUris).toMap())
        }
    }


    // 初始化时遍历Lottie图片资源，获取图片文件名列表
    private fun getAllImageFileNamesFromJson(jsonPath: String): ArrayList<String> {
        // Reads the top-level assets array and keeps each p value containing img_ or Img_, in
        // array order. optString gives an empty string for a missing p, which fails the filter;
        // the continue only covers a non-object entry. A missing array yields an empty list, and a
        // read or parse error is logged and returns what was collected so far.
        val list = ArrayList<String>()
        try {
            mContext.assets.open(jsonPath).use { inputStream ->
                val jsonString = inputStream.bufferedReader().readText()
                val jsonObj = JSONObject(jsonString)
                val assetsArr = jsonObj.optJSONArray("assets") ?: return list
                for (i in 0 until assetsArr.length()) {
                    val asset = assetsArr.optJSONObject(i)
                    val pathStr = asset?.optString("p") ?: continue
                    if (pathStr.contains("img_") || pathStr.contains("Img_")) {
                        list.add(pathStr)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("读取图片资源失败: ${e.message}")
        }
        return list
    }
}
