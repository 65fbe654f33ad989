/*
 * Runs a camera screen that shows the back or front lens through CameraX and lets the user zoom
 * either the camera itself or a square crop frame in the centre of the preview. Photos go into
 * MediaStore under DCIM/CCD-R with a post-processing pass. Pinch events reach zoomCamera or
 * zoomFrame depending on zoomMode, and both paths keep the focal-length labels in step through
 * BASE_FOCAL_MM. A shutter press either starts a CountDownTimer or calls takePicture directly.
 * CameraX writes the file first; it is then reloaded on the IO dispatcher, rotated by EXIF,
 * cropped to the frame in FRAME mode, recoloured by applyHogaEffect and written back, after which
 * the main thread hides the saving overlay and refreshes the thumbnail. Gallery imports go through
 * the same effect path but are written only to a newly inserted URI, and the camera is bound only
 * after permission is granted and the provider future has completed.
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
import android.graphics.RadialGradient
import android.graphics.RenderEffect
import android.graphics.Shader
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.SeekBar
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
import com.melretra.ccd.databinding.ActHogaLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Random

import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * HOGA 模式主界面：相机预览、缩放、对焦、倒计时、闪光灯、网格、曝光调节、相册导入等。
 */
class HogaActivity : LibBaseActivity() {

    /**
     * Assigned in getLayoutId; every view access in this class goes through this binding, so no
     * method that touches views may run before that call.
     */
    private lateinit var viewBinding: ActHogaLayoutBinding


    /**
     * 缩放交互模式：
     * - FULLSCREEN: 双指缩放触发相机缩放
     * - FRAME: 中央取景框支持独立缩放（双指）
     */
    enum class ZoomMode { FULLSCREEN, FRAME }

    /**
     * Read when ImageCapture is built in bindCameraUseCases and again by applyFlashMode, so the
     * choice survives a lens switch that rebuilds the capture use case.
     */
    private var flashEnabled = false
    /**
     * Drives the grid of both the crop frame and the full-screen overlay, but the overlay is made
     * visible only in FULLSCREEN mode; toggling in FRAME mode just stores the setting on both
     * views.
     */
    private var showGridLines = false
    /**
     * Read at each shutter press: a value above zero routes the shot through startCountdown
     * instead of capturing at once.
     */
    private var timerSeconds = 0          // 0=OFF, 3/5/10=秒
    /**
     * When true, postProcessPhoto writes the processed, unfiltered image back to the captured URI
     * and saves the effect image as a second _hoga entry. When false, the effect image replaces
     * the capture.
     */
    private var dpIsCheck = false          // 是否同时保留原图
    /**
     * Null until the future in startCamera completes; bindCameraUseCases returns early while it is
     * null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every bind; takePicture returns without capturing while it is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Result of the last bind. Zoom, exposure, focus-label and tap-focus code read it, each
     * tolerating null before the first bind.
     */
    private var camera: Camera? = null
    /**
     * Non-null exactly while a countdown runs. The shutter handler uses it as a busy flag, and
     * both onFinish and cancelCountdown reset it to null.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Built in setupPinchZoom and handed to TapFocusHelper together with the preview views.
     */
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * Kept so that opening the menu again first dismisses the previous window, and so onDestroy
     * can close it.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Flipped by the switch button, after which bindCameraUseCases builds a selector that requires
     * this lens.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Chooses where pinch gestures go and how the focal label is computed; it changes only from
     * the popup menu.
     */
    private var zoomMode = ZoomMode.FULLSCREEN               // 初始为全屏缩放模式

    /**
     * Lazy, so the dimension is read on the first thumbnail load rather than at construction;
     * setupPreviewRoundedCorners reads the same dimension as a float for the preview outline.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    /**
     * Inflates the binding and returns its root, which is also the point where viewBinding gets
     * its value.
     */
    override fun getLayoutId(): View {
        viewBinding = ActHogaLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Rounded clipping and the colour filter are set up before the camera starts. The gesture
     * detector exists before any zoom state is applied. Permission is checked last: with it the
     * camera starts at once, otherwise startCamera waits for onRequestPermissionsResult.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        setupPreviewRoundedCorners()
        setupPreviewFilter()

        setupButtons()
        setupLightClick()
        setupPinchZoom()

        // 全屏网格不显示边框
        viewBinding.gridOverlay.setShowBorder(false)

        // initDefaultZoomState only posts its work, so applyZoomModeUi runs first against
        // unmeasured views; the posted block sizes the frame once layout has happened.
        initDefaultZoomState()
        applyZoomModeUi()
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
     * Posted so the container has been measured. If either side is still 0, the block returns and
     * the frame keeps its layout size.
     */
    private fun initDefaultZoomState() {
        viewBinding.previewContainer.post {
            val frame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            val cw = container.width
            val ch = container.height
            if (cw == 0 || ch == 0) return@post

            // 中央取景框默认边长为容器短边 * DEFAULT_FRAME_RATIO
            val baseDim = (cw.coerceAtMost(ch) * DEFAULT_FRAME_RATIO).roundToInt()
            // With DEFAULT_FRAME_RATIO at 1.0, a 1080x1920 container gives a 1080 px square. When
            // the short side is the width, frameW / containerW is 1 and the FRAME label reads
            // 28mm.
            val lp = frame.layoutParams as ConstraintLayout.LayoutParams
            // Percent sizing is set to -1 together with the fixed pixel width and height;
            // zoomFrame does the same on every pinch, so the frame size is always carried in
            // pixels.
            lp.matchConstraintPercentWidth = -1f
            lp.matchConstraintPercentHeight = -1f
            lp.width = baseDim
            lp.height = baseDim
            frame.layoutParams = lp

            // At startup zoomMode is FULLSCREEN, so this reads the camera zoom ratio, or 1 if the
            // camera is not bound yet.
            syncFocalTextByCurrentMode()
        }
    }

    /**
     * Switches visibility between the central frame and the full-screen grid overlay, then
     * recomputes the focal label for the new mode. Entering FULLSCREEN with the grid switched off
     * keeps the overlay hidden.
     */
    private fun applyZoomModeUi() {
        if (zoomMode == ZoomMode.FULLSCREEN) {
            // 进入全屏缩放：隐藏中央框，按开关显示全屏网格
            viewBinding.zoomFrame.visibility = View.GONE
            viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
        } else {
            // 进入框内缩放：显示中央框，隐藏全屏网格
            viewBinding.zoomFrame.visibility = View.VISIBLE
            viewBinding.gridOverlay.visibility = View.GONE
        }
        syncFocalTextByCurrentMode()
    }

    // ── 按模式同步焦距显示 ────────────────────────────────────────────────

    private fun syncFocalTextByCurrentMode() {
        // In FRAME mode the focal length is BASE_FOCAL_MM divided by the frame's share of the
        // container width. For example, a 540 px frame in a 1080 px container gives 28 / 0.5 =
        // 56mm. In FULLSCREEN it is the camera zoom ratio times 28.
        if (zoomMode == ZoomMode.FRAME) {
            val container = viewBinding.previewContainer
            val frame = viewBinding.zoomFrame
            val containerW = container.width
            val frameW = frame.width
            // Before layout either width can be 0, so the base 28mm is shown instead of dividing
            // by zero.
            if (containerW <= 0 || frameW <= 0) {
                val display = BASE_FOCAL_MM.roundToInt()
                viewBinding.tvFocalLength.text = "${display}mm"
                viewBinding.tvTemp.text = display.toString()
                return
            }
            val frameRatio = frameW.toFloat() / containerW.toFloat()
            val focal = BASE_FOCAL_MM / frameRatio
            val display = focal.roundToInt()
            viewBinding.tvFocalLength.text = "${display}mm"
            viewBinding.tvTemp.text = display.toString()
        } else {
            // Without a bound camera or a published zoom value the ratio falls back to 1, which
            // shows 28mm.
            val ratio = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f
            updateFocalLengthByRatio(ratio)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the thumbnail shows the newest ccd_ image in MediaStore even
        // after the user has been on another screen.
        loadLatestCcdThumb()
    }

    private fun setupPreviewFilter() {
        // RenderEffect exists only from API 31. On older devices the preview is shown unfiltered
        // and this method leaves the retro overlay's colour untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val colorMatrix = buildHogaColorMatrix()
            val colorEffect = RenderEffect.createColorFilterEffect(ColorMatrixColorFilter(colorMatrix))
            // A very light blur, 0.6 px horizontally and 1.6 px vertically, with CLAMP so edge
            // pixels are repeated rather than faded.
            val blurEffect = RenderEffect.createBlurEffect(0.6f, 1.6f, Shader.TileMode.CLAMP)
            // createChainEffect(outer, inner) feeds the inner result into the outer effect, so the
            // colour matrix is applied first and the blur then softens the graded image.
            viewBinding.previewView.setRenderEffect(RenderEffect.createChainEffect(blurEffect, colorEffect))

            // 复古遮罩色调
            viewBinding.retroOverlay.setBackgroundColor(0x18000000)
        }
    }

    // HOGA 调色矩阵：偏冷色偏 + 提高饱和度 + 提升对比度
    private fun buildHogaColorMatrix(): ColorMatrix {
        // Each row gives one output channel (R, G, B, A) as four input weights plus an offset on
        // the 0..255 scale. Here green and blue gain positive offsets and extra blue weight while
        // red gets a small negative offset, which shifts the image toward cool tones.
        val coolCast = ColorMatrix(
            floatArrayOf(
                1.07f, -0.03f, 0.06f, 0f, -2f,
                0.02f, 1.12f, -0.02f, 0f, 4f,
                0.08f, 0.06f, 1.18f, 0f, 10f,
                0f, 0f, 0f, 1f, 0f
            )
        )

        val saturation = ColorMatrix().apply {
            setSaturation(1.42f)
        }
        // postConcat applies its argument after the current matrix, so the cool cast is computed
        // first and the 1.42 saturation acts on its output.
        coolCast.postConcat(saturation)

        // 以中灰为中心提升对比度
        val contrast = ColorMatrix(
            floatArrayOf(
                1.08f, 0f, 0f, 0f, -10.2400055f,
                0f, 1.08f, 0f, 0f, -10.2400055f,
                0f, 0f, 1.08f, 0f, -10.2400055f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        // Applied last. The offset of about -10.24 equals 128 * 0.08, so mid-grey 128 stays 128
        // while 200 becomes 200 * 1.08 - 10.24 ≈ 205.8 and 50 becomes about 43.8.
        coolCast.postConcat(contrast)
        // Each call returns a new matrix; the live preview and applyHogaEffect each build their
        // own copy from the same values.
        return coolCast
    }

    private fun setupPreviewRoundedCorners() {
        val radiusPx = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode renders through a TextureView, which draws inside the view hierarchy, so
        // the outline clip and the render effect set on previewView reach the camera image.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline is taken from the view's current size on each query, so it follows
                // resizes without being rebuilt.
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx)
            }
        }
        // The same provider is given to the preview and to the retro overlay, so the overlay tint
        // is clipped to the same rounded rectangle as the camera image.
        viewBinding.previewView.outlineProvider = outlineProvider
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = outlineProvider
        viewBinding.retroOverlay.clipToOutline = true
    }

    // ── 缩放 ──────────────────────────────────────────────────────────────

    private fun setupPinchZoom() {
        // A ScaleGestureDetector reports each scaleFactor relative to the previous event once
        // onScale returns true, so zoom compounds over a gesture: two events of 1.1 give 1.21
        // times the starting value.
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    when (zoomMode) {
                        ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                        ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                    }
                    return true
                }
            }
        )
        // The camera is passed as a lambda reading the field, so the helper sees the camera from
        // later rebinds, such as after a lens switch, without being bound again.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector,
            { camera }
        )
    }

    private fun zoomCamera(scaleFactor: Float) {
        // Does nothing until the camera has published a zoom state.
        val state = camera?.cameraInfo?.zoomState?.value ?: return
        // Clamped to the device range. For example, ratio 2.0 with factor 1.5 and a maximum of 2.5
        // gives 2.5 instead of 3.0. The label is not set here; the zoomState observer from
        // bindCameraUseCases updates it.
        val newRatio = (state.zoomRatio * scaleFactor)
            .coerceIn(state.minZoomRatio, state.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    /**
     * Resizes the square frame directly in pixels, between 25% of the container width and the
     * short side minus 8 px. For a 1080x1920 container the range is 270..1072 px; a 600 px frame
     * pinched by 1.2 becomes 720 px and shows 28 / (720 / 1080) = 42mm.
     */
    private fun zoomFrame(scaleFactor: Float) {
        val frame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        val cw = container.width; val ch = container.height
        if (cw == 0 || ch == 0) return
        val lp = frame.layoutParams as ConstraintLayout.LayoutParams
        // lp.width holds the last pixel size set here or in initDefaultZoomState. When it is not
        // positive (a match-constraint or wrap value), the measured width is the starting point.
        val currentW = if (lp.width > 0) lp.width else frame.width
        val minW = (cw * 0.25f).toInt()
        val maxW = (cw.coerceAtMost(ch) - 8)
        val targetW = (currentW * scaleFactor).toInt().coerceIn(minW, maxW)
        lp.width = targetW; lp.height = targetW
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        frame.layoutParams = lp
        // Uses targetW rather than frame.width because the new size has not been laid out yet.
        val focal = BASE_FOCAL_MM / (targetW.toFloat() / cw.toFloat())
        val display = focal.roundToInt()
        viewBinding.tvFocalLength.text = "${display}mm"
        viewBinding.tvTemp.text = display.toString()
    }

    /** 按 zoomRatio * 28mm 更新焦距显示。 */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // For example, zoomRatio 2.0 gives 56mm and zoomRatio 1 gives 28mm; tvTemp gets the same
        // number without the unit.
        val focal = zoomRatio * BASE_FOCAL_MM
        val display = focal.roundToInt()
        viewBinding.tvFocalLength.text = "${display}mm"
        viewBinding.tvTemp.text = display.toString()
    }

    // ── 曝光条（就地展开） ────────────────────────────────────────────────

    private fun setupLightClick() {
        // The exposure, timer and mode rows share one slot below the preview: each handler shows
        // one row and hides the other two.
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
            override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes are ignored, so only user drags change the
                // camera's exposure.
                if (!fromUser) return
                val cam = camera ?: return
                val range = cam.cameraInfo.exposureState.exposureCompensationRange
                // Maps progress linearly, so 0 gives range.lower and 200 gives range.upper. With a
                // range of -12..12, progress 100 gives -12 + 24 * 0.5 = 0 and progress 150 gives
                // 6.
                val index = (range.lower + (range.upper - range.lower) * progress / 200f).roundToInt()
                cam.cameraControl.setExposureCompensationIndex(index)
                // Positive indices get a leading plus; negative ones already carry their sign, and
                // 0 is shown bare.
                viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"
                updateLightClickStyle(index)
            }
            override fun onStartTrackingTouch(sb: SeekBar) {}
            override fun onStopTrackingTouch(sb: SeekBar) {}
        })
    }

    /**
     * Highlights the button whenever compensation is non-zero, so a changed exposure stays visible
     * after the row is closed.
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
     * 顶部三点按钮：弹出菜单。
     */
    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * Inflates a fresh menu each time it opens, so its icons and labels start from the current
     * showGridLines and zoomMode rather than from a previous window.
     */
    private fun showTopMorePopup() {
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        // 网格开关
        val btnGrid = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<android.widget.ImageView>(R.id.iconGrid)
        iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
        btnGrid.setOnClickListener {
            // The frame and overlay grids always get the new setting. The overlay's visibility is
            // changed only in FULLSCREEN, because FRAME mode keeps the overlay hidden.
            showGridLines = !showGridLines
            iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        // 设置入口
        popupView.findViewById<FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            // Opens settings and leaves the popup as it is.
            com.melretra.ccd.ui.activitys.SettingActivity.startActivity(this.mContext)
        }
        // 缩放模式切换
        val btnMode = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val modeIcon = popupView.findViewById<android.widget.ImageView>(R.id.typeImage)
        val modeLabel = popupView.findViewById<android.widget.TextView>(R.id.tvZoomModeLabel)
        val initFullscreen = zoomMode == ZoomMode.FULLSCREEN
        modeIcon.setImageResource(if (initFullscreen) R.drawable.qp_image else R.drawable.xk_image)
        modeLabel.text = if (initFullscreen) "全屏" else "线框"
        btnMode.setOnClickListener {
            // Toggles between the two modes, refreshes the main UI through applyZoomModeUi, and
            // then updates this popup's own icon and label, so the menu stays correct across
            // repeated switches.
            zoomMode = if (zoomMode == ZoomMode.FULLSCREEN) ZoomMode.FRAME else ZoomMode.FULLSCREEN
            applyZoomModeUi()
            val nowFullscreen = zoomMode == ZoomMode.FULLSCREEN
            modeIcon.setImageResource(if (nowFullscreen) R.drawable.qp_image else R.drawable.xk_image)
            modeLabel.text = if (nowFullscreen) "全屏" else "线框"
        }

        // 测量后定位：菜单右边缘距屏幕右边缘 38dp，位于按钮下方 8dp
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The menu was measured with UNSPECIFIED specs so its natural width is known before
        // showing. For example, with a 1080 px screen, density 3 and a 500 px menu: gap38 = 114
        // and xOff = 1080 - 500 - 114 = 466.
        val density = resources.displayMetrics.density
        val gap38 = (38 * density).toInt()        // 与屏幕右边缘保留 38dp
        val screenW = resources.displayMetrics.widthPixels
        val xOff = screenW - popupView.measuredWidth - gap38

        val btnLoc = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(btnLoc)
        val marginPx = (8 * density).toInt()
        // An absolute screen coordinate: the button's top on screen plus its height plus 8dp.
        val dropY = btnLoc[1] + viewBinding.btnTopMore.height + marginPx

        // An earlier menu is dismissed first, so this activity shows at most one popup at a time.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = 16f
            // With NO_GRAVITY, xOff and dropY are plain offsets from the top-left of the screen.
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, xOff, dropY)
        }
    }

    // ── 按钮 ──────────────────────────────────────────────────────────────

    private fun setupButtons() {
        viewBinding.tvTitle.setOnClickListener {
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                com.melretra.ccd.ui.activitys.RemoteControlActivity.Companion.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }
        // Gallery import runs the chosen image through processGalleryImage rather than the capture
        // path.
        viewBinding.btnGallery.setOnClickListener {  selectImg() }
        // 保留原图开关
        viewBinding.dpClick.setOnClickListener {
            // Only the button style changes here. postProcessPhoto reads the flag while it
            // processes, not at the moment of the shutter press.
            dpIsCheck = !dpIsCheck
            if (dpIsCheck) {
                viewBinding.dpClick.setImageResource(R.drawable.dp_open)
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            } else {
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_black_50)
                viewBinding.dpClick.setImageResource(R.drawable.dp_default)
            }
        }

        // 缩略图 → 跳转到相册页面
        viewBinding.thumbPreview.setOnClickListener {
            // Opens the album screen rather than the image shown in the thumbnail.
            DcimActivity.Companion.startActivity(mContext)
        }

        viewBinding.btnShutter.setOnClickListener {
            // While a countdown runs, further presses are ignored; startCountdown also disables
            // the button, so this is a second check.
            if (countDownTimer != null) { /* 倒计时中忽略 */ return@setOnClickListener }
            // The press animation plays for both immediate and timed shots.
            playShutterAnim()
            if (timerSeconds > 0) startCountdown(timerSeconds) else takePicture()
        }

        // Updates the flag, the icon and the bound ImageCapture together, so the next capture uses
        // the new mode without a rebind.
        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }

        viewBinding.btnSwitchCamera.setOnClickListener {
            // Switching lens rebinds every use case through bindCameraUseCases, which replaces
            // both camera and imageCapture.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }

        // 定时器 → 显示倒计时选项行
        viewBinding.btnTimer.setOnClickListener {
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }
        // 0 turns the timer off. These four values are the only ones selectTimer maps to their own
        // icons.
        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }

        setupBtnTopMore()
    }

    private fun playShutterAnim() {
        val view = viewBinding.takePictureView
        // Cancelling the running animation lets a quick second press restart from the current
        // scale. The button shrinks to 0.8 over 90 ms and springs back over 120 ms.
        view.animate().cancel()
        view.animate()
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setDuration(90L)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(120L)
                    .start()
            }
            .start()
    }

    private fun selectTimer(seconds: Int) {
        // Any value other than 0, 3, 5 and 10 shows the off icon but is still stored as the delay.
        val iconRes = when (seconds) {
            0 -> R.drawable.time_image
            3 -> R.drawable.s_3_icon
            5 -> R.drawable.s_5_icon
            10 -> R.drawable.s_10_icon
            else -> R.drawable.time_image
        }
        viewBinding.btnTimer.setImageResource(iconRes)
        timerSeconds = seconds
        // After a choice, the slot returns to the main action row.
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    // ── 倒计时 ────────────────────────────────────────────────────────────

    private fun startCountdown(seconds: Int) {
        // The shutter is disabled before the timer starts, so the button cannot be pressed again
        // during the count.
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // Ticks every second. The label shows ms / 1000 + 1, so for ms between 2000 and 2999 it
        // reads 3, then 2, then 1, and onFinish then takes the picture.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(ms: Long) {
                viewBinding.tvCountdown.text = "${ms / 1000 + 1}"
            }
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before takePicture, so the shutter accepts presses again even if the
                // capture then fails.
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    /**
     * With no timer running this only resets the label and re-enables the shutter. onDestroy calls
     * it so that a pending onFinish cannot start a capture.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    // ── 拍摄 ──────────────────────────────────────────────────────────────

    private fun takePicture() {
        // Returns before the overlay is shown when no capture use case is bound.
        val imageCapture = imageCapture ?: return

        // 拍摄后立即显示全屏处理中遮罩，直到所有后处理完成
        showSavingOverlay(true)

        // Container and frame sizes are copied at capture time, so a later frame resize or mode
        // switch does not change the crop applied on the IO thread. null means no crop, which also
        // covers FRAME mode before layout.
        val frameCrop: IntArray? = if (zoomMode == ZoomMode.FRAME) {
            val fullW = viewBinding.previewContainer.width
            val fullH = viewBinding.previewContainer.height
            val frameW = viewBinding.zoomFrame.width
            val frameH = viewBinding.zoomFrame.height
            if (fullW > 0 && fullH > 0 && frameW > 0 && frameH > 0)
                intArrayOf(fullW, fullH, frameW, frameH) else null
        } else null

        // The same timestamp names the capture, ccd_<timestamp>.jpg, and, when dpIsCheck is on,
        // its ccd_<timestamp>_hoga.jpg sibling.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val fileName = "ccd_$timestamp.jpg"

        // RELATIVE_PATH places the entry under DCIM/CCD-R. MediaStore uses this column from API
        // 29.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ).build()

        // The main executor delivers the callbacks on the UI thread, so the overlay and Toast
        // calls inside them run there; only the post-processing is moved to IO.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Without a saved URI there is nothing to reload, so post-processing is
                    // skipped and the overlay closes.
                    val savedUri = output.savedUri ?: run {
                        showSavingOverlay(false)
                        Toast.makeText(this@HogaActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // 后处理（方向、裁切、HOGA 滤镜）放到 IO 线程执行，完成后统一更新 UI
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any Throwable, including OutOfMemoryError from full-size bitmaps,
                        // becomes null and is reported as a failed save.
                        val processedUri = try {
                            postProcessPhoto(savedUri, frameCrop, timestamp)
                        } catch (e: Throwable) {
                            null
                        }
                        withContext(Dispatchers.Main) {
                            if (processedUri != null) {
                                onPhotoSaved(processedUri)
                            } else {
                                showSavingOverlay(false)
                                Toast.makeText(this@HogaActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                override fun onError(exc: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@HogaActivity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /** 后处理完成后在主线程执行：关闭遮罩、显示 Toast、刷新缩略图。 */
    private fun onPhotoSaved(uri: Uri) {
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 方向纠正 + 取景框裁切 + HOGA 效果，在 IO 线程执行。
     *
     * 当 dpIsCheck 开启时会依次：把原图写回原 URI → 新建效果图 URI → 写入效果图，
     * 原图与效果图都会保留。
     *
     * @return 处理完成后可访问的图片 URI（保留原图且新建成功时返回效果图 URI，否则返回原始 URI）
     */
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?, timestamp: String): Uri {
        // If the capture cannot be decoded, the unprocessed CameraX file is returned as the
        // result.
        var original = loadOrientedBitmap(savedUri) ?: return savedUri
        var croppedOriginal = original
        if (frameCrop != null) {
            croppedOriginal = cropFromFrame(original, frameCrop)
            // cropFromFrame may return a new bitmap. The uncropped bitmap is recycled only when it
            // is a different object, so croppedOriginal is never a recycled bitmap.
            if (croppedOriginal !== original) original.recycle()
        }
        // The effect is drawn into a new bitmap, so croppedOriginal is still intact when dpIsCheck
        // needs to write it.
        val effected = applyHogaEffect(croppedOriginal)
        try {
            if (dpIsCheck) {
                // 先把裁切后的原图写回原 URI，然后新建 URI 写入效果图
                writeBitmapToUri(savedUri, croppedOriginal)
                // Shares the capture's timestamp, so the effect file sorts next to its original.
                val effectUri = insertNewImageUri("ccd_${timestamp}_hoga.jpg")
                // If the insert returns null, the effect image is not saved and the method falls
                // through to return savedUri, which now holds the cropped unfiltered image.
                if (effectUri != null) {
                    writeBitmapToUri(effectUri, effected)
                    return effectUri
                }
            } else {
                // 仅保留效果图（覆盖回原 URI）
                writeBitmapToUri(savedUri, effected)
            }
        } finally {
            // finally recycles both bitmaps on every path, including the early return of
            // effectUri, so all writes must be complete before the try block is left.
            croppedOriginal.recycle()
            effected.recycle()
        }
        return savedUri
    }

    /** 读取照片并根据 EXIF 方向矫正。 */
    private fun loadOrientedBitmap(uri: Uri): android.graphics.Bitmap? {
        // The stream is opened twice, once for ExifInterface and once for decoding, because each
        // reads its stream. Unreadable EXIF or an unopenable stream counts as no rotation.
        val rotation = try {
            contentResolver.openInputStream(uri)?.use { inStream ->
                val exif = ExifInterface(inStream)
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }

        // A decode failure or an unopenable URI returns null, which both callers treat as nothing
        // to process.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val rotated = if (rotation != 0f) {
            val m = Matrix().apply { postRotate(rotation) }
            // A 90 or 270 degree matrix swaps the dimensions, e.g. 4000x3000 becomes 3000x4000.
            // filter = true smooths the resampling, and the unrotated bitmap is recycled when a
            // new one was made.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                .also { if (it !== bitmap) bitmap.recycle() }
        } else bitmap
        // 保证为软件可操作的 ARGB_8888
        return if (!rotated.isMutable || rotated.config != Bitmap.Config.ARGB_8888) {
            // copy() gives a mutable ARGB_8888 bitmap, and the bitmap it replaces is recycled.
            rotated.copy(Bitmap.Config.ARGB_8888, true).also { rotated.recycle() }
        } else rotated
    }

    /**
     * 取景框裁切：按居中填充方式将屏幕坐标映射到原图像素坐标后裁切。
     */
    private fun cropFromFrame(bitmap: Bitmap, crop: IntArray): Bitmap {
        // Maps the on-screen frame to image pixels, assuming the preview fills the container with
        // a centre crop. Example: a 3000x4000 image in a 1080x1920 container with a 1080 px frame
        // gives scale 4000 / 1920 ≈ 2.083, left = 375, top = 875 and a 2250 px square crop.
        val fullW = crop[0].toFloat(); val fullH = crop[1].toFloat()
        val frameW = crop[2].toFloat(); val frameH = crop[3].toFloat()
        val imgW = bitmap.width.toFloat(); val imgH = bitmap.height.toFloat()
        val scale: Float
        val ox: Float; val oy: Float; val cropW: Float; val cropH: Float
        // Compares aspect ratios to find which axis the centre-cropped preview fills. A relatively
        // wider image fills the height and is cut at the sides, so ox adds the hidden side margin;
        // a taller image fills the width and oy adds the hidden top margin.
        if (imgW / imgH > fullW / fullH) {
            scale = imgH / fullH
            ox = (imgW - fullW * scale) / 2f + (fullW - frameW) / 2f * scale
            oy = (fullH - frameH) / 2f * scale
            cropW = frameW * scale; cropH = frameH * scale
        } else {
            scale = imgW / fullW
            ox = (fullW - frameW) / 2f * scale
            oy = (imgH - fullH * scale) / 2f + (fullH - frameH) / 2f * scale
            cropW = frameW * scale; cropH = frameH * scale
        }
        // Clamping keeps left and top inside the bitmap and width and height between 1 px and the
        // remaining extent, so float rounding cannot produce a rectangle outside the bitmap.
        val left = ox.toInt().coerceIn(0, bitmap.width - 1)
        val top = oy.toInt().coerceIn(0, bitmap.height - 1)
        val w = cropW.toInt().coerceIn(1, bitmap.width - left)
        val h = cropH.toInt().coerceIn(1, bitmap.height - top)
        return Bitmap.createBitmap(bitmap, left, top, w, h).let {
            // A sub-bitmap from createBitmap may be immutable; such a result is replaced by a
            // mutable ARGB_8888 copy, and the immutable one is recycled.
            if (!it.isMutable) it.copy(Bitmap.Config.ARGB_8888, true).also { _ -> it.recycle() } else it
        }
    }

    /**
     * HOGA 风格：调色矩阵 + 像素微扰 + 胶片颗粒 + 暗角 + 四角压暗。
     */
    private fun applyHogaEffect(src: Bitmap): Bitmap {
        // Draws src once through the same colour matrix as the preview into a new ARGB_8888
        // bitmap. That bitmap is then altered in place by the pixel pass and the grain, and
        // vignettes are painted over it last; src is only read.
        val sw = src.width
        val sh = src.height
        val out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        val basePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(buildHogaColorMatrix())
        }
        // 基础调色
        canvas.drawBitmap(src, 0f, 0f, basePaint)

        // 像素微扰动：水平微偏移 + 按亮度分段调色
        applyHogaPixelPass(out)
        // 胶片颗粒
        applyFilmGrain(out)
        // 暗角与四角压暗
        val w = sw.toFloat(); val h = sh.toFloat()
        // Gradient radii scale with the image diagonal, so the vignette looks alike at any
        // resolution: a 3000x4000 photo has a 5000 px diagonal, a 3400 px global radius and 1800
        // px corner radii.
        val maxR = Math.hypot(w.toDouble(), h.toDouble()).toFloat()

        // 全局暗角
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Transparent at the centre and darkening outward. The distance from centre to a
            // corner is half the diagonal, about 0.74 of this radius, so corners lie beyond the
            // 0.56 stop while the darkest stop falls outside the image.
            shader = RadialGradient(
                w / 2f, h / 2f, maxR * 0.68f,
                intArrayOf(0x00000000, 0x28040A18, 0x8A000000.toInt()),
                floatArrayOf(0f, 0.56f, 1f),
                Shader.TileMode.CLAMP
            )
        }.also { p -> canvas.drawRect(0f, 0f, w, h, p) }

        // Each corner gets its own gradient centred on that corner, darkest at the corner point
        // and transparent at cornerR; only a quarter of each circle lands on the canvas.
        val cornerR = maxR * 0.36f
        val cornerAlpha = 0x62000000
        val cornerEdge = 0x24000000
        val stops = floatArrayOf(0f, 0.42f, 1f)
        val colors = intArrayOf(cornerAlpha, cornerEdge, 0)
        val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        cornerPaint.shader = RadialGradient(0f, 0f, cornerR, colors, stops, Shader.TileMode.CLAMP)
        canvas.drawCircle(0f, 0f, cornerR, cornerPaint)

        cornerPaint.shader = RadialGradient(w, 0f, cornerR, colors, stops, Shader.TileMode.CLAMP)
        canvas.drawCircle(w, 0f, cornerR, cornerPaint)

        cornerPaint.shader = RadialGradient(0f, h, cornerR, colors, stops, Shader.TileMode.CLAMP)
        canvas.drawCircle(0f, h, cornerR, cornerPaint)

        cornerPaint.shader = RadialGradient(w, h, cornerR, colors, stops, Shader.TileMode.CLAMP)
        canvas.drawCircle(w, h, cornerR, cornerPaint)

        return out
    }

    private fun applyHogaPixelPass(target: Bitmap) {
        // Reads every pixel into px and writes results into a separate out array, so the
        // horizontal shift always samples unmodified source pixels.
        val cols = target.width
        val rows = target.height
        val total = cols * rows
        val px = IntArray(total)
        val out = IntArray(total)
        target.getPixels(px, 0, cols, 0, 0, cols, rows)

        for (y in 0 until rows) {
            // 按行的水平微扰（约 -2~+2 像素）
            val wave = (sin(y.toFloat() / rows.toFloat() * 9.5f) * 2.1f)
            for (x in 0 until cols) {
                val index = y * cols + x
                // wave spans about -2.1..2.1 and follows sin over 9.5 radians from top to bottom,
                // roughly one and a half cycles. toInt truncates toward zero, and the clamp
                // repeats the edge column where the shift would leave the row.
                val sx = (x + wave).toInt().coerceIn(0, cols - 1)
                val src = px[y * cols + sx]
                var r = (src shr 16) and 0xFF
                var g = (src shr 8) and 0xFF
                var b = src and 0xFF

                // Integer luma with weights 299/587/114: pure white gives 255 and pure red gives
                // 76.
                val lum = (r * 299 + g * 587 + b * 114) / 1000

                // 高光偏冷，暗部抬高蓝紫，中间调整体青冷化
                if (lum > 170) {
                    // Highlights, luma above 170: grey 200 becomes 192, 215, 222.
                    r = (r * 0.96f).toInt(); g = (g * 1.05f + 5f).toInt(); b = (b * 1.07f + 8f).toInt()
                } else if (lum < 70) {
                    // Shadows, luma below 70, get fixed lifts: grey 40 becomes 44, 47, 52.
                    r = (r + 4).coerceAtMost(255); g = (g + 7).coerceAtMost(255); b = (b + 12).coerceAtMost(255)
                } else {
                    // Midtones: grey 100 becomes 94, 111, 115.
                    r = (r * 0.94f).toInt(); g = (g * 1.11f).toInt(); b = (b * 1.15f).toInt()
                }

                // Highlight and midtone scaling can exceed 255; for example, blue 250 at 1.07 + 8
                // gives 275, which is clamped here.
                r = r.coerceIn(0, 255); g = g.coerceIn(0, 255); b = b.coerceIn(0, 255)
                // Alpha is copied from the source pixel unchanged.
                out[index] = (src and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
            }
        }

        target.setPixels(out, 0, cols, 0, 0, cols, rows)
    }

    private fun applyFilmGrain(target: Bitmap) {
        val w = target.width
        val h = target.height
        val total = w * h
        val pixels = IntArray(total)
        target.getPixels(pixels, 0, w, 0, 0, w, h)

        // 每个像素一个随机噪声，按通道加权叠加（蓝通道最强）
        val rng = Random(679117L)
        val amount = 11.5f  // 轻量噪声，保留原图层次
        for (i in 0 until total) {
            // n is uniform in [-11.5, 11.5). The channel weights scale it to about ±9.2 on red,
            // ±11.5 on green and ±13.8 on blue before clamping.
            val n = (rng.nextFloat() - 0.5f) * 2f * amount
            val c = pixels[i]
            var r = (((c shr 16) and 0xFF) + n * 0.8f).toInt()
            var g = (((c shr 8) and 0xFF) + n * 1.0f).toInt()
            var b = ((c and 0xFF) + n * 1.2f).toInt()
            r = r.coerceIn(0, 255); g = g.coerceIn(0, 255); b = b.coerceIn(0, 255)
            pixels[i] = (c and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
        }

        target.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    private fun writeBitmapToUri(uri: Uri, bmp: Bitmap) {
        // Mode "wt" truncates the existing file before writing, so no bytes from a longer previous
        // file remain. The JPEG is written at quality 95, and a null stream means nothing is
        // written.
        contentResolver.openOutputStream(uri, "wt")?.use { os ->
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, os)
        }
    }

    /** 在 DCIM/CCD-R 目录下创建一个新的图片 URI（供效果图写入）。 */
    private fun insertNewImageUri(fileName: String): Uri? {
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // Returns null if MediaStore does not insert the row; both callers then skip writing the
        // effect image.
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
    }


    // ── CameraX ───────────────────────────────────────────────────────────

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the provider is ready, so binding happens on
        // the UI thread.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // Returns if the provider is not ready yet, for example when the lens is switched while
        // startCamera is still loading.
        val provider = cameraProvider ?: return
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // New Preview and ImageCapture objects are built on every call. The flash mode is taken
        // from flashEnabled, so it carries over a lens switch.
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }
        imageCapture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()

        try {
            // Removes the previous use cases first, so only one camera's use cases are bound to
            // this lifecycle.
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, cameraSelector, preview, imageCapture!!)
            // FULLSCREEN 模式下根据 zoomRatio 同步焦距显示
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // The observer is tied to this activity's lifecycle and ignores changes in FRAME mode,
            // where the label follows the frame size instead. In FULLSCREEN, pinch zoom updates
            // the label only through this observer.
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(zoomState.zoomRatio)
                }
            }
            // 切换摄像头后重新按当前模式校正焦距显示
            syncFocalTextByCurrentMode()
        } catch (e: Exception) {
            // Bind failures are reported with the exception message, and the activity stays open.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyFlashMode() {
        // Changes the bound ImageCapture in place. With none bound, the flag is applied at the
        // next bind.
        imageCapture?.flashMode = if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off)
    }

    /**
     * Single-image picker. The chosen item is turned into a Uri and passed to processGalleryImage;
     * cancelling does nothing.
     */
    private fun selectImg() {
        // 进入相册
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setMaxSelectNum(1) //最多支持多少个
            .setMinSelectNum(1)//最少选择多少个
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .isSelectZoomAnim(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // An empty result list returns without processing.
                    val media = result.firstOrNull() ?: return
                    // 优先使用 availablePath；为空时 API 29+ 取 realPath，否则取 path。
                    val candidatePath: String? = when {
                        !media.availablePath.isNullOrEmpty() -> media.availablePath
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q -> media.realPath
                        else -> media.path
                    }
                    val localPath = candidatePath ?: return
                    // 根据路径是否为 content URI，分别构造 Uri 或 File Uri。
                    val uri: Uri = if (localPath.startsWith("content://")) {
                        // Paths that are already content URIs are parsed as they are; anything
                        // else is treated as a filesystem path and wrapped as a file URI.
                        Uri.parse(localPath)
                    } else {
                        Uri.fromFile(File(localPath))
                    }
                    processGalleryImage(uri)
                }
                override fun onCancel() { }
            })
    }

    /** 处理相册选取的图片：应用 HOGA 效果后保存到 DCIM/CCD-R，并刷新右下角缩略图。 */
    private fun processGalleryImage(sourceUri: Uri) {
        // The overlay is shown before the coroutine starts and hidden once it resumes on the main
        // thread, whether processing succeeded or not.
        showSavingOverlay(true)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        lifecycleScope.launch {
            // The picked image is only read. On success the result is a new
            // ccd_<timestamp>_hoga.jpg entry, so gallery imports do not overwrite the picked file.
            val resultUri: Uri? = withContext(Dispatchers.IO) {
                try {
                    val source = loadOrientedBitmap(sourceUri) ?: return@withContext null
                    val effected = applyHogaEffect(source)
                    try {
                        val targetUri = insertNewImageUri("ccd_${timestamp}_hoga.jpg")
                            ?: return@withContext null
                        writeBitmapToUri(targetUri, effected)
                        targetUri
                    } finally {
                        // Both bitmaps are recycled even when the insert returns null and the
                        // block exits early.
                        source.recycle()
                        effected.recycle()
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // Back on the main thread after withContext, so the overlay, Toast and Glide calls run
            // on the UI thread.
            showSavingOverlay(false)
            if (resultUri != null) {
                Toast.makeText(this@HogaActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(resultUri)
            } else {
                Toast.makeText(this@HogaActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── 权限处理 ──────────────────────────────────────────────────────────

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request code with a grant starts the camera. Any other request code, an
        // empty result or a denial shows the message and closes the activity.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /** 每次回到前台时，从 MediaStore 加载最近的 ccd_ 照片作为缩略图。 */
    private fun loadLatestCcdThumb() {
        // Queries on IO and loads with Glide back on the main thread. If no ccd_ image exists, the
        // thumbnail is left as it was.
        lifecycleScope.launch {
            val lastUri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            if (lastUri != null) loadThumbIntoPreview(lastUri)
        }
    }

    /** 把指定 Uri 的照片以 CenterCrop + 圆角 的方式渲染到右下角缩略图。 */
    private fun loadThumbIntoPreview(uri: Uri) {
        // Glide ties the request to this activity's lifecycle. CenterCrop runs before
        // RoundedCorners, so the corners are rounded on the already cropped image.
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    /** 在 MediaStore 中查询文件名以 ccd_ 开头的最新一张图片的 Uri。 */
    private fun queryLatestCcdImage(): Uri? {
        // Only _ID is projected, and the content URI is rebuilt from it. Sorting by DATE_ADDED
        // descending makes the first row the newest match, whether an original or a _hoga file.
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
        val args = arrayOf("ccd_%")
        val sort = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, sort
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown keeps a pending onFinish from calling takePicture after
        // destruction. The menu is dismissed and the camera unbound along with the activity.
        cancelCountdown()
        popupWindow?.dismiss()
        cameraProvider?.unbindAll()
    }

    companion object {
        /**
         * Starts the screen without extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, HogaActivity::class.java))
        }
        // ── 相机参数常量 ──────────────────────────────────────────
        private const val REQUEST_CAMERA_PERMISSION = 103
        /**
         * Initial frame side as a fraction of the container's short side; at 1.0 the frame is as
         * wide as the short side.
         */
        private const val DEFAULT_FRAME_RATIO = 1.0f

        /**
         * 默认基础焦距为 28mm。
         * - FRAME 模式：按中央取景框大小反推焦距（框越小越像远摄）。
         * - FULLSCREEN 模式：使用相机 zoomRatio * 28mm。
         */
        private const val BASE_FOCAL_MM = 28.0f
    }
}
