/*
 * Runs a live camera screen that tints the preview with a shared colour matrix, takes photos into
 * MediaStore, and then rewrites each saved photo with the same look plus a few random light dots.
 * Pinch gestures either drive CameraX zoom (FULLSCREEN) or resize a square frame whose bounds
 * later crop the photo (FRAME). The focal-length label is derived from whichever of the two is
 * active. Gallery picks go through the same decode, tint and dot steps but are written to a new
 * MediaStore entry. The thumbnail always shows the newest image whose display name matches the
 * ccd_ pattern. Heavy bitmap work runs on IO coroutines, and UI updates come back on the main
 * thread.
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
import android.graphics.RenderEffect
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
import android.widget.FrameLayout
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
import com.melretra.ccd.databinding.ActDClassicLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single activity that owns the camera binding, the gesture and menu state, and the photo
 * post-processing pipeline.
 */
class SClassicActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActDClassicLayoutBinding
    /**
     * Filled asynchronously by startCamera; bindCameraUseCases returns early while it is still
     * null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every rebind; zoom, exposure and tap-focus code read this field at call time, so
     * they act on the camera currently bound.
     */
    private var camera: Camera? = null
    /**
     * Rebuilt on every rebind; takePicture returns without doing anything while it is null.
     */
    private var imageCapture: ImageCapture? = null
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var flashEnabled: Boolean = false
    /**
     * Zero means the shutter fires at once; otherwise it is the countdown length in seconds.
     */
    private var timerSeconds: Int = 0
    /**
     * Non-null only while a countdown runs; the shutter handler treats non-null as busy.
     */
    private var countDownTimer: CountDownTimer? = null
    private var timerOptionsVisible: Boolean = false
    /**
     * Shared by the frame grid and the fullscreen grid overlay, so switching mode keeps the grid
     * choice.
     */
    private var showGridLines: Boolean = false
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var zoomMode: ZoomMode = ZoomMode.FRAME
    private var popupWindow: PopupWindow? = null

    /**
     * FULLSCREEN changes the real camera zoom ratio; FRAME leaves the camera alone and crops the
     * photo to the on-screen frame afterwards.
     */
    enum class ZoomMode { FULLSCREEN, FRAME }

    override fun getLayoutId(): View {
        viewBinding = ActDClassicLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Visual setup runs first so the preview is styled before the first frame; the camera starts
     * here only if permission is already granted, otherwise onRequestPermissionsResult starts it.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        viewBinding.setClick.visibility = View.GONE
        setupPreviewRoundedCorners()
        setupPreviewFilter()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)
        initDefaultZoomState()
        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
        }
    }

    /** 初始化默认焦段（不写死 UI） */
    private fun initDefaultZoomState() {
        // Posted so it runs after layout, when the container and frame have real widths.
        viewBinding.previewContainer.post {
            val zoomFrame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            val previewWidth = container.width
            // If layout still reports zero width, the label keeps whatever the layout file set.
            if (previewWidth == 0 || zoomFrame.width == 0) return@post

            // 标准 28mm = 画幅接近全宽，按当前框宽等比换算
            val ratio = zoomFrame.width.toFloat() / previewWidth
            // Example: a 540 px frame in a 1080 px container gives ratio 0.5, so 28 / 0.5 = 56 mm.
            val focalMm = (BASE_FOCAL_MM / ratio).roundToInt()
            viewBinding.tvFocalLength.text = "${focalMm}mm"
            viewBinding.tvTemp.text = focalMm.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so a photo added or removed elsewhere is reflected in the
        // thumbnail.
        loadLatestCcdThumb()
    }

    private fun setupPreviewFilter() {
        // RenderEffect exists only from API 31, so only there does the live preview get the real
        // colour matrix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val filter = ColorMatrixColorFilter(buildFilterColorMatrix())
            viewBinding.previewView.setRenderEffect(
                RenderEffect.createColorFilterEffect(filter)
            )
            viewBinding.retroOverlay.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Older versions get a translucent black overlay that only darkens the preview; saved
            // photos still get the full matrix.
            viewBinding.retroOverlay.setBackgroundColor(0x55000000)
        }
    }

    /**
     * CCD掌机方案：整体压暗（R/G/B 通道独立增益与偏移）+ 提升饱和度。
     */
    private fun buildFilterColorMatrix(): ColorMatrix {
        // Worked example for the gain and offset step: a red value of 200 becomes 200 × 0.89 − 47
        // ≈ 131, and a value of 53 or less drops to 0 after clamping, so shadows crush to black.
        val m = ColorMatrix()
        m.set(
            floatArrayOf(
                //  R 通道
                0.89f, 0.00f, 0.00f, 0.00f, -47f,
                //  G 通道
                0.00f, 0.89f, 0.00f, 0.00f, -48f,
                //  B 通道
                0.00f, 0.00f, 0.87f, 0.00f, -51f,
                //  A
                0.00f, 0.00f, 0.00f, 1.00f,  0f
            )
        )
        // 饱和度提升，让颜色更鲜明
        m.postConcat(ColorMatrix().apply { setSaturation(1.35f) })
        // Because postConcat was used, the returned matrix applies gain and offset first and the
        // 1.35 saturation boost second; both the preview and applyVividDimEffect build from this
        // one method, so the live view and saved photos match.
        return m
    }

    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode renders through a TextureView, which draws inside the normal view
        // hierarchy so the outline clip and the render effect can apply to it.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val roundOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline is computed from the view's current size each time it is requested,
                // so it follows resizing.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // The same provider clips the overlay, so its tint never shows outside the rounded preview
        // corners.
        viewBinding.previewView.outlineProvider = roundOutline
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = roundOutline
        viewBinding.retroOverlay.clipToOutline = true
    }

    /**
     * One detector serves both zoom modes; the listener reads zoomMode on every scale event, so a
     * mode switch takes effect on the next pinch.
     */
    private fun setupPinchZoom() {
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    when (zoomMode) {
                        ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                        ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                    }
                    // Returning true makes the detector reset its base span, so each scaleFactor
                    // is relative to the previous event rather than to the gesture start.
                    return true
                }
            }
        )

        // The last argument is a lambda that reads the camera field whenever it is called, so the
        // helper sees the camera bound after a lens switch rather than the one present at setup.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!
        ) { camera }
    }

    private fun zoomCamera(scaleFactor: Float) {
        // Nothing happens until a camera is bound and has published a zoom state.
        val state = camera?.cameraInfo?.zoomState?.value ?: return
        // Example: ratio 2.0 with scaleFactor 1.1 gives 2.2, then it is clamped to the device's
        // supported range.
        val newRatio = (state.zoomRatio * scaleFactor)
            .coerceIn(state.minZoomRatio, state.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    /** 框中框：按缩放手势调整线框大小，拍照时按线框裁切 */
    private fun zoomFrame(scaleFactor: Float) {
        // Worked example: container 1080 × 1440 gives min 270 and max 1072; a 540 px frame pinched
        // by 1.2 becomes 648 px, so ratio 0.6 and 28 / 0.6 ≈ 46.7, shown as 47 mm.
        val zoomFrame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        val containerWidth = container.width
        val containerHeight = container.height
        // Skips the gesture before layout, which also keeps the focal-length division below from
        // using a zero width.
        if (containerWidth == 0 || containerHeight == 0) return

        val minSize = (containerWidth * 0.25f).toInt()
        // 不超过取景容器宽高
        val maxSize = min(containerWidth, containerHeight) - 8

        val params = zoomFrame.layoutParams as ConstraintLayout.LayoutParams
        // A positive layout width means a previous pinch already set an explicit size; otherwise
        // the measured width is the starting point.
        val currentWidth = if (params.width > 0) params.width else zoomFrame.width
        val newSize = (currentWidth * scaleFactor).toInt().coerceIn(minSize, maxSize)
        params.width = newSize
        // Width and height are set to the same value, so the frame stays square; cropFromFrame
        // later reads these measured sizes.
        params.height = newSize
        params.matchConstraintPercentWidth = -1f
        params.matchConstraintPercentHeight = -1f
        zoomFrame.layoutParams = params

        // 标准 28mm 对应取景满宽，焦段 = 28 * (取景满宽 / 线框宽)
        val ratio = newSize.toFloat() / containerWidth
        val focalMm = (BASE_FOCAL_MM / ratio).roundToInt()
        viewBinding.tvFocalLength.text = "${focalMm}mm"
        viewBinding.tvTemp.text = focalMm.toString()
    }

    /** 全屏模式按 CameraX zoomRatio 更新焦段（28mm 为基准） */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Fullscreen mode multiplies instead of dividing: zoom ratio 2.0 gives 56 mm, the same
        // label a frame half as wide would give.
        val focalMm = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${focalMm}mm"
        viewBinding.tvTemp.text = focalMm.toString()
    }

    private fun setupLightClick() {
        // The mode, timer and exposure rows share one space; each handler shows one row and hides
        // the other two.
        viewBinding.lightClick.setOnClickListener {
            viewBinding.modeActionRow.visibility = View.GONE
            viewBinding.timerOptionsRow.visibility = View.GONE
            viewBinding.exposureControlRow.visibility = View.VISIBLE
        }
        viewBinding.btnExposureBack.setOnClickListener {
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.timerOptionsRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.VISIBLE
        }
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores programmatic progress changes so only the user's drag sends exposure
                // commands.
                if (!fromUser) return
                val exposureState = camera?.cameraInfo?.exposureState ?: return
                val range = exposureState.exposureCompensationRange
                val minIndex = range.lower
                val maxIndex = range.upper
                // Progress is mapped linearly across the camera's compensation range with 200 as
                // the top; for a range of −12..12, progress 100 gives 0 and progress 150 gives 6.
                val newIndex = (minIndex + (maxIndex - minIndex) * progress / 200f).roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(newIndex)
                // Positive values get an explicit plus sign; zero and negatives print as is.
                viewBinding.tvLightValue.text = if (newIndex > 0) "+$newIndex" else "$newIndex"
                // Style follows the index actually sent, so the button turns white whenever any
                // compensation is applied.
                updateLightClickStyle(newIndex)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** 曝光值 ≠0 白底黑字，=0 黑底白字 */
    private fun updateLightClickStyle(exposureIndex: Int) {
        if (exposureIndex != 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        }
    }


    /**
     * 顶部更多按钮 → 弹出菜单
     */
    private fun setupBtnTopMore() {
        // Wired from the end of setupButtons.
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    private fun showTopMorePopup() {
        // A fresh popup view is inflated on every open, so its icons and label must be set from
        // the current fields each time.
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        // 网格开关
        val btnGridToggle = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        // 设置
        val btnMenuSettings = popupView.findViewById<FrameLayout>(R.id.btnMenuSettings)
        btnMenuSettings.setOnClickListener {
            // The settings entry opens the next screen but leaves this popup open.
            SettingActivity.startActivity(mContext)
        }

        // Both grid owners receive the flag, but gridOverlay visibility only changes in
        // fullscreen, because in frame mode the frame draws its own grid.
        btnGridToggle.setOnClickListener {
            showGridLines = !showGridLines
            iconGrid.setImageResource(
                if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default
            )
            // 线框网格由 zoomFrame 绘制；全屏由 gridOverlay 绘制
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        // 全屏 / 线框（单按钮切换）—— 两种模式状态互斥
        val btnModeFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        // The label reflects the mode at the moment the popup opens.
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"

        btnModeFullscreen.setOnClickListener {
            // Switching mode shows exactly one of the frame and the fullscreen grid; the
            // fullscreen grid still respects showGridLines.
            if (zoomMode == ZoomMode.FULLSCREEN) {
                // 全屏 → 线框（线框网格由 zoomFrame 处理）
                zoomMode = ZoomMode.FRAME
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
            } else {
                // 线框 → 全屏（全屏网格由 gridOverlay 处理）
                zoomMode = ZoomMode.FULLSCREEN
                viewBinding.zoomFrame.visibility = View.GONE
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
            typeImage.setImageResource(
                if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image
            )
            tvZoomModeLabel.text =
                if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }

        // Measuring with UNSPECIFIED gives the popup's natural width, needed to right-align it
        // before it is shown.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // 精确定位：弹窗在按钮下方 8dp + 右对齐 + 左移 38dp
        val density = resources.displayMetrics.density
        val xOffsetDp = 38
        // Despite the name, this is an absolute screen x: with screen 1080 px, popup 600 px and
        // density 3, the shift is 114 px and x = 1080 − 600 − 114 = 366.
        val xOffset = ((xOffsetDp * density).toInt()).let { shift ->
            // 先算默认右对齐位置，再左移
            val screenWidth = resources.displayMetrics.widthPixels
            screenWidth - popupView.measuredWidth - shift
        }
        val location = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(location)
        // Places the popup 8 dp below the bottom edge of the more button in screen coordinates.
        val yOffset = location[1] + viewBinding.btnTopMore.height + (8 * density).toInt()

        // Closes any earlier popup so at most one is ever open.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            // With NO_GRAVITY the x and y are screen coordinates; the anchor view only supplies
            // the window token.
            showAtLocation(
                viewBinding.btnTopMore,
                Gravity.NO_GRAVITY,
                xOffset,
                yOffset
            )
        }
    }

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
            // The remote screen opens only when the permission helper returns true.
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext,2)
            }
        }
        viewBinding.backClick.setOnClickListener {
            finish()
        }

        viewBinding.btnGallery.setOnClickListener {
            // 打开图片选择器 -> 对图片做相同效果后保存 -> 回显
            selectImg()
        }

        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }

        viewBinding.btnShutter.setOnClickListener {
            // A tap during a countdown is ignored, so one press never queues a second capture.
            if (countDownTimer != null) return@setOnClickListener
            // The press animation plays immediately, even when a timer delays the actual shot.
            playShutterAnim()
            if (timerSeconds > 0) startCountdown(timerSeconds) else takePicture()
        }

        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }

        viewBinding.btnSwitchCamera.setOnClickListener {
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT
            else
                CameraSelector.LENS_FACING_BACK
            // Rebinding rebuilds preview and capture use cases for the new lens; a camera that
            // fails to bind leaves a toast instead.
            bindCameraUseCases()
        }

        // 倒计时：点 btnTimer 展开定时器选项，收起曝光
        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
            // Opening the timer options always shows the row and hides the exposure and mode rows.
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }
        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }

        setupBtnTopMore()
    }

    /** 快门按压反馈：内圆短暂缩放后还原 */
    private fun playShutterAnim() {
        // Cancelling first lets rapid taps restart the squeeze from the current scale instead of
        // stacking animations.
        val v = viewBinding.takePictureView
        v.animate().cancel()
        v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(90).withEndAction {
            v.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }.start()
    }

    private fun selectTimer(seconds: Int) {
        viewBinding.btnTimer.setImageResource(
            when (seconds) {
                0 -> R.drawable.time_image
                3 -> R.drawable.s_3_icon
                5 -> R.drawable.s_5_icon
                10 -> R.drawable.s_10_icon
                else -> R.drawable.time_image
            }
        )
        timerSeconds = seconds
        timerOptionsVisible = false
        // Choosing a timer value returns the bottom area to the mode row.
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    private fun startCountdown(seconds: Int) {
        // The button is disabled for the duration; the countDownTimer field guard in the click
        // handler blocks repeat taps as well.
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 turns remaining milliseconds into a whole-second count that starts at
                // the chosen number: about 2999 ms left shows 3.
                viewBinding.tvCountdown.text = (millisUntilFinished / 1000 + 1).toString()
            }
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before capturing so the shutter guard accepts the next press.
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    private fun cancelCountdown() {
        // Safe to call with no countdown running; it still resets the label and re-enables the
        // shutter.
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    /**
     * 拍照 -> 处理(裁剪+效果+白点) -> 刷新缩略图
     */
    private fun takePicture() {
        // If no capture use case is bound yet, the press does nothing and no saving overlay
        // appears.
        val capture = imageCapture ?: return
        showSavingOverlay(true)

        // 线框模式才裁剪；全屏不裁剪
        val frameCrop: IntArray? = if (zoomMode == ZoomMode.FRAME) {
            val zoomFrame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            if (container.width > 0 && container.height > 0 &&
                zoomFrame.width > 0 && zoomFrame.height > 0
            ) {
                intArrayOf(container.width, container.height, zoomFrame.width, zoomFrame.height)
            } else null
        } else null

        // The ccd_ prefix is what queryLatestCcdImage searches for, so changing it hides new
        // photos from the thumbnail.
        val fileName = "ccd_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }

        // CameraX writes the JPEG straight into a new MediaStore entry under DCIM/CCD-R;
        // post-processing later overwrites that same entry.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        ).build()

        // The main executor delivers both callbacks on the UI thread, so they can touch views
        // directly.
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val uri = output.savedUri
                    // Without a Uri there is nothing to reopen, so post-processing is skipped and
                    // the unprocessed photo stays as saved.
                    if (uri == null) {
                        // savedUri 为空时直接提示已保存
                        showSavingOverlay(false)
                        Toast.makeText(this@SClassicActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // 处理 + 回显在 IO 协程中执行，不阻塞主线程
                    lifecycleScope.launch(Dispatchers.IO) {
                        processSavedPhoto(uri, frameCrop)
                    }
                }

                // Capture failure hides the overlay and shows the library's message.
                override fun onError(exception: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@SClassicActivity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /** 放在后台的协程里执行，处理完成后回主线程更新 UI */
    private suspend fun processSavedPhoto(uri: Uri, frameCrop: IntArray?) {
        // Any processing failure falls back to the original Uri, so the overlay is always hidden
        // and the thumbnail still refreshes.
        val processedUri = try {
            withContext(Dispatchers.IO) { postProcessPhoto(uri, frameCrop) }
        } catch (_: Exception) { uri }
        // The UI update must run on the main thread.
        withContext(Dispatchers.Main) { onPhotoSaved(processedUri) }
    }

    /** 主线程：拍照+效果处理完成后，隐藏覆盖层、回显缩略图 */
    private fun onPhotoSaved(uri: Uri) {
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 拍照后处理：读出 -> (线框裁剪) -> CCD效果 -> 随机白点 -> 覆盖写回原 Uri（同一张图）。
     * 无法解码时直接返回原 Uri。
     */
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?): Uri {
        // If the saved image cannot be decoded, the photo stays as CameraX wrote it.
        var src = loadOrientedBitmap(savedUri) ?: return savedUri

        // 线框裁剪
        if (frameCrop != null) {
            val cropped = cropFromFrame(src, frameCrop)
            // The identity check keeps the bitmap from being recycled when cropping hands back the
            // same object.
            if (cropped !== src) src.recycle()
            src = cropped
        }

        // CCD 掌机风：整体压暗 + 提升饱和度
        val styled = applyVividDimEffect(src)
        // 随机 3~6 个白色小点
        drawRandomWhiteDots(styled)

        // Both bitmaps are recycled even if writing throws; the exception then reaches
        // processSavedPhoto, which falls back to the original Uri.
        try {
            writeBitmapToUri(savedUri, styled)
        } finally {
            if (src !== styled) src.recycle()
            styled.recycle()
        }
        return savedUri
    }

    /** 随机位置画 3~6 个白色小点（轻微发光点） */
    private fun drawRandomWhiteDots(bitmap: Bitmap) {
        val rnd = Random()
        // nextInt(4) yields 0..3, so between 3 and 6 dots.
        val count = 3 + rnd.nextInt(4)        // 3~6 个
        val canvas = Canvas(bitmap)
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xD0D6D6D6.toInt()             // 带透明度的浅白色
            style = Paint.Style.FILL
        }
        // Scales a half-dp radius from screen pixels to bitmap pixels: density 3, bitmap 3000 px
        // wide, screen 1080 px gives about 4.2 px, never below 1 px.
        val radiusPx = (resources.displayMetrics.density * 0.5f * (bitmap.width.toFloat() /
            resources.displayMetrics.widthPixels.coerceAtLeast(1))).coerceAtLeast(1f)
        repeat(count) {
            val cx = rnd.nextFloat() * bitmap.width
            val cy = rnd.nextFloat() * bitmap.height
            // Each dot's radius varies between 0.8× and 1.2× of the base.
            val r = radiusPx * (0.8f + rnd.nextFloat() * 0.4f)
            canvas.drawCircle(cx, cy, r, dotPaint)
        }
    }

    /** 加载照片并按 EXIF 方向摆正，返回 ARGB_8888 可变位图 */
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // The stream is opened twice, once for EXIF and once for pixels; an EXIF read failure
        // means no rotation.
        val rotation = try {
            contentResolver.openInputStream(uri)?.use { ins ->
                val exif = ExifInterface(ins)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                when (orientation) {
                    // Only the three pure rotations are handled; every other orientation, mirrored
                    // ones included, is left unrotated.
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }

        // Returns null when the stream cannot be opened or decodeStream cannot decode it.
        val raw = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return null

        val oriented = if (rotation != 0f) {
            val matrix = Matrix().apply { postRotate(rotation) }
            val rotated = Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, matrix, true)
            // createBitmap may return the source itself, so raw is recycled only when a new bitmap
            // was made.
            if (rotated !== raw) raw.recycle()
            rotated
        } else raw

        // 转为 ARGB_8888 可变位图，便于画效果
        return if (oriented.isMutable && oriented.config == Bitmap.Config.ARGB_8888) {
            oriented
        } else {
            val copy = oriented.copy(Bitmap.Config.ARGB_8888, true)
            oriented.recycle()
            copy
        }
    }

    /**
     * 按拍照时记录的 [取景容器宽, 取景容器高, 线框宽, 线框高] 裁切拍摄 Bitmap。
     * 把居中的线框区域按比例换算到大图坐标。
     * 全程纯数值运算，不调用 UI 布局。
     */
    private fun cropFromFrame(bitmap: Bitmap, crop: IntArray): Bitmap {
        // Worked example: container 1080 × 1440, frame 540 × 540, bitmap 3000 × 4000 gives scale ≈
        // 2.778 and zero content offsets; the frame starts at 270, 450, so the crop is x 750, y
        // 1250, 1500 × 1500 px.
        val jpgW = crop[0]
        val jpgH = crop[1]
        val frameW = crop[2]
        val frameH = crop[3]
        val srcW = bitmap.width
        val srcH = bitmap.height

        // 取景容器映射到大图的缩放比与偏移
        val scale = min(srcW.toFloat() / jpgW, srcH.toFloat() / jpgH)
        val contentLeft = (srcW - jpgW * scale) / 2f
        val contentTop = (srcH - jpgH * scale) / 2f

        // 框中框在取景容器中居中
        val frameLeftJpg = (jpgW - frameW) / 2f
        val frameTopJpg = (jpgH - frameH) / 2f

        val left = (contentLeft + frameLeftJpg * scale)
        val top = (contentTop + frameTopJpg * scale)
        val cw = frameW * scale
        val ch = frameH * scale

        // 夹紧到位图范围，避免越界 + 保证最小 1px
        val cx = left.toInt().coerceIn(0, srcW - 1)
        val cy = top.toInt().coerceIn(0, srcH - 1)
        val cropW = cw.toInt().coerceIn(1, srcW - cx)
        val cropH = ch.toInt().coerceIn(1, srcH - cy)

        val cropped = Bitmap.createBitmap(bitmap, cx, cy, cropW, cropH)
        // 保证可变位图
        return if (cropped.isMutable) {
            cropped
        } else {
            val copy = cropped.copy(Bitmap.Config.ARGB_8888, true)
            cropped.recycle()
            copy
        }
    }

    /**
     * CCD掌机风：与预览使用同一颜色矩阵。
     */
    private fun applyVividDimEffect(src: Bitmap): Bitmap {
        // Draws the source through the shared colour matrix into a new bitmap of the same size;
        // the caller recycles both.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(buildFilterColorMatrix())
        }
        canvas.drawBitmap(src, 0f, 0f, paint)
        return out
    }

    private fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        // Mode "wt" truncates the existing entry before writing, so the processed JPEG replaces
        // the old bytes. If the stream is null, nothing is written and no error is raised.
        contentResolver.openOutputStream(uri, "wt")?.use { os ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)
        }
    }

    /** 在 MediaStore 中新建图片条目，返回新 Uri */
    private fun insertNewImageUri(displayName: String): Uri? {
        // Returns whatever insert returns, possibly null, which processGalleryImage treats as a
        // failure.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread once the provider is ready; only then can use cases
        // be bound.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // Called again on every lens switch; it does nothing until startCamera has obtained the
        // provider.
        val provider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }
        // Each rebind builds a capture with the current flash setting, so a lens switch keeps the
        // flash choice.
        val capture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()
        imageCapture = capture

        try {
            // Unbinding first frees the previous use cases before the new selector is bound.
            provider.unbindAll()
            // Observers on the old camera's zoom state are removed so only one observer updates
            // the label.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera = provider.bindToLifecycle(this, cameraSelector, preview, capture)
            // 监听 zoomRatio 变化，全屏模式按 zoomRatio 更新焦段
            camera?.cameraInfo?.zoomState?.observe(this) { state ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(state.zoomRatio)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyFlashMode() {
        // Updates the current capture in place; later rebinds read flashEnabled again.
        imageCapture?.flashMode = if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(
            if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off
        )
    }

    private fun selectImg() {
        // Single image only; direct return hands the one pick straight to onResult.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setMaxSelectNum(1)
            .setMinSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//纵向
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .isSelectZoomAnim(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // Returns on a null or empty result.
                    val item = result?.firstOrNull() ?: return
                    // 优先使用 availablePath
                    val photoPath: String? = when {
                        !item.availablePath.isNullOrEmpty() -> item.availablePath
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> item.realPath
                        else -> item.path
                    }
                    if (photoPath == null) return
                    // Content Uris are parsed as they are; anything else is treated as a file
                    // system path.
                    val selectedUri = if (photoPath.startsWith("content://")) {
                        Uri.parse(photoPath)
                    } else {
                        Uri.fromFile(File(photoPath))
                    }
                    processGalleryImage(selectedUri)
                }

                override fun onCancel() {}
            })
    }

    /**
     * 从相册选图：把 [sourceUri] 解码并套用相同效果，
     * 然后写到一个**新的**图片 Uri（原图不动），回显新图。
     */
    private fun processGalleryImage(sourceUri: Uri) {
        showSavingOverlay(true)
        // The name is fixed before the coroutine starts, using the time of the pick rather than
        // the time of the write.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())

        // The coroutine is tied to the activity lifecycle and runs on the main thread except for
        // the IO block.
        lifecycleScope.launch {
            val resultUri = withContext(Dispatchers.IO) {
                try {
                    // An undecodable source ends the IO block with null, which leads to the
                    // failure toast.
                    val src = loadOrientedBitmap(sourceUri) ?: return@withContext null
                    val styled = applyVividDimEffect(src)
                    drawRandomWhiteDots(styled)
                    // The result goes to a new entry, so the picked image is never overwritten.
                    val newUri = insertNewImageUri("ccd_$ts.jpg")
                    try {
                        if (newUri != null) writeBitmapToUri(newUri, styled)
                    } catch (e: Exception) {
                        // A failed write deletes the half-written entry, then rethrows so the
                        // outer catch returns null.
                        if (newUri != null) contentResolver.delete(newUri, null, null)
                        throw e
                    } finally {
                        // Recycling runs even when newUri is null and nothing was written.
                        if (src !== styled) src.recycle()
                        styled.recycle()
                    }
                    newUri
                } catch (_: Exception) {
                    null
                }
            }
            showSavingOverlay(false)
            if (resultUri != null) {
                Toast.makeText(this@SClassicActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(resultUri)
            } else {
                Toast.makeText(this@SClassicActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the request was cancelled, grantResults is empty and firstOrNull is null, so the
        // screen toasts and closes.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending timer so it cannot fire takePicture after the activity is gone.
        cancelCountdown()
        popupWindow?.dismiss()
        // Releases the camera use cases bound by this activity.
        cameraProvider?.unbindAll()
    }

    /** 加载最新 ccd_ 图片作为缩略图回显 */
    private fun loadLatestCcdThumb() {
        lifecycleScope.launch {
            // When no matching image exists, the thumbnail keeps its previous content.
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() } ?: return@launch
            loadThumbIntoPreview(uri)
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        // Glide is bound to this activity, so the load is dropped if the activity is destroyed;
        // the corner radius matches the preview's.
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    /** 在 MediaStore 中查询最新一张 ccd_ 开头的图片 Uri */
    private fun queryLatestCcdImage(): Uri? {
        // Newest first by DATE_ADDED, so only the first row matters.
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        // In SQL LIKE the underscore matches any single character, so this matches any name
        // starting with ccd followed by at least one character.
        val selectionArgs = arrayOf("ccd_%")
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, selection, selectionArgs, sortOrder
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    /**
     * Lazy because resources can only be read once the activity is attached; the first thumbnail
     * load triggers it.
     */
    private val thumbCornerRadiusPx by lazy { resources.getDimensionPixelSize(R.dimen.preview_corner_radius) }

    companion object {
        /**
         * Request code that onRequestPermissionsResult checks before starting the camera.
         */
        private const val REQUEST_CAMERA_PERMISSION = 101
        /**
         * Reference focal length for the label: a full-width frame or zoom ratio 1.0 shows 28 mm.
         */
        private const val BASE_FOCAL_MM = 28f

        fun startActivity(content: Context) {
            content.startActivity(Intent(content, SClassicActivity::class.java))
        }

    }
}
