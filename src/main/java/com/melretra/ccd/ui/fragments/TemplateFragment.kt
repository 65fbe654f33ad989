/*
 * Shows a tab strip built from tabList: once the view is created, initView appends one tab per
 * array entry in array order, giving eight tabs with identical labels.
 */
package com.melretra.ccd.ui.fragments

import android.os.Bundle
import android.view.View
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.databinding.FrgTemplateLayoutBinding

/**
 * 说明 ：模板选择
 */
class TemplateFragment:LibBaseFragment() {
    private lateinit var viewBinding:FrgTemplateLayoutBinding
    private val tabList = arrayOf("朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景")
    override fun getLayoutId(): View {
        viewBinding=FrgTemplateLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(
        view: View?,
        savedInstanceState: Bundle?
    ) {
        initView()
    }

    private fun initView() {
        // Tabs are only added here and never cleared, so running initView again would duplicate
        // them.
        for (name in tabList){
            viewBinding.tabLayout.apply {
                addTab(newTab().setText(name))
            }
        }
    }

}
