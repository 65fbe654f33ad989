/*
 * Drives a CameraX video-recording screen: onBaseCreate wires the views, then startCamera obtains
 * a ProcessCameraProvider and bindCameraUseCases binds a preview and a VideoCapture built for the
 * current lens and frame rate. The shutter toggles between startVideoRecording and
 * stopVideoRecording, and recorder events arrive on the main executor. Those events start the
 * on-screen clock, morph the shutter button, and on Finalize hand the saved MediaStore uri to
 * handleRecordingFinalized, which runs postProcessVideo off the main thread with the inset for the
 * current ComposeFrameMode. Fields such as activeRecording, camera, lensFacing, recordFps and
 * flashTorchOn are shared by many handlers, and a non-null activeRecording blocks lens, mode and
 * frame-rate changes. The gallery thumbnail is refreshed from the newest ccd_ media on every
 * resume.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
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
import com.melretra.ccd.databinding.ActVclassicLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * viewBinding is assigned only inside getLayoutId, so every member that touches views relies on
 * getLayoutId having run first.
 */
class VClassicActivity : LibBaseActivity() {

    companion object {
        /**
         * Launches the screen with a plain explicit intent and no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VClassicActivity::class.java))
        }
    }

    private lateinit var viewBinding: ActVclassicLayoutBinding
    override fun getLayoutId(): View {
        viewBinding = ActVclassicLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Null until the provider future in startCamera completes; bindCameraUseCases returns early
     * while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind; zoom, torch, exposure and the tap-focus lambda read it at call time
     * and do nothing while it is null.
     */
    private var camera: Camera? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Re-applied to the new camera after every bind, and reset to false when the lens is switched.
     */
    private var flashTorchOn = false
    private var showGridLines = false

    /** 取景构图档位，录制完成后决定 letterbox 内缩比例。 */
    private enum class ComposeFrameMode { FULL, LARGE, MEDIUM, SMALL }

    /**
     * The settings sheet picks a mode with values()[i], so the enum order is tied to the order of
     * the four mode cells; reordering the enum changes which cell selects which mode.
     */
    private var composeMode = ComposeFrameMode.FULL
    /**
     * The settings sheet sets only 18 or 24; the value is used for both ends of the target
     * frame-rate range.
     */
    private var recordFps = 24
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Set from start()'s return and cleared on the Finalize event; while non-null it makes the
     * shutter stop instead of start and blocks lens, mode and fps changes.
     */
    private var activeRecording: Recording? = null
    private var popupWindow: PopupWindow? = null
    private var settingsDialog: Dialog? = null

    private val tickHandler = Handler(Looper.getMainLooper())
    /**
     * A negative value means not recording; tickRunnable stops rescheduling itself when it reads
     * one.
     */
    private var recordingStartedAtMs: Long = -1L
    /**
     * Reposts itself every 250 ms, so the shown second changes within a quarter second of the real
     * boundary, until recordingStartedAtMs goes negative or its callbacks are removed.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val start = recordingStartedAtMs
            if (start < 0) return
            // Whole elapsed seconds, truncated: 2,999 ms shows as 00:02.
            val totalSec = ((System.currentTimeMillis() - start) / 1000L).toInt()
            viewBinding.tvFocalLength.text = formatRecordingClock(totalSec)
            tickHandler.postDelayed(this, 250L)
        }
    }

    /**
     * Minutes are not capped at 59, so 3,725 s gives 62:05; Locale.US keeps ASCII digits whatever
     * the device locale.
     */
    private fun formatRecordingClock(totalSec: Int): String {
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format(Locale.US, "%02d:%02d", m, s)
    }

    /**
     * Views, listeners and the clock are set up before the camera starts; the camera starts here
     * only if permission is already held, otherwise the result comes back in
     * onRequestPermissionsResult under request code 110.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)
        viewBinding.tvFocalLength.text = formatRecordingClock(0)
        applyComposeFrameMode(composeMode)
        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 110)
        }
    }

    /**
     * Reloads the thumbnail each time the screen returns to the foreground, so media saved
     * elsewhere is picked up.
     */
    override fun onResume() {
        super.onResume()
        loadLatestVClassicThumb()
    }

    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    /**
     * 6 dp corner of the shutter's square recording shape; at density 3 this is 18 px.
     */
    private val recordInnerSquareCornerPx: Float by lazy {
        val d = resources.displayMetrics.density
        6f * d
    }

    /**
     * 10 dp margin that shrinks the shutter's inner view while recording; at density 2.75 it is
     * 27.5, rounded to 28 px.
     */
    private val recordInnerInsetPx: Int by lazy {
        (10f * resources.displayMetrics.density).roundToInt()
    }

    /** 拍照键当前圆角；负值表示尚未设置，动画开始时按 [estimateCircleCornerRadius] 估算。 */
    private var takePictureCornerRadiusPx: Float = -1f

    /**
     * Kept so a new state change can cancel a morph that is still running before starting a new
     * one from the current margin and corner.
     */
    private var recordButtonAnimator: ValueAnimator? = null

    /**
     * One outline provider is shared by the preview and both overlays, so all three are clipped to
     * the same rounded rectangle sized from each view's own bounds. COMPATIBLE mode makes
     * PreviewView render through a TextureView, which follows normal view clipping.
     */
    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)

        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        val previewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        viewBinding.previewView.outlineProvider = previewOutlineProvider
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = previewOutlineProvider
        viewBinding.retroOverlay.clipToOutline = true
        viewBinding.noiseOverlay.outlineProvider = previewOutlineProvider
        viewBinding.noiseOverlay.clipToOutline = true
    }

    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * The lambda passed to TapFocusHelper reads camera at call time, so it returns whichever
     * camera the latest bind produced after a lens or fps change.
     */
    private fun setupPinchZoom() {
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoomCamera(detector.scaleFactor)
                return true
            }
        })
        TapFocusHelper.bind(viewBinding.previewContainer, viewBinding.previewView, scaleGestureDetector!!) { camera }
    }

    /**
     * Multiplies the current ratio by the gesture's incremental factor and clamps it to the
     * camera's range: ratio 2.0 with factor 1.1 asks for 2.2, but with a maximum of 2.0 it stays
     * 2.0. Returns silently before the first zoom state is published.
     */
    private fun zoomCamera(scaleFactor: Float) {
        val cam = camera ?: return
        val zoomState = cam.cameraInfo.zoomState.value ?: return
        val currentZoom = zoomState.zoomRatio
        val newZoom = (currentZoom * scaleFactor).coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newZoom)
    }

    /**
     * Treats ratio 1 as the value 28 and scales linearly: ratio 1.5 gives 42, and ratio 0.6 gives
     * 16.8, rounded to 17.
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        val base = 28f
        val focal = (base * zoomRatio).roundToInt()
        viewBinding.tvTemp.text = focal.toString()
    }

    private fun setupLightClick() {
        viewBinding.lightClick.setOnClickListener {
            viewBinding.modeActionRow.visibility = View.GONE
            viewBinding.exposureControlRow.visibility = View.VISIBLE
        }
        viewBinding.btnExposureBack.setOnClickListener {
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.VISIBLE
        }
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code is ignored, so only user drags change exposure.
                if (!fromUser) return
                val cam = camera ?: return
                val exposureState = cam.cameraInfo.exposureState ?: return
                val range = exposureState.exposureCompensationRange
                val min = range.lower
                val max = range.upper
                // Maps progress linearly onto the compensation index range, with 200 as the top of
                // the progress span: for range -12..12, progress 100 gives -12 + round(24*100/200)
                // = 0 and progress 150 gives 6.
                val value = min + (((max - min).toFloat() * progress) / 200f).roundToInt()
                cam.cameraControl.setExposureCompensationIndex(value)
                viewBinding.tvLightValue.text = if (value > 0) "+$value" else value.toString()
                updateLightClickStyle(value)
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })
    }

    /**
     * Any non-zero compensation, positive or negative, shows the highlighted style; zero restores
     * the default.
     */
    private fun updateLightClickStyle(exposureValue: Int) {
        if (exposureValue != 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        }
    }

    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * Places the popup at absolute screen coordinates: its right edge sits 38 dp in from the
     * screen's right edge and its top 8 dp below the button's bottom.
     */
    private fun showTopMorePopup() {
        val inflater = layoutInflater
        val popupView = inflater.inflate(R.layout.popup_ccdr_menu, null)
        val gridButton = popupView.findViewById<View>(R.id.btnGridToggle)
        val gridIcon = popupView.findViewById<ImageView>(R.id.iconGrid)

        // 不显示网格开关
        gridButton.visibility = View.GONE

        popupView.findViewById<View>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        gridButton.setOnClickListener {
            showGridLines = !showGridLines
            gridIcon.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            applyGridVisibility()
        }

        val modeBtnFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val zoomImage = popupView.findViewById<android.widget.ImageView>(R.id.typeImage)
        val zoomModeLabel = popupView.findViewById<android.widget.TextView>(R.id.tvZoomModeLabel)
        // 全屏模式项仅作展示，禁止点击
        zoomImage.setImageResource(R.drawable.qp_image)
        zoomModeLabel.text = "全屏"
        modeBtnFullscreen.isClickable = false
        modeBtnFullscreen.isFocusable = false
        modeBtnFullscreen.alpha = 0.55f

        // The view has no parent yet, so it is measured with UNSPECIFIED specs to get the
        // measuredWidth that x needs.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val rightMarginPx = (38 * resources.displayMetrics.density).toInt()
        val x = (resources.displayMetrics.widthPixels - popupView.measuredWidth - rightMarginPx)
        val location = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(location)
        val y = location[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Dismisses any previous popup so repeated taps leave only one on screen.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, x, y)
        }
    }

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
            // RemoteControlActivity opens with argument 2 only when
            // PermissionUtils.checkAndRequestPermissions returns true for
            // Constants.cameraPermissions.
            if (PermissionUtils.checkAndRequestPermissions(
                    this,
                    Constants.cameraPermissions,
                    true
                )
            ) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }
        viewBinding.btnGallery.setOnClickListener { selectVideo() }
        viewBinding.setClick.setOnClickListener { showRecordSettingsSheet() }
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
        viewBinding.btnShutter.setOnClickListener {
            // Which action runs depends only on whether a recording handle is currently held.
            if (activeRecording != null) stopVideoRecording() else startVideoRecording()
        }

        viewBinding.btnFlash.setOnClickListener {
            flashTorchOn = !flashTorchOn
            viewBinding.btnFlash.setImageResource(
                if (flashTorchOn) R.drawable.flash_on else R.drawable.flash_off
            )
            // With no camera bound the torch call is skipped, but the flag is kept and applied by
            // the next bind.
            camera?.cameraControl?.enableTorch(flashTorchOn)
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Ignored while recording, because bindCameraUseCases calls unbindAll and would detach
            // the VideoCapture in use.
            if (activeRecording != null) return@setOnClickListener
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            // Clearing the flag before the rebind means the new camera starts with the torch off.
            if (flashTorchOn) {
                flashTorchOn = false
                viewBinding.btnFlash.setImageResource(R.drawable.flash_off)
            }
            bindCameraUseCases()
        }
        setupBtnTopMore()
    }

    private fun setRecordButtonRecording(recording: Boolean) {
        animateTakePictureRecordState(recording)
    }

    /**
     * 拍照键：实心红圈（圆）→ 红色圆角方块（录像中）。
     * 通过改变 margin 与圆角完成，不依赖 scale 动画。
     */
    private fun animateTakePictureRecordState(recording: Boolean) {
        val inner = viewBinding.takePictureView
        // Before layout the view has zero size and every corner estimate would be 0, so the call
        // is reposted until the view has a size.
        if (inner.width == 0 || inner.height == 0) {
            inner.post { animateTakePictureRecordState(recording) }
            return
        }
        // mutate keeps corner changes from spreading to other users of the same drawable state; if
        // the background is not a GradientDrawable, a red one with a full-circle corner is created
        // and installed.
        val bg = inner.background?.mutate() as? GradientDrawable ?: GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#E53935"))
            cornerRadius = estimateCircleCornerRadius(inner, 0)
            inner.background = this
        }

        // The cast requires a FrameLayout parent; only leftMargin is read as the start value, and
        // all four margins are then set to the same value.
        val lp = inner.layoutParams as FrameLayout.LayoutParams
        val startMargin = lp.leftMargin
        val endMargin = if (recording) recordInnerInsetPx else 0

        // Reuses the last animated corner when there is one, so an interrupted morph resumes from
        // where it stopped; -1 means none yet.
        val startCorner = takePictureCornerRadiusPx.let { if (it >= 0f) it else estimateCircleCornerRadius(inner, startMargin) }
        // Recording ends as a small-radius square inset by recordInnerInsetPx; idle returns to
        // zero margin with a radius of half the smaller content side, which is a circle.
        val endCorner = if (recording) {
            recordInnerSquareCornerPx
        } else {
            estimateCircleCornerRadius(inner, endMargin)
        }

        recordButtonAnimator?.cancel()
        recordButtonAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { anim ->
                val t = anim.animatedFraction
                // Linear blend in t: going from margin 0 to 28 px, t = 0.5 gives 14 px.
                val margin = (startMargin + (endMargin - startMargin) * t).roundToInt()
                lp.setMargins(margin, margin, margin, margin)
                // Reassigning layoutParams requests a new layout so the margin change takes effect
                // on this frame.
                inner.layoutParams = lp

                val corner = startCorner + (endCorner - startCorner) * t
                bg.cornerRadius = corner
                takePictureCornerRadiusPx = corner
            }
            start()
        }
    }

    /**
     * Radius of a circle that fills the parent's padded content area minus the margin on both
     * sides: a 200x180 parent with 10 px padding and a 28 px margin gives content 180x160, then
     * 124x104, so the radius is 52. Falls back to the view's own size when the parent is not a
     * View and clamps negative sizes to 0.
     */
    private fun estimateCircleCornerRadius(view: View, marginPx: Int): Float {
        val parent = view.parent as? View
        val pw = parent?.width?.minus(parent.paddingLeft)?.minus(parent.paddingRight)
            ?: view.width
        val ph = parent?.height?.minus(parent.paddingTop)?.minus(parent.paddingBottom)
            ?: view.height
        val contentW = (pw - marginPx * 2).coerceAtLeast(0)
        val contentH = (ph - marginPx * 2).coerceAtLeast(0)
        return minOf(contentW, contentH).toFloat() / 2f
    }

    /** 录制完成后再按构图档位对视频做 letterbox 后处理。 */
    private fun startVideoRecording() {
        // No VideoCapture means no bind has completed yet, so a toast is shown and nothing starts.
        val capture = videoCapture ?: run {
            Toast.makeText(this, "摄像头未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        if (activeRecording != null) return

        // The ccd_ prefix is what queryLatestCcdMedia matches when it picks the thumbnail.
        val fileName = "ccd_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())}.mp4"
        val contentValues = ContentValues().apply {
            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            // RELATIVE_PATH puts the file under DCIM/CCD-R in shared storage; this column exists
            // only from Android 10 (API 29).
            put(android.provider.MediaStore.Video.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val outputOptions = MediaStoreOutputOptions.Builder(
            contentResolver,
            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ).setContentValues(contentValues).build()

        // start() runs on the main thread and its events are delivered through the main executor,
        // so activeRecording is assigned before any event handler runs and the handlers can touch
        // views directly.
        activeRecording = capture.output
            .prepareRecording(this, outputOptions)
            .start(ContextCompat.getMainExecutor(this)) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> {
                        // The clock starts from the Start event, not the tap, so encoder start-up
                        // time is not counted; removing callbacks first keeps a single tick loop.
                        recordingStartedAtMs = System.currentTimeMillis()
                        tickHandler.removeCallbacks(tickRunnable)
                        tickHandler.post(tickRunnable)
                        setRecordButtonRecording(true)
                    }
                    is VideoRecordEvent.Finalize -> {
                        // Finalize arrives on both success and failure; clearing state here allows
                        // lens, mode and fps changes again and resets the clock to 00:00.
                        activeRecording = null
                        recordingStartedAtMs = -1L
                        tickHandler.removeCallbacks(tickRunnable)
                        viewBinding.tvFocalLength.text = formatRecordingClock(0)
                        setRecordButtonRecording(false)
                        // On error the overlay raised by stopVideoRecording is hidden, the shutter
                        // is re-enabled and no post-processing runs.
                        if (event.hasError()) {
                            showSavingOverlay(false)
                            viewBinding.btnShutter.isEnabled = true
                            Toast.makeText(
                                this,
                                "录像失败: ${event.cause?.message ?: "未知错误"}",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            val uri = event.outputResults.outputUri
                            // composeMode is read here, at finalize time, which is why mode
                            // changes are refused while recording.
                            handleRecordingFinalized(uri, composeMode)
                        }
                    }
                    else -> {}
                }
            }
    }

    /**
     * The overlay goes up at once, because finalizing takes time; the Finalize handler hides it,
     * either directly on error or after post-processing.
     */
    private fun stopVideoRecording() {
        showSavingOverlay(true)
        activeRecording?.stop()
    }

    /** 录制导出后：
     *  - 显示保存遮罩并禁用快门，
     *  - 在后台线程按构图档位对视频做 letterbox 后处理；
     *  - 失败时保留原视频并提示；
     *  - 完成后更新相册缩略图并关闭遮罩。 */
    private fun handleRecordingFinalized(outUri: android.net.Uri?, mode: ComposeFrameMode) {
        // With no usable uri there is nothing to process, so the screen is reset and the thumbnail
        // is reloaded from the newest ccd_ media instead.
        if (outUri == null || outUri == android.net.Uri.EMPTY) {
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            Toast.makeText(this, "视频已保存", Toast.LENGTH_SHORT).show()
            loadLatestVClassicThumb()
            return
        }
        val cropInset = letterboxInsetFor(mode)
        showSavingOverlay(true)
        // The shutter stays disabled until post-processing returns, so a new recording cannot
        // start while the file is being rewritten.
        viewBinding.btnShutter.isEnabled = false
        // The coroutine is tied to the activity's lifecycle; if the activity is destroyed during
        // processing, the UI steps after withContext do not run.
        lifecycleScope.launch {
            // postProcessVideo runs on the IO dispatcher, and its Boolean result chooses which
            // message is shown.
            val ok = withContext(Dispatchers.IO) {
                postProcessVideo(this@VClassicActivity, outUri, cropInset)
            }
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            if (ok) {
                Toast.makeText(this@VClassicActivity, "视频已保存", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@VClassicActivity, "视频后处理失败，已保留原视频", Toast.LENGTH_SHORT).show()
            }
            // The thumbnail is loaded from outUri whether or not post-processing succeeded.
            loadThumbIntoPreview(outUri)
        }
    }

    /** 4 档构图对应的 letterbox 内缩比例。 */
    private fun letterboxInsetFor(mode: ComposeFrameMode): Pair<Float, Float> = when (mode) {
        // Both pair members are equal in every mode, rising from 0 for FULL to 0.30 for SMALL.
        ComposeFrameMode.FULL -> 0f to 0f
        ComposeFrameMode.LARGE -> 0.09f to 0.09f
        ComposeFrameMode.MEDIUM -> 0.18f to 0.18f
        ComposeFrameMode.SMALL -> 0.30f to 0.30f
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showRecordSettingsSheet() {
        // Returns while a sheet is already showing so repeated taps do not stack dialogs; the
        // dismiss listener clears settingsDialog.
        if (settingsDialog?.isShowing == true) return
        val dialog = PopUpDialog.btmMatchLog(
            mContext,
            R.layout.popup_vclassic_record_settings,
            Gravity.BOTTOM
        )
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        // These lists must follow ComposeFrameMode order, because a badge is shown by ordinal and
        // cell i selects values()[i].
        val modeBadges = listOf(
            dialog.findViewById<ImageView>(R.id.modeBadge1),
            dialog.findViewById<ImageView>(R.id.modeBadge2),
            dialog.findViewById<ImageView>(R.id.modeBadge3),
            dialog.findViewById<ImageView>(R.id.modeBadge4)
        )
        val modeCells = listOf(
            dialog.findViewById<View>(R.id.modeCell1),
            dialog.findViewById<View>(R.id.modeCell2),
            dialog.findViewById<View>(R.id.modeCell3),
            dialog.findViewById<View>(R.id.modeCell4)
        )
        val fpsBadge18 = dialog.findViewById<ImageView>(R.id.fpsBadge18)
        val fpsBadge24 = dialog.findViewById<ImageView>(R.id.fpsBadge24)

        fun syncModeUi() {
            val idx = composeMode.ordinal
            modeBadges.forEachIndexed { i, img ->
                img.visibility = if (i == idx) View.VISIBLE else View.GONE
            }
        }

        // Only 18 and 24 have badges; any other value would show neither.
        fun syncFpsUi() {
            fpsBadge18.visibility = if (recordFps == 18) View.VISIBLE else View.GONE
            fpsBadge24.visibility = if (recordFps == 24) View.VISIBLE else View.GONE
        }

        syncModeUi()
        syncFpsUi()

        modeCells.forEachIndexed { i, cell ->
            cell.setOnClickListener {
                // Refused while recording, because the mode in effect at Finalize decides the
                // inset used for that recording.
                if (activeRecording != null) return@setOnClickListener
                composeMode = ComposeFrameMode.values()[i]
                applyComposeFrameMode(composeMode)
                syncModeUi()
            }
        }

        dialog.findViewById<View>(R.id.fpsCell18).setOnClickListener {
            if (activeRecording != null) return@setOnClickListener
            // The camera is rebound only on a real change; bindCameraUseCases builds a new
            // VideoCapture with the new target rate.
            if (recordFps != 18) {
                recordFps = 18
                syncFpsUi()
                bindCameraUseCases()
            }
        }
        dialog.findViewById<View>(R.id.fpsCell24).setOnClickListener {
            if (activeRecording != null) return@setOnClickListener
            if (recordFps != 24) {
                recordFps = 24
                syncFpsUi()
                bindCameraUseCases()
            }
        }

        dialog.setOnDismissListener {
            settingsDialog = null
        }
        settingsDialog = dialog
        dialog.show()
    }

    /**
     * Hides the frame and grid overlays and refreshes the focal readout from the current zoom
     * ratio.
     */
    private fun applyComposeFrameMode(mode: ComposeFrameMode) {
        // 构图取景框与网格均不显示
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
        syncFocalForComposeGuide()
    }

    private fun applyGridVisibility() {
        // 网格始终隐藏，不受菜单开关影响
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
    }

    /**
     * Falls back to ratio 1, which shows 28, while no camera or zoom state exists, as at startup
     * before the first bind.
     */
    private fun syncFocalForComposeGuide() {
        val cam = camera
        val zr = cam?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f
        updateFocalLengthByRatio(zr)
    }

    /**
     * The provider future completes asynchronously, and its listener runs on the main thread,
     * where CameraX binding must happen; get() does not block here because the future is already
     * done.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Tries HD and then SD; if neither is supported, the fallback takes the nearest quality below
     * SD, or above it if none is lower.
     */
    private fun buildRecorder(): Recorder {
        // 优先 HD，SD 兜底
        val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.HD, Quality.SD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
        )
        return Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
    }

    /**
     * Builds a new preview and video capture on every call so lens and fps changes take effect;
     * unbindAll drops the previous set before the new one is bound.
     */
    private fun bindCameraUseCases() {
        val provider = cameraProvider ?: return
        val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }
        // A range with equal ends asks the camera for one fixed frame rate.
        val capture = VideoCapture.Builder(buildRecorder()).setTargetFrameRate(android.util.Range(recordFps, recordFps)).build()
        videoCapture = capture
        try {
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, selector, preview, capture)
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // Each zoom change updates the focal readout; the observer is tied to this activity's
            // lifecycle.
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                updateFocalLengthByRatio(zoomState.zoomRatio)
            }
            camera?.cameraControl?.enableTorch(flashTorchOn)
            viewBinding.previewContainer.post {
                syncFocalForComposeGuide()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted result for request 110 starts the camera; every other result, including a
        // denial or an empty result array, shows a toast and finishes the screen.
        if (requestCode == 110 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * The query runs on IO, and the thumbnail is left unchanged when no row matches.
     */
    private fun loadLatestVClassicThumb() {
        lifecycleScope.launch {
            val latestUri = withContext(Dispatchers.IO) { queryLatestCcdMedia() }
            latestUri?.let { loadThumbIntoPreview(it) }
        }
    }

    private fun loadThumbIntoPreview(uri: android.net.Uri) {
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    /**
     * Returns the newest image or video in external storage whose display name matches ccd_%,
     * ordered by DATE_ADDED descending; only the first row is read.
     */
    private fun queryLatestCcdMedia(): android.net.Uri? {
        val projection = arrayOf(
            android.provider.MediaStore.Files.FileColumns._ID,
            android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE
        )
        // In LIKE, the underscore matches any single character, so the pattern accepts any name
        // starting with ccd followed by one character.
        val selection = "${android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ? AND " +
            "(${android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR " +
            "${android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
        val args = arrayOf(
            "ccd_%",
            android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
        contentResolver.query(
            android.provider.MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            args,
            "${android.provider.MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID))
                val type = cursor.getInt(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE))
                // The Files row id is appended to the images or video collection that matches its
                // media type; any other type gives null.
                return when (type) {
                    android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
                        ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
                        ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                    else -> null
                }
            }
        }
        return null
    }

    /**
     * Opens a single-choice video picker that returns as soon as one item is picked; both result
     * callbacks take no action.
     */
    private fun selectVideo() {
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
                override fun onResult(result: ArrayList<LocalMedia>?) {}
                override fun onCancel() {}
            })
    }

    /**
     * Tick callbacks are removed before anything else so no further clock updates are posted; then
     * any recording is stopped, the popup and sheet are closed and the camera is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        tickHandler.removeCallbacks(tickRunnable)
        activeRecording?.stop()
        activeRecording = null
        popupWindow?.dismiss()
        settingsDialog?.dismiss()
        cameraProvider?.unbindAll()
    }
}
