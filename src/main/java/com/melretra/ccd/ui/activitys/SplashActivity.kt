/*
 * Shows a bottom consent dialog at launch and saves the user's choice in preferences. Once consent
 * is stored as "1", it asks the server for a switch record before moving on to the next screen.
 * initView builds the dialog and uses the saved "one_key" value to decide whether to show it or go
 * straight to initAd; the dialog's agree button also leads to initAd. initAd stores a boolean
 * under "command_key" and, on success, waits two seconds before calling skipActivity. skipActivity
 * sends the first run to the guide screen and later runs to the home screen, then finishes this
 * activity.
 */
package com.melretra.ccd.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.OrderVipBean
import com.melretra.ccd.beans.SwitchBean
import com.melretra.ccd.databinding.ActSplashLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.tools.PackageUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("CheckResult")
class SplashActivity : LibBaseActivity() {
    /**
     * Bound in getLayoutId, which has to run before initView reads versionText.
     */
    private lateinit var viewBinding: ActSplashLayoutBinding

    /**
     * Created in initView; both buttons dismiss it, and the saved flag decides whether it is shown
     * at all.
     */
    private lateinit var dialog: Dialog

    override fun getLayoutId(): View {
        viewBinding = ActSplashLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        initView()
    }

    private fun initView() {
        viewBinding.versionText.text = "VERSION ${PackageUtils.getVersionName(mContext)}"
        dialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_policy, Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(false)
        val content = dialog.findViewById<TextView>(R.id.content)
        val noClick = dialog.findViewById<TextView>(R.id.no_click)
        // Declining finishes the activity without changing the stored flag, so the dialog appears
        // again on the next launch.
        noClick.setOnClickListener {
            ToastUtil.showShort(mContext, getString(R.string.not_agree))
            dialog.dismiss()
            finish()
        }
        val okClick = dialog.findViewById<TextView>(R.id.ok_click)
        // Agreeing stores "1", the only value that lets later launches skip the dialog, and then
        // continues to the switch request.
        okClick.setOnClickListener {
            SPUtil.save(mContext, "one", "one_key", "1")
            dialog.dismiss()
            initAd()
        }
        val sb = SpannableStringBuilder()
            .append(getString(R.string.splash_hint))

        val clickUser = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mContext, 1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false //是否需要下划线
                ds.color = ContextCompat.getColor(mContext, R.color.blue) //设置字体颜色
            }
        }

        val clickPrivac = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mContext, 0)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(mContext, R.color.blue) //设置字体颜色
            }
        }
        // Each span covers the first occurrence of its string resource inside splash_hint, so the
        // hint must contain both link texts. For example, a four-character link found at index 10
        // gets a span from 10 to 14.
        sb.setSpan(
            clickUser,
            sb.indexOf(getString(R.string.user_agreement)),
            sb.indexOf(getString(R.string.user_agreement))
                    + getString(R.string.user_agreement).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.setSpan(
            clickPrivac,
            sb.indexOf(getString(R.string.privacy_Policy)),
            sb.indexOf(getString(R.string.privacy_Policy))
                    + getString(R.string.privacy_Policy).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.text = sb
        // The link movement method is what makes the clickable spans respond to taps; without it
        // neither click handler runs.
        content.movementMethod = LinkMovementMethod.getInstance()
        content.text = sb
        // There are three cases: nothing stored writes "0" and shows the dialog, "0" shows it
        // again, and any other value skips straight to initAd.
        val oneKey = SPUtil.getString(mContext, "one", "one_key")
        if (oneKey.isNullOrBlank()) {
            SPUtil.save(mContext, "one", "one_key", "0")
            dialog.show()
        } else {
            if ("0" == oneKey) {
                dialog.show()
            } else {
                dialog.dismiss()
                initAd()
            }
        }
    }

    private fun initAd() {
        RequestClient.apiInstance
            .getSwitch("YOUR_APP_ID")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<SwitchBean>() {
                override fun onResult(result: SwitchBean) {
                    // Only code 1 counts as success; any other code skips the delay and moves on
                    // at once.
                    if (result.code == 1) {
                        val data = result.data!![0]
                        var command: Boolean
                        val version = PackageInfoCompat.getLongVersionCode(
                            mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                        ).toInt()
                        // When the installed version code is below the server's version, command
                        // is true whatever pay_switch says. For example, installed 5 against
                        // server "6" gives true, while installed 6 with pay_switch 0 gives false.
                        command = if (version < data.version!!.toInt()) {
                            true
                        } else {
                            data.pay_switch == 1
                        }
                        SPUtil.save(mContext, "command", "command_key", command)
                        // The two-second pause runs on the IO dispatcher, and the inner launch on
                        // Main brings navigation back to the main thread.
                        lifecycleScope.launch(Dispatchers.IO) {
                            delay(2000)
                            lifecycleScope.launch(Dispatchers.Main) {
                                skipActivity()
                            }
                        }
                    } else {
                        skipActivity()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.e("获取失败...")
                    // A failed request still leaves the splash screen; it just leaves command_key
                    // as it was.
                    skipActivity()
                }
            })
    }

    private fun queryVIP() {
        // Uses the stored uuid_key as the machine code and falls back to MathUtils.getBlueId when
        // that is null or blank. On code 1 it saves result.data under pay_status_key. skipActivity
        // starts it and navigates without waiting for the reply.
        var machineCode = SPUtil.getString(mContext, "uuid", "uuid_key")
        if (machineCode.isNullOrBlank()) {
            machineCode = MathUtils.getBlueId(mContext)
        }
        RequestClient.apiInstance
            .queryVip("YOUR_APP_ID", machineCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<OrderVipBean>() {
                override fun onResult(result: OrderVipBean) {
                    if (result.code == 1) {
                        SPUtil.save(mContext, "pay_status", "pay_status_key", result.data)
                    }
                }

                override fun onError(e: Throwable) {
                    // failures are ignored; the stored pay status stays as it was
                }
            })
    }

    fun skipActivity() {
        // The flag defaults to false, so the first call goes to the guide screen and sets the
        // flag; every later call takes the home branch and starts the VIP query.
        val isFirst = SPUtil.getBoolean(mContext, "first_run", "first_run_key", false)
        if (isFirst) {
            queryVIP()
            HomeActivity.startActivity(mContext)
        } else {
            SPUtil.save(mContext, "first_run", "first_run_key", true)
            GuidanceActivity.startActivity(mContext)
        }
        // Finishing in both branches keeps the splash screen out of the back stack.
        finish()
    }
}
