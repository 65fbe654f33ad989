/*
 * Follows the app from the splash consent dialog through guidance to the home screen and the
 * screens it opens, under Robolectric. Preferences are seeded or read through SPUtil before and
 * after each step. Steps that need the network go to the server behind TestServer: the pay switch,
 * the VIP query, the download count and paying in becomePaid. For these, the test waits until the
 * result lands in preferences or in a file. Several tests build HomeActivity more than once to
 * show that selections and hidden items persist across launches.
 */
package com.melretra.ccd

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.ui.activitys.CCDRActivity
import com.melretra.ccd.ui.activitys.GuidanceActivity
import com.melretra.ccd.ui.activitys.HomeActivity
import com.melretra.ccd.ui.activitys.PayActivity
import com.melretra.ccd.ui.activitys.PrivacyActivity
import com.melretra.ccd.ui.activitys.S67Activity
import com.melretra.ccd.ui.activitys.SettingActivity
import com.melretra.ccd.ui.activitys.SplashActivity
import com.melretra.ccd.ui.activitys.TransferActivity
import com.melretra.ccd.ui.activitys.VClassicActivity

import okhttp3.FormBody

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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.state
        setDeviceId()
    }

    /**
     * The most recently created dialog, asserted to be showing; on a first launch this is the
     * consent dialog the splash screen opens.
     */
    private fun policyDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun disagreeFinishesAndTheConsentComesBackNextLaunch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        policyDialog().findViewById<TextView>(R.id.no_click).performClick()
        assertEquals(app.getString(R.string.not_agree), latestToast())
        assertTrue(splash.isFinishing)
        // Disagreeing stores "0" under one. The second splash build below shows the dialog again,
        // so "0" does not count as consent.
        assertEquals("0", SPUtil.getString(app, "one", "one_key"))

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(policyDialog().isShowing)
    }

    @Test
    fun consentLinksOpenTheAgreementAndThePrivacyPolicy() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val content = policyDialog().findViewById<TextView>(R.id.content)
        val text = content.text as android.text.Spanned
        for ((title, id) in listOf(R.string.user_agreement to 1, R.string.privacy_Policy to 0)) {
            val start = text.indexOf(app.getString(title))
            // Finds the one clickable span at the first occurrence of the document's title and
            // calls its onClick with the content view, as a tap would. The started intent is then
            // read from the application's shadow.
            text.getSpans(start, start + 1, android.text.style.ClickableSpan::class.java).single().onClick(content)
            val opened = shadowOf(app as android.app.Application).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, opened.component!!.className)
            assertEquals(id, opened.getIntExtra("id", -1))
        }
    }

    @Test
    fun agreeAsksThePaySwitchThenOpensGuidanceOnFirstRunAndHomeLater() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        policyDialog().findViewById<TextView>(R.id.ok_click).performClick()
        // Agreeing stores "1" under one, which lets the second build below skip the dialog.
        assertEquals("1", SPUtil.getString(app, "one", "one_key"))
        // The server's version (1) is not above the installed one, so pay_switch (1) decides.
        waitUntil { SPUtil.getBoolean(app, "command", "command_key", false) }
        // The splash is still running once the command flag has been stored and finishes only
        // later, so a second wait is needed before reading the started intent.
        assertFalse(splash.isFinishing)
        waitUntil { splash.isFinishing }
        assertEquals(GuidanceActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // With one already "1", no dialog shows, and this launch goes to HomeActivity instead of
        // GuidanceActivity.
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        waitUntil { second.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    /** Pays as the server sees it: an order for a logged-in uuid, marked paid, which Splash's VIP query then stores. */
    private fun becomePaid() {
        val uuid = "start-chain-paid"
        // Creates an order for goods 1 through the app's own API client and blocks for the reply.
        // The order is then marked paid on the server, so the uuid counts as paid.
        val order = RequestClient.getApiInstance().toPayOrder(
            FormBody.Builder().add("goods_id", "1").add("uuid", uuid).add("app_id", "YOUR_APP_ID").build()
        ).blockingFirst()
        TestServer.markPaid(order.data!!.order_no!!)
        SPUtil.save(app, "uuid", "uuid_key", uuid)
        // Consent "1" lets this splash build skip the dialog and run its VIP query for the stored
        // uuid.
        SPUtil.save(app, "one", "one_key", "1")
        SPUtil.save(app, "first_run", "first_run_key", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waits until the VIP reply has stored pay_status true. It then clears the intents the
        // splash started, so the caller's later reads of started intents begin empty.
        waitUntil { SPUtil.getBoolean(app, "pay_status", "pay_status_key", false) }
        shadowOf(app as android.app.Application).clearNextStartedActivities()
    }

    private fun downloadCount(uuid: String): Int {
        // Counts are read from counts.properties in the TestServer.state directory, keyed by id. A
        // missing file or a missing key reads as 0.
        val file = File(TestServer.state, "counts.properties").takeIf { it.exists() } ?: return 0
        return Properties().apply { file.reader().use { load(it) } }.getProperty(uuid, "0").toInt()
    }

    private fun ViewPager.shownPage(): View {
        shadowOf(Looper.getMainLooper()).idle()
        // Runs pending main-looper work so the pager is laid out, then picks the child whose left
        // edge equals currentItem times the width. With width 1080 and currentItem 2, that is the
        // child at left 2160. single() fails if no child or more than one sits there.
        return children.single { it.left == currentItem * width }
    }

    @Test
    fun guidanceResetsTheAccountCountsTheDownloadAndItsLastPageOpensHome() {
        becomePaid()
        // Takes the count first, so the check below asks for exactly one more instead of a fixed
        // number.
        val before = downloadCount("test-device")
        val guide = Robolectric.buildActivity(GuidanceActivity::class.java).setup().get()
        // Opening guidance after becomePaid resets the account: pay_status becomes false, tryout
        // "0", and uuid is set to "" rather than removed.
        assertFalse(SPUtil.getBoolean(app, "pay_status", "pay_status_key", true))
        assertEquals("0", SPUtil.getString(app, "tryout", "tryout_key"))
        assertEquals("", SPUtil.getString(app, "uuid", "uuid_key"))
        waitUntil { downloadCount("test-device") == before + 1 }

        val pager = guide.findViewById<ViewPager>(R.id.mViewPager)
        // Each of the three pages has its own next button. The first two move the pager on without
        // starting anything; the third starts HomeActivity and finishes guidance.
        for (page in 0..2) {
            assertEquals(page, pager.currentItem)
            assertNull(shadowOf(guide).nextStartedActivity)
            pager.shownPage().findViewById<View>(R.id.nextClick).performClick()
        }
        assertEquals(HomeActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    /**
     * A home item is a ViewGroup whose first child is the label TextView; the label's colour shows
     * which item is selected.
     */
    private fun label(item: View) = (item as ViewGroup).getChildAt(0) as TextView
    /**
     * Class name of the next started activity, or null if there is none. Reading it removes the
     * intent, so a second call sees only later ones.
     */
    private fun started(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun homeRemembersTheTappedCameraOpensItAndShowsItsIntroCard() {
        var home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tapping an item selects it: its label turns black while the others stay white. The
        // selection is stored, so a new HomeActivity shows it too.
        home.findViewById<View>(R.id.itemVClassic).performClick()
        assertEquals(Color.BLACK, label(home.findViewById(R.id.itemVClassic)).currentTextColor)
        assertEquals(Color.WHITE, label(home.findViewById(R.id.itemCcdR)).currentTextColor)
        home.findViewById<View>(R.id.mineClick).performClick()
        assertEquals(SettingActivity::class.java.name, started(home))
        home.findViewById<View>(R.id.proClick).performClick()
        assertEquals(PayActivity::class.java.name, started(home))

        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(Color.BLACK, label(home.findViewById(R.id.itemVClassic)).currentTextColor)
        // The button that returns from page two opens the selected camera's screen when page one
        // is already shown. defaultClick opens TransferActivity as the intro card.
        home.findViewById<View>(R.id.backToPageOneBtn).performClick()
        assertEquals(VClassicActivity::class.java.name, started(home))
        home.findViewById<View>(R.id.defaultClick).performClick()
        val intro = shadowOf(home).nextStartedActivity
        assertEquals(TransferActivity::class.java.name, intro.component!!.className)

        // The card is built from the started intent, so the item id it carries decides the title
        // and the background; for V Classic that is fg_image.
        val card = Robolectric.buildActivity(TransferActivity::class.java, intro).setup().get()
        assertEquals("#V Classic", card.findViewById<TextView>(R.id.topTitleTv).text.toString())
        val image = card.findViewById<ImageView>(R.id.backGroundImage).drawable
        assertEquals(R.drawable.fg_image, shadowOf(image).createdFromResId)
        card.findViewById<View>(R.id.proClick).performClick()
        assertEquals(PayActivity::class.java.name, started(card))
    }

    @Test
    fun theRoundButtonOpensFreeCamerasAlwaysAndGatedOnesOnlyWithCommandOffOrWhenPaid() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Selects an item, presses the round button and returns the started class name, asserting
        // that no second intent was started.
        fun open(item: Int): String? {
            home.findViewById<View>(item).performClick()
            home.findViewById<View>(R.id.backToPageOneBtn).performClick()
            return started(home).also { assertNull(started(home)) }
        }
        // With command off, each item opens its camera screen directly.
        assertEquals(S67Activity::class.java.name, open(R.id.itemS67))
        assertEquals(CCDRActivity::class.java.name, open(R.id.itemCcdR))

        SPUtil.save(app, "command", "command_key", true)
        // With command on, S67 leads to PayActivity, while CCDR and V Classic still open directly.
        assertEquals(PayActivity::class.java.name, open(R.id.itemS67))
        assertEquals(CCDRActivity::class.java.name, open(R.id.itemCcdR))
        assertEquals(VClassicActivity::class.java.name, open(R.id.itemVClassic))

        // After becomePaid, command is still on but S67 opens directly again. The pro button now
        // only shows a toast and starts nothing.
        becomePaid()
        assertTrue(SPUtil.getBoolean(app, "command", "command_key", false))
        assertEquals(S67Activity::class.java.name, open(R.id.itemS67))
        home.findViewById<View>(R.id.proClick).performClick()
        assertNull(started(home))
        assertEquals("您已经是尊贵的会员用户", latestToast())
        val card = Robolectric.buildActivity(TransferActivity::class.java,
            Intent(app, TransferActivity::class.java).putExtra("ID", R.id.itemS67)).setup().get()
        assertEquals("#S 67", card.findViewById<TextView>(R.id.topTitleTv).text.toString())
        // For a paid user, the card removes the pro button entirely (GONE) instead of leaving it
        // invisible.
        assertEquals(View.GONE, card.findViewById<View>(R.id.proClick).visibility)
    }

    @Test
    fun pageTwoChecksHideAndShowPageOneItemsAcrossLaunchesAndDropTheSelection() {
        var home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.itemS67).performClick()
        // Switches the flipper to page two, where tapping a card toggles the matching page-one
        // item.
        home.findViewById<View>(R.id.openPageTwoBtn).performClick()
        val flipper = home.findViewById<android.widget.ViewFlipper>(R.id.pageFlipper)
        assertEquals(1, flipper.displayedChild)
        // Unchecking hides itemS67 and empties the card's label, which shows "✓" while the item is
        // checked.
        home.findViewById<View>(R.id.cardDigitalS67).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.itemS67).visibility)
        assertEquals("", label(home.findViewById(R.id.cardDigitalS67)).text.toString())
        home.findViewById<View>(R.id.cardVideoSlideP).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.itemSlideP).visibility)
        home.findViewById<View>(R.id.backToPageOneBtn).performClick()
        assertEquals(0, flipper.displayedChild)
        // Neither the cards nor the return from page two start any activity.
        assertNull(started(home))

        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(View.GONE, home.findViewById<View>(R.id.itemS67).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.itemDQS).visibility)
        // The S67 selection was dropped when S67 was hidden, so defaultClick has nothing to open.
        home.findViewById<View>(R.id.defaultClick).performClick()
        assertNull(started(home))
        home.findViewById<View>(R.id.cardDigitalS67).performClick()
        assertEquals("✓", label(home.findViewById(R.id.cardDigitalS67)).text.toString())

        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Checking the card again on the second launch is also stored, so the third launch shows
        // itemS67 again.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.itemS67).visibility)
    }

    @Test
    fun transferWithAnUnknownIdToastsAndFinishes() {
        // R.id.pageOne is not a known item, so TransferActivity shows a toast naming the
        // unsupported id and finishes instead of showing a card.
        val card = Robolectric.buildActivity(TransferActivity::class.java,
            Intent(app, TransferActivity::class.java).putExtra("ID", R.id.pageOne)).setup().get()
        assertEquals("Unsupported item id: ${R.id.pageOne}", ShadowToast.getTextOfLatestToast())
        assertTrue(card.isFinishing)
    }
}
