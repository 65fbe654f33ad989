/*
 * Connects over TCP to the IP passed in the intent, sends button commands to that device, and
 * shows the H.264 video it streams back in a SurfaceView. onBaseCreate starts the connection and
 * creates the decoder. Once the surface exists, surfaceCreated starts a receive loop that reads
 * length-prefixed frames and decodes them straight onto the surface. socket, outputStream,
 * mediaCodec and isReceiving are shared between IO coroutines and the main thread.
 * stopReceivingData tears all of them down and runs from surfaceDestroyed, from the loop's finally
 * block and from onDestroy.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActControlLayoutBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.ToastUtil
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BeControlActivity : LibBaseActivity() {

    companion object {
        private const val VIDEO_WIDTH = 1280
        private const val VIDEO_HEIGHT = 720
        /**
         * Puts the extras under the keys "IP", "TYPE" and "NAME", which onBaseCreate reads back.
         */
        fun startActivity(context: Context, name: String, ip: String, type: Int) {
            val intent = Intent(context, BeControlActivity::class.java)
            intent.putExtra("IP", ip)
            intent.putExtra("TYPE", type)
            intent.putExtra("NAME", name)
            context.startActivity(intent)
        }
    }

    private var ip = ""

    /**
     * Read from the intent with a default of 0; in this class it is only logged.
     */
    private var type: Int = 0

    lateinit var viewBinding: ActControlLayoutBinding

    /**
     * Assigned on an IO coroutine by connectToServer and set back to null by stopReceivingData, so
     * every reader null-checks it.
     */
    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    /**
     * The receive loop joins this job, so it only opens the input stream after the connection
     * attempt has finished, whether it succeeded or failed.
     */
    private var connectJob: Job? = null

    private var mediaCodec: MediaCodec? = null
    private var format: MediaFormat? = null

    /**
     * Loop condition for startReceivingData. A read that is blocked does not see it change;
     * closing the socket is what interrupts that read.
     */
    private var isReceiving = false


    override fun getLayoutId(): View {
        viewBinding = ActControlLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }


    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        // If the extra is missing, Kotlin's toString on a null String yields the text "null", and
        // the connection attempt then fails into the IOException branch.
        ip = intent.getStringExtra("IP").toString()
        type = intent.getIntExtra("TYPE", 0)
        val name = intent.getStringExtra("NAME").toString()
        viewBinding.phoneName.text = name
        LogUtils.e("type===${type}")
        // The connection and the decoder are prepared here, before the surface exists, so
        // surfaceCreated only has to configure and start the decoder.
        connectToServer(ip)
        // 初始化 MediaCodec
        mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        // 设置 SurfaceView 的 Surface
        viewBinding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // When the surface is created again after surfaceDestroyed, the socket has been
                // nulled, so a new connection is made. Checking whether the job is still active
                // avoids starting a second connection while the first is pending.
                if (connectJob?.isActive != true && socket == null) connectToServer(ip)
                // stopReceivingData releases and nulls the decoder, so a fresh instance is needed
                // each time the surface comes back.
                if (mediaCodec == null) mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                startReceivingData()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                stopReceivingData()
            }
        })
        viewBinding.btnTakePicture.setOnClickListener {
            sendCommand(1)
        }
    }

    private fun connectToServer(ip: String) {
        connectJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Blocks on the IO dispatcher until connected. An unreachable or unresolvable host
                // surfaces as an IOException in the catch below.
                socket = Socket(ip, Constants.port)
                outputStream = socket?.getOutputStream()  // 获取输出流
                LogUtils.e("连接成功")

                launch(Dispatchers.Main) {
                    viewBinding.typeText.setText("已连接")
                    viewBinding.typeText.setTextColor(
                        ContextCompat.getColor(
                            mContext, R.color.green
                        )
                    )
                }
            } catch (e: IOException) {
                LogUtils.e("连接失败: ${e.message}")
                launch(Dispatchers.Main) {
                    viewBinding.typeText.setText("连接失败")
                    viewBinding.typeText.setTextColor(
                        ContextCompat.getColor(
                            mContext, R.color.red
                        )
                    )
                    ToastUtil.showShort(mContext, "连接失败: ${e.message}")
                }
            }
        }
    }

    private fun sendCommand(command: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Copies the field into a local so the null check and the write use the same
                // stream, even if stopReceivingData clears the field meanwhile.
                val outputStream = this@BeControlActivity.outputStream // 在 IO 线程中获取 outputStream
                if (outputStream != null) {
                    // 发送指令
                    val byteBuffer = ByteBuffer.allocate(4)
                    // ByteBuffer is big-endian by default, so command 1 is sent as bytes 00 00 00
                    // 01.
                    byteBuffer.putInt(command)  // 将 Int 转换为 4 字节
                    outputStream.write(byteBuffer.array())   // 发送字节数组
                    outputStream.flush()  // 刷新缓冲区
                    LogUtils.e("发送指令: $command")

                    // 切换到主线程更新 UI（如 Toast）
                    launch(Dispatchers.Main) {
                        ToastUtil.showShort(mContext, "指令已发送: $command")
                    }
                } else {
                    LogUtils.e("OutputStream 未初始化，无法发送指令")
                    // 切换到主线程更新 UI（如 Toast）
                    launch(Dispatchers.Main) {
                        ToastUtil.showShort(mContext, "未连接到客户端，无法发送指令")
                    }
                }
            } catch (e: IOException) {
                LogUtils.e("发送指令失败: ${e.message}")
                // 切换到主线程更新 UI（如 Toast）
                launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "发送指令失败: ${e.message}")
                }
            }
        }
    }


    private fun startReceivingData() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // configure must come before start. Binding the decoder to the surface lets
                // releaseOutputBuffer(..., true) render frames without copying them.
                format = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT)
                mediaCodec?.configure(format, viewBinding.surfaceView.holder.surface, null, 0)
                mediaCodec?.start()
                isReceiving = true

                // If the connection failed, socket stays null, inputStream is null, and the loop
                // exits at once, leading to teardown in finally.
                connectJob?.join()
                val inputStream: InputStream? = socket?.getInputStream()
                val lengthBytes = ByteArray(4) // 按int 32bit接收

                while (isReceiving) {
                    if (inputStream == null) break
                    // 从流中读取长度字段
                    var bytesRead = 0
                    // Keeps reading until all four header bytes have arrived. A negative return
                    // means end of stream and leaves bytesRead short.
                    while (bytesRead < 4) {
                        val n = inputStream.read(lengthBytes, bytesRead, 4 - bytesRead)
                        if (n < 0) break
                        bytesRead += n
                    }
                    // The header may arrive over several reads. -1 at end of stream ends
                    // receiving.
                    if (bytesRead != 4) {
                        LogUtils.e("读取长度失败，bytesRead=$bytesRead")
                        break
                    }
                    // 解析长度值
                    val length = ByteBuffer.wrap(lengthBytes).int
                    // Accepts lengths from 1 to 1048576. On rejection no payload bytes are
                    // consumed, and the next four bytes are read as a new header.
                    if (length <= 0 || length > 1024 * 1024) { // 长度限制，防止异常数据导致 OOM
                        LogUtils.e("无效的帧长度: $length")
                        continue
                    }
                    // 读取完整的帧数据
                    val frameData = ByteArray(length)
                    var totalBytesRead = 0
                    // If the stream ends mid-frame, totalBytesRead stays below length and the
                    // partial frame is dropped. The next header read then hits end of stream and
                    // stops the loop.
                    while (totalBytesRead < length) {
                        val read =
                            inputStream.read(frameData, totalBytesRead, length - totalBytesRead)
                        if (read < 0) {
                            LogUtils.e("读取帧数据失败")
                            break
                        }
                        totalBytesRead += read
                    }
                    if (totalBytesRead == length) {
                        // Hides the placeholder text once any complete frame has arrived; this is
                        // posted to the main thread for every frame.
                        launch(Dispatchers.Main) {
                            viewBinding.noDataText.visibility = View.GONE
                        }
                        val inputBufferIndex =
                            mediaCodec?.dequeueInputBuffer(10000) ?: -1
                        if (inputBufferIndex >= 0) {
                            val inputBuffer: ByteBuffer? =
                                mediaCodec?.getInputBuffer(inputBufferIndex)
                            inputBuffer?.clear()
                            inputBuffer?.put(frameData, 0, length)
                            mediaCodec?.queueInputBuffer(
                                inputBufferIndex,
                                0,
                                length,
                                System.nanoTime() / 1000,
                                0
                            )
                        }
                        // At most one decoded frame is drained per frame received, again with a
                        // 10000 microsecond timeout. Output that is not ready yet is picked up on
                        // a later pass.
                        val bufferInfo = MediaCodec.BufferInfo()
                        val outputBufferIndex = mediaCodec?.dequeueOutputBuffer(bufferInfo, 10000) ?: -1
                        if (outputBufferIndex >= 0) {
                            // 渲染到 Surface
                            mediaCodec?.releaseOutputBuffer(outputBufferIndex, true)
                        }
                    }
                }
            } catch (e: Exception) {
                // Also reached when stopReceivingData closes the socket under a blocked read, or
                // releases the decoder while this loop is still using it.
                LogUtils.e("接收数据失败: ${e.message}", e)
                launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "接收数据失败: ${e.message}")
                }
            } finally {
                // Runs on every exit path: a short header, end of stream, a missing socket, or an
                // exception.
                stopReceivingData()
            }
        }
    }


    /**
     * Can be called several times and from either thread. After the first call the fields are
     * null, so later calls do nothing except log.
     */
    private fun stopReceivingData() {
        isReceiving = false
        try {
            // Closing the socket is what unblocks a read waiting in the receive loop.
            socket?.close()
            outputStream?.close()
            LogUtils.d("停止接收数据，关闭 Socket 和 MediaCodec")
        } catch (e: IOException) {
            LogUtils.e("关闭资源失败: ${e.message}")
        } finally {
            // Kept in finally so the decoder is released even if closing a stream throws. Setting
            // it to null tells surfaceCreated to build a new decoder.
            mediaCodec?.release()
            mediaCodec = null
            socket = null
            outputStream = null
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where the activity is destroyed without surfaceDestroyed having already
        // cleaned up.
        stopReceivingData()
    }

}
