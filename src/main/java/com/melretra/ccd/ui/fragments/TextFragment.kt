/*
 * Edits a text block and a location line. Tapping contentText shows a bottom dialog prefilled with
 * sample text, and confirmed input replaces contentText. Tapping locationText starts
 * LocationActivity, and its returned LOCATION extra is shown in locationText. The dialog is built
 * once in viewCreated and reused on every tap, so initDialog must run before any click, because
 * the click listener dereferences textDialog.
 */
package com.melretra.ccd.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.databinding.TextviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class TextFragment : LibBaseFragment() {
    private lateinit var viewBinding: TextviewBinding
    private var textDialog: Dialog? = null
    /**
     * Set in viewCreated and launched only from the locationText click.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    override fun getLayoutId(): View {
        viewBinding = TextviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(
        view: View?,
        savedInstanceState: Bundle?
    ) {
        initDialog()
        // A non-OK result, such as the user backing out, leaves locationText as it was; an OK
        // result without a LOCATION extra sets the text to null, which shows it empty.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // 获取返回的数据
                    val data = result.data!!
                    val returnedData = data.getStringExtra("LOCATION")
                    // 处理返回的数据
                    viewBinding.locationText.text = returnedData
                }
            }
        viewBinding.contentText.setOnClickListener {
            textDialog!!.show()
        }
        viewBinding.locationText.setOnClickListener {
            // The activity starts only when the permission check returns true; otherwise this tap
            // launches nothing.
            if (
                PermissionUtils.checkAndRequestPermissions(
                    requireActivity(),
                    Constants.locationPermissions, false
                )
            ) {
                resultLauncher!!.launch(Intent(mContext, LocationActivity::class.java))
            }
        }
    }
    private fun initDialog(){
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog!!.setCanceledOnTouchOutside(false)
        val contName = textDialog!!.findViewById<EditText>(R.id.contentEdit)
        // Because the same dialog is reused, text typed but not confirmed stays in the box the
        // next time it opens.
        contName.setText("有时候，我们像鱼缸里的鱼，想说的很多，一开口就化成了一串省略号，最后都默默地留在了心里...")

        textDialog!!.findViewById<ImageView>(R.id.closeClick).setOnClickListener {
            textDialog!!.cancel()
        }

        textDialog!!.findViewById<ImageView>(R.id.affClick).setOnClickListener {
            val contName1 = contName.text.toString()
            // Blank input keeps the previous contentText; the dialog is cancelled either way.
            if (!contName1.isBlank()){
                viewBinding.contentText.text = contName1
            }else {
                ToastUtil.showShort(mContext, "请输入时间")
            }
            textDialog!!.cancel()
        }
        textDialog!!.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            contName.setText("")
        }

    }

}
