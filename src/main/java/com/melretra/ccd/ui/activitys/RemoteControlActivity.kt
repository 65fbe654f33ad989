/*
 * Screen for choosing a role in a session, with the header title and the be-controlled screen
 * decided by an integer TYPE extra. The companion startActivity puts the type into the intent, and
 * onBaseCreate reads it back (default 0), sets up the header and wires the buttons. Both the
 * control and be-controlled buttons start the next screen and then finish this one, so it does not
 * stay behind it in the back stack.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActRemoteControlLayoutBinding
import com.melretra.ccd.tools.ActivityManager

class RemoteControlActivity :LibBaseActivity() {
    private lateinit var viewBinding: ActRemoteControlLayoutBinding
    /**
     * Mode taken from the TYPE extra: 1 picks the first title and BeControlledActivity, while any
     * other value, including the default 0, picks the other title and BeControlledCameraActivity.
     */
    private var type = 0

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // Registered with ActivityManager, whose exit() the settings screen calls on logout.
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        type = intent.getIntExtra("TYPE",0)
        if(type==1){
            viewBinding.baseLayout.baseTitleText.text = "投屏帮拍"
        }else{
            viewBinding.baseLayout.baseTitleText.text = "遥控帮拍"
        }
        viewBinding.baseLayout.baseTitleText.textSize = 18f
        viewBinding.baseLayout.baseBackClick.setImageResource(R.drawable.ic_return)
        viewBinding.baseLayout.superLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white))
        viewBinding.baseLayout.baseBackClick.setOnClickListener {
            finish()
        }
        viewBinding.controlClick.setOnClickListener {
            // The same type is passed on, so ConnectActivity keeps the mode chosen here.
            ConnectActivity.startActivity(mContext,type)
            finish()
        }
        viewBinding.beControlClick.setOnClickListener {
            if(type==1){
                BeControlledActivity.startActivity(mContext)
            }else{
                BeControlledCameraActivity.startActivity(mContext)
            }
            finish()
        }
        viewBinding.explanationClick.setOnClickListener {
        }
    }


    /**
     * onBaseCreate reads viewBinding, so it must run after this inflation has set the lateinit
     * field.
     */
    override fun getLayoutId(): View {
        viewBinding = ActRemoteControlLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
    companion object{
        fun startActivity(context: Context,type: Int){
            val intent = Intent(context,RemoteControlActivity::class.java)
            intent.putExtra("TYPE",type)
            context.startActivity(intent)
        }
    }
}
