/*
 * Gate that decides whether the caller may go on, reading command, token and payment flags from
 * preferences through SPUtil. Whenever it returns false it has already started LoginActivity or
 * PayActivity, so callers only need to stop on false.
 */
package com.melretra.ccd.tools

import android.content.Context
import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.ui.activitys.LoginActivity
import com.melretra.ccd.ui.activitys.PayActivity

object JudgeUtils {
    private var isViVo : Boolean = false
    fun judge (context: Context) : Boolean {
        val isCommand =
            SPUtil.getBoolean(context, "command", "command_key", false)
        val appToken = SPUtil.getString(context, "apptoken", "apptoken_key")
        val isPayStatus =
            SPUtil.getBoolean(context, "pay_status", "pay_status_key", false)
        // With isViVo set, a null or blank token always leads to login, and the payment check
        // applies only when the command flag is on.
        if (isViVo){
            return  if (isCommand) {
                if (appToken == null || appToken.isBlank()) {
                    LoginActivity.startActivity(context)
                    false
                } else if (!isPayStatus){
                    PayActivity.startActivity(context)
                    false
                } else {
                    true
                }
            } else {
                if (appToken == null || appToken.isBlank()) {
                    LoginActivity.startActivity(context)
                    false
                } else {
                    true
                }
            }
        }
        // On this path the token is not consulted: only command on with payment off blocks, by
        // opening the pay screen.
        val isFlag = if (isCommand && !isPayStatus) {
            PayActivity.startActivity(context)
            false
        } else {
            true
        }
        return  isFlag
    }
}
