/*
 * Screen with a generate button and a thumbnail preview that opens DcimActivity. It registers with
 * ActivityManager, applies ImmersionBar, and is opened through the companion startActivity with no
 * extras.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActSlidePLayoutBinding
import com.melretra.ccd.tools.ActivityManager

class SlidePActivity : LibBaseActivity() {
    private lateinit var viewBinding: ActSlidePLayoutBinding

    /**
     * The binding is inflated here, and onBaseCreate later attaches its click listeners to it.
     */
    override fun getLayoutId(): View {
        viewBinding = ActSlidePLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        viewBinding.btnGenerate.setOnClickListener {
        }
        viewBinding.thumbPreview.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SlidePActivity::class.java))
        }
    }
}
