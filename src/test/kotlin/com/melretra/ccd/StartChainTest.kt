package com.melretra.ccd

import android.content.Context
import android.widget.TextView

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.ui.activitys.GuidanceActivity
import com.melretra.ccd.ui.activitys.HomeActivity
import com.melretra.ccd.ui.activitys.PrivacyActivity
import com.melretra.ccd.ui.activitys.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.state
        setDeviceId()
    }

    private fun policyDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun disagreeFinishesAndTheConsentComesBackNextLaunch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        policyDialog().findViewById<TextView>(R.id.no_click).performClick()
        assertEquals(app.getString(R.string.not_agree), latestToast())
        assertTrue(splash.isFinishing)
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
        assertEquals("1", SPUtil.getString(app, "one", "one_key"))
        // The server's version (1) is not above the installed one, so pay_switch (1) decides.
        waitUntil { SPUtil.getBoolean(app, "command", "command_key", false) }
        assertFalse(splash.isFinishing)
        waitUntil { splash.isFinishing }
        assertEquals(GuidanceActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        waitUntil { second.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }
}
