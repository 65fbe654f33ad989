/*
 * Shows a static payment protocol page whose only control is a back button that closes it. The
 * view binding is inflated in getLayoutId and then used by initClick, which is called from
 * onBaseCreate.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActPayProtocolLayoutBinding
import com.melretra.ccd.tools.ActivityManager

class PayProtocolActivity : LibBaseActivity() {

    companion object{
        /**
         * Starts the page with a plain intent that carries no extras.
         */
        fun startActivity(mContext: Context) {
            val intent = Intent(mContext,PayProtocolActivity::class.java)
            mContext.startActivity(intent)
        }
    }
    private lateinit var viewBinding: ActPayProtocolLayoutBinding
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        initClick()
    }

    private fun initClick() {
        viewBinding.backClick.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): View {
        // viewBinding is lateinit, so it must be inflated here before initClick reads backClick.
        viewBinding = ActPayProtocolLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
