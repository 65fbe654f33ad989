/*
 * Login screen that checks the phone, password and agreement checkbox, posts the credentials as a
 * form, and on success saves the token and uuid. It then queries membership status and closes only
 * after that reply. The view binding is assigned in getLayoutId, and the click handlers set up in
 * onBaseCreate read it, so that assignment must come first.
 */
package com.melretra.ccd.ui.activitys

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
import com.melretra.ccd.databinding.ActNowLoginLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

class NowLoginActivity : LibBaseActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
         * as an application context.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, NowLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Set only in getLayoutId; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var loginBinding: ActNowLoginLayoutBinding;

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
            NowRegisterActivity.startActivity(mContext)
        }

        loginBinding.policyClick.setOnClickListener {
            // The policy link passes 0 and the agreement link below passes 1 to the same screen.
            PrivacyActivity.startActivity(mContext, 0)
        }

        loginBinding.agreementClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext, 1)
        }
    }

    /**
     * Checks run in order: phone, password, then checkbox. The first one that fails shows its
     * toast and returns without a request. For example, an empty phone with a filled password
     * shows only the phone prompt.
     */
    private fun toLogin() {
        val phoneStr = loginBinding!!.loginPhoneEdit.text.toString()
        val password1 = loginBinding.loginPasswordEdit!!.text.toString()
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(password1)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }
        if (!loginBinding.check.isChecked) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.yueduxieyi))
            return
        }

        val body = FormBody.Builder()
            .add("account", phoneStr)
            .add("password", password1)
            .add("app_id", "YOUR_APP_ID")
            .build()
        // The network call runs on the io scheduler and results are delivered on the main thread,
        // so the toasts and finish run on the UI thread.
        RequestClient.getApiInstance().login(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<LoginBean>() {
                override fun onResult(result: LoginBean) {
                    LogUtils.e("result====" + result.code)
                    // A code of 1 counts as success. Any other code shows the server message,
                    // which is force-unwrapped.
                    if (result.code == 1) {
                        // data is force-unwrapped here, so a success code with null data throws
                        // inside onResult.
                        SPUtil.save(mContext, "apptoken", "apptoken_key", result.data!!.token)
                        SPUtil.save(mContext, "uuid", "uuid_key", result.data?.userinfo?.uuid)
                        // The screen stays open on success; it is closed only when the membership
                        // query returns.
                        queryVIP(result.data?.userinfo?.uuid)
                    } else {
                        ToastUtil.showShort(mContext, result.message!!);
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext, "登陆失败")
                }
            })
    }

    override fun getLayoutId(): View {
        loginBinding = ActNowLoginLayoutBinding.inflate(layoutInflater)
        return loginBinding.root
    }


    private fun queryVIP(uuid: String?) {
        // uuid is force-unwrapped, so a login reply without userinfo.uuid throws before any
        // request is sent.
        RequestClient.getApiInstance().queryVip("YOUR_APP_ID", uuid!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<OrderVipBean>() {
                override fun onResult(result: OrderVipBean) {
                    //储存会员状态
                    SPUtil.save(mContext, "pay_status","pay_status_key",result.data)
                    finish()
                }

            })
    }
}
