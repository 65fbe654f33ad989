/*
 * Robolectric tests for the LAN remote-control screens, run over loopback against port 9999. Four
 * shadows supply what the emulator lacks. The camera device shadow gives sessions a handler. The
 * SurfaceView shadow gives holders a real Surface. The session shadow records repeating requests
 * and answers stills. The ImageReader image shadow serves `LanStillImageShadow.jpeg` as its one
 * plane. The session shadow's request lists and the JPEG are static, so `setUp` clears the lists
 * and each test sets the JPEG before it needs it. Tests open screens through `start`, peers
 * through `connectPeer` and servers through `startServer`, all recorded so `tearDown` can close
 * them.
 */
package com.melretra.ccd

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraDeviceImpl
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.projection.IMediaProjection
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.melretra.ccd.tools.socket.ScreenRecordingService
import com.melretra.ccd.tools.socket.SocketManager
import com.melretra.ccd.tools.socket.SocketManagerHolder
import com.melretra.ccd.ui.activitys.BeControlActivity
import com.melretra.ccd.ui.activitys.BeControlledActivity
import com.melretra.ccd.ui.activitys.BeControlledCameraActivity
import com.melretra.ccd.ui.activitys.ConnectActivity
import com.melretra.ccd.ui.activitys.RemoteControlActivity

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraDeviceImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNsdManager
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Enumeration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Camera2 runs a session's callbacks on the caller's looper when no handler is given; Robolectric's shadow needs one. */
@Implements(value = CameraDeviceImpl::class, isInAndroidSdk = false)
class LanCameraDeviceShadow : ShadowCameraDeviceImpl() {
    /**
     * The argument is the current thread's looper, so the call must come from a thread that has
     * one, such as the main thread here.
     */
    @Implementation(minSdk = Build.VERSION_CODES.P)
    override fun createCaptureSession(outputs: MutableList<Surface>?, callback: CameraCaptureSession.StateCallback?, handler: Handler?) {
        // A caller's handler is passed through unchanged; only a missing one is replaced.
        super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }
}

/** A device's SurfaceView holder has a Surface once surfaceCreated is called; Robolectric's has none. */
@Implements(SurfaceView::class)
class LanSurfaceViewShadow : ShadowSurfaceView() {
    /**
     * The Surface is created lazily, on first use, and stays the same for the life of the view's
     * shadow.
     */
    private val display by lazy { Surface(SurfaceTexture(0)) }
    /**
     * The holder hands out that single Surface, so the app and `surfaceCreated` in the test see
     * the same object.
     */
    private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        override fun getSurface(): Surface = display
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    /**
     * Returning the same holder here keeps the holder the app registers callbacks on identical to
     * the one the test fires them on.
     */
    override fun getFakeSurfaceHolder(): ShadowSurfaceView.FakeSurfaceHolder = holder
}

/** The sensor's side: repeating requests are kept, and a still gives every ImageReader it targets one image. */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class LanCaptureSessionShadow : ShadowCameraCaptureSessionImpl() {
    /**
     * Every repeating request is kept in order, so tests read `repeating.last()` to see the newest
     * exposure or flash setting.
     */
    @Implementation(minSdk = Build.VERSION_CODES.P)
    override fun setRepeatingRequest(request: CaptureRequest?, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        // A null request throws here instead of being stored.
        repeating += request!!
        return 1
    }

    @Implementation(minSdk = Build.VERSION_CODES.P)
    override fun capture(request: CaptureRequest?, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        // Each still is recorded so tests can check its targets or that none was taken.
        stills += request!!
        // Posting one empty canvas to each target queues one frame in every ImageReader the
        // request writes to, so the app's image-available path runs once per reader.
        for (target in request.targets) target.unlockCanvasAndPost(target.lockCanvas(null))
        return 1
    }

    /**
     * The lists are static because Robolectric creates shadow instances itself.
     * CopyOnWriteArrayList lets camera callbacks add entries while the test thread reads them.
     */
    companion object {
        val stills = CopyOnWriteArrayList<CaptureRequest>()
        val repeating = CopyOnWriteArrayList<CaptureRequest>()
    }
}

/** An ImageReader image whose single plane holds the JPEG the sensor produced ([jpeg]). */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class LanStillImageShadow : ShadowImageReader.ShadowSurfaceImage() {
    /**
     * A JPEG image has one plane with no meaningful strides, so both strides are 0 and the buffer
     * is the whole file.
     */
    @Implementation
    protected fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        // `ByteBuffer.wrap` reads the current array each time it is called, so setting `jpeg`
        // before the capture is enough.
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
    })

    /**
     * The array is empty until a test sets it; only the still test does.
     */
    companion object { var jpeg = ByteArray(0) }
}

/**
 * LAN remote control. Both ends of the link run here: the app's camera/sharing side
 * (SocketManager's server on port 9999) and its controller side (BeControlActivity), or a test peer
 * that speaks the same protocol, over 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LanSurfaceViewShadow::class, LanCameraDeviceShadow::class, LanCaptureSessionShadow::class, LanStillImageShadow::class])
class RemoteControlTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers are kept so `tearDown` can destroy them in reverse start order.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private val peers = mutableListOf<Socket>()
    private val servers = mutableListOf<SocketManager>()
    /**
     * The decoder callback adds to this list on the codec's thread while the test polls it, hence
     * the copy-on-write list.
     */
    private val decoded = CopyOnWriteArrayList<ByteArray>()

    @Before
    fun setUp() {
        // The device name becomes the NSD service name, and tests look the service up as "Test
        // phone".
        Settings.Global.putString(app.contentResolver, "device_name", "Test phone")
        // The holder is static and would otherwise carry a manager over from an earlier test.
        SocketManagerHolder.socketManager = null
        LanCaptureSessionShadow.stills.clear()
        LanCaptureSessionShadow.repeating.clear()
        // The decoder hands on what it is given, so what reached it can be checked.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output ->
            decoded += ByteArray(input.remaining()).also { input.duplicate().get(it) }
            // `duplicate` shares content but has its own position, so copying into `decoded`
            // leaves `input` unread for this `put`, which passes the same bytes on as output.
            output.put(input)
        })
    }

    @After
    fun tearDown() {
        // Each teardown runs inside `runCatching`, so one that throws does not stop the others or
        // the socket cleanup.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        peers.forEach { it.close() }
        servers.forEach { it.disconnect() }
        SocketManagerHolder.socketManager?.disconnect()
        SocketManagerHolder.socketManager = null
        // A server still waiting takes one last connection and then closes its listener.
        repeat(20) {
            try { loopback(1_000).close() } catch (e: IOException) { return }
            Thread.sleep(50)
        }
    }

    private fun loopback(timeoutMs: Int) = Socket().apply { connect(InetSocketAddress("127.0.0.1", PORT), timeoutMs) }

    /**
     * The controller is recorded before `setup`, so a screen whose start-up throws is still torn
     * down.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    private fun nsd() = Shadow.extract<ShadowNsdManager>(app.getSystemService(NsdManager::class.java))

    /**
     * This builds a fresh info object carrying only the name and the type; it serves as the lookup
     * key for listeners.
     */
    private fun service(name: String) = NsdServiceInfo().apply { serviceName = name; serviceType = SERVICE_TYPE }

    /**
     * The result is null when no registration listener exists for that name, for example before
     * the server has registered.
     */
    private fun registered(name: String): NsdServiceInfo? =
        nsd().getRegistrationListener(service(name))?.let { nsd().getRegisteredServiceInfo(it) }

    private fun surfaceCreated(view: SurfaceView) {
        val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
        // The callbacks are copied first so a callback that registers or removes others does not
        // disturb the iteration.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    /** A controller's end of the link, speaking the protocol: length-prefixed frames in, 4-byte commands out. */
    private fun connectPeer(): Socket {
        // The peer retries refused connects every 50 ms for up to 10 s, because the app's server
        // starts asynchronously. `check` then fails with the message.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                // The 10 s read timeout makes a missing frame fail the test instead of hanging it.
                return loopback(5_000).apply { soTimeout = 10_000 }.also { peers += it }
            } catch (e: ConnectException) {
                check(System.currentTimeMillis() < end) { "nothing listens on $PORT" }
                Thread.sleep(50)
            }
        }
    }

    /**
     * `readInt` takes a 4-byte big-endian length, and `readFully` then reads exactly that many
     * bytes. DataInputStream adds no buffering, so a fresh wrapper per call loses nothing between
     * frames.
     */
    private fun Socket.readFrame(): ByteArray = DataInputStream(getInputStream()).let { ByteArray(it.readInt()).also(it::readFully) }

    /**
     * For example, command 1 goes out as the four bytes 00 00 00 01.
     */
    private fun Socket.command(command: Int) = getOutputStream().run { write(ByteBuffer.allocate(4).putInt(command).array()); flush() }

    /** Plays what the camera or the screen gives the encoder's input surface: one encoded access unit. */
    private fun MediaCodec.encode(frame: ByteArray) {
        // The timeout is in microseconds, so the test waits up to 1 s for a free input buffer.
        val index = dequeueInputBuffer(1_000_000)
        getInputBuffer(index)!!.put(frame)
        // The whole frame is queued at offset 0, with timestamp 0 and no flags.
        queueInputBuffer(index, 0, frame.size, 0, 0)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** The app's own server side: SocketManager on 9999 in the background, its commands collected. */
    private fun startServer(): Pair<SocketManager, LinkedBlockingQueue<Int>> {
        val commands = LinkedBlockingQueue<Int>()
        // The listener pushes each command received into `commands`, which `poll` later takes
        // from.
        val server = SocketManager().apply { setCommandListener { commands.add(it) } }.also { servers += it }
        // `startServer` suspends while it serves, so `runBlocking` holds a background thread and
        // the test thread stays free.
        thread { runBlocking { server.startServer(app) } }
        return server to commands
    }

    /**
     * The application shadow sees activities started from any context, including the chooser
     * screens.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /** Until SocketManager has accepted and holds the connection's streams. */
    private fun SocketManager.waitConnected() = waitUntil { isConnected() && field<Any?>("outputStream") != null }

    @Test
    fun chooseRoleOpensConnectOrTheControlledSideForItsType() {
        // TYPE 2 chooses the title checked next and is passed on to the next screen.
        val chooser = start(RemoteControlActivity::class.java, Intent().putExtra("TYPE", 2))
        assertEquals("遥控帮拍", chooser.findViewById<TextView>(R.id.baseTitleText).text)
        chooser.findViewById<View>(R.id.controlClick).performClick()
        val connect = nextStarted()
        assertEquals(ConnectActivity::class.java.name, connect.component!!.className)
        assertEquals(2, connect.getIntExtra("TYPE", 0))
        // Choosing the controller role also finishes the chooser.
        assertTrue(chooser.isFinishing)

        start(RemoteControlActivity::class.java, Intent().putExtra("TYPE", 2)).findViewById<View>(R.id.beControlClick).performClick()
        // With TYPE 2 the controlled role opens the camera side.
        assertEquals(BeControlledCameraActivity::class.java.name, nextStarted().component!!.className)
        start(RemoteControlActivity::class.java, Intent().putExtra("TYPE", 1)).findViewById<View>(R.id.beControlClick).performClick()
        // With TYPE 1 it opens the screen-sharing side.
        assertEquals(BeControlledActivity::class.java.name, nextStarted().component!!.className)
    }

    @Suppress("DEPRECATION")
    @Test
    fun findDeviceListsWhatNsdResolvesButItselfAndATapOpensTheController() {
        // This device's own hotspot address, as WiFiTools reads it from the network interfaces.
        val wlan = Mockito.mock(NetworkInterface::class.java)
        Mockito.`when`(wlan.name).thenReturn("wlan0")
        // `thenAnswer` makes a fresh enumeration for each call, because an enumeration can only be
        // walked once.
        Mockito.`when`(wlan.inetAddresses).thenAnswer { Collections.enumeration(listOf(InetAddress.getByName("192.168.43.1"))) }
        // The static mock stays active until the `use` block below closes it.
        val interfaces = Mockito.mockStatic(NetworkInterface::class.java)
        interfaces.`when`<Enumeration<NetworkInterface>> { NetworkInterface.getNetworkInterfaces() }
            .thenAnswer { Collections.enumeration(listOf(wlan)) }
        // The services resolve right after onCreate starts the scan, within the second it waits
        // before its callback, however long the rest of the start-up takes.
        val screen = Robolectric.buildActivity(ConnectActivity::class.java, Intent().putExtra("TYPE", 2)).also { screens += it }.create()
        // `create` has started exactly one discovery for the service type.
        val discovery = nsd().getDiscoveryListeners(SERVICE_TYPE)!!.single()
        // The first service resolves to this device's own wlan address and must be left out; the
        // loopback one must be listed.
        for ((name, ip) in listOf("This phone" to "192.168.43.1", "Camera phone" to "127.0.0.1")) {
            val found = service(name)
            discovery.onServiceFound(found)
            // A separate info object carries the resolved host and port, as a resolver delivers
            // them.
            nsd().getResolveListeners(found)!!.single().onServiceResolved(service(name).apply {
                host = InetAddress.getByName(ip); port = PORT
            })
        }
        // The rest of the lifecycle runs only after both services have resolved.
        val connect = screen.start().postCreate(null).resume().visible().get()
        interfaces.use { waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true } }
        assertEquals(listOf("Camera phone"), connect.socketList.map { it.name })
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // The list lays out asynchronously, so the test waits for its first row to exist.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Camera phone", item.findViewById<TextView>(R.id.adapterName).text)
        assertEquals("127.0.0.1", item.findViewById<TextView>(R.id.adapterIp).text)
        item.performClick()
        val opened = shadowOf(connect).nextStartedActivity
        assertEquals(BeControlActivity::class.java.name, opened.component!!.className)
        assertEquals("Camera phone", opened.getStringExtra("NAME"))
        assertEquals("127.0.0.1", opened.getStringExtra("IP"))
        // The chosen device's name, IP and the TYPE given to ConnectActivity all travel to
        // BeControlActivity.
        assertEquals(2, opened.getIntExtra("TYPE", 0))
        assertTrue(connect.isFinishing)
    }

    @Test
    fun findDeviceShowsNoListWhenNothingAnswers() {
        val connect = start(ConnectActivity::class.java, Intent().putExtra("TYPE", 2))
        // The test waits for the LogUtils scan summary reporting 0 devices.
        waitUntil { ShadowLog.getLogsForTag("LogUtils").any { it.msg == "扫描到的设备: 0" } }
        Thread.sleep(100)
        // The short sleep and a main-looper idle let any UI update posted after the log run before
        // the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, connect.socketList.size)
        assertFalse(connect.equipmentDialog!!.isShowing)
    }

    @Test
    fun remoteCameraStreamsToAControllerAndSavesAStillOnCommand1() {
        addCameras()
        val store = FakeMediaStore.install()
        // The sensor's output is an 8×4 red JPEG at quality 90.
        LanStillImageShadow.jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val camera = start(BeControlledCameraActivity::class.java)
        // Firing `surfaceCreated` starts the camera preview.
        surfaceCreated(camera.findViewById(R.id.surfaceView))
        val controller = connectPeer()
        // Registration is asynchronous; the service is then found under the device name with port
        // 9999.
        waitUntil { registered("Test phone") != null }
        assertEquals(PORT, registered("Test phone")!!.port)
        waitUntil { ShadowToast.showedToast("开始推流") }

        // The frame is an H.264 Annex B start code followed by a few payload bytes.
        val frame = byteArrayOf(0, 0, 0, 1, 0x65, 0x11, 0x22, 0x33)
        // The bytes enter the screen's own encoder as if the camera had produced them.
        camera.field<MediaCodec>("mediaCodec").encode(frame)
        // They must reach the controller unchanged once `readFrame` has stripped the length
        // prefix.
        assertArrayEquals(frame, controller.readFrame())

        controller.command(1)
        // Command 1 triggers a still, which is saved into the store.
        waitUntil { store.rows().isNotEmpty() }
        // The still targets only the ImageReader's surface, which the session shadow answers with
        // the sensor JPEG.
        assertEquals(listOf(camera.field<ImageReader>("imageReader").surface), LanCaptureSessionShadow.stills.single().targets.toList())
        val still = store.rows().single()
        assertTrue(still["_display_name"] as String, Regex("IMG_\\d{8}_\\d{6}\\.jpg").matches(still["_display_name"] as String))
        // The still lands in DCIM under an IMG_ timestamp name, not in a CCD folder.
        assertEquals("DCIM", still["relative_path"])
        // The row can exist before its bytes are written, so the test waits for a non-empty file.
        waitUntil { (still["file"] as File).length() > 0 }
        val saved = BitmapFactory.decodeFile((still["file"] as File).path)
        assertEquals(8 to 4, saved.width to saved.height)
    }

    @Test
    fun watchAndTriggerDecodesTheStreamAndTheShutterSendsCommand1() {
        val (server, commands) = startServer()
        // The viewer connects to the test's own SocketManager on loopback.
        val viewer = start(BeControlActivity::class.java,
            Intent().putExtra("NAME", "Camera phone").putExtra("IP", "127.0.0.1").putExtra("TYPE", 2))
        assertEquals("Camera phone", viewer.findViewById<TextView>(R.id.phoneName).text)
        server.waitConnected()
        // The status text changes once the viewer's side of the link is up.
        waitUntil { viewer.findViewById<TextView>(R.id.typeText).text == "已连接" }
        // The decoder needs an output surface, which exists only after `surfaceCreated`.
        surfaceCreated(viewer.findViewById(R.id.surfaceView))

        val frame = byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0, 0x1f)
        // The full array is sent, so its length equals `frame.size`.
        server.sendFrame(frame, frame.size)
        waitUntil { decoded.isNotEmpty() }
        // Exactly one access unit reaches the decoder, and with no extra bytes.
        assertArrayEquals(frame, decoded.single())
        // The placeholder hides once data has been shown.
        waitUntil { viewer.findViewById<View>(R.id.noDataText).visibility == View.GONE }

        viewer.findViewById<View>(R.id.btnTakePicture).performClick()
        // `poll` returns null after 10 s, which fails the equality.
        assertEquals(1, commands.poll(10, TimeUnit.SECONDS))
        waitUntil { latestToast() == "指令已发送: 1" }
    }

    @Suppress("DEPRECATION")
    @Test
    fun shareScreenAfterConsentStartsAndBindsTheServiceSendsFramesAndStopsOnCommand2() {
        val sharing = start(BeControlledActivity::class.java)
        // The sharing screen registers its service as soon as it starts.
        assertEquals(PORT, registered("Test phone")!!.port)
        val viewer = connectPeer()

        // The system's consent: a projection token the service turns into a MediaProjection.
        val projectionCalls = CopyOnWriteArrayList<String>()
        val token = Binder()
        // The proxy stands in for the system projection. It records each method name, answers true
        // for booleans, 0 for ints and the token for binders, and returns null for everything
        // else.
        val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            projectionCalls += method.name
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> true
                Int::class.javaPrimitiveType -> 0
                IBinder::class.java -> token
                else -> null
            }
        } as IMediaProjection
        // `attachInterface` makes `queryLocalInterface` on the token return the proxy, so
        // in-process code that turns the token back into an IMediaProjection gets this proxy.
        token.attachInterface(projection, "android.media.projection.IMediaProjection")
        val consent = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token) })

        // The service is created by hand; Robolectric only records `startService` and does not run
        // it.
        val recorder = Robolectric.buildService(ScreenRecordingService::class.java).create().get()
        val component = ComponentName(app, ScreenRecordingService::class.java)
        // Any bind to this component receives the recorder's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, recorder.onBind(null))

        sharing.findViewById<View>(R.id.btnStartCamera).performClick()
        val ask = shadowOf(sharing).nextStartedActivityForResult
        // The screen asks for projection consent with request code 1.
        assertEquals(1, ask.requestCode)
        shadowOf(sharing).receiveResult(ask.intent, Activity.RESULT_OK, consent)
        val started = shadowOf(app).nextStartedService
        assertEquals(component, started.component)
        assertEquals(Activity.RESULT_OK, started.getIntExtra("mediaProjectionResultCode", 0))
        // The service receives the consent intent intact, down to the same binder.
        assertEquals(token, started.getParcelableExtra<Intent>("mediaProjectionData")!!.extras!!.getBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION"))
        // The start command is delivered manually with the recorded intent.
        recorder.onStartCommand(started, 0, 1)
        SocketManagerHolder.socketManager!!.waitConnected()
        // Bind callbacks are posted to the main looper and run here.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty())

        val frame = byteArrayOf(0, 0, 0, 1, 0x65, 0x44, 0x55)
        // Frames from the recorder's encoder must reach the viewer unchanged.
        recorder.field<MediaCodec>("mediaCodec").encode(frame)
        assertArrayEquals(frame, viewer.readFrame())

        viewer.command(2)
        // Command 2 stops the projection, closes the link and clears the holder.
        waitUntil { "stop" in projectionCalls }
        assertEquals(-1, viewer.getInputStream().read())
        assertNull(SocketManagerHolder.socketManager)
    }

    @Test
    fun framesAreLengthPrefixedAndTheViewerSkipsAnEmptyOne() {
        val (server, _) = startServer()
        val viewer = start(BeControlActivity::class.java, Intent().putExtra("IP", "127.0.0.1").putExtra("NAME", "n"))
        server.waitConnected()
        surfaceCreated(viewer.findViewById(R.id.surfaceView))
        // Only the first `length` bytes of the buffer go out, behind a 4-byte big-endian length.
        server.sendFrame(byteArrayOf(1, 2, 3, 9, 9), 3)
        // A zero-length frame sends only its prefix; the viewer skips it, so the decoder sees two
        // frames and not three.
        server.sendFrame(ByteArray(0), 0)
        server.sendFrame(byteArrayOf(4, 5), 2)
        waitUntil { decoded.size == 2 }
        assertArrayEquals(byteArrayOf(1, 2, 3), decoded[0])
        assertArrayEquals(byteArrayOf(4, 5), decoded[1])
    }

    @Test
    fun cameraShowsAnUnknownCommandAndStopsOnCommand2() {
        addCameras()
        val camera = start(BeControlledCameraActivity::class.java)
        surfaceCreated(camera.findViewById(R.id.surfaceView))
        val controller = connectPeer()
        // The camera side confirms the link with its start toast before any command is sent.
        waitUntil { ShadowToast.showedToast("开始推流") }
        controller.command(3)
        // An unknown command only produces a toast and leaves the stream running.
        waitUntil { ShadowToast.showedToast("收到未知指令：3") }
        // A command may arrive in two pieces.
        controller.getOutputStream().apply { write(byteArrayOf(0, 0)); flush(); Thread.sleep(200); write(byteArrayOf(0, 2)); flush() }
        waitUntil { ShadowToast.showedToast("停止推流") }
        assertEquals(-1, controller.getInputStream().read())
        assertNull(SocketManagerHolder.socketManager)
        // No still is ever captured on this path.
        assertTrue(LanCaptureSessionShadow.stills.isEmpty())
    }

    @Test
    fun cameraGridExposureAndFlashControls() {
        addCameras()
        val camera = start(BeControlledCameraActivity::class.java)
        surfaceCreated(camera.findViewById(R.id.surfaceView))
        // Idling lets the session be configured before the controls are used.
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.placeholderImage_1).performClick()
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.gridOverlay).visibility)
        camera.findViewById<View>(R.id.placeholderImage_2).performClick()
        val seekbar = camera.findViewById<SeekBar>(R.id.seekbar)
        assertEquals(View.VISIBLE, seekbar.visibility)
        seekbar.progress = 6
        // A progress of 6 yields an exposure compensation of −4 in the newest repeating request.
        assertEquals(-4, LanCaptureSessionShadow.repeating.last().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
        val flash = camera.findViewById<ImageView>(R.id.placeholderImage_3)
        // Each flash tap issues a new repeating request. The cycle goes from auto-flash AE mode to
        // torch, then to off, and the icon follows.
        flash.performClick()
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, LanCaptureSessionShadow.repeating.last().get(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(R.drawable.ic_shanguangdeng_zidong, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, LanCaptureSessionShadow.repeating.last().get(CaptureRequest.FLASH_MODE))
        flash.performClick()
        assertEquals(CaptureRequest.FLASH_MODE_OFF, LanCaptureSessionShadow.repeating.last().get(CaptureRequest.FLASH_MODE))
        assertEquals(R.drawable.ic_shanguangdeng_nor, shadowOf(flash.drawable).createdFromResId)
    }

    @Test
    fun viewerWithoutACameraSaysSoAndTheShutterCannotSend() {
        val viewer = start(BeControlActivity::class.java, Intent().putExtra("IP", "127.0.0.1").putExtra("NAME", "n"))
        // With no server on the port, the connection fails and the status text reports the
        // failure.
        waitUntil { viewer.findViewById<TextView>(R.id.typeText).text == "连接失败" }
        assertTrue(latestToast()!!.startsWith("连接失败: "))
        viewer.findViewById<View>(R.id.btnTakePicture).performClick()
        // With no link, the shutter only posts a refusal toast.
        waitUntil { latestToast() == "未连接到客户端，无法发送指令" }
    }

    @Test
    fun sharingReportsARefusedConsentAndAServerThatCannotStart() {
        // A phone without a device name is offered under its model.
        Settings.Global.putString(app.contentResolver, "device_name", null)
        val sharing = start(BeControlledActivity::class.java)
        // Without a device name, the service is registered under `Build.MODEL`.
        assertEquals(PORT, registered(Build.MODEL)!!.port)
        val viewer = connectPeer()
        SocketManagerHolder.socketManager!!.waitConnected()
        sharing.findViewById<View>(R.id.btnStartCamera).performClick()
        // A cancelled result with no data must start no service and leave the existing link
        // connected.
        shadowOf(sharing).receiveResult(shadowOf(sharing).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        waitUntil { ShadowToast.showedToast("屏幕录制权限被拒绝或数据无效") }
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(SocketManagerHolder.socketManager!!.isConnected())

        // Holding the port on loopback makes the new screen's server fail to start, and that
        // failure is reported by toast.
        ServerSocket(PORT, 1, InetAddress.getByName("127.0.0.1")).use {
            start(BeControlledActivity::class.java)
            waitUntil { ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("录制失败: Socket 连接失败") }
        }
        // A server that failed to start leaves no manager behind.
        assertNull(SocketManagerHolder.socketManager)
    }

    private companion object {
        /**
         * This is the app's fixed listening port, used by every connection here.
         */
        const val PORT = 9999
        /**
         * The NSD type under which services are registered and discovered.
         */
        const val SERVICE_TYPE = "_remotecam._tcp."
    }
}
