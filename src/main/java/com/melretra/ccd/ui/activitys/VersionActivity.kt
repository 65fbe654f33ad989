/*
 * Shows an about screen with the app's package name and version code, both read through
 * PackageUtils when the screen is created. The back control finishes the activity, and the
 * companion's startActivity opens it without extras.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActAboutUsLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.PackageUtils

class VersionActivity : LibBaseActivity() {
    /**
     * Assigned in getLayoutId and then used in onBaseCreate to fill the two text views.
     */
    private lateinit var viewBinding: ActAboutUsLayoutBinding
    override fun getLayoutId(): View {
        viewBinding = ActAboutUsLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        viewBinding.backClick.setOnClickListener { finish() }

        viewBinding.packNameText.text=PackageUtils.getPackName(mContext)
        // The version code gets a "V " prefix, so a code of 12 is displayed as "V 12".
        viewBinding.packCodeText.text="V ${PackageUtils.getVersionCode(mContext)}"
    }


}
