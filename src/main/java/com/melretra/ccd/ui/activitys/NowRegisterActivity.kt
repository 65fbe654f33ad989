/*
 * Runs the registration screen: getCode asks the server to send a verification code to the entered
 * account, and pushData checks the form locally, then posts the account, passwords, code and a
 * device id to the register endpoint. Both requests run on the IO scheduler and deliver their
 * results on the main thread, since the callbacks show toasts, change views or finish the screen.
 * A successful code request starts the handler's countdown, which disables the code button until
 * it runs out. The view binding is created in getLayoutId and then used by every click listener
 * and by the handler.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.beans.CodeBean
import com.melretra.ccd.databinding.ActNowRegisterLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.tools.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

class NowRegisterActivity : LibBaseActivity() {

    private lateinit var registerBinding: ActNowRegisterLayoutBinding

    companion object{
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun startActivity(mContext: Context){
            val intent = Intent(mContext, NowRegisterActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    /**
     * Seconds left before the code button is enabled again; 60 is both the start value and the
     * value it is reset to.
     */
    private var second = 60
    /**
     * Each message with what == 1 shows one countdown tick and schedules the next one a second
     * later. Starting from 60, the first tick shows 59 and the sixtieth shows 0. The tick after
     * that finds second == 0, resets it to 60, restores the button label and enables the button
     * again, so the button stays disabled for about a minute.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                registerBinding.getCodeClick.isClickable = false
                if (second > 0) {
                    second--
                    registerBinding.getCodeClick.text = second.toString()
                    val message = obtainMessage(1)
                    sendMessageDelayed(message, 1000)
                }else {
                    second = 60
                    registerBinding.getCodeClick.text = mContext.resources.getString(R.string.huoqu)
                    registerBinding.getCodeClick.isClickable = true
                }
            }
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()

        registerBinding.registerClick.setOnClickListener {
            pushData()
        }

        registerBinding.getCodeClick.setOnClickListener {
            getCode()
        }

        // The integer passed to PrivacyActivity chooses which page it opens; the policy link
        // passes 0 and the agreement link passes 1.
        registerBinding.policyClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext,0)
        }
        registerBinding.agreementClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext,1)
        }

        // Closes this screen and goes back to the one that opened it.
        registerBinding.loginClick.setOnClickListener {
            finish()
        }
    }

    private fun pushData(){
        val account = registerBinding.userName.text.toString()
        val password = registerBinding.passWord.text.toString()
        val code = registerBinding.codeEdit.text.toString()
        val affPassword = registerBinding.affPassWord.text.toString()
        // The device id is read before validation, so it is fetched even when a check below fails.
        val blueId = MathUtils.getBlueId(mContext)
        // The checks run in order and stop at the first failure with a single toast: empty
        // account, empty password, empty confirmation, unchecked agreement box, then a
        // confirmation that differs from the password.
        if (TextUtils.isEmpty(account)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(password)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurumima))
            return
        }
        if(TextUtils.isEmpty(affPassword)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.affshurumima))
            return
        }

        if(!registerBinding.check.isChecked){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.yueduxieyi))
            return
        }

        if (affPassword != password){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.affno))
            return
        }
        LogUtils.e("account===="+account)
        LogUtils.e("app_id====YOUR_APP_ID")
        LogUtils.e("uuid===="+blueId)
        LogUtils.e("code===="+code)
        // the entered code is sent to the server for verification
        val requestBody = FormBody.Builder()
            .add("account",account)
            .add("password",password)
            .add("app_id","YOUR_APP_ID")
            .add("uuid",blueId)
            .add("code",code)
            .add("password_confirmation",affPassword)
            .build()
        RequestClient.getApiInstance().register(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<BaseBean>(){
                override fun onResult(result: BaseBean) {
                    // code == 1 counts as success and closes the screen; any other code shows the
                    // message the server returned.
                    if(result.code==1){
                        ToastUtil.showShort(mContext,"注册成功")
                        finish()
                    }else{
                        ToastUtil.showShort(mContext,result.message!!)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext,"获取验证码失败..")
                }
            })
    }

    private fun getCode(){
        val account = registerBinding.userName.text.toString()
        if (TextUtils.isEmpty(account)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurushouji))
            return
        }
        val requestBody = FormBody.Builder()
            .add("to",account)
            .add("scene","register")
            .build()
        RequestClient.getApiInstance().getCode(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<CodeBean>(){
                override fun onResult(result: CodeBean) {
                    if (result.code == 1){
                        ToastUtil.showShort(mContext,"验证码已发送")
                        // Clearing queued ticks first keeps only one countdown chain running. The
                        // second counter is not reset here, so the countdown carries on from its
                        // current value.
                        handler.removeMessages(1)
                        handler.sendEmptyMessage(1)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext,"获取验证码失败..")
                }
            })
    }

    override fun onDestroy() {
        // Drops pending ticks so none runs after the screen is gone and touches its views.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getLayoutId(): View {
        // registerBinding is lateinit, so this inflation must run before onBaseCreate or any
        // listener reads it.
        registerBinding = ActNowRegisterLayoutBinding.inflate(layoutInflater)
        return registerBinding.root
    }
}
