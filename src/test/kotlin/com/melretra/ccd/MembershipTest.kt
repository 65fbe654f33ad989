/*
 * Tests the pay gate against TestServer. Screens read the gate flag ("command") and the paid flag
 * ("pay_status") through SPUtil and load goods and create orders by request. The tests check both
 * the screens and the requests that TestServer writes to its log. setUp turns the gate on before
 * each test, so an unpaid device is sent to PayActivity until a test turns the flag off or the
 * server marks its order paid. Two helpers drive the common paths: one opens PayActivity up to its
 * confirm dialog, and one taps through Home to the gated camera and reports the screen it started.
 */
package com.melretra.ccd

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.tools.JudgeUtils
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.ui.activitys.DcrActivity
import com.melretra.ccd.ui.activitys.HomeActivity
import com.melretra.ccd.ui.activitys.PayActivity
import com.melretra.ccd.ui.activitys.PayProtocolActivity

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

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value is discarded; the read only touches TestServer before any screen sends a
        // request.
        TestServer.state
        setDeviceId()
        // As Splash stores it from paySwitch/show (pay_switch=1): the gate is on.
        SPUtil.save(app, "command", "command_key", true)
    }

    /**
     * Defaults to false, so a device with no stored answer counts as unpaid.
     */
    private fun paid() = SPUtil.getBoolean(app, "pay_status", "pay_status_key", false)

    /**
     * Robolectric removes the intent it returns, so each call sees only the next start, and null
     * once none is left.
     */
    private fun nextStarted(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    /** Opens PayActivity, waits for the goods, taps pay and waits for the confirm dialog. */
    private fun payUntilConfirm(): Pair<PayActivity, Dialog> {
        val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        // The first card's title changes to the loaded goods name only after the goods request has
        // answered.
        waitUntil { pay.findViewById<TextView>(R.id.commodityTitle1).text == "月度会员" }
        pay.findViewById<View>(R.id.toPayClick).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okClick) != null }
        return pay to ShadowDialog.getLatestDialog()
    }

    /** Picks Home's gated DCR camera and taps the round button; returns what it started. */
    private fun openGatedCamera(): String? {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.itemDCR).performClick()
        home.findViewById<View>(R.id.backToPageOneBtn).performClick()
        return nextStarted()
    }

    @Test
    fun gateOpensPayWhileCommandIsOnAndUnpaidElsePasses() {
        // With the gate on and no payment the tap opens PayActivity, and the null after it shows
        // that nothing else was started.
        assertEquals(PayActivity::class.java.name, openGatedCamera())
        assertNull(nextStarted())

        SPUtil.save(app, "command", "command_key", false)
        assertEquals(DcrActivity::class.java.name, openGatedCamera())
    }

    @Test
    fun buyingLoadsGoodsOrdersPaysAndTheUnpaidCheckKeepsTheGate() {
        val (pay, confirm) = payUntilConfirm()
        assertEquals("68.00", pay.findViewById<TextView>(R.id.priceText2).text)
        assertEquals("30.00", pay.findViewById<TextView>(R.id.oldPrice1).text)
        // The order number is stored when the pay tap creates the order, and the same number must
        // appear in the logged pay request.
        val order = SPUtil.getString(app, "order", "order_key")!!
        assertTrue(TestServer.log.readLines().any { it.startsWith("POST pay ") && it.contains("order_no=$order") })

        confirm.findViewById<View>(R.id.okClick).performClick()
        assertFalse(confirm.isShowing)
        // Tapping OK closes the confirm dialog and shows a loading dialog. The wait of up to 30 s
        // lasts until the status check finishes and closes it.
        val loading = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        waitUntil(30_000) { !loading.isShowing }
        assertTrue(TestServer.log.readLines().any { it.startsWith("POST order/checkPayStatus ") && it.contains("order_no=$order") })
        // The server answers unpaid, so the flag stays false, JudgeUtils.judge refuses and the
        // next start is PayActivity again.
        assertFalse(paid())
        assertFalse(JudgeUtils.judge(pay))
        assertEquals(PayActivity::class.java.name, nextStarted())
    }

    @Test
    fun restoreAsksTheServerWhichAnswersUnpaid() {
        // The stored uuid is the value the restore request must carry.
        SPUtil.save(app, "uuid", "uuid_key", "restore-uuid")
        val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        pay.findViewById<View>(R.id.restoreClick).performClick()
        waitUntil { latestToast() == "暂无会员资格，请联系人工" }
        assertTrue(TestServer.log.readLines().any { it.startsWith("GET user/checkVipStatus ") && it.contains("uuid=restore-uuid") })
        assertFalse(paid())
    }

    @Test
    fun paidOrderStoresPayStatusAndOpensTheGate() {
        // A device of its own, so the paid order does not make other tests' device a member;
        // MathUtils caches the first ANDROID_ID it reads for the JVM, so the cache is emptied around.
        setDeviceId("member-device")
        MathUtils.uuId = ""
        try {
            val (_, confirm) = payUntilConfirm()
            TestServer.markPaid(SPUtil.getString(app, "order", "order_key")!!)
            confirm.findViewById<View>(R.id.okClick).performClick()
            waitUntil(30_000) { paid() }
        } finally {
            // The cache is emptied again so that later tests read their own ANDROID_ID rather than
            // member-device.
            MathUtils.uuId = ""
        }
        // A member who taps proClick gets the member toast and no new screen.
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<View>(R.id.proClick).performClick()
        assertEquals("您已经是尊贵的会员用户", latestToast())
        assertNull(nextStarted())
        assertEquals(DcrActivity::class.java.name, openGatedCamera())
    }

    @Test
    fun fewerThanTwoGoodsShowsTheToastAndKeepsTheCards() {
        val settings = File(TestServer.state, "settings.properties")
        val saved = settings.readText()
        try {
            // Dropping every goods.2 line leaves fewer than two goods; the finally block writes
            // the file back for the other tests.
            settings.writeText(saved.lines().filterNot { it.startsWith("goods.2") }.joinToString("\n"))
            val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
            waitUntil { latestToast() == "商品信息异常，请稍后重试" }
            // The first card keeps its "Lifetime" title rather than a loaded name, so the cards
            // are not refilled.
            assertEquals("Lifetime", pay.findViewById<TextView>(R.id.commodityTitle1).text)
        } finally {
            settings.writeText(saved)
        }
    }

    @Test
    fun agreementOpensFromPayAndGoesBack() {
        val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        pay.findViewById<View>(R.id.payPrivacyClick).performClick()
        val intent = shadowOf(pay).nextStartedActivity
        assertEquals(PayProtocolActivity::class.java.name, intent.component!!.className)
        val terms = Robolectric.buildActivity(PayProtocolActivity::class.java, intent).setup().get()
        val texts = mutableListOf<String>()
        // Walks the view tree depth first and gathers the text of every TextView.
        fun collect(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(terms.window.decorView)
        assertTrue(texts.any { it.contains("Alipay") })
        terms.findViewById<View>(R.id.backClick).performClick()
        assertTrue(terms.isFinishing)
    }
}
