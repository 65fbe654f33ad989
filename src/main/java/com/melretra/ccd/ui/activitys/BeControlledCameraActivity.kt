/*
 * Runs the phone as a camera that another device drives over a socket: it previews the back camera
 * on a SurfaceView, saves JPEG stills to the gallery and streams H.264 video to the connected
 * peer. The camera opens when the preview surface is created, and onOpened builds a preview
 * session that includes the still-image reader. Once the socket server reports it has started,
 * startStreaming replaces that session with one that also feeds a MediaCodec input surface. A
 * coroutine then drains the encoder and writes each output buffer to the socket behind a length
 * prefix. Peer commands and toolbar buttons share the capture and stop paths, all reading the same
 * cameraDevice, captureSession, mediaCodec and isStreaming fields.
 */
package com.melretra.ccd.ui.activitys

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ExifInterface
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActBeControlCameraLayoutBinding
import com.melretra.ccd.tools.WiFiTools
import com.melretra.ccd.tools.socket.SocketManager
import com.melretra.ccd.tools.socket.SocketManagerHolder

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * viewBinding is only assigned in getLayoutId, so every view access in onBaseCreate depends on
 * that method having run first.
 */
class BeControlledCameraActivity : LibBaseActivity() {
    private lateinit var viewBinding: ActBeControlCameraLayoutBinding;
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private lateinit var cameraManager: CameraManager
    private lateinit var imageReader: ImageReader
    @Volatile
    private var isStreaming = false

    /**
     * Set together with codecInputSurface by initEncoder and cleared together by releaseEncoder;
     * stopStreaming checks it to tell whether an encoder still needs releasing.
     */
    private var mediaCodec: MediaCodec? = null
    /**
     * Added as a repeating-request target only while isStreaming is true, so preview-only sessions
     * never reference it.
     */
    private var codecInputSurface: Surface? = null

    /**
     * Reuses the instance in SocketManagerHolder if there is one, otherwise creates one and stores
     * it there; stopStreaming and onDestroy clear the holder so a later activity builds a new one.
     */
    private val socketManager: SocketManager by lazy {
        SocketManagerHolder.socketManager ?: SocketManager().also {
            SocketManagerHolder.socketManager = it
        }
    }

    /**
     * Callbacks run on the main looper because openCamera is called from surfaceCreated with a
     * null handler; on disconnect or error the device is closed and nulled so later ?. calls
     * become no-ops.
     */
    private val previewStateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            startPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraDevice = null
        }
    }

    private var isGridOverlay = false
    private var isExposure = false
    /**
     * Seekbar progress minus 10, e.g. progress 13 gives +3; still captures reuse it so photos
     * match the preview exposure.
     */
    private var currentExposureCompensation = 0
    /**
     * Cycled OFF to AUTO to ON and back to OFF by the flash button.
     */
    private var isFlashEnabled: FlashMode = FlashMode.OFF

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        viewBinding.topLayout.superLayout.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.black
            )
        )
        viewBinding.topLayout.baseBackClick.setImageResource(R.drawable.ic_return_white)
        viewBinding.topLayout.placeholderImage1.setImageResource(R.drawable.ic_wangge)
        viewBinding.topLayout.placeholderImage2.setImageResource(R.drawable.ic_guang)
        viewBinding.topLayout.placeholderImage3.setImageResource(R.drawable.ic_shanguangdeng_nor)
        viewBinding.topLayout.baseBackClick.setOnClickListener {
            finish()
        }
        viewBinding.topLayout.placeholderImage1.setOnClickListener {
            isGridOverlay = !isGridOverlay
            viewBinding.gridOverlay.visibility = if (isGridOverlay) View.VISIBLE else View.GONE
        }
        viewBinding.topLayout.placeholderImage2.setOnClickListener {
            isExposure = !isExposure
            viewBinding.seekbar.visibility = if (isExposure) View.VISIBLE else View.GONE
        }

        viewBinding.topLayout.placeholderImage3.setOnClickListener {
            // 切换闪光灯模式
            isFlashEnabled = when (isFlashEnabled) {
                FlashMode.AUTO -> FlashMode.ON
                FlashMode.ON -> FlashMode.OFF
                FlashMode.OFF -> FlashMode.AUTO
            }
            // Rebuilds the repeating request and swaps the icon, so the new mode takes effect in
            // the live preview at once.
            updateFlashMode()
        }
        viewBinding.takePictureClick.setOnClickListener {
            captureStillPicture()
        }
        setStatusBar()
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Service registration and server start run on IO; the started callback waits one second,
        // then on main only starts streaming if a camera is open and no stream is running.
        lifecycleScope.launch(Dispatchers.IO) {
            // 拍摄端注册服务
            WiFiTools.registerService(mContext)
            // Assigned before startServer so the callback is already in place when the server
            // reports it has started.
            socketManager.onServerStarted = {
                lifecycleScope.launch(Dispatchers.IO) {
                    // 延迟1秒后在主线程开始推流
                    delay(1000)
                    launch(Dispatchers.Main) {
                        if (cameraDevice != null && !isStreaming) {
                            startStreaming()
                        }
                    }
                }
            }
            socketManager.startServer(this@BeControlledCameraActivity)
        }
        // surfaceCreated opens the camera so the preview surface exists before any session is
        // built; surfaceDestroyed calls stopStreaming, which closes the camera even when nothing
        // is streaming.
        viewBinding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                openCameraForPreview()
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                stopStreaming()
            }
        })
        viewBinding.seekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 maps to -10 and progress 10 to 0 compensation steps.
                currentExposureCompensation = progress - 10
                setExposureCompensation(currentExposureCompensation)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Commands are posted to the UI thread, so they run on the same thread as the button
        // clicks that call the same methods.
        socketManager.setCommandListener { command ->
            runOnUiThread {
                handleCommand(command)
            }
        }
    }

    override fun getLayoutId(): View {
        viewBinding = ActBeControlCameraLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    private fun setupImageReader() {
        // 1280x720 JPEG with at most two images held at once; the listener runs on the main
        // looper, so decoding and saving happen on the UI thread.
        imageReader = ImageReader.newInstance(1280, 720, ImageFormat.JPEG, 2)
        imageReader.setOnImageAvailableListener({ reader ->
            val image = reader.acquireNextImage()
            image?.let {
                saveImageToGallery(it)
                it.close()
            }
        }, Handler(Looper.getMainLooper()))
    }

    /**
     * The reader is created lazily, but a capture only reaches it if its surface belongs to the
     * current session; both session builders include it. If captureSession is null nothing runs,
     * and if only cameraDevice is null the !! throws and the catch shows the failure toast.
     */
    private fun captureStillPicture() {
        try {
            if (!::imageReader.isInitialized) {
                setupImageReader()
            }
            val captureRequest =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)?.apply {
                    addTarget(imageReader.surface)
                    set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
                    set(
                        CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        currentExposureCompensation
                    )
                    set(CaptureRequest.JPEG_ORIENTATION, 90)
                    // AUTO uses the auto-exposure flash mode, while ON and OFF switch the torch
                    // through FLASH_MODE instead.
                    when (isFlashEnabled) {
                        FlashMode.AUTO -> set(
                            CaptureRequest.CONTROL_AE_MODE,
                            CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH
                        )

                        FlashMode.ON -> set(
                            CaptureRequest.FLASH_MODE,
                            CameraMetadata.FLASH_MODE_TORCH
                        )

                        FlashMode.OFF -> set(
                            CaptureRequest.FLASH_MODE,
                            CameraMetadata.FLASH_MODE_OFF
                        )
                    }
                }
            // The completion toast means the capture finished, not that the file is saved; the
            // JPEG arrives separately through the ImageReader listener.
            captureSession?.capture(captureRequest!!.build(), object :
                CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    super.onCaptureCompleted(session, request, result)
                    showToast("拍照完成")
                }
            }, null)

        } catch (e: Exception) {
            showToast("拍照失败: ${e.message}")
        }
    }

    /**
     * Copies the JPEG bytes from the single plane, decodes them, rotates by the EXIF tag and
     * re-encodes at quality 100 into a new MediaStore entry.
     */
    private fun saveImageToGallery(image: Image) {
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)

        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // 旋转处理
        val rotation = when (ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )) {
            // For ROTATE_90 the matrix turns the image 90 degrees clockwise, so a 1280x720 decode
            // becomes 720x1280 in createBitmap.
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        val matrix = Matrix().apply {
            postRotate(rotation)
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // Names have one-second resolution, e.g. IMG_ followed by date, underscore and time
        // digits.
        val fileName = "IMG_${
            SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.getDefault()
            ).format(Date())
        }.jpg"

        // 插入到媒体库
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM") // 直接保存到 DCIM
        }
        // insert returns null if the row cannot be created; then nothing is written, and use
        // closes the stream after compressing.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // 写 Bitmap 到输出流
        uri?.let {
            contentResolver.openOutputStream(it)?.use { out ->
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out)
            }
        }
    }

    /**
     * Replaces the whole repeating request: the preview surface is always a target and the encoder
     * surface only while streaming, so video keeps flowing after a change.
     */
    private fun setExposureCompensation(compensation: Int) {
        try {
            val captureRequest =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)?.apply {
                    addTarget(viewBinding.surfaceView.holder.surface)
                    if (isStreaming) codecInputSurface?.let { addTarget(it) }
                    set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
                    set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, compensation)
                }
            // If captureSession is null the request is never built; with a session but no device
            // the !! throws into the catch below.
            captureSession?.setRepeatingRequest(captureRequest!!.build(), null, null)
        } catch (e: Exception) {
            showToast("设置曝光度失败: ${e.message}")
        }
    }

    /**
     * Picks the first back-facing camera, else the first id; an empty id list or a missing
     * permission throws and ends in the failure toast. Sensor orientation is only logged.
     */
    private fun openCameraForPreview() {
        try {
            // 找到后置摄像头
            val cameraId = cameraManager.cameraIdList.firstOrNull {
                val facing =
                    cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING)
                facing == CameraCharacteristics.LENS_FACING_BACK
            } ?: cameraManager.cameraIdList.first()

            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            val sensorOrientation =
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
            LogUtils.e("拍摄端：=$sensorOrientation")

            // 打开摄像头
            cameraManager.openCamera(cameraId, previewStateCallback, null)
        } catch (e: Exception) {
            showToast("打开摄像头失败: ${e.message}")
        }
    }

    /**
     * The session holds both the preview and reader surfaces so stills need no reconfiguration;
     * the repeating request targets only the preview, so the reader receives frames only from
     * explicit captures.
     */
    private fun startPreviewSession() {
        val surface = viewBinding.surfaceView.holder.surface
        if (!::imageReader.isInitialized) {
            setupImageReader()  // 初始化 ImageReader
        }
        val surfaces = listOf(surface, imageReader.surface)
        cameraDevice?.createCaptureSession(
            surfaces,
            object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    val previewRequest =
                        cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                            .apply {
                                addTarget(surface)
                                set(
                                    CaptureRequest.CONTROL_MODE,
                                    CameraMetadata.CONTROL_MODE_AUTO
                                )
                            }
                    session.setRepeatingRequest(previewRequest.build(), null, null)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    showToast("配置预览失败")
                }
            },
            null
        )
    }


    // 设置闪光灯模式
    private fun updateFlashMode() {
        try {
            // The camera icon is set inside apply, so with no open camera the ?: return leaves
            // both the request and the icon unchanged.
            val captureRequest =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)?.apply {
                    addTarget(viewBinding.surfaceView.holder.surface)
                    if (isStreaming) codecInputSurface?.let { addTarget(it) }
                    when (isFlashEnabled) {
                        FlashMode.AUTO -> {
                            set(
                                CaptureRequest.CONTROL_AE_MODE,
                                CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH
                            )
                            viewBinding.topLayout.placeholderImage3.setImageResource(R.drawable.ic_shanguangdeng_zidong)
                        }

                        FlashMode.ON -> {
                            set(
                                CaptureRequest.FLASH_MODE,
                                CameraMetadata.FLASH_MODE_TORCH
                            )
                            viewBinding.topLayout.placeholderImage3.setImageResource(R.drawable.ic_shanguangdeng_sel)
                        }

                        FlashMode.OFF -> {
                            set(
                                CaptureRequest.FLASH_MODE,
                                CameraMetadata.FLASH_MODE_OFF
                            )
                            viewBinding.topLayout.placeholderImage3.setImageResource(R.drawable.ic_shanguangdeng_nor)
                        }
                    }
                } ?: return
            captureSession?.setRepeatingRequest(captureRequest.build(), null, null)
        } catch (e: Exception) {
            showToast("设置闪光灯模式失败: ${e.message}")
        }
    }

    // 开始推流
    private fun startStreaming() {
        // Guards against a second encoder and session while one stream is already running.
        if (isStreaming) return
        try {
            // The encoder is built first because its input surface must exist before the session
            // lists it.
            initEncoder()
            val surface = viewBinding.surfaceView.holder.surface
            val surfaces = mutableListOf<Surface>()
            codecInputSurface?.let { surfaces.add(it) }
            surfaces.add(surface)
            surfaces.add(imageReader.surface)

            // Creating a session closes the preview session built by startPreviewSession;
            // captureSession is replaced in onConfigured.
            cameraDevice?.createCaptureSession(
                surfaces,
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session
                        val previewRequest =
                            cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                                codecInputSurface?.let { addTarget(it) }
                                addTarget(surface)
                                set(
                                    CaptureRequest.CONTROL_MODE,
                                    CameraMetadata.CONTROL_MODE_AUTO
                                )
                            }
                        session.setRepeatingRequest(previewRequest.build(), null, null)

                        // The flag is set only after configuration; if configuration fails the
                        // encoder stays alive with the flag false, which is why stopStreaming also
                        // checks mediaCodec.
                        isStreaming = true
                        startEncodingLoop() // 启动编码线程
                        showToast("开始推流")
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        showToast("配置推流失败")
                    }
                },
                null
            )
        } catch (e: Exception) {
            showToast("启动推流失败: ${e.message}")
        }
    }

    private fun stopStreaming() {
        // With no stream and no encoder, only the camera needs closing and the socket is left
        // untouched.
        if (!isStreaming && mediaCodec == null) {
            closeCamera()
            return
        }
        // Cleared first so the encoding loop ends its while condition as the codec is released;
        // the loop uses ?. and a catch around codec calls.
        isStreaming = false
        closeCamera()
        releaseEncoder()
        socketManager.disconnect()
        // Clearing the holder means the next activity creates a new SocketManager instead of
        // reusing this disconnected one.
        SocketManagerHolder.socketManager = null
        showToast("停止推流")
    }

    // 处理控制端指令：1 拍照，2 停止推流
    private fun handleCommand(command: Int) {
        // 1 takes a still, 2 stops streaming and closes the socket, and any other value only shows
        // a toast.
        when (command) {
            1 -> captureStillPicture()
            2 -> stopStreaming()
            else -> showToast("收到未知指令：$command")
        }
    }

    private fun showToast(message: String) {
        // Lets camera and IO callbacks show toasts on the UI thread; once the activity is
        // destroyed the scope is cancelled and pending toasts are dropped.
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(this@BeControlledCameraActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The session is closed before its device, and both are nulled so repeated calls do nothing.
     */
    private fun closeCamera() {
        try {
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
        } catch (e: Exception) {
            LogUtils.e("关闭摄像头异常: ${e.message}")
        }
    }

    /**
     * Surface input: the camera renders frames into createInputSurface, which has to be called
     * after configure and before start.
     */
    private fun initEncoder() {
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        val format = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            VIDEO_WIDTH,
            VIDEO_HEIGHT
        ).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            // 1280x720 at 2,000,000 bits per second, 30 fps, with a key frame each second.
            setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE)
            setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FPS)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VIDEO_I_FRAME_INTERVAL)
        }
        mediaCodec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codecInputSurface = mediaCodec?.createInputSurface()
        mediaCodec?.start()
    }

    /**
     * Exceptions from stop or release are logged, and both fields are nulled either way so later
     * calls see no encoder.
     */
    private fun releaseEncoder() {
        try {
            mediaCodec?.stop()
            mediaCodec?.release()
        } catch (e: Exception) {
            LogUtils.e("释放编码器异常: ${e.message}")
        }
        mediaCodec = null
        codecInputSurface = null
    }

    /**
     * Each dequeue waits up to 10,000 microseconds; negative indices such as try-again or
     * format-changed just repeat the loop while the flag holds.
     */
    private fun startEncodingLoop() {
        lifecycleScope.launch(Dispatchers.IO) {
            val bufferInfo = MediaCodec.BufferInfo()
            try {
                while (isStreaming) {
                    val outIndex = mediaCodec?.dequeueOutputBuffer(bufferInfo, 10000) ?: -1
                    if (outIndex >= 0) {
                        val outputBuffer = mediaCodec?.getOutputBuffer(outIndex)
                        outputBuffer?.let {
                            // Every output buffer, codec-config ones included since flags are not
                            // checked, is sent as a big-endian 4-byte length then the payload; a
                            // 5000-byte frame is preceded by 00 00 13 88.
                            val data = ByteArray(bufferInfo.size)
                            it.get(data)
                            it.clear()
                            val dataSize = data.size
                            val sizeBytes = ByteBuffer.allocate(4).putInt(dataSize).array()
                            try {
                                // With no socket nothing is sent but the buffer is still released;
                                // a write failure clears isStreaming, ending the loop.
                                val outputStream = socketManager.socket?.getOutputStream()
                                outputStream?.write(sizeBytes)
                                outputStream?.write(data)
                                outputStream?.flush()
                            } catch (e: Exception) {
                                isStreaming = false
                            }
                        }
                        // Released with render false because a surface-input encoder's output is
                        // bytes, not a display surface.
                        mediaCodec?.releaseOutputBuffer(outIndex, false)
                    }
                }
            } catch (e: Exception) {
                LogUtils.e("编码线程异常: ${e.message}")
            }
        }
    }

    /**
     * stopStreaming may already have cleared the holder; the identity check disconnects only if it
     * still holds this instance. Unregister errors are ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopStreaming()
        if (SocketManagerHolder.socketManager === socketManager) {
            socketManager.disconnect()
            SocketManagerHolder.socketManager = null
        }
        try {
            WiFiTools.unregisterService()
        } catch (e: Exception) {

        }
    }

    companion object {
        /**
         * Starts this activity from any Context; only the class is set on the intent, no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, BeControlledCameraActivity::class.java))
        }

        private const val VIDEO_WIDTH = 1280
        private const val VIDEO_HEIGHT = 720
        private const val VIDEO_BITRATE = 2000000
        private const val VIDEO_FPS = 30
        private const val VIDEO_I_FRAME_INTERVAL = 1
    }

    // 枚举闪光灯模式
    enum class FlashMode {
        /**
         * Declaration order differs from the button's cycle order, which is set by the when in the
         * flash click listener.
         */
        AUTO, ON, OFF
    }
}
