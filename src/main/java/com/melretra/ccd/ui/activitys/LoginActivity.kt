/*
 * Signs a user in with phone and password and stores the session. toLogin checks that both fields
 * are filled and the agreement box is ticked. It then posts a form login request on the io
 * scheduler and handles the reply on the main thread. On code 1 it saves the token and chains
 * queryVIP, which stores the pay status and closes the screen. The other buttons open password
 * reset, registration and two PrivacyActivity pages.
 */
package com.melretra.ccd.ui.activitys

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.LoginBean
import com.melretra.ccd.beans.OrderVipBean
import com.melretra.ccd.databinding.ActLoginLayoutBinding
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

class LoginActivity: LibBaseActivity() {

    companion object {
        /**
         * Adding FLAG_ACTIVITY_NEW_TASK lets this be started from any Context, including one that
         * is not an activity.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in getLayoutId. initClick and toLogin both read it, so getLayoutId must have
     * run before them.
     */
    private lateinit var loginBinding: ActLoginLayoutBinding

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)

        ImmersionBar.with(this).init()
        setStatusBar()

        initClick()
    }

    private fun initClick() {
        loginBinding.backClick.setOnClickListener {
            finish()
        }

        loginBinding.loginClick.setOnClickListener {
            toLogin()
        }

        loginBinding.forgetClick.setOnClickListener {
            ForgetActivity.startActivity(mContext)
        }

        loginBinding.registerClick.setOnClickListener {
            toRegister()
        }

        loginBinding.policyClick.setOnClickListener {
            // The policy link passes 0 and the agreement link passes 1 to the same
            // PrivacyActivity.
            PrivacyActivity.startActivity(mContext, 0)
        }

        loginBinding.agreementClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext, 1)
        }
    }

    private fun toLogin() {
        val phone = loginBinding.loginPhoneEdit.text.toString()
        val password = loginBinding.loginPasswordEdit.text.toString()

        // The checks run in order: phone, then password, then the agreement box. The first failure
        // shows its toast and returns, so no request is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }

        if (!loginBinding.check.isChecked) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.yueduxieyi))
            return
        }

        // The request is sent as the form fields account, password and app_id.
        val body = FormBody.Builder()
            .add("account", phone)
            .add("password", password)
            .add("app_id", "YOUR_APP_ID")
            .build()
        RequestClient.getApiInstance().login(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<LoginBean>() {
                override fun onResult(result: LoginBean) {
                    LogUtils.e("result====${result.code}")
                    // Only code 1 counts as success. Any other code shows the server's message,
                    // which is asserted non-null.
                    if (result.code == 1) {
                        // The token is saved before the VIP query, so it stays stored even if that
                        // query never reports a result.
                        SPUtil.save(mContext, "apptoken", "apptoken_key", result.data!!.token)
                        queryVIP(result.data?.userinfo?.uuid)
                    } else {
                        ToastUtil.showShort(mContext, result.message!!)
                    }
                }

                // Any error delivered to onError shows the same generic failure toast.
                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext, "登陆失败")
                }

            })
    }


    /**
     * Second step of a successful login: the screen closes only after the VIP status has been
     * fetched and saved. A null uuid fails the non-null assertion here.
     */
    private fun queryVIP(uuid: String?) {
        RequestClient.getApiInstance().queryVip("YOUR_APP_ID", uuid!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<OrderVipBean>() {
                override fun onResult(result: OrderVipBean) {
                    SPUtil.save(mContext, "pay_status", "pay_status_key", result.data)
                    finish()
                }
            })
    }

    private fun toRegister() {
        // Clearing the window transitions leaves only the shared-element animation of
        // registerClick, keyed by its transitionName.
        window.exitTransition = null
        window.enterTransition = null
        val options = ActivityOptions.makeSceneTransitionAnimation(
            this,
            loginBinding.registerClick,
            loginBinding.registerClick.transitionName
        )
        startActivity(
            Intent(this, NowRegisterActivity::class.java),
            options.toBundle()
        )
    }

    override fun getLayoutId(): View {
        loginBinding = ActLoginLayoutBinding.inflate(layoutInflater)
        return loginBinding.root
    }
}
