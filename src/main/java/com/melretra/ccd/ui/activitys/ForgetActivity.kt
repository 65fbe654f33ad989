/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the phone, a new password and the code. getCode posts the phone with scene
 * "forget_password". When the reply code is 1, it starts a countdown that handler drives one
 * message per second through the shared field second, keeping getCodeClick disabled until it runs
 * out. pushData checks the three fields in order and posts them to forget, finishing the screen
 * when the reply code is 1. viewBinding is lateinit, so getLayoutId must have inflated it before
 * any listener or handler touches it.
 */
package com.melretra.ccd.ui.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.beans.CodeBean
import com.melretra.ccd.databinding.ActForgetLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

class ForgetActivity : LibBaseActivity() {

    private lateinit var viewBinding:ActForgetLayoutBinding

    companion object{
        fun startActivity(context: Context){
            val intent = Intent(context, ForgetActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 倒计时
     */
    private var second = 60
    /**
     * Drives the resend countdown with message what 1, where each message queues the next one 1000
     * ms later. The no-argument Handler binds to the looper of the thread that builds the
     * activity. Trace from 60: the first message shows 59 at once, the next shows 58 a second
     * later, and so on until 0 is shown after about 59 s. One more message then resets second to
     * 60, restores the label and re-enables the button.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                // Set on every tick, so the button stays disabled for the whole chain of messages,
                // not only at its start.
                viewBinding.getCodeClick.isClickable = false
                if (second > 0) {
                    second--
                    viewBinding.getCodeClick.text = second.toString()
                    val message = obtainMessage(1)
                    sendMessageDelayed(message, 1000)
                } else {
                    // Resetting to 60 here lets the next successful getCode start a full countdown
                    // again.
                    second = 60
                    viewBinding.getCodeClick.text = mContext.resources.getString(R.string.huoqu)
                    viewBinding.getCodeClick.isClickable = true
                }
            }
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()

        // viewBinding is already set at this point, because getLayoutId assigns it.
        viewBinding.getCodeClick.setOnClickListener { getCode() }
        viewBinding.backClick.setOnClickListener { finish() }
        viewBinding.pushClick.setOnClickListener { pushData() }
    }

    private fun getCode() {
        val string = viewBinding.phoneEdit.text.toString()
        // An empty phone field stops here with a toast and no request is sent; the number itself
        // is not otherwise checked.
        if (TextUtils.isEmpty(string)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
        } else {
            val build =
                FormBody.Builder().add("to", string).add("scene", "forget_password").build()
            RequestClient.getApiInstance()
                .getCode(build)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverResult<CodeBean>() {
                    override fun onResult(result: CodeBean) {
                        when (result.code) {
                            1 -> {
                                ToastUtil.showShort(mContext, "验证码已发送")
                                // The hasMessages check keeps a second success from starting a
                                // parallel chain, which would decrement second twice per second.
                                if (!handler.hasMessages(1)) handler.sendEmptyMessage(1)
                            }
                            else -> {}
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showShort(mContext, "获取验证码失败..")
                    }
                })
        }
    }


    private fun pushData() {
        val string = viewBinding.phoneEdit.text.toString()
        val string1 = viewBinding.passwordEdit.text.toString()
        val string2 = viewBinding.codeEdit.text.toString()

        // Only the first empty field gets a toast, checked in the order phone, password, code.
        when {
            TextUtils.isEmpty(string) -> {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            }
            TextUtils.isEmpty(string1) -> {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            }
            TextUtils.isEmpty(string2) -> {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shuruyanzheng))
            }
            else -> {
                val build = FormBody.Builder().add("account", string)
                    .add("app_id", "YOUR_APP_ID")
                    .add("new_password", string1)
                    .add("new_password_confirmation", string1)
                    .add("code", string2)
                    .build()
                RequestClient.getApiInstance()
                    .forget(build)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ObserverResult<BaseBean>() {
                        override fun onResult(result: BaseBean) {
                            if (result.code == 1) {
                                ToastUtil.showShort(mContext, "密码重制成功")
                                // Closing the screen on success returns the user to whatever
                                // activity opened it.
                                finish()
                            } else {
                                ToastUtil.showShort(mContext, result.message!!)
                            }
                        }

                        override fun onError(e: Throwable) {
                            ToastUtil.showShort(mContext, "修改密码失败")
                        }
                    })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending what-1 messages stops the countdown from updating views after the
        // activity is destroyed.
        handler.removeMessages(1)
    }

    override fun getLayoutId() :View{
        viewBinding = ActForgetLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
