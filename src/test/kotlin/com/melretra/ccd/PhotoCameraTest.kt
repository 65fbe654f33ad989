/*
 * Robolectric tests that drive the five camera screens and check what they save, with pixel rules.
 * The first group loops over `screens` and covers the permission prompt, the gallery thumbnail,
 * the settings menu, the remote-control entry, the flash, lens and exposure controls, and the
 * self-timer. The later tests take a shot through `shoot` or a gallery pick through `pick`. They
 * find the saved rows in `store` and judge each look by region averages, such as warm or cool
 * centres, a darker corner for a vignette, and a count of stamp pixels. `newRows` separates a
 * picked source from the copy saved after it by comparing row ids.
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

import com.melretra.ccd.ui.activitys.CCDRActivity
import com.melretra.ccd.ui.activitys.Cpm35Activity
import com.melretra.ccd.ui.activitys.DFunsActivity
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.ui.activitys.GrFActivity
import com.melretra.ccd.ui.activitys.RemoteControlActivity
import com.melretra.ccd.ui.activitys.SClassicActivity
import com.melretra.ccd.ui.activitys.SettingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/**
 * Native graphics mode gives bitmaps real pixel storage, so `getPixel`, region means and pixel
 * counts on decoded images return actual colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCameraTest : PhotoCameraTestBase() {
    /**
     * The order matters to the self-timer test, which gives each screen a timer by its index. CCDR
     * gets 3 s, SClassic 5 s, DFuns 10 s, GrF 3 s and Cpm35 5 s.
     */
    private val screens = listOf(CCDRActivity::class.java, SClassicActivity::class.java, DFunsActivity::class.java,
        GrFActivity::class.java, Cpm35Activity::class.java)

    /**
     * Robolectric's drawable shadow records the resource id a drawable was inflated from, so a
     * button's icon can be compared by id instead of by pixels.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /** Presses the shutter, plays the camera's part with a w×h grey frame and waits for the screen's save. */
    private fun Activity.shoot(w: Int = 1600, h: Int = 1200): Uri {
        // The click has to come first so the screen has a capture waiting when `deliverShot`
        // answers it through the screen's `imageCapture` field.
        click(R.id.btnShutter)
        // `also` waits for the save but still returns the Uri produced by `deliverShot`.
        return deliverShot(field("imageCapture"), jpeg(w, h, grey)).also { waitSaved() }
    }

    /**
     * Keeps only rows whose `_id` is above the numeric last path segment of `after`. For example,
     * a source at `.../5` keeps rows 6 and 7. This relies on ids rising with each insert and on
     * the Uri ending in the row id.
     */
    private fun newRows(after: Uri) = store.rows().filter { it["_id"].toString().toLong() > after.lastPathSegment!!.toLong() }
    /** Orange stamp pixels (#FF5A1F, #FF6A24, #FFB347) in the lower right of a saved image. */
    private fun stampPixels(b: Bitmap) = countPixels(b, Rect(b.width / 3, b.height * 2 / 3, b.width, b.height)) {
        // All three stamp colours pass this test. For example, #FFB347 has red 255, green 179 and
        // red minus blue 184. A neutral grey fails on the red > 200 condition.
        Color.alpha(it) > 200 && Color.red(it) > 200 && Color.green(it) in 50..215 && Color.red(it) - Color.blue(it) > 110
    }

    @Test
    fun eachScreenAsksForTheCameraAndADenialFinishesIt() {
        // Each screen type is checked twice, once with a refused result and once with a granted
        // one.
        for (type in screens) {
            val denied = Robolectric.buildActivity(type).setup().get()
            val ask = shadowOf(denied).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
            // A denied result for the screen's own request code must finish the screen and post
            // the permission toast.
            denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertTrue(type.simpleName, denied.isFinishing)
            assertEquals("需要相机权限才能使用此功能", ShadowToast.getTextOfLatestToast())

            val granted = Robolectric.buildActivity(type).setup().get()
            // No camera is bound before the permission is granted.
            assertNull(granted.field<Camera?>("camera"))
            grantCamera()
            // The granted result reuses the request code the second screen actually asked with.
            val code = shadowOf(granted).lastRequestedPermission.requestCode
            granted.onRequestPermissionsResult(code, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            // Camera binding completes asynchronously, so the test polls for the field instead of
            // checking it straight away.
            waitUntil { granted.field<Camera?>("camera") != null }
            assertEquals(CameraSelector.LENS_FACING_BACK, granted.field<Camera>("camera").cameraInfo.lensFacing)
            assertFalse(granted.isFinishing)
            // The permission is withdrawn again so the next screen in the loop starts without it,
            // just as the first one did.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        }
    }

    @Test
    fun eachScreenThumbnailShowsTheNewestCcdItemAndOpensDcim() {
        // Two CCD items go under DCIM/CCD-R: a blue one and a newer red one.
        store.add("ccd_20240101_080000.jpg", jpeg(60, 60, Color.BLUE), "DCIM/CCD-R", dateAdded = 1000)
        store.add("ccd_20240102_080000.jpg", jpeg(60, 60, Color.RED), "DCIM/CCD-R", dateAdded = 2000)
        // This green item is the newest overall but has another name and no CCD folder. The
        // thumbnail must still show red, the newest CCD item, and not green.
        store.add("IMG_20240103_080000.jpg", jpeg(60, 60, Color.GREEN), dateAdded = 3000)
        for (type in screens) {
            val screen = startCameraScreen(type)
            val thumb = screen.findViewById<ImageView>(R.id.thumbPreview)
            waitUntil { thumb.drawable is BitmapDrawable }
            val bmp = (thumb.drawable as BitmapDrawable).bitmap
            val rgb = meanRgb(bmp, centre(bmp))
            // Red means the screen chose the item with dateAdded 2000. The older blue one or the
            // foreign green one would fail the channel limits.
            assertTrue("${type.simpleName} ${rgb.toList()}", rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60)
            thumb.performClick()
            assertEquals(DcimActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun eachScreenMenuOpensSettings() {
        for (type in screens) {
            val screen = startCameraScreen(type)
            screen.click(R.id.btnTopMore)
            // The menu is a PopupWindow, reached through the application shadow and not through a
            // dialog.
            val popup = shadowOf(app).latestPopupWindow
            assertTrue(type.simpleName, popup.isShowing)
            popup.contentView.findViewById<View>(R.id.btnMenuSettings).performClick()
            assertEquals(SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun eachScreenTitleOpensRemoteControlOnceThePermissionsAreGranted() {
        for (type in screens) {
            // The permission is denied again at the start of each pass because the previous pass
            // granted it.
            shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
            val screen = startCameraScreen(type)
            screen.click(R.id.tvTitle)
            // Robolectric records a permission request as a started activity with this action, so
            // the first title tap asks for the permission instead of opening anything.
            assertEquals(type.simpleName, "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).nextStartedActivity.action)
            assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
            // Once the permission is granted, the same tap goes straight through to
            // RemoteControlActivity.
            screen.click(R.id.tvTitle)
            val started = shadowOf(screen).nextStartedActivity
            assertEquals(RemoteControlActivity::class.java.name, started.component!!.className)
            // TYPE 2 is the value these screens pass, and the same chooser value appears in
            // RemoteControlTest.
            assertEquals(2, started.getIntExtra("TYPE", 0))
        }
    }

    @Test
    fun eachScreenFlashLensAndExposureChangeTheCamera() {
        for (type in screens) {
            val screen = startCameraScreen(type)
            screen.click(R.id.btnFlash)
            // A single tap from the default state sets FLASH_MODE_ON.
            assertEquals(type.simpleName, ImageCapture.FLASH_MODE_ON, screen.field<ImageCapture>("imageCapture").flashMode)

            screen.click(R.id.btnSwitchCamera)
            // Switching lenses rebinds asynchronously, so the test polls until the front lens is
            // bound.
            waitUntil { screen.field<Camera>("camera").cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT }
            // The flash mode is read again after the switch and must carry over to the rebound
            // capture use case.
            assertEquals(ImageCapture.FLASH_MODE_ON, screen.field<ImageCapture>("imageCapture").flashMode)

            screen.click(R.id.lightClick)
            assertTrue(screen.shown(R.id.exposureControlRow))
            val seek = screen.findViewById<SeekBar>(R.id.exposureSeekBar)
            // The listener is called directly with the maximum progress and fromUser set to true,
            // as a drag to the right end would do.
            shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, seek.max, true)
            val exposure = screen.field<Camera>("camera").cameraInfo.exposureState
            // The maximum position maps to compensation index +6, which is applied asynchronously;
            // the label then shows the same value with a sign.
            waitUntil { exposure.exposureCompensationIndex == 6 }
            assertEquals("+6", screen.findViewById<TextView>(R.id.tvLightValue).text.toString())
        }
    }

    @Test
    fun eachScreenSelfTimerCountsDownThenShoots() {
        val timers = listOf(R.id.btnTimer3s to 3, R.id.btnTimer5s to 5, R.id.btnTimer10s to 10)
        for ((i, type) in screens.withIndex()) {
            // Indexes wrap over the three timers, so five screens use 3, 5, 10, 3 and 5 seconds.
            val (button, seconds) = timers[i % timers.size]
            val screen = startCameraScreen(type)
            screen.click(R.id.btnTimer)
            assertTrue(screen.shown(R.id.timerOptionsRow))
            screen.click(button)
            assertTrue(screen.shown(R.id.modeActionRow))
            assertEquals(mapOf(3 to R.drawable.s_3_icon, 5 to R.drawable.s_5_icon, 10 to R.drawable.s_10_icon)[seconds],
                screen.findViewById<ImageView>(R.id.btnTimer).resId())

            screen.click(R.id.btnShutter)
            val looper = shadowOf(Looper.getMainLooper())
            // The test idles to 600 ms before the timer ends; for a 3 s timer that is 2400 ms. The
            // countdown must still be on screen, the shutter disabled and no save started.
            looper.idleFor(Duration.ofMillis(seconds * 1000L - 600))
            assertTrue(type.simpleName, screen.shown(R.id.tvCountdown))
            assertFalse(screen.findViewById<View>(R.id.btnShutter).isEnabled)
            assertFalse(screen.shown(R.id.savingOverlay))
            // One more second reaches 600 ms past the deadline, which brackets the moment of
            // firing. The countdown must be gone, the shutter enabled again and the saving overlay
            // shown.
            looper.idleFor(Duration.ofMillis(1000))
            assertFalse(screen.shown(R.id.tvCountdown))
            assertTrue(screen.findViewById<View>(R.id.btnShutter).isEnabled)
            assertTrue(screen.shown(R.id.savingOverlay))
        }
    }

    @Test
    fun ccdrShotGetsTheRetroPassAndTheDateStamp() {
        val screen = startCameraScreen(CCDRActivity::class.java)
        screen.click(R.id.btnTopMore)
        // In fullscreen mode the saved picture keeps the delivered 800×600 size, which is checked
        // below. In DP mode, by contrast, the shot is cropped to the zoom frame.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnModeFullscreen).performClick()
        val shot = screen.shoot(800, 600)
        // `single` also proves that one shot produced exactly one row in the store.
        val row = store.rows().single()
        assertTrue(row["_display_name"].toString(), Regex("ccd_\\d{8}_\\d{6}\\.jpg").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = readBitmap(shot)
        assertEquals(800 to 600, saved.width to saved.height)
        val mid = meanRgb(saved, centre(saved))
        // On a neutral input, blue ending at least 2 above red shows the colour shift of the retro
        // look.
        assertTrue("shift ${mid.toList()}", mid[2] - mid[0] >= 2)
        // The corner's luma must be more than 20 below the centre's luma.
        assertTrue("vignette", luma(meanRgb(saved, corner(saved))) < luma(mid) - 20)
        assertTrue("stamp", stampPixels(saved) > 40)
        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ccdrGalleryPickInDpModeKeepsThePictureAndAddsTheRetroCopy() {
        val screen = startCameraScreen(CCDRActivity::class.java)
        screen.click(R.id.dpClick)
        // `pick` returns the picked source's Uri, and the retro copy is the only row added after
        // it.
        val source = screen.pick(jpeg(800, 600, grey))
        val dp = newRows(source).single()
        assertTrue(Regex("ccd_\\d{8}_\\d{6}_dp\\.jpg").matches(dp["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", dp["relative_path"])
        val plain = readBitmap(source)
        val retro = dp.bitmap()
        assertEquals(800 to 600, plain.width to plain.height)
        assertEquals(800 to 600, retro.width to retro.height)
        // The kept picture's corner stays within 124..132 in every channel, so neither the
        // vignette nor the shift touched it.
        assertTrue(meanRgb(plain, corner(plain)).all { it in 124..132 })
        assertTrue("vignette", luma(meanRgb(retro, corner(retro))) < luma(meanRgb(retro, centre(retro))) - 20)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sClassicGalleryPickIsSavedAsANewDarkerCcdFileWithSpecks() {
        val screen = startCameraScreen(SClassicActivity::class.java)
        // The source colour is 200, 150, 120, and the assertions below compare the result with
        // these numbers.
        val picked = jpeg(960, 720, Color.rgb(200, 150, 120))
        val source = screen.pick(picked)
        val row = newRows(source).single()
        assertTrue(Regex("ccd_\\d{8}_\\d{6}\\.jpg").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = row.bitmap()
        assertEquals(960 to 720, saved.width to saved.height)
        val mid = meanRgb(saved, centre(saved))
        // Every channel must fall below its source value, by margins of 50, 50 and 40.
        assertTrue("darker ${mid.toList()}", mid[0] < 150 && mid[1] < 100 && mid[2] < 80)
        // The red-to-blue gap must grow beyond the source's gap of 80.
        assertTrue("saturated ${mid.toList()}", mid[0] - mid[2] > 80)
        // The darkened base stays below green 140, so only added specks go over it. There must be
        // at least one and no more than 400 across all 960×720 pixels.
        assertTrue("specks", countPixels(saved) { Color.green(it) > 140 } in 1..400)
        // The bytes behind the source Uri must still equal the JPEG that was picked.
        assertTrue("source untouched", bytesOf(source).contentEquals(picked))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dFunsGalleryPickIsSavedWarmAsANewCcdFile() {
        val screen = startCameraScreen(DFunsActivity::class.java)
        val picked = jpeg(800, 600, grey)
        val source = screen.pick(picked)
        val row = newRows(source).single()
        assertTrue(Regex("ccd_\\d{8}_\\d{6}\\.jpg").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        val saved = row.bitmap()
        assertEquals(800 to 600, saved.width to saved.height)
        val mid = meanRgb(saved, centre(saved))
        // On a neutral input, red must end more than 30 above blue.
        assertTrue("warm ${mid.toList()}", mid[0] - mid[2] > 30)
        assertTrue("source untouched", bytesOf(source).contentEquals(picked))
    }

    @Test
    fun grFGalleryPickGetsTheChosenSprocketBandAndTimeStampAsPng() {
        val screen = startCameraScreen(GrFActivity::class.java)
        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's options choose white, horizontal and date with time, and the sheet is
        // dismissed before picking.
        for (id in listOf(R.id.optionColorWhite, R.id.optionDirH, R.id.optionDateTime)) sheet.findViewById<View>(id).performClick()
        sheet.dismiss()
        val source = screen.pick(jpeg(800, 600, grey))
        val row = newRows(source).single()
        assertTrue(Regex("ccd_\\d{8}_\\d{6}_grf\\.png").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        assertEquals("image/png", row["mime_type"])
        val saved = row.bitmap()
        assertEquals(800 to 600, saved.width to saved.height)
        // Band 54 px (9% of 600) along top and bottom; holes 29.7 px from y 11.9, 14 per edge.
        val step = 800f / 14
        // y = 5 is above the holes, so the pixel must be exactly the band colour.
        assertEquals(Color.parseColor("#F5F2EA"), saved.getPixel(step.toInt(), 5))
        assertEquals(Color.parseColor("#F5F2EA"), saved.getPixel(step.toInt(), 595))
        // (28, 26) is inside the first top hole, which spans y 11.9 to 41.6, so it must be fully
        // transparent; PNG keeps that alpha.
        assertEquals(0, Color.alpha(saved.getPixel((step / 2).toInt(), 26)))
        // The bottom band starts at 600 − 54 = 546, so y 572 is the same depth into the lower
        // holes.
        assertEquals(0, Color.alpha(saved.getPixel((step / 2).toInt(), 600 - 54 + 26)))
        // The middle of the left edge is still the opaque grey picture, because the horizontal
        // option puts the band only on the top and bottom.
        assertTrue("no band at the sides", Color.alpha(saved.getPixel(2, 300)) == 255 && Color.red(saved.getPixel(2, 300)) < 200)
        assertTrue("stamp", stampPixels(saved) > 40)
    }

    @Test
    fun cpm35GalleryPickGetsTheFilmLookAndOrangeDateUnderDcimCpm35() {
        val screen = startCameraScreen(Cpm35Activity::class.java)
        val source = screen.pick(jpeg(800, 600, grey))
        val row = newRows(source).single()
        assertTrue(Regex("ccd_cpm35_\\d{8}_\\d{6}\\.jpg").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CPM35", row["relative_path"])
        val saved = row.bitmap()
        assertEquals(800 to 600, saved.width to saved.height)
        val mid = meanRgb(saved, centre(saved))
        // On a neutral input, blue must end more than 15 above red.
        assertTrue("cool ${mid.toList()}", mid[2] - mid[0] > 15)
        assertTrue("vignette", luma(meanRgb(saved, corner(saved))) < luma(mid) - 20)
        assertTrue("stamp", stampPixels(saved) > 40)
    }

    @Test
    fun dpModeKeepsThePlainShotAndAddsTheLookAsDp() {
        for (type in listOf(CCDRActivity::class.java, DFunsActivity::class.java, Cpm35Activity::class.java)) {
            val screen = startCameraScreen(type)
            screen.click(R.id.dpClick)
            val shot = screen.shoot()
            // Rows from earlier loop passes have lower ids and are dropped. The first two
            // remaining rows are taken as the plain shot and then the DP copy, in the order
            // `rows()` returns them.
            val (plain, dp) = store.rows().filter { it["_id"].toString().toLong() >= shot.lastPathSegment!!.toLong() }
            assertEquals(shot, plain["uri"])
            // The DP copy's name is the plain name with `_dp` inserted before `.jpg`, and it goes
            // in the same folder.
            assertEquals(plain["_display_name"].toString().replace(".jpg", "_dp.jpg"), dp["_display_name"])
            assertEquals(plain["relative_path"], dp["relative_path"])
            val a = plain.bitmap(); val b = dp.bitmap()
            assertEquals(a.width to a.height, b.width to b.height)
            val frame = screen.findViewById<View>(R.id.zoomFrame)
            // The plain shot's aspect ratio must match the zoom frame's within 0.01, so the shot
            // was cropped to what the frame showed.
            assertEquals("cropped to the frame", frame.width.toFloat() / frame.height, a.width.toFloat() / a.height, 0.01f)
            val mid = meanRgb(a, centre(a))
            // The plain centre stays within 120..136 per channel, so no look was applied to it.
            assertTrue("${type.simpleName} plain ${mid.toList()}", mid.all { it in 120..136 })
            // The per-channel difference of whole-image means is taken as DP mean minus plain
            // mean. `meanRgb` runs again for each of the three channels.
            val diff = IntArray(3) { c -> meanRgb(b, Rect(0, 0, b.width, b.height))[c] - meanRgb(a, Rect(0, 0, a.width, a.height))[c] }
            // At least one channel must move by more than 8 for the look to count as applied.
            assertTrue("${type.simpleName} look ${diff.toList()}", diff.any { it !in -8..8 })
        }
    }

    @Test
    fun timeStampFollowsTheWatermarkSheet() {
        for (type in listOf(CCDRActivity::class.java, GrFActivity::class.java, Cpm35Activity::class.java)) {
            val screen = startCameraScreen(type)
            screen.click(R.id.setClick)
            // With the "none" option the shot must have no stamp-coloured pixels at all.
            ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.optionNone).performClick(); dismiss() }
            assertEquals(type.simpleName, 0, stampPixels(readBitmap(screen.shoot())))
            screen.click(R.id.setClick)
            // Switching the same screen to "date" must bring the stamp back, with more than 20
            // pixels.
            ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.optionDate).performClick(); dismiss() }
            assertTrue(type.simpleName, stampPixels(readBitmap(screen.shoot())) > 20)
        }
    }
}
