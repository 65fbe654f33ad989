/*
 * Robolectric tests with native graphics drive the DCIM browser and the album picker against a
 * FakeMediaStore installed fresh in each test. The DCIM tests seed app shots and foreign files,
 * then check filtering, ordering, categories, selection, sharing and deletion. The picker tests
 * follow the chain caller → AlbumListActivity → AlbumPhotosActivity: openStarted builds each
 * started screen from its intent, and returnResult feeds each finished screen's result back to the
 * one below. The top-level helpers hold that chain and the wait for MediaStore queries in
 * rowViews, and pickInAlbum runs a whole pick.
 */
package com.melretra.ccd

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import com.melretra.ccd.ui.activitys.AlbumListActivity
import com.melretra.ccd.ui.activitys.AlbumPhotosActivity
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.ui.activitys.DcimVideoDetailActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The app's shots: five photos with every name marker, one video, and a foreign photo that stays out. */
    private fun shots(store: FakeMediaStore): List<Uri> {
        // Returned uris are indexed 0–4 for these five names (dates 10–14), 5 for the foreign
        // IMG_6 (date 20) and 6 for the video (date 30, 65 000 ms).
        val names = listOf("ccd_1.jpg", "ccd_2_dp.jpg", "ccd_cpm35_3.jpg", "ccd_4_inst.png", "ccd_5_collage.png")
        return names.mapIndexed { i, name -> store.addImage(name, date = 10L + i) } + store.addImage("IMG_6.jpg", date = 20) +
            store.add("ccd_7.mp4", ByteArray(0), "DCIM/CCD-R/", 30, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, durationMs = 65_000)
    }

    @Test
    fun dcimBrowsesSharesDeletesAndOpensTheAppsShots() {
        val store = FakeMediaStore.install()
        val uris = shots(store)
        val dcim = Robolectric.buildActivity(DcimActivity::class.java).setup().get()
        val cells = rowViews(dcim)
        // IMG_6 is left out, leaving five ccd photos plus the video.
        assertEquals(6, cells.size)
        // The video has the newest date, so it is cells[0]; 65 000 ms shows as 1:05.
        assertEquals("1:05", text(cells[0], R.id.videoDurationText))

        // A photo opens in place in fullscreenLayout, while the video below starts
        // DcimVideoDetailActivity with its uri.
        cells[1].performClick()
        assertEquals(View.VISIBLE, dcim.findViewById<View>(R.id.fullscreenLayout).visibility)
        dcim.findViewById<View>(R.id.closeClick).performClick()
        cells[0].performClick()
        val play = shadowOf(dcim).nextStartedActivity
        assertEquals(uris[6], play.getParcelableExtra("extra_video_uri", Uri::class.java))
        val detail = Robolectric.buildActivity(DcimVideoDetailActivity::class.java, play).setup().get()
        val video = shadowOf(detail.findViewById<VideoView>(R.id.detailVideoView))
        assertEquals(uris[6].toString(), video.videoURIString)
        // Fires the prepared callback by hand, after which the detail screen has started playback.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        // Newest first, the cells are video(30), collage(14), inst(13), cpm35(12), dp(11),
        // ccd_1(10). So cells[4] is ccd_2_dp.jpg, uris[1], and a long press selects it.
        cells[4].performLongClick()
        assertEquals("1 已选择", text(dcim.window.decorView, R.id.selectCountText))
        dcim.findViewById<View>(R.id.shareClick).performClick()
        val chooser = shadowOf(dcim).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Sharing starts a chooser that wraps an ACTION_SEND carrying the selected uri.
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        assertEquals(uris[1], send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        dcim.findViewById<View>(R.id.deleteClick).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmDelete).performClick()
        assertEquals("已删除 1 个文件", latestToast())
        assertFalse(store.rows().any { it["_display_name"] == "ccd_2_dp.jpg" })
        // The list reloads asynchronously after the delete; 6 minus 1 leaves 5 items.
        waitUntil { dcim.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 5 }
        assertEquals(View.VISIBLE, dcim.findViewById<View>(R.id.normalBottomBar).visibility)
    }

    @Test
    fun dcimCategoriesSortShotsByNameMarkersAndFavorites() {
        val store = FakeMediaStore.install()
        val uris = shots(store)
        // Marks uris[2] (ccd_cpm35_3.jpg) as a favorite in the screen's preferences before the
        // screen is built.
        app.getSharedPreferences("dcim_prefs", 0).edit().putStringSet("favorite_uris", setOf(uris[2].toString())).commit()
        val dcim = Robolectric.buildActivity(DcimActivity::class.java).setup().get()
        rowViews(dcim)
        dcim.findViewById<View>(R.id.categoryClick).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The category popup is a separate window, found as the last window view that holds
        // categoryRecyclerView.
        val popup = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(R.id.categoryRecyclerView) != null }
        val list = popup.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        val items = (0 until list.childCount).map { list.getChildAt(it) }
        // CCD is the catch-all: the negative and the video count there too.
        assertEquals(listOf("全部 6", "收藏 1", "底片 1", "CCD 3", "CPM35 1", "Inst SQC 1", "Collage 1"),
            items.map { text(it, R.id.categoryName) + " " + text(it, R.id.categoryCount) })
        // items[2] is the 底片 category, which holds only ccd_2_dp.jpg.
        items[2].performClick()
        assertEquals("底片", text(dcim.window.decorView, R.id.categoryText))
        assertEquals(1, dcim.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun dcimWithoutShotsShowsTheEmptyViewAndNoSelectMode() {
        // Only a foreign photo is present, so the screen finds no shots.
        FakeMediaStore.install().addImage("IMG_1.jpg", date = 1)
        val dcim = Robolectric.buildActivity(DcimActivity::class.java).setup().get()
        rowViews(dcim)
        assertEquals(View.VISIBLE, dcim.findViewById<View>(R.id.emptyView).visibility)
        // Select mode is refused with a toast, and its bottom bar stays hidden.
        dcim.findViewById<View>(R.id.actionClick).performClick()
        assertEquals("暂无可选文件", latestToast())
        assertEquals(View.GONE, dcim.findViewById<View>(R.id.selectBottomBar).visibility)
    }

    @Test
    fun albumListsBucketsAndHandsThePickBackToTheCaller() {
        val store = FakeMediaStore.install()
        val a = store.addImage("ccd_1.jpg", date = 1)
        val b = store.addImage("ccd_2.jpg", date = 2)
        store.addImage("Screenshot_3.png", "Pictures/Screenshots/", date = 3)
        // A zero-size file, which the picker leaves out of every bucket.
        store.addImage("empty.jpg", "Download/", date = 4, size = 0)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Request code 7, mode "portrait", at most 3 picks.
        AlbumListActivity.startForResult(caller, 7, "portrait", 3)

        val list = openStarted(caller, AlbumListActivity::class.java)
        // The total is 3 because the empty file is dropped. Buckets are named after the last
        // folder; here Screenshots (newest date 3) is listed before CCD-R (newest date 2).
        assertEquals(listOf("全部照片 3张", "Screenshots 1张", "CCD-R 2张"),
            rowViews(list).map { text(it, R.id.bucketName) + " " + text(it, R.id.bucketCount) })
        rowViews(list)[2].performClick()
        val photos = openStarted(list, AlbumPhotosActivity::class.java)
        assertEquals("CCD-R", text(photos.window.decorView, R.id.tvTitle))
        rowViews(photos).forEach { it.performClick() }
        assertEquals("2", text(photos.window.decorView, R.id.confirmCount))
        photos.findViewById<View>(R.id.confirmLayout).performClick()
        // The photos screen returns the pick to the list, which then finishes with it for the
        // caller.
        returnResult(photos, list)
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        // Newest first: b (date 2) before a (date 1).
        assertEquals(listOf(b.toString(), a.toString()), shadowOf(list).resultIntent.getStringArrayListExtra("extra_result_uris"))
    }

    @Test
    fun picksAreCappedByModeAndClosingEndsThePickWithoutAResult() {
        val store = FakeMediaStore.install()
        (1..3L).forEach { store.addImage("ccd_$it.jpg", date = it) }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Portrait with at most 2: the third click is refused with a toast and the count stays at
        // 2.
        AlbumListActivity.startForResult(caller, 1, "portrait", 2)
        var list = openStarted(caller, AlbumListActivity::class.java)
        rowViews(list)[0].performClick()
        var photos = openStarted(list, AlbumPhotosActivity::class.java)
        rowViews(photos).forEach { it.performClick() }
        assertEquals("最多还能选择 2 张" to "2", ShadowToast.getTextOfLatestToast() to text(photos.window.decorView, R.id.confirmCount))
        // Close on the photos screen ends the whole pick: the list finishes with RESULT_CANCELED.
        photos.findViewById<View>(R.id.closeClick).performClick()
        returnResult(photos, list)
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).resultCode)

        // Background mode caps the pick at 1, whatever maximum is passed (10 here).
        AlbumListActivity.startForResult(caller, 2, "background", 10)
        list = openStarted(caller, AlbumListActivity::class.java)
        rowViews(list)[0].performClick()
        photos = openStarted(list, AlbumPhotosActivity::class.java)
        rowViews(photos).forEach { it.performClick() }
        assertEquals("背景只能选择 1 张" to "1", ShadowToast.getTextOfLatestToast() to text(photos.window.decorView, R.id.confirmCount))
        // Back from the photos returns to the bucket list; its close then ends the pick.
        photos.findViewById<View>(R.id.backClick).performClick()
        returnResult(photos, list)
        assertFalse(list.isFinishing)
        list.findViewById<View>(R.id.closeClick).performClick()
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).resultCode)
    }
}

/** The row views a screen's recyclerView shows, after its MediaStore query has come back. */
fun rowViews(activity: Activity, id: Int = R.id.recyclerView): List<View> {
    val rv = activity.findViewById<RecyclerView>(id)
    // Waits until the query has filled the adapter or shown the empty view, whichever comes first.
    waitUntil { (rv.adapter?.itemCount ?: 0) > 0 || activity.findViewById<View>(R.id.emptyView)?.visibility == View.VISIBLE }
    // Gives the RecyclerView time to lay out; only children attached at that point are returned.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** Picks photos through the app's album screens for [caller], which has just opened AlbumListActivity. */
fun pickInAlbum(caller: Activity, bucket: Int, vararg photos: Int) {
    // Runs the whole chain: the bucket list, the photo grid, confirm, then both results passed
    // back down to caller.
    val list = openStarted(caller, AlbumListActivity::class.java)
    rowViews(list)[bucket].performClick()
    val grid = openStarted(list, AlbumPhotosActivity::class.java)
    val cells = rowViews(grid)
    photos.forEach { cells[it].performClick() }
    grid.findViewById<View>(R.id.confirmLayout).performClick()
    returnResult(grid, list)
    returnResult(list, caller)
}

/** Starts the activity that [from] has just started for a result, as the system would. */
fun <T : Activity> openStarted(from: Activity, type: Class<T>): T {
    // Reads the start that from made for a result.
    val started = shadowOf(from).nextStartedActivityForResult.intent
    // The same start is also queued as a plain started activity; popping it keeps later
    // nextStartedActivity reads from seeing this one.
    shadowOf(from).nextStartedActivity
    assertEquals(type.name, started.component!!.className)
    // Built from the started intent, so the new screen gets the caller's extras.
    return Robolectric.buildActivity(type, started).setup().get()
}

/** Hands the result [done] finished with to the activity that started it. */
fun returnResult(done: Activity, to: Activity) {
    assertTrue(done.isFinishing)
    // receiveResult finds the request code from the intent done was started with, so done.intent
    // must be that same intent, as openStarted ensures.
    shadowOf(to).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
}

/** Adds a gallery image holding [bytes] (a 40x30 JPEG of [color] by default) to [this] store. */
fun FakeMediaStore.addImage(name: String, path: String = "DCIM/CCD-R/", date: Long, color: Int = 0xFF808080.toInt(),
                            bytes: ByteArray = jpeg(40, 30, color), size: Long = bytes.size.toLong()) = add(name, bytes, path, date, size = size)
