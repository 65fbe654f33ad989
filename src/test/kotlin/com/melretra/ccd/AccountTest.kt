/*
 * Robolectric tests that drive the account screens through their views. The screens are log-in,
 * gate log-in, register, forgot-password, the profile fragment and the profile editor. Results are
 * checked on screen (toasts, texts, the intents each screen starts) and on the server through the
 * app's Api (getInfo, login codes). Every test takes a fresh number from newPhone, so accounts
 * never clash on the shared server. Network replies arrive asynchronously, so each step that waits
 * on the server goes through waitUntil before asserting. In the server answers, code 1 means
 * success and 0 means refusal.
 */
package com.melretra.ccd

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.Accounts.api
import com.melretra.ccd.Accounts.form
import com.melretra.ccd.Accounts.login
import com.melretra.ccd.Accounts.newPhone
import com.melretra.ccd.Accounts.registerAccount
import com.melretra.ccd.Accounts.signIn
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.ui.activitys.EditMineDataActivity
import com.melretra.ccd.ui.activitys.ForgetActivity
import com.melretra.ccd.ui.activitys.LoginActivity
import com.melretra.ccd.ui.activitys.MainActivity
import com.melretra.ccd.ui.activitys.NowLoginActivity
import com.melretra.ccd.ui.activitys.NowRegisterActivity
import com.melretra.ccd.ui.activitys.PrivacyActivity
import com.melretra.ccd.ui.activitys.SettingActivity
import com.melretra.ccd.ui.activitys.VersionActivity
import com.melretra.ccd.ui.fragments.MineFragment

import org.junit.Assert.assertArrayEquals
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
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The Robolectric application, used for SPUtil storage, string resources, the cache dir and
     * the clipboard.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value of TestServer.state is discarded, so only the access itself matters; it
        // happens before setDeviceId and before any test builds a screen.
        TestServer.state
        setDeviceId()
    }

    /**
     * Sets the text directly, without key events, so any text watchers see one change per call.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick runs the click listener synchronously, so purely local checks have already
     * shown their toast when this returns.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The stored session token; tests compare it with null to check that a refused log-in or a
     * log-out left no session behind.
     */
    private fun token() = SPUtil.getString(app, "apptoken", "apptoken_key")
    /** A log-in screen's links open the privacy policy (0) and the user agreement (1), as the launcher's consent text does. */
    private fun Activity.assertPolicyLinks() = assertEquals(listOf(0, 1), listOf(R.id.policyClick, R.id.agreementClick)
        .map { click(it); shadowOf(this).nextStartedActivity.getIntExtra("id", -1) })
    /**
     * Builds a set-up NowLoginActivity, fills both fields and ticks the agreement box, so a click
     * on loginClick passes every local check and reaches the server.
     */
    private fun loginScreen(phone: String, password: String) =
        Robolectric.buildActivity(NowLoginActivity::class.java).setup().get().apply {
            type(R.id.loginPhoneEdit, phone)
            type(R.id.loginPasswordEdit, password)
            findViewById<CheckBox>(R.id.check).isChecked = true
        }

    @Test
    fun loginStoresTokenAndUuidStoresTheVipStatusAndCloses() {
        val phone = newPhone()
        registerAccount(phone, "secret1")
        // The order is tied to uuid "dev-$phone", the default uuid that registerAccount registered
        // with. Paying it before log-in makes the server report a paid account, which log-in
        // should then store as pay_status.
        val order = api.toPayOrder(form("goods_id" to "1", "uuid" to "dev-$phone", "app_id" to "YOUR_APP_ID"))
            .blockingFirst().data!!.order_no!!
        TestServer.markPaid(order)
        val screen = loginScreen(phone, "secret1")
        screen.click(R.id.loginClick)
        // The log-in reply is asynchronous; the screen finishing is the sign that the success path
        // ran.
        waitUntil { screen.isFinishing }
        // The stored token works as a Bearer session: getInfo answers with code 1.
        assertEquals(1, api.getInfo("Bearer ${token()}").blockingFirst().code)
        assertEquals("dev-$phone", SPUtil.getString(app, "uuid", "uuid_key"))
        // This is true only because of markPaid above; without it the stored flag stays at its
        // false default.
        assertTrue(SPUtil.getBoolean(app, "pay_status", "pay_status_key", false))
    }

    @Test
    fun loginRefusesEmptyFieldsAnUncheckedAgreementAndAWrongPassword() {
        val phone = newPhone()
        registerAccount(phone, "secret1")
        val screen = Robolectric.buildActivity(NowLoginActivity::class.java).setup().get()
        screen.assertPolicyLinks()
        // The local checks fire in a fixed order: phone, then password, then agreement. Each click
        // with one more field filled moves to the next toast. They run synchronously, so
        // latestToast is read without waiting.
        screen.click(R.id.loginClick)
        assertEquals(app.getString(R.string.shurushouji), latestToast())
        screen.type(R.id.loginPhoneEdit, phone)
        screen.click(R.id.loginClick)
        assertEquals(app.getString(R.string.shurumima), latestToast())
        // "secret2" differs from the registered "secret1", so after the box is ticked the request
        // reaches the server and is refused there.
        screen.type(R.id.loginPasswordEdit, "secret2")
        screen.click(R.id.loginClick)
        assertEquals(app.getString(R.string.yueduxieyi), latestToast())
        screen.findViewById<CheckBox>(R.id.check).isChecked = true
        screen.click(R.id.loginClick)
        waitUntil { latestToast() == "账号或密码错误" }
        // A refused log-in stores no token and leaves the screen open.
        assertNull(token())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun gateLoginStoresTheTokenAndClosesAndItsRegisterButtonOpensRegistration() {
        val phone = newPhone()
        registerAccount(phone, "secret1")
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // nextStartedActivity pops this intent off the queue, so the policy-link checks that
        // follow read only their own starts.
        screen.click(R.id.registerClick)
        assertEquals(NowRegisterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.assertPolicyLinks()
        screen.type(R.id.loginPhoneEdit, phone)
        screen.type(R.id.loginPasswordEdit, "secret1")
        screen.findViewById<CheckBox>(R.id.check).isChecked = true
        screen.click(R.id.loginClick)
        waitUntil { screen.isFinishing }
        assertEquals(1, api.getInfo("Bearer ${token()}").blockingFirst().code)
    }

    @Test
    fun registerSendsACodeCountsDownSixtySecondsAndCreatesAnAccountThatLogsIn() {
        val phone = newPhone()
        val screen = Robolectric.buildActivity(NowRegisterActivity::class.java).setup().get()
        screen.type(R.id.userName, phone)
        screen.click(R.id.getCodeClick)
        waitUntil { latestToast() == "验证码已发送" }
        val resend = screen.findViewById<TextView>(R.id.getCodeClick)
        // Right after the code is sent, the button shows "59" and ignores clicks.
        assertEquals("59", resend.text)
        assertFalse(resend.isClickable)
        // After 58 more seconds it is still locked. Three seconds later (61 in all) it shows
        // R.string.huoqu again and is clickable, so the countdown ends in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertFalse(resend.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(app.getString(R.string.huoqu), resend.text)
        assertTrue(resend.isClickable)

        // The real code for scene "register", read from TestServer.
        screen.type(R.id.codeEdit, TestServer.code(phone, "register"))
        screen.type(R.id.passWord, "secret1")
        screen.type(R.id.affPassWord, "secret1")
        screen.findViewById<CheckBox>(R.id.check).isChecked = true
        screen.click(R.id.registerClick)
        waitUntil { screen.isFinishing }
        assertEquals("注册成功", latestToast())
        val login = loginScreen(phone, "secret1")
        login.click(R.id.loginClick)
        waitUntil { login.isFinishing }
        // An account made on this screen is registered with MathUtils.getBlueId(app) as uuid, not
        // the "dev-$phone" uuid that registerAccount uses.
        assertEquals(MathUtils.getBlueId(app), SPUtil.getString(app, "uuid", "uuid_key"))
    }

    @Test
    fun registerRefusesMismatchedPasswordsAndAWrongCode() {
        val phone = newPhone()
        val screen = Robolectric.buildActivity(NowRegisterActivity::class.java).setup().get()
        screen.type(R.id.userName, phone)
        screen.click(R.id.getCodeClick)
        waitUntil { latestToast() == "验证码已发送" }
        screen.type(R.id.passWord, "secret1")
        // Mismatched passwords are refused locally with R.string.affno before any code check.
        screen.type(R.id.affPassWord, "secret2")
        screen.findViewById<CheckBox>(R.id.check).isChecked = true
        screen.click(R.id.registerClick)
        assertEquals(app.getString(R.string.affno), latestToast())
        screen.type(R.id.affPassWord, "secret1")
        // Picks a code that cannot be the real one. If the server sent "000000", "111111" is
        // typed; otherwise "000000".
        screen.type(R.id.codeEdit, if (TestServer.code(phone, "register") == "000000") "111111" else "000000")
        screen.click(R.id.registerClick)
        waitUntil { latestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        // Login answers 0, showing that the refused registration created no account.
        assertEquals(0, login(phone, "secret1").code)
    }

    /**
     * Opens ForgetActivity, requests a reset code, waits for it to be sent and types the new
     * password. The code field is left to the caller.
     */
    private fun forgetScreen(phone: String) =
        Robolectric.buildActivity(ForgetActivity::class.java).setup().get().apply {
            type(R.id.phoneEdit, phone)
            click(R.id.getCodeClick)
            waitUntil { latestToast() == "验证码已发送" }
            type(R.id.passwordEdit, "newpass2")
        }

    @Test
    fun forgetSendsAResetCodeAndThenTheNewPasswordLogsIn() {
        val phone = newPhone()
        registerAccount(phone, "secret1")
        val screen = forgetScreen(phone)
        assertEquals("59", screen.text(R.id.getCodeClick))
        screen.type(R.id.codeEdit, TestServer.code(phone, "forget_password"))
        screen.click(R.id.pushClick)
        waitUntil { screen.isFinishing }
        // After the reset, the old password is refused (0), and the new one is checked through the
        // screen below.
        assertEquals(0, login(phone, "secret1").code)
        val login = loginScreen(phone, "newpass2")
        login.click(R.id.loginClick)
        waitUntil { login.isFinishing }
        assertEquals(1, api.getInfo("Bearer ${token()}").blockingFirst().code)
    }

    @Test
    fun forgetRefusesAMissingOrWrongCodeAndKeepsThePassword() {
        val phone = newPhone()
        registerAccount(phone, "secret1")
        val screen = forgetScreen(phone)
        // With no code typed, the screen refuses locally with R.string.shuruyanzheng.
        screen.click(R.id.pushClick)
        assertEquals(app.getString(R.string.shuruyanzheng), latestToast())
        screen.type(R.id.codeEdit, if (TestServer.code(phone, "forget_password") == "000000") "111111" else "000000")
        screen.click(R.id.pushClick)
        waitUntil { latestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        // The refused reset leaves "secret1" working (code 1).
        assertEquals(1, login(phone, "secret1").code)
    }

    /** MineFragment has no host screen in the app: a plain AppCompatActivity hosts it. */
    private fun hostProfile(): Pair<org.robolectric.android.controller.ActivityController<AppCompatActivity>, MineFragment> {
        // The theme is set before setup(), which runs onCreate, so the AppCompat host is created
        // with R.style.AppTheme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        host.get().setTheme(R.style.AppTheme)
        host.setup()
        val mine = MineFragment()
        // commitNow adds the fragment synchronously, so requireView works as soon as this returns.
        // The controller is returned so tests can read the intents the host started.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        return host to mine
    }

    @Test
    fun profileShowsTheUserCopiesTheIdClearsTheCacheAndOpensItsScreens() {
        val phone = newPhone()
        signIn(app, phone)
        // A file in cacheDir gives the clear button something to delete; the cache is asserted
        // empty afterwards.
        File(app.cacheDir, "old.tmp").writeText("x")
        val (host, mine) = hostProfile()
        val view = mine.requireView()
        // The profile loads asynchronously. It shows the stored uuid with an "ID: " prefix, and
        // the name defaults to the phone.
        waitUntil { view.findViewById<TextView>(R.id.oneId).text == "ID: dev-$phone" }
        assertEquals(phone, view.findViewById<TextView>(R.id.mineNameTv).text)
        assertEquals("添加签名来介绍一下自己吧", view.findViewById<TextView>(R.id.mineInfoTv).text)
        waitUntil { view.findViewById<ImageView>(R.id.mineHeadImg).drawable != null }

        view.findViewById<View>(R.id.copyOneIdClick).performClick()
        // The copy button puts the bare uuid, without the "ID: " prefix, on the system clipboard.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("dev-$phone", clip.getItemAt(0).text)
        view.findViewById<View>(R.id.clearClick).performClick()
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        // Each click's intent is popped straight after it, so opened[i] belongs to the i-th
        // button.
        val opened = listOf(R.id.editClick, R.id.privacyClick, R.id.agreementClick, R.id.aboutUsClick, R.id.settingClick)
            .map { view.findViewById<View>(it).performClick(); shadowOf(host.get()).nextStartedActivity }
        assertEquals(listOf(EditMineDataActivity::class.java, PrivacyActivity::class.java, PrivacyActivity::class.java,
            VersionActivity::class.java, SettingActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // Privacy and agreement both open PrivacyActivity and differ only in the "id" extra: 0 for
        // privacy and 1 for the agreement.
        assertEquals(listOf(0, 1), opened.subList(1, 3).map { it.getIntExtra("id", -1) })
        view.findViewById<View>(R.id.goodClick).performClick()
        assertEquals("market://details?id=com.melretra.ccd", shadowOf(host.get()).nextStartedActivity.dataString)
    }

    @Test
    fun profileLogOutEndsTheSessionOnTheServerAndOpensMain() {
        // The token is kept so the server can be asked about this session after log-out.
        val session = signIn(app).data!!.token!!
        val (host, mine) = hostProfile()
        waitUntil { mine.requireView().findViewById<TextView>(R.id.oneId).text.startsWith("ID: dev-") }
        mine.requireView().findViewById<View>(R.id.outClick).performClick()
        // Log-out removes the local token.
        waitUntil { token() == null }
        assertEquals(MainActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
        // The old token is rejected with "请先登录", so log-out also ended the session on the server.
        assertEquals("请先登录", api.getInfo("Bearer $session").blockingFirst().message)
    }

    @Test
    fun editUploadsAnAvatarAndSavesNameAndSignatureWhichTheProfileShows() {
        val phone = newPhone()
        val session = "Bearer ${signIn(app, phone).data!!.token}"
        val (host, mine) = hostProfile()
        mine.requireView().findViewById<View>(R.id.editClick).performClick()
        // Built from the intent the profile started, so the editor gets whatever extras the
        // profile put on it.
        val edit = Robolectric.buildActivity(EditMineDataActivity::class.java, shadowOf(host.get()).nextStartedActivity)
            .setup().get()
        waitUntil { edit.text(R.id.usernameEdit) == phone }

        // PictureSelector's own gallery screen can't run here: the test sees it started, then hands the
        // picked image to the listener EditMineDataActivity gave it, as the gallery does when done.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // With lastClickTime zeroed, the main looper clock is moved on a second before headClick
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        edit.click(R.id.headClick)
        assertEquals(PictureSelectorSupporterActivity::class.java.name,
            shadowOf(edit).nextStartedActivity.component!!.className)
        // An 8x8 JPEG written to filesDir stands for the image picked in the gallery.
        val picked = File(app.filesDir, "head.jpg")
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(picked.path, "image/jpeg")))
        waitUntil { latestToast() == "头像已更新" }
        val avatar = api.getInfo(session).blockingFirst().data!!.userinfo!!.avatar!!
        // The downloaded avatar matches the file byte for byte.
        assertArrayEquals(picked.readBytes(), URL(avatar).readBytes())

        edit.type(R.id.usernameEdit, "Film fan")
        edit.type(R.id.signatureEdit, "Shoots on CCD")
        edit.click(R.id.saveClick)
        waitUntil { edit.isFinishing }
        assertEquals("保存成功", latestToast())
        // The profile shows the new name and signature only once the host goes through pause and
        // resume.
        host.pause().resume()
        waitUntil { mine.requireView().findViewById<TextView>(R.id.mineNameTv).text == "Film fan" }
        assertEquals("Shoots on CCD", mine.requireView().findViewById<TextView>(R.id.mineInfoTv).text)
    }

    @Test
    fun editRefusesAnEmptyName() {
        val phone = newPhone()
        signIn(app, phone)
        val edit = Robolectric.buildActivity(EditMineDataActivity::class.java).setup().get()
        waitUntil { edit.text(R.id.usernameEdit) == phone }
        // A lone space is refused like an empty name, and the editor stays open.
        edit.type(R.id.usernameEdit, " ")
        edit.click(R.id.saveClick)
        assertEquals(app.getString(R.string.shurunicheng), latestToast())
        assertFalse(edit.isFinishing)
    }
}
