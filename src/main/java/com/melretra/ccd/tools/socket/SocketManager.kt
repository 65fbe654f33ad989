/*
 * Runs a one-client TCP server: startServer waits for a client on Constants.port, keeps that
 * connection's streams and starts a reader thread. Outgoing frames are written by sendFrame as a
 * 4-byte big-endian length followed by the bytes. Each incoming 4-byte big-endian integer goes to
 * the command listener. disconnect closes everything and clears the listener.
 */
package com.melretra.ccd.tools.socket

import android.content.Context
import android.content.Intent
import com.apkfuns.logutils.LogUtils
import com.melretra.ccd.tools.Constants
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SocketManager {

    var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null

    private var isReceivingCommands = false
    var onServerStarted: (() -> Unit)? = null
    private var commandListener: ((Int) -> Unit)? = null


    /**
     * Runs on the IO dispatcher and returns true once a client is accepted. On an IOException it
     * broadcasts a RECORDING_FAILED intent carrying the message and returns false. Only one client
     * is served, because the listening socket is closed right after accept.
     */
    suspend fun startServer(context: Context): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            val serverSocket = ServerSocket(Constants.port)
            LogUtils.e("SocketManager", "等待客户端连接...")
            socket = serverSocket.accept()
            serverSocket.close()
            LogUtils.e("SocketManager", "客户端已连接：${socket?.remoteSocketAddress}")

            outputStream = socket?.getOutputStream()
            inputStream = socket?.getInputStream()

            // The reader thread starts before onServerStarted runs, so commands may arrive before
            // that callback finishes.
            startCommandListener()
            onServerStarted?.invoke()
            true
        } catch (e: IOException) {
            LogUtils.e("SocketManager", "连接服务器失败: ${e.message}")
            context.sendBroadcast(
                Intent("com.camfashion.thw.RECORDING_FAILED")
                    .putExtra("error", "Socket 连接失败: ${e.message}")
            )
            false
        }
    }


    /**
     * 发送一帧数据到客户端：先写 4 字节大端长度，再写帧字节
     */
    fun sendFrame(byteArray: ByteArray, length: Int) {
        if (outputStream == null) {
            LogUtils.e("SocketManager", "未连接到服务器，无法发送帧")
            return
        }
        try {
            // For length 1000 the header is 00 00 03 E8. Only the first length bytes of byteArray
            // are then written, so length must not exceed its size.
            val lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(length).array()
            outputStream?.write(lengthBytes)
            outputStream?.write(byteArray, 0, length)
            outputStream?.flush()
        } catch (e: IOException) {
            LogUtils.e("SocketManager", "发送帧失败: ${e.message}")
            // A failed write tears down the whole connection, including the command reader.
            disconnect()
        }
    }

    fun setCommandListener(listener: (Int) -> Unit) {
        commandListener = listener
    }

    private fun startCommandListener() {
        isReceivingCommands = true

        Thread {
            try {
                val input = inputStream ?: return@Thread
                val buffer = ByteArray(4)

                while (isReceivingCommands && !Thread.currentThread().isInterrupted) {
                    var bytesRead = 0
                    // read may return fewer bytes than requested, so this loops until 4 bytes
                    // arrive or the stream ends (n < 0).
                    while (bytesRead < 4) {
                        val n = input.read(buffer, bytesRead, 4 - bytesRead)
                        if (n < 0) break
                        bytesRead += n
                    }
                    if (bytesRead != 4) {
                        LogUtils.e("SocketManager", "读取指令失败，bytesRead=$bytesRead")
                        break
                    }
                    // ByteBuffer reads big-endian by default, matching the frame header format.
                    val command = ByteBuffer.wrap(buffer).int
                    LogUtils.e("收到指令: $command")
                    // The listener runs on this reader thread, not on the caller's thread.
                    commandListener?.invoke(command)
                }

            } catch (e: IOException) {
                LogUtils.e("SocketManager", "接收指令失败: ${e.message}")
            } finally {
                isReceivingCommands = false
            }
        }.start()
    }


    fun disconnect() {
        // Clearing the flag stops the reader loop. Closing the socket's input stream also ends a
        // blocked read with an exception.
        isReceivingCommands = false

        try {
            inputStream?.close()
            outputStream?.flush()
            outputStream?.close()
            socket?.close()
            LogUtils.e("SocketManager", "Socket 连接已关闭")
        } catch (e: IOException) {
            LogUtils.e("SocketManager", "关闭 Socket 失败: ${e.message}")
        } finally {
            socket = null
            outputStream = null
            inputStream = null
            // The listener is dropped here, so it must be set again for the next connection.
            commandListener = null
        }
    }

    fun isConnected(): Boolean {
        return socket?.isConnected == true && !socket!!.isClosed
    }
}
