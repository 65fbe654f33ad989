/*
 * Runs a CameraX camera screen that captures photos into MediaStore and then re-renders them with
 * a film look: an optional crop to the on-screen frame, a warm colour grade with grain and
 * vignette, perforation bands punched into two edges, and an optional date stamp. On capture,
 * takePicture has ImageCapture write a PNG row, then postProcessPhoto runs on the IO dispatcher to
 * decode, transform and overwrite that same URI before onPhotoSaved refreshes the thumbnail on the
 * main thread. A picked gallery image goes through processGalleryImage, which runs the same chain
 * without the crop and writes the result to a newly inserted row. UI handlers set the shared
 * fields zoomMode, watermarkMode, holeDirection, holeColor, flashEnabled and lensFacing, and
 * capture or processing reads them when it runs. The camera and imageCapture fields exist only
 * after startCamera's provider future completes and bindCameraUseCases binds the use cases.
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
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ScaleGestureDetector
import android.view.ViewOutlineProvider
import android.view.WindowManager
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
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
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
import com.melretra.ccd.databinding.ActGrfLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GrFActivity : LibBaseActivity() {

    /**
     * Lateinit and assigned only in getLayoutId, so every view access in this class assumes that
     * override has already run.
     */
    private lateinit var viewBinding: ActGrfLayoutBinding
    /**
     * Stays null until the provider future from startCamera completes, and bindCameraUseCases
     * returns early while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every bind, so a lens switch replaces it, and takePicture does nothing while it
     * is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Replaced on each bind, and read by pinch zoom, exposure and tap focus.
     */
    private var camera: Camera? = null

    enum class ZoomMode { FULLSCREEN, FRAME }
    /**
     * FRAME resizes the zoomFrame overlay and later crops the photo to it, while FULLSCREEN drives
     * the camera's own zoom ratio instead.
     */
    private var zoomMode = ZoomMode.FRAME

    private var timerOptionsVisible = false
    /**
     * Zero means the shutter captures at once; selectTimer sets it to 0, 3, 5 or 10.
     */
    private var timerSeconds = 0
    private var flashEnabled = false
    /**
     * Non-null only while a countdown runs, and the shutter handler uses this to ignore taps
     * during it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private var popupWindow: PopupWindow? = null
    private var showGridLines = false
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Lazy, so the dimension is read only when Glide first needs it, after the activity has
     * resources.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }
    private val dateTypeface: Typeface by lazy {
        // Falls back to a built-in typeface when the asset cannot be loaded, so the watermark and
        // the dialog preview always get a usable font.
        runCatching { Typeface.createFromAsset(assets, "lcd2n.ttf") }.getOrNull() ?: Typeface.DEFAULT_BOLD
    }
    private val dateTimeTypeface: Typeface by lazy {
        runCatching { Typeface.createFromAsset(assets, "vt323.ttf") }.getOrNull() ?: Typeface.MONOSPACE
    }
    private var watermarkDialog: Dialog? = null

    enum class HoleColor { WHITE, BLACK }
    enum class TimeWatermarkMode { OFF, DATE, DATE_TIME }
    enum class HoleDirection { HORIZONTAL, VERTICAL }

    /**
     * These three settings are changed only through the watermark dialog and are read each time a
     * photo is processed.
     */
    var watermarkMode = TimeWatermarkMode.DATE
    var holeDirection = HoleDirection.VERTICAL
    var holeColor = HoleColor.BLACK

    /**
     * Inflates the binding here so the returned root and every later viewBinding access share the
     * same view tree.
     */
    override fun getLayoutId(): View {
        viewBinding = ActGrfLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Overlay, gesture and button setup runs before the camera starts, and a missing permission is
     * resolved in onRequestPermissionsResult, which then calls startCamera or closes the screen.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)

        ImmersionBar.with(this)
            .init()
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)

        initDefaultZoomState()

        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    private fun initDefaultZoomState() {
        // Posted because both widths are still zero before the first layout pass; if they are zero
        // even then, the focal labels keep their layout text.
        viewBinding.previewContainer.post {
            val frameView = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            val containerW = container.width
            if (containerW == 0 || frameView.width == 0) return@post
            // Example: a 540 px frame in a 1080 px container gives a ratio of 0.5, so 28 / 0.5
            // shows 56mm.
            val frameRatio = frameView.width.toFloat() / containerW
            val displayFocal = (BASE_FOCAL_MM / frameRatio).roundToInt()
            viewBinding.apply {
                tvFocalLength.text = "${displayFocal}mm"
                tvTemp.text = "$displayFocal"
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadLatestCcdThumb()
    }

    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode renders the preview through a TextureView, which lets the rounded
        // outline below clip it.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Evaluated with the view's current size, so the rounded rectangle follows any
                // resize.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        viewBinding.previewView.outlineProvider = outlineProvider
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = outlineProvider
        viewBinding.retroOverlay.clipToOutline = true
    }

    private fun setupPinchZoom() {
        // Each pinch step goes either to the camera zoom or to the frame overlay, depending on the
        // zoomMode at that moment.
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                when (zoomMode) {
                    ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                    ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                }
                return true
            }
        })
        // The camera is handed over as a lambda, so every call reads the current field, which
        // bindCameraUseCases replaces after a lens switch.
        TapFocusHelper.bind(
            container = viewBinding.previewContainer,
            previewView = viewBinding.previewView,
            scaleGestureDetector = scaleGestureDetector!!,
            cameraProvider = { camera }
        )
    }

    private fun zoomCamera(scaleFactor: Float) {
        // Returns silently before binding finishes or before the zoom state has published a value.
        val cam = camera ?: return
        val zoomState = cam.cameraInfo.zoomState.value ?: return
        // Scales the current ratio and clamps it to the lens range. Example: 2.0 x 1.1 = 2.2,
        // which is then capped at maxZoomRatio.
        val newRatio = (zoomState.zoomRatio * scaleFactor)
            .coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        // The focal labels are not updated here; the zoomState observer set in bindCameraUseCases
        // refreshes them.
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    /**
     * Resizes the frame overlay by the pinch factor and derives a pseudo focal length from how
     * much of the container width the frame covers.
     */
    private fun zoomFrame(scaleFactor: Float) {
        val frameView = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        val containerW = container.width
        val containerH = container.height
        if (containerW == 0 || containerH == 0) return

        val lp = frameView.layoutParams as ConstraintLayout.LayoutParams
        // When the layout params hold no fixed size, fall back to the measured size.
        val curW = if (lp.width > 0) lp.width else frameView.width
        val curH = if (lp.height > 0) lp.height else frameView.height

        // The lower bound is a quarter of the container width and the upper bound is the container
        // minus 8 px. Example: in a 1080x1440 container, a 540x720 frame at factor 1.2 becomes
        // 648x864, while factor 0.4 gives 216, which is raised to 270.
        val minDim = (containerW * 0.25f).toInt()
        // Proportional: both W and H scale smoothly in same direction
        val newW = (curW * scaleFactor).toInt().coerceIn(minDim, containerW - 8)
        val newH = (curH * scaleFactor).toInt().coerceIn(minDim, containerH - 8)

        // Width and height are clamped separately, so once one side hits a bound the frame's
        // aspect ratio changes.
        lp.width = newW
        lp.height = newH
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        frameView.layoutParams = lp

        // The label uses width alone. Example: a 648 px frame in 1080 px gives a ratio of 0.6, so
        // 28 / 0.6 = 46.67, shown as 47mm.
        val frameRatio = newW.toFloat() / containerW
        val displayFocal = (BASE_FOCAL_MM / frameRatio).roundToInt()
        viewBinding.apply {
            tvFocalLength.text = "${displayFocal}mm"
            tvTemp.text = "$displayFocal"
        }
    }

    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // In FULLSCREEN mode the label is the camera zoom ratio times 28 mm. Example: a ratio of
        // 2.0 shows 56mm.
        val focal = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.apply {
            tvFocalLength.text = "${focal}mm"
            tvTemp.text = "$focal"
        }
    }

    private fun setupLightClick() {
        viewBinding.lightClick.setOnClickListener {
            // The mode, timer and exposure rows share one slot; each handler shows one row and
            // hides the other two.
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
                // Ignores programmatic changes, so only user drags change the exposure.
                if (!fromUser) return
                val cam = camera ?: return
                val exposureState = cam.cameraInfo.exposureState
                val range = exposureState.exposureCompensationRange
                // Maps progress 0..200 linearly onto the device's compensation index range.
                // Example: for a range of -12..12, progress 150 gives -12 + 24 x 0.75 = 6.
                val newEv = (range.lower + (range.upper - range.lower) * progress / 200f).roundToInt()
                cam.cameraControl.setExposureCompensationIndex(newEv)
                // Positive values get an explicit plus sign; zero and negative values print as
                // they are.
                viewBinding.tvLightValue.text = if (newEv > 0) "+$newEv" else "$newEv"
                updateLightClickStyle(newEv)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun updateLightClickStyle(ev: Int) {
        // Any non-zero compensation switches the button to its highlighted style, and zero
        // restores the default style.
        if (ev != 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(android.graphics.Color.BLACK)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(android.graphics.Color.WHITE)
        }
    }

    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener { showTopMorePopup() }
    }

    private fun showTopMorePopup() {
        // A new popup view is inflated on every open, so its icons and label are set again here
        // from the current fields.
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        val btnGridToggle = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        popupView.findViewById<FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        btnGridToggle.setOnClickListener {
            // The grid flag is mirrored to both overlays, but gridOverlay is shown only in
            // FULLSCREEN mode; in FRAME mode the frame draws its own grid.
            showGridLines = !showGridLines
            iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        val btnModeFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"

        btnModeFullscreen.setOnClickListener {
            // Toggling the mode swaps which overlay is visible. Entering FULLSCREEN shows the full
            // grid only if grid lines are switched on.
            zoomMode = if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
                ZoomMode.FRAME
            } else {
                viewBinding.zoomFrame.visibility = View.GONE
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
                ZoomMode.FULLSCREEN
            }
            typeImage.setImageResource(
                if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image
            )
            tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }

        // Measured with UNSPECIFIED specs so measuredWidth is known before showing, because the x
        // position needs it for right alignment.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val hPad = (38 * resources.displayMetrics.density).toInt()
        // Right-aligns the popup with a 38 dp margin. Example: a 1080 px screen, a 400 px popup
        // and density 3 give 1080 - 400 - 114 = 566.
        val popupX = resources.displayMetrics.widthPixels - popupView.measuredWidth - hPad
        val btnLoc = IntArray(2).also { viewBinding.btnTopMore.getLocationOnScreen(it) }
        // Places the popup 8 dp below the bottom edge of the button, using the button's screen
        // coordinates.
        val popupY = btnLoc[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Any popup still open is dismissed first, so only one is tracked in popupWindow.
        popupWindow?.dismiss()
        // Created focusable, so the popup takes focus while it is shown.
        popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, popupX, popupY)
        }
    }

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
            // RemoteControlActivity opens only when checkAndRequestPermissions returns true for
            // the camera permission set.
            if(PermissionUtils.checkAndRequestPermissions(this,Constants.cameraPermissions,true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.btnGallery.setOnClickListener {
            selectImg()
        }

        viewBinding.setClick.setOnClickListener { showWatermarkPopup() }
        viewBinding.thumbPreview.setOnClickListener { DcimActivity.startActivity(mContext) }

        viewBinding.btnShutter.setOnClickListener {
            // While a countdown runs, further shutter taps are dropped, so one countdown never
            // starts a second capture.
            if (countDownTimer != null) return@setOnClickListener
            playShutterAnim()
            // The press animation plays at once even when the capture itself is delayed by the
            // timer.
            if (timerSeconds > 0) startCountdown(timerSeconds)
            else takePicture()
        }

        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }

        viewBinding.btnSwitchCamera.setOnClickListener {
            // Flips between back and front lenses, then rebinds, which also rebuilds imageCapture
            // with the current flash setting.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }

        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
            // Shows the timer row whatever the toggled flag is, and hides the other two rows that
            // share its slot.
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.apply {
                exposureControlRow.visibility = View.GONE
                modeActionRow.visibility = View.GONE
            }
        }

        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }

        setupBtnTopMore()
    }

    private fun playShutterAnim() {
        val v = viewBinding.takePictureView
        // Cancels any running animation first, so quick repeated taps restart from the current
        // scale rather than stacking.
        v.animate().cancel()
        v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(90)
            .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(120).start() }
            .start()
    }

    private fun selectTimer(seconds: Int) {
        viewBinding.btnTimer.setImageResource(
            when (seconds) {
                3    -> R.drawable.s_3_icon
                5    -> R.drawable.s_5_icon
                10   -> R.drawable.s_10_icon
                else -> R.drawable.time_image
            }
        )
        timerSeconds = seconds
        timerOptionsVisible = false

        viewBinding.apply {
            modeActionRow.visibility = View.VISIBLE
            timerOptionsRow.visibility = View.GONE
            exposureControlRow.visibility = View.GONE
        }
    }

    private fun startCountdown(seconds: Int) {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // Ticks every second for seconds x 1000 ms. The displayed number is rounded up: the first
        // tick at about 2999 ms shows 2999 / 1000 + 1 = 3.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                viewBinding.tvCountdown.text = (millisUntilFinished / 1000 + 1).toString()
            }
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before capturing so the shutter guard lets the next tap through.
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    private fun cancelCountdown() {
        // Safe to call with no countdown running, which is the case when onDestroy calls it.
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    private fun takePicture() {
        // Returns before the camera is bound, and in that case the saving overlay is never shown.
        val imageCapture = imageCapture ?: return

        showSavingOverlay(true)

        // Snapshots the container and frame sizes at tap time as [cw, ch, fw, fh] in preview
        // pixels. The result is null in FULLSCREEN mode or before layout, which means no crop.
        val frameBounds = if (zoomMode == ZoomMode.FRAME) {
            val frameView = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            val cw = container.width; val ch = container.height
            if (cw > 0 && ch > 0 && frameView.width > 0 && frameView.height > 0)
                intArrayOf(cw, ch, frameView.width, frameView.height)
            else null
        } else null

        // The ccd_ prefix is what queryLatestCcdImage matches to find the newest thumbnail.
        val displayName = "ccd_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())}_grf.png"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // ImageCapture inserts the MediaStore row itself with these columns and writes the
        // captured image into it.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
        ).build()

        // Callbacks run on the main executor, so the overlay and toast calls inside them touch
        // views safely.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Without a saved URI the photo is not post-processed; the overlay is hidden
                    // and the save toast still appears.
                    val savedUri = outputFileResults.savedUri ?: run {
                        showSavingOverlay(false)
                        Toast.makeText(this@GrFActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception during processing falls back to the original URI, so the
                        // unprocessed capture stays in the gallery.
                        val finalUri = runCatching { postProcessPhoto(savedUri, frameBounds) }.getOrDefault(savedUri)
                        // Returns to the main thread because onPhotoSaved touches views and starts
                        // a Glide load.
                        withContext(Dispatchers.Main) { onPhotoSaved(finalUri) }
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@GrFActivity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Must be called on the main thread; it hides the overlay, shows a toast and loads the new
     * thumbnail.
     */
    internal fun onPhotoSaved(uri: Uri) {
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    //保存之后进行生成[frameBounds] = [cw, ch, fw, fh]   (Preview 坐标)
    internal fun postProcessPhoto(savedUri: Uri, frameBounds: IntArray?): Uri {
        // Each stage recycles the previous bitmap once a new one has replaced it. The final image
        // overwrites the same MediaStore row, so the returned URI is always the input URI.
        val raw = loadOrientedBitmap(savedUri) ?: return savedUri
        // The input bitmap is recycled only when cropping produced a separate object, because the
        // crop can hand back the same instance.
        val cropped = if (frameBounds != null) cropFromFrame(raw, frameBounds).also {
            if (it !== raw) raw.recycle()
        } else raw
        val retro = applyFilmRetroEffect(cropped)
        // applyFilmRetroEffect always draws into a newly created bitmap, so the cropped input can
        // be freed unconditionally.
        cropped.recycle()
        // Draws in place when the bitmap is mutable; otherwise it returns a copy, which is why the
        // identity check follows.
        val withHoles = drawFilmHoleBand(retro, holeDirection, holeColor)
        if (withHoles !== retro) retro.recycle()
        // The stamp is drawn after the hole bands so it can be offset away from them.
        if (watermarkMode != TimeWatermarkMode.OFF) drawTimeWatermark(withHoles, holeDirection)
        // The bitmap is recycled even if writing throws, and the exception still reaches
        // runCatching in the caller.
        try {
            writeBitmapToUri(savedUri, withHoles)
        } finally {
            withHoles.recycle()
        }
        return savedUri
    }

    internal fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // EXIF is read from its own stream; any failure or missing tag counts as 0 degrees.
        val degrees = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                when (ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                ) {
                    ExifInterface.ORIENTATION_ROTATE_90  -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else                                 -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }

        // A second stream is opened because the EXIF read consumed the first one. A decode or open
        // failure returns null, and callers treat that as "nothing to process".
        val raw = contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        } ?: return null
        val rotated = if (degrees != 0f) {
            // Rotates by the EXIF angle so pixels match how the photo should be viewed. Example: a
            // 4000x3000 image tagged 90 becomes 3000x4000.
            Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, Matrix().apply {
                postRotate(degrees)
            }, true).also { if (it !== raw) raw.recycle() }
        } else raw

        // Guarantees a mutable ARGB_8888 bitmap, which the later in-place Canvas drawing and pixel
        // passes require.
        return if (rotated.isMutable && rotated.config == Bitmap.Config.ARGB_8888) rotated
        else rotated.copy(Bitmap.Config.ARGB_8888, true).also { rotated.recycle() }
    }

    /**
     * Maps the on-screen frame to bitmap pixels, assuming the preview fills the container with a
     * centre crop and the frame is centred in it.
     */
    private fun cropFromFrame(bitmap: Bitmap, frameBounds: IntArray): Bitmap {
        val cw = frameBounds[0].toFloat(); val ch = frameBounds[1].toFloat()
        val fw = frameBounds[2].toFloat(); val fh = frameBounds[3].toFloat()
        val bw = bitmap.width.toFloat();   val bh = bitmap.height.toFloat()

        val ox: Float
        val oy: Float
        val cropW: Float
        val cropH: Float
        // If the photo is wider than the container, its height fits and the sides overflow.
        // Example: a 4000x3000 photo in a 1080x1440 container gives scale 3000 / 1440 = 2.083, and
        // the visible width 2250 leaves (4000 - 2250) / 2 = 875 px hidden on each side, added to
        // ox.
        if (bw / bh > cw / ch) {
            val scale = bh / ch
            ox = (cw - fw) / 2f * scale + (bw - cw * scale) / 2f
            oy = (ch - fh) / 2f * scale
            cropW = fw * scale; cropH = fh * scale
        } else {
            // Otherwise the width fits and the overflow is vertical. Example: 3000x4000 in
            // 1080x1440 gives scale 2.778; a 540x720 frame starts at ox 750 and oy 1000 and crops
            // to 1500x2000.
            val scale = bw / cw
            ox = (cw - fw) / 2f * scale
            oy = (ch - fh) / 2f * scale + (bh - ch * scale) / 2f
            cropW = fw * scale; cropH = fh * scale
        }

        // Clamping keeps the rectangle inside the bitmap and at least 1 px in each direction, even
        // when bounds from rounding or an odd layout overshoot.
        val left = ox.toInt().coerceIn(0, bitmap.width - 1)
        val top  = oy.toInt().coerceIn(0, bitmap.height - 1)
        val w    = cropW.toInt().coerceIn(1, bitmap.width - left)
        val h    = cropH.toInt().coerceIn(1, bitmap.height - top)

        val result = Bitmap.createBitmap(bitmap, left, top, w, h)
        // A subset bitmap may come back immutable, so it is copied to a mutable ARGB_8888 bitmap
        // and the intermediate is freed.
        return if (result.isMutable) result else result.copy(Bitmap.Config.ARGB_8888, true).also { result.recycle() }
    }

    internal fun applyFilmRetroEffect(src: Bitmap): Bitmap {
        // Cap working resolution to 1600 px to keep the per-pixel pass fast
        val maxDim = 1600
        // Example: a 4000x3000 input gives scale 1600 / 4000 = 0.4, so the work is done at
        // 1600x1200.
        val scale = if (max(src.width, src.height) > maxDim) maxDim.toFloat() / max(src.width, src.height) else 1f
        val working = if (scale < 1f)
            Bitmap.createScaledBitmap(src, (src.width * scale).toInt().coerceAtLeast(1), (src.height * scale).toInt().coerceAtLeast(1), true)
        else src

        val w = working.width; val h = working.height
        // Output goes to a fresh bitmap, so the caller's src is never modified.
        var result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // ── 1. Warm colour grade + mild fade ─────────────────────────────────
        val cm = ColorMatrix(floatArrayOf(
            1.10f, 0.04f, 0.00f, 0f,  6f,
            0.03f, 1.02f, 0.01f, 0f,  4f,
            0.00f, 0.02f, 0.86f, 0f, -2f,
            0f,    0f,    0f,    1f,  0f
        )).apply {
            // The warm matrix is followed by a saturation of 0.78 and then a fade. On its own, the
            // fade maps red 0 to 14 and red 255 to 0.92 x 255 + 14 = 248.6, lifting blacks and
            // dimming whites.
            postConcat(ColorMatrix().also { it.setSaturation(0.78f) })
            postConcat(ColorMatrix(floatArrayOf(
                0.92f, 0f, 0f, 0f, 14f,
                0f, 0.92f, 0f, 0f, 12f,
                0f, 0f, 0.92f, 0f,  8f,
                0f, 0f, 0f,    1f,  0f
            )))
        }
        canvas.drawBitmap(working, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also {
            it.colorFilter = ColorMatrixColorFilter(cm)
        })
        // The downscaled copy is no longer needed once it has been drawn through the filter.
        if (working !== src) working.recycle()

        // ── 2. Film grain + halation ──────────────────────────────────────────
        applyFilmPixelPass(result)

        // ── 3. Vignette ───────────────────────────────────────────────────────
        val cx = w / 2f; val cy = h / 2f
        // The radius is 0.7 of the diagonal, and the corners sit half a diagonal from the centre,
        // about 0.71 of the radius, so they fall between the 0.55 and 1.0 stops and darken only
        // partly.
        val radius = hypot(w.toFloat(), h.toFloat()) * 0.7f
        // Draws over result through the same canvas, which is still bound to that bitmap.
        canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(cx, cy, radius,
                intArrayOf(0x00000000, 0x1A3A1E08, 0x66261306),
                floatArrayOf(0f, 0.55f, 1f),
                Shader.TileMode.CLAMP)
        })

        // restore original size
        if (scale < 1f) {
            // Scales back to the source size, so callers get the input dimensions, but detail is
            // limited by the 1600 px working pass.
            val restored = Bitmap.createScaledBitmap(result, src.width, src.height, true)
            if (restored !== result) result.recycle()
            result = restored
        }

        return result
    }

    /**
     * Adds the same random offset to all three channels, which gives brightness-only grain, then
     * tints highlights warm and lifts deep shadows slightly, in one getPixels and setPixels round
     * trip.
     */
    private fun applyFilmPixelPass(bitmap: Bitmap) {
        val w = bitmap.width; val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        // Unseeded, so the grain pattern differs on every photo.
        val rng = java.util.Random()

        for (i in pixels.indices) {
            val c = pixels[i]
            // nextInt(21) - 10 gives an offset from -10 to +10 inclusive.
            val noise = rng.nextInt(21) - 10
            var r = ((c shr 16) and 0xFF) + noise
            var g = ((c shr 8)  and 0xFF) + noise
            var b = (c and 0xFF) + noise
            // Integer luma with 0.299, 0.587 and 0.114 weights, computed after the noise is added.
            val lum = (r * 299 + g * 587 + b * 114) / 1000

            when {
                // Highlight bloom. Example: luma 255 gives raw 1.0, t 0.55 and shift 3.3; a pixel
                // of 200,200,200 becomes about 233, 224 and 207.
                lum > 195 -> {
                    val raw = (lum - 195).toFloat() / 60f
                    val t = raw.coerceIn(0f, 1f) * 0.55f   // strength: blend factor
                    val shift = 6 * t
                    r = ((r + (255 - r) * t).toInt() + shift).toInt()
                    g = (g + (245 - g) * t).toInt()
                    b = ((b + (220 - b) * t).toInt() - shift).toInt()
                }
                // Shadow lift. Example: luma 0 gives t 0.25, adding 2 to red, 1 to green and 0 to
                // blue.
                lum < 55 -> {
                    val t = ((55 - lum).toFloat() / 55f).coerceIn(0f, 1f) * 0.25f
                    r += (8 * t).toInt()
                    g += (4 * t).toInt()
                    b += (2 * t).toInt()
                }
            }

            // Alpha is kept from the source pixel, and each channel is clamped because noise and
            // the tint can push it outside 0..255.
            pixels[i] = (c and 0xFF000000.toInt()) or
                        (r.coerceIn(0, 255) shl 16) or
                        (g.coerceIn(0, 255) shl 8) or
                        b.coerceIn(0, 255)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    internal fun drawTimeWatermark(bitmap: Bitmap, dir: HoleDirection) {
        // OFF, or any other mode, returns without drawing.
        val label = when (watermarkMode) {
            TimeWatermarkMode.DATE      -> SimpleDateFormat("MM.dd.yyyy", Locale.getDefault()).format(System.currentTimeMillis())
            TimeWatermarkMode.DATE_TIME -> SimpleDateFormat("MM.dd.yyyy HH.mm", Locale.getDefault()).format(System.currentTimeMillis())
            else -> return
        }
        // 将 20dp 边距按屏幕宽度比例换算到照片像素。
        val metrics = resources.displayMetrics
        // Scales a 20 dp margin by screen width onto photo width. Example: a 1080 px screen at
        // density 3 is 360 dp wide, so a 3000 px photo gets 3000 x 20 / 360 = 166.7 px.
        val screenWidthDp = metrics.widthPixels / metrics.density
        val paddingDp = 20f
        val paddingPx = bitmap.width * paddingDp / screenWidthDp

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = "#FF6A24".toColorInt()
            textAlign = Paint.Align.RIGHT
            // Text size follows photo width. Example: 3000 px x 0.045 = 135 px for a date only,
            // and 165 px with time.
            textSize = bitmap.width * if (watermarkMode == TimeWatermarkMode.DATE_TIME) 0.055f else 0.045f
            setShadowLayer(8f, 0f, 2f, 0x80000000.toInt())
            typeface = when (watermarkMode) {
                TimeWatermarkMode.DATE_TIME -> dateTimeTypeface
                else                        -> dateTypeface
            }
        }
        // 避开孔带所占的区域。
        val bandSize = minOf(bitmap.width, bitmap.height) * 0.09f
        // bandSize repeats the formula in drawFilmHoleBand, so the two must change together. The
        // stamp is pushed left of the right band or above the bottom band.
        val safeRight = if (dir == HoleDirection.VERTICAL) bandSize else 0f
        val bottomBand = if (dir == HoleDirection.HORIZONTAL) bandSize else 0f
        val rightEdge = bitmap.width.toFloat() - paddingPx - safeRight
        // The baseline is raised by the font descent so descenders also end above the margin.
        val bottomEdge = bitmap.height.toFloat() - paddingPx - bottomBand - textPaint.descent()
        Canvas(bitmap).drawText(label, rightEdge, bottomEdge, textPaint)
    }

    internal fun drawFilmHoleBand(src: Bitmap, dir: HoleDirection, color: HoleColor): Bitmap {
        // Copies only when the input is immutable; callers compare identity to decide whether to
        // recycle the input.
        val bitmap = if (src.isMutable) src else src.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        // The bands are 9% of the shorter side. Example: 3000x4000 gives 270 px.
        val bandSize = minOf(bitmap.width, bitmap.height) * 0.09f

        val holeColorInt = if (color == HoleColor.WHITE) "#F5F2EA".toColorInt() else "#141414".toColorInt()
        val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; this.color = holeColorInt }

        val w = bitmap.width.toFloat(); val h = bitmap.height.toFloat()
        when (dir) {
            HoleDirection.HORIZONTAL -> {
                canvas.drawRect(0f, 0f, w, bandSize, bandPaint)
                canvas.drawRect(0f, h - bandSize, w, h, bandPaint)
            }
            HoleDirection.VERTICAL -> {
                canvas.drawRect(0f, 0f, bandSize, h, bandPaint)
                canvas.drawRect(w - bandSize, 0f, w, h, bandPaint)
            }
        }

        // CLEAR sets the hole pixels to full transparency, and the PNG output keeps that alpha.
        val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        // 沿孔带方向等间距打出圆角方孔。
        val holeSize = bandSize * 0.55f
        // Example for a 270 px band: holes of 148.5 px with 44.55 px corners, a pitch of 282.15 px
        // and a 59.4 px inset from the outer edge.
        val radius = holeSize * 0.3f
        val holePitch  = holeSize * 1.9f
        val holeMargin = bandSize * 0.22f

        when (dir) {
            HoleDirection.HORIZONTAL -> {
                // At least six holes per band, spread evenly across the width. Example: 3000 /
                // 282.15 = 10.6, so 10 holes with centres every 300 px starting at 150.
                val count = (w / holePitch).toInt().coerceAtLeast(6)
                val step  = w / count
                val bottomY = h - bandSize + holeMargin
                for (i in 0 until count) {
                    val cx = step * (i + 0.5f)
                    val l = cx - holeSize / 2f; val r = cx + holeSize / 2f
                    canvas.drawRoundRect(RectF(l, holeMargin, r, holeMargin + holeSize), radius, radius, holePaint)
                    canvas.drawRoundRect(RectF(l, bottomY, r, bottomY + holeSize), radius, radius, holePaint)
                }
            }
            HoleDirection.VERTICAL -> {
                // Same rule along the height. Example: 4000 / 282.15 = 14.2, so 14 holes about
                // 285.7 px apart.
                val count = (h / holePitch).toInt().coerceAtLeast(6)
                val step  = h / count
                // The right column mirrors the left one, inset by holeMargin from the band's inner
                // edge.
                val rightX = w - bandSize + holeMargin
                for (i in 0 until count) {
                    val cy = step * (i + 0.5f)
                    val top = cy - holeSize / 2f; val bot = cy + holeSize / 2f
                    canvas.drawRoundRect(RectF(holeMargin, top, holeMargin + holeSize, bot), radius, radius, holePaint)
                    canvas.drawRoundRect(RectF(rightX, top, rightX + holeSize, bot), radius, radius, holePaint)
                }
            }
        }
        return bitmap
    }

    internal fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        // Mode "wt" truncates the target, so a smaller PNG leaves no stale bytes. A null stream
        // silently writes nothing.
        contentResolver.openOutputStream(uri, "wt")?.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Uses the same name prefix, type and folder as captures, so gallery conversions also show up
     * in queryLatestCcdImage.
     */
    internal fun insertNewImageUri(displayName: String): Uri? {
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        })
    }

    private fun startCamera() {
        ProcessCameraProvider.getInstance(this)
            .also { providerFuture ->
                providerFuture.addListener({
                    cameraProvider = providerFuture.get()
                    bindCameraUseCases()
                }, ContextCompat.getMainExecutor(this))
            }
    }

    private fun bindCameraUseCases() {
        // Returns quietly until the provider is available, which makes a lens switch before
        // startup a no-op.
        val cameraProvider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }

        // The flash mode is fixed at build time here and also updated live by applyFlashMode.
        val captureBuilder = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)

        imageCapture = captureBuilder.build()

        try {
            // Unbinds everything first so the previous lens's use cases are released before the
            // new pair binds.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture!!)
            // Clears the activity's observers on this zoom state before adding one, so only a
            // single observer updates the labels.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                if (zoomMode == ZoomMode.FULLSCREEN) updateFocalLengthByRatio(zoomState.zoomRatio)
            }
        } catch (e: Exception) {
            // On a bind failure only a toast is shown; camera and imageCapture keep whatever
            // values they had.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyFlashMode() {
        // Changes the live capture use case; if nothing is bound yet, the next bind picks up
        // flashEnabled from the builder.
        imageCapture?.flashMode =
            if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(
            if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off
        )
    }

    private fun selectImg() {
        // Single-image picker, locked to portrait, that returns at once after one tap.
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
                    // An empty result list does nothing.
                    val item = result.firstOrNull() ?: return

                    // Prefers availablePath, then realPath on Android 10 and later, then the plain
                    // path; null at the end aborts.
                    val path = when {
                        !item.availablePath.isNullOrEmpty() -> item.availablePath
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> item.realPath
                        else -> item.path
                    } ?: return

                    // Content URIs are parsed as they are, and anything else is treated as a
                    // filesystem path.
                    val sourceUri = if (path.startsWith("content://")) path.toUri() else Uri.fromFile(File(path))
                    processGalleryImage(sourceUri)
                }

                override fun onCancel() {}
            })
    }
    private fun processGalleryImage(sourceUri: Uri) {
        showSavingOverlay(true)
        // The timestamp is taken on the main thread before the coroutine starts, so the file name
        // reflects the moment of the pick.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        lifecycleScope.launch {
            val savedUri = withContext(Dispatchers.IO) {
                runCatching {
                    // Failure to decode yields null, which the code below reports with the failure
                    // toast.
                    val raw = loadOrientedBitmap(sourceUri) ?: return@runCatching null
                    val retro = applyFilmRetroEffect(raw)
                    raw.recycle()
                    val withHoles = drawFilmHoleBand(retro, holeDirection, holeColor)
                    if (withHoles !== retro) retro.recycle()
                    if (watermarkMode != TimeWatermarkMode.OFF) drawTimeWatermark(withHoles, holeDirection)
                    // Processing finishes before the row is inserted. A null insert skips the
                    // write and returns null, which is also reported as a failure.
                    val target = insertNewImageUri("ccd_${timestamp}_grf.png")
                    try {
                        if (target != null) writeBitmapToUri(target, withHoles)
                    } finally {
                        withHoles.recycle()
                    }
                    target
                }.getOrNull()
            }
            // Runs back on the main dispatcher of lifecycleScope, after the IO block completes.
            showSavingOverlay(false)
            if (savedUri != null) {
                Toast.makeText(this@GrFActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(savedUri)
            } else {
                Toast.makeText(this@GrFActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted result for this request code starts the camera; every other outcome,
        // including an empty result array, shows a toast and closes the activity.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun loadLatestCcdThumb() {
        // Runs on every resume, so the thumbnail also reflects photos saved while this screen was
        // in the background.
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() } ?: return@launch
            loadThumbIntoPreview(uri)
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        // Glide is bound to the activity, so loads are tied to its lifecycle; the corners match
        // the preview radius.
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

    internal fun queryLatestCcdImage(): Uri? {
        // Sorts by DATE_ADDED descending and takes the first row. In the LIKE pattern the
        // underscore is itself a single-character wildcard.
        val cursor: Cursor? = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?",
            arrayOf("ccd_%"),
            "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )
        cursor?.use {
            if (it.moveToFirst()) {
                val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                // Builds the content URI from the row ID rather than from a file path.
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    private fun showWatermarkPopup() {
        // Ignores taps while the dialog is already showing, so only one instance exists.
        if (watermarkDialog?.isShowing == true) return

        watermarkDialog = PopUpDialog.btmMatchLog(
            mContext,
            R.layout.popup_grf_watermark,
            Gravity.BOTTOM
        ).apply {
            window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
            setCanceledOnTouchOutside(true)
        }

        watermarkDialog?.let { dialog ->
            val optNone = dialog.findViewById<View>(R.id.optionNone)
            val optDate = dialog.findViewById<View>(R.id.optionDate)
            val optDateTime = dialog.findViewById<View>(R.id.optionDateTime)
            val dateText = dialog.findViewById<TextView>(R.id.dateText)
            val dateTimeText = dialog.findViewById<TextView>(R.id.dateTimeText)
            val iconNone = dialog.findViewById<ImageView>(R.id.badgeNone)
            val iconDate = dialog.findViewById<ImageView>(R.id.badgeDate)
            val iconDateTime = dialog.findViewById<ImageView>(R.id.badgeDateTime)
            // One timestamp feeds both previews so they show the same moment; the date-time
            // preview splits over two lines, unlike the single-line stamp on the photo.
            val now = System.currentTimeMillis()

            dateText.text = SimpleDateFormat("MM.dd.yyyy", Locale.getDefault()).format(now)
            dateTimeText.text = SimpleDateFormat("MM.dd.yyyy\nHH.mm", Locale.getDefault()).format(now)
            val watermarkColor = "#FF6A24".toColorInt()
            dateText.typeface = dateTypeface
            dateTimeText.typeface = dateTimeTypeface
            dateText.setTextColor(watermarkColor)
            dateTimeText.setTextColor(watermarkColor)

            // These local helpers re-read the fields after each click, so exactly one badge per
            // group stays checked.
            fun syncTimeChecks() {
                setBadgeChecked(iconNone, watermarkMode == TimeWatermarkMode.OFF)
                setBadgeChecked(iconDate, watermarkMode == TimeWatermarkMode.DATE)
                setBadgeChecked(iconDateTime, watermarkMode == TimeWatermarkMode.DATE_TIME)
            }

            syncTimeChecks()
            optNone.setOnClickListener { watermarkMode = TimeWatermarkMode.OFF; syncTimeChecks() }
            optDate.setOnClickListener { watermarkMode = TimeWatermarkMode.DATE; syncTimeChecks() }
            optDateTime.setOnClickListener { watermarkMode = TimeWatermarkMode.DATE_TIME; syncTimeChecks() }

            val optDirH = dialog.findViewById<View>(R.id.optionDirH)
            val optDirV = dialog.findViewById<View>(R.id.optionDirV)
            val badgeDirH = dialog.findViewById<ImageView>(R.id.badgeDirH)
            val badgeDirV = dialog.findViewById<ImageView>(R.id.badgeDirV)

            fun syncDirChecks() {
                setBadgeChecked(badgeDirH, holeDirection == HoleDirection.HORIZONTAL)
                setBadgeChecked(badgeDirV, holeDirection == HoleDirection.VERTICAL)
            }

            syncDirChecks()
            optDirH.setOnClickListener { holeDirection = HoleDirection.HORIZONTAL; syncDirChecks() }
            optDirV.setOnClickListener { holeDirection = HoleDirection.VERTICAL; syncDirChecks() }

            val optColorWhite = dialog.findViewById<View>(R.id.optionColorWhite)
            val optColorBlack = dialog.findViewById<View>(R.id.optionColorBlack)
            val badgeColorWhite = dialog.findViewById<ImageView>(R.id.badgeColorWhite)
            val badgeColorBlack = dialog.findViewById<ImageView>(R.id.badgeColorBlack)

            fun syncColorChecks() {
                setBadgeChecked(badgeColorWhite, holeColor == HoleColor.WHITE)
                setBadgeChecked(badgeColorBlack, holeColor == HoleColor.BLACK)
            }

            syncColorChecks()
            optColorWhite.setOnClickListener { holeColor = HoleColor.WHITE; syncColorChecks() }
            optColorBlack.setOnClickListener { holeColor = HoleColor.BLACK; syncColorChecks() }

            // Clearing the reference on dismiss makes the next tap build a fresh dialog bound to
            // the current settings.
            dialog.setOnDismissListener { watermarkDialog = null }
            dialog.show()
        }
    }

    private fun setBadgeChecked(badge: ImageView, checked: Boolean) {
        if (checked) {
            badge.setBackgroundResource(R.drawable.bg_time_watermark_badge)
            badge.setImageResource(R.drawable.aff)
        } else {
            badge.setBackgroundResource(R.drawable.corners_transparent_50)
            // Resource 0 clears the checkmark image.
            badge.setImageResource(0)
        }
    }

    private fun dismissWatermarkPopup() {
        watermarkDialog?.dismiss()
        watermarkDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is cancelled so a pending onFinish cannot call takePicture on a destroyed
        // activity, and both popups are closed before the camera is unbound.
        cancelCountdown()
        popupWindow?.dismiss()
        dismissWatermarkPopup()
        cameraProvider?.unbindAll()
    }

    companion object {
        /**
         * The focal length assumed when the frame spans the full container width or the camera
         * zoom ratio is 1.0.
         */
        private const val BASE_FOCAL_MM = 28f
        /**
         * The request code that onRequestPermissionsResult checks before starting the camera.
         */
        private const val REQUEST_CAMERA_PERMISSION = 100

        fun startActivity(context: Context) {
            val intent = Intent(context, GrFActivity::class.java)
            context.startActivity(intent)
        }
    }
}
