package com.base.lib_base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of every screen: the subclass inflates its binding in getLayoutId, which becomes the
 * content view before onBaseCreate runs.
 */
abstract class LibBaseActivity : AppCompatActivity() {
    lateinit var mContext: Context

    abstract fun getLayoutId(): View?

    abstract fun onBaseCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(getLayoutId())
        onBaseCreate(savedInstanceState)
    }

    /** Transparent status bar over the content, with dark icons and text. */
    fun setStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
    }
}
