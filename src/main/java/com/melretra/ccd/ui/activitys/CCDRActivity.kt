/*
 * Runs a camera screen on CameraX. It binds a preview and an ImageCapture to the activity
 * lifecycle and sends pinch gestures either to the camera zoom ratio or to the size of an
 * on-screen frame, depending on zoomMode. A shot fires at once or after a countdown, is written to
 * MediaStore, then reread on the IO dispatcher, rotated by EXIF, cropped to the frame when needed,
 * given a retro colour, noise, bloom and vignette pass plus a time stamp, and written back, with a
 * second copy inserted in DP mode. The result returns to the main thread to refresh a Glide
 * thumbnail, which onResume also reloads from the newest MediaStore row whose name matches the
 * pattern.
 */
package com.melretra.ccd.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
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
import android.app.Dialog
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
import com.melretra.ccd.databinding.ActCcdRLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper
import com.melretra.ccd.tools.dialog.PopUpDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CCDR 相机。
 *
 * 当前页面的核心交互分成 4 组：
 * 1. 预览模式：线框模式可双指缩放取景框，全屏模式可双指缩放相机焦段；
 * 2. 快门链路：倒计时、拍照、写回相册、更新缩略图；
 * 3. DP 模式：按选中状态输出普通照片和复古照片两份结果；
 * 4. 复古处理：在 Bitmap 层直接做色彩偏移、降饱和、噪声、高光溢出和暗角。
 *
 * 这里刻意保持“自上而下读”的结构：
 * - onBaseCreate 先搭 UI 初始状态；
 * - setupButtons 统一处理底部按钮；
 * - cameraX 绑定、拍照后处理、相册读取尽量集中在中后段。
 */
class CCDRActivity : LibBaseActivity() {

    /**
     * BASE_FOCAL_MM is the focal length shown at a 1.0x zoom ratio or a full-width frame, and
     * every focal-length label is derived from it.
     */
    companion object {
        /** 缩放默认焦距基准（28mm = 1.0x） */
        private const val BASE_FOCAL_MM = 28f
        /**
         * Request code matched in onRequestPermissionsResult to recognise the camera permission
         * request sent from onBaseCreate.
         */
        private const val REQUEST_CAMERA_PERMISSION = 100

        /**
         * 统一的页面入口，避免调用方自己拼装 Intent。
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, CCDRActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in getLayoutId, which the base class is expected to call before onBaseCreate, so
     * every later view access relies on that order.
     */
    private lateinit var viewBinding: ActCcdRLayoutBinding

    /**
     * Grid toggle state shared by the frame view and the full-screen overlay, so both show the
     * same grid after a mode switch.
     */
    private var showGridLines = false

    /**
     * 预览缩放交互模式。
     *
     * FULLSCREEN:
     * 取景框隐藏，双指操作直接映射到 CameraX zoomRatio。
     *
     * FRAME:
     * 取景框显示，双指操作只改取景框尺寸，拍照裁切结果与框内保持一致。
     */
    enum class ZoomMode {
        FULLSCREEN,
        FRAME
    }

    /**
     * 当前实际生效的预览缩放模式，默认为取景框缩放。
     */
    private var zoomMode = ZoomMode.FRAME

    /**
     * 当前是否处于定时拍摄选择态。
     */
    private var timerOptionsVisible = false

    /**
     * 当前定时时间，0 表示立即拍摄。
     */
    private var timerSeconds = 0

    /**
     * Kept so showWatermarkPopup can refuse to open a second dialog and onDestroy can dismiss an
     * open one.
     */
    private var watermarkDialog: Dialog? = null

    /** 当前使用的镜头朝向，默认后置摄像头 */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * cameraProvider is null until the provider future completes in startCamera, and
     * bindCameraUseCases returns early while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Flash state lives here rather than in ImageCapture, because each rebind builds a new
     * ImageCapture and must start from this value.
     */
    private var flashEnabled = false
    private var popupWindow: PopupWindow? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * A non-null timer means a countdown is running; the shutter handler checks this to ignore
     * taps until onFinish or cancelCountdown clears it.
     */
    private var countDownTimer: CountDownTimer? = null

    /** 是否开启复古 DP 模式（同时保存原图和复古图两份） */
    private var dpIsCheck = false

    /** 照片右下角时间水印模式 */
    private var watermarkMode =
        TimeWatermarkMode.DATE

    enum class TimeWatermarkMode {
        OFF,
        DATE
    }

    /**
     * Lazy so resources are read only on the first thumbnail load, by which time the activity is
     * fully created.
     */
    private val thumbCornerRadiusPx by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    override fun getLayoutId(): View {
        viewBinding = ActCcdRLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * Sets up the listeners and the preview clipping before the camera starts, so the first frames
     * already have rounded corners and pinch handling.
     */
    @SuppressLint("InflateParams")
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this)
            .init()

        setupPreviewRoundedCorners()
        setupButtons()
        setupLightClick()
        setupPinchZoom()

        // 页面初始默认不显示取景框边线，只保留需要时的网格线。
        viewBinding.gridOverlay.setShowBorder(false)
        // Runs after the gesture setup so the focal-length label matches the frame's first
        // laid-out size before any pinch.
        initDefaultZoomState()

        // 启动时先检查相机权限，已授权则直接启动 CameraX。
        if (hasCameraPermission()) {
            // With permission already granted the camera starts now; otherwise startCamera waits
            // for onRequestPermissionsResult.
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
     * 初始化默认焦距显示。
     * 预览完成布局后，用取景框在预览图中的占比换算成系统焦距画面（画角）。
     */
    private fun initDefaultZoomState() {
        // Posted because view widths are zero until the first layout pass; the guard below skips
        // the update if layout still has not happened.
        viewBinding.previewContainer.post {
            val binding = viewBinding
            val zoomFrame = binding.zoomFrame
            val previewContainer = binding.previewContainer
            if (previewContainer.width == 0 || zoomFrame.width == 0) return@post

            // A frame half as wide as the preview gives 540 / 1080 = 0.5, so the label reads 28 /
            // 0.5 = 56mm, like a longer lens with a narrower view.
            val frameWidthRatio = zoomFrame.width.toFloat() / previewContainer.width.toFloat()
            val defaultFocalLengthMm = (BASE_FOCAL_MM / frameWidthRatio).roundToInt()
            binding.tvFocalLength.text = "${defaultFocalLengthMm}mm"
            binding.tvTemp.text = defaultFocalLengthMm.toString()
        }
    }
    /**
     * The thumbnail is refreshed on each resume, so images saved or deleted elsewhere while the
     * page was hidden are picked up.
     */
    override fun onResume() {
        super.onResume()
        // 每次回到相机页都刷新缩略图
        loadLatestCcdThumb()
    }

    /**
     * Gives the preview and the retro overlay the same rounded-rect outline, so both are clipped
     * to matching corners.
     */
    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE mode uses a TextureView, which clips to an outline with the view; a
        // SurfaceView would draw its own surface past the rounded corners.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // 预览与复古覆盖层共用同一个圆角轮廓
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

    /**
     * 预览双指缩放统一引导：
     * happy path 只分两类，全屏缩放焦距、框内缩放框大小。
     */
    private fun setupPinchZoom() {
        // The scale detector is created once and handed to TapFocusHelper, which feeds it touch
        // events alongside tap-to-focus.
        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    when (zoomMode) {
                        // The branch reads zoomMode on every scale event, so switching modes in
                        // the popup takes effect mid-session without rebinding.
                        ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                        ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                    }
                    return true
                }
            }
        )
        // The trailing lambda is read each time it is called, so it always yields the current
        // camera field, including the one created after a lens switch.
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!
        ) { camera }
    }

    /**
     * Multiplies the current zoom ratio by the gesture's scale factor and clamps it to the
     * camera's own range; with no camera or zoom state yet it does nothing.
     */
    private fun zoomCamera(scaleFactor: Float) {
        camera?.cameraInfo?.zoomState?.value?.let { zoomState ->
            val newRatio = (zoomState.zoomRatio * scaleFactor).coerceIn(
                zoomState.minZoomRatio, zoomState.maxZoomRatio
            )
            camera?.cameraControl?.setZoomRatio(newRatio)
        }
    }

    /**
     * Resizes the frame in pixels and updates the focal-length label with the same 28mm-based
     * formula as initDefaultZoomState.
     */
    private fun zoomFrame(scaleFactor: Float) {
        val binding = viewBinding
        val zoomFrame = binding.zoomFrame
        val previewContainer = binding.previewContainer
        // Before layout the container has zero size, and the clamp bounds below would be
        // meaningless.
        if (previewContainer.width == 0 || previewContainer.height == 0) return

        val params = zoomFrame.layoutParams as ConstraintLayout.LayoutParams
        // A positive layout width means an earlier pinch already fixed the size; otherwise the
        // measured size from the percent constraint is the starting point.
        val currentWidth = if (params.width > 0) params.width else zoomFrame.width
        val currentHeight = if (params.height > 0) params.height else zoomFrame.height
        // Keeps a 4px inset on each side, so the frame never fills the container completely.
        val maxWidth = previewContainer.width - 8
        val maxHeight = previewContainer.height - 8
        // The minimum side is a quarter of the container width, also used for height; with a
        // 1080px container the frame cannot shrink below 270px in either direction.
        val minSize = (previewContainer.width * 0.25f).toInt()

        // Width and height are clamped separately, so near the upper bound the frame can stop
        // growing in one direction while still growing in the other.
        val newWidth = (currentWidth * scaleFactor).toInt().coerceIn(minSize, maxWidth)
        val newHeight = (currentHeight * scaleFactor).toInt().coerceIn(minSize, maxHeight)
        params.width = newWidth
        params.height = newHeight
        // 缩放后改用固定宽高，解除百分比约束
        params.matchConstraintPercentWidth = -1f
        params.matchConstraintPercentHeight = -1f
        zoomFrame.layoutParams = params

        // Example: a 1080px container and a frame pinched to 360px gives 360 / 1080 = 0.333, so
        // the label reads 28 / 0.333 = 84mm.
        val widthRatio = newWidth.toFloat() / previewContainer.width.toFloat()
        val referenceFocalLengthMm = (BASE_FOCAL_MM / widthRatio).roundToInt()
        viewBinding.tvFocalLength.text = "${referenceFocalLengthMm}mm"
        viewBinding.tvTemp.text = referenceFocalLengthMm.toString()
    }

    /**
     * 根据实际 CameraX zoomRatio 反算系统相机焦距进行展示。
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        // Used only for full-screen zoom: a ratio of 2.0 shows 2.0 × 28 = 56mm.
        val zoomFocalLengthMm = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${zoomFocalLengthMm}mm"
        viewBinding.tvTemp.text = zoomFocalLengthMm.toString()
    }
    private fun setupLightClick() {
        // The exposure row, the timer row and the mode row share one slot, so opening one hides
        // the other two.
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

        // 调整 SeekBar 监听，将进度映射到曝光补偿档位
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Changes made in code, not by a drag, are ignored, so the camera and the label
                // are only updated by the user.
                if (!fromUser) return
                
                // 获取 CameraX 实际支持的曝光补偿范围
                camera?.cameraInfo?.exposureState?.let { exposureState ->
                    val range = exposureState.exposureCompensationRange
                    // The compensation range is in integer steps, and its bounds differ from
                    // device to device.
                    val minIndex = range.lower
                    val maxIndex = range.upper
                    
                    // 将进度映射到 CameraX 的曝光补偿 Index
                    val index = (minIndex + (maxIndex - minIndex) * progress / 200f).roundToInt()
                    
                    // Only the index goes to CameraX; the exposure value in EV depends on the
                    // camera's step size, and the label shows the raw index.
                    camera?.cameraControl?.setExposureCompensationIndex(index)
                    
                    // 实时更新文字
                    viewBinding.tvLightValue.text = if (index > 0) "+$index" else "$index"

                    // 曝光按钮样式：默认深色背景 + 白色图标，亮度调节后浅色背景 + 黑色图标
                    updateLightClickStyle(index)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * 根据曝光补偿 index 更新曝光按钮区域样式。
     * index == 0：使用 corners_solid_black_50 背景、default 图标、白色文字
     * index != 0：使用 corners_solid_white_50 背景、open 图标、黑色文字
     */
    private fun updateLightClickStyle(index: Int) {
        // Any non-zero index gives the light style, so the button shows at a glance that exposure
        // is no longer neutral.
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

    private fun setupBtnTopMore(){
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTopMorePopup(){
        // The popup is inflated again on each open, so its labels and icons are set here from the
        // current zoomMode and grid state.
        val contentView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val gridToggle = contentView.findViewById<View>(R.id.btnGridToggle)
        val gridToggleIcon = contentView.findViewById<ImageView>(R.id.iconGrid)
        val btn1 = contentView.findViewById<FrameLayout>(R.id.btnMenuSettings)
        btn1.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        // Grid visibility on the full-screen overlay is changed only in full-screen mode; in frame
        // mode the overlay stays hidden and the frame draws the grid itself.
        gridToggle.setOnClickListener {
            showGridLines = !showGridLines
            gridToggleIcon.setImageResource(
                if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default
            )
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }
        val btn3 = contentView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = contentView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = contentView.findViewById<TextView>(R.id.tvZoomModeLabel)
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"

        // Switching modes also swaps which view is visible: the frame in FRAME mode, the grid
        // overlay (only when grid lines are on) in FULLSCREEN mode.
        btn3.setOnClickListener {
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

        // Measured with unspecified specs before showing, so its natural width is known and the
        // popup can be placed from the right screen edge.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val networkPopupWidth = contentView.measuredWidth
        val margin = (38 * resources.displayMetrics.density).toInt()
        // Places the popup's right edge 38dp from the screen's right edge, e.g. on a 1080px,
        // 3x-density screen with a 300px popup: 1080 − 300 − 114 = 666.
        val popupX = resources.displayMetrics.widthPixels - networkPopupWidth - margin

        val location = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(location)
        val offsetYInDp = 8
        // The popup's top sits 8dp below the bottom of the more button, in screen coordinates
        // because showAtLocation uses NO_GRAVITY.
        val y = location[1] + viewBinding.btnTopMore.height +
                (offsetYInDp * resources.displayMetrics.density).toInt()

        // Any popup still open is dismissed first, so repeated taps do not stack windows.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, popupX, y)
        }
    }
    /**
     * Wires every bottom and top control; none of these handlers touch the camera until a capture
     * or a rebind is triggered.
     */
    private fun setupButtons() {

        viewBinding.tvTitle.setOnClickListener {
            // The activity opens only when the permission helper reports the camera permission as
            // granted.
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext,2)
            }
        }
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        // 从相册选图
        viewBinding.btnGallery.setOnClickListener {
            selectImg()
        }
        viewBinding.setClick.setOnClickListener {
            showWatermarkPopup()
        }
        // DP 模式开关
        viewBinding.dpClick.setOnClickListener {
            // dpIsCheck is read later by postProcessPhoto and processGalleryImage on the IO
            // dispatcher, so a toggle affects images processed after it.
            dpIsCheck = !dpIsCheck

            if (dpIsCheck) {
                viewBinding.dpClick.setImageResource(R.drawable.dp_open)
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            } else {
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_black_50)
                viewBinding.dpClick.setImageResource(R.drawable.dp_default)
            }
        }
        // 进入相册
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }   // 快门键
        viewBinding.btnShutter.setOnClickListener {
            // While a countdown runs the shutter is both disabled and guarded here, so a second
            // tap cannot start a second timer or capture.
            if (countDownTimer == null) {
                playShutterAnim()
                if (timerSeconds > 0) {
                    startCountdown(timerSeconds)
                } else {
                    takePicture()
                }
            }
        }

        // Updates both the icon and the live ImageCapture, and the flag also survives the next
        // rebind through bindCameraUseCases.
        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled
            updateFlashIcon()
            applyFlashMode()
        }
        viewBinding.btnSwitchCamera.setOnClickListener {
            // Flips between the back and front lens; the rebind below replaces the preview, the
            // capture use case and the camera reference.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            bindCameraUseCases()
        }

        // Always shows the timer row and hides the other two rows of the shared slot.
        viewBinding.btnTimer.setOnClickListener {
            timerOptionsVisible = !timerOptionsVisible
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }

        // Zero means immediate capture: the shutter handler calls takePicture directly when
        // timerSeconds is 0.
        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }
        setupBtnTopMore()
    }

    /**
     * Cancels any running animation first, so rapid taps restart the press effect from the current
     * scale instead of queuing animations.
     */
    private fun playShutterAnim() {
        val shutterView = viewBinding.takePictureView
        shutterView.animate().cancel()
        shutterView.animate()
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setDuration(90)
            .withEndAction {
                shutterView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(120)
                    .start()
            }
            .start()
    }

    /**
     * Any value other than 3, 5 or 10 falls back to the default timer icon, which is the case for
     * 0.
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

    /**
     * The timer runs for seconds × 1000 ms with a tick each second, and the shutter stays disabled
     * until onFinish or cancelCountdown.
     */
    private fun startCountdown(seconds: Int) {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining time up to whole seconds: 2999 ms shows 3, 1999 shows 2,
                // 999 shows 1.
                val current = (millisUntilFinished / 1000 + 1).toInt()
                viewBinding.tvCountdown.text = current.toString()
            }

            // countDownTimer is cleared before takePicture, so the shutter guard accepts taps
            // again once the capture starts.
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                countDownTimer = null
                takePicture()
            }
        }.start()
    }

    /**
     * Safe to call with no timer running; onDestroy calls it so a pending countdown cannot fire
     * takePicture after the page is gone.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    // ----------------------------
    // 拍照
    // ----------------------------
    private fun takePicture() {
        // Nothing happens before the camera has bound an ImageCapture, for example while
        // permission is still pending.
        val capture = imageCapture ?: return
        showSavingOverlay(true)

        // 线框模式：记录预览与取景框尺寸，后处理时换算到 Bitmap 像素坐标。
        // 全屏模式：null 表示保存完整画面，不做框内裁切。
        val frameCrop: IntArray? = if (zoomMode == ZoomMode.FRAME) {
            // The sizes are captured now, on the main thread, because the post-processing that
            // uses them runs later on IO, when the frame may have changed.
            val previewContainer = viewBinding.previewContainer
            val zoomFrame = viewBinding.zoomFrame
            if (previewContainer.width > 0 && previewContainer.height > 0
                && zoomFrame.width > 0 && zoomFrame.height > 0) {
                intArrayOf(previewContainer.width, previewContainer.height,
                           zoomFrame.width, zoomFrame.height)
            } else null
        } else null

        // 文件名在拍照前固定，后处理生成的 DP 文件复用同一时间戳。
        val baseName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        // The timestamp has second resolution, so two captures within the same second get the same
        // display name.
        val fileName = "ccd_$baseName.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }

        // CameraX writes the JPEG straight into a new MediaStore row, and post-processing then
        // overwrites that row in place.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ).build()

        // The callbacks run on the main executor, so overlay and toast updates here need no thread
        // switch.
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Without a returned Uri there is nothing to reopen, so the saved toast is
                    // shown and post-processing is skipped.
                    val savedUri = output.savedUri ?: run {
                        showSavingOverlay(false)
                        Toast.makeText(this@CCDRActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // 后处理放到 IO 线程，完成后回主线程刷新界面。
                    lifecycleScope.launch(Dispatchers.IO) {
                        // postProcessPhoto decodes and re-encodes full-size bitmaps, so it runs
                        // inside the IO coroutine; lifecycleScope cancels it if the activity is
                        // destroyed.
                        val resultUri = runCatching { postProcessPhoto(savedUri, frameCrop, baseName) }.getOrDefault(savedUri)
                        withContext(Dispatchers.Main) {
                            onPhotoSaved(resultUri)
                        }
                    }
                }
                // On failure no MediaStore output is used, and only the overlay is hidden before
                // the error toast.
                override fun onError(exc: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(
                        this@CCDRActivity,
                        "拍照失败: ${exc.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    /** 后处理结果到达时调用（主线程） */
    private fun onPhotoSaved(uri: Uri) {
        // Hides the overlay shown by takePicture and points the thumbnail at the Uri chosen by
        // postProcessPhoto, which in DP mode is the retro copy.
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(uri)
    }

    /**
     * The overlay is shown from capture start until post-processing or an error ends, covering
     * both the capture and the bitmap work.
     */
    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ----------------------------
    // 图像后处理：EXIF 旋转 → 框内裁切 → 复古效果
    // ----------------------------

    /**
     * 拍照成功后的图片处理入口，负责把“裁切 + 复古 + 水印开关”组合起来。
     * 返回用于显示缩略图的 Uri。
     */
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?, baseName: String): Uri {
        // If the saved JPEG cannot be decoded, the file stays as CameraX wrote it and its Uri is
        // returned unchanged.
        val normal = loadOrientedBitmap(savedUri) ?: return savedUri

        // Step 1：框内裁切 → cropped（生成新 bitmap 时 recycle 旧 bitmap）
        val cropped: Bitmap = if (frameCrop != null) {
            // cropFromFrame always returns a new bitmap, so the uncropped one is recycled at once
            // to free memory before the retro pass.
            val c = cropFromFrame(normal, frameCrop)
            if (c !== normal) normal.recycle()
            c
        } else {
            normal
        }

        // Step 2：复古效果 → dp
        val dp: Bitmap = applyRetroEffect(cropped)
        // applyRetroEffect always returns a bitmap separate from cropped, so stamping dp leaves
        // cropped clean for the DP branch below.
        if (watermarkMode != TimeWatermarkMode.OFF) {
            drawTimeWatermark(dp)
        }

        // Step 3：写回结果
        var imageToShow: Uri = savedUri
        // The try/finally recycles both bitmaps even when a MediaStore write throws.
        try {
            if (dpIsCheck) {
                // DP 模式：原图覆盖写回，复古图另存一份。
                if (watermarkMode != TimeWatermarkMode.OFF) {
                    // In DP mode the plain image is stamped separately, so both saved files carry
                    // the time stamp when it is on.
                    drawTimeWatermark(cropped)
                }
                writeBitmapToUri(savedUri, cropped)

                // The retro copy reuses the capture's timestamp with a _dp suffix; if the insert
                // returns null, only the plain image is kept and the thumbnail shows it.
                val dpUri = insertNewImageUri("ccd_${baseName}_dp.jpg")
                if (dpUri != null) {
                    writeBitmapToUri(dpUri, dp)
                    imageToShow = dpUri
                }
            } else {
                writeBitmapToUri(savedUri, dp)
            }
        } finally {
            // cropped and dp are always different bitmaps, so recycling both never frees the same
            // bitmap twice.
            cropped.recycle()
            dp.recycle()
        }
        return imageToShow
    }

    /** 从 Uri 读取 Bitmap，按 EXIF 自动旋转，并转为可变 ARGB_8888 */
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // Orientation is read from a first stream, and any failure counts as 0°; only the 90, 180
        // and 270 tags are handled, and mirrored values fall through to 0.
        val degrees = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }

        // A second stream is opened for decoding, because the stream ExifInterface reads cannot be
        // reused.
        val raw = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        // Rotating with a matrix makes a new bitmap, e.g. a 4000×3000 sensor image with ROTATE_90
        // becomes 3000×4000, and the source is recycled.
        val oriented = if (degrees != 0f) {
            Matrix().also { it.postRotate(degrees) }.let {
                Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, it, true)
                    .also { b -> if (b !== raw) raw.recycle() }
            }
        } else raw

        // 确保返回可变的 ARGB_8888（RGB_565 不支持 drawText）
        return if (oriented.isMutable && oriented.config == Bitmap.Config.ARGB_8888) {
            oriented
        } else {
            // Decoded or rotated bitmaps may be immutable or use another config, and later steps
            // draw on them in place, so they are copied to mutable ARGB_8888.
            oriented.copy(Bitmap.Config.ARGB_8888, true).also { oriented.recycle() }
        }
    }

    /**
     * 把取景框坐标系裁切映射到图片坐标系。
     * 预览使用 FILL_CENTER（等比缩放 + 居中裁切），裁切框为取景框范围，需按预览缩放补偿坐标。
     */
    private fun cropFromFrame(bmp: Bitmap, frameCropInfo: IntArray): Bitmap {
        // frameCropInfo holds preview width, preview height, frame width and frame height, in the
        // order takePicture builds the array.
        val pvW = frameCropInfo[0].toFloat(); val pvH = frameCropInfo[1].toFloat()
        val fW  = frameCropInfo[2].toFloat(); val fH  = frameCropInfo[3].toFloat()
        val bW  = bmp.width.toFloat();        val bH  = bmp.height.toFloat()
        val pvAspect  = pvW / pvH
        val bmpAspect = bW / bH

        val cropL: Float; val cropT: Float; val cropW: Float; val cropH: Float
        // Example, wider image than preview: preview 1080×2160 (0.5), image 3000×4000 (0.75);
        // scale = 4000/2160 ≈ 1.852, fillW = 2000, fillLeft = 500; a centred 540×1080 frame gives
        // left 1000, top 1000, size 1000×2000.
        if (bmpAspect > pvAspect) {
            // 图片比预览更宽，FILL_CENTER 以高为基准
            val scale      = bH / pvH                        // 图片缩放比（显示 → 原始图）
            val fillW      = pvW * scale                     // FILL 后显示画面宽（原始图像素）
            val fillLeft   = (bW - fillW) / 2f               // FILL 后画面左边距
            cropL = fillLeft + (pvW - fW) / 2f * scale       // 框左 → 图片 x
            cropT =            (pvH - fH) / 2f * scale       // 框上 → 图片 y
            cropW = fW * scale
            cropH = fH * scale
        } else {
            // 图片比预览更高，FILL_CENTER 以宽为基准
            val scale      = bW / pvW
            val fillH      = pvH * scale
            val fillTop    = (bH - fillH) / 2f
            cropL =            (pvW - fW) / 2f * scale
            cropT = fillTop  + (pvH - fH) / 2f * scale
            cropW = fW * scale
            cropH = fH * scale
        }

        // Clamping keeps the rectangle inside the bitmap even when rounding or a frame larger than
        // the visible area would push it past an edge.
        val l = cropL.toInt().coerceIn(0, bmp.width  - 1)
        val t = cropT.toInt().coerceIn(0, bmp.height - 1)
        val w = cropW.toInt().coerceIn(1, bmp.width  - l)
        val h = cropH.toInt().coerceIn(1, bmp.height - t)
        // createBitmap with a sub-rectangle makes a separate bitmap even when it covers the whole
        // source, so postProcessPhoto can recycle the source.
        val result = Bitmap.createBitmap(bmp, l, t, w, h)
        // 裁切出的子图可能不可变，需要复制为可变的 ARGB_8888
        return if (result.isMutable) result else result.copy(Bitmap.Config.ARGB_8888, true).also { result.recycle() }
    }

    // ----------------------------
    // 复古 CCD 效果（Canvas 颜色处理 + 单次像素遍历）
    // ----------------------------

    /**
     * CCD 复古效果：真正影响像素颜色的处理 + 覆盖层。
     * 颜色处理在 Canvas drawBitmap 阶段完成，像素操作只做噪声和高光溢出。
     */
    private fun applyRetroEffect(src: Bitmap): Bitmap {
        // ── 1. 缩放（超 1600px 降采样，大幅提速）─────────────────────────────
        val maxDim = max(src.width, src.height)
        // A 4000×3000 image gives ratio 0.4 and is processed at 1600×1200, so the per-pixel pass
        // touches 1.92 million pixels instead of 12 million.
        val ratio  = if (maxDim > 1600) 1600f / maxDim else 1f
        val scaledW = (src.width  * ratio).toInt().coerceAtLeast(1)
        val scaledH = (src.height * ratio).toInt().coerceAtLeast(1)
        // scaled is the caller's bitmap when no downscale happens, which is why it is recycled
        // below only when it is a new bitmap.
        val scaled  = if (ratio < 1f) Bitmap.createScaledBitmap(src, scaledW, scaledH, true) else src

        // ── 2. 软件层颜色处理（绘制到 Canvas，无像素循环）───────────────────
        val result = Bitmap.createBitmap(scaled.width, scaled.height, Bitmap.Config.ARGB_8888)
        // Drawing into a new bitmap means the source is never changed, so callers can still use or
        // stamp src separately.
        val canvas = Canvas(result)

        // 色彩矩阵：通道混合 + 偏移
        val cm = ColorMatrix(floatArrayOf(
            0.92f, 0.04f, 0.02f, 0f, 2f,   // R'
            0.03f, 0.90f, 0.04f, 0f, 3f,   // G'
            0.02f, 0.03f, 0.95f, 0f, 6f,   // B'
            0f,    0f,    0f,    1f, 0f
        ))
        // 降饱和 0.72
        val satCm = ColorMatrix().apply { setSaturation(0.72f) }
        // postConcat applies the given matrix after the current one, so the order is channel mix,
        // then desaturation, then the brightness step.
        cm.postConcat(satCm)
        // 各通道乘 0.95 后统一提亮 +8
        val brightCm = ColorMatrix(floatArrayOf(
            0.95f, 0f, 0f, 0f, 8f,
            0f, 0.95f, 0f, 0f, 8f,
            0f, 0f, 0.95f, 0f, 8f,
            0f, 0f, 0f, 1f, 0f
        ))
        // The combined matrix acts as one filter, so all three colour steps cost a single draw
        // pass.
        cm.postConcat(brightCm)

        // FILTER_BITMAP_FLAG only matters for scaled draws; here the bitmap is drawn 1:1 at the
        // origin.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        canvas.drawBitmap(scaled, 0f, 0f, paint)
        // The downscaled copy is no longer needed once drawn; when ratio is 1 it is the caller's
        // bitmap and is left alone.
        if (scaled !== src) scaled.recycle()

        // ── 3. CCD 像素响应：噪声 + 高光溢出 ────────────────────────────────
        applyCcdPixelPass(result)

        // ── 4. 暗角压边 ──────────────────────────────────────────────────────
        val fw = result.width.toFloat(); val fh = result.height.toFloat()
        // The gradient radius is 0.65 of the diagonal; for 1600×1200 the diagonal is 2000, giving
        // 1300px, so corners fall just inside the darkest stop.
        val vigR = Math.hypot(fw.toDouble(), fh.toDouble()).toFloat()
        val vigPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The darkening grows with distance from the centre across the colour stops; past the
            // radius CLAMP keeps the last colour.
            shader = RadialGradient(
                fw / 2f, fh / 2f, vigR * 0.65f,
                intArrayOf(Color.TRANSPARENT, 0x2E000000, 0x80000000.toInt()),
                floatArrayOf(0f, 0.55f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        // The vignette is drawn over the finished pixels, so the noise and bloom pass below it is
        // darkened at the edges too.
        canvas.drawRect(0f, 0f, fw, fh, vigPaint)

        // ── 5. 恢复原始尺寸 ──────────────────────────────────────────────────
        return if (ratio < 1f) {
            // Scaling back to the source size lets the result replace the original in
            // postProcessPhoto without changing the saved image's dimensions.
            val restored = Bitmap.createScaledBitmap(result, src.width, src.height, true)
            if (restored !== result) result.recycle()
            restored
        } else result
    }

    /**
     * CCD 像素响应处理：噪声 + 高光溢出，直接操作像素数组但保持单次遍历。
     */
    private fun applyCcdPixelPass(bmp: Bitmap) {
        // The whole bitmap is copied into one int array, so memory use is 4 bytes per pixel, e.g.
        // about 7.7 MB at 1600×1200.
        val w = bmp.width; val h = bmp.height
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)

        // The random source is unseeded, so each run gives a different noise pattern for the same
        // image.
        val n = Random()
        val noiseAmp = 14

        // One loop applies both the noise and the bloom, so the pixel array is read and written
        // only once.
        for (i in pixels.indices) {
            val p  = pixels[i]
            val a  = p ushr 24
            // nextInt(29) − 14 gives an offset in −14..14, added equally to R, G and B so the
            // noise changes brightness, not hue.
            val nv = n.nextInt(noiseAmp * 2 + 1) - noiseAmp
            var r  = ((p shr 16) and 0xFF) + nv
            var g  = ((p shr  8) and 0xFF) + nv
            var b  = ( p         and 0xFF) + nv

            // Weighted luma with integer weights summing to 1000; pure white gives 255, and a
            // noisy channel can push it past 255 or below 0 before the clamp.
            val lum = (r * 299 + g * 587 + b * 114) / 1000
            // Only pixels brighter than 190 bloom; the strength rises linearly to 0.45 at luma
            // 255, e.g. luma 220 gives 30/65 × 0.45 ≈ 0.21.
            if (lum > 190) {
                val factor = ((lum - 190f) / 65f).coerceIn(0f, 1f) * 0.45f
                // Each channel moves toward 255 by the factor; blue then gains up to about 4 and
                // red loses up to about 3, tinting highlights cool. With factor 0.45, g = 200
                // becomes 224.
                g = (g + (255 - g) * factor).toInt()
                b = ((b + (255 - b) * factor).toInt() + 4 * factor).toInt()
                r = ((r + (255 - r) * factor).toInt() - 3 * factor).toInt()
            }
            // Channels are clamped only here, after noise and bloom, so values out of range in
            // between are harmless; alpha keeps its original value.
            pixels[i] = (a shl 24) or
                r.coerceIn(0, 255).let { it shl 16 } or
                g.coerceIn(0, 255).let { it shl 8  } or
                b.coerceIn(0, 255)
        }
        // Writes back into the same bitmap, which applyRetroEffect created mutable in ARGB_8888.
        bmp.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * Draws on the bitmap in place, so the caller must pass a mutable bitmap, as
     * loadOrientedBitmap and applyRetroEffect make.
     */
    private fun drawTimeWatermark(bitmap: Bitmap) {
        val text = SimpleDateFormat("MM.dd.yyyy HH.mm", Locale.getDefault())
            .format(System.currentTimeMillis())
        // Margin scales with image width versus screen width in dp: a 1080px, 3x screen is 360dp,
        // so a 3000px-wide image gives scale ≈ 8.33 and a margin of about 167px.
        val screenWidthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val scale = bitmap.width / screenWidthDp
        val margin = 20f * scale
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.parseColor("#FF5A1F")
            textAlign = Paint.Align.RIGHT
            textSize = bitmap.width * 0.045f
            setShadowLayer(8f, 0f, 2f, android.graphics.Color.parseColor("#80000000"))
            // Falls back to the bold default typeface if the asset font cannot be loaded, so a
            // missing font never stops the save.
            typeface = runCatching { Typeface.createFromAsset(assets, "lcd2n.ttf") }
                .getOrNull() ?: Typeface.DEFAULT_BOLD
        }
        val x = bitmap.width - margin
        // Baseline is lifted by the descent so the lowest glyph parts sit at the bottom margin
        // instead of being cut off.
        val y = bitmap.height - margin - paint.descent()
        Canvas(bitmap).drawText(text, x, y, paint)
    }

    // ----------------------------
    // MediaStore 读写
    // ----------------------------
    private fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        // "wt" opens for write with truncate, so a shorter re-encoded JPEG does not leave the old
        // file's trailing bytes; if no stream opens, nothing is written.
        contentResolver.openOutputStream(uri, "wt")?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
    }

    /**
     * Inserts an empty row in the same DCIM/CCD-R folder as captures; the caller must write the
     * bytes next, and a null result means no row was made.
     */
    private fun insertNewImageUri(fileName: String): Uri? {
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // The returned Uri is only a handle: the file is empty until writeBitmapToUri fills it.
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
    }

    // ----------------------------
    // CameraX
    // ----------------------------
    private fun startCamera() {
        // The provider is only available once the future completes; the listener runs on the main
        // thread so binding happens where CameraX expects it.
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener(
            {
                // Storing the provider lets lens switches and onDestroy reuse it without asking
                // for the future again.
                cameraProvider = providerFuture.get()
                bindCameraUseCases()
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Builds a new preview and ImageCapture on every call, so flash and lens choice take effect
     * through the builders.
     */
    private fun bindCameraUseCases() {
        // Returns quietly before startCamera completes, so a lens-switch tap at that moment only
        // flips lensFacing, which the first bind then uses.
        val provider = cameraProvider ?: return

        val selector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }

        val capture = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()

        // Replaced before binding, so takePicture always uses the capture that belongs to the
        // current lens.
        imageCapture = capture

        try {
            // Unbinding first lets the new preview and capture replace the old ones instead of
            // adding to them.
            provider.unbindAll()
            // If binding throws, for example when the device lacks the requested lens, the toast
            // below shows and camera keeps its previous value.
            camera = provider.bindToLifecycle(this, selector, preview, capture)
            // 观察焦段变化，全屏模式下同步刷新 tvFocalLength
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            camera?.cameraInfo?.zoomState?.observe(this) { zoomState ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(zoomState.zoomRatio)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Changes the flash on the bound capture without rebinding; before the first bind there is no
     * capture and the call does nothing.
     */
    private fun applyFlashMode() {
        imageCapture?.flashMode =
            if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off)
    }
    /**
     * Opens a single-image picker and sends the chosen image to processGalleryImage as a Uri.
     */
    private fun selectImg(){
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage()) // 只允许选择图片
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setMaxSelectNum(1)
            .setMinSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setSelectionMode(SelectModeConfig.SINGLE) // 单选
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .isSelectZoomAnim(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // With no selected item nothing is processed.
                    val media = result.firstOrNull() ?: return

                    // 优先使用可用路径，其次按系统版本取真实路径或原始路径
                    val availablePath = media.availablePath
                    // availablePath wins when present; otherwise Android 10 and later use realPath
                    // and older versions use path, and a null result stops processing.
                    val path = (if (!availablePath.isNullOrEmpty()) {
                        media.availablePath
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        media.realPath
                    } else {
                        media.path
                    }) ?: return

                    // 选择到的图片路径转成 Uri
                    val imageUri = if (path.startsWith("content://")) {
                        Uri.parse(path)
                    } else {
                        Uri.fromFile(File(path))
                    }

                    processGalleryImage(imageUri)
                }

                override fun onCancel() {
                    // 用户取消选择
                }
            })
    }

    /**
     * Unlike the capture path, no frame crop or time stamp is applied here; the oriented image is
     * written back to the source, and the retro copy is saved only in DP mode.
     */
    private fun processGalleryImage(sourceUri: Uri) {
        showSavingOverlay(true)
        val baseName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(System.currentTimeMillis())

        // The coroutine runs on the main thread, and only the bitmap and MediaStore work moves to
        // IO, so the overlay and toasts update safely afterwards.
        lifecycleScope.launch {
            val resultUri = withContext(Dispatchers.IO) {
                // A null result from the IO block means the image could not be decoded or written,
                // and the failure toast is shown.
                val normal = runCatching { loadOrientedBitmap(sourceUri) }.getOrNull() ?: return@withContext null
                val dp = applyRetroEffect(normal)
                try {
                    // The try/finally recycles both bitmaps even when a write throws; the returned
                    // Uri picks the thumbnail, which is the retro copy when it was inserted.
                    writeBitmapToUri(sourceUri, normal)
                    if (dpIsCheck) {
                        val dpUri = insertNewImageUri("ccd_${baseName}_dp.jpg")
                        if (dpUri != null) {
                            writeBitmapToUri(dpUri, dp)
                            dpUri
                        } else {
                            sourceUri
                        }
                    } else sourceUri
                } catch (e: Exception) {
                    null
                } finally {
                    normal.recycle()
                    dp.recycle()
                }
            }
            // The overlay is hidden on both outcomes, after the IO block has returned.
            showSavingOverlay(false)
            if (resultUri != null) {
                Toast.makeText(this@CCDRActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(resultUri)
            } else {
                Toast.makeText(this@CCDRActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Starts the camera only when this request code comes back with its first result granted;
     * every other outcome shows the toast and closes the page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * The MediaStore query runs on IO, and the thumbnail is left as it is when no matching image
     * exists.
     */
    private fun loadLatestCcdThumb() {
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            if (uri != null) {
                loadThumbIntoPreview(uri)
            }
        }
    }
    /**
     * Glide is tied to this activity, so a load still pending is cleared when the activity is
     * destroyed.
     */
    private fun loadThumbIntoPreview(uri: Uri) {
        Glide.with(this@CCDRActivity)
            .load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }
    /**
     * Returns the content Uri of the newest image whose display name matches the pattern, or null
     * when none matches or the query fails.
     */
    private fun queryLatestCcdImage(): Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)

        // 选择条件：用 ccd_ 前缀过滤，与保存时的命名一致
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        // The ccd_ prefix matches both the captured JPEGs and the _dp copies, since both names
        // start with it.
        val selectionArgs = arrayOf("ccd_%")

        val sort = "${MediaStore.Images.Media.DATE_ADDED} DESC" // 最新的排前面

        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sort
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the ID is projected, and the Uri is built by appending it to the images
                // collection.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return android.content.ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
            }
        }
        return null
    }

    private fun showWatermarkPopup() {
        // Returns while a dialog is showing, so repeated taps cannot open a second one.
        if (watermarkDialog?.isShowing == true) return

        // The dialog is rebuilt on each open, so its badges are synced from watermarkMode before
        // it shows.
        val dialog = PopUpDialog.btmMatchLog(
            mContext,
            R.layout.popup_time_watermark,
            Gravity.BOTTOM
        )
        dialog.window?.setWindowAnimations(R.style.BottomSheetPopupAnimation)
        dialog.setCanceledOnTouchOutside(true)

        val optionNone = dialog.findViewById<View>(R.id.optionNone)
        val optionClear = dialog.findViewById<View>(R.id.clearView)
        val nowTimeText = dialog.findViewById<TextView>(R.id.nowTimeText)
        val optionDate = dialog.findViewById<View>(R.id.optionDate)
        val badgeNone = dialog.findViewById<ImageView>(R.id.badgeNone)
        val badgeDate = dialog.findViewById<ImageView>(R.id.badgeDate)
        // The preview text shows the current time each time the dialog opens; it is not updated
        // while the dialog stays open.
        nowTimeText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),16)

        // The selected option gets the badge background and icon and the other is cleared, so
        // exactly one option always looks selected.
        fun syncOptionState() {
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

        fun selectNone() {
            watermarkMode = TimeWatermarkMode.OFF
            syncOptionState()
        }

        fun selectDate() {
            watermarkMode = TimeWatermarkMode.DATE
            syncOptionState()
        }

        // Runs once before the listeners, so the badges show the current mode even if the user
        // taps nothing.
        syncOptionState()
        optionNone.setOnClickListener { selectNone() }
        optionClear.setOnClickListener { selectNone() }
        badgeNone.setOnClickListener { selectNone() }
        optionDate.setOnClickListener { selectDate() }
        nowTimeText.setOnClickListener { selectDate() }
        badgeDate.setOnClickListener { selectDate() }

        // Clearing the field on any dismissal, including a tap outside, lets the next tap open a
        // fresh dialog.
        dialog.setOnDismissListener { watermarkDialog = null }
        watermarkDialog = dialog
        dialog.show()
    }

    /**
     * Safe with no dialog open; onDestroy calls it to close the dialog together with the page.
     */
    private fun dismissWatermarkPopup() {
        watermarkDialog?.dismiss()
        watermarkDialog = null
    }
    // 页面销毁时取消倒计时、关闭弹窗并解绑相机
    override fun onDestroy() {
        // Cancelling the countdown first stops a pending capture, and unbinding releases the
        // camera even if lifecycle binding has not yet done so.
        super.onDestroy()
        cancelCountdown()
        popupWindow?.dismiss()
        dismissWatermarkPopup()
        cameraProvider?.unbindAll()
    }
}
