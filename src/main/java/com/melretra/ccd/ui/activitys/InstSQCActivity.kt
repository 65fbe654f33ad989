/*
 * Runs a camera screen that captures square, retro-styled instant-photo pictures with CameraX and
 * turns each capture or gallery pick into a finished image in the device gallery. Camera start-up
 * runs from onBaseCreate through the permission check to startCamera and bindCameraUseCases, which
 * set the camera and imageCapture fields that zoom, exposure, flash and the shutter read. A
 * shutter press goes to takePicture, then to postProcessPhoto on an IO coroutine, then to
 * onPhotoSaved on the main thread. processGalleryImage copies a picked image into a new record and
 * sends it through the same postProcessPhoto pipeline. zoomMode, borderChoice and bgChoice are set
 * from the popups and read while a picture is processed, so a change applies to the next picture.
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
import com.melretra.ccd.databinding.ActInstSqcLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * Owns the whole capture screen: the view binding, the CameraX use cases, popup state, and the
 * bitmap pipeline that styles and writes each photo back to MediaStore.
 */
class InstSQCActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActInstSqcLayoutBinding

    companion object {
        // 取景框占满预览宽度时对应的等效焦距
        private const val BASE_FOCAL_MM = 28f
        /**
         * Request code matched in onRequestPermissionsResult for the CAMERA request made in
         * onBaseCreate.
         */
        private const val REQUEST_CAMERA_PERMISSION = 102

        /**
         * Launches this screen from any Context; it passes no extras, so the screen always starts
         * with the default field values below.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, InstSQCActivity::class.java))
        }
    }

    override fun getLayoutId(): View {
        viewBinding = ActInstSqcLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Set once the provider future resolves in startCamera; while it is null, bindCameraUseCases
     * returns at once and lens switches do nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind. zoomCamera, the exposure slider and the tap-focus helper read it and
     * do nothing while it is null.
     */
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Read by bindCameraUseCases when it builds the CameraSelector; the switch button flips it and
     * rebinds.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var flashEnabled = false
    /**
     * Self-timer delay in seconds; 0 means the shutter captures at once, and 3, 5 or 10 start a
     * countdown first.
     */
    private var timerSeconds = 0
    private var timerOptionsVisible = false
    /**
     * Non-null only while a countdown runs. The shutter checks it to ignore presses during the
     * countdown, and onFinish and cancelCountdown set it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Holds the open border sheet so showBorderPopup can refuse to open a second one; its dismiss
     * listener clears it.
     */
    private var borderDialog: Dialog? = null
    private var showGridLines = false
    /**
     * FRAME crops the saved photo to the on-screen frame and pinch resizes that frame. FULLSCREEN
     * keeps the whole sensor image and pinch changes the camera zoom ratio.
     */
    private var zoomMode = ZoomMode.FRAME
    /**
     * Read by resolveBorderColor on the IO thread during post-processing, so the choice active
     * when processing runs is the one used.
     */
    private var borderChoice = BorderChoice.SHUFFLE
    private var bgChoice = BgChoice.BLACK

    /**
     * Fills the margin around the tilted picture in applyRandomTilt. TRANSPARENT also makes
     * postProcessPhoto save a PNG, because JPEG cannot keep an alpha channel.
     */
    enum class BgChoice { WHITE, BLACK, TRANSPARENT }
    /**
     * Created in setupPinchZoom and passed to TapFocusHelper, which feeds it the preview touches.
     */
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Chooses what a pinch changes and whether takePicture records frame sizes for cropping.
     */
    enum class ZoomMode { FULLSCREEN, FRAME } // 全屏模式 / 线框模式

    /**
     * Read lazily so the dimension resource is fetched only when the first thumbnail loads; it
     * rounds the corners of the gallery thumbnail.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }
    /**
     * One shared generator for the light-leak corner, colour and strength, the grain dots, the
     * SHUFFLE border colour and the tilt angle, so each processed photo differs.
     */
    private val rng = Random()

    /**
     * Sizes of the "#Inst SQC" pill, computed by measureInstTag from the photo's short side and
     * used both to size the top bar in composeInstFrame and to draw the pill in drawInstTag.
     */
    private data class InstTagMetrics(
        val pillW: Float,
        val pillH: Float,
        val textSize: Float,
        val padH: Float
    )

    /**
     * Sets up the views and gesture handlers before starting the camera, so every control exists
     * by the time a bind makes the camera usable.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setupPreviewRoundedCorners()
        setupPreviewFilter() // 预览滤镜与成片一致
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        // 网格默认关闭：网格状态变量、取景框网格、全屏网格层及其边框都归零并隐藏
        showGridLines = false
        // The frame and the full-screen overlay each draw their own grid, so both are switched off
        // here to match showGridLines.
        viewBinding.zoomFrame.setShowGrid(false)
        viewBinding.gridOverlay.setShowGrid(false)
        viewBinding.gridOverlay.setShowBorder(false)
        viewBinding.gridOverlay.visibility = View.GONE
        // Posted to run after layout, because frame and container widths are still 0 during
        // onCreate.
        initDefaultZoomState()   // 布局完成后按取景框占比算出初始焦距
        // Without the permission the camera starts later from onRequestPermissionsResult, and only
        // if the user grants it.
        if (hasCameraPermission()) startCamera()
        else ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
    }

    // 布局已知时用取景框占预览的比例算初始焦距
    private fun initDefaultZoomState() {
        // Runs after the container has been measured. Example: a 540 px frame in a 1080 px
        // container gives a fraction of 0.5, so 28 / 0.5 = 56, shown as "56mm".
        viewBinding.previewContainer.post {
            val frame = viewBinding.zoomFrame
            val container = viewBinding.previewContainer
            // A zero width would make the fraction 0 and the division infinite, so the label is
            // left as it is.
            if (container.width == 0 || frame.width == 0) return@post
            val frameFraction = frame.width.toFloat() / container.width
            val mm = (BASE_FOCAL_MM / frameFraction).roundToInt()
            viewBinding.tvFocalLength.text = "${mm}mm"
            viewBinding.tvTemp.text = mm.toString()
        }
    }

    /**
     * Refreshes the thumbnail each time the screen returns to the front, so it also reflects
     * photos saved while away.
     */
    override fun onResume() {
        super.onResume()
        loadLatestInstThumb()
    }

    // Android 12+ 用 RenderEffect 给 PreviewView 套青绿色矩阵；低版本用半透明 View 叠色
    private fun setupPreviewFilter() {
        // RenderEffect only exists from Android 12 (API 31), so older devices fall back to a
        // tinted overlay view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val filter = ColorMatrixColorFilter(buildTealColorMatrix())
            viewBinding.previewView.setRenderEffect(RenderEffect.createColorFilterEffect(filter))
            // RenderEffect 生效后 overlay 不需要再叠，清掉避免双重滤镜
            viewBinding.retroOverlay.setBackgroundColor(0x00000000)
        } else {
            viewBinding.retroOverlay.setBackgroundColor(0x33154A4D)
        }
    }

    // 青绿复古色调矩阵：压低红通道、微调绿蓝偏移，再略提饱和度
    private fun buildTealColorMatrix(): ColorMatrix {
        // A 4x5 colour matrix: each row scales one output channel (red 0.82, green 0.95, blue 0.9)
        // and adds the offset in its fifth column. Alpha passes through unchanged.
        val matrix = ColorMatrix(floatArrayOf(
            0.82f, 0f, 0f, 0f, -10f,
            0f, 0.95f, 0f, 0f, 6f,
            0f, 0f, 0.9f, 0f, 4f,
            0f, 0f, 0f, 1f, 0f
        ))
        // postConcat applies the 1.15 saturation boost after the channel shifts. applyTealFilter
        // uses the same matrix, so the saved photo matches the preview.
        val saturation = ColorMatrix().apply { setSaturation(1.15f) }
        matrix.postConcat(saturation)
        return matrix
    }

    // 边框样式：SHUFFLE 每次成片从随机池取色，NONE 不加相框，其余为固定边框色
    enum class BorderChoice(val color: Int) {
        /**
         * SHUFFLE and NONE carry a placeholder colour that is never drawn, because
         * resolveBorderColor handles both cases before reading color.
         */
        SHUFFLE(0x00000000),         // 随机：成片前从 RANDOM_POOL 中取色
        NONE(0x00000000),            // 无边框
        WHITE(0xFFF2ECE0.toInt()),          // 浅奶白
        BLACK(0xFF141414.toInt()),          // 深黑
        PINK(0xFFD89AAE.toInt()),           // 粉
        ORANGE(0xFFD8A06F.toInt()),         // 橙
        YELLOW(0xFFD9B355.toInt()),         // 黄
        GREEN(0xFF8C9A5E.toInt()),          // 绿
        CYAN(0xFFA3C3C8.toInt()),           // 青
        BLUE(0xFF3D6183.toInt()),           // 蓝
        PURPLE(0xFF4E2638.toInt());         // 紫

        /**
         * RANDOM_POOL holds the nine fixed colours, so a shuffled border is always one of the
         * selectable ones.
         */
        companion object {
            // 随机池：除 SHUFFLE / NONE 外的全部颜色
            val RANDOM_POOL = listOf(
                WHITE, BLACK, PINK, ORANGE, YELLOW, GREEN, CYAN, BLUE, PURPLE
            )
        }
    }

    /**
     * Rounds the preview and the tint overlay with the same radius as the thumbnail, so both
     * layers clip alike.
     */
    private fun setupPreviewRoundedCorners() {
        val cr = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode makes PreviewView render inside the normal view hierarchy, where the
        // outline clip below can reach it.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // One provider shared by both views; getOutline reads each view's own width and height, so
        // each gets a rect matching its size.
        val provider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cr)
            }
        }
        viewBinding.previewView.outlineProvider = provider
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = provider
        viewBinding.retroOverlay.clipToOutline = true
    }

    private fun setupPinchZoom() {
        // A single detector serves both modes; onScale reads zoomMode on every event, so switching
        // modes needs no re-registration.
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Returning true makes the detector reset its baseline, so each scaleFactor is
                // relative to the previous event rather than to the gesture start.
                when (zoomMode) {
                    ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                    ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                }
                return true
            }
        })
        // 预览区点按对焦、双指按当前缩放模式捏合（全屏改相机变焦、线框改取景框大小）
        TapFocusHelper.bind(viewBinding.previewContainer, viewBinding.previewView, scaleGestureDetector!!) { camera }
    }

    // 相机变焦（全屏模式用）
    private fun zoomCamera(scaleFactor: Float) {
        // Zoom state is null until a camera is bound, so an early pinch is ignored.
        val zoomState = camera?.cameraInfo?.zoomState?.value ?: return
        val newZoom = zoomState.zoomRatio * scaleFactor
        // Example: ratio 2.0 and scaleFactor 1.1 give 2.2, then clamped to the lens range. The
        // zoomState observer in bindCameraUseCases then updates the focal-length label.
        val clamped = newZoom.coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(clamped)
    }

    // 取景框缩放（线框模式用），同步更新焦距显示（焦距 = BASE_FOCAL_MM / 取景框占预览宽度的比例）
    private fun zoomFrame(scaleFactor: Float) {
        // Resizes the square frame view instead of the camera zoom; takePicture later turns its
        // size into a crop.
        val frame = viewBinding.zoomFrame
        val container = viewBinding.previewContainer
        // A zero-sized container would make the clamp bounds and the fraction below meaningless.
        if (container.width == 0 || container.height == 0) return

        val lp = frame.layoutParams as ConstraintLayout.LayoutParams
        // Before the first pinch the layout params may hold no fixed pixel width, so the measured
        // width is used as the starting point.
        val currentW = if (lp.width > 0) lp.width else frame.width
        // Clamped between a quarter of the container width and the container's shorter side.
        // Example: container 1080x1440 with frame 540 and factor 1.1 gives 594, inside 270..1080.
        val newW = (currentW * scaleFactor).toInt()
            .coerceIn((container.width * 0.25f).toInt(),
                minOf(container.width, container.height))

        // Width and height are always set equal, keeping the frame square to match the square crop
        // in postProcessPhoto.
        lp.width = newW
        lp.height = newW
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        frame.layoutParams = lp

        // Example: 594 / 1080 = 0.55, so 28 / 0.55 is about 50.9 and rounds to 51mm. A smaller
        // frame reads as a longer focal length.
        val frameFraction = newW.toFloat() / container.width
        val mm = (BASE_FOCAL_MM / frameFraction).roundToInt()
        viewBinding.tvFocalLength.text = "${mm}mm"
        viewBinding.tvTemp.text = mm.toString()
    }

    // 全屏模式按相机变焦倍数显示焦距（BASE_FOCAL_MM × 倍数）
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Example: a 2.5x zoom ratio shows 2.5 x 28 = 70mm. Called from the zoomState observer
        // only while in FULLSCREEN mode.
        val mm = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${mm}mm"
        viewBinding.tvTemp.text = mm.toString()
    }

    // 补光（曝光补偿）：滑条 0~200 线性映射到相机曝光补偿范围
    private fun setupLightClick() {
        // The bottom area shows one row at a time: the light button swaps the mode row and timer
        // row for the exposure row, and the back button swaps them back.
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

        // Only user drags are applied; programmatic progress changes return early, so setting the
        // bar from code does not touch the camera.
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // The camera may be unbound, or exposure compensation unsupported, in which case
                // nothing changes.
                val info = camera?.cameraInfo?.exposureState ?: return
                // Example: with range -12..12 and progress 150, the index is -12 + 24 x 150 / 200
                // = 6, shown as "+6". Progress 100 maps to the middle of the range.
                val range = info.exposureCompensationRange
                // [0,200] → [lower,upper]
                val index = (range.lower + (range.upper - range.lower) * progress / 200f).roundToInt()
                camera?.cameraControl?.setExposureCompensationIndex(index)
                viewBinding.tvLightValue.text = if (index > 0) "+$index" else index.toString()
                updateLightClickStyle(index)
            }
            override fun onStartTrackingTouch(s: SeekBar) {}
            override fun onStopTrackingTouch(s: SeekBar) {}
        })
    }

    // 曝光补偿为 0：黑底/白字/ligh_default 图标；非 0：白底/黑字/ligh_open 图标
    private fun updateLightClickStyle(index: Int) {
        // Any non-zero index, positive or negative, gets the highlighted style, so the user can
        // see that compensation is active.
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

    // 注册 btnTopMore 的点击事件
    private fun setupBtnTopMore() {
        // Called from setupButtons; the popup is built anew on every click and closes the earlier
        // one if it is still open.
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    // 显示右上角更多菜单 PopupWindow
    private fun showTopMorePopup() {
        // 2. 加载弹窗布局
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)

        // 3. 获取弹窗布局中的控件
        val btnGrid = popupView.findViewById<View>(R.id.btnGridToggle)
        // These views belong to the inflated popup layout, so they are fetched from popupView and
        // not from viewBinding.
        val btnGridIcon = popupView.findViewById<ImageView>(R.id.iconGrid)
        val btnMenuSettings = popupView.findViewById<FrameLayout>(R.id.btnMenuSettings)
        // Opens settings while the popup stays open; nothing here dismisses it.
        btnMenuSettings.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        // 初始化网格按钮状态
        btnGridIcon.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)

        // Toggles the shared grid flag and pushes it to both grid views, so switching modes later
        // shows the grid in its current state.
        btnGrid.setOnClickListener {
            showGridLines = !showGridLines
            btnGridIcon.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            // 取景框与全屏网格层同步网格开关
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            // 全屏模式下网格层随开关显隐
            if (zoomMode == ZoomMode.FULLSCREEN) {
                // In FRAME mode the overlay stays hidden and the grid is drawn by the zoom frame
                // instead.
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }


        // Toggles between the two zoom modes and updates the icon and label in place, without
        // rebuilding the popup.
        val btnModeFullscreen = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)

        // 初始化模式按钮状态
        typeImage.setImageResource(if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image)
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"

        btnModeFullscreen.setOnClickListener {
            // Going to FRAME shows the resizable frame and hides the full-screen grid. Going to
            // FULLSCREEN does the reverse, and the overlay appears only if the grid is on.
            if (zoomMode == ZoomMode.FULLSCREEN) {
                zoomMode = ZoomMode.FRAME
                viewBinding.zoomFrame.visibility = View.VISIBLE
                viewBinding.gridOverlay.visibility = View.GONE
            } else {
                zoomMode = ZoomMode.FULLSCREEN
                viewBinding.zoomFrame.visibility = View.GONE
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
            typeImage.setImageResource(if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image)
            tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        }

        // 5. 测量弹窗内容的宽度
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // The popup is measured with UNSPECIFIED specs before showing, because its WRAP_CONTENT
        // size is only known after a measure pass.
        val popupWidth = popupView.measuredWidth

        // 6. 弹窗右边缘距屏幕右侧 38dp
        val screenWidth = resources.displayMetrics.widthPixels
        val desiredGap = (38 * resources.displayMetrics.density).toInt()
        // X offset so the popup's right edge sits 38 dp from the screen's right edge. Example:
        // 1080 px screen, 500 px popup, density 3 gives 1080 - 500 - 114 = 466.
        val xOffset = screenWidth - popupWidth - desiredGap

        // 获取按钮在屏幕中的绝对位置
        val location = IntArray(2)
        // Screen coordinates are needed because showAtLocation with NO_GRAVITY places the popup by
        // absolute x/y.
        viewBinding.btnTopMore.getLocationOnScreen(location)
        val topMargin = (8 * resources.displayMetrics.density).toInt()
        // 让弹窗显示在右上方按钮的正下方
        val yOffset = location[1] + viewBinding.btnTopMore.height + topMargin

        // 7. 关闭已有的弹窗并显示新弹窗
        popupWindow?.dismiss()
        // The last argument makes the window focusable, so it takes focus and touches while shown.
        popupWindow = PopupWindow(popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true)
        popupWindow?.elevation = 16f

        // 按屏幕绝对坐标显示弹窗
        popupWindow?.showAtLocation(viewBinding.btnTopMore,
            Gravity.NO_GRAVITY, xOffset, yOffset)
    }

    private fun showBorderPopup() {
        // A second tap on the style button while the sheet is open is ignored.
        if (borderDialog?.isShowing == true) return
        // A bottom, full-width dialog built from the border layout; its option and badge views are
        // looked up through the dialog below.
        val dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_inst_sqc_border, Gravity.BOTTOM)
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        // 边框选项：选项 id 与角标 id
        val borderOptions = listOf(
            BorderChoice.SHUFFLE to (R.id.optBorderShuffle to R.id.badgeBorderShuffle),
            BorderChoice.NONE to (R.id.optBorderNone to R.id.badgeBorderNone),
            BorderChoice.WHITE to (R.id.optBorderWhite to R.id.badgeBorderWhite),
            BorderChoice.BLACK to (R.id.optBorderBlack to R.id.badgeBorderBlack),
            BorderChoice.PINK to (R.id.optBorderPink to R.id.badgeBorderPink),
            BorderChoice.ORANGE to (R.id.optBorderOrange to R.id.badgeBorderOrange),
            BorderChoice.YELLOW to (R.id.optBorderYellow to R.id.badgeBorderYellow),
            BorderChoice.GREEN to (R.id.optBorderGreen to R.id.badgeBorderGreen),
            BorderChoice.CYAN to (R.id.optBorderCyan to R.id.badgeBorderCyan),
            BorderChoice.BLUE to (R.id.optBorderBlue to R.id.badgeBorderBlue),
            BorderChoice.PURPLE to (R.id.optBorderPurple to R.id.badgeBorderPurple),
        )
        // Badges are looked up once and reused by every click handler, so each tap redraws all
        // eleven in a single pass.
        val optionBadges = borderOptions.map { (choice, ids) ->
            choice to dialog.findViewById<ImageView>(ids.second)
        }
        // Draws the current selection when the sheet opens, before any tap.
        syncBadges(optionBadges)

        borderOptions.forEach { (choice, ids) ->
            dialog.findViewById<View>(ids.first).setOnClickListener {
                // Only stores the choice. It is applied when the next photo is processed, not to
                // any photo already saved.
                borderChoice = choice
                syncBadges(optionBadges)
            }
        }

        // 背景选项（WHITE / BLACK / TRANSPARENT）
        val bgOptions = listOf(
            BgChoice.WHITE to (R.id.optBgWhite to R.id.badgeBgWhite),
            BgChoice.BLACK to (R.id.optBgBlack to R.id.badgeBgBlack),
            BgChoice.TRANSPARENT to (R.id.optBgTransparent to R.id.badgeBgTransparent),
        )
        // Same pattern for the three background options, kept in a separate list because they
        // update bgChoice, not borderChoice.
        val bgBadges = bgOptions.map { (choice, ids) ->
            choice to dialog.findViewById<ImageView>(ids.second)
        }
        syncBgBadges(bgBadges)
        bgOptions.forEach { (choice, ids) ->
            dialog.findViewById<View>(ids.first).setOnClickListener {
                bgChoice = choice
                syncBgBadges(bgBadges)
            }
        }

        // Clearing the field on dismiss lets the next tap open a fresh dialog, whether the sheet
        // closed by an outside touch or by dismissBorderPopup.
        dialog.setOnDismissListener { borderDialog = null }
        borderDialog = dialog
        dialog.show()
    }

    // 按当前边框选择刷新各角标
    private fun syncBadges(badges: List<Pair<BorderChoice, ImageView?>>) {
        // Exactly one badge is shown checked, the one whose choice equals borderChoice; every
        // other one is cleared.
        badges.forEach { (choice, badge) ->
            setBadgeChecked(badge!!, borderChoice == choice)
        }
    }

    // BgChoice 专用：与 syncBadges 语义一致
    private fun syncBgBadges(badges: List<Pair<BgChoice, ImageView?>>) {
        // Same as syncBadges but compares with bgChoice, since the two enums cannot share one list
        // type.
        badges.forEach { (choice, badge) ->
            setBadgeChecked(badge!!, bgChoice == choice)
        }
    }

    // 单个 ImageView 角标：选中 = bg_time_watermark_badge 背景 + aff 勾；未选中 = 透明背景 + 无图标
    private fun setBadgeChecked(badge: ImageView, checked: Boolean) {
        // Checked shows the tick over the badge background; unchecked uses a transparent
        // background and resource id 0, which clears the image.
        if (checked) {
            badge.setBackgroundResource(R.drawable.bg_time_watermark_badge)
            badge.setImageResource(R.drawable.aff)
        } else {
            badge.setBackgroundResource(R.drawable.corners_transparent_50)
            badge.setImageResource(0)
        }
    }

    /**
     * Also nulls the field directly, so it is cleared even when the dialog was never shown.
     */
    private fun dismissBorderPopup() {
        borderDialog?.dismiss()
        borderDialog = null
    }

    private fun setupButtons() {
        // 点标题（需相机权限）→ 进入远程控制
        viewBinding.tvTitle.setOnClickListener {
            // The title opens the remote-control screen only when the permission helper reports
            // the camera permissions as granted.
            if (PermissionUtils.checkAndRequestPermissions(
                    this,
                    Constants.cameraPermissions,
                    true
                )
            ) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        // 返回按钮
        viewBinding.backClick.setOnClickListener {
            finish()
        }

        // 相册按钮：选图后走成片处理
        viewBinding.btnGallery.setOnClickListener {
            selectImg()
        }

        // 缩略图进入相册
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }

        // 白边/样式弹窗
        viewBinding.setClick.setOnClickListener {
            showBorderPopup()
        }

        // 快门：快门动画 → 倒计时/拍照
        viewBinding.btnShutter.setOnClickListener {
            // Presses are ignored while a countdown is running.
            if (countDownTimer != null) return@setOnClickListener
            // The shrink animation plays on every accepted press, before either the countdown or
            // the capture.
            playShutterAnim()
            if (timerSeconds > 0) startCountdown(timerSeconds) else takePicture()
        }

        // 闪光灯
        viewBinding.btnFlash.setOnClickListener {
            // The flag drives both the icon and the live ImageCapture flash mode;
            // bindCameraUseCases also reads it, so the setting survives a lens switch.
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }

        // 前后摄切换
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Switching lenses needs a full rebind, which also creates a new ImageCapture and
            // replaces the camera field.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }

        // Opens the timer choices row and hides the other two rows; selectTimer closes it again.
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

    // 快门按下/松开动画：缩小回弹
    private fun playShutterAnim() {
        val shutter = viewBinding.takePictureView
        shutter.animate().cancel()
        shutter.animate().scaleX(0.8f).scaleY(0.8f).setDuration(90).withEndAction {
            shutter.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }.start()
    }

    private fun selectTimer(seconds: Int) {
        // 3, 5 and 10 have their own icons; any other value, including 0, shows the default timer
        // icon.
        viewBinding.btnTimer.setImageResource(
            when (seconds) {
                3 -> R.drawable.s_3_icon
                5 -> R.drawable.s_5_icon
                10 -> R.drawable.s_10_icon
                else -> R.drawable.time_image
            }
        )
        // Only the delay is stored here; the next shutter press reads it.
        timerSeconds = seconds
        timerOptionsVisible = false
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    private fun startCountdown(seconds: Int) {
        // The shutter is disabled for the countdown and re-enabled in onFinish or cancelCountdown.
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // Ticks every second for seconds x 1000 ms, then onFinish captures.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Adds 1 so the label counts 3, 2, 1 rather than 2, 1, 0. Example: 2500 ms left
                // gives 2 + 1 = 3.
                viewBinding.tvCountdown.text = ((millisUntilFinished / 1000) + 1).toString()
            }

            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before capturing, so the shutter guard accepts presses again once the
                // capture starts.
                countDownTimer = null
                takePicture()
            }
        }.also { it.start() }
    }

    private fun cancelCountdown() {
        // Safe to call with no timer running; onDestroy relies on this to stop a pending capture.
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    // ==================== 拍摄 ====================

    private fun takePicture() {
        // With no ImageCapture bound yet, for example before the camera starts, the press does
        // nothing.
        val capture = imageCapture ?: return
        // The saving overlay stays up until onPhotoSaved, an early return for a null URI, or
        // onError hides it.
        showSavingOverlay(true)

        // 线框模式下记录预览区与取景框尺寸，供后处理按取景框裁切
        val frameCrop = if (zoomMode == ZoomMode.FRAME
            && viewBinding.previewContainer.width > 0 && viewBinding.previewContainer.height > 0
            && viewBinding.zoomFrame.width > 0 && viewBinding.zoomFrame.height > 0) {
            // Frame and preview sizes are recorded at capture time, so later resizing of the frame
            // cannot change the crop of this shot. Array order is [previewW, previewH, frameW,
            // frameH], as cropFromFrame expects.
            intArrayOf(
                viewBinding.previewContainer.width, viewBinding.previewContainer.height,
                viewBinding.zoomFrame.width, viewBinding.zoomFrame.height)
        } else null

        // The name has second resolution. The "ccd_" prefix is what queryLatestCcdImage searches
        // for when it picks the thumbnail.
        val name = "ccd_" + SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(System.currentTimeMillis()) + ".jpg"

        // The capture is written straight into a MediaStore row under DCIM/CCD-R; post-processing
        // later overwrites that same row or replaces it with a PNG.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        ).build()

        // A val copy kept for the callback, which runs after the capture completes.
        val frameCropForCallback = frameCrop
        // Callbacks run on the main executor, so the Toast and view calls in them are on the UI
        // thread.
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(results: ImageCapture.OutputFileResults) {
                    val savedUri = results.savedUri
                    // Without a content URI there is nothing to post-process, so the raw capture
                    // is reported as saved.
                    if (savedUri == null) {
                        showSavingOverlay(false)
                        Toast.makeText(this@InstSQCActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // 后处理（裁切/滤镜/光晕/噪点）为重 CPU，放 IO 线程，完成后再回主线程刷新 UI
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception in post-processing falls back to the unprocessed capture
                        // URI, so the user still sees a saved photo.
                        val finalUri = runCatching { postProcessPhoto(savedUri, frameCropForCallback) }.getOrDefault(savedUri)
                        // Switches back to Main because onPhotoSaved touches views and starts
                        // Glide.
                        withContext(Dispatchers.Main) { onPhotoSaved(finalUri) }
                    }
                }

                // Hides the overlay so the screen does not stay dimmed after a failed capture.
                override fun onError(exc: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(
                        this@InstSQCActivity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    // 保存完成后的 UI 收尾：关遮罩 → 吐司「照片已保存」→ 更新缩略图
    private fun onPhotoSaved(uri: Uri) {
        // The URI is either the processed image or, after a failure, the raw capture; the
        // thumbnail shows whichever it is.
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    // 拍照暗遮罩显隐
    private fun showSavingOverlay(visible: Boolean) {
        viewBinding.savingOverlay.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // 成片后处理：
    //   取景框裁切(线框模式) → 方形裁切 → 青绿滤镜 → 偏色光晕 → 胶片噪点
    //   → 相框与 "#Inst SQC" 标签(可选) → 随机微倾 → 写回（透明背景时另存 PNG）。
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?): Uri {
        // Runs on an IO coroutine. If decoding fails, the saved file is left as it is and its URI
        // is returned.
        val src = loadOrientedBitmap(savedUri) ?: return savedUri

        // 线框模式按取景框裁切
        val frameCropped = if (frameCrop != null) cropFromFrame(src, frameCrop) else src
        // Each step may return its input unchanged, so the input is recycled only when a new
        // bitmap was produced; the identity check avoids recycling the bitmap still in use.
        if (frameCropped !== src) src.recycle()

        // toSquare and applyTealFilter both hand back a mutable ARGB_8888 bitmap, which the
        // in-place light-leak and grain steps need.
        val squared = toSquare(frameCropped)
        if (squared !== frameCropped) frameCropped.recycle()
        val filtered = applyTealFilter(squared)
        if (filtered !== squared) squared.recycle()
        // The light leak and the grain draw into filtered itself rather than making copies.
        applyLightLeak(filtered)
        applyFilmGrain(filtered)

        // Resolved once per photo, so a SHUFFLE pick stays consistent within the frame.
        val borderColor = resolveBorderColor() // null = 无边框
        val framed = if (borderColor != null) {
            val out = composeInstFrame(filtered, borderColor)
            filtered.recycle()
            out
        } else {
            filtered
        }
        // The tilt always creates a new, larger canvas, so framed is released here.
        val final = applyRandomTilt(framed)
        if (final !== framed) {
            // applyRandomTilt 返回了新图，尽早释放中间图
            framed.recycle()
        }

        var outUri = savedUri
        try {
            // Only TRANSPARENT changes the output format; WHITE and BLACK overwrite the original
            // JPEG row with JPEG data.
            when (bgChoice) {
                BgChoice.TRANSPARENT -> {
                    // 透明背景存为 PNG；新建记录失败时回退覆写原 JPEG
                    val pngName = "ccd_" + SimpleDateFormat(
                        "yyyyMMdd_HHmmss",
                        Locale.getDefault()
                    ).format(System.currentTimeMillis()) + "_inst.png"
                    // Returns null if MediaStore refuses the insert; in that case the PNG-ready
                    // bitmap is written over the JPEG row instead.
                    val pngUri = insertNewImageUri(pngName, asPng = true)
                    if (pngUri != null) {
                        // The original JPEG row is deleted only after the PNG is written; a failed
                        // delete is ignored, and the PNG URI is still returned.
                        writeBitmapToUri(pngUri, final, asPng = true)
                        // 清掉原 JPEG 占位行
                        runCatching { contentResolver.delete(savedUri, null, null) }
                        outUri = pngUri
                    } else {
                        writeBitmapToUri(savedUri, final)
                    }
                }
                else -> writeBitmapToUri(savedUri, final)
            }
        } finally {
            // The final bitmap is recycled even when a write throws; the exception then reaches
            // the caller's runCatching.
            final.recycle()
        }
        return outUri
    }

    // 中心裁切为正方形（宽 > 高截左右，高 > 宽截上下，相等直接返回）
    private fun toSquare(src: Bitmap): Bitmap {
        // Centre crop to the shorter side. Example: 3000x4000 gives side 3000 at x = 0, y = 500.
        val w = src.width
        val h = src.height
        // An already square image is returned as it is, which is why callers compare identity
        // before recycling.
        if (w == h) return src
        val side = minOf(w, h)
        val x = (w - side) / 2
        val y = (h - side) / 2
        // createBitmap on a sub-region may return an immutable bitmap or keep the source's config,
        // so it is copied to mutable ARGB_8888 for the Canvas drawing that follows.
        return Bitmap.createBitmap(src, x, y, side, side).let {
            if (it.config != Bitmap.Config.ARGB_8888 || !it.isMutable) {
                val cp = it.copy(Bitmap.Config.ARGB_8888, true)
                it.recycle()
                cp
            } else it
        }
    }

    // 青绿复古：预览侧 RenderEffect 同一矩阵，保证成片与预览一致
    private fun applyTealFilter(src: Bitmap): Bitmap {
        // Draws through the colour-matrix paint into a new ARGB_8888 bitmap, which is always a new
        // object, so the caller recycles the source.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        p.colorFilter = ColorMatrixColorFilter(buildTealColorMatrix())
        c.drawBitmap(src, 0f, 0f, p)
        return out
    }

    // 偏色光晕：从画面外随机一角发出的暖色径向渐变，screen 混合
    private fun applyLightLeak(bitmap: Bitmap) {
        // bitmap 已是可变 ARGB_8888，可直接用 Canvas 绘制
        val w = bitmap.width.toFloat()
        // Mutates the bitmap in place and returns nothing.
        val h = bitmap.height.toFloat()
        val c = Canvas(bitmap)
        // The four centres sit 10% outside each image corner, so the glow enters from off-frame
        // and its brightest point is never inside the picture.
        val corners = arrayOf(
            floatArrayOf(-w * 0.1f, -h * 0.1f),
            floatArrayOf(w * 1.1f, -h * 0.1f),
            floatArrayOf(-w * 0.1f, h * 1.1f),
            floatArrayOf(w * 1.1f, h * 1.1f)
        )
        val corner = corners[rng.nextInt(corners.size)]
        // Three warm tints; one is picked at random and given its own alpha below.
        val warmColors = intArrayOf(0xFFFFE7B0.toInt(), 0xFFFFC58A.toInt(), 0xFFFFB5A0.toInt())
        val warm = warmColors[rng.nextInt(warmColors.size)]
        // nextFloat is in [0, 1), so alpha runs from 0.3 to just under 0.4 of 255, about 76 to
        // 101.
        val alpha = (rng.nextFloat() * 0.1f + 0.3f).let { (it * 255).toInt().coerceIn(0, 255) }
        // Keeps the RGB of the picked tint and puts the computed alpha in the top byte.
        val color = (warm and 0x00FFFFFF) or (alpha shl 24)
        // Radius is 0.55 to 0.8 of the longer side, so a leak never covers the whole picture from
        // its corner.
        val radius = maxOf(w, h) * (0.55f + rng.nextFloat() * 0.25f)
        // The gradient fades from the tinted colour at the centre to fully transparent at the
        // radius; CLAMP keeps everything beyond it transparent.
        val shader = RadialGradient(
            corner[0], corner[1], radius,
            intArrayOf(color, 0x00000000), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.shader = shader
            // SCREEN only brightens, so dark areas lift slightly and the leak never darkens the
            // photo.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        }
        // The rect covers the whole bitmap; the gradient alone limits where the glow appears.
        c.drawRect(0f, 0f, w, h, paint)
    }

    // 胶片噪点：随机细粒散点半透明
    private fun applyFilmGrain(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        val c = Canvas(bitmap)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // About 0.15% of the pixel count, capped at 14000. Example: 3000x3000 gives 13500 dots;
        // 4000x4000 would give 24000 and is capped.
        val count = minOf((w * h * 0.0015f).toInt(), 14000)
        repeat(count) {
            val x = rng.nextFloat() * w
            val y = rng.nextFloat() * h
            // About half the dots are black and half white, so the grain adds texture without
            // shifting overall brightness much.
            val dark = rng.nextBoolean()
            // Alpha is 25 to 69 out of 255, keeping each dot faint.
            val alpha = 25 + rng.nextInt(45)
            p.color = if (dark) (alpha shl 24) or 0x000000 else (alpha shl 24) or 0xFFFFFF
            // Radius 0.5 to 1.7 px, so dots stay at grain size whatever the photo resolution.
            c.drawCircle(x, y, 0.5f + rng.nextFloat() * 1.2f, p)
        }
    }

    // 解析本次拍摄的边框色：NONE=null(无相框)；SHUFFLE=从随机池中随机；其余 = 所选颜色。
    private fun resolveBorderColor(): Int? = when (borderChoice) {
        // Returning null tells postProcessPhoto to skip composeInstFrame entirely.
        BorderChoice.NONE -> null
        // Picks a new random pool colour for every photo, not once per session.
        BorderChoice.SHUFFLE -> {
            val pool = BorderChoice.RANDOM_POOL
            pool[rng.nextInt(pool.size)].color
        }
        else -> borderChoice.color
    }

    // Inst SQC 相框：照片四周铺边框色，顶部留出标签栏并在右侧画 "#Inst SQC" 胶囊；
    // 外圆角 + 斜向光泽渐变 + 外描边 + 细颗粒，照片内侧再描两道细线。尺寸按 dp × (出片宽 / 屏幕宽) 换算
    private fun composeInstFrame(photo: Bitmap, borderColor: Int): Bitmap {
        // Builds a larger bitmap: the border colour, top label bar, side and bottom margins, then
        // the photo pasted inside. The caller recycles the photo afterwards.
        val w = photo.width
        val h = photo.height
        val shortSide = minOf(w, h)
        val dm = resources.displayMetrics
        val screenW = maxOf(dm.widthPixels.toFloat(), 1f)

        // Converts on-screen dp into output pixels. Example: a 2250 px photo on a 1080 px screen
        // gives about 2.08, so at density 3 the side border is 20 x 3 x 2.08 = 125 px.
        val scaleD = w.toFloat() / screenW // dp→出片 px 的比例
        // Each size has a pixel floor (6, 8, 20) so small images still get a visible border.
        val tagGap = maxOf((14f * dm.density * scaleD).toInt(), 6) // 标签胶囊上下留白
        val sideBorder = maxOf((20f * dm.density * scaleD).toInt(), 8) // 左右边框
        val bottomBorder = maxOf((50f * dm.density * scaleD).toInt(), 20) // 下边框

        // Measured before allocating, because the pill height sets the height of the top bar.
        val tag = measureInstTag(shortSide)

        // Top bar = pill height plus a gap above and below it. Example: short side 2250 gives text
        // size 78.75 and pill height about 149.6, so with a gap of 87 the bar is 174 + 149 = 323
        // px.
        val labelBarH = tagGap * 2 + tag.pillH.toInt() // 顶部标签栏高度（即上边框）
        // Output = photo plus two side borders wide, and photo plus top bar plus bottom border
        // tall; the bottom border is the widest margin.
        val outW = w + sideBorder * 2
        val outH = h + labelBarH + bottomBorder
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)

        // 外圆角占短边 2.5%
        val outerR = shortSide * 0.025f
        // The whole canvas is filled as a rounded rect, so the corners outside the radius stay
        // transparent.
        val frameRect = RectF(0f, 0f, outW.toFloat(), outH.toFloat())
        val paintFrame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.FILL
        }
        c.drawRoundRect(frameRect, outerR, outerR, paintFrame)

        // 斜向光泽：左上略亮、右下略暗，只叠在相框已有像素上
        val paintIn = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A diagonal gradient: lighter tint at the top left, nearly clear at 55%, darker tint
            // at the bottom right. Each stop keeps its own alpha in the top byte.
            shader = LinearGradient(
                0f, 0f, outW.toFloat(), outH.toFloat(),
                intArrayOf(tintShift(borderColor, 1.10f, 22) and 0x00FFFFFF or 0x3C000000,
                    borderColor and 0x00FFFFFF or 0x10000000,
                    tintShift(borderColor, 0.90f, -12) and 0x00FFFFFF or 0x32000000),
                floatArrayOf(0f, .55f, 1f), Shader.TileMode.CLAMP)
            // SRC_ATOP draws only where the frame already has pixels, so the transparent corners
            // stay clear.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        c.drawRoundRect(frameRect, outerR, outerR, paintIn)

        // 相框外描边：边框色压暗后的半透明细线
        val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // Stroke widths scale with the short side, so line weight looks the same at any
            // resolution.
            strokeWidth = 0.006f * shortSide
            color = tintShift(borderColor, 0.7f, -20) and 0x00FFFFFF or 0x66000000
        }
        // A stroke is centred on its path, so the rect is inset by half the width to keep the
        // whole line inside the bitmap.
        val edgeHalf = edgePaint.strokeWidth / 2f
        val edgeR = outerR - edgeHalf / 2f
        c.drawRoundRect(RectF(edgeHalf, edgeHalf, outW - edgeHalf, outH - edgeHalf), edgeR, edgeR, edgePaint)

        // 相框颗粒：约 2/3 深色、1/3 浅色的细小半透明点
        val pd = Paint()
        pd.style = Paint.Style.FILL
        // One dot per 2200 pixels of output. Example: 2500 x 3000 gives 3409 dots. They are drawn
        // before the photo, so the photo area covers them and they remain only on the border.
        val n = outW * outH / 2200

        repeat(n) {
            val x = rng.nextFloat() * outW
            val y = rng.nextFloat() * outH
            // nextInt(3) != 0 is true for two of three values, so about two thirds of the dots are
            // dark.
            val dark = rng.nextInt(3) != 0
            val a = 12 + rng.nextInt(26)
            pd.color = if (dark) a shl 24 else (a shl 24) or 0xFFFFFF
            c.drawCircle(x, y, 0.55f + rng.nextFloat() * 0.5f, pd)
        }

        val photoLeft = sideBorder.toFloat()
        val photoTop = labelBarH.toFloat()
        // The photo is placed below the label bar and inside the left border; the null paint
        // copies it without filtering.
        c.drawBitmap(photo, photoLeft, photoTop, null)
        // Right and bottom edges of the pasted photo, used to draw the inner lines.
        val photoRight = w + photoLeft
        val photoBottom = h + photoTop

        // 照片内侧细线：外层半透明黑 + 内层半透明白
        val innerDark = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = shortSide * 0.004f
            color = 0x55000000
        }
        // The dark line is inset by half its width so it lies fully on the photo's edge pixels.
        val darkInset = innerDark.strokeWidth / 2f
        c.drawRect(photoLeft + darkInset, photoTop + darkInset,
            photoRight - darkInset, photoBottom - darkInset, innerDark)
        val innerLight = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = shortSide * 0.002f
            color = 0x22FFFFFF
        }
        // The light line starts where the dark one ends, so the two sit side by side without
        // overlapping.
        val lightInset = innerDark.strokeWidth + innerLight.strokeWidth / 2f
        c.drawRect(photoLeft + lightInset, photoTop + lightInset,
            photoRight - lightInset, photoBottom - lightInset, innerLight)

        // 标签胶囊：顶部标签栏右侧，与照片右边缘对齐
        drawInstTag(c, outW.toFloat(), tagGap.toFloat(),
            sideBorder.toFloat(), tag, borderColor)
        return out
    }

    /**
     * The text is 3.5% of the short side and the horizontal padding is 0.9 of the text size on
     * each side. Height is the text size plus 0.45 of it above and below.
     */
    private fun measureInstTag(shortSide: Int): InstTagMetrics {
        val textSize = shortSide * 0.035f
        val padH = textSize * 0.9f
        val fontPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.LEFT
            isFakeBoldText = true
            this.textSize = textSize
        }
        val tagW = fontPaint.measureText("#Inst SQC")
        // Example: short side 2000 gives text size 70, padding 63, and pill height 70 x 0.9 + 70 =
        // 133; the width is the measured text plus 126.
        return InstTagMetrics(tagW + padH * 2f, textSize * 0.45f * 2f + textSize, textSize, padH)
    }

    /**
     * Scales one channel, adds the bias, and clamps to 0..255. Example: 200 x 1.1 + 22 = 242.
     */
    private fun tintShiftCh(scale: Float, bias: Int, channel: Int): Int =
        (channel * scale + bias).toInt().coerceIn(0, 255)

    /**
     * Applies the same gain and bias to red, green and blue and keeps the original alpha, giving
     * the lighter and darker shades used for the gloss and the edge.
     */
    private fun tintShift(color: Int, gain: Float, bias: Int): Int = Color.argb(
        Color.alpha(color),
        tintShiftCh(gain, bias, Color.red(color)),
        tintShiftCh(gain, bias, Color.green(color)),
        tintShiftCh(gain, bias, Color.blue(color)))

    private fun drawInstTag(
        canvas: Canvas,
        outW: Float,
        topGap: Float,
        sideBorder: Float,
        tag: InstTagMetrics,
        borderColor: Int
    ) {
        // The paint must match measureInstTag's bold flag and text size, or the text would not fit
        // the pill measured there.
        val txt = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.LEFT; isFakeBoldText = true; textSize = tag.textSize }
        // The pill's right edge lines up with the photo's right edge, one side border in from the
        // canvas edge.
        val pillRight = outW - sideBorder
        val pillLeft = pillRight - tag.pillW
        // The pill's top is at topGap, so it sits centred in the bar with an equal gap below it.
        val pillBottom = tag.pillH + topGap
        // 浅色边框用更不透明的深色胶囊，深色边框用稍透明的深色胶囊，保证白字对比
        val tagColor = if (perceivedLuminance(borderColor) > 0.65f) 0xE61A1A1A.toInt() else 0xCC0F0F0F.toInt()
        // The pill is filled in a dark colour chosen by border brightness, so the white text keeps
        // its contrast on every border colour.
        val pill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = tagColor
            style = Paint.Style.FILL
        }
        // A corner radius of half the height makes the ends fully round.
        canvas.drawRoundRect(RectF(pillLeft, topGap, pillRight, pillBottom),
            tag.pillH / 2f, tag.pillH / 2f, pill)
        // ascent is negative and descent positive, so subtracting their average from the pill's
        // middle centres the text vertically.
        val textY = topGap + tag.pillH / 2f - (txt.descent() + txt.ascent()) / 2f
        canvas.drawText("#Inst SQC", pillLeft + tag.padH, textY, txt)
    }

    /**
     * Relative luminance with Rec. 709 weights on the 0..1 channel values, ignoring alpha.
     * drawInstTag compares it against 0.65.
     */
    private fun perceivedLuminance(color: Int): Float {
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        return 0.2126f * r + 0.7152f * g + 0.0722f * b
    }

    // ==================================================================

    // 随机微倾：±1.2° 小角度旋转，四周留白按 bgChoice 填充（透明则不填）
    private fun applyRandomTilt(src: Bitmap): Bitmap {
        // Angle is uniform in [-1.2, 1.2) degrees, with a new draw for each photo.
        val angle = (rng.nextFloat() * 2f - 1f) * 1.2f
        val m = Matrix().apply { postRotate(angle) }
        val rect = RectF(0f, 0f, src.width.toFloat(), src.height.toFloat())
        // mapRect returns the bounding box of the rotated rectangle, so the new size is large
        // enough to hold the tilted corners.
        m.mapRect(rect)
        val newW = rect.width().toInt()
        val newH = rect.height().toInt()

        val dm = resources.displayMetrics
        val screenW = maxOf(dm.widthPixels.toFloat(), 1f)
        val scaleD = src.width.toFloat() / screenW
        // Padding is 24 dp scaled to output pixels with a 12 px floor, so the background colour
        // shows around the tilted picture.
        val canvasPad = maxOf((24f * dm.density * scaleD).toInt(), 12)
        val outW = newW + canvasPad * 2
        val outH = newH + canvasPad * 2

        // A fresh ARGB_8888 canvas starts fully transparent, which is why TRANSPARENT needs no
        // fill.
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        // 背景按 bgChoice 填充
        when (bgChoice) {
            BgChoice.WHITE -> c.drawColor(0xFFFFFFFF.toInt())
            BgChoice.BLACK -> c.drawColor(0xFF000000.toInt())
            else -> {} // TRANSPARENT 不填充
        }
        val m2 = Matrix().apply {
            // Rotating about the bitmap's own centre keeps that centre fixed.
            postRotate(angle, src.width / 2f, src.height / 2f)
            // Moving by half the size difference puts the source centre at the output centre.
            postTranslate((outW - src.width) / 2f, (outH - src.height) / 2f)
        }
        // Bitmap filtering smooths the edges that a small rotation would otherwise make jagged.
        c.drawBitmap(src, m2, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return out
    }

    // 解码 URI 并按 EXIF 方向转正为可变 ARGB_8888
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // EXIF orientation is read from one stream, and the pixels are decoded from a second
        // stream, since the first one has been consumed. Any failure reading EXIF counts as no
        // rotation.
        val angle = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                when (ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }

        // If the stream cannot be opened or the decode fails, null tells postProcessPhoto to leave
        // the file untouched.
        val src = contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        } ?: return null

        var bitmap = if (angle != 0f) {
            val m = Matrix().apply { postRotate(angle) }
            // The final true filters while rotating; the source is recycled only when a new bitmap
            // was created.
            Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true).also {
                if (it !== src) src.recycle()
            }
        } else src

        // 确保可变 ARGB_8888（后续 Canvas 直接在其上绘制）
        if (!bitmap.isMutable || bitmap.config != Bitmap.Config.ARGB_8888) {
            // The later steps draw on this bitmap with a Canvas, which needs a mutable bitmap;
            // ARGB_8888 keeps the alpha those steps rely on.
            val converted = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            bitmap.recycle()
            bitmap = converted
        }
        return bitmap
    }

    // 按取景框占预览区的比例从成片裁切（预览按居中填充显示原图）
    // frameCrop = [previewW, previewH, frameW, frameH]
    private fun cropFromFrame(bitmap: Bitmap, frameCrop: IntArray): Bitmap {
        // Unpacks the array built in takePicture: preview container size first, then frame size.
        val previewW = frameCrop[0].toFloat()
        val previewH = frameCrop[1].toFloat()
        val frameW = frameCrop[2].toFloat()
        val frameH = frameCrop[3].toFloat()

        val bmpW = bitmap.width.toFloat()
        val bmpH = bitmap.height.toFloat()

        // 预览区↔原图的缩放系数 + 预览区相对原图的偏移 + 取景框在原图上的位置
        val scale: Float
        val ox: Float
        val oy: Float
        val cropW: Float
        val cropH: Float
        // 预览区比例 vs 原图比例, 判 FILL_CENTER 裁的哪条边
        if (bmpW / bmpH > previewW / previewH) {
            // 原图更宽 → 预览左右被裁, 以高度为基准
            scale = bmpH / previewH
            // Wider source: the preview shows the full height and crops the sides, so scale is set
            // by height. ox adds the hidden side margin to the frame's centred offset, both in
            // source pixels.
            ox = (bmpW - previewW * scale) / 2f + (previewW - frameW) / 2f * scale
            oy = (previewH - frameH) / 2f * scale
            cropW = frameW * scale; cropH = frameH * scale
        } else {
            // 原图更高(或比例相同) → 预览上下被裁, 以宽度为基准
            scale = bmpW / previewW
            // Taller or equal source: the preview shows the full width. Example: 3000x4000 source,
            // 1080x1440 preview and 810 frame give scale 2.78, ox = 135 x 2.78 = 375, oy = 315 x
            // 2.78 = 875, and crop side 2250.
            ox = (previewW - frameW) / 2f * scale
            oy = (previewH - frameH) / 2f * scale + (bmpH - previewH * scale) / 2f
            cropW = frameW * scale; cropH = frameH * scale
        }

        // Clamping keeps the origin inside the bitmap and the size at least 1 and no larger than
        // what remains, so rounding cannot send createBitmap out of bounds.
        val rx = ox.toInt().coerceIn(0, bitmap.width - 1)
        val ry = oy.toInt().coerceIn(0, bitmap.height - 1)
        val rw = cropW.toInt().coerceIn(1, bitmap.width - rx)
        val rh = cropH.toInt().coerceIn(1, bitmap.height - ry)
        val out = Bitmap.createBitmap(bitmap, rx, ry, rw, rh)
        // Returns a mutable bitmap for the in-place drawing steps; a non-mutable result is copied
        // and the sub-bitmap released.
        return if (out.isMutable) out else out.copy(Bitmap.Config.ARGB_8888, true).also { out.recycle() }
    }

    // 把位图截断覆写到 URI：asPng=true 写 PNG，否则写质量 95 的 JPEG
    private fun writeBitmapToUri(uri: Uri, bitmap: Bitmap, asPng: Boolean = false) {
        // Mode "wt" truncates the existing contents, so a shorter new image leaves no trailing
        // bytes from the old file. If the stream cannot be opened, nothing is written.
        contentResolver.openOutputStream(uri, "wt")?.use { stream ->
            if (asPng) bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            else bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream)
        }
    }

    // 新建一行 MediaStore 记录用于 PNG 输出（与原 JPEG 并存；调用方在写入后删原占位行）
    private fun insertNewImageUri(displayName: String, asPng: Boolean = false): Uri? {
        // Uses the same DCIM/CCD-R folder as takePicture, so processed and gallery-derived images
        // sit together.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE,
                if (asPng) "image/png" else "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // Returns null when the insert fails; both callers treat null as "no new record".
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    // ==================== 相机 ====================

    private fun startCamera() {
        // The provider arrives asynchronously. The listener runs on the main thread, where binding
        // to the lifecycle has to happen.
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // bindCameraUseCases runs only after the provider is stored.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // Called again for lens switches; before the provider is ready it returns without doing
        // anything.
        val provider = cameraProvider ?: return
        val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(viewBinding.previewView.surfaceProvider)

        // A new ImageCapture is built on every bind with the current flash setting, replacing the
        // one that takePicture reads.
        imageCapture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()

        try {
            // Everything is unbound first, so a rebind never leaves the previous lens's use cases
            // attached.
            provider.unbindAll()
            // The use cases are tied to this activity's lifecycle, so the camera pauses and
            // resumes with the screen.
            camera = provider.bindToLifecycle(
                this, selector, preview, imageCapture!!
            )
            // 全屏模式下随相机变焦倍数更新焦距显示
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // Earlier observers are removed first, so repeated binds do not stack observers. The
            // label is written only in FULLSCREEN mode, because FRAME mode derives it from the
            // frame size in zoomFrame.
            camera?.cameraInfo?.zoomState?.observe(this) { state ->
                if (zoomMode == ZoomMode.FULLSCREEN) updateFocalLengthByRatio(state.zoomRatio)
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyFlashMode() {
        // Changes the live use case without a rebind; before the first bind imageCapture is null
        // and only the flag, read later by bindCameraUseCases, changes.
        imageCapture?.flashMode = if (flashEnabled) ImageCapture.FLASH_MODE_ON
        else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(
            if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off
        )
    }

    private fun selectImg() {
        // Single-image picker: isDirectReturnSingle returns right after one tap, and an empty
        // result is not returned.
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
                    // Only the first item is used; an empty result does nothing.
                    val media = result.firstOrNull() ?: return
                    // 优先 availablePath；为空时 Android 10+ 用 realPath，低版本用 path
                    val localPath = media.availablePath?.takeIf { it.isNotEmpty() }
                        ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) media.realPath
                        else media.path
                    // With no usable path, the pick is dropped without feedback.
                    if (localPath == null) return

                    // Picker paths may already be content URIs or plain file paths; file paths are
                    // wrapped with Uri.fromFile.
                    val uri = if (localPath.startsWith("content://"))
                        Uri.parse(localPath)
                    else
                        Uri.fromFile(File(localPath))

                    // The coroutine inside processGalleryImage handles its own errors; the IO work
                    // runs off the main thread.
                    processGalleryImage(uri)
                }

                override fun onCancel() {

                }
            })
    }

    // 相册图片 → 与拍照同一套成片管道：复制为新的 ccd_ 记录后后处理 → 缩略图换新成片。
    // 后处理较重，放进 IO 协程，完成后回主线程刷新 UI
    private fun processGalleryImage(sourceUri: Uri) {
        // Overlay on, then hidden in the coroutine below on both the success and the failure path.
        showSavingOverlay(true)
        val timeTag = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())
        // Launched on the lifecycle scope, so the work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            // All ContentResolver and bitmap work runs on IO; any exception, or a failed insert,
            // yields null and the failure toast.
            val outUri = withContext(Dispatchers.IO) {
                try {
                    // The copy gets its own "ccd_" JPEG record so the picked original is never
                    // modified, and the new record shows up in queryLatestCcdImage.
                    val target = insertNewImageUri("ccd_" + timeTag + ".jpg")
                        ?: return@withContext null
                    // The raw bytes are copied first, so postProcessPhoto can decode the target
                    // exactly as it does a camera capture, including its EXIF rotation.
                    contentResolver.openInputStream(sourceUri)?.use { input ->
                        contentResolver.openOutputStream(target, "wt")?.use { output ->
                            input.copyTo(output)
                        }
                    }
                    // null for frameCrop: gallery images skip the viewfinder crop and are only
                    // centre-squared.
                    postProcessPhoto(target, null)
                } catch (e: Exception) {
                    null
                }
            }
            // Back on the main thread, since launch uses the lifecycle scope's main dispatcher.
            showSavingOverlay(false)
            if (outUri != null) {
                Toast.makeText(this@InstSQCActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(outUri)
            } else {
                Toast.makeText(this@InstSQCActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ==================== 权限 ====================

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted CAMERA result for this request code starts the camera; every other
        // outcome shows the message and closes the screen, which cannot work without the camera.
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
     * The MediaStore query runs on IO, and Glide is started on the main thread. If nothing is
     * found, the thumbnail is left as it is.
     */
    private fun loadLatestInstThumb() {
        lifecycleScope.launch {
            val latest = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            latest?.let { loadThumbIntoPreview(it) }
        }
    }

    // 缩略图换成最新成片：中心裁切填满 + 圆角
    private fun loadThumbIntoPreview(uri: Uri) {
        // Glide applies CenterCrop first, then rounds the corners with the same radius as the
        // preview.
        Glide.with(this)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    private fun queryLatestCcdImage(): Uri? {
        // Only the _ID column is needed to build the content URI.
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
        // Matches the "ccd_" names written by takePicture and processGalleryImage, including the
        // PNG variant.
        val selectionArgs = arrayOf("ccd_%")
        // Sorted newest first by DATE_ADDED, so the first row is the most recently added matching
        // image.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if _ID is missing; the calling coroutine does not
                // catch it.
                val id = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                )
                return ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
            }
        }
        // No matching rows, or a null cursor, gives null, and loadLatestInstThumb then leaves the
        // thumbnail unchanged.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so its onFinish cannot call takePicture after the screen is
        // gone.
        cancelCountdown()
        popupWindow?.dismiss()
        dismissBorderPopup()
        // Releases the camera; calling unbindAll when the provider never initialised is skipped by
        // the null check.
        cameraProvider?.unbindAll()
    }
}
