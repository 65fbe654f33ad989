/*
 * Settings screen that routes each row to another screen or an action, and reflects login and
 * membership state held in SPUtil preferences. The VIP row is shown from a stored flag once at
 * creation, while the login row and exit section are recomputed on every resume from the stored
 * token. Logging out takes one of two paths. The exit button clears the stored pay status, token
 * and uuid locally, and logOut does the same only after the server accepts signOut. Both paths
 * then call ActivityManager.exit() and start MainActivity.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.CacheUtils
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.databinding.ActSettingLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.PackageUtils
import com.melretra.ccd.tools.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : LibBaseActivity() {
    private lateinit var viewBinding: ActSettingLayoutBinding

    override fun getLayoutId(): View {
        viewBinding = ActSettingLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        // The VIP row is visible only when the command flag is stored as true. A missing value
        // falls back to false and hides it.
        val isHeytapVip = SPUtil.getBoolean(mContext, "command", "command_key", false)
        if(isHeytapVip){
            viewBinding.vipClick.visibility = View.VISIBLE
        }else{
            viewBinding.vipClick.visibility = View.GONE
        }
        viewBinding.loginClick.setOnClickListener {
            NowLoginActivity.startActivity(mContext)
        }
        viewBinding.vipClick.setOnClickListener {
            // The pay status is read at click time rather than at creation, so a purchase saved
            // while this screen is open is still seen.
            if(SPUtil.getBoolean(mContext, "pay_status", "pay_status_key", false)){
                ToastUtil.showShort(mContext,"您已经是会员了，无需重复购买")
            }else{
                PayActivity.startActivity(mContext)
            }
        }
        viewBinding.messageClick.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER")))
        }
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.clearClick.setOnClickListener {
            // The success toast is shown right after the cache call, without checking its result.
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.qinglichenggong))
        }
        viewBinding.aboutUsClick.setOnClickListener {
            VersionActivity.startActivity(mContext)
        }
        viewBinding.privacyClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext,0)
        }
        viewBinding.agreementClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext,1)
        }
        viewBinding.goodClick.setOnClickListener {
            PackageUtils.startPackageName(mContext,"com.melretra.ccd","")
        }
        viewBinding.exitClick.setOnClickListener {
            // Local sign-out with no server call. The three preference entries are reset before
            // MainActivity starts, so the new screen finds no token.
            SPUtil.save(mContext, "pay_status", "pay_status_key", false)
            SPUtil.save(mContext,"apptoken","apptoken_key",null)
            SPUtil.save(mContext,"uuid","uuid_key",null)
            ActivityManager.exit()
            MainActivity.startActivity(mContext)
        }
        viewBinding.outClick.setOnClickListener {
            logOut()
        }
    }

    /**
     * Keeps the login row and the exit section mutually exclusive. A null, empty or
     * whitespace-only token counts as logged out, shows the login row and hides the exit section.
     */
    private fun refreshLoginSectionVisibility() {
        val token: String? = SPUtil.getString(
            mContext,
            "apptoken",
            "apptoken_key"
        )
        val logged = !token.isNullOrBlank()
        if (logged) {
            viewBinding.loginClick.visibility = View.GONE
            viewBinding.exitLayout.visibility = View.VISIBLE
        } else {
            viewBinding.loginClick.visibility = View.VISIBLE
            viewBinding.exitLayout.visibility = View.GONE
        }
    }

    /**
     * This runs on every resume rather than once in onBaseCreate, so coming back from
     * NowLoginActivity with a saved token swaps the login row for the exit section.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginSectionVisibility()
    }

    companion object{
        fun startActivity(context: Context){
            val intent = Intent(context,SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Sends the stored token as a Bearer header to signOut on the io scheduler and handles the
     * reply on the main thread, because both branches show toasts or start screens.
     */
    private fun logOut(){
        val token = "Bearer ${SPUtil.getString(mContext,"apptoken", "apptoken_key")}"
        RequestClient.getApiInstance().signOut(token).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :
            ObserverResult<BaseBean>() {
            override fun onResult(t: BaseBean) {
                // Code 1 is the only reply treated as success. It clears the same state as the
                // exit button and restarts at MainActivity. Any other code shows the server's
                // message and leaves the user logged in.
                if(t.code==1){
                    SPUtil.save(mContext, "pay_status", "pay_status_key", false)
                    SPUtil.save(mContext,"apptoken","apptoken_key",null)
                    SPUtil.save(mContext,"uuid","uuid_key",null)
                    ActivityManager.exit()
                    MainActivity.startActivity(mContext)
                }else{
                    ToastUtil.showShort(mContext,t.message!!)
                }
            }

            // On a network or parse failure the error is logged and a fixed toast is shown, and
            // the stored token and pay status stay as they were.
            override fun onError(e: Throwable) {
                LogUtils.e("e========${e.message}")
                ToastUtil.showShort(mContext,"注销失败,请联系客服")
            }
        })
    }
}
