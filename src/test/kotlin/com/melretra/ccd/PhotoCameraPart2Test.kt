/*
 * Tests five camera screens on top of PhotoCameraTestBase, using its media store, shot delivery
 * and pixel helpers. Each test starts a screen and changes its settings through buttons, the top
 * popup and the border sheet. It then feeds a grey JPEG through the shutter or picks one from the
 * gallery, and reads back the rows and pictures saved to the store. Pixel checks use ranges on
 * mean colour, luma, pixel counts or spread, because the looks add tints, grain, frames and
 * vignettes rather than exact values. Saved names are matched against ts, and rowsFrom picks out
 * the rows created from a given shot onward.
 */
package com.melretra.ccd

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture

import com.melretra.ccd.ui.activitys.DQSActivity
import com.melretra.ccd.ui.activitys.DSlideActivity
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.ui.activitys.HogaActivity
import com.melretra.ccd.ui.activitys.InstSQCActivity
import com.melretra.ccd.ui.activitys.RemoteControlActivity
import com.melretra.ccd.ui.activitys.S67Activity
import com.melretra.ccd.ui.activitys.SettingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Photo cameras, part 2: Inst SQC, D Slide, S67, DQS and HOGA (PhotoCameraTest covers part 1). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCameraPart2Test : PhotoCameraTestBase() {
    /**
     * Eight digits, an underscore and six digits: the stamp that every saved name must carry after
     * ccd_.
     */
    private val ts = "\\d{8}_\\d{6}"

    /** Presses the shutter, plays the camera's part with a w×h grey frame and waits for the screen's save. */
    private fun Activity.shoot(w: Int = 800, h: Int = 600): Uri {
        click(R.id.btnShutter)
        // The grey frame is handed to the screen's imageCapture field as the camera's answer. The
        // returned Uri is that shot's store row, and waitSaved holds until the screen has saved.
        return deliverShot(field("imageCapture"), jpeg(w, h, grey)).also { waitSaved() }
    }

    private fun Activity.fullscreen() {
        click(R.id.btnTopMore)
        // The mode menu is a popup window, so its fullscreen button is found through the latest
        // popup and not through the activity's views.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnModeFullscreen).performClick()
    }
    /** Opens the screen's border sheet (setClick) and taps the options. */
    private fun Activity.chooseInSheet(vararg ids: Int) {
        click(R.id.setClick)
        // Options are tapped in the order given, then the sheet is dismissed by hand.
        ShadowDialog.getLatestDialog().apply { for (id in ids) findViewById<View>(id).performClick(); dismiss() }
    }

    /**
     * Keeps the rows whose _id is at least the id at the end of first. For a Uri ending in 7 that
     * is rows 7, 8 and on, so drop(1) leaves only what the save added after the source.
     */
    private fun rowsFrom(first: Uri) = store.rows().filter { it["_id"].toString().toLong() >= first.lastPathSegment!!.toLong() }
    private fun Map<String, Any?>.name() = this["_display_name"].toString()
    /**
     * A square 2r on a side centred on (x, y); the default r of 10 gives 20 by 20 pixels.
     */
    private fun box(x: Int, y: Int, r: Int = 10) = Rect(x - r, y - r, x + r, y + r)
    private fun rgbOf(c: Int) = intArrayOf(Color.red(c), Color.green(c), Color.blue(c))
    /** Spread of the green channel over [r]: film grain makes a flat grey picture noisy. */
    private fun greenSpread(b: Bitmap, r: Rect): Double {
        val px = IntArray(r.width() * r.height()).also { b.getPixels(it, 0, r.width(), r.left, r.top, r.width(), r.height()) }
        val g = px.map { Color.green(it).toDouble() }
        val mean = g.average()
        // Population standard deviation: greens of 126 and 130 give a mean of 128 and a spread of
        // 2, and a flat grey gives 0.
        return Math.sqrt(g.sumOf { (it - mean) * (it - mean) } / g.size)
    }

    /** PhotoCameraTest's cross-screen tests list part-1 screens only; these five carry their own copies of that code. */
    @Test
    fun eachPart2ScreenHasTheSharedCameraControls() {
        // A red picture in the app's DCIM/CCD-R folder and a newer green one outside it.
        store.add("ccd_20240101_080000.jpg", jpeg(60, 60, Color.RED), "DCIM/CCD-R", dateAdded = 2000)
        store.add("IMG_20240103_080000.jpg", jpeg(60, 60, Color.GREEN), dateAdded = 3000)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val timers = listOf(R.id.btnTimer3s to 3, R.id.btnTimer5s to 5, R.id.btnTimer10s to 10)
        val screens = listOf(InstSQCActivity::class.java, DSlideActivity::class.java, S67Activity::class.java,
            DQSActivity::class.java, HogaActivity::class.java)
        for ((i, type) in screens.withIndex()) {
            val name = type.simpleName
            // Camera is denied first to check that the screen asks for that one permission and
            // closes when it is refused.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
            val denied = Robolectric.buildActivity(type).setup().get()
            val ask = shadowOf(denied).lastRequestedPermission
            assertEquals(name, listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
            denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertTrue(name, denied.isFinishing)

            val screen = startCameraScreen(type)
            assertEquals(name, CameraSelector.LENS_FACING_BACK, screen.field<Camera>("camera").cameraInfo.lensFacing)
            val thumb = screen.findViewById<ImageView>(R.id.thumbPreview)
            waitUntil { thumb.drawable is BitmapDrawable }
            val rgb = (thumb.drawable as BitmapDrawable).bitmap.let { meanRgb(it, centre(it)) }
            // Red above 200 and green below 60 means the thumb shows the red picture from the
            // app's folder, not the newer green one.
            assertTrue("$name thumb ${rgb.toList()}", rgb[0] > 200 && rgb[1] < 60)
            thumb.performClick()
            assertEquals(DcimActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

            screen.click(R.id.btnTopMore)
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnMenuSettings).performClick()
            assertEquals(name, SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            screen.click(R.id.tvTitle)
            val remote = shadowOf(screen).nextStartedActivity
            assertEquals(name, RemoteControlActivity::class.java.name, remote.component!!.className)
            // The title opens the remote screen with TYPE 2, and the default of 0 would show that
            // the extra was missing.
            assertEquals(2, remote.getIntExtra("TYPE", 0))

            screen.click(R.id.btnFlash)
            screen.click(R.id.btnSwitchCamera)
            waitUntil { screen.field<Camera>("camera").cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT }
            // Flash was turned on before the lens switch, so the mode must carry over to the front
            // camera.
            assertEquals(name, ImageCapture.FLASH_MODE_ON, screen.field<ImageCapture>("imageCapture").flashMode)
            screen.click(R.id.lightClick)
            assertTrue(name, screen.shown(R.id.exposureControlRow))
            val seek = screen.findViewById<SeekBar>(R.id.exposureSeekBar)
            // Calling the listener with fromUser true acts as a drag to 0, which must set exposure
            // index -6 and show -6 in the label.
            shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 0, true)
            val exposure = screen.field<Camera>("camera").cameraInfo.exposureState
            waitUntil { exposure.exposureCompensationIndex == -6 }
            assertEquals(name, "-6", screen.findViewById<TextView>(R.id.tvLightValue).text.toString())

            // Timers rotate with the screen index: screens 0 and 3 use 3 s, screens 1 and 4 use 5
            // s and screen 2 uses 10 s.
            val (button, seconds) = timers[i % timers.size]
            screen.click(R.id.btnTimer)
            screen.click(button)
            assertTrue(name, screen.shown(R.id.modeActionRow))
            screen.click(R.id.btnShutter)
            val looper = shadowOf(Looper.getMainLooper())
            // At 600 ms before the timer ends, the countdown shows and nothing saves. 1000 ms
            // later, 400 ms past the timer, the countdown is gone and the saving overlay shows.
            // For 3 s these points are 2400 ms and 3400 ms.
            looper.idleFor(Duration.ofMillis(seconds * 1000L - 600))
            assertTrue(name, screen.shown(R.id.tvCountdown))
            assertFalse(name, screen.shown(R.id.savingOverlay))
            looper.idleFor(Duration.ofMillis(1000))
            assertFalse(name, screen.shown(R.id.tvCountdown))
            assertTrue(name, screen.shown(R.id.savingOverlay))
        }
    }

    @Test
    fun instSqcShotBecomesATaggedPinkFramedSquareOnTransparentPng() {
        val screen = startCameraScreen(InstSQCActivity::class.java)
        screen.fullscreen()
        screen.chooseInSheet(R.id.optBorderPink, R.id.optBgTransparent)
        screen.shoot(800, 600)
        // single() also checks that the shot produced exactly one row.
        val row = store.rows().single()
        assertTrue(row.name(), Regex("ccd_${ts}_inst\\.png").matches(row.name()))
        assertEquals("image/png", row["mime_type"])
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = row.bitmap()
        // On Robolectric's 320 px screen the 600 px square gets 37 px sides, a 91 px tag bar, a 93 px
        // bottom and a 50 px canvas pad; the tilt widens the bounding box by up to about 16 px.
        assertTrue("${saved.width}x${saved.height}", saved.width in 774..792 && saved.height in 884..900)
        // A corner pixel with alpha 0 shows that the background is transparent.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)))
        val mid = meanRgb(saved, centre(saved))
        // The grey shot must come out teal in the middle: green over red by more than 25, and blue
        // over red by more than 15.
        assertTrue("teal ${mid.toList()}", mid[1] - mid[0] > 25 && mid[2] - mid[0] > 15)
        assertTrue("pink border", countPixels(saved) { Color.alpha(it) == 255 && Color.red(it) > 190 &&
            Color.green(it) in 130..180 && Color.blue(it) in 150..200 } > 100_000)
        // The tag is looked for in the top fifth of the right half, as dark pill pixels and
        // near-white text pixels.
        val tagBar = Rect(saved.width / 2, 0, saved.width, saved.height / 5)
        assertTrue("tag pill", countPixels(saved, tagBar) { Color.alpha(it) == 255 && luma(rgbOf(it)) < 50 } > 1000)
        assertTrue("tag text", countPixels(saved, tagBar) { Color.alpha(it) == 255 && rgbOf(it).all { c -> c > 225 } } > 30)
        val (cx, cy) = saved.width / 2 to saved.height / 2
        // Four points 260 px from the centre, inside the photo. Their luma must differ by more
        // than 10, which a flat grey would not.
        val photoCorners = listOf(-260 to -260, 260 to -260, -260 to 260, 260 to 260).map { (dx, dy) -> luma(meanRgb(saved, box(cx + dx, cy + dy))) }
        assertTrue("light leak $photoCorners", photoCorners.max() - photoCorners.min() > 10)
    }

    @Test
    fun instSqcWithoutBorderOnWhiteKeepsTheShotAsAnUnframedJpeg() {
        val screen = startCameraScreen(InstSQCActivity::class.java)
        screen.fullscreen()
        screen.chooseInSheet(R.id.optBorderNone, R.id.optBgWhite)
        val shot = screen.shoot(800, 600)
        val row = store.rows().single()
        // With no border the single row is the shot itself, at the Uri that the shutter returned.
        assertEquals(shot, row["uri"])
        assertTrue(row.name(), Regex("ccd_$ts\\.jpg").matches(row.name()))
        val saved = row.bitmap()
        // 600 px square, tilted, with a 45 px pad each side.
        assertTrue("${saved.width}x${saved.height}", saved.width in 690..705 && saved.height == saved.width)
        assertTrue(meanRgb(saved, corner(saved)).all { it > 245 })
        // Not one pixel darker than luma 50 means there is neither frame nor tag.
        assertEquals("no frame or tag", 0, countPixels(saved) { luma(rgbOf(it)) < 50 })
    }

    @Test
    fun dSlideShotInTheGreenMountWithTransparentMarginIsSavedAsWebp() {
        val screen = startCameraScreen(DSlideActivity::class.java)
        screen.fullscreen()
        screen.chooseInSheet(R.id.optBorder8, R.id.optBgTransparent)
        screen.shoot(800, 600)
        val row = store.rows().single()
        assertTrue(row.name(), Regex("ccd_${ts}_slide\\.webp").matches(row.name()))
        assertEquals("image/webp", row["mime_type"])
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = row.bitmap()
        // Border 8's window (0.624 x 0.468) holds the 800x600 shot at 1:1 in a 1282 px mount,
        // with a 104 px margin (26 dp scaled by 1282/320) each side.
        assertTrue("${saved.width}x${saved.height}", saved.width in 1488..1492 && saved.height in 1488..1492)
        // (50, 50) lies inside the 104 px margin, which must be fully transparent.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)))
        val mount = meanRgb(saved, box(115, 115, 5))
        // (115, 115) is just past the margin, on the mount, which must be green: green over red
        // and over blue by more than 50 each.
        assertTrue("mount ${mount.toList()}", mount[1] - mount[0] > 50 && mount[1] - mount[2] > 50)
        val mid = meanRgb(saved, centre(saved))
        assertTrue("slide look ${mid.toList()}", mid[0] - mid[2] > 15)
        val windowCorner = meanRgb(saved, box(345 + 20, 385 + 20))
        // The vignette must make this point near the window's corner more than 30 luma darker than
        // the centre.
        assertTrue("vignette ${windowCorner.toList()}", luma(windowCorner) < luma(mid) - 30)
    }

    @Test
    fun dSlideGalleryPickWithWhiteMarginIsSavedAsANewSlideJpeg() {
        val screen = startCameraScreen(DSlideActivity::class.java)
        screen.chooseInSheet(R.id.optBgWhite)
        val picked = jpeg(800, 600, grey)
        val source = screen.pick(picked)
        // The picked source row comes first, and the single row after it is the new slide.
        val row = rowsFrom(source).drop(1).single()
        assertTrue(row.name(), Regex("ccd_${ts}_slide\\.jpg").matches(row.name()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = row.bitmap()
        // Border 1's window (0.494 x 0.752) takes a 394x600 centre crop in a 797 px mount, 64 px margin.
        assertTrue("${saved.width}x${saved.height}", saved.width in 922..928 && saved.height in 922..928)
        assertTrue(meanRgb(saved, box(20, 20)).all { it > 245 })
        val mount = meanRgb(saved, box(75, 75, 5))
        assertTrue("mount ${mount.toList()}", mount[0] > 225 && mount[2] < 215)
        // The picked picture's bytes must be unchanged, so the slide is written as a new file.
        assertTrue("source untouched", bytesOf(source).contentEquals(picked))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Presses the shutter in DP mode with an 800x600 grey frame; checks the plain shot keeps its name,
     * is cut to the zoom frame's shape in frame mode, and that the look copy is named after it.
     * Returns the plain picture and the look copy.
     */
    private fun dpShot(type: Class<out Activity>, suffix: String): Pair<Bitmap, Bitmap> {
        val screen = startCameraScreen(type)
        screen.click(R.id.dpClick)
        val shot = screen.shoot()
        // The first two rows from the shot onward are the plain shot and its look copy, in that
        // order.
        val (plain, look) = rowsFrom(shot)
        assertEquals(shot, plain["uri"])
        assertTrue(plain.name(), Regex("ccd_$ts\\.jpg").matches(plain.name()))
        assertEquals(plain.name().replace(".jpg", "_$suffix.jpg"), look.name())
        assertEquals("DCIM/CCD-R", look["relative_path"])
        val a = plain.bitmap(); val b = look.bitmap()
        val frame = screen.findViewById<View>(R.id.zoomFrame)
        // The crop depends on whether the zoom frame shows. If it does, the plain shot is cut
        // below 800x600 to the frame's aspect ratio within 0.01; if not, it keeps 800x600.
        if (frame.visibility == View.VISIBLE) {
            assertTrue("${a.width}x${a.height}", a.width < 800 && a.height < 600)
            assertEquals(frame.width.toFloat() / frame.height, a.width.toFloat() / a.height, 0.01f)
        } else assertEquals(800 to 600, a.width to a.height)
        assertEquals(a.width to a.height, b.width to b.height)
        // A centre within 124 to 132 in every channel shows that the plain copy has no look
        // applied.
        assertTrue("plain ${meanRgb(a, centre(a)).toList()}", meanRgb(a, centre(a)).all { it in 124..132 })
        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast())
        return a to b
    }

    @Test
    fun s67DpShotKeepsTheFrameCropAndAddsTheWarmLookUnderTheTemplate() {
        val (_, look) = dpShot(S67Activity::class.java, "s67")
        val mid = meanRgb(look, centre(look))
        assertTrue("warm ${mid.toList()}", mid[0] - mid[2] > 10)
        // s67_model_image_1 is laid over the whole picture: its dark brown edge band shows at the top.
        val band = meanRgb(look, Rect(0, 0, look.width, 3))
        assertTrue("template ${band.toList()}", band[0] in 30..60 && band[2] < 30)
    }

    @Test
    fun dqsDpShotAddsAMintGrainyCopy() {
        val (plain, look) = dpShot(DQSActivity::class.java, "dqs")
        val mid = meanRgb(look, centre(look))
        assertTrue("mint ${mid.toList()}", mid[1] - mid[0] > 10 && mid[2] - mid[0] > 4)
        // Grain shows as spread: above 2.5 on the look copy and below 1 on the plain shot.
        assertTrue("grain", greenSpread(look, centre(look)) > 2.5 && greenSpread(plain, centre(plain)) < 1)
    }

    @Test
    fun hogaDpShotAddsACoolSaturatedVignettedCopy() {
        val (_, look) = dpShot(HogaActivity::class.java, "hoga")
        val mid = meanRgb(look, centre(look))
        assertTrue("cool ${mid.toList()}", mid[2] - mid[0] > 60)
        // The corner must be more than 40 luma darker than the centre.
        assertTrue("vignette", luma(meanRgb(look, corner(look))) < luma(mid) - 40)
    }

    @Test
    fun withoutDpTheShotItselfGetsTheLook() {
        for (type in listOf(S67Activity::class.java, DQSActivity::class.java, HogaActivity::class.java)) {
            val shot = startCameraScreen(type).shoot()
            val saved = rowsFrom(shot).single().bitmap()
            val mid = meanRgb(saved, centre(saved))
            // Without DP each screen saves one row. At least one centre channel outside 120 to 136
            // shows that the look went onto the shot itself.
            assertTrue("${type.simpleName} ${mid.toList()}", mid.any { it !in 120..136 })
        }
    }

    @Test
    fun galleryPickIsSavedAsANewLookFileAndTheSourceStaysPlain() {
        // InstSQC and DQS picks keep the plain name, while S67 and Hoga add their own suffix.
        val screens = listOf(InstSQCActivity::class.java to "ccd_$ts\\.jpg", S67Activity::class.java to "ccd_${ts}_s67\\.jpg",
            HogaActivity::class.java to "ccd_${ts}_hoga\\.jpg", DQSActivity::class.java to "ccd_$ts\\.jpg")
        for ((type, pattern) in screens) {
            val picked = jpeg(800, 600, grey)
            val source = startCameraScreen(type).pick(picked)
            val row = rowsFrom(source).drop(1).single()
            assertTrue(row.name(), Regex(pattern).matches(row.name()))
            assertEquals("DCIM/CCD-R", row["relative_path"])
            val saved = row.bitmap()
            assertTrue("${type.simpleName} ${meanRgb(saved, centre(saved)).toList()}", meanRgb(saved, centre(saved)).any { it !in 120..136 })
            assertTrue("source untouched", bytesOf(source).contentEquals(picked))
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        }
        // DQS runs a pick through its shot pipeline: in DP mode the pick stays plain and a _dqs copy is added.
        val dqs = startCameraScreen(DQSActivity::class.java).apply { click(R.id.dpClick) }
        val source = dqs.pick(jpeg(800, 600, grey))
        val copy = rowsFrom(source).drop(1).single()
        assertTrue(copy.name(), Regex("ccd_${ts}_dqs\\.jpg").matches(copy.name()))
        // The source stays grey in every channel, while the _dqs copy turns mint, with green over
        // red by more than 10.
        assertTrue(readBitmap(source).let { meanRgb(it, centre(it)) }.all { it in 124..132 })
        assertTrue(copy.bitmap().let { meanRgb(it, centre(it)) }.let { it[1] - it[0] > 10 })
    }
}
