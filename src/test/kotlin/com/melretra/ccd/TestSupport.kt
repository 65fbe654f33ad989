package com.melretra.ccd

import android.os.Looper
import android.provider.Settings

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.Properties

/**
 * The stand-in API server (stubs/server/ApiServer.java), started once per test JVM on a free
 * loopback port; RequestClient reads its address from the system property ccd.api.base.
 * Robolectric may load this class in several sandboxes, so the JVM-wide system properties say
 * whether it already runs.
 */
object TestServer {
    val state: File
    val log: File

    init {
        if (System.getProperty("ccd.test.state") == null) {
            val port = ServerSocket(0).use { it.localPort }
            val state = File("target/api-state-$port").apply { deleteRecursively(); mkdirs() }
            val log = File(state, "server.log")
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "stubs/server/ApiServer.java", "$port", state.path)
                .redirectErrorStream(true).redirectOutput(log).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val end = System.currentTimeMillis() + 60_000
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(process.isAlive && System.currentTimeMillis() < end) { "ApiServer did not start: ${log.readText()}" }
                Thread.sleep(100)
            }
            System.setProperty("ccd.test.state", state.path)
            System.setProperty("ccd.api.base", "http://127.0.0.1:$port/api/")
        }
        state = File(System.getProperty("ccd.test.state"))
        log = File(state, "server.log")
    }

    /** The last verification code the server wrote to its log for this account and scene. */
    fun code(account: String, scene: String): String =
        log.readLines().last { it.startsWith("CODE $scene $account ") }.substringAfterLast(' ')

    /** What only a test may do: mark an order paid in the server's store. */
    fun markPaid(orderNo: String) {
        val file = File(state, "orders.properties")
        val orders = Properties().apply { file.reader().use { load(it) } }
        orders.setProperty(orderNo, orders.getProperty(orderNo).replace("|unpaid", "|paid"))
        file.writer().use { orders.store(it, null) }
    }
}

/** Gives the device an ANDROID_ID, which MathUtils.getBlueId reads. */
fun setDeviceId(id: String = "test-device") {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
}

/** Runs the main looper until the condition holds, as answers from the server arrive on it. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The text of the last toast: ToastUtil shows its text in a custom TextView. */
fun latestToast(): String? = (org.robolectric.shadows.ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text?.toString()
