package com.melretra.ccd

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.VideoView

import com.airbnb.lottie.LottieAnimationView
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.ui.activitys.PolaroidActivity
import com.melretra.ccd.ui.activitys.SlidePActivity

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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PolaroidTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        store = FakeMediaStore.install()
        store.addImage("me.jpg", date = 1, color = Color.RED)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // Constants keeps the DCIM path of the first test in this sandbox; it must be a folder again.
        File(Constants.outPutPath).run { if (!isDirectory) { delete(); mkdirs() } }
    }

    /** Opens Polaroid, picks the newest photo through the album and taps Generate. */
    private fun generate(): PolaroidActivity {
        val pld = Robolectric.buildActivity(PolaroidActivity::class.java).setup().get()
        val lottie = pld.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        // The bundled clip has loaded before a photo is picked, as it has for a person.
        waitUntil { lottie.composition != null }
        pld.findViewById<View>(R.id.btnAddPhoto).performClick()
        pickInAlbum(pld, 0, 0)
        // The photo is in once the clip has been reloaded, uncached, in place of the intro video.
        waitUntil { pld.findViewById<View>(R.id.videoView).visibility == View.GONE && lottie.composition != null }
        pld.findViewById<View>(R.id.btnGenerate).performClick()
        return pld
    }

    private fun exportDialogShowing() =
        ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_progress_percent) != null }

    @Test
    fun polaroidPutsThePickedPhotoIntoTheClipAndEncodesItIntoDcim() {
        val pld = generate()
        val intro = File(pld.cacheDir, "pld.mp4")
        val video = shadowOf(pld.findViewById<VideoView>(R.id.videoView))
        assertEquals(Uri.fromFile(intro).toString(), video.videoURIString)
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(app.assets.open("pld/pld.mp4").use { it.readBytes().size.toLong() }, intro.length())
        assertEquals(View.VISIBLE, pld.findViewById<View>(R.id.btnGenerate).visibility)

        waitUntil(60_000) { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertFalse(exportDialogShowing())
        val clip = File(ShadowMediaScannerConnection.getSavedPaths().single())
        assertEquals(File(Constants.outPutPath), clip.parentFile)
        assertTrue(clip.name, clip.name.matches(Regex("ccd_\\d{8}_\\d{6}\\.mp4")))
        val frames = File(pld.cacheDir, "lottie_frames").listFiles()!!.sorted()
        assertEquals(frames.size, framesIn(clip))
        // The picked red photo, not the grey img_0 placeholder, fills the Polaroid's window.
        windowColours(pld, clip).forEach { assertTrue(Integer.toHexString(it), Color.red(it) > 200 && Color.green(it) < 60) }

        pld.findViewById<View>(R.id.thumbPreview).performClick()
        assertEquals(DcimActivity::class.java.name, shadowOf(pld).nextStartedActivity.component!!.className)

        // Polaroid opened again in the same run puts the newly picked blue photo into its clip.
        store.addImage("blue.jpg", date = 2, color = Color.BLUE)
        ShadowMediaScannerConnection.reset()
        val again = generate()
        waitUntil(60_000) { ShadowMediaScannerConnection.getSavedPaths().isNotEmpty() }
        val second = File(ShadowMediaScannerConnection.getSavedPaths().single())
        windowColours(again, second).forEach { assertTrue(Integer.toHexString(it), Color.blue(it) > 200 && Color.red(it) < 60) }
    }

    /** The colour in the middle of the Polaroid's window, in the last cached frame and in the last frame of [clip]. */
    private fun windowColours(pld: PolaroidActivity, clip: File): List<Int> {
        val png = File(pld.cacheDir, "last.png")
        ProcessBuilder(ffmpeg, "-nostdin", "-y", "-i", clip.path, "-update", "1", png.path)
            .redirectErrorStream(true).start().apply { inputStream.readBytes(); waitFor() }
        val cached = File(pld.cacheDir, "lottie_frames").listFiles()!!.sorted().last()
        return listOf(cached, png).map { f -> f.inputStream().use { BitmapFactory.decodeStream(it) }.run { getPixel(width / 2, width / 2) } }
    }

    @Test
    fun aFailedEncodeIsReportedAndClosesTheProgress() {
        // DCIM is a file here, so ffmpeg cannot write the clip into it.
        File(Constants.outPutPath).apply { deleteRecursively(); writeText("") }
        generate()
        waitUntil(60_000) { ShadowToast.getTextOfLatestToast()?.startsWith("合成失败") == true }
        assertFalse(exportDialogShowing())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty())
    }

    @Test
    fun framesAreCroppedToTheirOpaqueContent() {
        val pld = Robolectric.buildActivity(PolaroidActivity::class.java).setup().get()
        val frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        assertEquals(10 to 10, pld.cropTransparentEdges(frame).let { it.width to it.height })
        for (x in 4..6) for (y in 5..6) frame.setPixel(x, y, Color.WHITE)
        assertEquals(3 to 2, pld.cropTransparentEdges(frame).let { it.width to it.height })
    }

    @Test
    fun slidePThumbnailOpensTheGalleryAndGenerateDoesNothing() {
        val slide = Robolectric.buildActivity(SlidePActivity::class.java).setup().get()
        slide.findViewById<View>(R.id.btnGenerate).performClick()
        assertNull(shadowOf(slide).nextStartedActivity)
        slide.findViewById<View>(R.id.thumbPreview).performClick()
        assertEquals(DcimActivity::class.java.name, shadowOf(slide).nextStartedActivity.component!!.className)
    }

    private val ffmpeg by lazy { org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg::class.java) }

    /** The number of video frames in an mp4, counted by the ffmpeg program. */
    private fun framesIn(clip: File): Int {
        val log = ProcessBuilder(ffmpeg, "-nostdin", "-i", clip.path, "-map", "0:v", "-f", "null", "-")
            .redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        return Regex("frame=\\s*(\\d+)").findAll(log).last().groupValues[1].toInt()
    }
}
