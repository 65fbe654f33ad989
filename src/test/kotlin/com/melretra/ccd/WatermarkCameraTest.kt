/*
 * Drives the main camera screen end to end under Robolectric, replacing the hardware at each edge:
 * fake camera2 devices, a rotation-vector sensor, a fake media store, a preview frame set by hand,
 * and JPEG stills fed into CameraX's pending capture request. Each test opens the activity, waits
 * for the asynchronous camera bind, then clicks views and reads private fields and methods by
 * reflection. Saved photos are read back from the store's rows and checked pixel by pixel with a
 * per-channel tolerance, because JPEG shifts colours slightly. The static preview frame and the
 * permission hint outlive a test, so setUp resets them before each activity is built.
 */
package com.melretra.ccd

import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.TextureView
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.core.imagecapture.RequestWithCallback
import androidx.camera.core.imagecapture.TakePictureManagerImpl
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.beans.FilterConfig
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder
import com.melretra.ccd.ui.activitys.MainActivity
import com.melretra.ccd.ui.activitys.PayActivity
import com.melretra.ccd.ui.activitys.RemoteControlActivity
import com.melretra.ccd.ui.fragments.CalendarFragment
import com.melretra.ccd.view.LevelOverlayView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.ShadowToast

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

import kotlin.math.abs

/**
 * The picture GlCameraView's TextureView shows: there is no GPU here to put the camera's preview on
 * it, so a test sets the frame that captureFilteredFrame reads.
 */
@Implements(TextureView::class)
class WatermarkPreviewTextureShadow : ShadowTextureView() {
    /**
     * Returns a mutable ARGB_8888 copy, so the screen can draw on or recycle what it reads without
     * changing the shared frame; returns null while no test has set a frame.
     */
    @Implementation
    protected fun getBitmap(): Bitmap? = frame?.copy(Bitmap.Config.ARGB_8888, true)

    /**
     * The frame is static, so it lasts across tests until setUp clears it.
     */
    companion object {
        var frame: Bitmap? = null
    }
}

/** The camera's still, as CameraX hands a JPEG to an in-memory capture callback. */
private class JpegStill(private val bmp: Bitmap) : ImageProxy {
    /**
     * Encodes once, at quality 100 to keep colour loss small, and every getBuffer call wraps these
     * same bytes.
     */
    private val bytes = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    /**
     * Starts as the whole image; setCropRect ignores null and keeps the last rect.
     */
    private var crop = Rect(0, 0, bmp.width, bmp.height)
    override fun close() {}
    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) { rect?.let { crop = it } }
    override fun getFormat() = ImageFormat.JPEG
    override fun getHeight() = bmp.height
    override fun getWidth() = bmp.width
    /**
     * A JPEG comes as one plane holding the whole compressed file, with no row or pixel layout, so
     * both strides are 0.
     */
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    })
    /**
     * Rotation 0 means the still is taken as already upright; the timestamp, tags and EXIF are
     * empty.
     */
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
    /**
     * No android.media.Image backs this proxy, so a reader has to take the bytes from the plane.
     */
    override fun getImage() = null
}

/** A media store that refuses every insert, as a full or failing one does. */
class WatermarkRefusingStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returning null is how the insert fails; the failure test expects the save-failure toast that
     * follows from it.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/**
 * MainActivity, the legacy filter and watermark camera, on Robolectric's camera2 cameras (addCameras)
 * with CameraX. RenderScript only goes through the motions here (a YUV still would come out blank), so
 * the stills come as JPEG, ImageCapture's default.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WatermarkPreviewTextureShadow::class])
class WatermarkCameraTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        // CameraX reads the activity's display, which only an activity context made as on a device has.
        System.setProperty("robolectric.createActivityContexts", "true")
        setDeviceId("watermark-camera")
        TestServer.state
        addCameras()
        // The activity's level line listens to this sensor, and the controls test sends its
        // readings through the activity's rotationVectorSensor field.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ROTATION_VECTOR).build())
        // Each test gets a fresh store whose rows hold each insert's columns together with the
        // written file.
        store = FakeMediaStore.install()
        WatermarkPreviewTextureShadow.frame = null
        // A permission hint left by an earlier test belongs to a window that is gone.
        PermissionUtils.hintDialog = null
    }

    @After
    fun tearDown() {
        tearDownCameraScreens()
        // The property is cleared after each test so the activity-context setting does not carry
        // into later tests in the same process.
        System.clearProperty("robolectric.createActivityContexts")
    }

    /**
     * getDeclaredField only looks at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException; the cast is unchecked, so a wrong T fails only where
     * the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.hidden(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due in that span; the
     * default is 100 ms.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun grantCameraPermissions() = shadowOf(app).grantPermissions(*Constants.cameraPermissions)

    /**
     * setup drives create, start and resume, but CameraX binds its use cases later, so the camera
     * field is polled until it is set before the screen is left to settle.
     */
    private fun open(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.hidden<Camera?>("camera") != null }
        idle()
        return activity
    }

    /**
     * Each click is followed by idle so that posted UI work has run before the caller asserts.
     */
    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * True while the inner Dialog of the screen's loading dialog is showing; the !! throws if
     * loadDialog is null.
     */
    private fun MainActivity.saving() = loadDialog!!.hidden<Dialog>("dialog").isShowing

    /**
     * The filter config held by the GL preview view; it stays null while no preset is applied.
     */
    private fun MainActivity.filterConfig() = findViewById<View>(R.id.glCameraView).hidden<FilterConfig?>("config")

    /**
     * RecyclerView only keeps holders for rows that are laid out, so the list is scrolled and
     * idled first; otherwise the holder lookup returns null and the !! throws.
     */
    private fun MainActivity.filterRow(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The capture the shutter asked the bound ImageCapture for, once CameraX has issued it. */
    private fun MainActivity.pendingCapture(): RequestWithCallback {
        // getTakePictureManager is private, so it is called by reflection on the activity's
        // current imageCapture; after a rebind this gives the new capture's manager.
        val manager = ImageCapture::class.java.getDeclaredMethod("getTakePictureManager")
            .apply { isAccessible = true }.invoke(hidden<ImageCapture>("imageCapture")) as TakePictureManagerImpl
        // CameraX issues the request asynchronously after the click, so it is polled rather than
        // read at once.
        waitUntil { manager.capturingRequest != null }
        return manager.capturingRequest!!
    }

    /** Presses the shutter and completes the capture with [still], as the camera would. */
    private fun MainActivity.shoot(still: Bitmap) {
        click(R.id.takePicTureClick)
        // The callbacks run in the order a real capture reports them: started, image captured,
        // then the final JPEG result.
        pendingCapture().apply {
            onCaptureStarted()
            onImageCaptured()
            onFinalResult(JpegStill(still))
        }
    }

    private fun solid(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Compares red, green and blue separately, each within 12 levels. This absorbs JPEG drift but
     * would still catch a swap between red and blue.
     */
    private fun near(a: Int, b: Int) = listOf(Color::red, Color::green, Color::blue).all { abs(it(a) - it(b)) <= 12 }

    /**
     * Decodes the file written for the row at that index; rows come in insert order.
     */
    private fun savedBitmap(index: Int): Bitmap = (store.rows()[index]["file"] as File).inputStream().use { BitmapFactory.decodeStream(it) }

    @Test
    fun filterCameraShowsThePresetsAndSavesTheFilteredPreviewFrame() {
        grantCameraPermissions()
        val activity = open()
        activity.click(R.id.filterClick)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.filterLayout).visibility)
        // Every row as the screen's adapter binds it: title, text and colour from one index of Constants.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerViewHolder>
        assertEquals(14, adapter.itemCount)
        // Each row is bound into a fresh holder instead of being taken from the list, so rows that
        // are off screen are checked too.
        val rows = (0 until 14).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView }
        assertEquals(Constants.filterTitle, rows.map { it.findViewById<TextView>(R.id.adapterTitle).text.toString() })
        assertEquals(Constants.filterContent, rows.map { it.findViewById<TextView>(R.id.adapterContent).text.toString() })
        assertEquals(Constants.filterColor.map { app.getColor(it) },
            rows.map { it.findViewById<CardView>(R.id.superLayout).cardBackgroundColor.defaultColor })

        // Preset 1 is free: the preview takes it, and the shutter saves the filtered preview frame.
        activity.filterRow(1).performClick()
        assertNotNull(activity.filterConfig())
        // The frame is set before the shutter because the filter camera saves the preview's
        // TextureView bitmap, not a CameraX still.
        WatermarkPreviewTextureShadow.frame = solid(320, 240, Color.rgb(128, 128, 128))
        activity.click(R.id.takePicTureClick)
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        val row = store.rows().single()
        // The display name must be ccd_ followed by exactly thirteen digits and .jpg; the name
        // itself serves as the failure message.
        assertTrue(row["_display_name"] as String, Regex("ccd_\\d{13}\\.jpg").matches(row["_display_name"] as String))
        assertEquals(listOf(null, "image/jpeg"), listOf(row["relative_path"], row["mime_type"]))
        val saved = savedBitmap(0)
        assertEquals(320 to 240, saved.width to saved.height)
        // The grey frame comes out warm (preset 1 warms and tints): red well above blue in the middle.
        val middle = (140 until 180).flatMap { x -> (100 until 140).map { y -> saved.getPixel(x, y) } }
        assertTrue(middle.map { Color.red(it) - Color.blue(it) }.average() > 15)
        assertFalse(activity.saving())
    }

    @Test
    fun presetsPastTheFreeTwoGoThroughThePayGate() {
        grantCameraPermissions()
        // The pay switch is on, as Splash stores it, and nothing is paid.
        SPUtil.save(app, "command", "command_key", true)
        val activity = open()
        activity.click(R.id.filterClick)
        // Row 2, the first preset past the free ones, opens the pay screen instead of applying the
        // filter, so the config stays null.
        activity.filterRow(2).performClick()
        assertEquals(PayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(activity.filterConfig())
        activity.filterRow(1).performClick()
        assertNotNull(activity.filterConfig())
        // nextStartedActivity removes what it returns, so null here means the tap on preset 1
        // started nothing new.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun frontShotIsMirroredAndCarriesTheChosenCardUntilTheCardIsCleared() {
        grantCameraPermissions()
        val activity = open()
        val backCapture = activity.hidden<ImageCapture>("imageCapture")
        activity.click(R.id.flipButton)
        // Flipping rebinds with a new ImageCapture, so a change in reference identity shows the
        // rebind has happened; the idle then lets the camera field catch up.
        waitUntil { activity.hidden<ImageCapture>("imageCapture") !== backCapture }
        idle()
        assertEquals(CameraSelector.LENS_FACING_FRONT, activity.hidden<Camera>("camera").cameraInfo.lensFacing)

        activity.click(R.id.markClick)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.locationLayout).visibility)
        val marks = activity.findViewById<RecyclerView>(R.id.markRecyclerView)
        // There are 19 cards; tapping position 2 shows the pager on page 2.
        assertEquals(19, marks.adapter!!.itemCount)
        marks.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager2)
        assertEquals(View.VISIBLE to 2, pager.visibility to pager.currentItem)
        // single fails unless exactly one resumed CalendarFragment exists, which is the card on
        // the shown page.
        val card = activity.supportFragmentManager.fragments.single { it.isResumed && it is CalendarFragment }
        assertTrue(card.requireView().isShown)

        // Left half red, right half blue: the saved front shot has them the other way round.
        val still = solid(640, 480, Color.RED).apply { Canvas(this).drawRect(320f, 0f, 640f, 480f, Paint().apply { color = Color.BLUE }) }
        activity.shoot(still)
        // Each shot is awaited through its store row, so the second shot is not taken while the
        // first is still saving.
        waitUntil { store.rows().size == 1 }
        activity.findViewById<View>(R.id.markClearClick).performClick()
        activity.shoot(still)
        waitUntil { store.rows().size == 2 }
        // The dialog check comes after both rows exist, so the decoding below reads files whose
        // saves have finished.
        waitUntil { !activity.saving() }

        // The card is drawn at the bottom right, scaled to the photo's height; the left edge stays photo.
        val withCard = savedBitmap(0)
        val withoutCard = savedBitmap(1)
        for (shot in listOf(withCard, withoutCard)) {
            // At x = 20 both top and bottom must be blue: the mirror moved the blue right half to
            // the left, and the card never reaches there.
            assertTrue(near(shot.getPixel(20, 20), Color.BLUE) && near(shot.getPixel(20, 460), Color.BLUE))
        }
        // Counts pixels in the right half that are not near red. Starting at x = 330 instead of
        // 320 keeps clear of the seam, where JPEG blurs red into blue.
        fun cardPixels(shot: Bitmap) = (330 until 640).sumOf { x -> (0 until 480).count { y -> !near(shot.getPixel(x, y), Color.RED) } }
        assertTrue(cardPixels(withCard) > 500)
        assertEquals(0, cardPixels(withoutCard))
    }

    @Test
    fun controlsReachTheBoundCameraAndTheLevelLineFollowsTheSensor() {
        grantCameraPermissions()
        val activity = open()
        val camera = activity.hidden<Camera>("camera")
        // Setting progress and isChecked in code runs the screen's listeners; a zoom progress of
        // 50 gives the ratio of 1.5 asserted below.
        activity.findViewById<SeekBar>(R.id.zoomSeekBar).progress = 50
        activity.findViewById<CompoundButton>(R.id.flashSwitch).isChecked = true
        activity.findViewById<SeekBar>(R.id.exposureSeekBar).progress = 75
        // CameraX reports the torch from its own thread.
        waitUntil { camera.cameraInfo.torchState.value == TorchState.ON }
        assertEquals(1.5f, camera.cameraInfo.zoomState.value!!.zoomRatio)
        assertEquals(TorchState.ON, camera.cameraInfo.torchState.value)
        // 75 % of the -6..6 range is +3.
        assertEquals(3 to 3, camera.cameraInfo.exposureState.exposureCompensationIndex to activity.exposureCompensation)

        // Tilting the phone forward 8°: in portrait the overlay's roll takes the device pitch, a quarter
        // of the way per reading.
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val level = activity.findViewById<LevelOverlayView>(R.id.levelOverlayView)
        // This is half of the 8° tilt: a rotation vector with x = sin 4° and w = cos 4° is an 8°
        // turn about the device's x axis.
        val half = Math.toRadians(4.0)
        // Sends two identical readings and reads roll after each. Toward a target of −8°, the
        // first reading moves 0 a quarter of the way to −2.0, and the second moves −2.0 by a
        // quarter of −6 to −3.5.
        val rolls = (1..2).map {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(activity.hidden("rotationVectorSensor"),
                floatArrayOf(Math.sin(half).toFloat(), 0f, 0f, Math.cos(half).toFloat())).build())
            level.hidden<Float>("roll")
        }
        // Values are rounded to hundredths because the float maths along the sensor path is not
        // exact.
        assertEquals(listOf(-2.0f, -3.5f), rolls.map { Math.round(it * 100) / 100f })
        assertEquals(0f, level.hidden<Float>("pitch"), 0.01f)

        // 16:9 reshapes the preview and binds a new capture for that ratio.
        val capture43 = activity.hidden<ImageCapture>("imageCapture")
        // The rebind is awaited through the identity of imageCapture, as in the flip test.
        activity.click(R.id.biliClick)
        waitUntil { activity.hidden<ImageCapture>("imageCapture") !== capture43 }
        assertEquals("16:9", activity.findViewById<TextView>(R.id.biliClick).text.toString())
        assertEquals("16:9", (activity.findViewById<View>(R.id.glCameraView).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        // The target ratio read from the new capture's current config shows that the bind used
        // 16:9.
        assertEquals(AspectRatio.RATIO_16_9, (activity.hidden<ImageCapture>("imageCapture").currentConfig as ImageOutputConfig).targetAspectRatio)
    }

    @Test
    fun failedCaptureAndFailedSaveCloseTheSavingDialogWithTheirToasts() {
        grantCameraPermissions()
        val activity = open()
        activity.click(R.id.takePicTureClick)
        // The dialog shows as soon as the shutter is pressed, before any capture result arrives.
        assertTrue(activity.saving())
        activity.pendingCapture().apply {
            onCaptureStarted()
            onImageCaptured()
            // The exception's message, sensor lost, is appended to the capture-failure toast.
            onProcessFailure(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "sensor lost", null))
        }
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("拍照失败: sensor lost", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.saving())

        Robolectric.setupContentProvider(WatermarkRefusingStore::class.java, MediaStore.AUTHORITY)
        activity.shoot(solid(64, 48, Color.GRAY))
        // Waits until the toast text differs from the capture failure's text; at that point it is
        // the save failure's text.
        waitUntil { ShadowToast.getTextOfLatestToast() != "拍照失败: sensor lost" }
        assertEquals("保存失败: 创建 URI 失败", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.saving())
    }

    @Test
    fun cameraWaitsForPermissionThenStartsAndRemoteOpensTheRemoteScreen() {
        // The activity is built before any camera permission is granted, so the screen stops at
        // its permission prompt and binds no camera.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertNull(activity.hidden<Camera?>("camera"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permissionLayout).visibility)
        activity.click(R.id.permissionClick)
        assertEquals(Constants.cameraPermissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // The grant goes into the shadow before the result is delivered, so the app's permission
        // state agrees with the all-granted result.
        grantCameraPermissions()
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, Constants.cameraPermissions,
            IntArray(Constants.cameraPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitUntil { activity.hidden<Camera?>("camera") != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.permissionLayout).visibility)

        activity.click(R.id.remoteLayout)
        val started = shadowOf(activity).nextStartedActivity
        // getIntExtra defaults to 0, so a missing TYPE extra fails this check instead of passing
        // by chance.
        assertEquals(RemoteControlActivity::class.java.name to 2, started.component!!.className to started.getIntExtra("TYPE", 0))
    }
}
