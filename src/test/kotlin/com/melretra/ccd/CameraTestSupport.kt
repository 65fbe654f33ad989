package com.melretra.ccd

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.View

import androidx.camera.core.ImageCapture
import androidx.camera.core.imagecapture.TakePictureManagerImpl
import androidx.camera.lifecycle.ProcessCameraProvider

import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

import java.io.ByteArrayOutputStream
import java.io.File

/*
 * Camera screens under Robolectric. The device is Robolectric's CameraManager with the cameras
 * addCameras adds; CameraX (camera-camera2) opens and binds them. No frame comes out of the
 * shadows, so deliverShot plays the camera's part in a capture. MediaStore is FakeMediaStore.
 */

/**
 * Adds a back camera "0" and a front camera "1" to Robolectric's CameraManager; with [video], also the
 * stream sizes, frame-rate ranges and timestamp source a video stream needs.
 */
fun addCameras(video: Boolean = false) {
    val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java))
    val sizes = if (video) listOf(Size(3840, 2160), Size(1920, 1080), Size(1280, 720), Size(720, 480), Size(640, 480), Size(320, 240))
        else listOf(Size(1920, 1080), Size(320, 240))
    for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            // HAL formats: 0x21 blob (JPEG), 0x22 private (preview), 0x23 YUV_420_888
            for (format in intArrayOf(0x21, 0x22, 0x23)) for (size in sizes) addOutputSize(format, size)
        }.build()
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, sizes[0].width, sizes[0].height))
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-6, 6))
            set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 3))
            set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
            if (video) {
                set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN)
                set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(18, 18), Range(24, 24),
                    Range(25, 25), Range(30, 30), Range(48, 48), Range(50, 50), Range(60, 60), Range(120, 120)))
            }
        }
        manager.addCamera(id, chars)
    }
}

fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

/** Starts a camera screen with CAMERA granted and waits until CameraX has bound its [cameraField]. */
fun <T : Activity> startCameraScreen(type: Class<T>, cameraField: String = "camera"): T {
    grantCamera()
    return Robolectric.buildActivity(type).setup().get().also { a -> waitUntil { a.field<Any?>(cameraField) != null } }
}

/**
 * For @After: CameraX keeps one provider per process and Glide one cache, both outliving a test's
 * application; shutting them down lets the next test bind cameras and load images afresh.
 */
fun tearDownCameraScreens() {
    val done = ProcessCameraProvider.shutdown()
    waitUntil { done.isDone }
    Glide.tearDown()
}

/**
 * What the photo camera tests share: the cameras and a fresh MediaStore for each test, the screens'
 * save overlay, gallery picks and the reading of saved images.
 */
abstract class PhotoCameraTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    protected lateinit var store: FakeMediaStore
    protected val grey = Color.rgb(128, 128, 128)

    @Before
    fun setUp() {
        addCameras()
        store = FakeMediaStore.install()
    }

    @After
    fun tearDown() = tearDownCameraScreens()

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    protected fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    protected fun Activity.waitSaved() = waitUntil { !shown(R.id.savingOverlay) }

    /** Picks an image with [bytes] through the screen's gallery and waits for the screen's save. */
    protected fun Activity.pick(bytes: ByteArray): Uri =
        store.add("IMG_0001.jpg", bytes).also { pickInGallery(this, it); waitSaved() }
    protected fun bytesOf(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    protected fun Map<String, Any?>.bitmap() = readBitmap(this["uri"] as Uri)
    protected fun luma(rgb: IntArray) = (rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114) / 1000
    protected fun centre(b: Bitmap) = Rect(b.width * 2 / 5, b.height * 2 / 5, b.width * 3 / 5, b.height * 3 / 5)
    protected fun corner(b: Bitmap) = Rect(0, 0, b.width / 12, b.height / 12)
}

/** A private field of a screen, e.g. its "camera" or "imageCapture". */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/**
 * Plays the camera's part in the capture the screen's shutter asked of its ImageCapture, as CameraX's
 * pipeline does once a frame arrives: the JPEG goes into MediaStore under the screen's own
 * OutputFileOptions, then the screen's OnImageSavedCallback gets the saved uri.
 */
fun deliverShot(capture: ImageCapture, jpeg: ByteArray): Uri {
    val manager = ImageCapture::class.java.getDeclaredMethod("getTakePictureManager")
        .apply { isAccessible = true }.invoke(capture) as TakePictureManagerImpl
    waitUntil { manager.capturingRequest != null }
    val request = manager.capturingRequest!!
    val options = request.takePictureRequest.outputFileOptions!!
    val resolver = options.contentResolver!!
    val uri = resolver.insert(options.saveCollection!!, ContentValues(options.contentValues))!!
    resolver.openOutputStream(uri)!!.use { it.write(jpeg) }
    request.onCaptureStarted()
    request.onImageCaptured()
    request.onFinalResult(ImageCapture.OutputFileResults(uri))
    return uri
}

/**
 * Clicks the screen's btnGallery, checks that it opened PictureSelector, and gives the result
 * listener the screen registered with it the item at [uri], as the picker does on a pick.
 */
fun pickInGallery(activity: Activity, uri: Uri) {
    // PictureSelector ignores a second open within 600 ms of the clock, which restarts in each test.
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -60_000L)
    activity.findViewById<View>(R.id.btnGallery).performClick()
    val started = shadowOf(activity).nextStartedActivity
    check(started?.component?.className == PictureSelectorSupporterActivity::class.java.name) { "picker not opened: $started" }
    val media = LocalMedia().apply { path = uri.toString(); mimeType = "image/jpeg" }
    SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
}

/** A w×h JPEG of one colour. */
fun jpeg(w: Int, h: Int, color: Int): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 100, it)
}.toByteArray()

/** Decodes what a content uri holds. */
fun readBitmap(uri: Uri): Bitmap =
    RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }

/** Mean red, green and blue over [r] of the bitmap. */
fun meanRgb(bmp: Bitmap, r: Rect): IntArray {
    val px = IntArray(r.width() * r.height()).also { bmp.getPixels(it, 0, r.width(), r.left, r.top, r.width(), r.height()) }
    return intArrayOf(px.sumOf { Color.red(it) } / px.size, px.sumOf { Color.green(it) } / px.size, px.sumOf { Color.blue(it) } / px.size)
}

/** How many pixels in [r] (the whole bitmap when null) satisfy [test]. */
fun countPixels(bmp: Bitmap, r: Rect? = null, test: (Int) -> Boolean): Int {
    val area = r ?: Rect(0, 0, bmp.width, bmp.height)
    val px = IntArray(area.width() * area.height())
    bmp.getPixels(px, 0, area.width(), area.left, area.top, area.width(), area.height())
    return px.count(test)
}

/**
 * A test-only MediaStore under the "media" authority: images and videos as rows in SQLite
 * (_id, _display_name, relative_path, mime_type, date_added, date_modified, is_pending, _size, duration,
 * bucket_id and bucket_display_name (from relative_path, as MediaStore derives them), _data), their bytes
 * in files under the app's cache dir, and both in the "file" list (media_type 1 images, 3 videos).
 * Other paths (thumbnails) query as empty.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private lateinit var dir: File

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (table in TABLES) db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, " +
            "relative_path TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0, " +
            "_size INTEGER, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT, _data TEXT)")
        db.execSQL("CREATE VIEW file AS SELECT *, CAST(1 AS INTEGER) AS media_type FROM images " +
            "UNION ALL SELECT *, CAST(3 AS INTEGER) FROM video")
        dir = File(context!!.cacheDir, "fake-media").apply { deleteRecursively(); mkdirs() }
        return true
    }

    /** "images" or "video" for content://media/<volume>/<kind>/media[/id], else null. */
    private fun tableOrNull(uri: Uri) = uri.pathSegments.takeIf { it.size >= 3 && it[2] == "media" }?.get(1)?.takeIf { it in TABLES }
    private fun table(uri: Uri) = tableOrNull(uri) ?: throw IllegalArgumentException("unknown media uri $uri")

    /** Limits a selection to the row a uri ending in an id names. */
    private fun where(uri: Uri, selection: String?): String? {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return selection
        return "_id = $id" + (selection?.let { " AND ($it)" } ?: "")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values ?: ContentValues())
        val now = System.currentTimeMillis() / 1000
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) v.put(MediaStore.MediaColumns.DATE_ADDED, now)
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, now)
        val path = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.trimEnd('/') ?: "Pictures"
        v.put(MediaStore.MediaColumns.BUCKET_ID, "/storage/emulated/0/$path".lowercase().hashCode().toString())
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, path.substringAfterLast('/'))
        // The file is named before the row is written, so a reader on another thread never sees a row without it.
        val file = File.createTempFile("media", "-${v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)}", dir)
        v.put("_data", file.path)
        val id = db.insertOrThrow(table(uri), null, v)
        // Streams go straight to the file: Robolectric cannot close a provider's descriptors on JDK 17.
        val item = ContentUris.withAppendedId(uri, id)
        shadowOf(context!!.contentResolver).apply {
            registerInputStreamSupplier(item) { file.inputStream() }
            registerOutputStreamSupplier(item) { file.outputStream() }
        }
        return item
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        (tableOrNull(uri) ?: "file".takeIf { uri.pathSegments.getOrNull(1) == it })
            ?.let { db.query(it, projection, where(uri, selection), args, null, null, sort) } ?: MatrixCursor(projection ?: arrayOf())

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        db.update(table(uri), values, where(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        for (row in rows(table(uri), where(uri, selection), args)) (row["file"] as File).delete()
        return db.delete(table(uri), where(uri, selection), args)
    }

    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows(table(uri), where(uri, null), null).single()["file"] as File, ParcelFileDescriptor.parseMode(mode))

    /** Adds an item with [bytes], e.g. a picture to pick or an older shot, and returns its uri. */
    fun add(name: String, bytes: ByteArray, path: String = "DCIM/Camera", dateAdded: Long? = null,
            kind: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, size: Long = bytes.size.toLong(), durationMs: Long? = null): Uri {
        val uri = insert(kind, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, path)
            dateAdded?.let { put(MediaStore.MediaColumns.DATE_ADDED, it) }
            put(MediaStore.MediaColumns.SIZE, size)
            durationMs?.let { put(MediaStore.MediaColumns.DURATION, it) }
        })
        context!!.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    /** The rows of "images" or "video", oldest first, as column maps with "uri" and "file" added. */
    fun rows(kind: String = "images", selection: String? = null, args: Array<out String>? = null): List<Map<String, Any?>> =
        db.query(kind, null, selection, args, null, null, "_id").use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map { row ->
                val id = row.getLong(row.getColumnIndexOrThrow("_id"))
                (0 until row.columnCount).associate { row.getColumnName(it) to row.getString(it) } + mapOf(
                    "uri" to ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.takeIf { kind == "images" }
                        ?: MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    "file" to File(row.getString(row.getColumnIndexOrThrow("_data"))))
            }.toList()
        }

    companion object {
        private val TABLES = listOf("images", "video")

        /** Registers a fresh store under the "media" authority. */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }
}
