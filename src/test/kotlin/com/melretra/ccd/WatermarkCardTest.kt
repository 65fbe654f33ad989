/*
 * Drives the watermark cards one at a time, each alone in a bare FragmentActivity, and checks what
 * they show after text edits, GPS fixes and picks. host attaches a card synchronously and then
 * runs the main looper briefly. edit taps a card view and fills the popup_text dialog it opens.
 * pickPlace carries the LocationActivity request a card recorded through to a result handed back
 * to that card. Fixes go into Robolectric's LocationManager through fix, and tests grant location
 * first where a card should read the place. PictureSelector's gallery is bypassed by calling the
 * result listener the card registered with it, after its click debounce is reset.
 */
package com.melretra.ccd

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.ui.activitys.LocationActivity
import com.melretra.ccd.ui.fragments.BillFragment
import com.melretra.ccd.ui.fragments.CalendarFragment
import com.melretra.ccd.ui.fragments.EasyFragment
import com.melretra.ccd.ui.fragments.ElevationFragment
import com.melretra.ccd.ui.fragments.FareFragment
import com.melretra.ccd.ui.fragments.ImageFragment
import com.melretra.ccd.ui.fragments.JournalismFragment
import com.melretra.ccd.ui.fragments.LatitudeFragment
import com.melretra.ccd.ui.fragments.LovelinessFragment
import com.melretra.ccd.ui.fragments.MagazineFragment
import com.melretra.ccd.ui.fragments.MoodFragment
import com.melretra.ccd.ui.fragments.PlaceFragment
import com.melretra.ccd.ui.fragments.StampFragment
import com.melretra.ccd.ui.fragments.SynopsisFragment
import com.melretra.ccd.ui.fragments.TextFragment
import com.melretra.ccd.ui.fragments.TimeFragment
import com.melretra.ccd.ui.fragments.TodayMoodFragment
import com.melretra.ccd.ui.fragments.WeatherFragment
import com.melretra.ccd.ui.fragments.WhatDayFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration

/**
 * The watermark cards of MainActivity's pager, each hosted alone in a plain FragmentActivity, and the
 * place picker they open. Fixes come from Robolectric's LocationManager, which the AMap stand-in reads.
 */
@RunWith(RobolectricTestRunner::class)
class WatermarkCardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the application's LocationManager: fix pushes GPS locations into it, and the
     * elevation test switches its providers off through it.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        // A permission hint left by an earlier test belongs to a window that is gone.
        PermissionUtils.hintDialog = null
    }

    /**
     * The theme is set on the activity before setup, because setup drives onCreate through
     * onResume and builds the window then. The card is added after setup, and the 100 ms idle lets
     * the card run whatever work it posts on first show before the caller asserts.
     */
    private fun host(fragment: Fragment): FragmentActivity {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // android.R.id.content is the activity's content frame, so the card fills the window.
        // commitNow, unlike commit, returns with the fragment resumed and its view inflated, which
        // the isResumed check below relies on.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity
    }

    /**
     * getDeclaredField looks only at the receiver's own class, so a field declared in a superclass
     * throws NoSuchFieldException rather than being found.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.hidden(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that span. waitUntil
     * instead polls against wall-clock time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Both fine and coarse location are granted, so a card checking either one finds it.
     */
    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** A GPS fix, as the device would report it: it becomes the last known one and reaches the listeners. */
    private fun fix(lat: Double, lon: Double, altitude: Double? = null) = locations.simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            // altitude is set only when given, so a fix without one reports hasAltitude() false.
            latitude = lat; longitude = lon; altitude?.let { this.altitude = it }
            // The time is the wall clock at the call. Without it the Location's time would stay 0.
            time = System.currentTimeMillis(); accuracy = 5f
        })

    /** Taps [clickId], types [input] into the popup_text dialog it opens and confirms. */
    private fun Activity.edit(clickId: Int, input: String) {
        findViewById<View>(clickId).performClick()
        // getLatestDialog returns the most recently shown dialog. If the tap showed none, an
        // earlier dialog would be checked here, and the isShowing check catches one that is
        // already dismissed.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.contentEdit).setText(input)
        dialog.findViewById<View>(R.id.affClick).performClick()
        // Confirming always closes the dialog, even when the card rejects the input, as the
        // blank-input test shows.
        assertFalse(dialog.isShowing)
    }

    /**
     * Runs the LocationActivity the card started for a result, taps [row] in its list and hands the
     * result back to the card. Returns the picker's rows as "landmark | distance address", its number
     * of places and the LOCATION it returned.
     */
    private fun pickPlace(card: FragmentActivity, row: Int): Triple<List<String>, Int, String> {
        // Reading nextStartedActivityForResult removes the request, so each request is read once.
        // Its intent is reused to build the picker, which is how extras such as INDEX reach it.
        val request = shadowOf(card).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, request.intent.component!!.className)
        val picker = Robolectric.buildActivity(LocationActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits both for places in the adapter and for laid-out children. The extra idle then lets
        // layout settle before the visible rows are read.
        waitUntil { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        idle()
        // Only rows laid out on screen are read, so rows can hold fewer entries than the adapter
        // count returned below.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.landMarkText).text} | ${it.findViewById<TextView>(R.id.locationText).text}" }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so row
        // must be on screen or the !! fails.
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are delivered to the card as the answer to the
        // original request intent. This is what makes the card's onActivityResult run.
        shadowOf(card).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        // The count comes from the adapter, not from rows. A missing LOCATION extra fails the test
        // at !!.
        return Triple(rows, list.adapter!!.itemCount, shadowOf(picker).resultIntent.getStringExtra("LOCATION")!!)
    }

    /**
     * Each entry builds its fragment through a lambda, so every card gets a fresh instance. Each
     * edit is (tapped id, input, shown id, expected text). A tapped id of 0 means no tap and only
     * a check: one calendar input fills both the month text and the day text.
     */
    @Test
    fun eachCardShowsItselfAndEditsItsTextsThroughPopupText() {
        // card, then (tapped view, typed text, view that shows it, what it shows) for each text it edits
        val cards: List<Pair<() -> Fragment, List<List<Any>>>> = listOf(
            { LatitudeFragment() } to listOf(listOf(R.id.timeTextClick, "2024-05-01", R.id.timeTextClick, "2024-05-01")),
            { PlaceFragment() } to listOf(listOf(R.id.timeTextClick, "2024-05-02", R.id.timeTextClick, "2024-05-02")),
            { CalendarFragment() } to listOf(listOf(R.id.monthText, "3-15", R.id.monthText, "3月"), listOf(0, "", R.id.dayText, "15")),
            { MoodFragment() } to listOf(listOf(R.id.titleText, "晴", R.id.titleText, "晴"), listOf(R.id.timeTextClick, "今早", R.id.timeTextClick, "今早")),
            { WhatDayFragment() } to listOf(listOf(R.id.titleText, "周八", R.id.titleText, "周八")),
            { ElevationFragment() } to listOf(),
            { WeatherFragment() } to listOf(listOf(R.id.titleText, "小雨", R.id.titleText, "小雨")),
            { LovelinessFragment() } to listOf(),
            { ImageFragment() } to listOf(),
            { EasyFragment() } to listOf(),
            { BillFragment() } to listOf(listOf(R.id.priceText, "66", R.id.priceText, "￥66")),
            { StampFragment() } to listOf(listOf(R.id.dateText, "2024-01-02", R.id.dateText, "2024-01-02"),
                listOf(R.id.titleLayout, "12", R.id.dayNumber, "12")),
            { SynopsisFragment() } to listOf(listOf(R.id.titleText, "标题", R.id.titleText, "标题"),
                listOf(R.id.qqText, "qq1", R.id.qqText, "qq1"), listOf(R.id.qzText, "qz1", R.id.qzText, "qz1")),
            { FareFragment() } to listOf(listOf(R.id.dateText, "5月1日", R.id.dateText, "5月1日"),
                listOf(R.id.timeText, "08:30", R.id.timeText, "08:30 启程"), listOf(R.id.contentText, "去海边", R.id.contentText, "去海边"),
                listOf(R.id.distanceText, "12", R.id.distanceText, "12 公里"), listOf(R.id.homeText, "家", R.id.homeText, "家")),
            { TimeFragment() } to listOf(),
            { MagazineFragment() } to listOf(),
            { JournalismFragment() } to listOf(listOf(R.id.contentText, "晚间直播", R.id.contentText, "晚间直播")),
            { TodayMoodFragment() } to listOf(listOf(R.id.contentText, "今天很好", R.id.contentText, "今天很好")),
            { TextFragment() } to listOf(listOf(R.id.contentText, "一句话", R.id.contentText, "一句话")),
        )
        // Pins the list's length, so dropping a card from it fails the test.
        assertEquals(19, cards.size)
        for ((make, edits) in cards) {
            val fragment = make()
            val activity = host(fragment)
            assertTrue(fragment.javaClass.simpleName, fragment.isResumed && fragment.requireView().isShown)
            // Destructuring a List uses its first four elements. They are typed Any, hence the
            // casts.
            for ((clickId, input, shownId, shown) in edits) {
                if (clickId != 0) activity.edit(clickId as Int, input as String)
                // The card's class name is the failure message, so a failing row names its card.
                assertEquals(fragment.javaClass.simpleName, shown, activity.text(shownId as Int))
            }
            if (fragment is TimeFragment) {
                // TimeFragment sets the asset font hyt.ttf on the clock (a missing asset throws).
                assertNotEquals(Typeface.DEFAULT, activity.findViewById<TextView>(R.id.timeText).typeface)
            }
        }
    }

    @Test
    fun blankOrUndatedPopupTextKeepsTheCardTextAndWarns() {
        val activity = host(BillFragment())
        // Blank input must leave the price unchanged and raise the warning toast. A calendar input
        // without a separator is then rejected the same way.
        val before = activity.text(R.id.priceText)
        activity.edit(R.id.priceText, "  ")
        assertEquals(before, activity.text(R.id.priceText))
        assertEquals("请输入时间", latestToast())
        // Clears the recorded toasts, so the second check sees a toast raised by the calendar and
        // not the one left by the bill card.
        ShadowToast.reset()
        val calendar = host(CalendarFragment())
        val month = calendar.text(R.id.monthText)
        calendar.edit(R.id.monthText, "315")
        assertEquals(month, calendar.text(R.id.monthText))
        assertEquals("请输入时间", latestToast())
    }

    @Test
    fun nearbyPlaceComesBackAsTheLandmarkOrAsJsonForIndexOne() {
        grantLocation()
        // The fix is simulated before any card or picker exists, so it is already the last known
        // one when they start.
        fix(31.2317, 121.4737) // 人民广场, Shanghai

        val place = host(PlaceFragment())
        place.findViewById<View>(R.id.locationText).performClick()
        // peek leaves the request in place for pickPlace to consume. The place card sends INDEX 0.
        assertEquals(0, shadowOf(place).peekNextStartedActivityForResult().intent.getIntExtra("INDEX", 0))
        // Row 1 is the second-nearest place. For INDEX 0 the picker returns the landmark alone,
        // and the card shows it as its location text.
        val (rows, count, landmark) = pickPlace(place, 1)
        // The places within 2000 m (the Oriental Pearl Tower, 2.6 km off, is not), nearest first, with
        // whole metres before the address.
        assertEquals(6, count)
        assertEquals(listOf("人民广场 | 0米 黄浦区人民大道", "上海大剧院 | 284米 黄浦区人民大道300号", "上海博物馆 | 414米 黄浦区人民大道201号"),
            rows.take(3))
        assertEquals("上海大剧院", landmark)
        assertEquals("上海大剧院", place.text(R.id.locationText))

        val weather = host(WeatherFragment())
        weather.findViewById<View>(R.id.locationClick).performClick()
        // The weather card sends INDEX 1. Its result is a LocationBean in JSON, with row 2 being
        // the third place at 414 m.
        assertEquals(1, shadowOf(weather).peekNextStartedActivityForResult().intent.getIntExtra("INDEX", 0))
        val json = pickPlace(weather, 2).third
        assertEquals(LocationBean(province = "上海市", city = "上海市", landmark = "上海博物馆", meter = 414, placeName = "黄浦区人民大道201号"),
            Gson().fromJson(json, LocationBean::class.java))
        // The city and location texts are joined here, so the check covers both views at once.
        assertEquals("上海市·上海博物馆", weather.text(R.id.cityText) + weather.text(R.id.locationText))
    }

    @Test
    fun placePickAsksForLocationPermissionFirst() {
        val place = host(PlaceFragment())
        place.findViewById<View>(R.id.locationText).performClick()
        // Without a grant, the tap requests only fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(place).lastRequestedPermission.requestedPermissions.toList())
        // The permission request is the only screen started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(place).nextStartedActivityForResult.intent.action)
        // The first read consumed the permission request, so null here means the card started
        // nothing else, in particular no picker.
        assertNull(shadowOf(place).nextStartedActivityForResult)
        val hint = ShadowDialog.getLatestDialog()
        // The hint dialog is up, with its location section visible.
        assertTrue(hint.isShowing && hint.findViewById<View>(R.id.locationLayout).visibility == View.VISIBLE)

        grantLocation()
        // Once granted, the same tap goes straight to the picker.
        place.findViewById<View>(R.id.locationText).performClick()
        assertEquals(LocationActivity::class.java.name, shadowOf(place).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun withoutAFixThePickerListStaysEmptyAndTheCardsKeepTheirText() {
        // No location permission: the AMap stand-in answers with an error code, which is only logged.
        val picker = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        val latitude = host(LatitudeFragment())
        val shown = latitude.text(R.id.longitudeText) to latitude.text(R.id.latitudeText)
        // A full second of looper time gives any answer the chance to arrive. The list stays empty
        // and the picker's loading dialog stays up; it is reached through two private fields,
        // loadDialog and then its dialog.
        idle(1000)
        assertEquals(0, picker.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(picker.hidden<Any>("loadDialog").hidden<Dialog>("dialog").isShowing)
        assertEquals(shown, latitude.text(R.id.longitudeText) to latitude.text(R.id.latitudeText))
    }

    @Test
    fun cardsThatReadThePlaceShowTheFixAndItsCitysLiveWeather() {
        grantLocation()
        fix(30.2590, 120.1505) // 断桥残雪, Hangzhou
        val latitude = host(LatitudeFragment())
        val easy = host(EasyFragment())
        val loveliness = host(LovelinessFragment())
        val todayMood = host(TodayMoodFragment())
        val stamp = host(StampFragment())
        val fare = host(FareFragment())
        val magazine = host(MagazineFragment())
        // 500 ms of looper time lets the location and live-weather answers reach all seven cards.
        // The latitude 30.2590 prints as 30.259, because a Double drops the trailing zero.
        idle(500)
        assertEquals("东经：120.1505" to "北纬：30.259", latitude.text(R.id.longitudeText) to latitude.text(R.id.latitudeText))
        assertEquals(listOf("杭州市", "19°", "小雨"), listOf(R.id.locationText, R.id.temperatureText, R.id.weatherText).map { easy.text(it) })
        assertEquals("19°", loveliness.text(R.id.temperatureText))
        assertEquals("杭州市" to "19°", todayMood.text(R.id.locationText) to todayMood.text(R.id.weatherText))
        assertEquals(listOf("杭州市", "杭州市", "杭州市"),
            listOf(stamp.text(R.id.locationText), fare.text(R.id.hereText), magazine.text(R.id.locationText)))
    }

    @Test
    fun weatherCardWarnsWhenTheFixHasNoKnownCity() {
        grantLocation()
        // 0,0 matches no known city, so the weather card leaves its location empty and shows the
        // failure toast.
        fix(0.0, 0.0)
        val easy = host(EasyFragment())
        idle(500)
        assertEquals("", easy.text(R.id.locationText))
        assertEquals("天气数据获取失败....", latestToast())
    }

    @Test
    fun elevationShowsTheAMapAltitudeWithOrWithoutALastFixAndMarksTheAltitudeBand() {
        grantLocation()
        // The card is up before the fix, so the 4620 m altitude reaches it through the listener.
        // It is shown with two decimals as 4620.00 and marked by image13, not image12.
        val elevation = host(ElevationFragment())
        fix(30.2590, 120.1505, altitude = 4620.0)
        idle()
        assertEquals("4620.00", elevation.text(R.id.elevationText))
        assertEquals(View.VISIBLE, elevation.findViewById<View>(R.id.image13).visibility)
        assertNotEquals(View.VISIBLE, elevation.findViewById<View>(R.id.image12).visibility)
        elevation.findViewById<View>(R.id.locationText).performClick()
        assertEquals(LocationActivity::class.java.name, shadowOf(elevation).nextStartedActivityForResult.intent.component!!.className)
        // With that fix now the last known one, the card shows its altitude and opens the picker too.
        val lastFix = host(ElevationFragment())
        assertEquals(View.VISIBLE, lastFix.findViewById<View>(R.id.image13).visibility)
        lastFix.findViewById<View>(R.id.locationText).performClick()
        assertEquals(LocationActivity::class.java.name, shadowOf(lastFix).nextStartedActivityForResult.intent.component!!.className)
        // With every provider switched off the card still falls back to AMap, which has the last fix.
        fix(30.2590, 120.1505, altitude = 1150.0)
        // Provider names come from the real manager, and the shadow disables each one. The 1150 m
        // fix is then shown as 1150.00 and marked by image35.
        for (provider in app.getSystemService(LocationManager::class.java).allProviders) locations.setProviderEnabled(provider, false)
        val noProvider = host(ElevationFragment())
        assertEquals("1150.00", noProvider.text(R.id.elevationText))
        assertEquals(View.VISIBLE, noProvider.findViewById<View>(R.id.image35).visibility)
    }

    @Test
    fun imageAndSynopsisTakeTheirHeadImageFromPictureSelector() {
        val picked = File(app.filesDir, "head.jpg")
        // A 32×32 JPEG on disk stands for the picked image.
        picked.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        for ((fragment, headId) in listOf(ImageFragment() to R.id.headImg, SynopsisFragment() to R.id.headImage)) {
            val activity = host(fragment)
            val head = activity.findViewById<ImageView>(headId)
            // PictureSelector ignores a second open within 600 ms of the clock's last one.
            DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
            // With lastClickTime at 0, idling 1000 ms moves the looper clock further from it
            // before the tap.
            idle(1000)
            head.performClick()
            assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // PictureSelector's gallery can't run here: its result goes to the listener the card gave it.
            SelectorProviders.getInstance().selectorConfig.onResultCallListener
                .onResult(arrayListOf(LocalMedia().apply { path = picked.path; mimeType = "image/jpeg" }))
            // The head image loads asynchronously, so the wait ends once a bitmap drawable is set
            // on the view.
            waitUntil { head.drawable is BitmapDrawable }
        }
    }
}
