/*
 * Shows a CameraX preview and records MP4 video into the shared media store, with exposure, zoom,
 * torch, lens and frame-rate controls around it. onBaseCreate wires the views and gestures, then
 * either starts the camera or asks for the camera permission. startCamera fetches the process
 * camera provider, and bindCameraUseCases rebinds a preview and a VideoCapture that share a 9:16
 * viewport; it runs again whenever the lens or frame rate changes. The shutter toggles
 * startVideoRecording and stopVideoRecording, and their recorder events drive the elapsed-time
 * ticker, the button morph and the saving overlay. activeRecording is the shared state that blocks
 * lens and fps changes while a recording is running.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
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
import com.melretra.ccd.databinding.ActVFunSLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VFunSActivity : LibBaseActivity() {

    companion object {
        /**
         * Request code for the CAMERA request made in onBaseCreate; onRequestPermissionsResult
         * starts the camera only when a result carries this code.
         */
        private const val REQUEST_CAMERA_PERMISSION = 110
        /** 用于将取景比例换算为常见等效焦距（mm），仅作展示 */
        private const val BASE_FOCAL_MM = 28f

        /**
         * Launches the screen with a plain explicit intent that carries no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VFunSActivity::class.java))
        }
    }

    private lateinit var viewBinding: ActVFunSLayoutBinding

    /**
     * Stays null until the provider future in startCamera completes; until then bindCameraUseCases
     * returns without doing anything.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind; startVideoRecording records through whichever instance the last bind
     * built.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Result of the last bind that succeeded; zoom, torch, exposure and TapFocusHelper all read
     * it, so they do nothing before the first bind.
     */
    private var camera: Camera? = null
    /**
     * Non-null from the start call until the Finalize event; the shutter, lens switch and fps
     * cells test it to tell whether a recording is running.
     */
    private var activeRecording: Recording? = null

    /**
     * Read only when the camera is bound, so a change takes effect only through the
     * bindCameraUseCases call that follows it.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /** 录像输出帧率，与 CameraX [VideoCapture.Builder.setTargetFrameRate] 一致 */
    private var recordFps = 24

    /**
     * Reapplied to the camera after every bind and reset to false when the lens is switched.
     */
    private var flashTorchOn = false
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Bound to the main looper so the ticker can write to views directly.
     */
    private val tickHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no recording is running; the ticker stops rescheduling itself when it reads a
     * negative value.
     */
    private var recordingStartedAtMs: Long = -1L
    /**
     * Reposts itself every 250 ms while a recording runs. Polling four times a second keeps the
     * shown clock within a quarter second of each real second boundary.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (recordingStartedAtMs < 0) return
            // Integer division truncates, so 61,900 ms elapsed becomes 61 s and shows as 01:01.
            val elapsedSec = ((System.currentTimeMillis() - recordingStartedAtMs) / 1000).toInt()
            viewBinding.tvFocalLength.text = formatRecordingClock(elapsedSec)
            tickHandler.postDelayed(this, 250)
        }
    }

    /**
     * Toggled by the grid button in the more-menu popup.
     */
    private var showGridLines = false
    /**
     * Kept so that a new popup can dismiss the old one and onDestroy can close whatever is still
     * open.
     */
    private var popupWindow: PopupWindow? = null
    private var settingsDialog: Dialog? = null
    /**
     * Lazy because resources can only be read once the activity has a context; the same dimension
     * rounds the preview corners.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }
    /**
     * Corner radius the shutter takes while recording: 6 dp, which is 18 px at density 3.
     */
    private val recordInnerSquareCornerPx: Float by lazy {
        val density = resources.displayMetrics.density
        6f * density
    }
    /**
     * Margin applied on all four sides of the shutter while recording: 10 dp, so density 2.75
     * gives 27.5, rounded to 28 px.
     */
    private val recordInnerInsetPx: Int by lazy {
        val density = resources.displayMetrics.density
        (10f * density).roundToInt()
    }

    /** 拍摄按钮当前圆角半径；小于 0 表示尚未做过动画 */
    private var takePictureCornerRadiusPx = -1f

    /**
     * Kept so that a new state change can cancel a running animation; otherwise two animators
     * would fight over the same margins and radius.
     */
    private var recordButtonAnimator: ValueAnimator? = null

    /**
     * Inflates the view binding and returns its root as the content view; every other method reads
     * viewBinding, so they depend on this having run first.
     */
    override fun getLayoutId(): View {
        viewBinding = ActVFunSLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /** 将录制秒数格式化为 MM:SS。 */
    private fun formatRecordingClock(totalSec: Int): String {
        // For example, 125 s gives m=2, s=5 and shows 02:05; minutes are not capped, so 3600 s
        // shows 60:00. Locale.US keeps the digits in ASCII.
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format(Locale.US, "%02d:%02d", m, s)
    }

    /**
     * Hides the zoom frame and the grid overlay, then refreshes the focal label from the current
     * zoom, which reads as 28 while no camera is bound.
     */
    private fun applyDefaultPreviewChrome() {
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
        syncFocalForComposeGuide()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPinchZoom() {
        // onScale receives the change since the previous scale event, so zoomCamera multiplies it
        // into the current ratio step by step.
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    zoomCamera(detector.scaleFactor)
                    return true
                }
            },
        )
        // 点按对焦与双指缩放统一交给 TapFocusHelper 绑定在预览容器上
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!,
        ) { camera }
    }

    private fun zoomCamera(scaleFactor: Float) {
        // Does nothing when no camera is bound yet or when the zoom state has no value. For
        // example, a ratio of 2.0 and a factor of 1.1 give 2.2, which is then clamped to the
        // camera's min and max.
        camera?.let {
            val zoomState = it.cameraInfo.zoomState.value ?: return
            val newZoomRatio = (zoomState.zoomRatio * scaleFactor).coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
            // 调用相机控制器设置缩放比例
            it.cameraControl.setZoomRatio(newZoomRatio)
        }
    }

    /**
     * 按当前 [zoomRatio] 估算顶栏焦段数字（以 28mm 为基准）。
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // For example, a zoom ratio of 1.5 gives 28 × 1.5 = 42, and 0.6 gives 16.8, which rounds
        // to 17.
        viewBinding.tvTemp.text = (BASE_FOCAL_MM * zoomRatio).roundToInt().toString()
    }

    private fun setupLightClick() {
        // The exposure control swaps with the mode row, so only one of the two rows is visible at
        // a time.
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
                // Changes made from code are ignored, so only a drag by the user changes the
                // compensation.
                if (!fromUser) return
                camera?.cameraInfo?.exposureState?.let { exposureState ->
                    val range = exposureState.exposureCompensationRange
                    val lower = range.lower
                    val upper = range.upper
                    // progress 0..200, map to lower..upper
                    val index = (lower + (upper - lower) * progress / 200f).roundToInt()
                    camera?.cameraControl?.setExposureCompensationIndex(index)
                    // Positive indexes get an explicit plus sign; zero shows as 0.
                    viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"
                    updateLightClickStyle(index)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Any nonzero compensation shows the control highlighted with a white background and black
     * text; zero returns it to the dark default style.
     */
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

    /**
     * 更多：弹出菜单（设置 / 网格）。
     */
    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener { showTopMorePopup() }
    }

    private fun showTopMorePopup() {
        // The menu is inflated anew on each open, so its icons and listeners always start from the
        // code below.
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val btnGridToggle = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        btnGridToggle.visibility = View.GONE
        popupView.findViewById<View>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        btnGridToggle.setOnClickListener {
            showGridLines = !showGridLines
            iconGrid.setImageResource(
                if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default,
            )
            applyGridVisibility()
        }
        // The fullscreen entry is only a dimmed label: clicks and focus are turned off and its
        // alpha is lowered.
        val btnModeFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        typeImage.setImageResource(R.drawable.qp_image)
        tvZoomModeLabel.text = "全屏"
        btnModeFullscreen.isClickable = false
        btnModeFullscreen.isFocusable = false
        btnModeFullscreen.alpha = 0.55f

        // Measured with UNSPECIFIED before it is shown so that its width is known and the popup
        // can be right-aligned.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        popupView.measure(spec, spec)
        // Right-aligns the popup 38 dp from the screen edge. For example, at density 3 a 1080 px
        // screen and a 400 px popup give x = 1080 - 400 - 114 = 566.
        val marginPx = (38 * resources.displayMetrics.density).toInt()
        val x = resources.displayMetrics.widthPixels - popupView.measuredWidth - marginPx
        val loc = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(loc)
        // Places the popup 8 dp below the bottom edge of the more button, in screen coordinates.
        val offsetY = loc[1] + viewBinding.btnTopMore.height + (2 * 4 * resources.displayMetrics.density).toInt()

        // Dismisses any earlier popup so that only one is ever showing.
        popupWindow?.dismiss()
        // Passing true makes the popup focusable, so a back press or a touch outside dismisses it.
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, x, offsetY)
        }
    }

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
            // Opens the remote-control screen only when PermissionUtils reports that the
            // permissions are already granted.
            if (PermissionUtils.checkAndRequestPermissions(
                    this,
                    Constants.cameraPermissions,
                    true
                )
            ) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.btnGallery.setOnClickListener {
            selectVideo()
        }
        viewBinding.setClick.setOnClickListener {
            showRecordSettingsSheet()
        }
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
        viewBinding.btnShutter.setOnClickListener {
            // A single shutter acts as a toggle, chosen by whether a recording is running.
            if (activeRecording != null) {
                stopVideoRecording()
            } else {
                startVideoRecording()
            }
        }
        viewBinding.btnFlash.setOnClickListener {
            flashTorchOn = !flashTorchOn
            viewBinding.btnFlash.setImageResource(
                if (flashTorchOn) R.drawable.flash_on else R.drawable.flash_off
            )
            // The safe call means that with no camera bound, only the flag and the icon change;
            // the next bind applies the flag.
            camera?.cameraControl?.enableTorch(flashTorchOn)
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // The lens cannot change while recording, because the rebind would replace the
            // VideoCapture that is in use.
            if (activeRecording != null) return@setOnClickListener
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            // The torch is turned off before rebinding, because bindCameraUseCases applies
            // flashTorchOn to the newly bound camera.
            if (flashTorchOn) {
                flashTorchOn = false
                viewBinding.btnFlash.setImageResource(R.drawable.flash_off)
            }
            bindCameraUseCases()
        }
        setupBtnTopMore()
    }

    /**
     * Thin wrapper; the shutter's visual state is driven only through the animation below.
     */
    private fun setRecordButtonRecording(recording: Boolean) {
        animateTakePictureRecordState(recording)
    }

    /**
     * 录制时拍摄按钮内缩为圆角方块，停止后恢复为正圆。
     */
    private fun animateTakePictureRecordState(recording: Boolean) {
        val v = viewBinding.takePictureView
        // Before layout the sizes are zero, so the call retries after the next layout pass by
        // posting itself.
        if (v.width == 0 || v.height == 0) {
            v.post { animateTakePictureRecordState(recording) }
            return
        }
        // The background is mutated so that changing its radius does not affect other views
        // sharing the same drawable; without a GradientDrawable, a red rectangle with a circle's
        // radius is created.
        val gd = (v.background?.mutate() as? GradientDrawable) ?: GradientDrawable().also { dr ->
            dr.shape = GradientDrawable.RECTANGLE
            dr.setColor(Color.parseColor("#E53935"))
            dr.cornerRadius = estimateCircleCornerRadius(v, 0)
            v.background = dr
        }
        // Assumes the shutter sits in a FrameLayout, since its inset is done with margins.
        val lp = v.layoutParams as FrameLayout.LayoutParams
        val fromM = lp.leftMargin
        val toM = if (recording) recordInnerInsetPx else 0
        // Starts from the last animated radius, so an interrupted animation continues from where
        // it stopped; on the first run the circle radius is estimated from the current margin.
        val fromR = if (takePictureCornerRadiusPx >= 0f) {
            takePictureCornerRadiusPx
        } else {
            estimateCircleCornerRadius(v, fromM)
        }
        val toR = if (recording) recordInnerSquareCornerPx else estimateCircleCornerRadius(v, toM)

        recordButtonAnimator?.cancel()
        recordButtonAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { anim ->
                val frac = anim.animatedFraction
                // For example, going from margin 0 to 28 at frac 0.5 gives 14 on all four sides;
                // the radius is interpolated the same way.
                val m = (fromM + (toM - fromM) * frac).roundToInt()
                lp.setMargins(m, m, m, m)
                v.layoutParams = lp
                val r = fromR + (toR - fromR) * frac
                gd.cornerRadius = r
                // Stored so that the next animation starts from this exact radius.
                takePictureCornerRadiusPx = r
            }
            start()
        }
    }

    /**
     * Returns half the smaller side of the parent's content box after removing the inset on both
     * sides. For example, a 200 × 200 box with inset 28 gives 144, so the radius is 72. It falls
     * back to the view's own size when there is no parent view, and negative sizes clamp to 0.
     */
    private fun estimateCircleCornerRadius(v: View, insetPx: Int): Float {
        val parent = v.parent as? View
        val pw = parent?.let { it.width - it.paddingLeft - it.paddingRight }
            ?: v.width
        val ph = parent?.let { it.height - it.paddingTop - it.paddingBottom }
            ?: v.height
        val w = (pw - insetPx * 2).coerceAtLeast(0)
        val h = (ph - insetPx * 2).coerceAtLeast(0)
        return minOf(w, h) / 2f
    }

    private fun startVideoRecording() {
        val videoCapture = this.videoCapture ?: run {
            Toast.makeText(this, "摄像头未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        // Guards against a second start while a recording is running.
        if (activeRecording != null) return

        // The ccd_ prefix is what queryLatestCcdMedia filters on; the timestamp has one-second
        // resolution.
        val name = "ccd_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis()) + ".mp4"
        // RELATIVE_PATH makes MediaStore place the file under DCIM/CCD-R.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }

        val mediaStoreOutput = MediaStoreOutputOptions.Builder(
            contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ).setContentValues(contentValues).build()

        // Events arrive on the main executor, so the handler below can touch views directly.
        activeRecording = videoCapture.output
            .prepareRecording(this, mediaStoreOutput)
            .start(ContextCompat.getMainExecutor(this)) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> {
                        recordingStartedAtMs = System.currentTimeMillis()
                        // Removing the runnable before posting it ensures only one ticker chain
                        // runs.
                        tickHandler.removeCallbacks(tickRunnable)
                        tickHandler.post(tickRunnable)
                        setRecordButtonRecording(true)
                    }
                    is VideoRecordEvent.Finalize -> {
                        // Finalize ends every recording, whether it succeeded or failed, so all
                        // recording state is reset before the branch.
                        activeRecording = null
                        recordingStartedAtMs = -1L
                        tickHandler.removeCallbacks(tickRunnable)
                        viewBinding.tvFocalLength.text = formatRecordingClock(0)
                        setRecordButtonRecording(false)
                        // On error, the overlay shown by stopVideoRecording is hidden and the
                        // shutter is enabled again before the toast.
                        if (event.hasError()) {
                            showSavingOverlay(false)
                            viewBinding.btnShutter.isEnabled = true
                            val msg = event.cause?.message ?: "未知错误"
                            Toast.makeText(this@VFunSActivity, "录像失败: $msg", Toast.LENGTH_SHORT).show()
                        } else {
                            // On success, the saved URI goes to handleRecordingFinalized.
                            val outUri = event.outputResults.outputUri
                            handleRecordingFinalized(outUri)
                        }
                    }
                }
            }
    }

    private fun stopVideoRecording() {
        // The overlay appears at once because stop is asynchronous; it is hidden only on the
        // Finalize path.
        showSavingOverlay(true)
        activeRecording?.stop()
    }

    private fun handleRecordingFinalized(outUri: Uri?) {
        // With no usable URI there is nothing to process, so the screen reports success and
        // reloads the newest ccd_ item from the media store instead.
        if (outUri == null || outUri == Uri.EMPTY) {
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            Toast.makeText(this, "视频已保存", Toast.LENGTH_SHORT).show()
            loadLatestThumb()
            return
        }
        showSavingOverlay(true)
        // The shutter stays disabled while postProcessVideo runs, so no new recording can start
        // until the job completes.
        viewBinding.btnShutter.isEnabled = false
        // lifecycleScope cancels this job if the activity is destroyed; only the postProcessVideo
        // call runs on the IO dispatcher.
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                postProcessVideo(outUri)
            }
            showSavingOverlay(false)
            viewBinding.btnShutter.isEnabled = true
            if (ok) {
                Toast.makeText(this@VFunSActivity, "视频已保存", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@VFunSActivity, "视频后处理失败，已保留原视频", Toast.LENGTH_SHORT)
                    .show()
            }
            // The thumbnail is loaded from outUri whether or not processing succeeded.
            loadThumbIntoPreview(outUri)
        }
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showRecordSettingsSheet() {
        // Prevents a second sheet while one is open; the dismiss listener clears the field.
        if (settingsDialog?.isShowing == true) return
        val dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_vfuns_record_settings, Gravity.BOTTOM)
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        val badge18 = dialog.findViewById<ImageView>(R.id.fpsBadge18)
        val badge24 = dialog.findViewById<ImageView>(R.id.fpsBadge24)

        // Shows only the badge that matches recordFps.
        fun syncFpsUi() {
            badge18.visibility = if (recordFps == 18) View.VISIBLE else View.GONE
            badge24.visibility = if (recordFps == 24) View.VISIBLE else View.GONE
        }
        syncFpsUi()
        dialog.findViewById<View>(R.id.fpsCell18).setOnClickListener {
            // Ignored while recording, because the rebind would replace the VideoCapture that is
            // in use.
            if (activeRecording != null) return@setOnClickListener
            if (recordFps != 18) {
                recordFps = 18
                syncFpsUi()
                // Rebinds so the new value reaches setTargetFrameRate.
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
        dialog.setOnDismissListener { settingsDialog = null }
        settingsDialog = dialog
        dialog.show()
    }

    private fun applyGridVisibility() {
        // Puts the zoom frame and the grid overlay into the same hidden state as
        // applyDefaultPreviewChrome, but without the focal refresh.
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.zoomFrame.setShowBorder(false)
        viewBinding.zoomFrame.visibility = View.GONE
        viewBinding.gridOverlay.visibility = View.GONE
        viewBinding.gridOverlay.setShowGrid(false)
    }

    private fun syncFocalForComposeGuide() {
        // Without a camera or a zoom value, the ratio is 1, so the label shows 28.
        val zr = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f
        updateFocalLengthByRatio(zr)
    }

    private fun setupPreviewRoundedCorners() {
        // The overlays get the same outline as the preview, so all three layers share the same
        // rounded corners.
        val cornerPx = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE 模式（TextureView）才能被轮廓裁剪为圆角
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // FILL_CENTER scales the preview to fill the view and crops the overflow.
        viewBinding.previewView.scaleType = PreviewView.ScaleType.FILL_CENTER
        val roundedOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerPx)
            }
        }
        viewBinding.previewView.outlineProvider = roundedOutline
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = roundedOutline
        viewBinding.retroOverlay.clipToOutline = true
        viewBinding.noiseOverlay.outlineProvider = roundedOutline
        viewBinding.noiseOverlay.clipToOutline = true
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so binding touches views on the UI thread, and
        // get() returns at once because the future is already complete.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 录制分辨率策略：优先 HD，设备不支持时回退到 SD。
     */
    private fun buildRecorder(): Recorder {
        // Tries HD first, then SD; if neither is supported, the fallback picks the nearest quality
        // below SD, or the nearest above it when none lower exists.
        val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.HD, Quality.SD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD),
        )
        return Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
    }

    private fun bindCameraUseCases() {
        // Silently does nothing until startCamera has set the provider.
        val provider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Before the view is attached there is no display, so rotation defaults to ROTATION_0.
        val rotation = viewBinding.previewView.display?.rotation ?: Surface.ROTATION_0
        val preview = Preview.Builder().setTargetRotation(rotation).build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }

        // 录制帧率：18fps / 24fps；设置失败时忽略，沿用默认帧率
        val videoCaptureBuilder = VideoCapture.Builder(buildRecorder()).setTargetRotation(rotation)
        runCatching {
            // A range with equal bounds asks for a fixed rate, such as 24..24.
            videoCaptureBuilder.setTargetFrameRate(Range(recordFps, recordFps))
        }
        val capture = videoCaptureBuilder.build()
        // Assigned before binding, so the next recording uses the output built here.
        videoCapture = capture

        // 预览与录像共用 9:16 ViewPort，保证两者取景一致
        val videoViewPort = ViewPort.Builder(Rational(9, 16), rotation)
            .setScaleType(ViewPort.FILL_CENTER)
            .build()
        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(videoViewPort)
            .addUseCase(preview)
            .addUseCase(capture)
            .build()

        try {
            // Unbinding everything first releases the previous use cases, so a lens or fps change
            // replaces them rather than adding to them.
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, cameraSelector, useCaseGroup)
            // Clears this activity's observers on the newly bound camera's zoom state before
            // adding one, so repeated binds of the same camera do not stack observers.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                updateFocalLengthByRatio(zoomState.zoomRatio)
            }
            // The torch is reapplied because a fresh bind starts with the torch off.
            camera?.cameraControl?.enableTorch(flashTorchOn)
            // Posted so the focal label is synced after the zoom state has had a chance to update.
            viewBinding.previewContainer.post { syncFocalForComposeGuide() }
        } catch (e: Exception) {
            // A failed bind only shows a toast; camera keeps its previous value.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant of the CAMERA request starts the camera; any other result, including one
        // with a different request code, shows a toast and closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()

        // Views and gestures are set up before the camera starts; this is safe because every
        // camera access here either checks for null or reads the camera lazily.
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)
        // The clock label shows 00:00 until a recording starts.
        viewBinding.tvFocalLength.text = formatRecordingClock(0)
        applyDefaultPreviewChrome()

        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the thumbnail each time the screen returns to the foreground, for example
        // after a visit to the gallery.
        loadLatestThumb()
    }

    // ---- 缩略图 / 图片选择器 ----

    private fun loadLatestThumb() {
        // Queries on the IO dispatcher and leaves the thumbnail unchanged when nothing matches.
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCcdMedia() }
            uri?.let { loadThumbIntoPreview(it) }
        }
    }

    /** Glide CenterCrop + RoundedCorners：圆角与取景框一致。 */
    private fun loadThumbIntoPreview(uri: Uri) {
        Glide.with(this)
            .load(uri)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(thumbCornerRadiusPx),
                ),
            )
            .into(viewBinding.thumbPreview)
    }

    @Suppress("DEPRECATION")
    fun queryLatestCcdMedia(): Uri? {
        val collection = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
        )
        val selection =
            "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? AND " +
                "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR " +
                "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
        val selArgs = arrayOf("ccd_%", "1", "3")

        contentResolver.query(
            collection, projection, selection, selArgs,
            "${MediaStore.MediaColumns.DATE_ADDED} DESC",
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID),
                )
                val mediaType = cursor.getInt(
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE),
                )
                // The URI is rebuilt inside the matching image or video collection, so Glide loads
                // it from that collection.
                return when (mediaType) {
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                    else -> null
                }
            }
        }
        return null
    }

    private fun selectVideo() {
        // Opens the library picker limited to videos, with exactly one selection, a portrait
        // layout, four columns and no camera tile.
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

    override fun onDestroy() {
        // Cleans up in order: stops the ticker, stops any recording so it can finalize, closes the
        // popup and the sheet, and releases the camera.
        super.onDestroy()
        tickHandler.removeCallbacks(tickRunnable)
        activeRecording?.stop()
        activeRecording = null
        popupWindow?.dismiss()
        settingsDialog?.dismiss()
        cameraProvider?.unbindAll()
    }
}
