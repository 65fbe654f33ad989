/*
 * Runs a CameraX capture screen that saves each shot into MediaStore under DCIM/CPM35, then
 * reworks the saved JPEG with a film-style colour effect and an optional date stamp.
 * bindCameraUseCases attaches a Preview and an ImageCapture to the activity lifecycle. Pinch
 * either drives hardware zoom or resizes a centred framing view, and either way updates a
 * 35mm-equivalent focal length readout. A shutter press, optionally after a countdown, writes the
 * camera file; a coroutine on the IO dispatcher then reorients it, crops it to the frame, applies
 * the effect and watermark, and writes it back or into a separate _dp entry before the thumbnail
 * refreshes on the main thread. Gallery picks go through the same decode, effect and watermark
 * steps and are saved as a new entry, and the mode fields set from the UI are read when that
 * processing runs.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.app.Dialog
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
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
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
import com.melretra.ccd.databinding.ActCpm35LayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

import kotlin.math.hypot
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Cpm35Activity : LibBaseActivity() {

    /**
     * Assigned in getLayoutId; every other method reaches views through it, so it has to be set
     * before any setup or camera code runs.
     */
    private lateinit var viewBinding: ActCpm35LayoutBinding
    /**
     * Rebuilt on every bindCameraUseCases call and stays null until the first bind, which makes
     * takePicture return early if the camera is not ready yet.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Read by bindCameraUseCases to build the CameraSelector, so changing it only takes effect on
     * the next bind.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Used in two places: when a new ImageCapture is built, and by applyFlashMode to update the
     * ImageCapture that is already bound.
     */
    private var flashEnabled = false
    /**
     * Set once the provider future completes in startCamera; before that, bindCameraUseCases
     * returns without doing anything.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Non-null only while a countdown is running, so the shutter handler treats it as a busy flag;
     * onFinish and cancelCountdown both reset it to null.
     */
    private var countDownTimer: CountDownTimer? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var popupWindow: PopupWindow? = null
    private var showGridLines = false
    private var timerSeconds = 0        // 0 = off/instant, >0 = countdown seconds

    // Pinch target: camera zoom (FULLSCREEN) or the frame overlay (FRAME)
    private var zoomMode = ZoomMode.FRAME

    /** When true, the captured file keeps the unprocessed shot and the effect is saved as a separate _dp file */
    private var dpIsCheck = false

    /**
     * Uses the same dimension as the preview's rounded outline, so the gallery thumbnail corners
     * match the viewfinder; it is lazy because resources are not ready before the activity is
     * attached.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    companion object {

        /**
         * Plain launcher with no extras; this screen reads no Intent data.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, Cpm35Activity::class.java))
        }

        /**
         * onRequestPermissionsResult compares against this code before it starts the camera.
         */
        private const val REQUEST_CAMERA_PERMISSION = 100

        /** Equivalent focal length in mm when the frame spans the full preview width */
        private const val BASE_FOCAL_MM = 35f

    }

    /**
     * Decides which pinch handler runs, whether the frame or the grid overlay is shown, whether
     * takePicture crops, and which formula drives the focal length text.
     */
    enum class ZoomMode { FULLSCREEN, FRAME }

    /** Whether to draw a vintage photo date in the corner on save */
    enum class TimeWatermarkMode {
        OFF,
        DATE,
    }

    /** Time source for the vintage photo date: capture/creation time or current time */
    enum class TimeWatermarkSource {
        CREATED,
        NOW,
    }

    /** Current time watermark mode for CPM35 */
    var watermarkMode: TimeWatermarkMode = TimeWatermarkMode.DATE

    /**
     * Read by resolveWatermarkTime when a photo is processed and when the dialog preview is drawn;
     * only the watermark dialog changes it.
     */
    private var watermarkSource: TimeWatermarkSource = TimeWatermarkSource.CREATED

    /**
     * Holds the open watermark dialog so a second tap does not stack another one; the dialog's
     * dismiss listener clears it.
     */
    private var watermarkDialog: Dialog? = null
    /**
     * Inflates the binding and hands its root to the base class; this is also where viewBinding is
     * first assigned.
     */
    override fun getLayoutId(): View {
        viewBinding = ActCpm35LayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * UI listeners are set up before the camera starts, so the camera callbacks find their views
     * and gesture detector already in place.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()

        viewBinding.gridOverlay.showBorder = false

        // Initialize default equivalent focal length display (before any pinch)
        initDefaultZoomState()

        // Without the permission, the camera starts only after onRequestPermissionsResult reports
        // a grant.
        if (hasCameraPermission()) startCamera()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
    }

    /**
     * Calculate the initial equivalent focal length from the zoom area's width ratio to the preview container:
     * ratio = zoomFrame.width / previewContainer.width
     * focal = BASE_FOCAL_MM(35) / ratio
     */
    private fun initDefaultZoomState() {
        // Posted so it runs after layout, when both views have real widths; if either width is
        // still 0 the readout keeps its XML text.
        viewBinding.previewContainer.post {
            val zoomFrame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            if (container.width == 0 || zoomFrame.width == 0) return@post

            // Example: a 540px frame inside a 1080px container gives a ratio of 0.5, so 35 / 0.5 =
            // 70 and the readout shows 70mm.
            val frameRatio = zoomFrame.width.toFloat() / container.width
            val virtualTele = BASE_FOCAL_MM / frameRatio
            val displayFocal = virtualTele.roundToInt()

            viewBinding.tvFocalLength.text = "${displayFocal}mm"
            viewBinding.tvTemp.text = displayFocal.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        loadLatestCpmThumb()
    }

    // ──────────────────────────────────────────────
    // Rounded corners: PreviewView + retroOverlay share radius
    // ──────────────────────────────────────────────

    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode renders the preview through a TextureView, which is drawn with the
        // normal view hierarchy and is therefore clipped by the outline set below.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        // One provider object serves both views; it reads each view's own size whenever the
        // outline is requested, so it keeps up with later resizes.
        val roundOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        viewBinding.previewView.outlineProvider = roundOutline
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = roundOutline
        viewBinding.retroOverlay.clipToOutline = true
    }

    // ──────────────────────────────────────────────
    // Pinch zoom
    // - ZoomMode.FULLSCREEN: CameraX setZoomRatio (hardware only)
    // - ZoomMode.FRAME: scale LayoutParams width/height directly (framing only)
    // ──────────────────────────────────────────────

    private fun setupPinchZoom() {
        // A single detector serves both zoom modes; zoomMode is checked on every scale event, so
        // switching modes takes effect in the middle of a gesture.
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                when (zoomMode) {
                    ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                    ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                }
                return true
            }
        })

        // The camera is passed as a lambda, so each call reads the current camera field instead of
        // the null value it holds during setup and after a lens switch.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!,
            { camera }
        )
    }

    /** Camera hardware zoom */
    private fun zoomCamera(scaleFactor: Float) {
        // Returns until a camera is bound and its zoom state has a value.
        val zoomState = camera?.cameraInfo?.zoomState?.value ?: return
        // Scale factors multiply together across events; for example a ratio of 2.0 pinched by 1.1
        // asks for 2.2, clamped to the device's min and max zoom ratios.
        val newRatio = (zoomState.zoomRatio * scaleFactor).coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    /**
     * Frame zoom: scale LayoutParams width/height directly
     * Larger frame = shorter equivalent focal length, smaller frame = longer
     */
    private fun zoomFrame(scaleFactor: Float) {
        val frame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        // Before layout the container has no size, so the limits below would be meaningless; the
        // event is dropped.
        if (container.width == 0 || container.height == 0) return

        // Explicit sizes in the layout params are used when positive; otherwise, as with 0 (match
        // constraint) or a negative wrap value, the measured size is used.
        val lp = frame.layoutParams as ConstraintLayout.LayoutParams

        // Read current actual size
        val curW = if (lp.width > 0) lp.width else frame.width
        val curH = if (lp.height > 0) lp.height else frame.height

        // Minimum 25% of the container width, maximum the container size minus 8px
        val minW = (container.width * 0.25f).toInt()
        // Example: in a 1080x1920 container the width stays within 270..1072 and the height within
        // 270..1912; the minimum height reuses the width-based minimum.
        val maxW = container.width - 8
        val minH = minW
        val maxH = container.height - 8

        // Width and height are scaled by the same factor but clamped separately, so the frame's
        // aspect ratio can change once one side reaches a limit.
        val newW = (curW * scaleFactor).toInt().coerceIn(minW, maxW)
        val newH = (curH * scaleFactor).toInt().coerceIn(minH, maxH)

        lp.width = newW
        lp.height = newH
        // Clear percent constraints so they don't override the explicit size
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        frame.layoutParams = lp

        // Update the equivalent focal length display
        val frameRatio = newW.toFloat() / container.width
        // Example: 540px scaled by 1.1 becomes 594px, a ratio of 0.55 of a 1080px container,
        // giving 35 / 0.55 = 63.6, which rounds to 64mm.
        val virtualTele = BASE_FOCAL_MM / frameRatio
        val displayFocal = virtualTele.roundToInt()
        viewBinding.tvFocalLength.text = "${displayFocal}mm"
        viewBinding.tvTemp.text = displayFocal.toString()
    }

    /**
     * Update focal length display for fullscreen zoom (from camera zoom state updates)
     * focal = BASE_FOCAL_MM * zoomRatio
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Example: a camera zoom ratio of 2.0 shows 70mm and a ratio of 1.0 shows the 35mm base.
        val focal = (BASE_FOCAL_MM * zoomRatio).roundToInt()
        viewBinding.tvFocalLength.text = "${focal}mm"
        viewBinding.tvTemp.text = focal.toString()
    }

    // ──────────────────────────────────────────────
    // Exposure compensation
    // ──────────────────────────────────────────────

    private fun setupLightClick(){

        // The exposure, timer and mode rows share one slot; each handler shows exactly one of them
        // and hides the other two.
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

        // Map SeekBar progress to the exposure compensation index
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes from code (setProgress) are ignored, so only the user's drags send a
                // compensation index to the camera.
                if (!fromUser) return
                val exposureState = camera?.cameraInfo?.exposureState ?: return
                val range = exposureState.exposureCompensationRange
                val min = range.lower
                val max = range.upper
                // progress 0..200 -> min..max
                val indexFloat = min + (max - min) * progress / 200f
                // Example: with a range of -12..12, progress 150 gives -12 + 24 * 150 / 200 = 6. A
                // device whose range is 0..0 always yields 0.
                val index = indexFloat.roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(index)
                // Positive values get an explicit plus sign; zero and negative values print as
                // they are.
                viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"
                updateLightClickStyle(index)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    /**
     * Index 0 restores the default dark style; any non-zero compensation switches to the light
     * style so the change stays visible after the row closes.
     */
    private fun updateLightClickStyle(index: Int) {
        if (index == 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        }
    }

    private fun setupBtnTopMore(){
        // Every tap builds a new popup from its layout, so its icons and labels come from the
        // current fields and not from an earlier popup.
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * Inflated without a parent, which is why it is measured by hand below before its position is
     * worked out.
     */
    private fun showTopMorePopup() {
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        val btnGrid = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        val btnSettings = popupView.findViewById<FrameLayout>(R.id.btnMenuSettings)

        btnSettings.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        btnGrid.setOnClickListener {
            // Both the frame and the fullscreen overlay get the flag, so the grid stays in step
            // whichever mode is shown later.
            showGridLines = !showGridLines
            iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            // Sync the grid on both the frame and the fullscreen overlay
            viewBinding.zoomFrame.showGrid = showGridLines
            viewBinding.gridOverlay.showGrid = showGridLines
            // In FRAME mode the overlay stays hidden, and the grid appears inside the zoom frame
            // instead.
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        val btnModeFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        // The label reflects the mode at the time the popup opens; the click handler below updates
        // it again.
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"

        btnModeFullscreen.setOnClickListener {
            // Only visibility changes here; the frame keeps its last pinched size for the next
            // time FRAME mode is chosen.
            if (zoomMode == ZoomMode.FULLSCREEN) {
                // Switch to line-frame mode
                zoomMode = ZoomMode.FRAME
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
            } else {
                // Switch to full-screen mode -> hide frame; overlay grid follows showGridLines
                zoomMode = ZoomMode.FULLSCREEN
                viewBinding.zoomFrame.visibility = View.GONE
                viewBinding.gridOverlay.visibility = if (!showGridLines) View.GONE else View.VISIBLE
            }
            typeImage.setImageResource(if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image)
            tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }

        // Measure the popup to position it at the right edge, just below btnTopMore
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Example: at density 3 the margin is 114px, so on a 1080px screen a 600px popup gets xOff
        // = 1080 - 600 - 114 = 366.
        val marginPx = (38 * resources.displayMetrics.density).toInt()
        val screenWidth = resources.displayMetrics.widthPixels
        val popupWidth = popupView.measuredWidth
        val xOff = screenWidth - popupWidth - marginPx
        val anchor = viewBinding.btnTopMore
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val horizontalGapPx = (8 * resources.displayMetrics.density).toInt()
        // Places the popup's top edge 8dp below the anchor's bottom in screen coordinates, which
        // is what showAtLocation with NO_GRAVITY expects.
        val yOff = location[1] + anchor.height + horizontalGapPx

        // Any popup still open is dismissed first, so at most one menu is on screen and the field
        // always refers to the visible one.
        popupWindow?.dismiss()
        // Created focusable, so the popup takes input focus while it is shown.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff)
        }
    }

    private fun setupButtons() {
        // Title click opens remote control once camera permissions are granted
        viewBinding.tvTitle.setOnClickListener {
            // The remote-control screen opens only when the check returns true, that is, when the
            // permissions are already granted.
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)){
                RemoteControlActivity.startActivity(mContext,2)
            }
        }
        setupBtnTopMore()
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.btnGallery.setOnClickListener { selectImg() }
        viewBinding.setClick.setOnClickListener {
            showWatermarkPopup()
        }
        viewBinding.dpClick.setOnClickListener {
            // The flag is read on the IO dispatcher when a captured photo is post-processed, so it
            // applies to shots taken after the toggle.
            dpIsCheck = !dpIsCheck
        if (dpIsCheck){
            viewBinding.dpClick.setImageResource(R.drawable.dp_open)
            viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_white_50)
        }else{
            viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.dpClick.setImageResource(R.drawable.dp_default)
            }

        }
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
        viewBinding.btnShutter.setOnClickListener {
            // Ignore presses while a countdown is running
            if (countDownTimer != null) return@setOnClickListener
            // The shrink animation plays on every accepted press, including ones that start a
            // countdown instead of shooting right away.
            playShutterAnim()
            // A timer of 0 captures at once; any positive value delays takePicture until the
            // countdown's onFinish.
            if (timerSeconds > 0) startCountdown(timerSeconds)
            else takePicture()
        }
        viewBinding.btnFlash.setOnClickListener {
            // The icon and the bound ImageCapture are both updated; flashEnabled is also read
            // again the next time the use cases are rebound.
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Changing lens needs a full rebind, which replaces the Camera, the Preview and the
            // ImageCapture objects.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }
        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
            // Opens the timer row in the shared slot in place of the exposure and mode rows.
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }
        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }
    }

    /**
     * Any running animation is cancelled first, so quick taps restart from the current scale: 90ms
     * down to 80%, then 120ms back to full size.
     */
    private fun playShutterAnim() {
        val inner = viewBinding.takePictureView
        inner.animate().cancel()
        inner.animate()
            .scaleX(0.8f).scaleY(0.8f)
            .setDuration(90)
            .withEndAction {
                inner.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }.start()
    }

    private var timerOptionsVisible = false

    /**
     * 3, 5 and 10 get their own icons; 0 and any other value fall back to the default timer icon.
     * The shared slot goes back to the mode row.
     */
    private fun selectTimer(seconds: Int) {
        timerSeconds = seconds
        val iconRes = when (seconds) {
            3  -> R.drawable.s_3_icon
            5  -> R.drawable.s_5_icon
            10 -> R.drawable.s_10_icon
            else -> R.drawable.time_image
        }
        viewBinding.btnTimer.setImageResource(iconRes)
        timerOptionsVisible = false
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    private fun startCountdown(seconds: Int) {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // The shutter is disabled and countDownTimer is set, so repeated presses cannot start a
        // second timer or capture twice.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The +1 turns the floored seconds into a 1-based display; for example 2,990ms
                // remaining shows 3, and 990ms shows 1.
                val remaining = (millisUntilFinished / 1000 + 1).toInt()
                viewBinding.tvCountdown.text = "$remaining"
            }
            // The timer field is cleared and the shutter re-enabled before capture, so the button
            // is usable again as soon as the shot starts.
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                countDownTimer = null
                takePicture()
            }
        }.also { it.start() }
    }

    /**
     * Can be called with no timer running; it still hides the digits and re-enables the shutter.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    // ──────────────────────────────────────────────
    // Shoot: crop + effect on the IO thread
    // ──────────────────────────────────────────────

    private fun takePicture() {
        // Returns silently until a bind has produced an ImageCapture.
        val capture = imageCapture ?: return

        // Show saving overlay immediately on UI thread
        showSavingOverlay(true)

        // Frame mode: record container and frame size for cropping
        val zoomFrame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        // Sizes are captured on the UI thread at press time, so later pinches cannot change the
        // crop applied to this shot. Fullscreen mode, or a frame that has not been laid out,
        // yields null and the shot is not cropped.
        val frameCrop = if (zoomMode == ZoomMode.FRAME && container.width > 0 && container.height > 0
            && zoomFrame.width > 0 && zoomFrame.height > 0) {
            intArrayOf(container.width, container.height, zoomFrame.width, zoomFrame.height)
        } else null

        // Record exact time at shoot (used for vintage photo date)
        val timestamp = System.currentTimeMillis()
        // The same timeStr names this file and, in DP mode, the _dp copy, so the two entries sort
        // together by name.
        val timeStr = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(timestamp)
        val name = "ccd_cpm35_$timeStr.jpg"

        // Sets the display name, the JPEG type and the DCIM/CPM35 relative path, so CameraX writes
        // the file straight into that MediaStore folder.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CPM35")
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
        ).build()

        // Callbacks arrive on the main executor, which is why the heavy processing is moved to the
        // IO dispatcher before it starts.
        capture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Without a saved uri there is nothing to post-process; the overlay is hidden
                    // and the thumbnail is left as it was.
                    val uri = output.savedUri ?: run {
                        showSavingOverlay(false)
                        Toast.makeText(this@Cpm35Activity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // All image processing on IO thread; UI thread only performs the UI update at the end
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception thrown while post-processing falls back to the uri CameraX
                        // wrote, so the user still gets a thumbnail and the overlay is still
                        // hidden.
                        val finalUri = runCatching { postProcessPhoto(uri, frameCrop, timeStr, timestamp) }.getOrDefault(uri)
                        // The UI step runs back on Main because it touches views and starts a
                        // Glide load.
                        withContext(Dispatchers.Main) { onPhotoSaved(finalUri) }
                    }
                }

                override fun onError(exc: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@Cpm35Activity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Reached on the main thread once processing has finished or failed over to the original uri.
     */
    private fun onPhotoSaved(uri: Uri) {
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ──────────────────────────────────────────────
    // Post-processing (runs on IO thread)
    // ──────────────────────────────────────────────

    /**
     * After saving the shot: decode → Exif rotation → crop → effect → optional watermark.
     * Returns the URI to show as the thumbnail (the _dp copy when DP is on).
     */
    private fun postProcessPhoto(
        savedUri: Uri,
        frameCrop: IntArray?,
        timeStr: String,
        captureTime: Long
    ): Uri {
        // If the file cannot be decoded, the camera output is left untouched and its uri is
        // returned.
        val rawBitmap = loadOrientedBitmap(savedUri) ?: return savedUri

        // Crop (framing mode)
        val cropBitmap = if (frameCrop != null) {
            // cropFromFrame returns a new bitmap, so the identity check keeps the source from
            // being recycled only when the same object comes back.
            val cropped = cropFromFrame(rawBitmap, frameCrop)
            if (cropped !== rawBitmap) rawBitmap.recycle()
            cropped
        } else rawBitmap

        // applyCpm35Effect builds a new result bitmap, so cropBitmap is still unchanged here and
        // can be written on its own in DP mode.
        val effectBitmap = applyCpm35Effect(cropBitmap)

        // Select time base based on watermarkSource
        val watermarkTime: Long = resolveWatermarkTime(captureTime)

        // The watermark is painted into the effect bitmap in place, before anything is written.
        if (watermarkMode != TimeWatermarkMode.OFF) {
            drawTimeWatermark(effectBitmap, watermarkTime)
        }

        // Stays the camera uri unless a _dp entry is created and written below.
        var finalUri = savedUri
        try {
            // DP mode: the camera entry gets the cropped, unfiltered image (with its own watermark
            // when enabled), and the filtered image goes into a new entry.
            if (dpIsCheck) {
                if (watermarkMode != TimeWatermarkMode.OFF) {
                    drawTimeWatermark(cropBitmap, watermarkTime)
                }
                // Truncating write; the camera's JPEG is replaced by the cropped, re-encoded
                // version.
                writeBitmapToUri(savedUri, cropBitmap)

                // Effect copy goes to a new _dp entry
                val dpUri = insertNewImageUri("ccd_cpm35_${timeStr}_dp.jpg")
                // If MediaStore refuses the insert, the effect copy is dropped and the thumbnail
                // points at the camera entry.
                if (dpUri != null) {
                    writeBitmapToUri(dpUri, effectBitmap)
                    finalUri = dpUri
                }
            } else {
                // Overwrite the captured file in place
                writeBitmapToUri(savedUri, effectBitmap)
            }
        } finally {
            // The finally block frees both bitmaps whether or not a write throws; the isRecycled
            // checks keep an already freed bitmap from being recycled twice.
            if (!cropBitmap.isRecycled) cropBitmap.recycle()
            if (!effectBitmap.isRecycled) effectBitmap.recycle()
        }

        return finalUri
    }

    /**
     * Determine time baseline based on watermarkSource
     */
    private fun resolveWatermarkTime(captureTime: Long): Long =
        when (watermarkSource) {
            // CREATED returns the time the caller passes in, which is the shutter time for
            // captures and the file modification time for gallery imports.
            TimeWatermarkSource.CREATED -> captureTime
            TimeWatermarkSource.NOW -> System.currentTimeMillis()
        }

    /** Decode with EXIF rotation applied, returned as a mutable ARGB_8888 bitmap */
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // EXIF is read from its own stream because ExifInterface consumes it; any failure, or a
        // mirror-type orientation, is treated as no rotation.
        val rotation = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                when (ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (_: Exception) { 0f }

        // The uri is opened again to decode the pixels, because the first stream has already been
        // read.
        var bitmap = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return null

        // Example: ORIENTATION_ROTATE_90 on a 4000x3000 decode produces a 3000x4000 upright
        // bitmap, and the sideways original is recycled.
        if (rotation != 0f) {
            val m = Matrix().apply { postRotate(rotation) }
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
            if (rotated !== bitmap) bitmap.recycle()
            bitmap = rotated
        }

        // Mutability is needed because drawTimeWatermark draws on this bitmap through a Canvas,
        // which requires a mutable bitmap.
        if (!bitmap.isMutable || bitmap.config != Bitmap.Config.ARGB_8888) {
            val mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            bitmap.recycle()
            bitmap = mutable
        }
        return bitmap
    }

    /**
     * The crop array holds container width, container height, frame width and frame height, in
     * that order, as filled in by takePicture. The frame is treated as centred in the container.
     */
    private fun cropFromFrame(bitmap: Bitmap, crop: IntArray): Bitmap {
        val containerW = crop[0].toFloat()
        val containerH = crop[1].toFloat()
        val frameW     = crop[2].toFloat()
        val frameH     = crop[3].toFloat()
        val bw = bitmap.width.toFloat()
        val bh = bitmap.height.toFloat()

        val bwAspect = bw / bh
        val ctrAspect = containerW / containerH

        // The preview is assumed to fill the container with centre-crop. A relatively wider photo
        // is scaled by height and trimmed left and right. Example: 3000x4000 against 1080x1920
        // gives scale 2.083 and ox 375, so a 540x540 frame maps to x 937.5, y 1437.5 and size
        // 1125.
        val (srcX, srcY, srcW, srcH) = if (bwAspect > ctrAspect) {
            val scale = bh / containerH
            val ox = (bw - containerW * scale) / 2f
            val oy = 0f
            listOf(ox + (containerW - frameW) / 2f * scale,
                oy + (containerH - frameH) / 2f * scale,
                frameW * scale,
                frameH * scale)
        } else {
            val scale = bw / containerW
            val ox = 0f
            val oy = (bh - containerH * scale) / 2f
            listOf(ox + (containerW - frameW) / 2f * scale,
                oy + (containerH - frameH) / 2f * scale,
                frameW * scale,
                frameH * scale)
        }

        // The start is clamped into the bitmap and the size to what remains, so rounding cannot
        // push the region outside the source.
        val cx = srcX.toInt().coerceIn(0, bitmap.width - 1)
        val cy = srcY.toInt().coerceIn(0, bitmap.height - 1)
        val cw = srcW.toInt().coerceIn(1, bitmap.width - cx)
        val ch = srcH.toInt().coerceIn(1, bitmap.height - cy)

        // The region is returned mutable; an immutable one is copied as ARGB_8888 and the
        // immutable version is recycled.
        val cropped = Bitmap.createBitmap(bitmap, cx, cy, cw, ch)
        return if (cropped.isMutable) cropped else {
            cropped.copy(Bitmap.Config.ARGB_8888, true).also { cropped.recycle() }
        }
    }

    /**
     * CPM35 film look: color matrix, per-pixel grain/tone pass and vignette.
     * Work is done at most 1800px on the longer side, then scaled back to the source size.
     */
    fun applyCpm35Effect(src: Bitmap): Bitmap {
        // Example: a 4000x3000 source gets scale 0.45 and is processed at 1800x1350; a source of
        // 1800px or less is processed at full size.
        val longerTarget = 1800

        // Downscale large images for processing
        val scale = if (src.width > longerTarget || src.height > longerTarget) {
            longerTarget.toFloat() / maxOf(src.width, src.height)
        } else 1f
        val w = (src.width * scale).toInt().coerceAtLeast(1)
        val h = (src.height * scale).toInt().coerceAtLeast(1)

        // When no downscale is needed, work is the source itself and is left unrecycled for the
        // caller.
        val work = if (scale < 1f) {
            Bitmap.createScaledBitmap(src, w, h, true)
        } else src

        val w2 = work.width
        val h2 = work.height
        // A fresh ARGB_8888 bitmap, so the source is not changed by the filter or the pixel pass.
        val result = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(result)

        // Color tint, then saturation, then slight fade
        val colorMatrix = ColorMatrix(
            floatArrayOf(
                0.90f, 0.02f, 0.02f,  0f,  2f,
                0.02f, 0.94f, 0.04f,  0f,  4f,
                0.02f, 0.04f, 1.08f,  0f,  10f,
                0f,    0f,    0f,     1f,  0f
            )
        )
        val satMatrix = ColorMatrix().apply { setSaturation(1.12f) }
        // postConcat applies its argument after the existing matrix, so pixels get the tint, then
        // 1.12 saturation, then the 0.92 scale with offsets, in a single filtered draw.
        colorMatrix.postConcat(satMatrix)
        val brightnessMatrix = ColorMatrix(
            floatArrayOf(
                0.92f, 0f, 0f, 0f, 10f,
                0f, 0.92f, 0f, 0f, 10f,
                0f, 0f, 0.92f, 0f, 12f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        colorMatrix.postConcat(brightnessMatrix)

        // FILTER_BITMAP_FLAG smooths sampling; at offset 0,0 with matching sizes the draw is
        // one-to-one.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
        }
        resultCanvas.drawBitmap(work, 0f, 0f, paint)

        // The downscaled copy belongs to this method and is freed as soon as it has been drawn.
        if (work !== src) work.recycle()

        // The grain and tone pass runs before the vignette, so the darkened edges are not lifted
        // or shifted afterwards.
        applyCpm35PixelPass(result)

        // Radial vignette
        val cx = w2.toFloat()
        val cy = h2.toFloat()
        // Example: at 1800x1350 the diagonal is 2250, so the gradient radius is 1395 around (900,
        // 675); a corner sits 1125 away, at about 0.81 of the radius.
        val diag = hypot(cx, cy)
        val vinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Stops at 0, 0.55 and 1 of the radius go from fully transparent to increasingly
            // opaque; CLAMP would keep the last colour beyond the radius, but the corners stay
            // inside it.
            shader = RadialGradient(
                cx / 2f, cy / 2f, diag * 0.62f,
                intArrayOf(
                    0x00000000,
                    0x33000000,
                    0x99001726.toInt(),
                ),
                floatArrayOf(0f, 0.55f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        // The vignette is drawn over the whole bitmap with the default source-over blending,
        // darkening the edges on top of the graded pixels.
        resultCanvas.drawRect(0f, 0f, cx, cy, vinPaint)

        // Scale back to the source size if it was downscaled
        return if (scale < 1f) {
            // Scaling back to the source size keeps the effect output the same size as the cropped
            // image, so DP pairs and in-place writes keep their resolution.
            Bitmap.createScaledBitmap(result, src.width, src.height, true).also {
                if (it !== result) result.recycle()
            }
        } else {
            result
        }
    }

    /**
     * Per-pixel pass: random grain, warm lift of highlights, cool tint of shadows.
     */
    private fun applyCpm35PixelPass(bmp: Bitmap) {
        // Reads every pixel into one IntArray, changes it in memory and writes it back once;
        // memory use is width times height ints.
        val pixW = bmp.width
        val pixH = bmp.height
        val pix = IntArray(pixW * pixH)
        bmp.getPixels(pix, 0, pixW, 0, 0, pixW, pixH)

        // The Random instance is not seeded, so the grain pattern differs on every run.
        val rng = Random()
        for (i in pix.indices) {
            val c = pix[i]
            var r = (c shr 16) and 0xFF
            var g = (c shr 8) and 0xFF
            var b = c and 0xFF
            // Alpha is kept as it is in the top byte; only the colour channels are changed.
            val a = c and 0xFF000000.toInt()

            // Grain
            val noise = rng.nextInt(25) - 12
            // The same noise is added to all three channels, so the grain is neutral in colour and
            // spans -12..12.
            r += noise
            g += noise
            b += noise

            // Luma uses integer 299/587/114 weights; it is computed after the noise, so grain can
            // tip pixels near the 200 or 70 thresholds either way.
            val lum = (r * 299 + g * 587 + b * 114) / 1000
            if (lum > 200) {
                // Highlights: lift toward white with a warm shift
                val f = ((lum - 200).toFloat() / 55).coerceIn(0f, 1f) * 0.40f
                // Example: lum 230 gives f = 30 / 55 * 0.40 = 0.218, so r = 220 becomes 227 after
                // lifting and 229 after the +10f warm shift.
                r = ((r + (255 - r) * f).toInt() + 10 * f).toInt()
                g = ((g + (255 - g) * f).toInt() + 4 * f).toInt()
                b = ((b + (255 - b) * f).toInt() - 8 * f).toInt()
            } else if (lum < 70) {
                // Shadows: cool shift
                val f = ((70 - lum).toFloat() / 70).coerceIn(0f, 1f) * 0.30f
                // Example: lum 35 gives f = 35 / 70 * 0.30 = 0.15, so b = 30 becomes 31 and r
                // drops by 0.9, which truncates to no change for most values.
                r = (r - 6 * f).toInt()
                g = (g + 1 * f).toInt()
                b = (b + 10 * f).toInt()
            }

            // Channels are clamped to 0..255 only here, so earlier steps may go out of range
            // without spilling into a neighbouring byte.
            pix[i] = (a and 0xFFFFFF.inv()) or
                    (r.coerceIn(0, 255) shl 16) or
                    (g.coerceIn(0, 255) shl 8) or
                    b.coerceIn(0, 255)
        }
        // Writing back requires a mutable bitmap; result was created with createBitmap, which
        // gives one.
        bmp.setPixels(pix, 0, pixW, 0, 0, pixW, pixH)
    }

    /**
     * Draws the date text in the bottom-right corner of the bitmap.
     */
    fun drawTimeWatermark(bmp: Bitmap, timestamp: Long) {
        // A two-digit year, an unpadded month and an unpadded day with the China locale, matching
        // the preview text in the watermark dialog.
        val yearStr  = SimpleDateFormat("yy", Locale.CHINA).format(timestamp)
        val monthStr = SimpleDateFormat("M",  Locale.CHINA).format(timestamp)
        val dayStr   = SimpleDateFormat("d",  Locale.CHINA).format(timestamp)
        val text = "'${yearStr}年 ${monthStr}月${dayStr}日"

        // The font size is 6.2% of the image width, so the stamp keeps the same relative size at
        // any resolution.
        val fontSize = bmp.width * 0.062f

        val metrics = resources.displayMetrics
        val screenWDp = metrics.widthPixels / metrics.density
        // The 20dp screen inset is scaled to the image: on a 360dp-wide screen, a 3000px image
        // gets 3000 * 20 / 360 = 166.7px of padding.
        val paddingPx = bmp.width * 20f / screenWDp
        val paint = buildWatermarkPaint(fontSize)

        val fm = paint.fontMetrics
        val textW = paint.measureText(text)

        val right  = bmp.width  - paddingPx
        // Subtracting the descent keeps descenders above the bottom padding, because drawText
        // takes a baseline and not a bottom edge.
        val bottom = bmp.height - paddingPx - fm.descent // baseline
        val left   = right - textW

        val canvas = Canvas(bmp)
        canvas.drawText(text, left, bottom, paint)
    }

    /**
     * Writes the bitmap as JPEG, truncating existing content.
     */
    fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        // Mode "wt" truncates, so a smaller JPEG leaves no trailing bytes from the earlier file;
        // if no stream can be opened nothing is written and no error is raised.
        contentResolver.openOutputStream(uri, "wt")?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
    }

    /**
     * Inserts a new JPEG entry under DCIM/CPM35.
     */
    fun insertNewImageUri(displayName: String): Uri? {
        // Uses the same folder and type as camera captures, so _dp copies and gallery imports sit
        // alongside them.
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CPM35")
        }
        // Returns null if MediaStore rejects the insert; every caller checks for that.
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
    }

    // ──────────────────────────────────────────────
    // Camera
    // ──────────────────────────────────────────────

    private var camera: Camera? = null

    /**
     * The listener runs on the main executor after the future completes, so get() returns at once
     * and binding happens on the UI thread.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Safe to call again for a lens switch; it returns until the provider exists.
     */
    private fun bindCameraUseCases() {
        val provider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }
        // A new ImageCapture is built on every bind, so takePicture always uses the one attached
        // to the current camera.
        imageCapture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()
        try {
            // All earlier use cases are unbound first, because binding a second Preview and
            // ImageCapture next to the old ones could exceed what the camera supports.
            provider.unbindAll()
            camera = provider.bindToLifecycle(
                this, cameraSelector,
                preview, imageCapture!!
            )
            // In fullscreen mode the focal length display follows the camera zoom ratio
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // Observers from the previous camera are removed first, so repeated rebinds do not
            // stack handlers; in FRAME mode the zoom updates are ignored and the frame size drives
            // the readout.
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(zoomState.zoomRatio)
                }
            }
        } catch (e: Exception) {
            // A bind failure shows the error message in a toast and leaves camera null, so zoom,
            // exposure and capture calls do nothing.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Updates the bound ImageCapture so the next shot uses the new mode without a rebind.
     */
    private fun applyFlashMode() {
        imageCapture?.flashMode =
            if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off)
    }

    private fun selectImg() {
        // Opens a single-image picker that returns straight after one tap, with no camera entry
        // and a portrait-locked screen.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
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
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // An empty result leaves the screen as it was.
                    val picture = result.firstOrNull() ?: return
                    // availablePath is tried first; on API 29 and above realPath comes next,
                    // otherwise path; a null result aborts.
                    val path = (if (!picture.availablePath.isNullOrEmpty()) picture.availablePath
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) picture.realPath
                        else picture.path) ?: return
                    // Content uris are used as they are; plain paths are wrapped as file uris for
                    // the ContentResolver reads in loadOrientedBitmap.
                    val fileUri = if (path.startsWith("content://")) Uri.parse(path)
                    else Uri.fromFile(File(path))
                    // File modification time as the creation time, current time as fallback
                    val lastModified = runCatching {
                        // For content uris no such file exists, so this reports 0 and the current
                        // time is used instead.
                        val file = File(path)
                        if (file.exists() && file.lastModified() > 0L) file.lastModified() else 0L
                    }.getOrDefault(0L)
                    // This time only reaches the stamp when watermarkSource is CREATED; NOW
                    // ignores it.
                    val createdTime = lastModified.takeIf { it > 0L } ?: System.currentTimeMillis()
                    processGalleryImage(fileUri, createdTime)
                }

                override fun onCancel() { }
            })
    }

    /**
     * Applies the CPM35 effect to a gallery image on the IO thread and saves it as a new file.
     */
    private fun processGalleryImage(sourceUri: Uri, createdTime: Long) {
        // The overlay is shown before the launch and hidden after withContext returns, on the main
        // thread, on both success and failure.
        showSavingOverlay(true)
        // The name comes from the import time, not the photo's date, so it sorts with captures
        // made around the same moment.
        val baseName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        lifecycleScope.launch {
            val finalUri = withContext(Dispatchers.IO) {
                try {
                    // A decode failure returns null from the block, which shows the failure toast.
                    val rawBitmap = loadOrientedBitmap(sourceUri) ?: return@withContext null
                    // loadOrientedBitmap already returns mutable ARGB_8888, so this copy only runs
                    // for a bitmap that does not meet that.
                    val bitmap = if (!rawBitmap.isMutable || rawBitmap.config != Bitmap.Config.ARGB_8888) {
                        rawBitmap.copy(Bitmap.Config.ARGB_8888, true).also { rawBitmap.recycle() }
                    } else rawBitmap
                    val effectBitmap = applyCpm35Effect(bitmap)
                    val watermarkTime = resolveWatermarkTime(createdTime)
                    if (watermarkMode != TimeWatermarkMode.OFF) {
                        drawTimeWatermark(effectBitmap, watermarkTime)
                    }
                    // If MediaStore cannot create the entry, the block returns null before
                    // writing; the bitmaps are recycled only on the successful path.
                    val newUri = insertNewImageUri("ccd_cpm35_${baseName}.jpg") ?: return@withContext null
                    writeBitmapToUri(newUri, effectBitmap)
                    bitmap.recycle()
                    effectBitmap.recycle()
                    newUri
                } catch (e: Exception) { null }
            }
            // Back on the main thread: the overlay closes first, then either the success toast
            // with a thumbnail refresh or the failure toast.
            showSavingOverlay(false)
            if (finalUri != null) {
                Toast.makeText(this@Cpm35Activity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(finalUri)
            } else {
                Toast.makeText(this@Cpm35Activity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for this request code starts the camera; every other outcome shows the
        // toast and closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    // ──────────────────────────────────────────────
    // Thumbnail of the latest captured image
    // ──────────────────────────────────────────────

    private fun loadLatestCpmThumb() {
        // Runs on each onResume, so returning from the gallery or settings screens picks up the
        // newest matching entry.
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCpmImage() } ?: return@launch
            loadThumbIntoPreview(uri)
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        // Glide ties the load to this activity, and CenterCrop runs before RoundedCorners so the
        // corners are cut on the final square.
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

    /** Find the latest image whose name starts with ccd_ (including the _dp copies) */
    private fun queryLatestCpmImage(): Uri? {
        // Only the _ID column is fetched, which is all ContentUris needs to rebuild the item's
        // uri.
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        val selectionArgs = arrayOf("ccd_%")
        // Sorting by DATE_ADDED descending puts the most recently inserted entry first, so a _dp
        // copy inserted after its camera file wins.
        val sort = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, selection, selectionArgs, sort
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Returns from inside use, which still closes the cursor; an empty result falls
                // through to null.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    // ──────────────────────────────────────────────
    // Vintage photo date
    // ──────────────────────────────────────────────

    /**
     * Renders the date text with the watermark paint, used for the bottom-sheet preview.
     */
    private fun buildDotMatrixPreviewBitmap(text: String): Bitmap {
        // Draws the same font and colour as the saved watermark, at 13dp, so the dialog preview
        // looks like the stamp.
        val metrics = resources.displayMetrics
        val textSize = 13f * metrics.density

        val paint = buildWatermarkPaint(textSize)
        val fm = paint.fontMetrics
        val textW = paint.measureText(text).coerceAtLeast(1f)
        // Ascent is negative, so descent minus ascent is the full line height; both sizes are kept
        // at least 1 so createBitmap never gets zero.
        val textH = (fm.descent - fm.ascent).coerceAtLeast(1f)
        val hPad = textSize * 0.30f
        val vPad = textSize * 0.20f
        // Example: at density 3 the text size is 39px, so hPad is 11.7px and vPad is 7.8px added
        // on each side.
        val bmpW = (textW + hPad * 2).toInt().coerceAtLeast(1)
        val bmpH = (textH + vPad * 2).toInt().coerceAtLeast(1)

        val bitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The baseline sits at vPad minus ascent, which puts the top of the tallest glyph exactly
        // vPad below the bitmap's top.
        canvas.drawText(text, hPad, vPad - fm.ascent, paint)
        return bitmap
    }

    /** Paint for the date watermark (dd.ttf, falls back to monospace) */
    private fun buildWatermarkPaint(textSizePx: Float): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The same builder serves both the saved watermark and the dialog preview, so only the
            // text size differs between them.
            textSize = textSizePx
            color = Color.parseColor("#FFB347")
            // The font asset is loaded again on every call; if it cannot be loaded, monospace is
            // used instead.
            typeface = runCatching {
                Typeface.createFromAsset(assets, "dd.ttf")
            }.getOrNull() ?: Typeface.MONOSPACE
        }


    /**
     * Bottom sheet for the time watermark: off/date mode and created/now time source.
     * Selection updates [watermarkMode] and [watermarkSource] immediately.
     */
    private fun showWatermarkPopup() {
        // A second tap while the dialog is showing is ignored.
        if (watermarkDialog?.isShowing == true) return

        // Bottom-aligned dialog
        val dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_cpm35_watermark, Gravity.BOTTOM).apply {
            // The slide animation style and tap-outside cancel are set before any views are looked
            // up.
            window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
            setCanceledOnTouchOutside(true)
        }

        val optionNone     = dialog.findViewById<View>(R.id.optionNone)
        val optionDate     = dialog.findViewById<View>(R.id.optionDate)

        val badgeNone      = dialog.findViewById<ImageView>(R.id.badgeNone)
        val badgeDate      = dialog.findViewById<ImageView>(R.id.badgeDate)

        val dateText       = dialog.findViewById<ImageView>(R.id.dateText)
        val rowUseCreated  = dialog.findViewById<View>(R.id.rowUseCreated)
        val rowUseNow       = dialog.findViewById<View>(R.id.rowUseNow)
        val radioCreated   = dialog.findViewById<ImageView>(R.id.radioCreated)
        val radioNow        = dialog.findViewById<ImageView>(R.id.radioNow)

        // Preview: watermark font + current display value
        fun refreshPreviewText() {
            // Both sources resolve to the current time here, so the preview always shows today's
            // date whichever source is selected.
            val ts = resolveWatermarkTime(System.currentTimeMillis())
            val yearStr  = SimpleDateFormat("yy", Locale.CHINA).format(ts)
            val monthStr = SimpleDateFormat("M",  Locale.CHINA).format(ts)
            val dayStr   = SimpleDateFormat("d",  Locale.CHINA).format(ts)

            val text = "'${yearStr}年 ${monthStr}月${dayStr}日"
            val bmp = buildDotMatrixPreviewBitmap(text)
            dateText.setImageBitmap(bmp)
        }

        // Badge: check whether corresponding mode is selected
        fun syncModeState() {
            // The selected option gets the badge background and check image; the other is cleared
            // with image resource 0.
            if (watermarkMode == TimeWatermarkMode.OFF) {
                badgeNone.setBackgroundResource(R.drawable.bg_time_watermark_badge)
                badgeNone.setImageResource(R.drawable.aff)
                badgeDate.setBackgroundResource(R.drawable.corners_transparent_50)
                badgeDate.setImageResource(0)
            } else {
                badgeDate.setBackgroundResource(R.drawable.bg_time_watermark_badge)
                badgeDate.setImageResource(R.drawable.aff)
                badgeNone.setBackgroundResource(R.drawable.corners_transparent_50)
                badgeNone.setImageResource(0)
            }
        }

        // Time source checkbox state
        fun syncSourceState() {
            // Same pattern for the time source radios, using a dark background for the unselected
            // one.
            if (watermarkSource == TimeWatermarkSource.CREATED) {
                radioCreated.setBackgroundResource(R.drawable.bg_time_watermark_badge)
                radioCreated.setImageResource(R.drawable.aff)
                radioNow.setBackgroundResource(R.drawable.corners_solid_black_50)
                radioNow.setImageResource(0)
            } else {
                radioNow.setBackgroundResource(R.drawable.bg_time_watermark_badge)
                radioNow.setImageResource(R.drawable.aff)
                radioCreated.setBackgroundResource(R.drawable.corners_solid_black_50)
                radioCreated.setImageResource(0)
            }
        }

        // Syncs the dialog to the current fields before it is shown, so reopening it shows the
        // last choice.
        syncModeState()
        syncSourceState()
        refreshPreviewText()

        // Choosing off or date changes only the mode; the source and the preview text stay as they
        // are.
        optionNone.setOnClickListener {
            watermarkMode = TimeWatermarkMode.OFF
            syncModeState()
        }
        optionDate.setOnClickListener {
            watermarkMode = TimeWatermarkMode.DATE
            syncModeState()
        }

        // Picking a time source also enables DATE mode
        rowUseCreated.setOnClickListener {
            // Choosing a source also switches the mode back to DATE, so a stamp is drawn even if
            // it was off.
            watermarkSource = TimeWatermarkSource.CREATED
            watermarkMode   = TimeWatermarkMode.DATE
            syncSourceState()
            syncModeState()
            refreshPreviewText()
        }
        rowUseNow.setOnClickListener {
            watermarkSource = TimeWatermarkSource.NOW
            watermarkMode   = TimeWatermarkMode.DATE
            syncSourceState()
            syncModeState()
            refreshPreviewText()
        }

        // Clearing the field on any dismissal, including tap-outside, lets the next tap open a new
        // dialog.
        dialog.setOnDismissListener {
            watermarkDialog = null
        }
        // Stored before show so the isShowing guard finds it at once.
        watermarkDialog = dialog
        dialog.show()
    }

    /**
     * Dismissing also triggers the dismiss listener, which clears the same field; setting it to
     * null here covers a dialog that was never shown.
     */
    private fun dismissWatermarkPopup() {
        watermarkDialog?.dismiss()
        watermarkDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending countdown so its onFinish cannot call takePicture after the screen is
        // destroyed.
        cancelCountdown()
        popupWindow?.dismiss()
        dismissWatermarkPopup()
        // Unbinding releases the camera right away rather than waiting for the lifecycle-driven
        // teardown.
        cameraProvider?.unbindAll()
    }
}
