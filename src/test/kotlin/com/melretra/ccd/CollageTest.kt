/*
 * Drives the collage flow under Robolectric against a fresh FakeMediaStore. CollageActivity picks
 * portraits and a background, and its generate button leaves decoded bitmaps in CollageAssetHolder
 * for the CollageComposeActivity it starts. The compose screen then saves a PNG back into the
 * store. One test checks the toasts that refuse generation, and another fills CollageAssetHolder
 * directly and steers CollageComposeView with hand-built touch events. Every colour assertion
 * reads pixels from a saved or exported bitmap.
 */
package com.melretra.ccd

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melretra.ccd.tools.CollageAssetHolder
import com.melretra.ccd.ui.activitys.CollageActivity
import com.melretra.ccd.ui.activitys.CollageComposeActivity
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.view.CollageComposeView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        store = FakeMediaStore.install()
        // Granted before any test builds a screen, so the album can list the store's images
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** A JPEG of w×h whose EXIF says it must be turned 90° to stand upright. */
    private fun turnedJpeg(w: Int, h: Int): ByteArray {
        // ExifInterface edits a file by path, so the JPEG goes through a cache file and is read
        // back after saveAttributes rewrites it; each call overwrites the same file.
        val file = File(app.cacheDir, "turned.jpg").apply { writeBytes(jpeg(w, h, Color.RED)) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}") }.saveAttributes()
        return file.readBytes()
    }

    private fun slots(collage: CollageActivity) = rowViews(collage, R.id.selectedRecyclerView)

    @Test
    fun collagePicksPortraitsAndABackgroundThenComposesAndSavesAPng() {
        store.addImage("bg.jpg", "Pictures/", date = 1, bytes = jpeg(2100, 1500, Color.GREEN))
        store.addImage("p1.jpg", date = 2, bytes = turnedJpeg(40, 20))
        store.addImage("p2.jpg", date = 3, color = Color.BLUE)
        val collage = Robolectric.buildActivity(CollageActivity::class.java).setup().get()
        collage.findViewById<View>(R.id.btnAddPhoto).performClick()
        pickInAlbum(collage, 1, 0, 1)
        // The counter shows the two picked portraits against a limit of ten.
        assertEquals("2/10", collage.findViewById<TextView>(R.id.tvCount).text)
        val grid = slots(collage)
        assertEquals(4, grid.size)
        grid[3].findViewById<View>(R.id.addLayout).performClick()
        pickInAlbum(collage, 2, 0)
        assertEquals(View.VISIBLE, slots(collage)[3].findViewById<View>(R.id.photoLayout).visibility)

        collage.findViewById<View>(R.id.btnGenerate).performClick()
        // The test polls for the started intent instead of checking right after the click, and
        // reads CollageAssetHolder only once that intent exists.
        waitUntil { shadowOf(collage).peekNextStartedActivity() != null }
        // Decoded for compose: the background halved under the 2048 px cap, p1 stood upright by its EXIF.
        assertEquals(1050 to 750, CollageAssetHolder.backgroundBitmap!!.let { it.width to it.height })
        assertEquals(listOf(40 to 30, 20 to 40), CollageAssetHolder.portraitCutouts.map { it.width to it.height })

        // Built from the intent the collage screen started, so it works on the assets that screen
        // left in CollageAssetHolder; idling the main looper runs posted layout work before Save
        // is clicked.
        val compose = Robolectric.buildActivity(CollageComposeActivity::class.java, shadowOf(collage).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        compose.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // rows() lists images oldest first, so the newest row is the saved collage; values become
        // strings so each column compares as text.
        val saved = store.rows().last().mapValues { it.value?.toString() }
        assertEquals("DCIM/CCD-R", saved["relative_path"])
        assertEquals("image/png", saved["mime_type"])
        assertTrue(saved["_display_name"], saved["_display_name"]!!.matches(Regex("ccd_\\d{8}_\\d{6}_collage\\.png")))
        // Read through the row's _data path, the file the store created for this item.
        val png = File(saved["_data"] as String).inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(1050 to 750, png.width to png.height)
        // The green background with the blue portrait p2 in the left cell of the default layout.
        fun bright(p: Int) = listOf(Color.red(p), Color.green(p), Color.blue(p)).map { it > 127 }
        // A channel counts as bright above 127. (5, 5) lies in the corner, where only the green
        // background shows; (262, 375) is about a quarter of 1050 across and half of 750 down, the
        // middle of the left cell.
        assertEquals(listOf(false, true, false), bright(png.getPixel(5, 5)))
        assertEquals(listOf(false, false, true), bright(png.getPixel(262, 375)))

        collage.findViewById<View>(R.id.thumbPreview).performClick()
        assertEquals(DcimActivity::class.java.name, shadowOf(collage).nextStartedActivity.component!!.className)
    }

    @Test
    fun generateNeedsABackgroundAndAPortrait() {
        // The store holds a single image, so every pick takes it. First generate has a portrait
        // but no background; after a background is picked and the only portrait removed, it has a
        // background but no portrait.
        store.addImage("p1.jpg", date = 1)
        val collage = Robolectric.buildActivity(CollageActivity::class.java).setup().get()
        collage.findViewById<View>(R.id.btnAddPhoto).performClick()
        pickInAlbum(collage, 0, 0)
        collage.findViewById<View>(R.id.btnGenerate).performClick()
        assertEquals("请先选择背景图", ShadowToast.getTextOfLatestToast())
        slots(collage)[2].findViewById<View>(R.id.addLayout).performClick()
        pickInAlbum(collage, 0, 0)
        slots(collage)[0].findViewById<View>(R.id.removeClick).performClick()
        assertEquals("0/10", collage.findViewById<TextView>(R.id.tvCount).text)
        collage.findViewById<View>(R.id.btnGenerate).performClick()
        assertEquals("请先选择至少一张图片", ShadowToast.getTextOfLatestToast())
        // Neither refused click may start the compose screen.
        assertNull(shadowOf(collage).nextStartedActivity)
    }

    @Test
    fun layersDragPinchRotateAndRandomize() {
        // Filling the holder directly lets the compose screen open without CollageActivity's
        // decoding.
        CollageAssetHolder.backgroundBitmap = solid(200, 200, Color.BLACK)
        CollageAssetHolder.portraitCutouts = listOf(solid(100, 100, Color.RED), solid(100, 100, Color.BLUE))
        val compose = Robolectric.buildActivity(CollageComposeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = compose.findViewById<CollageComposeView>(R.id.composeView)
        // Background pixel (x, y) on screen: the 200×200 background is fitted into the view.
        val s = minOf(view.width, view.height) / 200f
        fun at(x: Float, y: Float) = floatArrayOf((view.width - 200 * s) / 2 + x * s, (view.height - 200 * s) / 2 + y * s)
        fun color(x: Int, y: Int) = view.exportBitmap()!!.getPixel(x, y)
        // Default layout: two 85 px squares side by side, red around (50, 100), blue around (150, 100).
        assertEquals(Color.RED to Color.BLUE, color(50, 100) to color(150, 100))

        // Dragging from the red square's centre to (150, 100) moves it 100 px right, on top of
        // blue, leaving black where it was.
        touch(view, MotionEvent.ACTION_DOWN, at(50f, 100f))
        touch(view, MotionEvent.ACTION_MOVE, at(150f, 100f))
        touch(view, MotionEvent.ACTION_UP, at(150f, 100f))
        assertEquals(Color.BLACK to Color.RED, color(50, 100) to color(150, 100))

        // Pinch to twice the span: the red square now reaches 85 px out from its centre.
        touch(view, MotionEvent.ACTION_DOWN, at(140f, 100f))
        // The second finger's index 1 goes in the action's pointer-index bits; touch gives the two
        // points ids 0 and 1.
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(140f, 100f), at(160f, 100f))
        touch(view, MotionEvent.ACTION_MOVE, at(130f, 100f), at(170f, 100f))
        assertEquals(listOf(Color.RED, Color.RED, Color.BLACK), listOf(color(150, 30), color(70, 20), color(40, 100)))
        // Turn the fingers by 45°: the corner point falls outside, a point past the old edge inside.
        touch(view, MotionEvent.ACTION_MOVE, at(135.86f, 85.86f), at(164.14f, 114.14f))
        touch(view, MotionEvent.ACTION_UP, at(164.14f, 114.14f))
        assertEquals(Color.BLACK to Color.RED, color(70, 20) to color(40, 100))
        val before = view.exportBitmap()!!
        // Randomize must change the layout, so the exported image must differ.
        compose.findViewById<View>(R.id.btnRandomize).performClick()
        assertFalse(before.sameAs(view.exportBitmap()))
    }

    private fun solid(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Builds one event in which pointer i has id i and sits at points[i], with the current uptime
     * as both down and event time, and dispatches it straight to the view.
     */
    private fun touch(view: View, action: Int, vararg points: FloatArray) {
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it][0]; y = points[it][1] } }
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }
}
