/*
 * Drives the settings screen and the screens it opens under Robolectric. The tests check which
 * activity each row starts, which rows show for a given stored token and command flag, and what
 * exit and account deletion remove from SPUtil preferences. Each test seeds preferences, builds a
 * fresh SettingActivity through settings(), clicks views and reads the started intent from the
 * activity's shadow. The deletion tests talk to the server behind TestServer and wait for the
 * asynchronous reply. The last test builds PrivacyActivity directly to count the spans in both
 * documents.
 */
package com.melretra.ccd

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.Accounts.login
import com.melretra.ccd.Accounts.newPhone
import com.melretra.ccd.Accounts.signIn
import com.melretra.ccd.Accounts.visible
import com.melretra.ccd.ui.activitys.MainActivity
import com.melretra.ccd.ui.activitys.NowLoginActivity
import com.melretra.ccd.ui.activitys.PayActivity
import com.melretra.ccd.ui.activitys.PrivacyActivity
import com.melretra.ccd.ui.activitys.SettingActivity
import com.melretra.ccd.ui.activitys.VersionActivity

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

import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The Robolectric application context, used for every SPUtil read and write and for the cache
     * directory checks.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reads TestServer.state and calls setDeviceId() before every test. StartChainTest's setUp
        // and StartApp.start open with the same pair.
        TestServer.state
        setDeviceId()
    }

    /**
     * setup() takes the activity through create, start and resume, so listeners and row visibility
     * set in those callbacks are in place before any view is read.
     */
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Clicks the view and returns the intent the activity started, or null if it started none.
     * nextStartedActivity also removes that intent from the queue, so each call sees only intents
     * not yet read.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The saved login token, or null once exit or deletion has removed it; the tests use null as
     * the sign that the session ended.
     */
    private fun token() = SPUtil.getString(app, "apptoken", "apptoken_key")

    @Test
    fun rowsOpenLoginServiceAboutPolicyAgreementAndMarketAndClearTheCache() {
        // Puts a file inside a subdirectory of the cache, so clearing must remove nested content;
        // the check below expects the cache directory itself to be empty.
        File(app.cacheDir, "glide/old.jpg").apply { parentFile!!.mkdirs() }.writeText("x")
        val hub = settings()
        // With no token saved, only the login row shows; the exit layout and the VIP row stay
        // hidden.
        assertTrue(hub.findViewById<View>(R.id.loginClick).visible())
        assertFalse(hub.findViewById<View>(R.id.exitLayout).visible())
        assertFalse(hub.findViewById<View>(R.id.vipClick).visible())

        assertEquals(NowLoginActivity::class.java.name, hub.click(R.id.loginClick)!!.component!!.className)
        // The message row opens a web address with ACTION_VIEW instead of an activity of the app,
        // so the test checks action and data rather than component.
        hub.click(R.id.messageClick)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER", it.dataString)
        }
        hub.click(R.id.clearClick)
        assertEquals(0, app.cacheDir.listFiles()!!.size)
        assertEquals(app.getString(R.string.qinglichenggong), latestToast())

        val about = hub.click(R.id.aboutUsClick)!!
        // Builds VersionActivity from the intent the about row started, so it reads the same
        // extras it would at run time. It shows the package name and "V " followed by the version
        // code, here 1.
        val version = Robolectric.buildActivity(VersionActivity::class.java, about).setup().get()
        assertEquals("com.melretra.ccd", version.findViewById<TextView>(R.id.packNameText).text)
        assertEquals("V 1", version.findViewById<TextView>(R.id.packCodeText).text)

        // Both documents share PrivacyActivity and are told apart by the id extra: 0 for the
        // privacy row, 1 for the agreement row. The default of -1 makes a missing extra fail the
        // check.
        for ((row, id) in listOf(R.id.privacyClick to 0, R.id.agreementClick to 1)) {
            val privacy = hub.click(row)!!
            assertEquals(PrivacyActivity::class.java.name, privacy.component!!.className)
            assertEquals(id, privacy.getIntExtra("id", -1))
        }
        // The rating row opens a market URI for the app's own package.
        assertEquals("market://details?id=com.melretra.ccd", hub.click(R.id.goodClick)!!.dataString)
    }

    @Test
    fun aTokenHidesTheLoginRowAndCommandShowsTheVipRowThatOpensPay() {
        // Preferences are seeded before the screen is built because row visibility is decided
        // during setup(). With both set, the login row hides, exit shows and the VIP row opens
        // PayActivity.
        SPUtil.save(app, "command", "command_key", true)
        SPUtil.save(app, "apptoken", "apptoken_key", "some-token")
        val hub = settings()
        assertFalse(hub.findViewById<View>(R.id.loginClick).visible())
        assertTrue(hub.findViewById<View>(R.id.exitLayout).visible())
        assertEquals(PayActivity::class.java.name, hub.click(R.id.vipClick)!!.component!!.className)
    }

    @Test
    fun exitClearsPayStatusTokenAndUuidClosesEveryScreenAndOpensMain() {
        SPUtil.save(app, "pay_status", "pay_status_key", true)
        SPUtil.save(app, "apptoken", "apptoken_key", "some-token")
        SPUtil.save(app, "uuid", "uuid_key", "some-uuid")
        // A second screen opened before the settings screen; checking that it is finishing shows
        // that exit closes every open screen, not just the settings one.
        val below = Robolectric.buildActivity(VersionActivity::class.java).setup().get()
        val hub = settings()
        assertEquals(MainActivity::class.java.name, hub.click(R.id.exitClick)!!.component!!.className)
        // The read defaults to true, so getting false proves that pay_status was written as false,
        // not just removed.
        assertFalse(SPUtil.getBoolean(app, "pay_status", "pay_status_key", true))
        assertNull(token())
        assertNull(SPUtil.getString(app, "uuid", "uuid_key"))
        assertTrue(below.isFinishing && hub.isFinishing)
    }

    @Test
    fun deleteAccountLogsOffWithTheTokenThenClearsLikeExit() {
        // Creates an account on the server and signs in, so the saved token is one the server
        // accepts for the log-off call.
        val phone = newPhone()
        signIn(app, phone)
        SPUtil.save(app, "pay_status", "pay_status_key", true)
        val hub = settings()
        hub.findViewById<View>(R.id.outClick).performClick()
        // The log-off reply arrives asynchronously, so the test waits for the token to disappear
        // before it checks the rest of the cleanup.
        waitUntil { token() == null }
        assertNull(SPUtil.getString(app, "uuid", "uuid_key"))
        assertFalse(SPUtil.getBoolean(app, "pay_status", "pay_status_key", true))
        assertTrue(hub.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // Once the account is deleted, the server is expected to answer a login with the same
        // phone and password with code 0.
        assertEquals(0, login(phone, "secret1").code)
    }

    @Test
    fun deleteAccountWithAStaleTokenShowsTheServerMessageAndKeepsTheSession() {
        // The server does not know this token. Deletion must show the server's message as a toast
        // and leave the token, the screen and the started intents untouched.
        SPUtil.save(app, "apptoken", "apptoken_key", "stale-token")
        val hub = settings()
        hub.findViewById<View>(R.id.outClick).performClick()
        waitUntil { latestToast() == "请先登录" }
        assertEquals("stale-token", token())
        assertFalse(hub.isFinishing)
        assertNull(shadowOf(hub).nextStartedActivity)
    }

    @Test
    fun privacyZeroShowsThePolicyWithBoldPhrasesAndLinksAnyOtherIdTheAgreement() {
        val policy = Robolectric.buildActivity(PrivacyActivity::class.java,
            Intent(app, PrivacyActivity::class.java).putExtra("id", 0)).setup().get()
        assertEquals(app.getString(R.string.privacy_Policy), policy.findViewById<TextView>(R.id.titleTv).text)
        assertFalse(policy.findViewById<View>(R.id.agreementText).visible())
        // The policy text is a Spanned, so its link and style spans can be counted directly.
        val text = policy.findViewById<TextView>(R.id.privacyText).also { assertTrue(it.visible()) }.text as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java)
        assertEquals(5, links.size)
        // Each link span must cover exactly the text of its own URL, so the shown address and the
        // link target always match.
        links.forEach { assertEquals(it.url, text.substring(text.getSpanStart(it), text.getSpanEnd(it))) }
        // Only bold StyleSpans count toward the 26, so spans of any other style in the text do not
        // affect this check.
        assertEquals(26, text.getSpans(0, text.length, StyleSpan::class.java).count { it.style == Typeface.BOLD })

        val agreement = Robolectric.buildActivity(PrivacyActivity::class.java,
            Intent(app, PrivacyActivity::class.java).putExtra("id", 1)).setup().get()
        assertEquals(app.getString(R.string.user_agreement), agreement.findViewById<TextView>(R.id.titleTv).text)
        assertFalse(agreement.findViewById<View>(R.id.privacyText).visible())
        val terms = agreement.findViewById<TextView>(R.id.agreementText).also { assertTrue(it.visible()) }.text as Spanned
        // For the agreement, every StyleSpan counts, whatever its style.
        assertEquals(6, terms.getSpans(0, terms.length, StyleSpan::class.java).size)
    }
}
