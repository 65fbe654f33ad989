/*
 * A film-style camera screen: a CameraX preview is tinted live by funsMatrix, and each shot or
 * gallery image is written to MediaStore and then restyled in the background. A capture is first
 * saved raw under DCIM/CCD-R. postProcessPhoto then decodes it upright and, in frame mode, crops
 * it to the on-screen square. It applies the colour matrix, grain, a light leak and a vignette,
 * then writes the JPEG back. Pinch gestures either resize the square frame or change the camera
 * zoom, and the focal-length label follows whichever is active. The camera binds only after the
 * camera permission is granted, and each onResume reloads the thumbnail from the newest ccd_
 * image.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RenderEffect
import android.graphics.Shader
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.GlideEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActDFunsLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * D Funs 一次性胶片机：暖黄高饱和 + 提对比（预览与成片共用矩阵），成片再加单色颗粒、边角漏光和闪光衰减暗角。
 */
class DFunsActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActDFunsLayoutBinding
    /**
     * Filled asynchronously by startCamera; bindCamera does nothing until it is set.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind; exposure, zoom and tap focus all read whichever camera is current.
     */
    private var camera: Camera? = null
    /**
     * Stays null until the first successful bind, so takePicture returns without doing anything
     * before that.
     */
    private var imageCapture: ImageCapture? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var flashOn = false
    /**
     * Read by postProcessPhoto on the IO thread when processing runs, not when the shutter is
     * pressed.
     */
    private var dpOn = false
    /** true：线框模式，按 zoomFrame 裁切；false：全屏，捏合改变 zoomRatio */
    private var frameMode = true
    private var gridOn = false
    /**
     * 0 means the shutter captures at once; otherwise it is the countdown length in seconds.
     */
    private var timerSeconds = 0
    /**
     * Non-null only while a countdown runs; the shutter handler ignores presses while it is set.
     */
    private var countDown: CountDownTimer? = null
    /**
     * Kept so that a new menu or onDestroy can dismiss the previous popup.
     */
    private var menuPopup: PopupWindow? = null

    override fun getLayoutId(): View? = ActDFunsLayoutBinding.inflate(layoutInflater).also { viewBinding = it }.root

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        initPreviewLook()
        initControls()
        initExposure()
        initZoomGestures()
        viewBinding.gridOverlay.setShowBorder(false)
        applyFrameState()
        // The container has zero width before layout and refreshFocal would return early, so the
        // label is computed after the first layout pass.
        viewBinding.previewContainer.post { refreshFocal() }
        // 未授权时由 onRequestPermissionsResult 决定开相机或关闭页面
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startCamera()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    override fun onResume() {
        super.onResume()
        // The query runs on IO and the thumbnail loads on the main thread; if no ccd_ image
        // exists, the current thumbnail is left unchanged.
        lifecycleScope.launch { withContext(Dispatchers.IO) { latestCcdImage() }?.let { showThumb(it) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending self-timer so it cannot fire takePicture after the screen is gone.
        stopCountdown()
        menuPopup?.dismiss()
        cameraProvider?.unbindAll()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // closes the screen.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) return startCamera()
        Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
        finish()
    }

    private fun initPreviewLook() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        val rounded = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        // TextureView 模式才能被圆角裁切与 RenderEffect 作用到
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // The preview and the tint overlay share one rounded outline, so the overlay never shows
        // past the preview's corners.
        for (v in listOf(viewBinding.previewView, viewBinding.retroOverlay)) {
            v.outlineProvider = rounded
            v.clipToOutline = true
        }
        // RenderEffect needs API 31, the S release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            viewBinding.previewView.setRenderEffect(RenderEffect.createColorFilterEffect(ColorMatrixColorFilter(funsMatrix())))
            // The overlay is cleared so the tint is not applied twice on top of the render effect.
            viewBinding.retroOverlay.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // 无 RenderEffect 时用暖色半透明蒙版近似成片色调
            viewBinding.retroOverlay.setBackgroundColor(0x26FFB020)
        }
    }

    /** D Funs 色调：红黄上扬、蓝通道压低，饱和 1.3，对比 1.12（以 128 为中心） */
    private fun funsMatrix(): ColorMatrix {
        // The contrast factor k scales each channel around 128: shift = (1 - 1.12) * 128 = -15.36,
        // so 128 stays 128 and 200 becomes 200 * 1.12 - 15.36 = 208.64.
        val k = 1.12f
        val shift = (1f - k) * 128f
        // Channel mix with offsets: a grey pixel of 100 becomes R = 105 + 5 + 12 = 122, G = 2 +
        // 100 + 2 + 6 = 110 and B = 4 + 84 - 10 = 78, which is a warm shift.
        return ColorMatrix(floatArrayOf(
            1.05f, 0.05f, 0.00f, 0f, 12f,
            0.02f, 1.00f, 0.02f, 0f, 6f,
            0.00f, 0.04f, 0.84f, 0f, -10f,
            0f, 0f, 0f, 1f, 0f
        )).apply {
            // postConcat applies each matrix after the existing one, so the order is mix, then
            // saturation, then contrast; swapping them would change the result.
            postConcat(ColorMatrix().apply { setSaturation(1.3f) })
            postConcat(ColorMatrix(floatArrayOf(k, 0f, 0f, 0f, shift, 0f, k, 0f, 0f, shift, 0f, 0f, k, 0f, shift, 0f, 0f, 0f, 1f, 0f)))
        }
    }

    private fun initControls() = with(viewBinding) {
        backClick.setOnClickListener { finish() }
        tvTitle.setOnClickListener {
            // RemoteControlActivity opens only when PermissionUtils.checkAndRequestPermissions
            // returns true.
            if (PermissionUtils.checkAndRequestPermissions(this@DFunsActivity, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        thumbPreview.setOnClickListener { DcimActivity.startActivity(mContext) }
        btnGallery.setOnClickListener { pickFromGallery() }
        btnTopMore.setOnClickListener { showMenu() }
        dpClick.setOnClickListener {
            dpOn = !dpOn
            // Only the icon changes here; the flag takes effect when the next photo is processed.
            dpClick.setImageResource(if (dpOn) R.drawable.dp_open else R.drawable.dp_default)
            dpClick.setBackgroundResource(if (dpOn) R.drawable.corners_solid_white_50 else R.drawable.corners_solid_black_50)
        }
        btnFlash.setOnClickListener {
            flashOn = !flashOn
            btnFlash.setImageResource(if (flashOn) R.drawable.flash_on else R.drawable.flash_off)
            // Updates the live capture use case; bindCamera also reads flashMode, so the setting
            // survives a lens switch.
            imageCapture?.flashMode = flashMode()
        }
        btnSwitchCamera.setOnClickListener {
            val back = lensFacing == CameraSelector.LENS_FACING_BACK
            lensFacing = if (back) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            // Switching lens rebinds everything, which replaces both camera and imageCapture.
            bindCamera()
        }
        btnShutter.setOnClickListener {
            if (countDown != null) return@setOnClickListener
            // Cancelling first lets rapid taps restart the press animation instead of stacking it.
            takePictureView.animate().cancel()
            takePictureView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(90).withEndAction {
                takePictureView.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }.start()
            if (timerSeconds > 0) startCountdown() else takePicture()
        }
        btnTimer.setOnClickListener { showRow(timerOptionsRow) }
        btnTimerOff.setOnClickListener { chooseTimer(0, R.drawable.time_image) }
        btnTimer3s.setOnClickListener { chooseTimer(3, R.drawable.s_3_icon) }
        btnTimer5s.setOnClickListener { chooseTimer(5, R.drawable.s_5_icon) }
        btnTimer10s.setOnClickListener { chooseTimer(10, R.drawable.s_10_icon) }
    }

    /** 三行工具栏（模式 / 定时 / 曝光）同一时间只显示一行 */
    private fun showRow(row: View) {
        // Exactly the given row becomes visible; passing any other view would hide all three rows.
        for (r in listOf(viewBinding.modeActionRow, viewBinding.timerOptionsRow, viewBinding.exposureControlRow)) {
            r.visibility = if (r === row) View.VISIBLE else View.GONE
        }
    }

    private fun chooseTimer(seconds: Int, icon: Int) {
        timerSeconds = seconds
        viewBinding.btnTimer.setImageResource(icon)
        showRow(viewBinding.modeActionRow)
    }

    private fun startCountdown() {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // The timer runs for timerSeconds * 1000 ms and ticks every second; integer division plus
        // one turns 2400 ms remaining into a displayed 3.
        countDown = object : CountDownTimer(timerSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                viewBinding.tvCountdown.text = (millisUntilFinished / 1000 + 1).toString()
            }
            // The timer state is cleared and the shutter re-enabled before capturing, so the
            // shutter handler accepts the next press.
            override fun onFinish() {
                stopCountdown()
                takePicture()
            }
        }.start()
    }

    private fun stopCountdown() {
        // With no timer running, this only resets the views.
        countDown?.cancel()
        countDown = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    private fun initExposure() {
        viewBinding.lightClick.setOnClickListener { showRow(viewBinding.exposureControlRow) }
        viewBinding.btnExposureBack.setOnClickListener { showRow(viewBinding.modeActionRow) }
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes and a zero max are ignored, which also avoids
                // dividing by zero.
                if (!fromUser || seekBar.max <= 0) return
                // Without a bound camera there is no range to map onto, so the slider has no
                // effect.
                val range = camera?.cameraInfo?.exposureState?.exposureCompensationRange ?: return
                // 进度线性映射到设备的曝光补偿档位区间
                val index = (range.lower + (range.upper - range.lower) * progress / seekBar.max.toFloat()).roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(index)
                // 非 0 时白底黑字，0 时黑底白字
                val on = index != 0
                // Positive values get an explicit plus sign; zero and negative values print as
                // they are.
                viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"
                viewBinding.tvLightValue.setTextColor(if (on) Color.BLACK else Color.WHITE)
                viewBinding.lightClick.setBackgroundResource(if (on) R.drawable.corners_solid_white_50 else R.drawable.corners_solid_black_50)
                viewBinding.ivLightIcon.setImageResource(if (on) R.drawable.ligh_open else R.drawable.ligh_default)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** ⋯ 菜单：网格、全屏/线框切换、设置 */
    private fun showMenu() {
        val view = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val iconGrid = view.findViewById<ImageView>(R.id.iconGrid)
        val typeImage = view.findViewById<ImageView>(R.id.typeImage)
        val modeLabel = view.findViewById<TextView>(R.id.tvZoomModeLabel)
        // Re-reads gridOn and frameMode each time it runs, so the menu icons match the state after
        // every toggle.
        val syncMenu = {
            iconGrid.setImageResource(if (gridOn) R.drawable.jgg_select else R.drawable.jgg_default)
            typeImage.setImageResource(if (frameMode) R.drawable.xk_image else R.drawable.qp_image)
            modeLabel.text = if (frameMode) "线框" else "全屏"
        }
        syncMenu()
        view.findViewById<View>(R.id.btnGridToggle).setOnClickListener {
            gridOn = !gridOn
            applyFrameState()
            syncMenu()
        }
        view.findViewById<View>(R.id.btnModeFullscreen).setOnClickListener {
            // Switching mode changes which formula refreshFocal uses, so the label is recomputed
            // at once.
            frameMode = !frameMode
            applyFrameState()
            refreshFocal()
            syncMenu()
        }
        view.findViewById<View>(R.id.btnMenuSettings).setOnClickListener { SettingActivity.startActivity(mContext) }
        // Dismisses any open menu first so that only one popup exists at a time.
        menuPopup?.dismiss()
        menuPopup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            // The 8 dp vertical gap is converted to pixels with the display density.
            showAsDropDown(viewBinding.btnTopMore, 0, (8 * resources.displayMetrics.density).toInt(), Gravity.END)
        }
    }

    /** 线框模式由 zoomFrame 画网格，全屏模式由 gridOverlay 画网格 */
    private fun applyFrameState() {
        // Both views get the grid flag even when hidden, so switching modes shows the right state
        // immediately.
        viewBinding.zoomFrame.setShowGrid(gridOn)
        viewBinding.gridOverlay.setShowGrid(gridOn)
        viewBinding.zoomFrame.visibility = if (frameMode) View.VISIBLE else View.GONE
        viewBinding.gridOverlay.visibility = if (!frameMode && gridOn) View.VISIBLE else View.GONE
    }

    private fun initZoomGestures() {
        val detector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // A single pinch either resizes the frame or changes camera zoom, depending on the
                // current mode.
                if (frameMode) resizeFrame(detector.scaleFactor) else zoomCamera(detector.scaleFactor)
                return true
            }
        })
        // The lambda reads the camera field on each call, so tap focus follows the camera after
        // rebinds.
        TapFocusHelper.bind(viewBinding.previewContainer, viewBinding.previewView, detector) { camera }
    }

    private fun zoomCamera(factor: Float) {
        val zoom = camera?.cameraInfo?.zoomState?.value ?: return
        // Multiplies the current ratio by the pinch factor and clamps it to the device limits:
        // ratio 2.0 with factor 1.1 gives 2.2 if the maximum allows; the zoomState observer then
        // updates the label.
        camera?.cameraControl?.setZoomRatio((zoom.zoomRatio * factor).coerceIn(zoom.minZoomRatio, zoom.maxZoomRatio))
    }

    /** 线框为正方形，边长在容器宽的 1/4 到容器短边之间 */
    private fun resizeFrame(factor: Float) {
        val container = viewBinding.previewContainer
        val frame = viewBinding.zoomFrame
        if (container.width == 0 || container.height == 0) return
        val lp = frame.layoutParams as ConstraintLayout.LayoutParams
        // With a 1080 x 1440 container, minSide is 270 and maxSide is 1072.
        val minSide = container.width / 4
        // max keeps maxSide at least minSide, because coerceIn throws when the lower bound exceeds
        // the upper.
        val maxSide = max(minSide, min(container.width, container.height) - 8)
        // Until the first resize the width comes from percent constraints (lp.width is not
        // positive), so the measured width is used; 800 px times 1.05 gives 840.
        val side = ((if (lp.width > 0) lp.width else frame.width) * factor).toInt().coerceIn(minSide, maxSide)
        lp.width = side; lp.height = side
        // 去掉百分比约束，改用绝对边长
        lp.matchConstraintPercentWidth = -1f; lp.matchConstraintPercentHeight = -1f
        frame.layoutParams = lp
        // The new side is passed in because the measured width updates only after the next layout.
        refreshFocal(side)
    }

    /** 28mm 对应满幅：线框模式 28 × 容器宽 / 线框宽，全屏模式 28 × zoomRatio */
    private fun refreshFocal(frameWidth: Int = viewBinding.zoomFrame.width) {
        // In frame mode a 540 px frame in a 1080 px container gives 28 * 1080 / 540 = 56 mm; in
        // fullscreen a zoom ratio of 2 also gives 56 mm.
        val mm = if (frameMode) {
            val containerWidth = viewBinding.previewContainer.width
            // Before layout both widths are zero, so the label is left unchanged rather than
            // dividing by zero.
            if (containerWidth == 0 || frameWidth == 0) return
            BASE_FOCAL_MM * containerWidth / frameWidth
        } else {
            BASE_FOCAL_MM * (camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f)
        }
        viewBinding.tvFocalLength.text = "${mm.roundToInt()}mm"
        viewBinding.tvTemp.text = mm.roundToInt().toString()
    }

    private fun flashMode() = if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread after the future completes, so get() returns
        // without blocking.
        future.addListener({ cameraProvider = future.get(); bindCamera() }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCamera() {
        val provider = cameraProvider ?: return
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(viewBinding.previewView.surfaceProvider) }
        val capture = ImageCapture.Builder().setFlashMode(flashMode()).build()
        try {
            // Removes the previous use cases so that a lens switch replaces them instead of adding
            // to them.
            provider.unbindAll()
            val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
            camera = provider.bindToLifecycle(this, selector, preview, capture)
            imageCapture = capture
            // Drops any observer this activity already holds on this zoom state before adding one,
            // so the label is not refreshed twice per change.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // Only fullscreen mode ties the label to camera zoom; frame mode derives it from the
            // frame width.
            camera?.cameraInfo?.zoomState?.observe(this) { if (!frameMode) refreshFocal() }
        } catch (e: Exception) {
            // A bind failure is reported and not rethrown.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun takePicture() {
        val capture = imageCapture ?: return
        showSaving(true)
        // 线框几何在快门时刻取好：[容器宽, 容器高, 线框宽, 线框高]
        val c = viewBinding.previewContainer; val f = viewBinding.zoomFrame
        // Frame geometry is read at the shutter; a missing frame or an unmeasured view falls back
        // to the full image (null).
        val crop = if (frameMode && c.width > 0 && c.height > 0 && f.width > 0 && f.height > 0) {
            intArrayOf(c.width, c.height, f.width, f.height)
        } else null
        // The same timestamp names both the capture and any _dp companion, so the pair stays
        // matched.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val options = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues("ccd_$ts.jpg")
        ).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // 后处理失败时仍回显相机已保存的原片；没有 savedUri 时无从回读
                val saved = output.savedUri ?: return showSaving(false)
                // The saved entry is overwritten in place, since source and target are the same;
                // on an exception or a null result the untouched original is shown, so camera
                // shots always end with the saved toast.
                processInBackground { runCatching { postProcessPhoto(saved, saved, crop, ts) }.getOrNull() ?: saved }
            }
            override fun onError(exception: ImageCaptureException) {
                showSaving(false)
                Toast.makeText(this@DFunsActivity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** [work] 在 IO 线程执行，返回要回显的 Uri；null 表示失败 */
    private fun processInBackground(work: () -> Uri?) {
        lifecycleScope.launch {
            // work runs on IO; the overlay and the toasts are then handled back on the main
            // thread.
            val uri = withContext(Dispatchers.IO) { work() }
            showSaving(false)
            if (uri != null) {
                Toast.makeText(this@DFunsActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                showThumb(uri)
            } else {
                Toast.makeText(this@DFunsActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showSaving(show: Boolean) { viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE }

    private fun pickFromGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(1)
            .setImageSpanCount(4)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val media = result?.firstOrNull() ?: return
                    // availablePath is preferred when non-empty, and path is the fallback; with
                    // neither, the selection is dropped.
                    val path = media.availablePath?.takeIf { it.isNotEmpty() } ?: media.path ?: return
                    val source = if (path.startsWith("content://")) Uri.parse(path) else Uri.fromFile(File(path))
                    processGalleryImage(source)
                }
                override fun onCancel() {}
            })
    }

    /** 选中的图片不动，结果写入新的 ccd_<ts>.jpg（DP 模式另有 _dp） */
    private fun processGalleryImage(source: Uri) {
        showSaving(true)
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        processInBackground {
            // The MediaStore entry is created before processing; if insert returns null, the
            // save-failed toast is shown.
            val target = newImageEntry("ccd_$ts.jpg") ?: return@processInBackground null
            // Gallery images are never cropped, because the frame applies only to live captures.
            val shown = runCatching { postProcessPhoto(source, target, null, ts) }.getOrNull()
            // Removes the empty entry so that a failed edit leaves no blank file in the gallery.
            if (shown == null) contentResolver.delete(target, null, null)
            shown
        }
    }

    /**
     * 读 [source]（摆正、按线框裁切）写入 [target]：普通模式写 D Funs 成片；
     * DP 模式 [target] 存原片，成片另存 ccd_<ts>_dp.jpg。返回要回显的 Uri，无法解码时返回 null。
     */
    private fun postProcessPhoto(source: Uri, target: Uri, crop: IntArray?, ts: String): Uri? {
        val decoded = loadUpright(source) ?: return null
        // cropToFrame can return its input when the crop covers the whole bitmap, hence the
        // identity check before recycling.
        val plain = crop?.let { cropToFrame(decoded, it) } ?: decoded
        if (plain !== decoded) decoded.recycle()
        // The styled bitmap is built in both modes, because DP mode still saves it as the _dp
        // file.
        val styled = applyFunsLook(plain)
        // Read once so that both writes below agree even if the user toggles DP meanwhile.
        val dp = dpOn
        try {
            writeJpeg(target, if (dp) plain else styled)
            if (!dp) return target
            // If the second insert fails, only the unstyled image is kept and target is returned.
            val dpUri = newImageEntry("ccd_${ts}_dp.jpg") ?: return target
            writeJpeg(dpUri, styled)
            return dpUri
        } finally {
            // Both bitmaps are recycled even when a write throws; the exception still reaches the
            // callers' runCatching.
            plain.recycle()
            styled.recycle()
        }
    }

    private fun loadUpright(uri: Uri): Bitmap? {
        // The EXIF data is read from its own stream because ExifInterface consumes it; a read
        // error or a flipped or transposed orientation counts as 0 degrees.
        val degrees = runCatching {
            contentResolver.openInputStream(uri)?.use {
                when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            }
        }.getOrNull() ?: 0f
        // A second stream is opened for decoding; if decoding fails the method returns null, which
        // postProcessPhoto passes on.
        val raw = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        if (degrees == 0f) return raw
        // The filtered rotation creates a new bitmap, and raw is recycled only if it is not the
        // same object.
        return Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, Matrix().apply { postRotate(degrees) }, true)
            .also { if (it !== raw) raw.recycle() }
    }

    /** 预览为 CENTER_CROP 且线框居中，所以线框映射到位图中心，边长乘以 min(位图/容器) 的比例 */
    private fun cropToFrame(bmp: Bitmap, crop: IntArray): Bitmap {
        // A 3000 x 4000 bitmap behind a 1080 x 1920 container gives min(2.78, 2.08) = 2.08, so a
        // 540 px frame becomes a 1125 px square centred in the bitmap.
        val scale = min(bmp.width / crop[0].toFloat(), bmp.height / crop[1].toFloat())
        // Clamped so that rounding never yields a zero size or a size beyond the bitmap.
        val w = (crop[2] * scale).toInt().coerceIn(1, bmp.width)
        val h = (crop[3] * scale).toInt().coerceIn(1, bmp.height)
        return Bitmap.createBitmap(bmp, (bmp.width - w) / 2, (bmp.height - h) / 2, w, h)
    }

    private fun applyFunsLook(src: Bitmap): Bitmap {
        // Draws into a new ARGB_8888 bitmap so the source stays unchanged for the caller to write
        // or recycle.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawBitmap(src, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(funsMatrix()) })
        // Grain is added before the overlays, so the leak and vignette stay smooth.
        addLumaGrain(out)
        val w = out.width.toFloat(); val h = out.height.toFloat()
        val rnd = Random()
        // 漏光：左或右边缘随机高度处的一团暖橙，以滤色叠加
        val leakX = if (rnd.nextBoolean()) 0f else w
        // The leak centre falls between 15% and 85% of the height, and its side is chosen at
        // random per photo.
        val leakY = h * (0.15f + 0.7f * rnd.nextFloat())
        canvas.drawRect(0f, 0f, w, h, Paint().apply {
            // The radius is 45% of the longer side; SCREEN blending can only brighten, so dark
            // areas take on an orange glow.
            shader = RadialGradient(leakX, leakY, max(w, h) * 0.45f, intArrayOf(0x70FF5A00, 0x30FFA000, Color.TRANSPARENT),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        })
        // 闪光灯衰减：中心保持，四角压暗
        canvas.drawRect(0f, 0f, w, h, Paint().apply {
            // The radius is half the diagonal, so the gradient reaches the corners: transparent
            // out to 55%, then darkening towards them.
            shader = RadialGradient(w / 2f, h / 2f, hypot(w, h) / 2f, intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, 0x78000000),
                floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        })
        return out
    }

    /** 单色颗粒：三通道加同一随机值（±GRAIN），逐行处理以免整图像素数组占内存 */
    private fun addLumaGrain(bmp: Bitmap) {
        val rnd = Random()
        val row = IntArray(bmp.width)
        for (y in 0 until bmp.height) {
            bmp.getPixels(row, 0, bmp.width, 0, y, bmp.width, 1)
            for (x in row.indices) {
                // n is uniform over the 29 values from -14 to 14.
                val n = rnd.nextInt(GRAIN * 2 + 1) - GRAIN
                val c = row[x]
                // Alpha is kept, and each channel is clamped so that 250 + 14 gives 255; adding
                // the same n to all three channels leaves the hue unchanged.
                row[x] = (c and 0xff000000.toInt()) or
                    (((c shr 16 and 0xff) + n).coerceIn(0, 255) shl 16) or
                    (((c shr 8 and 0xff) + n).coerceIn(0, 255) shl 8) or
                    ((c and 0xff) + n).coerceIn(0, 255)
            }
            bmp.setPixels(row, 0, bmp.width, 0, y, bmp.width, 1)
        }
    }

    private fun imageValues(name: String) = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // Every file from this screen is written under DCIM/CCD-R.
        put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
    }

    /**
     * Returns null if MediaStore refuses the insert; callers treat that as a failure.
     */
    private fun newImageEntry(name: String): Uri? = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues(name))

    private fun writeJpeg(uri: Uri, bitmap: Bitmap) {
        // "wt" truncates the file, so overwriting the larger camera original leaves no trailing
        // bytes; a null stream writes nothing.
        contentResolver.openOutputStream(uri, "wt")?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    /**
     * Returns the newest image by DATE_ADDED whose display name matches ccd_%, which includes _dp
     * files.
     */
    private fun latestCcdImage(): Uri? {
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?", arrayOf("ccd_%"),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { if (it.moveToFirst()) return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0)) }
        return null
    }

    private fun showThumb(uri: Uri) {
        val radius = resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
        // Centre-crops and then rounds the thumbnail with the same radius as the preview.
        Glide.with(this).load(uri).transform(MultiTransformation(CenterCrop(), RoundedCorners(radius))).into(viewBinding.thumbPreview)
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult.
         */
        private const val REQUEST_CAMERA = 104
        /**
         * The focal length shown at full frame or zoom ratio 1.
         */
        private const val BASE_FOCAL_MM = 28f
        /**
         * The largest per-channel offset that addLumaGrain adds or subtracts.
         */
        private const val GRAIN = 14

        /**
         * Opens the camera screen with no extras; all state starts at its defaults.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DFunsActivity::class.java))
        }
    }
}
