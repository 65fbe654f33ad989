/*
 * Runs a camcorder screen on CameraX: once camera permission is granted it fetches the process
 * camera provider and binds a preview and a Recorder-backed VideoCapture in one use-case group.
 * That group's ViewPort matches the chosen frame ratio, and the shutter starts and stops clips
 * into MediaStore. The fields lensFacing, torchOn, frameRatio and exposureIndex keep settings
 * across rebinds. bindCamera rebuilds the whole pipeline and reapplies torch and exposure, so lens
 * and ratio changes go through it. A non-null `recording` marks an active clip; lens and ratio
 * changes are refused while it is set. A main-thread Handler ticks the elapsed-time label, and the
 * newest ccd_ media item is shown as a rounded thumbnail on resume and after each save.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.app.Dialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Rational
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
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
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActDcrLayoutBinding
import com.melretra.ccd.databinding.PopupDcrRecordSettingsBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * DCR: a camcorder-style video camera. The frame ratio (ViewPort) and the time stamp overlay are
 * set in popup_dcr_record_settings; clips go to DCIM/CCD-R as ccd_<time>.mp4, without sound.
 */
class DcrActivity : LibBaseActivity() {

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell this camera request apart
         * from any other.
         */
        private const val REQUEST_CAMERA = 110
        /**
         * Multiplied by the live zoom ratio for the focal-length label: zoom 1.5 shows 42, zoom
         * 2.0 shows 56.
         */
        private const val BASE_FOCAL_MM = 28f

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DcrActivity::class.java))
        }
    }

    /** Labels read landscape; [w] and [h] are the portrait frame used for the container and ViewPort. */
    private enum class FrameRatio(val label: String, val w: Int, val h: Int) {
        /**
         * Rational(3, 4) here gives a portrait ViewPort and container, three units wide by four
         * tall.
         */
        R_4_3("4:3", 3, 4),
        R_16_9("16:9", 9, 16),
        R_1_1("1:1", 1, 1),
    }

    private lateinit var binding: ActDcrLayoutBinding
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Set when a clip is started and cleared in the Finalize event or on destroy; its nullness is
     * the only "is recording" flag the controls check.
     */
    private var recording: Recording? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var torchOn = false
    /**
     * Read by fitPreview for the on-screen box and by bindCamera for the ViewPort, so both always
     * use the same ratio.
     */
    private var frameRatio = FrameRatio.R_4_3
    private var watermarkOn = true
    /**
     * Last compensation index chosen on the slider; bindCamera reapplies it, clamped, after every
     * rebind.
     */
    private var exposureIndex = 0
    private var popupWindow: PopupWindow? = null
    private var settingsDialog: Dialog? = null

    /**
     * Read on first use, once the activity's resources are available; converts dp literals into
     * pixels.
     */
    private val density by lazy { resources.displayMetrics.density }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Start time of the current clip in wall-clock ms; -1 means no clip, which also stops
     * clockTick.
     */
    private var recordStartMs = -1L
    /**
     * Re-posts itself every 250 ms so the seconds label changes within a quarter second of each
     * whole second; for example 75,400 ms elapsed gives 75 s and shows "01:15".
     */
    private val clockTick = object : Runnable {
        override fun run() {
            if (recordStartMs < 0) return
            showClock(((System.currentTimeMillis() - recordStartMs) / 1000L).toInt())
            handler.postDelayed(this, 250L)
        }
    }

    /**
     * Creates the binding that every other method reads and returns its root as the screen's view.
     */
    override fun getLayoutId(): View? {
        binding = ActDcrLayoutBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * UI listeners and overlays are set up before the camera starts, so nothing depends on the
     * camera being bound yet.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        roundPreview()
        bindClicks()
        bindExposure()
        bindZoom()
        showClock(0)
        applyWatermark()
        // Posted because previewArea has no size until the first layout pass.
        binding.previewArea.post { fitPreview() }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the camera or closes
            // the screen.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        // The MediaStore query runs on the IO dispatcher; the thumbnail load then runs back on the
        // main thread, refreshing after returning from other screens.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { newestCcdMedia() }?.let { showThumb(it) }
        }
    }

    private fun showClock(seconds: Int) {
        // Writes minutes and seconds into tvFocalLength; 125 s becomes "02:05". Minutes are not
        // capped, so 6000 s shows "100:00".
        binding.tvFocalLength.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun roundPreview() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // TextureView mode so the preview follows the container's rounded clip.
        binding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        binding.previewContainer.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        binding.previewContainer.clipToOutline = true
    }

    /** Sizes the container to the largest box of the chosen ratio inside previewArea. */
    private fun fitPreview() {
        val area = binding.previewArea
        // Before layout the area measures zero; re-posting retries until a size exists instead of
        // computing a zero-size box.
        if (area.width == 0 || area.height == 0) {
            area.post { fitPreview() }
            return
        }
        val r = frameRatio
        // Compares cross products in Long to avoid fractions and overflow. Area 1080x1600 at 4:3
        // (w 3, h 4): 4320 <= 4800, so width fills at 1080 and height is 1440. At 16:9 (w 9, h
        // 16): 17280 > 14400, so height fills at 1600 and width is 900.
        val byWidth = area.width.toLong() * r.h <= area.height.toLong() * r.w
        // Assigning layoutParams again is what makes the container lay out with the new size.
        binding.previewContainer.layoutParams = binding.previewContainer.layoutParams.apply {
            width = if (byWidth) area.width else area.height * r.w / r.h
            height = if (byWidth) area.width * r.h / r.w else area.height
        }
    }

    private fun applyWatermark() {
        binding.dcrWatermarkOverlay.visibility = if (watermarkOn) View.VISIBLE else View.GONE
    }

    private fun bindClicks() = with(binding) {
        backClick.setOnClickListener { finish() }
        tvTitle.setOnClickListener {
            // RemoteControlActivity opens only when PermissionUtils reports the camera permissions
            // as granted; otherwise nothing happens on this tap.
            if (PermissionUtils.checkAndRequestPermissions(this@DcrActivity, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        thumbPreview.setOnClickListener { DcimActivity.startActivity(mContext) }
        btnGallery.setOnClickListener { pickVideo() }
        setClick.setOnClickListener { openSettings() }
        btnTopMore.setOnClickListener { openMoreMenu() }
        // The same button toggles, choosing by whether a clip is active.
        btnShutter.setOnClickListener { if (recording == null) startRecording() else stopRecording() }
        btnFlash.setOnClickListener {
            torchOn = !torchOn
            btnFlash.setImageResource(if (torchOn) R.drawable.flash_on else R.drawable.flash_off)
            // With no bound camera yet, only the flag and icon change; bindCamera applies torchOn
            // once a camera exists.
            camera?.cameraControl?.enableTorch(torchOn)
        }
        btnSwitchCamera.setOnClickListener {
            // Ignored during a clip, since bindCamera unbinds all use cases and would end the
            // recording.
            if (recording != null) return@setOnClickListener
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            // The other lens starts with its torch off.
            torchOn = false
            btnFlash.setImageResource(R.drawable.flash_off)
            bindCamera()
        }
    }

    /**
     * The light button swaps the mode row for the exposure row; the back button swaps them again.
     */
    private fun bindExposure() = with(binding) {
        lightClick.setOnClickListener {
            modeActionRow.visibility = View.GONE
            exposureControlRow.visibility = View.VISIBLE
        }
        btnExposureBack.setOnClickListener {
            exposureControlRow.visibility = View.GONE
            modeActionRow.visibility = View.VISIBLE
        }
        exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val cam = camera ?: return
                // Only user drags change exposure, and a max of zero would divide by zero below.
                if (!fromUser || bar.max <= 0) return
                // The bar's whole travel spans the camera's compensation range.
                val range = cam.cameraInfo.exposureState.exposureCompensationRange
                // Range -12..12, max 100, progress 75: -12 + round(24 * 0.75) = -12 + 18 = 6.
                // Progress 0 maps to the lower end and max maps to the upper end.
                val index = range.lower + ((range.upper - range.lower) * progress.toFloat() / bar.max).roundToInt()
                cam.cameraControl.setExposureCompensationIndex(index)
                exposureIndex = index
                // Positive values get an explicit plus sign; zero and negatives print as-is.
                tvLightValue.text = if (index > 0) "+$index" else "$index"
                // Any non-neutral index switches the button to its highlighted look; back at zero
                // it returns to the default look.
                val active = index != 0
                lightClick.setBackgroundResource(if (active) R.drawable.corners_solid_white_50 else R.drawable.corners_solid_black_50)
                ivLightIcon.setImageResource(if (active) R.drawable.ligh_open else R.drawable.ligh_default)
                tvLightValue.setTextColor(if (active) Color.BLACK else Color.WHITE)
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    private fun bindZoom() {
        // Multiplies the current zoom by the gesture's scale factor and clamps it to the camera's
        // limits: zoom 2.0 with factor 1.1 asks for 2.2, or for the maximum if that is lower. It
        // returns true even without a camera.
        val pinch = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val state = camera?.cameraInfo?.zoomState?.value ?: return true
                camera?.cameraControl?.setZoomRatio((state.zoomRatio * detector.scaleFactor).coerceIn(state.minZoomRatio, state.maxZoomRatio))
                return true
            }
        })
        // The camera is passed as a lambda, so the helper reads whichever camera the latest bind
        // produced.
        TapFocusHelper.bind(binding.previewContainer, binding.previewView, pinch) { camera }
    }

    private fun openMoreMenu() {
        // Reuses the shared top menu layout and adapts it to this screen.
        val menu = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        // DCR has no grid; the zoom-mode row only shows that the preview is full-frame.
        menu.findViewById<View>(R.id.btnGridToggle).visibility = View.GONE
        menu.findViewById<ImageView>(R.id.typeImage).setImageResource(R.drawable.qp_image)
        menu.findViewById<TextView>(R.id.tvZoomModeLabel).text = "全屏"
        menu.findViewById<View>(R.id.btnModeFullscreen).apply { isClickable = false; alpha = 0.55f }
        menu.findViewById<View>(R.id.btnMenuSettings).setOnClickListener { SettingActivity.startActivity(mContext) }
        // Measuring with no limits gives the menu's own width before it is shown, which the x
        // position below needs.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        menu.measure(unspecified, unspecified)
        val anchor = IntArray(2).also { binding.btnTopMore.getLocationOnScreen(it) }
        // Dismissing any earlier popup keeps at most one menu open.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            // Right-aligns the menu 38 dp from the screen edge, 8 dp below the button; screen 1080
            // px, menu 400 px and density 3 give x = 1080 - 400 - 114 = 566.
            showAtLocation(
                binding.btnTopMore, Gravity.NO_GRAVITY,
                resources.displayMetrics.widthPixels - menu.measuredWidth - (38 * density).toInt(),
                anchor[1] + binding.btnTopMore.height + (8 * density).toInt()
            )
        }
    }

    private fun openSettings() {
        // Stops a second sheet from stacking on an open one; the dismiss listener clears the
        // reference.
        if (settingsDialog?.isShowing == true) return
        val dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_dcr_record_settings, Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        val sheet = PopupDcrRecordSettingsBinding.bind(dialog.findViewById(R.id.dcrSettingsRoot))
        // Shows the time when the sheet opens; it does not tick.
        sheet.watermarkTimerPreview.text = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        val badges = mutableListOf<Pair<FrameRatio, ImageView>>()
        // Redraws the selected-ratio badge and the watermark on/off badges from the current
        // fields, after each change.
        fun sync() {
            badges.forEach { (option, badge) -> badge.visibility = if (option == frameRatio) View.VISIBLE else View.GONE }
            sheet.watermarkBadgeOn.visibility = if (watermarkOn) View.VISIBLE else View.GONE
            sheet.watermarkBadgeOff.visibility = if (watermarkOn) View.GONE else View.VISIBLE
        }
        // One chip per FrameRatio in declaration order; every chip after the first gets a 10 dp
        // start margin.
        FrameRatio.values().forEachIndexed { i, option ->
            val chip = layoutInflater.inflate(R.layout.popup_origin_v_record_settings_chip, sheet.ratioRow, false)
            (chip.layoutParams as LinearLayout.LayoutParams).marginStart = if (i > 0) (10 * density).toInt() else 0
            chip.findViewById<TextView>(R.id.chipLabel).text = option.label
            chip.findViewById<View>(R.id.chipRoot).setOnClickListener {
                // A new ratio rebinds the camera, which would end a running clip.
                if (recording != null) {
                    Toast.makeText(this, "录制中无法修改", Toast.LENGTH_SHORT).show()
                } else if (option != frameRatio) {
                    frameRatio = option
                    // The on-screen box is resized first, then the pipeline is rebound with the
                    // matching ViewPort.
                    fitPreview()
                    bindCamera()
                    sync()
                }
            }
            sheet.ratioRow.addView(chip)
            badges.add(option to chip.findViewById(R.id.chipBadge))
        }
        // Watermark cells only toggle the overlay view; the recording pipeline is not rebound.
        sheet.watermarkCellOff.setOnClickListener { watermarkOn = false; applyWatermark(); sync() }
        sheet.watermarkCellOn.setOnClickListener { watermarkOn = true; applyWatermark(); sync() }
        sync()
        dialog.setOnDismissListener { settingsDialog = null }
        settingsDialog = dialog
        dialog.show()
    }

    private fun startCamera() {
        // The provider arrives asynchronously; its listener runs on the main executor, where
        // binding to the lifecycle happens.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            cameraProvider = future.get()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCamera() {
        // Without a provider there is nothing to bind; startCamera's listener calls this again
        // once the provider is ready.
        val provider = cameraProvider ?: return
        // The display is null before the view is attached, so rotation falls back to 0.
        val rotation = binding.previewView.display?.rotation ?: Surface.ROTATION_0
        val preview = Preview.Builder().setTargetRotation(rotation).build()
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)
        // Tries FHD, then HD, then SD; if none fits, the fallback picks the nearest quality below
        // SD or above it.
        val recorder = Recorder.Builder().setQualitySelector(
            QualitySelector.fromOrderedList(listOf(Quality.FHD, Quality.HD, Quality.SD), FallbackStrategy.lowerQualityOrHigherThan(Quality.SD))
        ).build()
        val capture = VideoCapture.Builder(recorder).setTargetRotation(rotation).build()
        videoCapture = capture
        // The ViewPort crops the recording to the same ratio as the resized preview.
        val group = UseCaseGroup.Builder()
            .setViewPort(ViewPort.Builder(Rational(frameRatio.w, frameRatio.h), rotation).setScaleType(ViewPort.FILL_CENTER).build())
            .addUseCase(preview)
            .addUseCase(capture)
            .build()
        try {
            // Unbinding first clears the previous preview and capture, so the new group replaces
            // them rather than competing with them for the camera.
            provider.unbindAll()
            val cam = provider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(lensFacing).build(), group)
            camera = cam
            // Drops this activity's earlier observers on this zoom state so a rebind does not
            // stack a second one.
            cam.cameraInfo.zoomState.removeObservers(this)
            // Updates the focal-length label on each zoom change, using BASE_FOCAL_MM.
            cam.cameraInfo.zoomState.observe(this) { binding.tvTemp.text = (BASE_FOCAL_MM * it.zoomRatio).roundToInt().toString() }
            // Reapplies the stored torch state, since a fresh binding starts with the torch off.
            cam.cameraControl.enableTorch(torchOn)
            // A new binding starts at neutral exposure; carry over the slider's setting.
            if (exposureIndex != 0) {
                val range = cam.cameraInfo.exposureState.exposureCompensationRange
                // Clamped because the other lens may support a narrower range than the one the
                // index was chosen on.
                cam.cameraControl.setExposureCompensationIndex(exposureIndex.coerceIn(range.lower, range.upper))
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startRecording() {
        // Null until the first successful bindCamera.
        val capture = videoCapture ?: run {
            Toast.makeText(this, "摄像头未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        // Name built from the local date and time to the second, giving a ccd_ prefix that
        // newestCcdMedia searches for.
        val name = "ccd_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".mp4"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val output = MediaStoreOutputOptions.Builder(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(values).build()
        // No audio is enabled on the pending recording, so clips are silent. Events arrive on the
        // main executor, so views are updated directly in this callback.
        recording = capture.output.prepareRecording(this, output).start(ContextCompat.getMainExecutor(this)) { event ->
            if (event is VideoRecordEvent.Start) {
                // The clock starts when the recorder reports Start, not when start() is called.
                recordStartMs = System.currentTimeMillis()
                // Removing before posting keeps a single tick loop running.
                handler.removeCallbacks(clockTick)
                handler.post(clockTick)
                showRecordingState(true)
            } else if (event is VideoRecordEvent.Finalize) {
                // Finalize is the last event for a clip, so state is reset here for both success
                // and error.
                recording = null
                recordStartMs = -1L
                handler.removeCallbacks(clockTick)
                showClock(0)
                showRecordingState(false)
                binding.savingOverlay.visibility = View.GONE
                if (event.hasError()) {
                    Toast.makeText(this, "录像失败: ${event.cause?.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "视频已保存", Toast.LENGTH_SHORT).show()
                    // Skipped for an empty URI, and after destroy, since Glide cannot load into a
                    // destroyed activity.
                    event.outputResults.outputUri.takeIf { it != Uri.EMPTY && !isDestroyed }?.let { showThumb(it) }
                }
            }
        }
    }

    private fun stopRecording() {
        // Shown until Finalize, while the file is being closed.
        binding.savingOverlay.visibility = View.VISIBLE
        // Stopping is asynchronous; the overlay and recording state clear when Finalize arrives.
        recording?.stop()
    }

    /** The shutter's red disc shrinks to a rounded square while recording. */
    private fun showRecordingState(on: Boolean) {
        val disc = binding.takePictureView
        // Reuses the disc's GradientDrawable, or installs a red one if the background is some
        // other type.
        val shape = disc.background as? GradientDrawable ?: GradientDrawable().apply {
            setColor(Color.parseColor("#E53935"))
            disc.background = this
        }
        val scale = if (on) 0.55f else 1f
        // The radius is divided by the scale so it still looks 6 dp once the view shrinks; density
        // 3 gives 18 / 0.55 ≈ 32.7 px, which appears as 18 px. When not recording, half the
        // shorter side makes a full circle.
        shape.cornerRadius = if (on) 6f * density / scale else minOf(disc.width, disc.height) / 2f
        disc.animate().scaleX(scale).scaleY(scale).setDuration(220L).start()
    }

    private fun showThumb(uri: Uri) {
        val corner = resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
        Glide.with(this).load(uri).transform(MultiTransformation(CenterCrop(), RoundedCorners(corner))).into(binding.thumbPreview)
    }

    /** The newest ccd_ photo or video in MediaStore, or null. */
    private fun newestCcdMedia(): Uri? {
        val type = MediaStore.Files.FileColumns.MEDIA_TYPE
        val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        // Searches the shared Files table for images or videos whose name starts with ccd_, newest
        // first; only the first row is read.
        contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.Files.FileColumns._ID, type),
            "${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ? AND $type IN (?, ?)",
            arrayOf("ccd_%", image.toString(), video.toString()),
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { c ->
            if (!c.moveToFirst()) return null
            // Column 1 is the media type and column 0 the row id; the id is appended to the
            // matching video or image collection URI.
            val base = if (c.getInt(1) == video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            return ContentUris.withAppendedId(base, c.getLong(0))
        }
        return null
    }

    /** Video picker like the other video models; the pick is not used. */
    private fun pickVideo() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(1)
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {}
                override fun onCancel() {}
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Closes any hint dialog PermissionUtils has open, whatever the request code.
        PermissionUtils.hintDialog?.cancel()
        if (requestCode != REQUEST_CAMERA) return
        // An empty result, as from an interrupted request, counts as denied and closes the screen.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(clockTick)
        // Stopping lets the recorder finalize the file; that Finalize callback may run after
        // destroy, which is why the thumbnail step checks isDestroyed.
        recording?.stop()
        recording = null
        popupWindow?.dismiss()
        settingsDialog?.dismiss()
        // Unbinding releases the camera so another screen can open it.
        cameraProvider?.unbindAll()
    }
}
