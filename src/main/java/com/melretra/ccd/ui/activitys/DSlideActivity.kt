/*
 * Drives a CameraX screen that previews, shoots or imports a photo and turns it into a
 * slide-styled, bordered image saved to the device gallery. A capture goes from takePicture to
 * onImageSaved, then to postProcessPhoto on an IO coroutine, then back to onPhotoSaved on the main
 * thread. A gallery pick goes from selectImg to processGalleryImage. Both paths run the same
 * chain: loadOrientedBitmap, applySlideEffect, composeSlideFrame, applyBackgroundMargin, then a
 * WebP or JPEG write. UI handlers set the shared fields zoomMode, borderChoice, bgChoice,
 * flashEnabled and timerSeconds, and the processing steps read them. The camera must first be
 * bound by bindCameraUseCases; until then, capture, zoom and exposure calls return early.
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
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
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

import androidx.annotation.DrawableRes
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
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
import com.melretra.ccd.databinding.ActDSlideLayoutBinding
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
import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DSlideActivity : LibBaseActivity() {

    /**
     * Assigned in getLayoutId. Every other method goes through it, so that inflation has to happen
     * before any setup runs.
     */
    private lateinit var viewBinding: ActDSlideLayoutBinding

    /**
     * Set when the provider future in startCamera completes. While it is null, bindCameraUseCases
     * returns without binding.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind. Pinch zoom, exposure and the tap-focus lambda read it and do nothing
     * while it is null.
     */
    private var camera: Camera? = null
    /**
     * Rebuilt on every bind with the current flash setting. takePicture returns at once while it
     * is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Flipped by the switch button. A new value takes effect only when bindCameraUseCases runs
     * again.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * In FRAME mode a pinch resizes the on-screen zoomFrame, and the saved photo is later cropped
     * to it. In FULLSCREEN mode a pinch changes the real camera zoom ratio and the whole picture
     * is kept.
     */
    enum class ZoomMode { FULLSCREEN, FRAME }
    private var zoomMode = ZoomMode.FRAME

    /**
     * Zero means the shutter fires immediately. The timer buttons set 3, 5 or 10, which start a
     * countdown first.
     */
    private var timerSeconds = 0
    /**
     * Non-null only while a countdown runs. The shutter handler ignores taps in that state.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Kept so an earlier menu can be dismissed before a new one opens, and again in onDestroy.
     */
    private var popupWindow: PopupWindow? = null

    private var showGridLines: Boolean = false
    private var flashEnabled = false
    private var timerOptionsVisible = false
    /**
     * The focal label stays hidden until the first zoom change shows it, and it is never hidden
     * again afterwards.
     */
    private var focalLabelShown = false
    /**
     * Non-null while the border dialog is open, which stops showBorderPopup from opening a second
     * one.
     */
    private var borderDialog: Dialog? = null

    /**
     * Read by applyBackgroundMargin and by both save paths. TRANSPARENT switches the output to a
     * new WebP entry instead of JPEG.
     */
    internal var bgChoice = BgChoice.BLACK

    /**
     * Lazy, so the dimension is read only once resources are available. It sets the corner radius
     * Glide applies to the thumbnail.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    /** 透明背景导出时的最长边上限 */
    private val transparentMaxLongSide = 2400

    companion object {
        /**
         * The focal length shown for a full-width frame or a 1x camera zoom; every other label
         * value is scaled from it.
         */
        private const val BASE_FOCAL_MM = 28f
        /**
         * The same code is checked in onRequestPermissionsResult to decide whether the camera can
         * start.
         */
        private const val REQUEST_CAMERA_PERMISSION = 101

        fun startActivity(context: Context) {
            val intent = Intent(context, DSlideActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Inflates the binding and hands its root view to the base class as the screen's content.
     */
    override fun getLayoutId(): View {
        viewBinding = ActDSlideLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Listeners and overlays are set up before the camera starts. The frame's default sizing is
     * posted until the container has been laid out. If CAMERA is not yet granted, startCamera
     * waits for the permission result.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false)
        viewBinding.tvFocalLength.visibility = View.GONE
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

    /**
     * Reloads the thumbnail every time the screen returns to the foreground, so it shows the
     * newest ccd_ image in the gallery.
     */
    override fun onResume() {
        super.onResume()
        loadLatestThumb()
    }

    private fun setupPreviewRoundedCorners() {
        val topCorners = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode renders the preview through a TextureView, which the outline clipping
        // set below can round.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val roundOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // All four corners use the same radius, read from preview_corner_radius.
                outline.setRoundRect(0, 0, view.width, view.height, topCorners)
            }
        }
        viewBinding.previewView.outlineProvider = roundOutline
        viewBinding.previewView.clipToOutline = true
            // 叠加层圆角与预览保持一致
            viewBinding.retroOverlay.outlineProvider = roundOutline
            viewBinding.retroOverlay.clipToOutline = true
    }

    private fun setupPinchZoom() {
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // One listener serves both zoom modes. scaleFactor is the change since the
                // previous event, so multiplying it into the current ratio or size compounds
                // smoothly during a pinch.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    when (zoomMode) {
                        ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                        ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                    }
                    return true
                }
            }
        )
        // The detector is shared with TapFocusHelper together with a lambda. The lambda reads the
        // camera field each time it is invoked, so it returns the camera bound later rather than
        // the null present now.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!
        ) { camera }
    }

    private fun zoomCamera(scaleFactor: Float) {
        // The zoom state value is null before a camera is bound or before its first state arrives;
        // the pinch is then ignored.
        val zoomState = camera?.cameraInfo?.zoomState?.value ?: return
        // Example: a ratio of 2.0 and a scale factor of 1.1 give 2.2, clamped to the camera's own
        // min–max range. The zoom-state observer in bindCameraUseCases then refreshes the focal
        // label.
        val newRatio = (zoomState.zoomRatio * scaleFactor)
            .coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    private fun zoomFrame(scaleFactor: Float) {
        val frame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        // Before layout both sizes are zero, which would give a zero minimum and a meaningless
        // width ratio further down.
        if (container.width == 0 || container.height == 0) return

        val lp = frame.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // A layout-param size of zero or below means match-constraint or wrap/match-parent rather
        // than pixels, so the measured size is used instead.
        val currentW = if (lp.width > 0) lp.width else frame.width
        val currentH = if (lp.height > 0) lp.height else frame.height

        // Each axis is clamped on its own, between 30% of the container and its full size. Near a
        // limit, one side can stop while the other keeps scaling.
        val minW = (container.width * 0.3f).toInt()
        val minH = (container.height * 0.3f).toInt()
        val maxW = container.width
        val maxH = container.height

        val newW = (currentW * scaleFactor).toInt().coerceIn(minW, maxW)
        val newH = (currentH * scaleFactor).toInt().coerceIn(minH, maxH)

        lp.width = newW
        lp.height = newH
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        frame.layoutParams = lp

        // The focal length is inversely proportional to the frame's share of the container width.
        // A frame half as wide gives 28 / 0.5 = 56 mm; a full-width frame gives 28 mm. The 0.01
        // floor keeps the division finite.
        val ratio = newW.toFloat() / container.width
        val focalLength = (BASE_FOCAL_MM / ratio.coerceAtLeast(0.01f)).roundToInt()
        viewBinding.tvFocalLength.text = "${focalLength}mm"
        // tvTemp gets the bare number, while tvFocalLength gets the same value with the mm suffix.
        viewBinding.tvTemp.text = focalLength.toString()
        if (!focalLabelShown) {
            focalLabelShown = true
            viewBinding.tvFocalLength.visibility = View.VISIBLE
        }
    }

    private fun initDefaultZoomState() {
        // Posted so it runs after the first layout pass, when the container has real dimensions.
        // If they are still zero, it gives up and the frame keeps its layout size.
        viewBinding.previewContainer.post {
            val container = viewBinding.previewContainer
            val frame = viewBinding.zoomFrame
            if (container.width == 0 || container.height == 0) return@post
            val lp =
                frame.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
            // The frame starts at the full container size, which matches the 28 mm label written
            // below.
            lp.width = container.width
            lp.height = container.height
            lp.matchConstraintPercentWidth = -1f
            lp.matchConstraintPercentHeight = -1f
            frame.layoutParams = lp
            val baseMm = BASE_FOCAL_MM.roundToInt()
            viewBinding.tvFocalLength.text = "${baseMm}mm"
            viewBinding.tvTemp.text = baseMm.toString()
        }
    }

    /**
     * Called only from the zoom-state observer in FULLSCREEN mode. A camera zoom ratio of 2.0
     * shows 56 mm.
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        val focalLength = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${focalLength}mm"
        viewBinding.tvTemp.text = focalLength.toString()
        if (!focalLabelShown) {
            focalLabelShown = true
            viewBinding.tvFocalLength.visibility = View.VISIBLE
        }
    }

    /**
     * The mode, timer and exposure rows share one slot. Each handler shows one row and hides the
     * other two.
     */
    private fun setupLightClick() {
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
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores programmatic progress changes, so only the user's drag sends exposure
                // commands.
                if (!fromUser) return
                // The range comes from the bound camera. Without one, dragging just moves the bar.
                val range = camera?.cameraInfo?.exposureState?.exposureCompensationRange ?: return
                // Maps progress linearly across the compensation range, treating 200 as the top.
                // For a range of −6..6, progress 0 gives −6, 100 gives 0 and 200 gives 6.
                val newIndex = range.lower + ((range.upper - range.lower) * progress / 200f).roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(newIndex)
                // Positive values get an explicit plus sign; zero and negative values print as
                // they are.
                viewBinding.tvLightValue.text = if (newIndex > 0) "+$newIndex" else "$newIndex"
                updateLightClickStyle(newIndex)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * Any non-zero compensation shows the white pill and the open icon. Returning to zero restores
     * the black default style.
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

    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * Inflates a fresh menu on every open, so labels start from the current state. The grid and
     * mode handlers change activity fields and the overlays directly.
     */
    private fun showTopMorePopup() {
        val contentView: View =
            layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val gridBtn = contentView.findViewById<View>(R.id.btnGridToggle)
        val gridIcon = contentView.findViewById<ImageView>(R.id.iconGrid)
        contentView.findViewById<android.widget.FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        // Both the frame and the full-screen overlay receive the grid flag. Only in FULLSCREEN
        // does gridOverlay's visibility follow it at once, because in FRAME mode that overlay
        // stays hidden.
        gridBtn.setOnClickListener {
            showGridLines = !showGridLines
            gridIcon.setImageResource(
                if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default
            )
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }
        val modeBtn = contentView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = contentView.findViewById<ImageView>(R.id.typeImage)
        val modeLabel = contentView.findViewById<TextView>(R.id.tvZoomModeLabel)
        modeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        // Switching to FRAME shows zoomFrame and hides the full-screen grid. Switching to
        // FULLSCREEN hides the frame as INVISIBLE, which keeps its laid-out size; takePicture then
        // skips the crop.
        modeBtn.setOnClickListener {
            if (zoomMode == ZoomMode.FULLSCREEN) {
                zoomMode = ZoomMode.FRAME
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
            } else {
                zoomMode = ZoomMode.FULLSCREEN
                viewBinding.zoomFrame.visibility = View.INVISIBLE
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
            typeImage.setImageResource(
                if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image
            )
            modeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }
        // Measures the content with no bounds, so measuredWidth is known before the popup is
        // positioned.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Puts the popup's right edge 38 dp in from the screen's right edge and its top 8 dp below
        // the more button.
        val offsetX = (38 * resources.displayMetrics.density).toInt()
        val x = resources.displayMetrics.widthPixels - contentView.measuredWidth - offsetX
        val location = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(location)
        val y = location[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()
        // Closes any earlier popup, so only one menu is open at a time.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, x, y)
        }
    }

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
           // Opens the remote screen only when PermissionUtils reports the listed permissions as
           // granted; the value 2 is passed through unchanged.
           if(PermissionUtils.checkAndRequestPermissions(this,Constants.cameraPermissions, true)) {
               RemoteControlActivity.startActivity(mContext, 2)
           }
        }
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.btnGallery.setOnClickListener { selectImg() }
        viewBinding.setClick.setOnClickListener {
            showBorderPopup()
        }
        viewBinding.thumbPreview.setOnClickListener {
           DcimActivity.startActivity(mContext)
        }
        viewBinding.btnShutter.setOnClickListener {
            // Taps are ignored while a countdown runs; startCountdown also disables the button for
            // that time.
            if (countDownTimer != null) return@setOnClickListener
            playShutterAnim()
            if (timerSeconds > 0) {
                startCountdown(timerSeconds)
            } else {
                takePicture()
            }
        }
        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Flips between front and back and rebinds at once. The new ImageCapture picks up
            // flashEnabled, so the flash setting carries over.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            bindCameraUseCases()
        }
        // Shows the timer row in the shared slot and hides the exposure and mode rows.
        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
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

    private fun playShutterAnim() {
        val shutterView = viewBinding.takePictureView
        shutterView.animate().cancel()
        shutterView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(90).withEndAction {
            shutterView.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }.start()
    }

    /**
     * Any value other than 3, 5 or 10, including 0, shows the plain timer icon.
     */
    private fun selectTimer(seconds: Int) {
        viewBinding.btnTimer.setImageResource(
            when (seconds) {
                3 -> R.drawable.s_3_icon
                5 -> R.drawable.s_5_icon
                10 -> R.drawable.s_10_icon
                else -> R.drawable.time_image
            }
        )
        timerSeconds = seconds
        timerOptionsVisible = false
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    private fun startCountdown(seconds: Int) {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // For 3 s, the first tick arrives with about 2999 ms left, shown as 2 + 1 = 3, then 2 and
        // 1. The +1 keeps the display from reaching 0 before onFinish.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                viewBinding.tvCountdown.text = (millisUntilFinished / 1000 + 1).toString()
            }

            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before takePicture, so the shutter handler accepts taps again.
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    /**
     * Works with no timer running: the null-safe cancel is skipped and the countdown UI is still
     * reset.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    private fun takePicture() {
        val capture = imageCapture ?: return
        showSavingOverlay(true)
        // Reads the view sizes here on the main thread, because postProcessPhoto runs later on an
        // IO coroutine. The array order is container width, container height, frame width, frame
        // height, which cropFromFrame relies on. Null means no crop: FULLSCREEN mode or views not
        // yet laid out.
        val frameCrop: IntArray? = if (zoomMode == ZoomMode.FRAME) {
            viewBinding.zoomFrame.let { frame ->
                viewBinding.previewContainer.let { container ->
                    if (container.width > 0 && container.height > 0 && frame.width > 0 && frame.height > 0) {
                        intArrayOf(container.width, container.height, frame.width, frame.height)
                    } else null
                }
            }
        } else null
        // The name has one-second resolution, so two captures within the same second get the same
        // display name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        val fileName = "ccd_$timestamp.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // Saved under DCIM/CCD-R. The ccd_ prefix is what queryLatestCcdImage later matches.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ).build()
        // Callbacks run on the main executor. The heavy bitmap work is moved to Dispatchers.IO and
        // the result is handed back with withContext(Main).
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = output.savedUri
                    // Without a URI there is nothing to reopen for post-processing, so only the
                    // saved toast is shown.
                    if (savedUri == null) {
                        showSavingOverlay(false)
                        Toast.makeText(this@DSlideActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The job runs in lifecycleScope, so it is tied to this activity's lifecycle.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val finalUri = runCatching { postProcessPhoto(savedUri, frameCrop) }.getOrDefault(savedUri)
                        withContext(Dispatchers.Main) {
                            onPhotoSaved(finalUri)
                        }
                    }

                }

                // A failed capture removes the saving overlay and shows the exception message.
                override fun onError(exc: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@DSlideActivity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Main-thread end of a capture. The URI is either the camera's JPEG or the new WebP returned
     * by postProcessPhoto.
     */
    private fun onPhotoSaved(uri: Uri) {
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }


    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** 对拍摄结果依次做线框裁剪、幻灯片效果、边框合成与背景留白，并写回相册。 */
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?): Uri {
        // If the saved file cannot be decoded, the original URI is returned and the photo stays
        // exactly as the camera wrote it.
        var bitmap = loadOrientedBitmap(savedUri) ?: return savedUri
        if (frameCrop != null) {
            val cropped = cropFromFrame(bitmap, frameCrop)
            // Each stage may hand back its input. The identity check recycles the old bitmap only
            // when a new one was made, so no more than two large bitmaps are held at once.
            if (cropped !== bitmap) bitmap.recycle()
            bitmap = cropped
        }
        val slide = applySlideEffect(bitmap)
        if (slide !== bitmap) bitmap.recycle()
        // borderChoice and bgChoice are read here on the IO thread, at processing time.
        val framed = composeSlideFrame(slide, borderChoice)
        if (framed !== slide) slide.recycle()
        val output = applyBackgroundMargin(framed)
        if (output !== framed) framed.recycle()
        var resultUri = savedUri
        try {
            // Transparent output needs a format with alpha, so a new WebP entry is created and
            // written, the camera's JPEG is deleted, and the WebP URI is returned. If the insert
            // returns null, the processed image overwrites the JPEG instead.
            if (bgChoice == BgChoice.TRANSPARENT) {
                val timestamp =
                    SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
                val webpUri = insertNewImageUri("ccd_${timestamp}_slide.webp", true)
                if (webpUri != null) {
                    writeAlphaBitmap(webpUri, output)
                    // 透明版本另存为 webp，删除原 jpg
                    runCatching { contentResolver.delete(savedUri, null, null) }
                    resultUri = webpUri
                } else {
                    writeOpaqueBitmap(savedUri, output)
                }
            } else {
                writeOpaqueBitmap(savedUri, output)
            }
        } finally {
            // The final bitmap is recycled whether or not writing throws.
            output.recycle()
        }
        return resultUri
    }

    /** 读取照片并按 EXIF 旋转修正为正向位图；读取失败返回 null。 */
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // EXIF is read from one stream and pixels are decoded from a second, because ExifInterface
        // has already consumed the first.
        val rotation = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                when (ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    // Only plain rotations are handled. Mirrored and transposed orientations fall
                    // through to 0 and are used as stored.
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) {
            // Any failure while reading EXIF is treated as no rotation instead of aborting the
            // load.
            0f
        }
        // A null stream or undecodable data returns null, which both callers treat as "cannot
        // process".
        var bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        if (rotation != 0f) {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            // Filtering smooths the rotated pixels. A 90 or 270 degree turn swaps width and
            // height.
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated !== bitmap) bitmap.recycle()
            bitmap = rotated
        }
        // Later stages call setPixels and draw on a Canvas, which need a mutable ARGB_8888 bitmap;
        // decoded bitmaps are usually immutable.
        if (!bitmap.isMutable || bitmap.config != Bitmap.Config.ARGB_8888) {
            val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            bitmap.recycle()
            bitmap = copy
        }
        return bitmap
    }

    /** 按预览容器与线框的尺寸比例，从原图中裁出线框对应的区域。 */
    private fun cropFromFrame(bitmap: Bitmap, previewInfo: IntArray): Bitmap {
        // The array layout matches takePicture: container width, container height, frame width,
        // frame height.
        val previewW = previewInfo[0].toFloat()
        val previewH = previewInfo[1].toFloat()
        val frameW = previewInfo[2].toFloat()
        val frameH = previewInfo[3].toFloat()
        val imageW = bitmap.width.toFloat()
        val imageH = bitmap.height.toFloat()

        val scale: Float
        val offsetX: Float
        val offsetY: Float
        val cropW: Float
        val cropH: Float

        // Models a fill-center preview: the image axis that is relatively longer is trimmed
        // equally on both sides, and the frame is taken as centred. Example: a 4000×3000 image,
        // 1080×1440 preview and 540×720 frame. Since 1.33 > 0.75, scale ≈ 2.083, visible width is
        // 2250, left ≈ 875 + 270×2.083 ≈ 1437, top = 750, and the crop is 1125×1500.
        if (imageW / imageH > previewW / previewH) {
            scale = imageH / previewH
            val visibleW = previewW * scale
            offsetX = (imageW - visibleW) / 2f + (previewW - frameW) / 2f * scale
            offsetY = (previewH - frameH) / 2f * scale
            cropW = frameW * scale
            cropH = frameH * scale
        } else {
            scale = imageW / previewW
            val visibleH = previewH * scale
            offsetX = (previewW - frameW) / 2f * scale
            offsetY = (previewH - frameH) / 2f * scale + (imageH - visibleH) / 2f
            cropW = frameW * scale
            cropH = frameH * scale
        }

        // The clamps keep the rectangle inside the bitmap when rounding overshoots, and keep width
        // and height at least 1.
        val left = offsetX.toInt().coerceIn(0, bitmap.width - 1)
        val top = offsetY.toInt().coerceIn(0, bitmap.height - 1)
        val cropWidth = cropW.toInt().coerceIn(1, bitmap.width - left)
        val cropHeight = cropH.toInt().coerceIn(1, bitmap.height - top)

        // A sub-rectangle copy may come back immutable, so it is copied into a mutable ARGB_8888
        // bitmap for the drawing that follows.
        var result = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
        if (!result.isMutable) {
            val mutable = result.copy(Bitmap.Config.ARGB_8888, true)
            result.recycle()
            result = mutable
        }
        return result
    }

    /** 幻灯片风格：调色、高光泛光、颗粒噪点、暗角与边缘。长边超过 1800 时先缩小处理再还原尺寸。 */
    private fun applySlideEffect(src: Bitmap): Bitmap {
        // A 3000×4000 photo has a long side of 4000, so scale = 0.45 and the effects run on
        // 1350×1800. The result is scaled back at the end, so output size always equals input
        // size.
        val maxSide = max(src.width, src.height)
        val scale = if (maxSide > 1800) 1800f / maxSide else 1f
        val workW = (src.width * scale).toInt().coerceAtLeast(1)
        val workH = (src.height * scale).toInt().coerceAtLeast(1)
        val work = if (scale < 1f) Bitmap.createScaledBitmap(src, workW, workH, true) else src
        val width = work.width
        val height = work.height
        // Effects are drawn into a new bitmap and src is never modified; the caller recycles src
        // when the result differs.
        var output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Three colour matrices are applied in order: a per-channel tint, then saturation lowered
        // to 0.62, then a linear stretch. In the stretch, 128 stays 128 (128 × 1.25 − 32), 200
        // becomes 218, and 40 becomes 18.
        val colorMatrix = ColorMatrix(
            floatArrayOf(
                1.05f, 0.04f, 0f, 0f, 6f,
                0.02f, 1.02f, 0f, 0f, 4f,
                0f, 0f, 0.92f, 0f, -6f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        val saturation = ColorMatrix()
        saturation.setSaturation(0.62f)
        // postConcat applies its argument after the existing matrix, so the tint runs first and
        // the stretch last.
        colorMatrix.postConcat(saturation)
        colorMatrix.postConcat(
            ColorMatrix(
                floatArrayOf(
                    1.25f, 0f, 0f, 0f, -32f,
                    0f, 1.25f, 0f, 0f, -32f,
                    0f, 0f, 1.25f, 0f, -32f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvas.drawBitmap(work, 0f, 0f, paint)
        // work is recycled only when it is the scaled copy, never the caller's src.
        if (work !== src) work.recycle()
        // Order matters. The bloom samples the colour-graded output and screens back onto it; the
        // grain, vignette and border are then layered on top.
        applyHighlightBloom(canvas, output)
        // Edits pixels directly rather than through the canvas. The canvas still targets the same
        // bitmap, so later draws land on top of the grain.
        applySlidePixelPass(output)
        val w = width.toFloat()
        val h = height.toFloat()
        val diagonal = hypot(w, h)
        val vignettePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The radial gradient is centred with a radius of 0.58 of the diagonal, running from clear
        // to a darker middle stop to the darkest stop. The corners sit at half the diagonal, about
        // 86% of the radius, so they never reach the darkest stop.
        vignettePaint.shader = RadialGradient(
            w / 2f, h / 2f, diagonal * 0.58f,
            intArrayOf(0x00000000, 0x40000000, 0xB0000000.toInt()),
            floatArrayOf(0f, 0.58f, 1f),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, vignettePaint)
        // The border is drawn at working size, so its stroke is rescaled together with the image
        // when restored.
        drawSlideBorder(canvas, width, height)
        if (scale < 1f) {
            // Upscaling back to the source size with filtering softens the processed detail
            // slightly.
            val restored = Bitmap.createScaledBitmap(output, src.width, src.height, true)
            if (restored !== output) output.recycle()
            output = restored
        }
        return output
    }

    /** 在 1/4 尺寸上提取亮部并染成暖色，再放大以 SCREEN 模式叠加形成泛光。 */
    private fun applyHighlightBloom(canvas: Canvas, base: Bitmap) {
        val width = base.width
        val height = base.height
        // On a 1350×1800 working image, the bloom is computed at 337×450, then shrunk to 169×226
        // before being stretched over the full size, which spreads each highlight.
        val smallW = (width * 0.25f).toInt().coerceAtLeast(1)
        val smallH = (0.25f * height).toInt().coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(base, smallW, smallH, true)
        val glow = Bitmap.createBitmap(smallW, smallH, Bitmap.Config.ARGB_8888)
        val count = smallW * smallH
        val pixels = IntArray(count)
        small.getPixels(pixels, 0, smallW, 0, 0, smallW, smallH)
        for (i in 0 until count) {
            val c = pixels[i]
            // Integer luma with the 299/587/114 weights. Pure white gives 255 and pure black gives
            // 0.
            val luma = ((c shr 16 and 0xff) * 299 + (c shr 8 and 0xff) * 587 + (c and 0xff) * 114) / 1000
            // Only pixels with luma above 180 glow, and strength rises linearly to 1 at 255. Luma
            // 200 gives strength ≈ 0.27 and alpha 37; luma 255 gives alpha 140.
            val strength = ((luma - 180).coerceAtLeast(0) / 75f).coerceIn(0f, 1f)
            // Non-glowing pixels become fully transparent. Glowing pixels carry their strength in
            // the alpha byte, over a fixed colour constant.
            pixels[i] = if (strength <= 0f) {
                0
            } else {
                ((strength * 0.55f * 255).toInt().coerceIn(0, 255) shl 24) or 0xF9E6BE
            }
        }
        glow.setPixels(pixels, 0, smallW, 0, 0, smallW, smallH)
        small.recycle()
        // Halving again and then drawing with bitmap filtering over the full rectangle blurs the
        // glow across many output pixels.
        val blurred = Bitmap.createScaledBitmap(glow, smallW / 2 + 1, smallH / 2 + 1, true)
        glow.recycle()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // SCREEN only brightens, and transparent glow pixels leave the base unchanged. An alpha of
        // 210 damps the whole layer further.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        paint.alpha = 210
        canvas.drawBitmap(
            blurred,
            Rect(0, 0, blurred.width, blurred.height),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            paint
        )
        blurred.recycle()
    }

    /** 逐像素叠加随机亮度噪点，并略微偏暖。 */
    private fun applySlidePixelPass(bitmap: Bitmap) {
        val width = bitmap.width
        val height = bitmap.height
        val count = width * height
        val pixels = IntArray(count)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // An unseeded Random, so the grain pattern differs on every run.
        val random = Random()
        for (i in 0 until count) {
            val c = pixels[i]
            // Each pixel gets one noise value from −10 to 10, shared by all three channels, plus
            // fixed biases of +2, +1 and −3. A grey 100 with zero noise becomes 102, 101, 97.
            val noise = random.nextInt(21) - 10
            // The inverted mask keeps the alpha byte. Each channel is clamped to 0..255 before it
            // is shifted back into place.
            pixels[i] = (c and 0xFFFFFF.inv()) or
                    (((c shr 16 and 0xff) + noise + 2).coerceIn(0, 255) shl 16) or
                    (((c shr 8 and 0xff) + noise + 1).coerceIn(0, 255) shl 8) or
                    ((c and 0xff) + noise - 3).coerceIn(0, 255)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /** 绘制细描边与四周向内渐隐的暖色边缘。 */
    private fun drawSlideBorder(canvas: Canvas, w: Int, h: Int) {
        val edgeColor = Color.argb(120, 240, 210, 150)
        // The stroke is 0.8% of the long side, for example 14.4 px on an 1800 px working image.
        val stroke = max(w, h) * 0.008f
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = edgeColor
        strokePaint.strokeWidth = stroke
        val fw = w.toFloat()
        val fh = h.toFloat()
        // A stroke is centred on its rectangle, so insetting by one full stroke leaves half a
        // stroke of gap between the line and the image edge.
        canvas.drawRect(stroke, stroke, fw - stroke, fh - stroke, strokePaint)
        // Each edge gets a band 3% of the long side deep, fading from the tint at the edge to
        // clear inward. At the corners two bands overlap.
        val fade = max(w, h) * 0.03f
        // An ARGB int used as the edge colour of each band. The other gradient end is 0, which is
        // fully transparent.
        val shade = 0x60F0D2A0
        val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gradientPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        gradientPaint.shader = LinearGradient(0f, 0f, 0f, fade, shade, 0, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, fw, fade, gradientPaint)
        gradientPaint.shader = LinearGradient(0f, fh - fade, 0f, fh, 0, shade, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, fh - fade, fw, fh, gradientPaint)
        gradientPaint.shader = LinearGradient(0f, 0f, fade, 0f, shade, 0, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, fade, fh, gradientPaint)
        gradientPaint.shader = LinearGradient(fw - fade, 0f, fw, 0f, 0, shade, Shader.TileMode.CLAMP)
        canvas.drawRect(fw - fade, 0f, fw, fh, gradientPaint)
    }

    /**
     * Caps transparent exports at transparentMaxLongSide before encoding. API 30 and later use
     * lossless WebP; older releases use the deprecated WEBP at quality 92, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun writeAlphaBitmap(uri: Uri, bitmap: Bitmap) {
        val capped = capBitmapLongSide(bitmap, transparentMaxLongSide)
        // Mode "wt" truncates before writing, so an entry being overwritten keeps no bytes from
        // its earlier content.
        contentResolver.openOutputStream(uri, "wt")?.use { out ->
            if (Build.VERSION.SDK_INT >= 30) {
                capped.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out)
            } else {
                capped.compress(Bitmap.CompressFormat.WEBP, 92, out)
            }
        }
        // Only the scaled copy is recycled; the caller still owns the original bitmap.
        if (capped !== bitmap) capped.recycle()
    }

    /**
     * Overwrites the entry in place as JPEG at quality 95, with the same truncating mode as the
     * WebP writer.
     */
    private fun writeOpaqueBitmap(uri: Uri, bitmap: Bitmap) {
        contentResolver.openOutputStream(uri, "wt")?.use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
        }
    }

    private fun capBitmapLongSide(src: Bitmap, maxLongSide: Int): Bitmap {
        val maxSide = max(src.width, src.height)
        // Returns src itself when it is already within the cap, which is why callers compare
        // identity before recycling. A long side of 5319 against a cap of 2400 gives scale ≈
        // 0.451.
        if (maxSide <= maxLongSide) return src
        val scale = maxLongSide.toFloat() / maxSide
        return Bitmap.createScaledBitmap(
            src,
            (src.width * scale).toInt().coerceAtLeast(1),
            (src.height * scale).toInt().coerceAtLeast(1),
            true
        )
    }

    /**
     * Inserts an empty MediaStore row in DCIM/CCD-R and returns its URI, or null if the insert
     * fails. The flag sets only the MIME type, so callers pair true with a .webp name.
     */
    private fun insertNewImageUri(displayName: String, transparent: Boolean = false): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, if (transparent) "image/webp" else "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /* ================= 拍照相关 ================= */

    private fun startCamera() {
        // The listener runs on the main executor once the provider is ready, stores it, and binds
        // the use cases.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // Returns quietly until startCamera has obtained the provider.
        val provider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        // Each bind creates a fresh Preview and attaches it to previewView's surface.
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }

        // A new ImageCapture per bind, so the chosen lens and flashEnabled apply. takePicture
        // always uses whichever instance is current.
        imageCapture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()

        try {
            // unbindAll runs first, so switching lenses replaces the use cases instead of adding
            // to them. bindToLifecycle ties the camera to this activity's lifecycle.
            provider.unbindAll()
            camera = provider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture!!
            )
            // Observes the new camera's zoom state but updates the label only in FULLSCREEN,
            // because in FRAME mode zoomFrame drives the label.
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(zoomState.zoomRatio)
                }
            }
        } catch (e: Exception) {
            // Any binding failure is reported in a toast with the exception message.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Changes flash on the current ImageCapture without rebinding; the next bind reads
     * flashEnabled again.
     */
    private fun applyFlashMode() {
        imageCapture?.flashMode = if (flashEnabled) {
            ImageCapture.FLASH_MODE_ON
        } else {
            ImageCapture.FLASH_MODE_OFF
        }
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(
            if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off
        )
    }


    /**
     * Opens a portrait, single-image picker that returns on the first pick. The callback hands one
     * URI to processGalleryImage.
     */
    private fun selectImg() {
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
                override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                    val media = result.firstOrNull() ?: return
                    // Prefers availablePath, falls back to realPath on API 29 and above or path
                    // below that, and returns when none exists.
                    val path =
                        media.availablePath?.takeIf { it.isNotEmpty() }
                            ?: (if (Build.VERSION.SDK_INT >= 29) {
                                media.realPath
                            } else {
                                media.path
                            })
                            ?: return
                    // Content URIs are parsed as they are; anything else is treated as a file
                    // system path.
                    val uri = if (path.startsWith("content://")) Uri.parse(path) else Uri.fromFile(
                        File(path)
                    )
                    processGalleryImage(uri)
                }

                override fun onCancel() {}
            })
    }

    private fun processGalleryImage(sourceUri: Uri) {
        showSavingOverlay(true)
        // The timestamp is taken before the coroutine starts and names the new gallery entry.
        val timestamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        lifecycleScope.launch {
            // The same pipeline as postProcessPhoto without the frame crop. The result always goes
            // to a new entry and the picked source is left alone. Null means decoding or the
            // insert failed.
            val savedUri = withContext(Dispatchers.IO) {
                val bitmap = runCatching { loadOrientedBitmap(sourceUri) }.getOrNull() ?: return@withContext null
                val slide = applySlideEffect(bitmap)
                if (slide !== bitmap) bitmap.recycle()
                val framed = composeSlideFrame(slide, borderChoice)
                if (framed !== slide) slide.recycle()
                val output = applyBackgroundMargin(framed)
                if (output !== framed) framed.recycle()
                try {
                    if (bgChoice == BgChoice.TRANSPARENT) {
                        insertNewImageUri("ccd_${timestamp}_slide.webp", true)?.also { writeAlphaBitmap(it, output) }
                    } else {
                        insertNewImageUri("ccd_${timestamp}_slide.jpg")?.also { writeOpaqueBitmap(it, output) }
                    }
                } catch (e: Exception) {
                    null
                } finally {
                    output.recycle()
                }
            }
            // Runs back on the main thread once withContext returns, for success and failure
            // alike.
            showSavingOverlay(false)
            if (savedUri != null) {
                Toast.makeText(this@DSlideActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(savedUri)
            } else {
                Toast.makeText(this@DSlideActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts the camera only when this request's first result is granted. Any other outcome
        // shows a toast and closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * The query runs off the main thread. When nothing matches, the thumbnail keeps whatever it
     * showed before.
     */
    private fun loadLatestThumb() {
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            if (uri != null) {
                loadThumbIntoPreview(uri)
            }
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        // The Glide request is tied to this activity. CenterCrop runs before RoundedCorners, so
        // the corners are cut from the cropped result.
        Glide.with(this).load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    /** 查询相册中最新一张 ccd_ 开头的图片。 */
    private fun queryLatestCcdImage(): Uri? {
        // Matches display names starting with ccd_, newest date_added first, so both JPEG and WebP
        // outputs from this screen qualify.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id"),
            "_display_name LIKE ?",
            arrayOf("ccd_%"),
            "date_added DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only _id is fetched, and the content URI is rebuilt from it.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }


    /**
     * Tear-down cancels any countdown, closes the menu and border dialog, and unbinds every camera
     * use case.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
        popupWindow?.dismiss()
        dismissBorderPopup()
        cameraProvider?.unbindAll()
    }

    // ========== Border Popup ==========
      enum class BgChoice { WHITE, BLACK, TRANSPARENT }



    /**
     * Each border pairs a drawable with the fractions of the frame's width and height taken by the
     * margin on each side of the photo window.
     */
    enum class BorderChoice(
        @DrawableRes val drawableRes: Int,
        val windowLeft: Float,
        val windowTop: Float,
        val windowRight: Float,
        val windowBottom: Float
    ) {
        /**
         * BORDER_1 leaves a window 1 − 0.258 − 0.248 = 0.494 wide and 1 − 0.108 − 0.14 = 0.752
         * high.
         */
        BORDER_1(R.drawable.bg_d_slide_border_1, 0.258f, 0.108f, 0.248f, 0.14f),
        BORDER_2(R.drawable.bg_d_slide_border_2, 0.156f, 0.188f, 0.156f, 0.281f),
        BORDER_3(R.drawable.bg_d_slide_border_3, 0.156f, 0.188f, 0.156f, 0.281f),
        BORDER_4(R.drawable.bg_d_slide_border_4, 0.156f, 0.219f, 0.156f, 0.281f),
        BORDER_5(R.drawable.bg_d_slide_border_5, 0.156f, 0.188f, 0.156f, 0.281f),
        BORDER_6(R.drawable.bg_d_slide_border_6, 0.156f, 0.188f, 0.156f, 0.281f),
        BORDER_7(R.drawable.bg_d_slide_border_7, 0.156f, 0.156f, 0.156f, 0.188f),
        BORDER_8(R.drawable.bg_d_slide_border_8, 0.188f, 0.219f, 0.188f, 0.313f)
    }

    /**
     * Default border. composeSlideFrame's callers read it at processing time.
     */
    internal var borderChoice = BorderChoice.BORDER_1

    private fun composeSlideFrame(photo: Bitmap, border: BorderChoice): Bitmap {
        // The 0.05 floor keeps the aspect ratio and the later divisions finite, even for margins
        // that sum past 1.
        val windowWidth = (1f - border.windowLeft - border.windowRight).coerceAtLeast(0.05f)
        val windowHeight = (1f - border.windowTop - border.windowBottom).coerceAtLeast(0.05f)
        val windowAspect = windowWidth / windowHeight

        val cropW: Int
        val cropH: Int
        // Centre-crops the photo to the window's aspect. A 3000×4000 photo (0.75) with BORDER_1
        // (≈0.657) is relatively wider, so cropH = 4000 and cropW ≈ 2628.
        if (photo.width.toFloat() / photo.height > windowAspect) {
            cropH = photo.height
            cropW = (cropH * windowAspect).toInt().coerceIn(1, photo.width)
        } else {
            cropW = photo.width
            cropH = (cropW / windowAspect).toInt().coerceIn(1, photo.height)
        }
        val cropX = (photo.width - cropW) / 2
        val cropY = (photo.height - cropH) / 2

        // The frame is sized so the window holds the crop at 1:1. For the example above, 2628 /
        // 0.494 ≈ 5319 and 4000 / 0.752 ≈ 5319. The coercion keeps the frame no smaller than the
        // crop.
        val frameWidth = (cropW / windowWidth).toInt().coerceAtLeast(cropW)
        val frameHeight = (cropH / windowHeight).toInt().coerceAtLeast(cropH)
        val output = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // If the drawable cannot be loaded, a flat fill takes its place so the photo still has a
        // backdrop.
        val frameDrawable = runCatching { ContextCompat.getDrawable(this, border.drawableRes) }.getOrNull()
        if (frameDrawable != null) {
            // The drawable is stretched over the whole frame, whatever its own aspect ratio.
            frameDrawable.setBounds(0, 0, frameWidth, frameHeight)
            frameDrawable.draw(canvas)
        } else {
            canvas.drawColor(0xFFF2E7CC.toInt())
        }

        // The window rectangle in frame pixels. Because the crop already has the window's aspect,
        // the photo lands without distortion.
        val windowRect = RectF(
            frameWidth * border.windowLeft,
            frameHeight * border.windowTop,
            frameWidth * (1f - border.windowRight),
            frameHeight * (1f - border.windowBottom)
        )
        canvas.drawBitmap(
            photo,
            Rect(cropX, cropY, cropX + cropW, cropY + cropH),
            windowRect,
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
        return output
    }

    private fun applyBackgroundMargin(src: Bitmap): Bitmap {
        val metrics = resources.displayMetrics
        val screenW = metrics.widthPixels.toFloat().coerceAtLeast(1f)
        val scale = src.width / screenW
        val borderDp = 26f
        // The margin scales with image width relative to screen width, so it looks like 26 dp if
        // the image were shown screen-wide. With a 1080 px screen at density 3 and a 5319 px
        // image, scale ≈ 4.925 and padding ≈ 384 px per side, with a 14 px minimum.
        val padding = (borderDp * metrics.density * scale).toInt().coerceAtLeast(14)
        val w = src.width + padding * 2
        val h = src.height + padding * 2
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        when (bgChoice) {
            BgChoice.WHITE -> canvas.drawColor(Color.WHITE)
            BgChoice.BLACK -> canvas.drawColor(Color.BLACK)
            // A new ARGB_8888 bitmap starts fully transparent, so skipping the fill leaves the
            // margin at alpha 0.
            BgChoice.TRANSPARENT -> {}
        }
        canvas.drawBitmap(src, padding.toFloat(), padding.toFloat(), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return out
    }

    private fun showBorderPopup() {
        // Prevents a second dialog while one is already showing.
        if (borderDialog?.isShowing == true) return
        val dialog: Dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_d_slide_border, Gravity.BOTTOM)
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        // Wires a tile's click handler and returns the tile id paired with its badge view.
        fun bind(tileId: Int, badgeId: Int, click: () -> Unit): Pair<Int, ImageView> {
            dialog.findViewById<View>(tileId).setOnClickListener { click() }
            return tileId to dialog.findViewById(badgeId)
        }

        val borderBadges = mutableListOf<Pair<BorderChoice, ImageView>>()
        listOf(
            BorderChoice.BORDER_1 to (R.id.optBorder1 to R.id.badgeBorder1),
            BorderChoice.BORDER_2 to (R.id.optBorder2 to R.id.badgeBorder2),
            BorderChoice.BORDER_3 to (R.id.optBorder3 to R.id.badgeBorder3),
            BorderChoice.BORDER_4 to (R.id.optBorder4 to R.id.badgeBorder4),
            BorderChoice.BORDER_5 to (R.id.optBorder5 to R.id.badgeBorder5),
            BorderChoice.BORDER_6 to (R.id.optBorder6 to R.id.badgeBorder6),
            BorderChoice.BORDER_7 to (R.id.optBorder7 to R.id.badgeBorder7),
            BorderChoice.BORDER_8 to (R.id.optBorder8 to R.id.badgeBorder8)
        ).forEach { (choice, ids) ->
            val (tileId, badgeId) = ids
            // A click sets borderChoice and re-syncs all eight badges. The badge added to the list
            // is looked up again by the view's own id, which resolves to the same view.
            bind(tileId, badgeId) {
                borderChoice = choice
                syncBorderBadges(borderBadges)
            }.let { borderBadges.add(choice to dialog.findViewById(it.second.id)) }
        }
        // The initial sync marks the current border as soon as the dialog opens.
        syncBorderBadges(borderBadges)

        val backBadges = mutableListOf<Pair<BgChoice, ImageView>>()
        listOf(
            BgChoice.WHITE to (R.id.optBgWhite to R.id.badgeBgWhite),
            BgChoice.BLACK to (R.id.optBgBlack to R.id.badgeBgBlack),
            BgChoice.TRANSPARENT to (R.id.optBgTransparent to R.id.badgeBgTransparent)
        ).forEach { (choice, ids) ->
            val (tileId, badgeId) = ids
            // The same wiring for backgrounds. bgChoice takes effect for the next processed photo.
            bind(tileId, badgeId) {
                bgChoice = choice
                syncBgBadges(backBadges)
            }.let { backBadges.add(choice to dialog.findViewById(it.second.id)) }
        }
        syncBgBadges(backBadges)

        // Clearing the reference on dismiss lets showBorderPopup open the dialog again.
        dialog.setOnDismissListener {
            borderDialog = null
        }
        borderDialog = dialog
        dialog.show()
    }

    private fun syncBorderBadges(badges: List<Pair<BorderChoice, ImageView>>) {
        badges.forEach { (choice, view) -> setBadgeChecked(view, borderChoice == choice) }
    }

    private fun syncBgBadges(badges: List<Pair<BgChoice, ImageView>>) {
        badges.forEach { (choice, view) -> setBadgeChecked(view, bgChoice == choice) }
    }

    /**
     * A checked badge gets a background and a check image; the unchecked style uses image 0, which
     * clears it.
     */
    private fun setBadgeChecked(view: ImageView, checked: Boolean) {
        if (checked) {
            view.setBackgroundResource(R.drawable.bg_time_watermark_badge)
            view.setImageResource(R.drawable.aff)
        } else {
            view.setBackgroundResource(R.drawable.corners_transparent_50)
            view.setImageResource(0)
        }
    }

    /**
     * Called from onDestroy. Dismissing a showing dialog also fires its dismiss listener, which
     * clears the same field.
     */
    private fun dismissBorderPopup() {
        borderDialog?.dismiss()
        borderDialog = null
    }


}
