/*
 * Runs a CameraX video-recording screen with a rounded preview cropped to a chosen aspect ratio,
 * pinch zoom, exposure compensation, torch, lens switching and a bottom settings sheet for ratio,
 * resolution, frame rate and audio. The settings live in mutable fields, and each change that
 * affects capture calls bindCameraUseCases. That method rebuilds Preview and VideoCapture under
 * one ViewPort and rebinds them to the lifecycle, so a change takes effect only through that
 * rebind. startCamera must store the ProcessCameraProvider first, or binding returns early.
 * Recording writes an MP4 into MediaStore and drives an on-screen clock through a main-thread
 * Handler. When a recording finalizes, and on every resume, the thumbnail is refreshed from the
 * newest ccd_ media.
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
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Range
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.melretra.ccd.databinding.ActOriginVLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OriginalVActivity : LibBaseActivity() {
    private lateinit var viewBinding: ActOriginVLayoutBinding

    /**
     * Preview and recording ratios given as portraitW:portraitH. bindCameraUseCases turns these
     * two numbers into the ViewPort Rational, and applyAspectRatio sizes previewContainer from
     * them; label is only chip text.
     */
    enum class AspectRatio(val label: String, val portraitW: Int, val portraitH: Int) {
        R_1_1("1:1", 1, 1),
        R_5_4("5:4", 4, 5),
        R_4_3("4:3", 3, 4),
        R_7_5("7:5", 5, 7),
        R_3_2("3:2", 2, 3),
    }

    /**
     * Maps each settings chip to the CameraX Quality that buildRecorder puts first in its ordered
     * list. UHD_4K also blocks the 120 fps choice in the settings sheet.
     */
    enum class ResolutionLevel(val label: String, val quality: Quality) {
        UHD_4K("4K", Quality.UHD),
        FHD_HD("HD", Quality.FHD),
        HD_720P("720P", Quality.HD),
    }

    /**
     * Null until the provider future completes in startCamera; bindCameraUseCases returns silently
     * while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every bind; startVideoRecording shows a toast and refuses to start while it is
     * null.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from start() until the Finalize event. The shutter toggles on it, and every
     * settings click and lens switch is refused while it is set.
     */
    private var activeRecording: Recording? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Kept across rebinds and applied again to each newly bound camera.
     */
    private var flashTorchOn = false
    private var currentRatio = AspectRatio.R_5_4
    private var currentResolution = ResolutionLevel.UHD_4K
    /**
     * The order here is the chip order in the settings sheet. Each value becomes a fixed
     * Range(fps, fps) target when binding.
     */
    private val supportedFps = intArrayOf(120, 60, 50, 48, 30, 25)
    private var currentFps = 60
    private var audioEnabled = true
    /**
     * Latest bound camera. Zoom and exposure calls return early while it is null, and the torch
     * call is skipped.
     */
    private var camera: Camera? = null
    private lateinit var scaleGestureDetector: ScaleGestureDetector

    private var popupWindow: PopupWindow? = null
    private var settingsDialog: Dialog? = null

    override fun getLayoutId(): View? {
        viewBinding = ActOriginVLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.tvFocalLength.text = formatRecordingClock(0)
        // Posted because previewArea has no size yet during creation; applyAspectRatio reposts
        // again if the size is still zero.
        viewBinding.previewArea.post { applyAspectRatio(currentRatio) }

        // Camera and audio are both requested up front. onRequestPermissionsResult starts the
        // camera as long as the camera permission is held.
        if (hasRequiredPermissions()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                REQ_PERMS,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume so that media saved while the screen was away shows in the
        // thumbnail.
        loadLatestThumb()
    }

    /**
     * Splits the total into whole minutes and remaining seconds, with no wrap into hours: 125
     * gives "02:05" and 3725 gives "62:05".
     */
    private fun formatRecordingClock(totalSec: Int): String {
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format(Locale.US, "%02d:%02d", m, s)
    }

    private val tickHandler = Handler(Looper.getMainLooper())
    /**
     * Wall-clock start of the current recording in ms, or -1 when there is none. tickRunnable
     * stops rescheduling itself once it reads a negative value.
     */
    private var recordingStartedAtMs = -1L

    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    private val recordInnerSquareCornerPx: Float by lazy {
        (6f * resources.displayMetrics.density)
    }
    private val recordInnerInsetPx: Int by lazy {
        (10f * resources.displayMetrics.density).roundToInt()
    }
    /**
     * Corner radius last drawn by the record-button animation. -1 means no animation has run yet,
     * so the starting radius is derived from the view's size instead.
     */
    private var takePictureCornerRadiusPx: Float = -1f
    private var recordButtonAnimator: ValueAnimator? = null

    /**
     * Clips the preview and its container to the same rounded rect. The rect is built from the
     * view's size each time the outline is asked for, so it follows later resizes from
     * applyAspectRatio. FILL_CENTER fills that area by cropping instead of letterboxing.
     */
    private fun setupPreviewRoundedCorners() {
        val r = resources.getDimension(R.dimen.preview_corner_radius)
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        viewBinding.previewView.scaleType = PreviewView.ScaleType.FILL_CENTER
        val roundOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, r)
            }
        }
        viewBinding.previewView.outlineProvider = roundOutline
        viewBinding.previewView.clipToOutline = true
        viewBinding.previewContainer.outlineProvider = roundOutline
        viewBinding.previewContainer.clipToOutline = true
    }

    private fun setupPinchZoom() {
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Each gesture event multiplies the current zoom by the event's factor, so a
                // series of small factors compounds over one pinch.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    zoomCamera(detector.scaleFactor)
                    return true
                }
            },
        )

        // The camera is passed as a lambda, so the helper can read whichever camera the latest
        // bind stored rather than the null present at setup.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector,
            { camera },
        )
    }

    /**
     * Reads the last published zoom state: a ratio of 2.0 with a factor of 1.1 asks for 2.2,
     * clamped to the camera's min and max. Returns without zooming before the first bind or before
     * any zoom state exists.
     */
    private fun zoomCamera(scaleFactor: Float) {
        val info = camera?.cameraInfo ?: return
        val zoomState = info.zoomState.value ?: return
        val current = zoomState.zoomRatio
        val minZoom = zoomState.minZoomRatio
        val maxZoom = zoomState.maxZoomRatio
        val next = (current * scaleFactor).coerceIn(minZoom, maxZoom)
        camera?.cameraControl?.setZoomRatio(next)
    }

    /**
     * Scales BASE_FOCAL_MM by the zoom ratio, so ratio 2.0 shows 56. Called from the zoomState
     * observer set up in bindCameraUseCases.
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        val mm = (BASE_FOCAL_MM * zoomRatio).roundToInt()
        viewBinding.tvTemp.text = "$mm"
    }

    private fun setupLightClick() {
        viewBinding.lightClick.setOnClickListener {
            // The exposure row takes the place of the mode row, and btnExposureBack swaps them
            // back.
            viewBinding.modeActionRow.visibility = View.GONE
            viewBinding.exposureControlRow.visibility = View.VISIBLE
        }
        viewBinding.btnExposureBack.setOnClickListener {
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.VISIBLE
        }
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Skips progress changes made in code, so only user drags alter exposure.
                    if (!fromUser) return
                    val cam = camera ?: return
                    val state = cam.cameraInfo.exposureState ?: return
                    val range = state.exposureCompensationRange
                    val min = range.lower
                    val max = range.upper
                    // 进度 0..200 线性映射到曝光补偿范围
                    val ev = (min + (max - min) * progress / 200f).roundToInt()
                    cam.cameraControl.setExposureCompensationIndex(ev)
                    // Positive indexes get an explicit plus sign; zero and negatives print as they
                    // are.
                    viewBinding.tvLightValue.text = if (ev > 0) "+$ev" else "$ev"
                    updateLightClickStyle(ev)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            },
        )
    }

    /**
     * Any non-zero index switches the button to the white highlighted style; zero restores the
     * dark default.
     */
    private fun updateLightClickStyle(evIndex: Int) {
        if (evIndex != 0) {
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
     * Builds a fresh menu on each call and measures it unconstrained to learn its size. It then
     * places the menu with its right edge 38dp from the screen edge and its top 8dp below the more
     * button.
     */
    private fun showTopMorePopup() {
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        // 隐藏不需要的项
        popupView.findViewById<View>(R.id.btnGridToggle).visibility = View.GONE

        // 设置项 → 跳转设置页
        popupView.findViewById<FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        // 全屏项：仅展示，禁用点击
        val modeItem = popupView.findViewById<View>(R.id.btnModeFullscreen)
        popupView.findViewById<ImageView>(R.id.typeImage).setImageResource(R.drawable.qp_image)
        popupView.findViewById<TextView>(R.id.tvZoomModeLabel).text = "全屏"
        // The fullscreen item is shown dimmed and does not respond to clicks.
        modeItem.isClickable = false
        modeItem.isFocusable = false
        modeItem.alpha = 0.55f

        // Measured before showing because the x offset needs the popup's width.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val margin = (38 * resources.displayMetrics.density).toInt()
        val x = resources.displayMetrics.widthPixels - popupView.measuredWidth - margin

        val anchorLocation = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(anchorLocation)
        val y = anchorLocation[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Dismisses any earlier popup, so at most one is open.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, x, y)
        }
    }

    private fun setupButtons() {
        // Opens RemoteControlActivity only when PermissionUtils reports the camera permissions as
        // granted.
        viewBinding.tvTitle.setOnClickListener() {
            val requiredPermissions = Constants.cameraPermissions
            if (PermissionUtils.checkAndRequestPermissions(this, requiredPermissions, true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.btnGallery.setOnClickListener {
            selectVideo()
        }
        viewBinding.setClick.setOnClickListener {
            showRecordSettingsSheet()
        }
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }

        // Works as a toggle keyed on activeRecording.
        viewBinding.btnShutter.setOnClickListener {
            if (activeRecording != null) {
                stopVideoRecording()
            } else {
                startVideoRecording()
            }
        }

        viewBinding.btnFlash.setOnClickListener {
            // The flag flips even with no bound camera. bindCameraUseCases then applies it to the
            // next camera.
            flashTorchOn = !flashTorchOn
            viewBinding.btnFlash.setImageResource(
                if (flashTorchOn) R.drawable.flash_on else R.drawable.flash_off,
            )
            camera?.cameraControl?.enableTorch(flashTorchOn)
        }

        viewBinding.btnSwitchCamera.setOnClickListener {
            // Refused while recording because bindCameraUseCases unbinds all use cases.
            if (activeRecording != null) {
                Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            // The torch is turned off in state and icon before rebinding, so the new camera starts
            // with it off.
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
     * Morphs the record button between a full circle and an inset rounded square over 220 ms. It
     * retries after layout if the view has no size yet. It starts from the current margin and the
     * last drawn radius and cancels the previous animator, so a reversal partway through continues
     * from where it stopped.
     */
    private fun animateTakePictureRecordState(recording: Boolean) {
        val takePictureView = viewBinding.takePictureView
        if (takePictureView.width == 0 || takePictureView.height == 0) {
            takePictureView.post { animateTakePictureRecordState(recording) }
            return
        }
        // Reuses the background when it is a GradientDrawable, mutated so that radius changes stay
        // on this view's copy. Otherwise it installs a new rectangle with the circle radius.
        val bg: GradientDrawable = takePictureView.background?.mutate() as? GradientDrawable ?: run {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#E53935"))
                cornerRadius = estimateCircleCornerRadius(takePictureView, inset = 0)
                takePictureView.background = this
            }
        }

        val lp = takePictureView.layoutParams as FrameLayout.LayoutParams
        val fromMargin = lp.leftMargin
        // While recording, the button is inset by 10dp on every side.
        val toMargin = if (recording) recordInnerInsetPx else 0
        val fromCornerRadius = if (takePictureCornerRadiusPx >= 0f) {
            takePictureCornerRadiusPx
        } else {
            estimateCircleCornerRadius(takePictureView, inset = fromMargin)
        }
        // With a 200px idle circle, starting to record moves the radius from 100 to 6dp. Stopping
        // moves it back to the circle radius for a zero inset.
        val toCornerRadius = if (recording) recordInnerSquareCornerPx else estimateCircleCornerRadius(takePictureView, inset = toMargin)

        recordButtonAnimator?.cancel()
        recordButtonAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { anim ->
                val t = anim.animatedFraction
                // Margin and radius use the same fraction, so size and shape change together.
                // layoutParams is reassigned on each frame so the new margins are laid out.
                val m = (fromMargin + (toMargin - fromMargin) * t).roundToInt()
                lp.setMargins(m, m, m, m)
                takePictureView.layoutParams = lp

                val cornerR = fromCornerRadius + (toCornerRadius - fromCornerRadius) * t
                bg.cornerRadius = cornerR
                takePictureCornerRadiusPx = cornerR
            }
            start()
        }
    }

    /**
     * Returns half the smaller side of the parent's content area after removing the inset from
     * both sides, which rounds a square into a circle. For example, 200x180 content with inset 10
     * gives min(180, 160) / 2 = 80. Negative sizes clamp to 0, and without a View parent the
     * view's own size is used.
     */
    private fun estimateCircleCornerRadius(view: View, inset: Int): Float {
        // 以父容器去除内边距后的可用尺寸求圆角半径
        val parent = view.parent as? View
        val availW = if (parent != null) parent.width - parent.paddingLeft - parent.paddingRight else view.width
        val availH = if (parent != null) parent.height - parent.paddingTop - parent.paddingBottom else view.height
        val w = (availW - inset * 2).coerceAtLeast(0)
        val h = (availH - inset * 2).coerceAtLeast(0)
        return (min(w, h) / 2f)
    }

    private fun startVideoRecording() {
        val vc = videoCapture ?: run {
            Toast.makeText(this, "摄像头未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        // A second start while a recording is active is ignored.
        if (activeRecording != null) return

        // The ccd_ prefix is what queryLatestCcdMedia matches on. The timestamp uses the default
        // locale and has one-second resolution.
        val recordingName = "ccd_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())}.mp4"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, recordingName)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }

        val outputOptions = MediaStoreOutputOptions.Builder(
            contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        ).setContentValues(values).build()

        // Audio is attached only if it is enabled in settings and the permission is held at this
        // moment; otherwise the file is recorded without sound.
        val recorder = vc.output.prepareRecording(this, outputOptions)
        if (audioEnabled && hasAudioPermission()) {
            recorder.withAudioEnabled()
        }

        // Events are delivered on the main executor, so the view updates below run on the UI
        // thread.
        activeRecording = recorder.start(ContextCompat.getMainExecutor(this)) { event ->
            when (event) {
                is VideoRecordEvent.Start -> {
                    recordingStartedAtMs = System.currentTimeMillis()
                    // Removing before posting keeps a single ticking chain, even if a Start
                    // arrives while one is already running.
                    tickHandler.removeCallbacks(tickRunnable)
                    tickHandler.post(tickRunnable)
                    setRecordButtonRecording(true)
                }
                is VideoRecordEvent.Finalize -> {
                    // Finalize comes after both success and failure. It is the only place that
                    // clears activeRecording and resets the clock, the button shape and the saving
                    // overlay.
                    activeRecording = null
                    recordingStartedAtMs = -1L
                    tickHandler.removeCallbacks(tickRunnable)
                    viewBinding.tvFocalLength.text = formatRecordingClock(0)
                    setRecordButtonRecording(false)
                    showSavingOverlay(false)
                    viewBinding.btnShutter.isEnabled = true
                    if (event.hasError()) {
                        val cause = event.cause?.message ?: "未知错误"
                        Toast.makeText(this, "录像失败: $cause", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "视频已保存", Toast.LENGTH_SHORT).show()
                        val uri = event.outputResults.outputUri
                        if (!isDestroyed) {
                            // An EMPTY output URI falls back to querying MediaStore for the newest
                            // ccd_ item. The isDestroyed check keeps Glide from loading into a
                            // destroyed activity.
                            if (uri != Uri.EMPTY) loadThumbIntoPreview(uri) else loadLatestThumb()
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Updates the clock every 250 ms from the elapsed wall time, so the seconds stay correct even
     * when posts run late; for example, 61,800 ms elapsed prints 01:01. It stops once
     * recordingStartedAtMs is back at -1.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val t0 = recordingStartedAtMs
            if (t0 < 0L) return
            val sec = ((System.currentTimeMillis() - t0) / 1000L).toInt()
            viewBinding.tvFocalLength.text = formatRecordingClock(sec)
            tickHandler.postDelayed(this, 250L)
        }
    }

    /**
     * Shows the saving overlay at once; the rest of the cleanup waits for the Finalize event.
     */
    private fun stopVideoRecording() {
        showSavingOverlay(true)
        activeRecording?.stop()
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Fits the largest container of the ratio inside previewArea by comparing cross products in
     * Long, which needs no division and cannot overflow Int. For 1080x1600 with R_4_3 (3, 4), 4320
     * <= 4800, so the width stays 1080 and the height becomes 1440. For 1080x1200, 4320 > 3600, so
     * the height stays 1200 and the width becomes 900 after integer division.
     */
    private fun applyAspectRatio(ratio: AspectRatio) {
        val previewArea = viewBinding.previewArea
        val previewContainer = viewBinding.previewContainer
        // 在预览区域内按比例求出最大的容器尺寸
        val applyRatio = {
            val availW = previewArea.width
            val availH = previewArea.height
            val targetW: Int
            val targetH: Int
            if (availW.toLong() * ratio.portraitH <= availH.toLong() * ratio.portraitW) {
                targetW = availW
                targetH = availW * ratio.portraitH / ratio.portraitW
            } else {
                targetH = availH
                targetW = availH * ratio.portraitW / ratio.portraitH
            }
            val lp = previewContainer.layoutParams
            lp.width = targetW
            lp.height = targetH
            previewContainer.layoutParams = lp
        }
        // Sizes are zero before layout, so the work is deferred by one post.
        if (previewArea.width != 0 && previewArea.height != 0) {
            applyRatio()
        } else {
            previewArea.post { applyRatio() }
        }
    }

    /**
     * Builds the sheet from scratch on each open, inflating one chip per ratio, resolution and fps
     * and keeping them in maps keyed by value. The local sync functions set badges and dimming
     * from the activity fields. Clicks update those fields and rebind the camera where capture is
     * affected. Returns early if the sheet is already showing.
     */
    private fun showRecordSettingsSheet() {
        if (settingsDialog?.isShowing == true) return
        val dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_origin_v_record_settings, Gravity.BOTTOM)
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        val ratioRow = dialog.findViewById<LinearLayout>(R.id.ratioRow)
        val resolutionRow = dialog.findViewById<LinearLayout>(R.id.resolutionRow)
        val fpsRow = dialog.findViewById<LinearLayout>(R.id.fpsRow)
        val audioCellMute = dialog.findViewById<View>(R.id.audioCellMute)
        val audioCellOn = dialog.findViewById<View>(R.id.audioCellOn)
        val audioBadgeMute = dialog.findViewById<ImageView>(R.id.audioBadgeMute)
        val audioBadgeOn = dialog.findViewById<ImageView>(R.id.audioBadgeOn)

        val ratioCells = mutableMapOf<AspectRatio, View>()
        val ratioBadges = mutableMapOf<AspectRatio, ImageView>()
        val resolutionCells = mutableMapOf<ResolutionLevel, View>()
        val resolutionBadges = mutableMapOf<ResolutionLevel, ImageView>()
        val fpsCells = mutableMapOf<Int, View>()
        val fpsBadges = mutableMapOf<Int, ImageView>()
        val fpsLabels = mutableMapOf<Int, TextView>()

        val inflater = LayoutInflater.from(this)

        AspectRatio.values().forEachIndexed { index, ratio ->
            val cell = inflater.inflate(R.layout.popup_origin_v_record_settings_chip, ratioRow, false)
            // Destructures the chip's root, label and badge, found by id inside the inflated cell.
            val (root, label, badge) = cell.chipParts()
            label.text = ratio.label
            cell.layoutParams = (cell.layoutParams as LinearLayout.LayoutParams).apply {
                // Every chip after the first gets a 10dp start margin.
                if (index > 0) marginStart = (10 * resources.displayMetrics.density).toInt()
            }
            ratioRow.addView(cell)
            ratioCells[ratio] = root
            ratioBadges[ratio] = badge
        }

        ResolutionLevel.values().forEachIndexed { index, level ->
            val cell = inflater.inflate(R.layout.popup_origin_v_record_settings_chip, resolutionRow, false)
            val (root, label, badge) = cell.chipParts()
            label.text = level.label
            cell.layoutParams = (cell.layoutParams as LinearLayout.LayoutParams).apply {
                if (index > 0) marginStart = (10 * resources.displayMetrics.density).toInt()
            }
            resolutionRow.addView(cell)
            resolutionCells[level] = root
            resolutionBadges[level] = badge
        }

        supportedFps.forEachIndexed { index, fps ->
            val cell = inflater.inflate(R.layout.popup_origin_v_record_settings_chip, fpsRow, false)
            val (root, label, badge) = cell.chipParts()
            label.text = fps.toString()
            cell.layoutParams = (cell.layoutParams as LinearLayout.LayoutParams).apply {
                if (index > 0) marginStart = (10 * resources.displayMetrics.density).toInt()
            }
            fpsRow.addView(cell)
            fpsCells[fps] = root
            fpsBadges[fps] = badge
            fpsLabels[fps] = label
        }

        fun syncRatioUi() {
            ratioBadges.forEach { (ratio, badge) ->
                badge.visibility = if (ratio == currentRatio) View.VISIBLE else View.GONE
            }
        }

        fun syncResolutionUi() {
            resolutionBadges.forEach { (resolution, badge) ->
                badge.visibility = if (resolution == currentResolution) View.VISIBLE else View.GONE
            }
        }

        // Marks the selected rate and dims the 120 chip while the resolution is UHD_4K. The dimmed
        // chip still takes clicks, but its handler ignores them.
        fun syncFpsUi() {
            val fps120Disabled = currentResolution == ResolutionLevel.UHD_4K
            fpsBadges.forEach { (fps, badge) -> badge.visibility = if (fps == currentFps) View.VISIBLE else View.GONE }
            fpsLabels.forEach { (fps, label) -> label.alpha = if (fps == 120 && fps120Disabled) 0.35f else 1f }
            fpsCells.forEach { (fps, cell) -> cell.alpha = if (fps == 120 && fps120Disabled) 0.55f else 1f }
        }

        fun syncAudioUi() {
            audioBadgeMute.visibility = if (audioEnabled) View.GONE else View.VISIBLE
            audioBadgeOn.visibility = if (audioEnabled) View.VISIBLE else View.GONE
        }

        syncRatioUi()
        syncResolutionUi()
        syncFpsUi()
        syncAudioUi()

        // A ratio change resizes the container at once and then rebinds, so the ViewPort crop
        // matches the new shape.
        ratioCells.forEach { (ratio, cell) ->
            cell.setOnClickListener {
                if (activeRecording != null) {
                    Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (currentRatio == ratio) return@setOnClickListener
                currentRatio = ratio
                applyAspectRatio(ratio)
                syncRatioUi()
                bindCameraUseCases()
            }
        }

        ResolutionLevel.values().forEach { level ->
            val cell = resolutionCells[level] ?: return@forEach
            cell.setOnClickListener {
                if (activeRecording != null) {
                    Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (currentResolution == level) return@setOnClickListener
                currentResolution = level
                // Switching to 4K while 120 is selected drops the rate to 60 before syncing and
                // rebinding.
                if (currentResolution == ResolutionLevel.UHD_4K && currentFps == 120) {
                    currentFps = 60
                }
                syncResolutionUi()
                syncFpsUi()
                bindCameraUseCases()
            }
        }

        supportedFps.forEach { fps ->
            val cell = fpsCells[fps] ?: return@forEach
            cell.setOnClickListener {
                if (activeRecording != null) {
                    Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // 120 is refused while 4K is selected, which matches the dimmed look from
                // syncFpsUi.
                if (fps == 120 && is120Disabled()) return@setOnClickListener
                if (currentFps == fps) return@setOnClickListener
                currentFps = fps
                syncFpsUi()
                bindCameraUseCases()
            }
        }

        // The audio choice needs no rebind because it is read only when a recording starts.
        audioCellMute.setOnClickListener {
            if (activeRecording != null) {
                Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            audioEnabled = false
            syncAudioUi()
        }
        audioCellOn.setOnClickListener {
            if (activeRecording != null) {
                Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Requests audio permission if it is missing but marks audio on anyway;
            // startVideoRecording checks the permission again. The result arrives in
            // onRequestPermissionsResult under REQ_PERMS, which starts the camera again when the
            // camera permission is held.
            if (!hasAudioPermission()) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQ_PERMS,
                )
            }
            audioEnabled = true
            syncAudioUi()
        }

        // Clearing the reference on dismiss lets the next click build a new sheet.
        dialog.setOnDismissListener { settingsDialog = null }
        settingsDialog = dialog
        dialog.show()
    }

    private fun is120Disabled(): Boolean = currentResolution == ResolutionLevel.UHD_4K

    private fun View.chipParts(): Triple<View, TextView, ImageView> {
        val root = findViewById<View>(R.id.chipRoot)
        val label = findViewById<TextView>(R.id.chipLabel)
        val badge = findViewById<ImageView>(R.id.chipBadge)
        return Triple(root, label, badge)
    }

    /**
     * Fetches the provider asynchronously and binds on the main thread once it is ready.
     */
    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener(
            {
                cameraProvider = providerFuture.get()
                bindCameraUseCases()
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    /**
     * Builds an ordered quality list that starts with the chosen level and then adds FHD, HD and
     * SD, without duplicates. UHD_4K gives UHD, FHD, HD, SD, and FHD_HD gives FHD, HD, SD. The
     * fallback strategy relative to SD covers devices that support none of them.
     */
    private fun buildRecorder(): Recorder {
        val quality = currentResolution.quality
        val selector = QualitySelector.fromOrderedList(
            listOfNotNull(quality, Quality.FHD, Quality.HD, Quality.SD).distinct(),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD),
        )
        return Recorder.Builder()
            .setQualitySelector(selector)
            .build()
    }

    /**
     * Rebuilds preview and video capture for the current lens, rotation, resolution, fps and
     * ratio, and groups them under one ViewPort so both are cropped the same way. The new group
     * then replaces whatever was bound.
     */
    private fun bindCameraUseCases() {
        val provider = cameraProvider ?: return
        val selector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        // Falls back to ROTATION_0 when the preview view is not yet attached to a display.
        val targetRotation = viewBinding.previewView.display?.rotation ?: Surface.ROTATION_0
        val preview = Preview.Builder()
            .setTargetRotation(targetRotation)
            .build()
            .also { it.setSurfaceProvider(viewBinding.previewView.surfaceProvider) }

        val recorder = buildRecorder()
        val captureBuilder = VideoCapture.Builder(recorder)
            .setTargetRotation(targetRotation)
        // A frame rate the builder rejects is ignored, and the capture is built without a fixed
        // rate.
        runCatching {
            captureBuilder.setTargetFrameRate(Range(currentFps, currentFps))
        }
        videoCapture = captureBuilder.build()

        // FILL_CENTER crops the camera output to portraitW:portraitH around the center.
        val viewPort = ViewPort.Builder(
            Rational(currentRatio.portraitW, currentRatio.portraitH),
            targetRotation,
        ).setScaleType(ViewPort.FILL_CENTER).build()

        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(viewPort)
            .addUseCase(preview)
            .addUseCase(videoCapture!!)
            .build()

        try {
            // Earlier use cases are unbound first, so only this group stays bound.
            provider.unbindAll()
            val cam = provider.bindToLifecycle(this, selector, useCaseGroup)
            camera = cam
            // Existing observers are removed before adding one, so repeated binds do not leave
            // more than one observer on this zoom state.
            cam.cameraInfo.zoomState.removeObservers(this)
            cam.cameraInfo.zoomState.observe(this) { zoomState ->
                updateFocalLengthByRatio(zoomState.zoomRatio)
            }
            // The stored torch state is applied to the newly bound camera.
            cam.cameraControl.enableTorch(flashTorchOn)
        } catch (e: Exception) {
            // A bind failure ends in a toast and leaves the camera field as it was.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED

    private fun hasAudioPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Both permissions must be held for the camera to start without asking.
     */
    private fun hasRequiredPermissions(): Boolean = hasCameraPermission() && hasAudioPermission()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera permission decides here: without it the activity closes, and with it the
        // camera starts even if audio was refused.
        if (requestCode == REQ_PERMS) {
            if (hasCameraPermission()) {
                startCamera()
            } else {
                Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * Queries on the IO dispatcher and loads the result back on the lifecycle scope's main thread.
     * Nothing changes when no match is found.
     */
    private fun loadLatestThumb() {
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) {
                queryLatestCcdMedia()
            }
            uri?.let { loadThumbIntoPreview(it) }
        }
    }

    /**
     * Center-crops into the thumbnail and rounds its corners with the preview corner radius.
     */
    private fun loadThumbIntoPreview(uri: Uri) {
        val roundedCorners = RoundedCorners(thumbCornerRadiusPx)
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), roundedCorners))
            .into(viewBinding.thumbPreview)
    }

    /**
     * Searches the external files table for images or videos whose display name starts with ccd_,
     * newest DATE_ADDED first. The top row becomes an Images or Video content URI. Returns null if
     * the query returns no cursor, nothing matches, or the type is neither.
     */
    private fun queryLatestCcdMedia(): Uri? {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
        )
        val selection = "${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ? AND " +
            "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR " +
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
        val args = arrayOf(
            "ccd_%",
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
        )
        val sort = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        val cursor = contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            args,
            sort,
        ) ?: return null

        cursor.use {
            if (!it.moveToFirst()) return null
            val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
            val mediaType = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))
            return when (mediaType) {
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                }
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                }
                else -> null
            }
        }
    }
    /**
     * Opens a single-choice gallery of videos only, shown in portrait, that returns as soon as one
     * item is picked.
     */
    private fun selectVideo() {
        // 进入相册 选择视频
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())     // 全部.ofAll()视频.ofVideo()图片.ofImage()音频.ofAudio()
            .setImageEngine(GlideEngine.createGlideEngine())    // 设置图片加载引擎
            .setSelectorUIStyle(PictureSelectorStyle()) // 相册主题
            .setMaxSelectNum(1)             // 设置最大选择数量
            .setMinSelectNum(1)
            .setImageSpanCount(4)           // 每行显示个数 int
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)        // 设置横竖屏
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDirectReturnSingle(true)         // 单选 返回的同时关闭选择页面
            .isDisplayCamera(false)
            .isSelectZoomAnim(true)         // 图片列表点击 缩放效果
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) = Unit
                override fun onCancel() = Unit
            })
    }

    /**
     * Stops the ticker and any recording, closes the popup and the sheet, and unbinds all camera
     * use cases.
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

    companion object {
        /**
         * Shared by the startup request and the audio request from the settings sheet.
         */
        private const val REQ_PERMS = 110
        private const val BASE_FOCAL_MM = 28f
        /**
         * Starts this screen with no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, OriginalVActivity::class.java))
        }
    }
}
