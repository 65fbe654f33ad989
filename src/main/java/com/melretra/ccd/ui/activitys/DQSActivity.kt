/*
 * Runs a camera screen that shows a tinted CameraX preview, saves JPEG captures into MediaStore
 * under DCIM/CCD-R, and then rewrites each saved picture with a colour matrix, a per-pixel tone
 * pass, film grain and a vignette. onBaseCreate wires the views and gestures, and startCamera,
 * once permission is held, feeds the provider to bindCameraUseCases, which rebuilds the preview,
 * ImageCapture and camera references. A shutter press runs an optional countdown and then
 * takePicture, which hands the saved uri to postProcessPhoto on the IO dispatcher and returns to
 * onPhotoSaved on the main thread. Images picked from the gallery go through processGalleryImage
 * into the same postProcessPhoto. zoomMode decides what a pinch does and whether a capture is
 * cropped to the on-screen frame, dpIsCheck decides whether an unfiltered copy is kept, and
 * flashEnabled and lensFacing are read each time the use cases are rebuilt.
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
import com.melretra.ccd.databinding.ActDqsLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.TapFocusHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.hypot
import kotlin.math.roundToInt

class DQSActivity : LibBaseActivity() {

    /**
     * Assigned in getLayoutId and used by every other member to reach the views; because it is
     * lateinit, reading it before getLayoutId has run throws.
     */
    private lateinit var viewBinding: ActDqsLayoutBinding
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Computed on the first thumbnail load and then cached. It is the same dimen the preview
     * outline uses, converted to whole pixels for Glide's RoundedCorners so the thumbnail corners
     * match the viewfinder.
     */
    private val thumbCornerRadiusPx: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.preview_corner_radius)
    }

    /**
     * Set by the listener in startCamera. bindCameraUseCases returns early while it is null, so a
     * lens switch before the provider is ready only changes lensFacing for the first bind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every successful bind. The zoom, exposure and tap-focus code read it at use
     * time, so they act on the current lens, and the zoom and exposure handlers return early while
     * it is null.
     */
    private var camera: Camera? = null
    /**
     * Rebuilt on each bind with the current flash setting; takePicture does nothing while it is
     * null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Read when a new ImageCapture is built and by applyFlashMode, so the flash choice carries
     * over a lens switch.
     */
    private var flashEnabled = false
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Read by postProcessPhoto on the IO dispatcher when processing runs, not when the shutter is
     * pressed. When it is true, the unfiltered picture is kept and the filtered result goes to a
     * separate _dqs entry.
     */
    private var dpIsCheck = false
    /**
     * Shared by zoomFrame and gridOverlay, and kept across popup openings, so the grid icon is
     * redrawn from it each time the popup is built.
     */
    private var showGridLines = false
    /**
     * Holds the open menu so that a second open and onDestroy can dismiss it.
     */
    private var popupWindow: PopupWindow? = null

    enum class ZoomMode { FULLSCREEN, FRAME }
    /**
     * Decides whether a pinch changes hardware zoom or resizes zoomFrame, whether a capture is
     * cropped to the frame, and whether zoom-state changes update the focal label. It starts in
     * FRAME.
     */
    private var zoomMode = ZoomMode.FRAME

    override fun getLayoutId(): View {
        viewBinding = ActDqsLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    /**
     * The preview clip and filter are set up before any camera binding. The frame size is posted
     * until after layout. The camera starts now if permission is already held, and otherwise only
     * from onRequestPermissionsResult.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setupPreviewRoundedCorners()
        setupPreviewFilter()
        setupButtons()
        setupLightClick()
        setupPinchZoom()
        viewBinding.gridOverlay.setShowBorder(false) // 全屏模式不显示边框
        // 初始化默认状态：线框模式
        initDefaultZoomState()
        if (hasCameraPermission()) startCamera()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
    }

    /** 初始化缩放框默认状态：线框为预览区的 80%，比例限制在 0.2 ~ 1.0 之间 */
    private fun initDefaultZoomState() {
        // Posted so it runs after the container has been laid out. If the sizes are still zero,
        // the frame keeps its XML size and the focal labels are left unset.
        viewBinding.previewContainer.post {
            val cf = viewBinding.zoomFrame
            val preview = viewBinding.previewContainer
            if (preview.width == 0 || preview.height == 0) return@post

            // 默认使用较大的框（80% 预览区大小），不超过预览区
            val targetRatio = 0.8f.coerceIn(0.2f, 1.0f)


            // 清除百分比约束，用绝对尺寸
            val lp = cf.layoutParams as ConstraintLayout.LayoutParams
            lp.matchConstraintPercentWidth = -1f
            lp.matchConstraintPercentHeight = -1f
            // Example: a 1080x1440 container gives an 864x1152 frame.
            lp.width = (preview.width * targetRatio).roundToInt()
            lp.height = (preview.height * targetRatio).roundToInt()
            cf.layoutParams = lp

            // 设置默认焦距 35mm
            val focal = DEFAULT_FRAME_FOCAL_MM.roundToInt()
            // 35mm matches the frame formula in zoomFrame, because a frame at 0.8 of the container
            // width gives 28 / 0.8 = 35.
            viewBinding.tvFocalLength.text = "${focal}mm"
            viewBinding.tvTemp.text = "${focal}"
        }
    }

    /**
     * Runs on every return to the screen, so the thumbnail follows the newest ccd_ entry in
     * MediaStore, including entries changed outside this activity.
     */
    override fun onResume() {
        super.onResume()
        loadLatestCcdThumb()
    }

    /**
     * RenderEffect needs API 31. On older versions the live preview gets no tint and retroOverlay
     * keeps the background from its layout, while saved pictures are still filtered by
     * applyDqsEffect.
     */
    private fun setupPreviewFilter() {
        // 实时预览只套用色彩矩阵；暗角与颗粒只在抓拍后的成片中生成。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            viewBinding.previewView.setRenderEffect(
                RenderEffect.createColorFilterEffect(ColorMatrixColorFilter(buildDqsColorMatrix()))
            )
            viewBinding.retroOverlay.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Combines three matrices with postConcat, which applies each one after the previous: the
     * fixed channel mix first, then saturation scaled to 0.92, then a per-channel gain of 0.97
     * with an additive offset. A new instance is built on each call, and the preview and saved
     * pictures use the same result so their colours match.
     */
    private fun buildDqsColorMatrix(): ColorMatrix {
        // 1) 基础偏色：轻微压红、提绿
        val mint = ColorMatrix(
            floatArrayOf(
                0.955f, 0.025f, 0.020f, 0f, -2f,
                0.010f, 0.995f, 0.028f, 0f,  1f,
                0.010f, 0.065f, 0.945f, 0f,  1f,
                0f,     0f,     0f,     1f,  0f
            )
        )

        // 2) 饱和度微降
        val desaturate = ColorMatrix().apply { setSaturation(0.92f) }
        mint.postConcat(desaturate)

        // 3) 略压对比并抬高白场
        mint.postConcat(
            ColorMatrix(
                floatArrayOf(
                    0.97f, 0f, 0f, 0f, 3.8399963f,
                    0f, 0.97f, 0f, 0f, 5.8399963f,
                    0f, 0f, 0.97f, 0f, 4.8399963f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )

        return mint
    }

    /** 圆角：为取景窗两个 View 设置圆角 OutlineProvider 并裁切。 */
    private fun setupPreviewRoundedCorners() {
        val radius = resources.getDimension(R.dimen.preview_corner_radius)
        // COMPATIBLE makes PreviewView render through a TextureView, which is drawn as part of the
        // normal view hierarchy and so is clipped by the outline and affected by the RenderEffect
        // set in setupPreviewFilter.
        viewBinding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // One provider serves both views because it reads each view's own width and height when
        // the outline is requested.
        val clipProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        viewBinding.previewView.outlineProvider = clipProvider
        viewBinding.previewView.clipToOutline = true
        viewBinding.retroOverlay.outlineProvider = clipProvider
        viewBinding.retroOverlay.clipToOutline = true
    }

    // ---------- 双指缩放 ----------

    private fun setupPinchZoom() {
        // onScale sends the factor according to zoomMode at the moment of the gesture. Returning
        // true tells the detector the event was used, so each factor is measured from the previous
        // callback rather than from the start of the gesture.
        scaleGestureDetector = ScaleGestureDetector(this, object :
            ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                when (zoomMode) {
                    ZoomMode.FULLSCREEN -> zoomCamera(detector.scaleFactor)
                    ZoomMode.FRAME -> zoomFrame(detector.scaleFactor)
                }
                return true
            }
        })
        // 点按对焦与双指缩放手势交给 TapFocusHelper 处理
        TapFocusHelper.bind(
            viewBinding.previewContainer,
            viewBinding.previewView,
            scaleGestureDetector!!
        ) { camera }
    }

    /** 全屏模式：按手势比例调整相机真实变焦，限制在相机支持的范围内 */
    private fun zoomCamera(scaleFactor: Float) {
        // Multiplies the current ratio by the pinch factor. For example, 2.0x with a factor of
        // 1.05 requests 2.1x, clamped to the device's min and max ratio. It returns early until a
        // bound camera reports a zoom state.
        val zoomState = camera?.cameraInfo?.zoomState?.value ?: return
        val currentRatio = zoomState.zoomRatio
        val newRatio = (currentRatio * scaleFactor).coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(newRatio)
    }

    /** 线框模式：调整取景框大小，实现数字变焦（不触发相机硬件zoom）
     *  缩放框最小为预览区宽度的1/4，最大为预览区尺寸减 8px */
    private fun zoomFrame(scaleFactor: Float) {
        val cf = viewBinding.zoomFrame
        val preview = viewBinding.previewContainer
        if (preview.width == 0 || preview.height == 0) return

        val lp = cf.layoutParams as ConstraintLayout.LayoutParams
        // 已经被 initDefaultZoomState 设为绝对尺寸，这里读当前值
        val pw = if (lp.width > 0) lp.width else cf.width
        val ph = if (lp.height > 0) lp.height else cf.height

        val minSize = (preview.width * 0.25f).toInt() // 1/4
        // Both sides are limited to at least a quarter of the container width and at most the
        // container size minus 8px. Width and height therefore scale together until one reaches a
        // limit, after which the frame's aspect ratio changes.
        val newW = (pw * scaleFactor).toInt().coerceIn(minSize, preview.width - 8)
        val newH = (ph * scaleFactor).toInt().coerceIn(minSize, preview.height - 8)

        lp.width = newW
        lp.height = newH
        lp.matchConstraintPercentWidth = -1f
        lp.matchConstraintPercentHeight = -1f
        cf.layoutParams = lp

        // 按框宽占预览区的比例换算等效焦距
        val ratio = newW.toFloat() / preview.width.toFloat()
        // Example: a 1000px-wide container and an 800px frame pinched by 1.1 give 880px, then 880
        // / 1000 = 0.88, and 28 / 0.88 rounds to 32mm. The smallest frame, a quarter of the width,
        // reads 112mm.
        val focal = (BASE_FOCAL_MM / ratio).roundToInt()
        viewBinding.tvFocalLength.text = "${focal}mm"
        viewBinding.tvTemp.text = "${focal}"
    }

    /**
     * Called only by the zoom-state observer in FULLSCREEN mode. The focal length grows with the
     * ratio, so 1.0x reads 28mm and 2.5x reads 70mm. In frame mode the relation is the other way
     * round: a smaller frame reads a longer focal length.
     */
    private fun updateFocalLengthByRatio(zoomRatio: Float) {
        val focalMm = (zoomRatio * BASE_FOCAL_MM).roundToInt()
        viewBinding.tvFocalLength.text = "${focalMm}mm"
        viewBinding.tvTemp.text = "${focalMm}"
    }

    // ---------- 光效控制 ----------

    private fun setupLightClick() {
        // The exposure, timer and mode rows share one slot. Each handler shows one row and hides
        // the other two, and selectTimer follows the same pattern.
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
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the exposure, so moving the progress from code leaves the
                // camera untouched.
                if (!fromUser) return
                val ei = camera?.cameraInfo?.exposureState ?: return
                val range = ei.exposureCompensationRange
                val minC = range.lower.toFloat()
                // 进度按 0 ~ 200 映射到曝光补偿范围
                val compensation = (minC + (range.upper - range.lower) * progress / 200f).roundToInt()
                // Example: a range of -12..12 and progress 150 give -12 + 24 * 150 / 200 = 6, and
                // progress 100 gives 0 for a symmetric range. The formula treats 200 as full
                // scale.
                camera?.cameraControl?.setExposureCompensationIndex(compensation)
                viewBinding.tvLightValue.text = if (compensation > 0) "+$compensation" else "$compensation"
                // 曝光补偿非零时切换高亮样式
                updateLightClickStyle(compensation)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Any non-zero index, positive or negative, gets the highlighted look. Only exactly 0 restores
     * the default style.
     */
    private fun updateLightClickStyle(ec: Int) {
        if (ec != 0) {
            // 有补偿：白色背景、亮色图标、黑色文字
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_open)
            viewBinding.tvLightValue.setTextColor(Color.BLACK)
        } else {
            // 恢复初始状态
            viewBinding.lightClick.setBackgroundResource(R.drawable.corners_solid_black_50)
            viewBinding.ivLightIcon.setImageResource(R.drawable.ligh_default)
            viewBinding.tvLightValue.setTextColor(Color.WHITE)
        }
    }

    // ---------- btnTopMore 点击弹窗 ----------

    private fun setupBtnTopMore() {
        viewBinding.btnTopMore.setOnClickListener {
            showTopMorePopup()
        }
    }

    /**
     * 弹窗距屏幕右侧 38dp，显示在 btnTopMore 下方
     */
    private fun showTopMorePopup() {
        // Inflated fresh on each open, so the grid icon and mode label are initialised from
        // showGridLines and zoomMode every time instead of keeping view state between openings.
        val popupView = layoutInflater.inflate(R.layout.popup_ccdr_menu, null)
        val btnGridToggle = popupView.findViewById<View>(R.id.btnGridToggle)
        val iconGrid = popupView.findViewById<ImageView>(R.id.iconGrid)
        // 内部设置点击：摄像设置 → SettingActivity
        popupView.findViewById<FrameLayout>(R.id.btnMenuSettings).setOnClickListener {
            SettingActivity.startActivity(mContext)
        }

        // 初始化九宫格图标
        iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)

        // Both overlays receive the new grid flag, but gridOverlay is made visible only in
        // FULLSCREEN mode. In FRAME mode the grid is drawn by zoomFrame instead.
        btnGridToggle.setOnClickListener {
            showGridLines = !showGridLines
            iconGrid.setImageResource(if (showGridLines) R.drawable.jgg_select else R.drawable.jgg_default)
            viewBinding.zoomFrame.setShowGrid(showGridLines)
            viewBinding.gridOverlay.setShowGrid(showGridLines)
            if (zoomMode == ZoomMode.FULLSCREEN) {
                viewBinding.gridOverlay.visibility = if (showGridLines) View.VISIBLE else View.GONE
            }
        }

        // 线框/全屏切换
        val btnModeZoom = popupView.findViewById<View>(R.id.btnModeFullscreen)
        val typeImage = popupView.findViewById<ImageView>(R.id.typeImage)
        val tvZoomModeLabel = popupView.findViewById<TextView>(R.id.tvZoomModeLabel)
        typeImage.setImageResource(if (zoomMode == ZoomMode.FULLSCREEN) R.drawable.qp_image else R.drawable.xk_image)
        tvZoomModeLabel.text = if (zoomMode == ZoomMode.FULLSCREEN) "全屏" else "线框"
        // FRAME mode shows zoomFrame and hides gridOverlay. FULLSCREEN mode hides the frame and
        // shows gridOverlay only when the grid is on. Neither the hardware zoom ratio nor the
        // frame size is reset by the switch.
        btnModeZoom.setOnClickListener {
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

        // 测量弹窗尺寸
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The view is measured with UNSPECIFIED specs so its width is known before the popup is
        // shown. Example: a 1080px screen, a 600px popup and density 3 give a 114px margin and x =
        // 366.
        val w = popupView.measuredWidth
        val screenW = resources.displayMetrics.widthPixels
        val marginEnd = (38 * resources.displayMetrics.density).toInt()
        val x = screenW - w - marginEnd

        // 弹窗 Y：按钮底部 + 8dp，向下展开
        val btnLoc = IntArray(2)
        viewBinding.btnTopMore.getLocationOnScreen(btnLoc)
        // Uses the button's on-screen top plus its height, so the popup opens 8dp below the
        // button's bottom edge.
        val y = btnLoc[1] + viewBinding.btnTopMore.height + (8 * resources.displayMetrics.density).toInt()

        // Any popup still open is closed before the reference is replaced, so at most one is
        // shown. The true argument makes the new popup focusable.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            showAtLocation(viewBinding.btnTopMore, Gravity.NO_GRAVITY, x, y)
        }
    }

    // ---------- 其他按钮 ----------

    private fun setupButtons() {
        // Opens RemoteControlActivity only when PermissionUtils reports the camera permissions as
        // held. The argument 2 is passed through unchanged.
        viewBinding.tvTitle.setOnClickListener {
            if (PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)) {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
        viewBinding.backClick.setOnClickListener { finish() }
        viewBinding.btnGallery.setOnClickListener { selectImg() }
        // Only flips the flag and the button's look. The flag takes effect when the next capture
        // or gallery image is post-processed.
        viewBinding.dpClick.setOnClickListener {
            dpIsCheck = !dpIsCheck
            if (dpIsCheck) {
                viewBinding.dpClick.setImageResource(R.drawable.dp_open)
                // 打开状态换背景图和图标，关闭时恢复默认
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_white_50)
            } else {
                viewBinding.dpClick.setBackgroundResource(R.drawable.corners_solid_black_50)
                viewBinding.dpClick.setImageResource(R.drawable.dp_default)
            }
        }
        viewBinding.thumbPreview.setOnClickListener { DcimActivity.startActivity(mContext) }
        // Ignored while a countdown is pending. The press animation plays at once. With a timer
        // set, the capture happens in the countdown's onFinish; otherwise it happens immediately.
        viewBinding.btnShutter.setOnClickListener {
            if (countDownTimer != null) return@setOnClickListener
            playShutterAnim()
            if (timerSeconds > 0) {
                startCountdown(timerSeconds)
            } else {
                takePicture()
            }
        }
        // Updates the icon and the live ImageCapture, and a later rebind reads the same flag
        // again.
        viewBinding.btnFlash.setOnClickListener {
            flashEnabled = !flashEnabled; updateFlashIcon(); applyFlashMode()
        }
        // Rebinding replaces camera and imageCapture. The exposure SeekBar, light label and focal
        // label are not reset here.
        viewBinding.btnSwitchCamera.setOnClickListener {
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }
        // 定时按钮：展开选项，隐藏其他行
        viewBinding.btnTimer.setOnClickListener {
            viewBinding.timerOptionsRow.visibility = View.VISIBLE
            viewBinding.exposureControlRow.visibility = View.GONE
            viewBinding.modeActionRow.visibility = View.GONE
        }
        // Any value other than 3, 5 or 10, including 0, shows the default timer icon.
        viewBinding.btnTimerOff.setOnClickListener { selectTimer(0) }
        viewBinding.btnTimer3s.setOnClickListener { selectTimer(3) }
        viewBinding.btnTimer5s.setOnClickListener { selectTimer(5) }
        viewBinding.btnTimer10s.setOnClickListener { selectTimer(10) }

        // btnTopMore：弹窗
        setupBtnTopMore()
    }

    // ---------- 快门动画 ----------

    private fun playShutterAnim() {
        // Cancelling first lets rapid presses restart from the current scale: the button shrinks
        // to 0.8 over 90ms, then returns to 1 over 120ms.
        val takePicture = viewBinding.takePictureView
        takePicture.animate().cancel()
        takePicture.animate()
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setDuration(90)
            .withEndAction {
                takePicture.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(120)
                    .start()
            }
            .start()
    }

    // ---------- 定时拍摄 ----------
    private var timerSeconds = 0 // 0=关闭, 3/5/10
    /**
     * Non-null only while a countdown is pending. The shutter handler uses it as a busy flag, and
     * onFinish or cancelCountdown clear it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * The chosen seconds apply to every later shutter press until it is changed, and the timer row
     * collapses back to the mode row.
     */
    private fun selectTimer(seconds: Int) {
        timerSeconds = seconds
        val iconRes = when (seconds) {
            3 -> R.drawable.s_3_icon
            5 -> R.drawable.s_5_icon
            10 -> R.drawable.s_10_icon
            else -> R.drawable.time_image
        }
        viewBinding.btnTimer.setImageResource(iconRes)
        viewBinding.timerOptionsRow.visibility = View.GONE
        viewBinding.modeActionRow.visibility = View.VISIBLE
        viewBinding.exposureControlRow.visibility = View.GONE
    }

    private fun startCountdown(seconds: Int) {
        viewBinding.btnShutter.isEnabled = false
        viewBinding.tvCountdown.visibility = View.VISIBLE
        // Ticks once per second for seconds * 1000 ms.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The +1 turns the remaining time into the number still to count down. For
                // example, 2990 ms left shows 3 and 1990 ms left shows 2.
                viewBinding.tvCountdown.text = "${millisUntilFinished / 1000 + 1}"
            }
            override fun onFinish() {
                viewBinding.tvCountdown.visibility = View.GONE
                viewBinding.btnShutter.isEnabled = true
                // Cleared before takePicture, so the shutter is accepted again as soon as the
                // capture starts.
                countDownTimer = null
                // 倒计时结束，拍照
                takePicture()
            }
        }.start()
    }

    /**
     * Called from onDestroy. It stops a pending countdown so onFinish cannot call takePicture
     * after the screen is gone, and it re-enables the shutter.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        viewBinding.tvCountdown.visibility = View.GONE
        viewBinding.btnShutter.isEnabled = true
    }

    private fun takePicture() {
        // Returns early until a camera is bound. Once the overlay is shown, it is hidden by the
        // error callback, by the missing-uri branch or by onPhotoSaved.
        val ic = imageCapture ?: return
        // 显示"处理中"提示
        showSavingOverlay(true)
        // 抓拍瞬间快照取景框几何；后处理在后台 IO 线程完成。
        val frameCrop = if (zoomMode == ZoomMode.FRAME) {
            // The sizes are read here on the main thread at capture time, because the background
            // processing must not touch views and the frame can be resized before it runs. A null
            // crop, in FULLSCREEN mode or before layout, keeps the whole picture.
            val container = viewBinding.previewContainer
            val frame = viewBinding.zoomFrame
            if (container.width > 0 && container.height > 0 &&
                frame.width > 0 && frame.height > 0) {
                intArrayOf(container.width, container.height, frame.width, frame.height)
            } else null
        } else null
        // The same timestamp names the capture and, when dpIsCheck is on, its _dqs copy, so the
        // two entries share a base name. Two captures within the same second get the same base
        // name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        val fileName = "ccd_$timeStamp.jpg"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        // CameraX writes the JPEG directly into a new MediaStore entry, and postProcessPhoto later
        // overwrites that same entry.
        val output = ImageCapture.OutputFileOptions.Builder(
            contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        ).build()
        ic.takePicture(output, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(result: ImageCapture.OutputFileResults) {
                    val uri = result.savedUri
                    // Without a uri there is nothing to post-process, so the overlay is closed
                    // with the saved message and the thumbnail is left as it was.
                    if (uri == null) {
                        showSavingOverlay(false)
                        Toast.makeText(this@DQSActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                        return
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception during post-processing falls back to the raw uri, so a
                        // processing error still ends in onPhotoSaved with the unprocessed capture
                        // as the thumbnail.
                        val finalUri = runCatching { postProcessPhoto(uri, frameCrop, timeStamp) }.getOrDefault(uri)
                        withContext(Dispatchers.Main) {
                            onPhotoSaved(finalUri)
                        }
                    }
                }
                // The overlay is closed and the CameraX message is shown; no MediaStore entry is
                // passed on.
                override fun onError(exception: ImageCaptureException) {
                    showSavingOverlay(false)
                    Toast.makeText(this@DQSActivity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /** 抓拍结果主线程收口：更新缩略图。 */
    private fun onPhotoSaved(savedUri: Uri) {
        // Runs on the main thread and loads the returned uri into the thumbnail, which in DP mode
        // is the _dqs copy.
        showSavingOverlay(false)
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show()
        loadThumbIntoPreview(savedUri)
    }

    /** 显示/隐藏保存中提示。 */
    private fun showSavingOverlay(show: Boolean) {
        viewBinding.savingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 抓拍与相册共用的后台后处理：按取景框裁切并叠加 DQS 效果。
     * dpIsCheck 为真时原图写回原 uri，效果图另存为 _dqs 新图；否则效果图覆盖原 uri。
     * @return 要缩略图显示的产物 uri。
     */
    private fun postProcessPhoto(savedUri: Uri, frameCrop: IntArray?, timestamp: String): Uri {
        // If the image cannot be decoded, the uri is returned unchanged and nothing is written.
        val original = loadOrientedBitmap(savedUri) ?: return savedUri
        // 按取景几何先裁切，导出像素比例与界面取景框一致
        val source = frameCrop?.let { cropFromFrame(original, it) } ?: original
        // Once cropped, the full-size bitmap is released at once. From here only source and
        // corrected stay live, and the finally block releases both even if a write throws.
        if (source !== original) original.recycle()
        val corrected = applyDqsEffect(source)
        var thumbUri = savedUri
        try {
            // With dpIsCheck, the cropped but unfiltered picture replaces the capture, and the
            // filtered one goes into a new _dqs entry that becomes the thumbnail. If that insert
            // fails, only the unfiltered write happens and savedUri stays the thumbnail. Without
            // dpIsCheck, the filtered picture replaces the capture.
            if (dpIsCheck) {
                // The bitmap is already upright and Bitmap.compress writes no EXIF orientation
                // tag, so the rewritten file displays upright as stored.
                writeBitmapToUri(savedUri, source)
                val dqsUri = insertNewImageUri("ccd_${timestamp}_dqs.jpg")
                if (dqsUri != null) {
                    writeBitmapToUri(dqsUri, corrected)
                    thumbUri = dqsUri
                }
            } else {
                writeBitmapToUri(savedUri, corrected)
            }
        } finally {
            source.recycle()
            corrected.recycle()
        }
        return thumbUri
    }

    /** 读取 Uri 对应位图并按 EXIF 旋转到正立方向。 */
    private fun loadOrientedBitmap(uri: Uri): Bitmap? {
        // The stream is opened twice because reading the EXIF tag consumes it before decoding. A
        // failed EXIF read, or a flipped or transposed orientation value, is treated as 0 degrees.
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
        } catch (_: Exception) {
            0f
        }
        // A null stream or a failed decode returns null, which postProcessPhoto treats as a reason
        // to leave the image alone.
        val raw = contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        } ?: return null
        val oriented = if (rotation != 0f) {
            val matrix = Matrix().apply { postRotate(rotation) }
            // Rotating by 90 or 270 degrees swaps the dimensions, so a 4000x3000 decode becomes
            // 3000x4000.
            val rotated = Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, matrix, true)
            if (rotated !== raw) raw.recycle()
            rotated
        } else {
            raw
        }
        // The caller always receives a mutable ARGB_8888 bitmap. Any other bitmap is converted to
        // a copy and the decoded one is recycled.
        return if (oriented.isMutable && oriented.config == Bitmap.Config.ARGB_8888) {
            oriented
        } else {
            oriented.copy(Bitmap.Config.ARGB_8888, true).also { oriented.recycle() }
        }
    }

    /**
     * 取景相对裁切：按 CENTER_CROP 的缩放关系，把取景框矩形换算到位图像素并裁出，
     * 导出成片的视觉比例与界面取景框一致。
     * @param crop [previewW, previewH, frameW, frameH]（View 像素）
     */
    private fun cropFromFrame(bitmap: Bitmap, crop: IntArray): Bitmap {
        val pW = crop[0].toFloat(); val pH = crop[1].toFloat()
        val fW = crop[2].toFloat(); val fH = crop[3].toFloat()
        val bW = bitmap.width.toFloat(); val bH = bitmap.height.toFloat()
        // CENTER_CROP：比例溢出方向的轴被裁掉
        val left: Float; val top: Float; val width: Float; val height: Float
        // s maps view pixels to bitmap pixels along the axis that fits exactly, and the other axis
        // overflows by offX or offY on each side. The frame is placed centred in the container.
        // Example: a 3000x4000 bitmap, a 1080x1920 preview and an 864x1536 frame give s = 4000 /
        // 1920 ≈ 2.083 and offX = 375, which crops the rectangle at 600,400 with size 1800x3200.
        if (bW / bH > pW / pH) {
            // 位图更宽，左右溢出
            val s = bH / pH
            val offX = (bW - pW * s) / 2f
            left = offX + (pW - fW) / 2f * s
            top = (pH - fH) / 2f * s
            width = fW * s; height = fH * s
        } else {
            val s = bW / pW
            val offY = (bH - pH * s) / 2f
            left = (pW - fW) / 2f * s
            top = offY + (pH - fH) / 2f * s
            width = fW * s; height = fH * s
        }
        // Clamping keeps x and y on the bitmap and keeps w and h between 1 and the space that
        // remains, so createBitmap never receives an out-of-range rectangle.
        val x = left.toInt().coerceIn(0, bitmap.width - 1)
        val y = top.toInt().coerceIn(0, bitmap.height - 1)
        val w = width.toInt().coerceIn(1, bitmap.width - x)
        val h = height.toInt().coerceIn(1, bitmap.height - y)
        // A bitmap cut from a region can come back immutable, in which case a mutable ARGB_8888
        // copy is returned and the cut is recycled.
        val cropped = Bitmap.createBitmap(bitmap, x, y, w, h)
        return if (cropped.isMutable) cropped else cropped.copy(Bitmap.Config.ARGB_8888, true).also { cropped.recycle() }
    }

    /** 对抓拍成片叠加胶片质感。实时画面不模拟暗角，避免预览取景框边缘出现渐变黑边。 */
    private fun applyDqsEffect(src: Bitmap): Bitmap {
        // The steps run in this order: the colour matrix is drawn into a new bitmap, then the
        // luma-zoned pixel pass runs, then the grain, and finally the vignette is drawn on top, so
        // the vignette darkens pixels that already carry grain. src itself is not modified, and
        // the caller recycles it.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // 套用与实时预览相同的色彩矩阵
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(buildDqsColorMatrix())
        }
        canvas.drawBitmap(src, 0f, 0f, paint)
        applyDqsPixelPass(out)

        val width = out.width.toFloat()
        val height = out.height.toFloat()
        val coolVignette = 0x12001816
        val burnedCorner = 0x2A00110E
        applyDisposableFilmGrain(out)
        // The radius is 0.72 of the diagonal, while a corner lies half a diagonal from the centre,
        // about 0.69 of the radius. Corners therefore fall just past the 0.68 stop and never reach
        // the outer stop's colour. The centre is transparent, and the tints darken only by their
        // own alpha.
        val diagonal = hypot(width.toDouble(), height.toDouble()).toFloat()
        val vignette = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(
                width / 2f, height / 2f, diagonal * 0.72f,
                intArrayOf(Color.TRANSPARENT, coolVignette, burnedCorner),
                floatArrayOf(0f, 0.68f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, width, height, vignette)
        return out
    }

    /** 按单个像素亮度分区微调色调：亮部、暗部、中间调分别处理。 */
    private fun applyDqsPixelPass(bitmap: Bitmap) {
        // Reads every pixel into one array of width * height ints, about 48MB for a 12-megapixel
        // picture, and writes the array back in a single call.
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        for (i in pixels.indices) {
            val color = pixels[i]
            var r = (color shr 16) and 0xff
            var g = (color shr 8) and 0xff
            var b = color and 0xff

            // Computes Rec. 601 luma in integer arithmetic. Above 175 counts as bright, below 62
            // as dark, and 62..175 as midtone. Example: 200,200,200 has a luma of 200 and becomes
            // 190,203,198.
            val luma = (r * 299 + g * 587 + b * 114) / 1000
            when {
                luma > 175 -> {
                    // 亮部：压红、略提绿、微压蓝
                    r = (r * 0.95f).toInt()
                    g = (g * 1.010f + 1f).toInt()
                    b = (b * 0.99f).toInt()
                }
                // Example: 30,30,30 becomes 32,34,34. All results are clamped to 0..255 below, and
                // the original alpha byte is kept.
                luma < 62 -> {
                    // 暗部：抬黑，绿蓝抬得略多
                    r += 2
                    g += 4
                    b += 4
                }
                else -> {
                    // 中间调：压红、提绿、压蓝
                    r = (r * 0.95f).toInt()
                    g = (g * 1.025f + 1f).toInt()
                    b = (b * 0.980f).toInt()
                }
            }

            pixels[i] = (color and 0xff000000.toInt()) or
                    (r.coerceIn(0, 255) shl 16) or
                    (g.coerceIn(0, 255) shl 8) or
                    b.coerceIn(0, 255)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /** 抓拍成片的一次性胶片颗粒：仅写入合成后的位图，不影响实时取景预览。 */
    private fun applyDisposableFilmGrain(bitmap: Bitmap) {
        // The seed is fixed, so every picture of the same size gets an identical noise pattern and
        // processing the same image again gives the same output.
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val random = Random(13673758L)
        val amplitude = 8.4f
        for (i in pixels.indices) {
            // n is uniform in -8.4..8.4. Red gets 85% of it, green all of it and blue 78%.
            // Example: n = 4 on 100,100,100 gives 103,104,103.
            val n = (random.nextFloat() - 0.5f) * 2f * amplitude
            val color = pixels[i]
            val r = (((color shr 16) and 0xff) + n * 0.85f).toInt().coerceIn(0, 255)
            val g = (((color shr 8) and 0xff) + n * 1.0f).toInt().coerceIn(0, 255)
            val b = ((color and 0xff) + n * 0.78f).toInt().coerceIn(0, 255)
            pixels[i] = (color and 0xff000000.toInt()) or (r shl 16) or (g shl 8) or b
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /**
     * The "wt" mode truncates, so a smaller JPEG does not leave the old file's tail behind. If the
     * resolver returns no stream, nothing is written and no error is raised.
     */
    private fun writeBitmapToUri(uri: Uri, bitmap: Bitmap) {
        contentResolver.openOutputStream(uri, "wt")?.use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
        }
    }

    /**
     * Creates an empty entry in the same DCIM/CCD-R folder as the captures. It returns null when
     * the insert fails, and both callers check for that.
     */
    private fun insertNewImageUri(displayName: String): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CCD-R")
        }
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    // ---------- 相机生命周期 ----------

    private fun startCamera() {
        // The provider future completes asynchronously. Its listener runs on the main executor,
        // where binding to this activity's lifecycle is done.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            cameraProvider = future.get(); bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        // unbindAll runs first so that a lens switch replaces the old use cases instead of adding
        // to them. Binding to this activity lets CameraX follow its lifecycle.
        val provider = cameraProvider ?: return
        val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.previewView.surfaceProvider)
        }
        val ic = ImageCapture.Builder()
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()
        imageCapture = ic
        try {
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, selector, preview, ic)
            // 监听缩放变化，同步焦距显示
            camera?.cameraInfo?.zoomState?.removeObservers(this)
            // In FRAME mode, zoom changes leave the focal label alone, so the label keeps showing
            // the value derived from the frame size.
            camera?.cameraInfo?.zoomState?.observe(this) { state ->
                if (zoomMode == ZoomMode.FULLSCREEN) {
                    updateFocalLengthByRatio(state.zoomRatio)
                }
            }
        } catch (e: Exception) {
            // Binding errors are only reported with a toast.
            Toast.makeText(this, "摄像头启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Changes the live ImageCapture without rebinding.
     */
    private fun applyFlashMode() {
        imageCapture?.flashMode = if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun updateFlashIcon() {
        viewBinding.btnFlash.setImageResource(if (flashEnabled) R.drawable.flash_on else R.drawable.flash_off)
    }

    /**
     * Allows exactly one image and returns it as soon as it is tapped, with the camera entry
     * hidden.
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
                override fun onResult(result: ArrayList<LocalMedia>) {
                    val media = result.firstOrNull() ?: return
                    // Prefers availablePath. If that is empty or null, it uses realPath on API 29
                    // and above or path below, and it stops if none of these is set.
                    val sourcePath = media.availablePath?.takeIf { it.isNotEmpty() }
                        ?: (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) media.realPath else media.path)
                        ?: return
                    val sourceUri = if (sourcePath.startsWith("content://")) {
                        Uri.parse(sourcePath)
                    } else {
                        Uri.fromFile(File(sourcePath))
                    }
                    processGalleryImage(sourceUri)
                }
                override fun onCancel() {}
            })
    }

    /** 相册图与抓拍走同一条后处理管线，在后台完成。 */
    private fun processGalleryImage(sourceUri: Uri) {
        // Shows the overlay, then does the MediaStore work on the IO dispatcher and returns to the
        // main thread for the toast and thumbnail.
        showSavingOverlay(true)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        lifecycleScope.launch {
            val resultUri = withContext(Dispatchers.IO) {
                try {
                    // Without DP the effect is written over the given uri, so the picked image is
                    // first copied into a new entry and the original stays untouched.
                    val target = if (dpIsCheck) sourceUri else insertNewImageUri("ccd_$timestamp.jpg") ?: return@withContext null
                    // The copy happens only when a new entry was created. In DP mode the picked
                    // uri itself is handed to postProcessPhoto.
                    if (target != sourceUri) contentResolver.openInputStream(sourceUri)?.use { input ->
                        contentResolver.openOutputStream(target)?.use { input.copyTo(it) }
                    }
                    // Gallery images are not cropped, because there is no capture-time frame
                    // geometry for them.
                    postProcessPhoto(target, null, timestamp)
                } catch (e: Exception) {
                    // A failure in the insert, the copy or the processing becomes null and leads
                    // to the failure toast. The overlay is closed in both outcomes.
                    null
                }
            }
            showSavingOverlay(false)
            if (resultUri != null) {
                Toast.makeText(this@DQSActivity, "保存成功", Toast.LENGTH_SHORT).show()
                loadThumbIntoPreview(resultUri)
            } else {
                Toast.makeText(this@DQSActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Checks only the CAMERA permission; storage access goes through MediaStore.
     */
    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera starts only when the first result for this request code is a grant. Every
        // other outcome shows the toast and closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startCamera()
        else { Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_LONG).show(); finish() }
    }

    /**
     * The query runs on the IO dispatcher and the Glide load on the main thread. When nothing
     * matches, the thumbnail view is left unchanged.
     */
    private fun loadLatestCcdThumb() {
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) { queryLatestCcdImage() }
            uri?.let { loadThumbIntoPreview(it) }
        }
    }

    private fun loadThumbIntoPreview(uri: Uri) {
        Glide.with(this).load(uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbCornerRadiusPx)))
            .into(viewBinding.thumbPreview)
    }

    private fun queryLatestCcdImage(): Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?"
        // In SQL LIKE the underscore is a one-character wildcard, so the pattern matches any name
        // that starts with "ccd" followed by at least one character. The _dqs copies match as
        // well.
        val selectionArgs = arrayOf("ccd_%")
        // Newest first, so the cursor's first row is the most recent entry, whether it is a plain
        // capture or a _dqs copy.
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, selection, selectionArgs, sortOrder
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    /**
     * Cancels the countdown, closes the popup and releases the camera, so no capture or popup
     * outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
        popupWindow?.dismiss()
        cameraProvider?.unbindAll()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DQSActivity::class.java))
        }

        /**
         * Matched in onRequestPermissionsResult; only a grant returned for this code starts the
         * camera.
         */
        private const val REQUEST_CAMERA_PERMISSION = 103

        /** 基准焦距：1.0x 对应 28mm */
        private const val BASE_FOCAL_MM = 28f
        /** 线框模式初始默认焦距：35mm */
        private const val DEFAULT_FRAME_FOCAL_MM = 35f
    }
}
