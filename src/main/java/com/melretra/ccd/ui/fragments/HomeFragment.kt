/*
 * Sets up the home screen. It logs the value from MathUtils.getBlueId, builds a black
 * rotating-circle loading dialog with hint text, and wires function1Click to open PayActivity.
 */
package com.melretra.ccd.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.databinding.FrgHomeLayoutBinding
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.ui.activitys.PayActivity
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

class HomeFragment : LibBaseFragment() {

    private lateinit var viewBinding:FrgHomeLayoutBinding

    private var loadDialog: ZLoadingDialog? = null

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // Logged only; the value is not stored or used anywhere else in this fragment.
        LogUtils.e("md5=====${MathUtils.getBlueId(mContext)}")

        loadDialog = ZLoadingDialog(mContext)
        loadDialog!!.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE) //设置类型
            .setLoadingColor(Color.BLACK) //颜色
            .setHintText("加载中...")
            .setHintTextColor(Color.BLACK)
        loadDialog!!.setCanceledOnTouchOutside(false)

        viewBinding.function1Click.setOnClickListener {
            loadDialog!!.show()
        }



        viewBinding.function1Click.setOnClickListener {

            PayActivity.startActivity(mContext)

        }
    }


    override fun getLayoutId(): View {

        // viewBinding is assigned only here, and initView depends on it having run first.
        viewBinding=FrgHomeLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
