/*
 * Runs a CameraX video screen: it binds a Preview and a VideoCapture<Recorder> in one UseCaseGroup
 * under a 5:16 ViewPort, so the preview shows the same crop that is saved, and records MP4 files
 * named ccd_<timestamp> into DCIM/CCD-R through MediaStore. The shutter toggles on
 * activeRecording. The recorder's Start event starts the tickHandler clock and the button
 * animation, and its Finalize event clears that state, then reports an error or passes the URI to
 * post-processing on the IO dispatcher. Zoom, exposure, torch and tap focus all act on the camera
 * field, which every rebind replaces.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.animation.ValueAnimator
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Range
import android.util.Rational
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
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
import com.melretra.ccd.databinding.ActKinoLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 视频模式（Kino）：预览 + 录制 + 缩略图。
 *
 * 视频尺寸裁剪：[ViewPort] 的宽高比为 5:16，录制输出按此比例裁剪。
 */
class KinoActivity : LibBaseActivity() {

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the camera permission request made in
         * onBaseCreate.
         */
        private const val REQUEST_CAMERA_PERMISSION = 110

        private const val KINO_EXPORT_STUTTER_DECIMATE = 4

        /** 焦距换算基准（mm）。 */
        private const val BASE_FOCAL_MM = 28f

        /**
         * Starts the screen with a plain explicit Intent and no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, KinoActivity::class.java))
        }
    }


    /**
     * Assigned as a side effect of getLayoutId. Every other method reads it, so it must have run
     * before them.
     */
    private lateinit var viewBinding: ActKinoLayoutBinding

    /**
     * Stays null until the provider future resolves in startCamera. Until then bindCameraUseCases
     * returns without doing anything.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind. startVideoRecording shows a "not ready" toast and returns while it
     * is null.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Replaced on every bind. Zoom, exposure, torch and tap focus read it at call time, so they
     * follow the latest binding and do nothing while it is null.
     */
    private var camera: Camera? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var popupWindow: PopupWindow? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK


    /**
     * Reapplied to the camera after each bind. Switching lens resets it to false first.
     */
    private var flashTorchOn = false
    /**
     * Non-null from the return of start() until the Finalize event. The shutter uses it to choose
     * between start and stop, and the lens switch refuses while it is set.
     */
    private var activeRecording: Recording? = null

    /** 录制帧率：24 fps */
    private var recordFps = 24

    private var showGridLines = false

    /**
     * 录制按钮动效驱动 animator：开始/停止录制时驱动 takePictureView 的大小与背景形态插值。
     */
    private var recordButtonAnimator: ValueAnimator? = null

    /** 录制计时刷新用的主线程 Handler。 */
    private val tickHandler = Handler(Looper.getMainLooper())
    /** 录制开始时点；非录制为 -1。 */
    private var recordingStartedAtMs: Long = -1L

    /**
     * Inflates the binding, keeps it in viewBinding and returns its root as the content view.
     */
    override fun getLayoutId() = ActKinoLayoutBinding.inflate(layoutInflater).also {
        viewBinding = it
    }.root

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        // Sets up views and listeners before the camera exists. Every handler null-checks camera,
        // so the order against startCamera does not matter.
        setStatusBar()
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)
        // The tvFocalLength view shows the recording clock, so it starts at 00:00.
        viewBinding.tvFocalLength.text = formatRecordingClock(0)
        applyDefaultPreviewChrome()

        // Binds right away when the permission is already granted. Otherwise binding waits for
        // onRequestPermissionsResult.
        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the thumbnail on every resume, so media saved while another screen was open
        // shows up on return.
        loadLatestThumb()
    }

    /** 录制计时显示：mm:ss。 */
    private fun formatRecordingClock(totalSec: Int): String {
        // Example: 125 seconds gives 02:05. Minutes are not wrapped, so 3600 seconds gives 60:00.
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** 圆角 OutlineProvider，裁切预览与叠加层。 */
    private fun setupPreviewRoundedCorners() {
        val r = resources.getDimension(R.dimen.preview_corner_radius)
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        viewBinding.previewView.scaleType = PreviewView.ScaleType.FILL_CENTER
        // One provider instance serves all three layers, so preview, retro and noise overlays
        // share the same corner radius. The outline is built from the view's size at query time,
        // so it follows resizes.
        val outline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, r)
            }
        }
        viewBinding.previewView.outlineProvider = outline
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = outline
        viewBinding.retroOverlay.clipToOutline = true
        viewBinding.noiseOverlay.outlineProvider = outline
        viewBinding.noiseOverlay.clipToOutline = true
    }

    private fun applyDefaultPreviewChrome() {
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
        syncFocalForComposeGuide()
    }

    private fun setupPinchZoom() {
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    zoomCamera(detector.scaleFactor)
                    return true
                }
            }
        )
        // The camera is passed as a lambda, so the helper always reaches the camera bound most
        // recently, including after a lens switch.
        TapFocusHelper.bind(viewBinding.previewContainer, viewBinding.previewView, scaleGestureDetector!!) { camera }
    }

    private fun zoomCamera(scaleFactor: Float) {
        // Returns before the camera is bound or before its zoom state has a value.
        val zoomState = camera?.cameraInfo?.zoomState?.value ?: return
        val current = zoomState.zoomRatio
        // The pinch factor multiplies the current ratio and the result is clamped to the camera's
        // limits. Example: ratio 2.0 times factor 1.1 gives 2.2, which is then held inside
        // [minZoomRatio, maxZoomRatio].
        val next = (current * scaleFactor).coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(next)
    }

    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Example: ratio 1.0 gives 28, ratio 1.5 gives 42 and ratio 2.0 gives 56. The value goes
        // to tvTemp, not to tvFocalLength, which holds the clock.
        val focalMm = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvTemp.text = focalMm.toString()
    }

    /** 曝光补偿：滑块控制。 */
    private fun setupLightClick() {
        // The exposure row and the mode row replace each other, so only one is visible at a time.
        viewBinding.lightClick.setOnClickListener {
            viewBinding.modeActionRow.visibility = View.GONE
            viewBinding.exposureControlRow.visibility = View.VISIBLE
        }
        viewBinding.btnExposureBack.setOnClickListener {
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.VISIBLE
        }
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Skips changes made from code, so only user drags change the exposure.
                if (!fromUser) return
                val ctrl = camera?.cameraInfo ?: return
                val range = ctrl.exposureState.exposureCompensationRange
                val min = range.lower
                val max = range.upper
                // Maps progress linearly onto the compensation range, treating 200 as its top.
                // Example: range -12..12 with progress 150 gives -12 + 24 × 150 / 200 = 6, and
                // progress 100 gives 0.
                val step = min + (max - min) * progress / 200f
                val index = step.roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(index)
                // Positive values get an explicit plus sign, for example +6. Zero and negative
                // values print as-is.
                viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"
                updateLightClickStyle(index)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** 曝光按钮样式：有补偿时白底黑字，无补偿时黑底白字。 */
    private fun updateLightClickStyle(index: Int) {
        if (index != 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        }
    }

    /** 右上角三点 → 弹出 ccdr_menu 菜单。 */
    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * 弹出三点菜单：网格选项固定隐藏，全屏选项置灰不可点。
     */
    private fun showTopMorePopup() {
        // Inflated with no parent because the PopupWindow hosts the view.
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val btnGrid = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        btnGrid.visibility = View.GONE

        popupView.findViewById<FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        // The grid button is hidden just above, so users cannot reach this listener.
        btnGrid.setOnClickListener {
            showGridLines = !showGridLines
            iconGrid.setImageResource(
                if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default
            )
            applyGridVisibility()
        }

        val fullscreenItem = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val typeText = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        typeImage.setImageResource(R.drawable.qp_image)
        typeText.text = "全屏"
        // The fullscreen item stays visible but is dimmed and takes no clicks.
        fullscreenItem.isClickable = false
        fullscreenItem.isFocusable = false
        fullscreenItem.alpha = 0.55f

        // Measuring with UNSPECIFIED specs gives measuredWidth before the popup is shown, which
        // the x position below needs.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // 弹窗右边缘距屏幕右侧 38dp，位于三点按钮下方 8dp
        val xOffset = (38 * resources.displayMetrics.density).toInt()
        // Places the left edge so the popup's right edge sits 38dp from the screen edge. Example:
        // screen 1080px, popup 500px, density 3 gives x = 1080 − 500 − 114 = 466. The y value is
        // the anchor's top + its height + 24px.
        val rightMargin = resources.displayMetrics.widthPixels - popupView.measuredWidth - xOffset
        val anchorLocation = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(anchorLocation)
        val yOffset = anchorLocation[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Dismisses any earlier popup so at most one is open, and onDestroy can dismiss the one
        // that remains.
        popupWindow?.dismiss()
        val popup = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popup.elevation = 16f
        popup.showAtLocation(viewBinding.btnTopMore, android.view.Gravity.NO_GRAVITY, rightMargin, yOffset)
        popupWindow = popup
    }

    private fun setupButtons() {
        // 标题：进入遥控模式
        viewBinding.tvTitle.setOnClickListener {
            // Opens the remote control screen only when the permission check returns true.
            if (!PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                return@setOnClickListener
            }
            RemoteControlActivity.startActivity(mContext, 2)
        }

        // 返回
        viewBinding.backClick.setOnClickListener { finish() }

        // 相册、缩略图、快门、闪光灯、切换
        viewBinding.btnGallery.setOnClickListener { selectVideo() }
        viewBinding.thumbPreview.setOnClickListener { DcimActivity.startActivity(mContext) }
        viewBinding.btnShutter.setOnClickListener {
            // Shutter state comes only from activeRecording. Stopping waits for the recorder's
            // Finalize event to clear it.
            if (activeRecording != null) stopVideoRecording() else startVideoRecording()
        }
        viewBinding.btnFlash.setOnClickListener {
            flashTorchOn = !flashTorchOn
            viewBinding.btnFlash.setImageResource(
                if (flashTorchOn) R.drawable.flash_on else R.drawable.flash_off
            )
            camera?.cameraControl?.enableTorch(flashTorchOn)
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Lens switching is blocked during recording because rebinding would replace the
            // VideoCapture.
            if (activeRecording != null) return@setOnClickListener
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            // Resets the torch flag because bindCameraUseCases reapplies it to the new camera.
            if (flashTorchOn) {
                flashTorchOn = false
                viewBinding.btnFlash.setImageResource(R.drawable.flash_off)
            }
            bindCameraUseCases()
        }

        setupBtnTopMore()
    }

    /**
     * 录制中：takePictureView 内收并切换为圆角矩形；停止后恢复为圆形。
     */
    private fun setRecordButtonRecording(active: Boolean) {
        animateTakePictureRecordState(active)
    }

    /**
     * 录制状态切换：用 [ValueAnimator] 对 takePictureView 的外边距（把外圈"收小"）
     * 与 GradientDrawable 圆角半径（把正圆过渡到圆角方形）做插值。
     *
     * 常态：边距=0，半径=父容器内容区较短边 / 2 → 正圆；
     * 录制：边距=[recordInnerInsetPx]，半径=[recordInnerSquareCornerPx] → 圆角矩形。
     * 时长 220ms，使用 [AccelerateDecelerateInterpolator]。
     */
    private fun animateTakePictureRecordState(recording: Boolean) {
        val btn = viewBinding.takePictureView
        // Before the first layout, the size and parent size needed for the radius are zero, so the
        // call retries after layout.
        if (btn.width == 0 || btn.height == 0) {
            btn.post { animateTakePictureRecordState(recording) }
            return
        }
        // mutate() keeps changes to the corner radius on this button's drawable only. When the
        // background is not a GradientDrawable, it is replaced with a red circle.
        val bg = (btn.background?.mutate() as? GradientDrawable) ?: run {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#E53935"))
                cornerRadius = estimateCircleCornerRadius(btn, 0)
                btn.background = this
            }
        }
        val lp = btn.layoutParams as FrameLayout.LayoutParams
        // Starts from the current margin and the last stored radius, so reversing mid-animation
        // continues from where it stopped instead of jumping.
        val startInset = lp.leftMargin
        val endInset = if (recording) recordInnerInsetPx else 0
        val startRadius = if (takePictureCornerRadiusPx >= 0) {
            takePictureCornerRadiusPx
        } else {
            estimateCircleCornerRadius(btn, startInset)
        }
        // The end radius for idle is recomputed from the current layout, so the circle still fits
        // if the container size changed.
        val endRadius = if (recording) recordInnerSquareCornerPx else estimateCircleCornerRadius(btn, endInset)

        // Cancels a running animation so two animators never write the margins at the same time.
        recordButtonAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { va ->
                val p = va.animatedFraction
                // Example: start 0, end 30px, fraction 0.5 gives a 15px margin on all four sides.
                // Reassigning layoutParams triggers the relayout.
                val inset = (startInset + (endInset - startInset) * p).roundToInt()
                lp.setMargins(inset, inset, inset, inset)
                btn.layoutParams = lp
                val r = startRadius + (endRadius - startRadius) * p
                bg.cornerRadius = r
                // Stores the radius on every frame, so the next animation starts from the radius
                // actually shown.
                takePictureCornerRadiusPx = r
            }
        }
        animator.start()
        recordButtonAnimator = animator
    }

    /**
     * 估算圆角按钮在给定边距下的"视觉圆形"角半径：
     * 用父容器内容区减去该边距后较短边的一半；无父容器时使用自身尺寸。
     */
    private fun estimateCircleCornerRadius(view: View, insetPx: Int): Float {
        val parent = view.parent as? View
        val innerW = if (parent != null) parent.width - parent.paddingLeft - parent.paddingRight else view.width
        val innerH = if (parent != null) parent.height - parent.paddingTop - parent.paddingBottom else view.height
        // Example: parent content 200×180 with a 10px inset gives 180×160, so the radius is 80.
        // Sizes never go below 0.
        val avail = (innerW - insetPx * 2).coerceAtLeast(0)
        val availH = (innerH - insetPx * 2).coerceAtLeast(0)
        return (minOf(avail, availH) / 2f)
    }

    private fun startVideoRecording() {
        val vc = videoCapture ?: run {
            Toast.makeText(this, "摄像头未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        // 已在录制
        if (activeRecording != null) return

        // The second-resolution timestamp gives each recording a distinct name under the ccd_
        // prefix, which queryLatestCcdMedia searches for.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val mediaStoreName = "ccd_$ts.mp4"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, mediaStoreName)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val mediaStoreOutputOptions = MediaStoreOutputOptions.Builder(
            contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ).setContentValues(contentValues).build()

        // Events arrive on the main executor, so the callbacks below can touch views directly.
        activeRecording = vc.output.prepareRecording(this, mediaStoreOutputOptions)
            .start(ContextCompat.getMainExecutor(this)) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> {
                        // The clock is measured from the Start event, not from the tap, so the
                        // time spent setting up is not counted.
                        recordingStartedAtMs = System.currentTimeMillis()
                        // Removes any pending tick before posting, so only one tick chain runs.
                        tickHandler.removeCallbacks(tickRunnable)
                        tickHandler.post(tickRunnable)
                        setRecordButtonRecording(true)
                    }
                    is VideoRecordEvent.Finalize -> {
                        // Clears the recording state before the error and success branches, so the
                        // shutter can start a new recording in both cases.
                        activeRecording = null
                        recordingStartedAtMs = -1L
                        tickHandler.removeCallbacks(tickRunnable)
                        viewBinding.tvFocalLength.text = formatRecordingClock(0)
                        setRecordButtonRecording(false)
                        // On error, the saving overlay that stopVideoRecording showed is hidden
                        // here, because handleRecordingFinalized is skipped.
                        if (event.hasError()) {
                            showSavingOverlay(false)
                            viewBinding.btnShutter.isEnabled = true
                            val errMsg = event.cause?.message ?: "未知错误"
                            Toast.makeText(this, "录像失败: $errMsg", Toast.LENGTH_SHORT).show()
                        } else {
                            val outUri = event.outputResults.outputUri
                            handleRecordingFinalized(outUri)
                        }
                    }
                    else -> Unit
                }
            }
    }

    private fun stopVideoRecording() {
        // Shows the overlay right away. It is hidden in the Finalize handling once saving or
        // post-processing is done.
        showSavingOverlay(true)
        activeRecording?.stop()
    }

    private fun handleRecordingFinalized(outUri: Uri?) {
        // Without a usable URI, skips post-processing and loads the newest ccd_ media from
        // MediaStore instead.
        if (outUri == null || outUri == Uri.EMPTY) {
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            Toast.makeText(this, "视频已保存", Toast.LENGTH_SHORT).show()
            loadLatestThumb()
            return
        }

        showSavingOverlay(true)
        // The shutter stays disabled while post-processing runs, so no new recording starts over
        // the output.
        viewBinding.btnShutter.isEnabled = false

        // lifecycleScope cancels this coroutine when the activity is destroyed, so the view
        // updates after withContext do not run on a dead screen.
        lifecycleScope.launch {
            val exportOk = withContext(Dispatchers.IO) {
                postProcessRecording(this@KinoActivity, outUri)
            }
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            if (exportOk) {
                Toast.makeText(this@KinoActivity, "视频已保存", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@KinoActivity, "视频后处理失败，已保留原视频", Toast.LENGTH_SHORT).show()
            }
            // Loads the thumbnail from this clip's URI whether or not post-processing succeeded.
            loadThumbIntoPreview(outUri)
        }
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun applyGridVisibility() {
        // Hides the zoom frame and grid whatever showGridLines holds.
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
    }

    private fun syncFocalForComposeGuide() {
        // Falls back to ratio 1 before binding, so the label reads 28.
        val z = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f
        updateFocalLengthByRatio(z)
    }

    // ------------------------------------------------------------------
    // CameraX — 视频录制流程
    // ------------------------------------------------------------------

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread, so binding and the view updates inside it happen
        // on the UI thread.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun buildRecorder(): Recorder {
        // Tries HD, then SD. If neither is supported, the fallback takes the nearest quality below
        // SD, or else above it.
        val selector = QualitySelector.fromOrderedList(
            listOf(Quality.HD, Quality.SD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
        )
        return Recorder.Builder().setQualitySelector(selector).build()
    }

    /**
     * 绑定相机用例：Preview + VideoCapture，配合 ViewPort 按 5:16 裁切画面比例。
     */
    private fun bindCameraUseCases() {
        val provider = cameraProvider ?: return

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        // The display is null before the view is attached, so rotation then defaults to
        // ROTATION_0.
        val rotation = viewBinding.previewView.display?.rotation ?: Surface.ROTATION_0

        val previewBuilder = Preview.Builder().setTargetRotation(rotation)
        val preview = previewBuilder.build()
        preview.setSurfaceProvider(viewBinding.previewView.surfaceProvider)

        val videoCaptureBuilder = VideoCapture.Builder(buildRecorder())
            .setTargetRotation(rotation)
        // Any failure to set the frame rate is ignored, and the use case is built with the
        // recorder's default rate.
        runCatching {
            videoCaptureBuilder.setTargetFrameRate(Range(recordFps, recordFps))
        }

        val newVideoCapture = videoCaptureBuilder.build()
        videoCapture = newVideoCapture

        // 按比例裁剪为视频实际保存的画面比例，所见即所得。
        val screenRatio = Rational(5, 16)
        // Both use cases share this ViewPort through the group, so the preview shows exactly the
        // FILL_CENTER crop that is recorded.
        val viewPort = ViewPort.Builder(screenRatio, rotation)
            .setScaleType(ViewPort.FILL_CENTER)
            .build()
        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(viewPort)
            .addUseCase(preview)
            .addUseCase(newVideoCapture)
            .build()

        try {
            // Unbinds first so the new group replaces the old use cases instead of adding to them.
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, cameraSelector, useCaseGroup)
            // Clears this activity's observers on that zoom LiveData before adding one, so the
            // focal label has a single updater.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                updateFocalLengthByRatio(zoomState.zoomRatio)
            }
            // A new binding starts with the torch off, so the saved flag is applied again.
            camera?.cameraControl?.enableTorch(flashTorchOn)
            // Posted so the label update runs after the current frame's layout, using whatever
            // zoom state exists by then.
            viewBinding.previewContainer.post {
                syncFocalForComposeGuide()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted result for this request starts the camera. Every other result shows a
        // toast and closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    // ------------------------------------------------------------------
    // 缩略图 — 加载最近视频 / 照片
    // ------------------------------------------------------------------

    private fun loadLatestThumb() {
        lifecycleScope.launch {
            // The MediaStore query runs on IO. When nothing matches, the current thumbnail is left
            // unchanged.
            val uri = withContext(Dispatchers.IO) { queryLatestCcdMedia() }
            if (uri != null) loadThumbIntoPreview(uri)
        }
    }

    /**
     * 加载缩略图并应用圆角 + CenterCrop。
     */
    private fun loadThumbIntoPreview(uri: Uri) {
        // Uses the same dimension as the preview corners, so the thumbnail corners match.
        Glide.with(this)
            .load(uri)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(thumbCornerRadiusPx)
                )
            )
            .into(viewBinding.thumbPreview)
    }

    internal fun queryLatestCcdMedia(): Uri? {
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE)
        // Matches names starting with ccd_, with MEDIA_TYPE limited to image or video, across the
        // external Files collection.
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? " +
                "AND (${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
        // The three arguments fill the placeholders in order: the name pattern, then the image
        // type, then the video type.
        val args = arrayOf("ccd_%", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection, selection, args,
            "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )?.use { c ->
            if (c.moveToFirst()) {
                // Only the first row is read. DATE_ADDED DESC makes it the newest match.
                val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val type = c.getInt(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))
                // Builds the URI from the collection that matches the row's type, so Glide gets an
                // images or video content URI.
                return when (type) {
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                    else -> null
                }
            }
        }
        // Reached when the cursor is null or has no rows.
        return null
    }

    // ------------------------------------------------------------------
    // PictureSelector — 选视频
    // ------------------------------------------------------------------

    private fun selectVideo() {
        // Opens a single-choice video picker that returns right after the first pick.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setMaxSelectNum(1)
            .setMinSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .isSelectZoomAnim(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // The result and cancel callbacks are empty, so a picked video is not used here.
                override fun onResult(result: ArrayList<LocalMedia>?) {}

                override fun onCancel() {}
            })
    }

    // ------------------------------------------------------------------
    // 生命周期
    // ------------------------------------------------------------------

    override fun onDestroy() {
        super.onDestroy()
        // Stops the clock chain so no tick runs after destruction.
        tickHandler.removeCallbacks(tickRunnable)
        // Stops any recording still in progress.
        activeRecording?.stop()
        activeRecording = null
        popupWindow?.dismiss()
        // Releases the camera use cases bound to this activity.
        cameraProvider?.unbindAll()
    }

    /** 录制中每 250ms 刷新计时显示的 Runnable。 */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val start = recordingStartedAtMs
            // Once Finalize resets the start time to -1, the next tick does not reschedule, which
            // ends the chain.
            if (start >= 0) {
                // Elapsed whole seconds, rounded down. Example: 2 600 ms shows 00:02.
                val sec = ((System.currentTimeMillis() - start) / 1000L).toInt()
                viewBinding.tvFocalLength.text = formatRecordingClock(sec)
                // Ticks every 250ms rather than every second, so the display changes within a
                // quarter second of each new second.
                tickHandler.postDelayed(this, 250L)
            }
        }
    }

    /** 缩略图的圆角半径（px）。 */
    private val thumbCornerRadiusPx: Int by lazy {
        // Resolved on first use, since resources are not ready when the activity object is built.
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    /** takePictureView 背景当前的圆角半径；-1 表示尚未记录。 */
    private var takePictureCornerRadiusPx: Float = -1f

    /** 录制中圆角矩形的目标圆角半径（6dp）。 */
    private val recordInnerSquareCornerPx: Float by lazy {
        // Example: density 3 gives an 18px corner.
        6f * resources.displayMetrics.density
    }

    /** 录制中外圈收缩的目标内边距（10dp）。 */
    private val recordInnerInsetPx: Int by lazy {
        (10f * resources.displayMetrics.density).roundToInt()
    }

}
