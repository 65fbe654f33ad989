/*
 * Runs the sharing side of a screen session. On creation it reuses or creates the shared
 * SocketManager, registers a Wi-Fi service, starts a socket server in a coroutine, and listens for
 * two local broadcasts. The start button asks the system for screen-capture consent. A granted
 * result starts and binds ScreenRecordingService with the consent data, and the connection
 * callback hands the shared SocketManager to the service. A failure broadcast, a command
 * broadcast, a refused consent after an earlier bind, and destruction all lead to
 * stopScreenRecordingService, which stops recording, unbinds and clears the holder's
 * SocketManager.
 */
package com.melretra.ccd.ui.activitys

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActBeControlLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.WiFiTools
import com.melretra.ccd.tools.socket.ScreenRecordingService
import com.melretra.ccd.tools.socket.SocketManager
import com.melretra.ccd.tools.socket.SocketManagerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BeControlledActivity : LibBaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, BeControlledActivity::class.java))
        }
    }

    private lateinit var viewBinding: ActBeControlLayoutBinding
    /**
     * Set only between onServiceConnected and onServiceDisconnected. Because the stop path uses a
     * safe call, stopping before the connection arrives skips stopRecording but still unbinds.
     */
    private var screenRecordingService: ScreenRecordingService? = null
    /**
     * Becomes true as soon as bindService returns true, before the callback arrives, so a stop
     * issued in between still calls unbindService.
     */
    private var isServiceBound = false


    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast expects the bound service to return ScreenRecordingBinder; any other
            // IBinder throws ClassCastException here.
            val binder = service as ScreenRecordingService.ScreenRecordingBinder
            screenRecordingService = binder.getService()
            // 设置 SocketManager
            SocketManagerHolder.socketManager?.let { screenRecordingService?.setSocketManager(it) }
            isServiceBound = true
            LogUtils.e("服务已连接")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            screenRecordingService = null
            isServiceBound = false
            LogUtils.e("服务已断开")
        }
    }

    // BroadcastReceiver 监听录制失败和命令接收状态
    private val recordingFailedReceiver = object : BroadcastReceiver() {
        // Only the two actions added to the filter in onBaseCreate reach this receiver.
        override fun onReceive(context: Context?, intent: Intent?) {
            // A command from the viewer stops sharing without the failure message.
            if (intent?.action != "com.camfashion.thw.RECORDING_FAILED") return stopScreenRecordingService()
            // Falls back to the placeholder text when the broadcast carries no error extra.
            val error = intent?.getStringExtra("error") ?: "未知错误"
            // 提示用户录制失败
            showToast("录制失败: $error")
            LogUtils.e("录制失败: $error")

            // 停止服务
            stopScreenRecordingService()
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // 将当前Activity压入栈
        ActivityManager.addActivity(this)
        ImmersionBar.with(this@BeControlledActivity).init()
        // 设置状态栏
        setStatusBar()

        //标题栏
        viewBinding.baseLayout.baseTitleText.text = "开启屏幕共享"
        viewBinding.baseLayout.baseTitleText.textSize=18f
        viewBinding.baseLayout.baseBackClick.setImageResource(R.drawable.ic_return)
        viewBinding.baseLayout.baseBackClick.setOnClickListener { finish() }

        // Reuses a SocketManager already held in SocketManagerHolder, or else creates one and
        // stores it, so onServiceConnected and the stop path see the same instance.
        val socketManager =
            SocketManagerHolder.socketManager ?: SocketManager().also {
                SocketManagerHolder.socketManager = it
            }

        // 在协程中注册 Wi-Fi 服务并启动 Socket 服务器
        lifecycleScope.launch {
            WiFiTools.registerService(mContext)
            val serverStarted = socketManager.startServer(this@BeControlledActivity)
            if (serverStarted) {
                LogUtils.e("服务器启动成功")
            } else {
                LogUtils.e("服务器启动失败")
            }
        }

        // 注册 BroadcastReceiver
        val filter = IntentFilter().apply {
            addAction("com.camfashion.thw.RECORDING_FAILED")
            addAction("com.camfashion.thw.COMMAND_RECEIVED")
        }
        // From TIRAMISU the receiver flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(recordingFailedReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(recordingFailedReceiver, filter)
        }

        viewBinding.btnStartCamera.setOnClickListener {
            requestScreenRecordingPermission()
        }
    }

    /**
     * 显示 Toast 提示
     */
    private fun showToast(message: String) {
        // Posting on Main through lifecycleScope lets callers on any thread show a toast. Nothing
        // is shown once the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(this@BeControlledActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestScreenRecordingPermission() {
        val mediaProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val intent = mediaProjectionManager.createScreenCaptureIntent()
        // onActivityResult matches request code 1 to recognise the consent reply.
        startActivityForResult(intent, 1)
        LogUtils.d("请求屏幕录制权限")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        if (requestCode == 1) {
            // A dismissed consent dialog can return a non-OK code or null data, so both checks
            // guard the service start.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 用户同意授权，启动服务并传递授权信息
                startScreenRecordingService(resultCode, data)
            } else {
                // 用户拒绝授权，提示错误
                showToast("屏幕录制权限被拒绝或数据无效")
                LogUtils.e("权限请求失败，resultCode=$resultCode, data=$data")
                // 停止可能已启动的服务
                if (isServiceBound) stopScreenRecordingService()
            }
        }
    }

    /**
     * 启动 ScreenRecordingService 并绑定
     */
    private fun startScreenRecordingService(resultCode: Int, data: Intent) {
        // The consent result code and data reach the service as these two extras.
        val intent = Intent(this, ScreenRecordingService::class.java).apply {
            putExtra("mediaProjectionResultCode", resultCode)
            putExtra("mediaProjectionData", data)
        }
        // startService keeps the service running apart from the binding, and bindService with
        // BIND_AUTO_CREATE then delivers the binder to serviceConnection.
        startService(intent)
        LogUtils.d("服务绑定请求已发送")
        val bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (bound) isServiceBound = true
        // After a failed bind, the shared SocketManager is disconnected and dropped, so the next
        // onBaseCreate builds a fresh one.
        if (!bound) {
            LogUtils.e("绑定服务失败")
            showToast("无法绑定屏幕录制服务")
            SocketManagerHolder.socketManager?.disconnect()
            SocketManagerHolder.socketManager = null
        }
    }

    /**
     * 停止 ScreenRecordingService
     */
    private fun stopScreenRecordingService() {
        if (isServiceBound) {
            try {
                // 先停止录制，再解绑定服务
                screenRecordingService?.stopRecording()
                unbindService(serviceConnection)
                isServiceBound = false
                SocketManagerHolder.socketManager?.disconnect()
                SocketManagerHolder.socketManager = null
                LogUtils.d("服务已解绑")
            } catch (e: IllegalArgumentException) {
                LogUtils.e("解绑服务失败: ${e.message}")
            }
        } else {
            LogUtils.d("服务未绑定，无需解绑")
        }
        // Runs whether or not a service was bound, so every stop ends the socket connection and
        // empties the holder.
        SocketManagerHolder.socketManager?.disconnect()
        SocketManagerHolder.socketManager = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止录制和解绑服务
        stopScreenRecordingService()

        // 解除广播接收器
        try {
            unregisterReceiver(recordingFailedReceiver)
            // Sits after unregisterReceiver in the same try block, so it runs only if that call
            // succeeds.
            WiFiTools.unregisterService()
        } catch (e: IllegalArgumentException) {
            LogUtils.e("取消注册广播接收器失败: ${e.message}")
        }
    }

    // 重写 getLayoutId
    override fun getLayoutId(): View {
        // onBaseCreate reads viewBinding, so this method must already have set it by then.
        viewBinding = ActBeControlLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
