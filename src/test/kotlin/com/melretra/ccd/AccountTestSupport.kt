package com.melretra.ccd

import android.content.Context
import android.view.View

import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.beans.LoginBean
import com.melretra.ccd.net.Api
import com.melretra.ccd.net.RequestClient

import okhttp3.FormBody

import org.junit.Assert.assertEquals

import kotlin.random.Random

/** Account helpers for AccountTest and SettingsTest: the server is reached through the app's own Api. */
object Accounts {
    val api: Api get() = RequestClient.getApiInstance()

    fun form(vararg fields: Pair<String, String>): FormBody =
        FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()

    /** A phone number no other test has registered on the shared server. */
    fun newPhone(): String = "139" + Random.nextInt(10_000_000, 100_000_000)

    /** Registers on the server through the app's Api with the code the server sent (from its log). */
    fun registerAccount(phone: String, password: String, uuid: String = "dev-$phone") {
        assertEquals(1, api.getCode(form("to" to phone, "scene" to "register")).blockingFirst().code)
        val answer = api.register(form("account" to phone, "password" to password, "password_confirmation" to password,
            "code" to TestServer.code(phone, "register"), "app_id" to "YOUR_APP_ID", "uuid" to uuid)).blockingFirst()
        assertEquals(answer.message, 1, answer.code)
    }

    fun login(phone: String, password: String): LoginBean =
        api.login(form("account" to phone, "password" to password, "app_id" to "YOUR_APP_ID")).blockingFirst()

    /** Registers a new account, logs in with it and stores token and uuid as NowLoginActivity does. */
    fun signIn(context: Context, phone: String = newPhone()): LoginBean {
        registerAccount(phone, "secret1")
        val bean = login(phone, "secret1")
        assertEquals(bean.message, 1, bean.code)
        SPUtil.save(context, "apptoken", "apptoken_key", bean.data!!.token)
        SPUtil.save(context, "uuid", "uuid_key", bean.data!!.userinfo!!.uuid)
        return bean
    }

    fun View.visible() = visibility == View.VISIBLE
}
