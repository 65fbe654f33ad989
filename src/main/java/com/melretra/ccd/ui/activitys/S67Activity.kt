/*
 * Runs a CameraX capture screen that shows a colour-filtered, rounded preview and turns each shot,
 * or one image picked from the gallery, into a styled JPEG stored in MediaStore under DCIM/CCD-R.
 * onBaseCreate wires the controls and pinch handling first, then binds Preview and ImageCapture
 * once camera permission is held. A shutter tap, optionally after a countdown, records the frame
 * geometry and saves the raw capture to MediaStore. An IO coroutine then reloads that capture
 * upright, crops it to the frame in FRAME mode, applies the colour matrix, pixel pass, grain and
 * vignette, adds the chosen border and rewrites the entry. Fields such as zoomMode, borderStyle,
 * dpIsCheck and flashEnabled are changed by UI handlers and read by the capture and processing
 * steps at the moment those steps run.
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
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.RenderEffect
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
import com.melretra.ccd.databinding.ActS67LayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity that owns the camera session, the capture pipeline and all overlay controls; every view
 * is reached through viewBinding, so getLayoutId must run before any setup method.
 */
class S67Activity : LibBaseActivity() {

    /**
     * Assigned in getLayoutId; every other method reads it, so nothing may touch it before that
     * call.
     */
    private lateinit var viewBinding: ActS67LayoutBinding

    /**
     * Filled asynchronously once ProcessCameraProvider resolves in startCamera; while it is null,
     * bindCameraUseCases does nothing, for example when the lens is switched before the camera is
     * ready.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every bind; while it is null, takePicture returns without showing the saving
     * overlay.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Result of the last bindToLifecycle call; pinch zoom and the exposure slider read it and do
     * nothing while it is null.
     */
    private var camera: androidx.camera.core.Camera? = null
    /**
     * Read only when the CameraSelector is built, so a change takes effect when bindCameraUseCases
     * runs again.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Applied both when ImageCapture is built and, through applyFlashMode, to the live instance,
     * so toggling it needs no rebind.
     */
    private var flashEnabled = false
    /**
     * One flag drives both grid drawers; zoomMode decides which of the two is visible.
     */
    private var showGridLines = false

    /**
     * When true, postProcessPhoto keeps the cropped but unfiltered capture in the original entry
     * and writes the styled version as a second entry.
     */
    private var dpIsCheck = false
    /**
     * Zero means the shutter captures at once; a positive value starts a countdown of that many
     * seconds.
     */
    private var timerSeconds = 0
    private var timerOptionsVisible = false
    /**
     * Non-null exactly while a countdown runs; the shutter handler treats it as a busy flag, and
     * onFinish and cancelCountdown set it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Kept so that a new menu replaces an open one and so that onDestroy can dismiss it.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * FRAME resizes an on-screen frame and crops the photo to it; FULLSCREEN drives CameraX
     * digital zoom and keeps the whole capture.
     */
    enum class ZoomMode { FULLSCREEN, FRAME }
    /**
     * FLARE and NONE return early in composeS67Frame; the other four styles draw a beige mount
     * whose outline comes from buildCornerPath.
     */
    enum class BorderStyle { SHARP, FLARE, FOLD, SWEEP, TAB, NONE }

    /**
     * Because the default is FRAME, captures are cropped to zoomFrame until the user switches
     * modes.
     */
    private var zoomMode = ZoomMode.FRAME
    /**
     * Read when post-processing runs, not at shutter time, so a change made while a photo is still
     * processing can affect that photo.
     */
    internal var borderStyle = BorderStyle.FLARE
    /**
     * Non-null while the border sheet is shown; the sheet's dismiss listener clears it.
     */
    private var borderDialog: Dialog? = null
    /**
     * Created in setupPinchZoom and handed to TapFocusHelper.bind.
     */
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Lazy, so resources are read only after the activity is attached; the value is the
     * thumbnail's Glide corner radius in whole pixels.
     */
    private val thumbCornerRadiusPx by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    companion object {
        /**
         * Launches this screen with a plain intent that carries no extras.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, S67Activity::class.java)
            context.startActivity(intent)
        }
        /** frame 基准焦距：frame=全屏宽度时的等效 28mm */
        private const val BASE_FOCAL_MM = 28f
        /**
         * Request code matched in onRequestPermissionsResult for the camera permission asked for
         * in onBaseCreate.
         */
        private const val REQUEST_CAMERA_PERMISSION = 103
    }

    /**
     * Inflates the binding and hands its root to the base class; viewBinding is first assigned
     * here.
     */
    override fun getLayoutId(): View {
        viewBinding = ActS67LayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Preview styling and listeners are set up before the camera starts, and initDefaultZoomState
     * posts its work so that it reads laid-out sizes. Without permission, the result of the
     * request decides whether startCamera runs or the screen closes.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        setupPreviewRoundedCorners()
        setupPreviewFilter()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        // The grid overlay is told to draw no border; its grid is switched on and off later from
        // the menu.
        viewBinding.gridOverlay.setShowBorder(false)

        initDefaultZoomState()

        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    /**
     * Reloads the thumbnail on every resume, so it shows the newest matching MediaStore image even
     * if images changed while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        loadLatestCcdThumb()
    }

    /** 页面首次进入：根据 zoom_frame 的默认尺寸，按框宽与预览区宽之比显示等效焦距 */
    private fun initDefaultZoomState() {
        // Posted so it runs after layout; if either view still has zero width, the labels keep
        // what the layout set. Example: a 540 px frame in a 1080 px container gives a step of 0.5,
        // and 28 / 0.5 = 56mm.
        viewBinding.previewContainer.post {
            val frame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            if (container.width == 0 || frame.width == 0) return@post
            val equivalentStep = frame.width.toFloat() / container.width.toFloat()
            val focal = (BASE_FOCAL_MM / equivalentStep).roundToInt()
            viewBinding.tvFocalLength.text = "${focal}mm"
            // tvTemp gets the bare number and tvFocalLength gets the mm suffix; zoomFrame and
            // updateFocalLengthByRatio write the same pair.
            viewBinding.tvTemp.text = focal.toString()
        }
    }

    // ─────────────────────────────────────────────
    //  S67 色彩滤镜（暖偏、去饱和、对比度）
    // ─────────────────────────────────────────────
    private fun setupPreviewFilter() {
        // RenderEffect 仅取色，圆角由 PreviewView 自身 outlineProvider 负责
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // applyS67Effect uses the same matrix as its first step, so the live preview shows the
            // colour shift but not the pixel pass, grain, vignette or border added later.
            val matrix = buildS67ColorMatrix()
            val colorFilter = ColorMatrixColorFilter(matrix)
            viewBinding.previewView.setRenderEffect(
                RenderEffect.createColorFilterEffect(colorFilter)
            )
            // On API 31 and later the overlay turns transparent because the filter now sits on the
            // preview; on older versions no filter is applied and the overlay keeps the background
            // the layout gives it.
            viewBinding.retroOverlay.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Combines the warm, desaturate and contrast matrices with postConcat, so each later matrix
     * acts on the output of the earlier ones. Example for the first matrix: mid-grey 128 becomes R
     * 141.68, G 126.16 and B 123.6 before saturation and contrast are applied.
     */
    private fun buildS67ColorMatrix(): ColorMatrix {
        // 基础：暖色偏移 + 轻微去饱和
        val warmField = ColorMatrix(
            floatArrayOf(
                1.06f, 0.00f, 0.00f, 0f, 6f,
                0.00f, 0.97f, 0.00f, 0f, 2f,
                0.00f, 0.00f, 0.95f, 0f, 2f,
                0.00f, 0.00f, 0.00f, 1f, 0f
            )
        )
        val desaturate = ColorMatrix()
        // setSaturation(0.88) moves each colour 12% toward its own luminance, so pure greys are
        // left unchanged.
        desaturate.setSaturation(0.88f)
        warmField.postConcat(desaturate)

        // 轻微提高对比度
        val contrastOffset = 10.2400055f
        // Scales each colour channel by 1.08 and then subtracts a fixed offset; alpha passes
        // through untouched.
        val contrast = ColorMatrix(
            floatArrayOf(
                1.08f, 0f, 0f, 0f, -contrastOffset,
                0f, 1.08f, 0f, 0f, -contrastOffset,
                0f, 0f, 1.08f, 0f, -contrastOffset,
                0f, 0f, 0f, 1f, 0f
            )
        )
        warmField.postConcat(contrast)
        return warmField
    }

    // ─────────────────────────────────────────────
    //  圆角裁切
    // ─────────────────────────────────────────────
    private fun setupPreviewRoundedCorners() {
        // getDimension keeps fractional pixels for the outline radius, while thumbCornerRadiusPx
        // uses the integer pixel size.
        val radiusPx = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE makes PreviewView render through a TextureView, whose content follows the
        // outline clip set up below and the RenderEffect set in setupPreviewFilter.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // The outline is recomputed from the view's current size each time it is requested, so one
        // provider instance serves both views at any size.
        val roundOutline = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx)
            }
        }
        viewBinding.previewView.outlineProvider = roundOutline
        // clipToOutline is what actually cuts the content; the provider alone only describes the
        // shape.
        viewBinding.previewView.clipToOutline = true
        // 悬浮层同样裁成圆角
        viewBinding.retroOverlay.outlineProvider = roundOutline
        viewBinding.retroOverlay.clipToOutline = true
    }

    // ─────────────────────────────────────────────
    //  全屏/线框放大手势（二指捏合）
    // ─────────────────────────────────────────────
    private fun setupPinchZoom() {
        // One detector serves both modes; each onScale event reads zoomMode at that moment, so
        // after a mode switch the next scale step changes the other target.
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    when (zoomMode) {
                        ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                        ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                    }
                    // Returning true consumes the step, so the next scaleFactor is relative to
                    // this event; that is why both zoom paths multiply the current value.
                    return true
                }
            }
        )
        // The camera is passed as a lambda, so the helper gets whichever camera is bound at the
        // time it asks, including after a lens switch.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!,
            { camera }
        )
    }

    /**
     * Multiplies the current ratio by the gesture step and clamps it to the camera's range.
     * Example: ratio 2.0 with step 1.1 requests 2.2, but on a camera whose maximum is 2.0 it stays
     * 2.0. Does nothing until a camera is bound and has published a zoom state.
     */
    private fun zoomCamera(scaleFactor: Float) {
        val info = camera?.cameraInfo ?: return
        val zs = info.zoomState.value ?: return
        val newZoom = (zs.zoomRatio * scaleFactor).coerceIn(zs.minZoomRatio, zs.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newZoom)
    }

    private fun zoomFrame(scaleFactor: Float) {
        val frame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        if (container.width == 0 || container.height == 0) return

        // The cast requires zoomFrame to sit directly inside a ConstraintLayout.
        val lp = frame.layoutParams as ConstraintLayout.LayoutParams
        // An explicit pixel size is preferred; when the params hold 0 or a negative match/wrap
        // constant, the laid-out size is used instead, which covers the first pinch.
        val currentW = if (lp.width > 0) lp.width else frame.width
        val currentH = if (lp.height > 0) lp.height else frame.height

        // 框越大等效焦距越小；框的下限为预览区宽度的 25%
        val minW = (container.width * 0.25f).toInt()
        val newW = (currentW * scaleFactor).toInt().coerceIn(minW, container.width - 8)
        // Height uses the same lower bound as width (25% of the container width), and both stay 8
        // px below the container size. Example: container 1080x1440, frame 540x540, step 1.2 gives
        // 648x648; step 0.4 gives 216, which is clamped up to 270.
        val newH = (currentH * scaleFactor).toInt().coerceIn(minW, container.height - 8)

        lp.width = newW
        lp.height = newH
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        // Reassigning layoutParams requests a new layout, so the frame redraws at its new size.
        frame.layoutParams = lp

        // 等效焦距 = 基准焦距28mm ÷ (框宽 / 预览区宽)
        val step = newW.toFloat() / container.width.toFloat()
        val equivalentFocal = (BASE_FOCAL_MM / step).roundToInt()
        viewBinding.tvFocalLength.text = "${equivalentFocal}mm"
        viewBinding.tvTemp.text = equivalentFocal.toString()
    }

    /** 根据 CameraX 数字变焦倍数更新焦距显示（全屏模式用） */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Called only from the zoom observer in FULLSCREEN mode. Example: ratio 1.0 shows 28mm and
        // ratio 2.0 shows 56mm.
        val focal = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${focal}mm"
        viewBinding.tvTemp.text = focal.toString()
    }

    private fun setupLightClick() {
        // The mode, timer and exposure rows share one slot: each handler here, in setupButtons and
        // in selectTimer shows one row and hides the other two.
        viewBinding.lightClick.setOnClickListener {
            viewBinding.modeActionRow.visibility = View.GONE
            viewBinding.timerOptionsRow.visibility = View.GONE
            viewBinding.exposureControlRow.visibility = View.VISIBLE
        }
        viewBinding.btnExposureBack.setOnClickListener {
            // 收起曝光行与倒计时行，恢复按钮行
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.timerOptionsRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.VISIBLE
        }

        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change exposure, so setting progress from code sends no camera
                // commands.
                if (!fromUser) return
                val camera = camera ?: return
                val range = camera.cameraInfo.exposureState.exposureCompensationRange
                val min = range.lower
                val max = range.upper
                // Maps progress linearly onto the camera's compensation index range, with 0 at the
                // lower bound and 200 at the upper. Example: range -12..12 and progress 150 give
                // -12 + 24 × 0.75 = 6; progress 100 gives 0.
                val ev = (min + ((max - min) * progress / 200f)).roundToInt()
                camera.cameraControl.setExposureCompensationIndex(ev)
                // Positive values get an explicit plus sign; zero and negative values are shown as
                // they are.
                viewBinding.tvLightValue.text = if (ev > 0) "+$ev" else "$ev"
                // 拖拽实时反馈：EV≠0 白底黑字，EV=0 黑底白字
                updateLightClickStyle(ev)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    /**
     * 根据 EV 值同步光图标背景态：
     * EV=0（无调整）→ 黑底白字
     * EV≠0（有曝光调整）→ 白底黑字
     */
    private fun updateLightClickStyle(ev: Int) {
        if (ev != 0) {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        } else {
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        }
    }

    // ─────────────────────────────────────────────
    //  右上角更多菜单
    // ─────────────────────────────────────────────
    private fun setupBtnTopMore() {
        // The popup is rebuilt from its layout on every tap, so its icons are read again from the
        // activity fields each time.
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    private fun showTopMorePopup() {
        // Inflated without a parent because PopupWindow hosts it; the toggles below read and write
        // activity fields, so their state outlives the menu.
        val view = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        // ① 网格开关
        val btnGridToggle = view.findViewById<android.view.View>(R.id.btnGridToggle)
        val iconGrid = view.findViewById<ImageView>(R.id.iconGrid)
        val btnMenuSettings = view.findViewById<android.widget.FrameLayout>(R.id.btnMenuSettings)
        btnMenuSettings.setOnClickListener {
            // Opens SettingActivity through mContext.
            SettingActivity.startActivity(mContext)
        }
        // The icon is set from the current flag before any tap, so a reopened menu shows the saved
        // state.
        iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
        btnGridToggle.setOnClickListener {
            showGridLines = !showGridLines
            iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            // Both drawers receive the flag; in FRAME mode the grid is drawn inside zoomFrame, and
            // this handler changes gridOverlay visibility only in FULLSCREEN mode.
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            // 全屏模式下由独立 gridOverlay 绘制
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        // ② 全屏/线框模式切换
        val btnModeFullscreen = view.findViewById<android.view.View>(R.id.btnModeFullscreen)
        val typeImage = view.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = view.findViewById<TextView>(R.id.tvZoomModeLabel)
        typeImage.setImageResource(
            if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image
        )
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        btnModeFullscreen.setOnClickListener {
            // Switching to FRAME always hides gridOverlay, because zoomFrame carries its own grid.
            // Switching to FULLSCREEN hides the frame, so later captures are not cropped and
            // pinches drive camera zoom.
            if (zoomMode == ZoomMode.FULLSCREEN) {
                zoomMode = ZoomMode.FRAME
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
            } else {
                zoomMode = ZoomMode.FULLSCREEN
                viewBinding.zoomFrame.visibility = View.GONE
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
            typeImage.setImageResource(
                if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image
            )
            tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }

        // 测量宽度 → 距屏幕右边 38dp，纵向位于 btnTopMore 下方 8dp
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // UNSPECIFIED measurement above gives the menu's natural width before it is shown, which
        // this x position needs. Example: on a 1080 px screen with density 3, a 400 px menu lands
        // at 1080 − 400 − 114 = 566.
        val rightMargin = (38 * resources.displayMetrics.density).toInt()
        val xScreen = resources.displayMetrics.widthPixels - view.measuredWidth - rightMargin
        val location = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(location)
        // Adds the button's height and 8dp to its top edge in screen coordinates, so the menu
        // opens just below the button.
        val yOffset = location[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Any previous popup is dismissed first, so repeated taps do not stack windows.
        popupWindow?.dismiss()
        // The final constructor argument makes the window focusable, so taps outside it and the
        // back key dismiss it.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, xScreen, yOffset)
        }
    }

    // ─────────────────────────────────────────────
    //  按钮
    // ─────────────────────────────────────────────
    private fun setupButtons() {
        // 标题点击 → 有相机权限时跳转 RemoteControlActivity
        viewBinding.tvTitle.setOnClickListener {
            // RemoteControlActivity is started only when
            // PermissionUtils.checkAndRequestPermissions returns true.
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }

        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.btnGallery.setOnClickListener { selectImg() }

        viewBinding.dpClick.setOnClickListener {
            // Only flips the flag and its look; postProcessPhoto reads the flag when a photo is
            // processed.
            dpIsCheck = !dpIsCheck
            if (dpIsCheck) {
                viewBinding.dpClick.setImageResource(R.drawable.dp_open)
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            } else {
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_black_50)
                viewBinding.dpClick.setImageResource(R.drawable.dp_default)
            }
        }

        // 缩略图跳转相册页（Dcim板块）
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }

        // 快门：带倒计时检查
        viewBinding.btnShutter.setOnClickListener {
            // While a countdown runs, countDownTimer is non-null, so another tap neither restarts
            // the timer nor takes an extra shot.
            if (countDownTimer != null) return@setOnClickListener
            // The press animation plays on every accepted tap, including taps that only start the
            // countdown.
            playShutterAnim()
            if (timerSeconds > 0) {
                startCountdown(timerSeconds)
            } else {
                takePicture()
            }
        }

        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            // The icon and the live ImageCapture are updated together; the flag is also used at
            // the next rebind.
            updateFlashIcon()
            applyFlashMode()
        }

        viewBinding.btnSwitchCamera.setOnClickListener {
            // Flips between back and front lenses and rebinds all use cases; the new ImageCapture
            // picks up the current flash flag, and the zoom observer is attached again.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT
            else
                CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }

        // 倒计时图标：打开倒计时选项行
        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
            // Each tap shows the timer row and hides the other two; selectTimer closes it again.
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }

        // Each option stores its seconds through selectTimer; 0 turns the countdown off.
        viewBinding.btnTimerOff.setOnClickListener   { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener    { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener    { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener   { selectTimer(10) }

        setupBtnTopMore()
    }

    // ─────────────────────────────────────────────
    private fun playShutterAnim() {
        val icon = viewBinding.takePictureView
        // Any running animation is cancelled, so a quick second tap restarts from the current
        // scale: 90 ms down to 80%, then 120 ms back to full size.
        icon.animate().cancel()
        icon.animate()
            .scaleX(0.8f).scaleY(0.8f)
            .setDuration(90)
            .withEndAction {
                icon.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }
            .start()
    }

    /**
     * Values other than 3, 5 or 10 still set timerSeconds but show the default icon.
     */
    private fun selectTimer(seconds: Int) {
        if (seconds > 0) {
            // btnTimer 图标同步该倒计时秒数
            viewBinding.btnTimer.setImageResource(
                when (seconds) {
                    3    -> R.drawable.s_3_icon
                    5    -> R.drawable.s_5_icon
                    10   -> R.drawable.s_10_icon
                    else -> R.drawable.time_image
                }
            )
        } else {
            // 选"关闭"：btnTimer 恢复默认图标
            viewBinding.btnTimer.setImageResource(R.drawable.time_image)
        }
        timerSeconds = seconds
        timerOptionsVisible = false
        // 选择后收起选项行，恢复按钮行
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    /**
     * Disables the shutter, shows the countdown label and ticks once a second; onFinish restores
     * both before calling takePicture, so the capture runs as if the shutter had been tapped.
     */
    private fun startCountdown(seconds: Int) {
        val total = seconds * 1000L
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE

        countDownTimer = object : CountDownTimer(total, 1000) {
            override fun onTick(remaining: Long) {
                // Integer division drops the fraction and adding 1 rounds up, so 0 is never shown;
                // for example, 2400 ms left displays 3.
                val display = (remaining / 1000) + 1
                viewBinding.tvCountdown.text = "$display"
            }
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before takePicture, so the shutter guard accepts taps again once the
                // capture starts.
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    /**
     * Stops a pending countdown without taking a picture and restores the shutter; it also works
     * when no countdown exists, since each step tolerates a null timer.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    // ─────────────────────────────────────────────
    //  拍照 ①线框模式裁切 ②S67滤镜 ③边框 → 保存到 DCIM/CCD-R
    // ─────────────────────────────────────────────
    private fun takePicture() {
        // With no bound ImageCapture the tap does nothing and no overlay is shown.
        val imageCapture = imageCapture ?: return

        // 显示保存中遮罩直至保存完成
        showSavingOverlay(true)

        // 拍照当下才读取裁切尺寸：尺寸变了不影响在途照片
        val frameCropInfo: IntArray? = if (zoomMode == ZoomMode.FRAME) {
            val container = viewBinding.previewContainer
            val frame = viewBinding.zoomFrame
            // Zero sizes (not yet laid out) give null, and the photo is then kept uncropped even
            // in FRAME mode. The array order is container width, container height, frame width,
            // frame height, which is the order cropFromFrame expects.
            if (container.width > 0 && container.height > 0 && frame.width > 0 && frame.height > 0) {
                intArrayOf(container.width, container.height, frame.width, frame.height)
            } else null
        } else null

        // The stamp has one-second resolution, and postProcessPhoto reuses it so that the second
        // entry is named ccd_<stamp>_s67.jpg.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val displayName = "ccd_$timeStamp.jpg"

        // The JPEG goes straight into MediaStore under DCIM/CCD-R; post-processing later
        // overwrites this same entry.
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
        ).build()

        // Callbacks run on the main executor, so the overlay and toasts are touched directly; the
        // heavy work moves off the main thread below.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = output.savedUri
                    // Without a Uri there is nothing to reload, so the capture is reported as
                    // saved without post-processing.
                    if (savedUri == null) {
                        showSavingOverlay(false)
                        Toast.makeText(this@S67Activity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // 裁切/滤镜/叠框放后台线程，完成后回主线程更新缩略图
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception during processing falls back to the capture's own Uri, so
                        // the thumbnail still updates and points at that entry as it stands.
                        val resultUri = runCatching { postProcessPhoto(savedUri, frameCropInfo, timeStamp) }.getOrDefault(savedUri)
                        // Views may only be updated on the main thread, so the result is handed
                        // back there.
                        withContext(Dispatchers.Main) {
                            onPhotoSaved(resultUri)
                        }
                    }
                }
                override fun onError(exc: ImageCaptureException) {
                    // On failure nothing was written, so the handler only hides the overlay and
                    // shows the error message.
                    showSavingOverlay(false)
                    Toast.makeText(this@S67Activity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /** 后处理完成：隐藏遮罩、提示并刷新缩略图 */
    internal fun onPhotoSaved(uri: Uri) {
        // Runs on the main thread after post-processing; the Uri is either the rewritten capture
        // or the separate styled copy.
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    private fun showSavingOverlay(show: Boolean) {
        // The same overlay covers both camera capture and gallery processing.
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 拍好后在后台加工：
     *  - 线框模式：按拍照时线框占预览区的比例裁切
     *  - 滤镜 + 边框合成后写回原文件
     *  - dpIsCheck：原文件存裁切后的原图，另存滤镜+边框副本
     * 返回用于缩略图的 Uri。
     */
    internal fun postProcessPhoto(savedUri: Uri, frameCropInfo: IntArray?, timeStamp: String): Uri {
        // If the saved JPEG cannot be decoded, the entry is left untouched and returned as it is.
        var photo = loadOrientedBitmap(savedUri) ?: return savedUri

        frameCropInfo?.let {
            val cropped = cropFromFrame(photo, it)
            // The identity check keeps the bitmap from being recycled if the crop hands back the
            // same object.
            if (cropped !== photo) photo.recycle()
            photo = cropped
        }

        // filtered is always a new bitmap; framed is the same object as filtered for NONE, and for
        // FLARE when the template cannot be decoded, and a new bitmap otherwise.
        val filtered = applyS67Effect(photo)
        val framed = composeS67Frame(filtered, borderStyle)
        var resultUri = savedUri

        try {
            if (dpIsCheck) {
                // photo here is the cropped but unfiltered image with its pixels already rotated
                // upright; it replaces the camera's JPEG at quality 95.
                writeBitmapToUri(savedUri, photo)
                val filteredUri = insertNewImageUri("ccd_${timeStamp}_s67.jpg")
                // If the second entry cannot be created, the styled image is dropped and the
                // thumbnail shows the original entry.
                if (filteredUri != null) {
                    writeBitmapToUri(filteredUri, framed)
                    resultUri = filteredUri
                }
            } else {
                writeBitmapToUri(savedUri, framed)
            }
        } finally {
            photo.recycle()
            // framed may be the same object as filtered, so that bitmap is recycled only once.
            if (filtered !== framed) filtered.recycle()
            framed.recycle()
        }

        return resultUri
    }

    /** 读取图片并按 EXIF 旋转到正向，返回可变的 ARGB_8888 位图 */
    internal fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // The stream is opened twice, once for ExifInterface and once for decoding, because the
        // first read consumes it. Read errors count as no rotation, and mirrored or transposed
        // orientations also map to 0, so only pure 90, 180 and 270 degree rotations are corrected.
        val degrees = try {
            contentResolver.openInputStream(uri)?.use {
                when (ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) {
            0f
        }
        // A null stream or undecodable data returns null; no downsampling is done, so the
        // full-resolution image is held in memory.
        val raw = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return null
        val oriented = if (degrees != 0f) {
            // Example: a 4000x3000 image tagged ROTATE_90 becomes 3000x4000, and the unrotated
            // source is recycled.
            Matrix().apply { postRotate(degrees) }.let {
                Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, it, true)
            }.also { rotated -> if (rotated !== raw) raw.recycle() }
        } else raw
        // Decoded or rotated bitmaps may be immutable or use another config; copying guarantees a
        // mutable ARGB_8888 result, and the replaced bitmap is recycled.
        return if (oriented.isMutable && oriented.config == Bitmap.Config.ARGB_8888) {
            oriented
        } else {
            oriented.copy(Bitmap.Config.ARGB_8888, true).also { oriented.recycle() }
        }
    }

    /**
     * 按拍照瞬间线框占预览区的比例，从照片中裁切对应区域。
     * info = [预览区宽, 预览区高, 框宽, 框高]（px）
     */
    private fun cropFromFrame(bitmap: Bitmap, info: IntArray): Bitmap {
        val pw = info[0].toFloat(); val ph = info[1].toFloat()
        val bw = info[2].toFloat(); val bh = info[3].toFloat()
        val bmpW = bitmap.width.toFloat(); val bmpH = bitmap.height.toFloat()
        val x: Float; val y: Float; val w: Float; val h: Float
        // Assumes the preview shows the photo centre-cropped to fill the container, with the frame
        // centred inside it. Example: a 3000x4000 photo in a 1080x1920 container with a 540x540
        // frame gives 0.75 > 0.5625 and scale 4000/1920 ≈ 2.083, so x = 375 + 562.5 = 937.5, y ≈
        // 1437.5 and each side ≈ 1125.
        if (bmpW / bmpH > pw / ph) {
            // 位图更宽：预览按高度填满裁左右
            val scale = bmpH / ph
            x = ((bmpW - pw * scale) / 2f) + ((pw - bw) / 2f) * scale
            y = ((ph - bh) / 2f) * scale
            w = bw * scale; h = bh * scale
        } else {
            val scale = bmpW / pw
            x = ((pw - bw) / 2f) * scale
            y = ((bmpH - ph * scale) / 2f) + ((ph - bh) / 2f) * scale
            w = bw * scale; h = bh * scale
        }
        // Clamping keeps the rectangle inside the bitmap, at least 1 px in each direction, even if
        // the stored sizes describe a frame larger than the preview.
        val left = x.toInt().coerceIn(0, bitmap.width - 1)
        val top = y.toInt().coerceIn(0, bitmap.height - 1)
        val cw = w.toInt().coerceIn(1, bitmap.width - left)
        val ch = h.toInt().coerceIn(1, bitmap.height - top)
        val cropped = Bitmap.createBitmap(bitmap, left, top, cw, ch)
        // A mutable result is returned directly; otherwise a mutable ARGB_8888 copy replaces it.
        if (cropped.isMutable) return cropped
        return cropped.copy(Bitmap.Config.ARGB_8888, true).also { cropped.recycle() }
    }

    /**
     * 本地 S67 观感处理：
     * 颜色矩阵（暖偏/低饱和/对比）+ 高光暖偏 + 暗部温调 + 中间调微调 + 颗粒 + 边缘暗角。
     */
    internal fun applyS67Effect(src: Bitmap): Bitmap {
        val width = src.width
        val height = src.height
        // The output is always a new bitmap of the same size; src is left unchanged and still
        // belongs to the caller.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // 1. 颜色矩阵观感：暖偏 + 轻去饱和 + 对比
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(buildS67ColorMatrix())
        }
        // Drawing src through the colour filter copies it into result using the same matrix as the
        // live preview.
        canvas.drawBitmap(src, 0f, 0f, paint)

        // The tone pass and then the grain read and rewrite result in place, before the vignette
        // is drawn over both.
        applyS67PixelPass(result)

        // 5. 颗粒噪点
        applyFilmGrain(result)

        // 6. 边缘渐晕暗角
        val fw = width.toFloat()
        val fh = height.toFloat()
        val vignettePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The radius is 0.72 of the diagonal, so the corners, half a diagonal from the centre,
            // sit at about 0.69 of the radius, just past the 0.65 stop. Example: 3000x4000 gives a
            // 5000 px diagonal, a 3600 px radius and corners 2500 px away. The centre is left
            // clear and darkening grows toward the edges.
            shader = RadialGradient(
                fw / 2f, fh / 2f, Math.hypot(fw.toDouble(), fh.toDouble()).toFloat() * 0.72f,
                intArrayOf(Color.TRANSPARENT, 0x14000000, 0x40000000),
                floatArrayOf(0f, 0.65f, 1f), Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, fw, fh, vignettePaint)
        return result
    }

    /**
     * Reads every pixel into one array, adjusts each one by its luma band and writes the array
     * back, which costs one extra int per pixel while it runs.
     */
    private fun applyS67PixelPass(bitmap: Bitmap) {
        val width = bitmap.width
        val height = bitmap.height
        val size = width * height
        val pixels = IntArray(size)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        for (i in 0 until size) {
            val c = pixels[i]
            var r = (c shr 16) and 0xFF
            var g = (c shr 8) and 0xFF
            var b = c and 0xFF
            // Integer luma with 0.299, 0.587 and 0.114 weights, computed from colours the matrix
            // has already changed.
            val luma = (r * 299 + g * 587 + b * 114) / 1000

            // 3. 高亮区轻暖偏
            if (luma > 185) {
                // Example: luma 220 and r 200 give t 0.5 and k 0.13, so r = 200 + 55 × 0.13 × 1.05
                // ≈ 207. Red gains the most and blue the least, and luma 255 gives the full k of
                // 0.26.
                val t = ((luma - 185) / 70f).coerceIn(0f, 1f)
                val k = t * 0.26f
                r = (r + (255 - r) * k * 1.05f).toInt()
                g = (g + (255 - g) * k * 0.95f).toInt()
                b = (b + (255 - b) * k * 0.75f).toInt()
            } else if (luma < 55) {
                // 4. 暗部温调
                val t = ((55 - luma) / 55f).coerceIn(0f, 1f)
                val k = t * 0.3f
                r = (r + 16 * k).toInt()
                g = (g + 10 * k).toInt()
                b = (b + 4 * k).toInt()
            } else if (luma in 90..175) {
                // 2. 中间调轻微暖偏
                r = (r + 3).coerceAtMost(255)
                g = (g - 1).coerceAtLeast(0)
            }

            r = r.coerceIn(0, 255)
            g = g.coerceIn(0, 255)
            b = b.coerceIn(0, 255)
            // The original alpha byte is kept; only the RGB bytes are replaced.
            pixels[i] = (c and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /**
     * Adds the same offset in [-7, 7) to r, g and b of each pixel, so the grain changes brightness
     * rather than hue; each channel is clamped to 0..255 and alpha is kept.
     */
    private fun applyFilmGrain(bitmap: Bitmap) {
        val width = bitmap.width
        val height = bitmap.height
        val size = width * height
        val pixels = IntArray(size)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // 固定种子：同一张图每次得到相同颗粒
        val random = Random(0xC0FFEEL)
        val amount = 7f
        for (i in 0 until size) {
            val n = (random.nextFloat() - 0.5f) * 2f * amount
            val c = pixels[i]
            val r = (((c shr 16) and 0xFF) + n).toInt().coerceIn(0, 255)
            val g = (((c shr 8) and 0xFF) + n).toInt().coerceIn(0, 255)
            val b = ((c and 0xFF) + n).toInt().coerceIn(0, 255)
            pixels[i] = (c and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /** S67 胶片模板成片：原片铺底 + 模板图按全幅叠加 */
    private fun composeFilmTemplateFrame(photo: Bitmap): Bitmap {
        // If the template cannot be decoded, the photo itself is returned, so the caller sees
        // framed and filtered as the same object.
        val template = try {
            BitmapFactory.decodeResource(resources, R.drawable.s67_model_image_1)
        } catch (e: Exception) {
            null
        } ?: return photo
        val width = photo.width
        val height = photo.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // 照片原样铺底
        canvas.drawBitmap(photo, 0f, 0f, null)
        // 模板图按全幅叠加在照片上
        canvas.drawBitmap(
            template, null,
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
        // The template is decoded afresh on every call, so it is freed straight away.
        template.recycle()
        return result
    }

    /** 成片合成：根据样式在画面外画对应底框（已滤镜处理的原片 + 微描边） */
    internal fun composeS67Frame(photo: Bitmap, style: BorderStyle): Bitmap {
        // NONE returns the input object itself, so callers must compare identities before
        // recycling.
        if (style == BorderStyle.NONE) return photo
        if (style == BorderStyle.FLARE) return composeFilmTemplateFrame(photo)
        val w = photo.width
        val h = photo.height
        val m = minOf(w, h)

        // 按照片宽度与屏幕宽度之比等比计算边框
        val sw = resources.displayMetrics.widthPixels.toFloat().coerceAtLeast(1f)
        val px = w.toFloat() / sw
        val sideMargin = (22f * resources.displayMetrics.density * px).toInt()
            .coerceAtLeast(14)
        val topMargin = (22f * resources.displayMetrics.density * px).toInt()
            .coerceAtLeast(14)
        val bottomMargin = (50f * resources.displayMetrics.density * px).toInt()
            .coerceAtLeast(32)

        // The corner size is 5% of the shorter side, for example 150 px for 3000x4000; the tab,
        // ear and bleed sizes all derive from it.
        val cr = m * 0.05f
        val frameW = w + sideMargin * 2
        val frameH = h + topMargin + bottomMargin
        // 耳片/标签等外扩形状：向外溢出 bleed，画布在四周外扩
        val bleed = when (style) {
            BorderStyle.FLARE -> (cr * 0.8f).toInt()
            BorderStyle.SWEEP -> (cr * 0.9f).toInt()
            BorderStyle.FOLD -> (cr * 0.25f).toInt()
            BorderStyle.TAB -> (cr * 0.75f).toInt()
            else -> 0
        }
        val canvasW = frameW + bleed * 2
        val canvasH = frameH + bleed * 2

        val result = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // With bleed, the canvas starts black, so everything outside the shaped outline is black;
        // with no bleed (SHARP), the clip covers the whole canvas.
        if (bleed > 0) canvas.drawColor(Color.BLACK)

        val ox = bleed.toFloat()
        val right = ox + frameW
        val bottom = ox + frameH

        // The outline starts at (ox, ox), so the bleed margin surrounds it on all four sides.
        val framePath = buildCornerPath(ox, ox, right, bottom, cr, style)

        canvas.save()
        // Everything until restore is clipped to the outline, including the photo and its stroke.
        canvas.clipPath(framePath)

        // 1. 底板：偏暖米色
        canvas.drawColor(0xFFF2ECE0.toInt())

        // 2. 斜向光泽：左上偏亮、右下偏暗
        val glossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                ox, ox, right, bottom,
                intArrayOf(
                    0x30FFFFFF,
                    0x00FFFFFF,
                    0x26000000
                ),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
            // SRC_ATOP draws only where the canvas is already opaque, so the gloss tints the beige
            // without covering any new area.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        canvas.drawRect(ox, ox, right, bottom, glossPaint)

        // 4. 照片
        val photoL = ox + sideMargin.toFloat()
        val photoT = ox + topMargin.toFloat()
        // The photo is drawn unscaled, leaving sideMargin on the left and right, topMargin above
        // and bottomMargin below.
        canvas.drawBitmap(photo, photoL, photoT, null)
        // 6. 画面内描边
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            // Example: m 3000 gives a 12 px stroke; insetting by half the width keeps the whole
            // line inside the photo's edge.
            strokeWidth = m * 0.004f
            color = 0x55000000
        }
        val inset = stroke.strokeWidth / 2f
        canvas.drawRect(
            photoL + inset, photoT + inset,
            photoL + w - inset, photoT + h - inset,
            stroke
        )

        // Removes the clip; nothing else is drawn after this.
        canvas.restore()
        return result
    }

    /** 构造各成片样式的外轮廓 Path（起点在顶边左端，顺时针） */
    private fun buildCornerPath(
        left: Float, top: Float, right: Float, bottom: Float,
        cr: Float, style: BorderStyle
    ): Path {
        val path = Path()
        // SHARP, FLARE and NONE get a plain rectangle; the other styles add shapes that reach
        // outward, sized from cr.
        when (style) {
            BorderStyle.SHARP -> path.addRect(RectF(left, top, right, bottom), Path.Direction.CW)
            BorderStyle.FLARE -> path.addRect(RectF(left, top, right, bottom), Path.Direction.CW)
            BorderStyle.NONE -> path.addRect(RectF(left, top, right, bottom), Path.Direction.CW)

            // FOLD：短耳片，向外微鼓
            BorderStyle.FOLD -> addEarPath(
                path, left, top, right, bottom,
                earWidth = cr * 0.9f, earDepth = cr * 0.22f
            )

            // SWEEP：长耳片，向外明显鼓出（比 FOLD 长）
            BorderStyle.SWEEP -> addEarPath(
                path, left, top, right, bottom,
                earWidth = cr * 2.0f, earDepth = cr * 0.85f
            )

            // TAB：四边各一个短标签
            BorderStyle.TAB -> addTabPath(path, left, top, right, bottom, cr)
        }
        return path
    }

    /**
     * 四角各一个向外鼓出的耳片（FOLD 短 / SWEEP 长），以直线与矩形各边相连。
     */
    private fun addEarPath(
        path: Path,
        l: Float, t: Float, r: Float, b: Float,
        earWidth: Float, earDepth: Float
    ) {
        // Each corner is replaced by a cubic curve running from earWidth along one edge to
        // earWidth along the next, with control points earDepth outside the rectangle so the curve
        // bulges outward. A cubic stays inside the hull of its control points, so the bulge never
        // reaches earDepth beyond the edges. Example for SWEEP with cr 150: a 300 px corner span
        // and 127.5 px of reach, inside the 135 px bleed.
        val h = earWidth / 2f
        // Starts on the top edge just after the top-left ear, so the final curve closes back onto
        // this point.
        path.moveTo(l + earWidth, t)
        path.lineTo(r - earWidth, t)
        path.cubicTo(r - h, t - earDepth, r + earDepth, t + h, r, t + earWidth)
        path.lineTo(r, b - earWidth)
        path.cubicTo(r + earDepth, b - h, r - h, b + earDepth, r - earWidth, b)
        path.lineTo(l + earWidth, b)
        path.cubicTo(l + h, b + earDepth, l - earDepth, b - h, l, b - earWidth)
        path.lineTo(l, t + earWidth)
        path.cubicTo(l - earDepth, t + h, l + h, t - earDepth, l + earWidth, t)
        path.close()
    }

    /** TAB：四边各一枚小标签（顶边靠右、右边靠下、底边靠左、左边靠上），外伸 depth */
    private fun addTabPath(path: Path, l: Float, t: Float, r: Float, b: Float, cr: Float) {
        // Corners are rounded with quadratic curves of radius cr, and each edge carries one
        // rectangular tab set in from a corner. Example with cr 150: the top tab spans r−450 to
        // r−180 and rises 105 px, within the 112 px TAB bleed. The tabs fit because every frame
        // edge is far longer than the 4·cr a tab and its corner need.
        val depth = cr * 0.7f      // 小幅外伸
        val length = cr * 1.8f     // 小幅平行边
        val inset = cr * 1.2f      // 距角落
        path.moveTo(l + cr, t)
        path.lineTo(r - inset - length, t)
        path.lineTo(r - inset - length, t - depth)
        path.lineTo(r - inset, t - depth)
        path.lineTo(r - inset, t)
        path.lineTo(r - cr, t)
        path.quadTo(r, t, r, t + cr)
        path.lineTo(r, b - inset - length)
        path.lineTo(r + depth, b - inset - length)
        path.lineTo(r + depth, b - inset)
        path.lineTo(r, b - inset)
        path.lineTo(r, b - cr)
        path.quadTo(r, b, r - cr, b)
        path.lineTo(l + inset + length, b)
        path.lineTo(l + inset + length, b + depth)
        path.lineTo(l + inset, b + depth)
        path.lineTo(l + inset, b)
        path.lineTo(l + cr, b)
        path.quadTo(l, b, l, b - cr)
        path.lineTo(l, t + inset + length)
        path.lineTo(l - depth, t + inset + length)
        path.lineTo(l - depth, t + inset)
        path.lineTo(l, t + inset)
        path.lineTo(l, t + cr)
        path.quadTo(l, t, l + cr, t)
        path.close()
    }

    /** 底部弹框：选择成片边框样式，即时生效 */
    private fun showBorderPopup() {
        // An already visible sheet is kept instead of stacking a second one.
        if (borderDialog?.isShowing == true) return
        val dialog = PopUpDialog.btmMatchLog(
            mContext,
            R.layout.popup_s67_border,
            Gravity.BOTTOM
        )
        // BottomSheet：从底部滑入，滑出到底部
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        // Pairs each style with its option id and badge id, then keeps only the style and its
        // badge view; this order must match the id list used for the click handlers below.
        val options = listOf(
            BorderStyle.SHARP to (R.id.optSharp to R.id.badgeSharp),
            BorderStyle.FLARE to (R.id.optFlare to R.id.badgeFlare),
            BorderStyle.FOLD to (R.id.optFold to R.id.badgeFold),
            BorderStyle.SWEEP to (R.id.optSweep to R.id.badgeSweep),
            BorderStyle.TAB to (R.id.optTab to R.id.badgeTab)
        ).map { (style, ids) -> style to dialog.findViewById<ImageView>(ids.second) }

        val optCornerNone = dialog.findViewById<TextView>(R.id.optCornerNone)

        // Redraws every badge and the none button from borderStyle, so exactly one choice looks
        // selected.
        fun syncUi() {
            options.forEach { (style, badge) ->
                setBadgeChecked(badge, borderStyle == style)
            }
            if (borderStyle == BorderStyle.NONE) {
                optCornerNone.setBackgroundResource(R.drawable.corners_solid_white_50)
                optCornerNone.setTextColor(Color.BLACK)
            } else {
                optCornerNone.setBackgroundResource(R.drawable.corners_solid_black_50)
                optCornerNone.setTextColor(Color.WHITE)
            }
        }

        // index picks the matching option view from a second list in the same order as options.
        options.forEachIndexed { index, (style, _) ->
            dialog.findViewById<View>(
                listOf(
                    R.id.optSharp, R.id.optFlare, R.id.optFold, R.id.optSweep, R.id.optTab
                )[index]
            ).setOnClickListener {
                // The change applies at once to borderStyle, which the next post-processing reads;
                // the sheet stays open.
                borderStyle = style
                syncUi()
            }
        }

        optCornerNone.setOnClickListener {
            borderStyle = BorderStyle.NONE
            syncUi()
        }

        syncUi()
        // The listener clears the reference, so the isShowing guard and dismissBorderPopup see no
        // dialog afterwards.
        dialog.setOnDismissListener { borderDialog = null }
        borderDialog = dialog
        dialog.show()
    }

    private fun setBadgeChecked(badge: ImageView, checked: Boolean) {
        if (checked) {
            badge.setBackgroundResource(R.drawable.bg_time_watermark_badge)
            badge.setImageResource(R.drawable.aff)
        } else {
            badge.setBackgroundResource(R.drawable.corners_transparent_50)
            // Resource id 0 clears the badge image.
            badge.setImageResource(0)
        }
    }

    private fun dismissBorderPopup() {
        // Called from onDestroy, so an open sheet does not outlive the activity.
        borderDialog?.dismiss()
        borderDialog = null
    }

    internal fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        // Mode "wt" truncates before writing, so a shorter JPEG leaves no old bytes behind; if the
        // resolver returns no stream, nothing is written and no error is raised.
        contentResolver.openOutputStream(uri, "wt")?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
    }

    /** 在 CCD-R 目录新建一条图片记录，返回待写入的 Uri */
    internal fun insertNewImageUri(displayName: String): Uri? {
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // insert returns null when the provider refuses the row, and callers then skip the write.
        return contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
    }

    // ─────────────────────────────────────────────
    //  CameraX
    // ─────────────────────────────────────────────
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The provider arrives asynchronously; this listener runs on the main thread and then
        // binds the use cases.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // Until the provider exists, this returns without any effect.
        val provider = cameraProvider ?: return

        val selector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }

        // A fresh ImageCapture for each bind carries the current flash flag; the previous instance
        // is dropped by the unbind below.
        imageCapture = ImageCapture.Builder()
            .setFlashMode(
                if (flashEnabled) ImageCapture.FLASH_MODE_ON
                else ImageCapture.FLASH_MODE_OFF
            )
            .build()

        try {
            // Unbinding first lets a lens switch replace the previous session instead of adding to
            // it.
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, selector, preview, imageCapture!!)
            // 全屏模式下随相机变焦更新焦距文字
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { state ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(state.zoomRatio)
                }
            }
        } catch (e: Exception) {
            // Binding failures, such as no camera for the requested lens, are reported with a
            // toast.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyFlashMode() {
        // Changes the live instance without a rebind; with no ImageCapture yet, only the flag
        // remains for the next bind.
        imageCapture?.flashMode =
            if (flashEnabled) ImageCapture.FLASH_MODE_ON
            else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(
            if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off
        )
    }

    // ─────────────────────────────────────────────
    //  PictureSelector 选图
    // ─────────────────────────────────────────────
    private fun selectImg() {
        // Opens the gallery for exactly one image, returns straight after it is tapped and hides
        // the in-picker camera option.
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
                    // An empty result returns without doing anything.
                    val media = result.firstOrNull() ?: return
                    val path = if (!media.availablePath.isNullOrEmpty()) media.availablePath
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) media.realPath else media.path
                    if (path == null) return
                    val uri = if (path.startsWith("content://")) Uri.parse(path)
                               else Uri.fromFile(File(path))
                    processGalleryImage(uri)
                }
                override fun onCancel() {}
            })
    }

    /**
     * The chosen image is never modified; a styled copy named ccd_<stamp>_s67.jpg is inserted
     * under DCIM/CCD-R. No frame crop is applied here whatever zoomMode is, but borderStyle still
     * applies.
     */
    private fun processGalleryImage(sourceUri: Uri) {
        showSavingOverlay(true)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        lifecycleScope.launch {
            val resultUri = withContext(Dispatchers.IO) {
                // 选图：旋正 → S67 滤镜 → 边框，另存到 CCD-R 目录
                val photo = runCatching { loadOrientedBitmap(sourceUri) }.getOrNull() ?: return@withContext null
                val filtered = applyS67Effect(photo)
                val framed = composeS67Frame(filtered, borderStyle)
                try {
                    val targetUri = insertNewImageUri("ccd_${timeStamp}_s67.jpg")
                    if (targetUri != null) {
                        writeBitmapToUri(targetUri, framed)
                    }
                    // A null Uri from insertNewImageUri also counts as a failure.
                    targetUri
                } catch (e: Exception) {
                    null
                } finally {
                    photo.recycle()
                    if (filtered !== framed) filtered.recycle()
                    framed.recycle()
                }
            }
            // withContext has returned to the launching main-thread coroutine, so views are
            // updated directly.
            showSavingOverlay(false)
            if (resultUri != null) {
                Toast.makeText(this@S67Activity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(resultUri)
            } else {
                Toast.makeText(this@S67Activity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ─────────────────────────────────────────────
    //  权限
    // ─────────────────────────────────────────────
    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A granted camera permission starts the camera; a denial shows a long toast and closes
        // the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun loadLatestCcdThumb() {
        lifecycleScope.launch {
            // The query runs on IO; when nothing matches, the thumbnail keeps whatever it already
            // shows.
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            uri?.let { loadThumbIntoPreview(it) }
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image; Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    /**
     * Returns the most recently added image whose display name matches the LIKE pattern, which
     * covers both names this screen writes; only _ID is fetched, and it is turned into a content
     * Uri.
     */
    internal fun queryLatestCcdImage(): Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?",
            arrayOf("ccd_%"),
            sortOrder
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown keeps onFinish from calling takePicture after destruction; the
        // popups are dismissed so their windows do not outlive the activity, and all camera use
        // cases are unbound.
        cancelCountdown()
        popupWindow?.dismiss()
        dismissBorderPopup()
        cameraProvider?.unbindAll()
    }
}
