/*
 * Shows an editable price and a location on a bill screen. viewCreated builds the price dialog
 * first, so textDialog exists before priceText can be tapped. It then registers an activity-result
 * launcher that writes the location returned by LocationActivity into locationText. The dialog's
 * confirm, close and clear buttons all work on its one EditText and write only to priceText.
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
import com.melretra.ccd.databinding.BillviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class BillFragment: LibBaseFragment() {
    private lateinit var viewBinding: BillviewBinding
    private var textDialog: Dialog? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    override fun getLayoutId(): View {
        viewBinding = BillviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initDialog()
        viewBinding.priceText.setOnClickListener {
            textDialog!!.show()
        }
        viewBinding.locationText.setOnClickListener {
            // LocationActivity is launched only when the permission check returns true; otherwise
            // the tap does nothing further.
            if (PermissionUtils.checkAndRequestPermissions(
                requireActivity(), Constants.locationPermissions, false)){
                resultLauncher!!.launch(Intent(mContext, LocationActivity::class.java))
            }
        }
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Runs only for RESULT_OK; the "LOCATION" string extra becomes the shown location.
                viewBinding.locationText.text = result.data!!.getStringExtra("LOCATION")
            }
        }
    }
    private fun initDialog(){
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog!!.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog!!.findViewById(R.id.contentEdit) as EditText
        // The field starts at "88" each time the view is created, and later edits stay because the
        // same dialog object is shown again.
        contentEdit.setText("88")
        val closeClick = textDialog!!.findViewById(R.id.closeClick) as ImageView
        closeClick.setOnClickListener {
            textDialog!!.cancel()
        }
        val affClick = textDialog!!.findViewById(R.id.affClick) as ImageView
        affClick.setOnClickListener {
            val text: String = contentEdit.text.toString()
            // A blank entry leaves priceText unchanged and shows a short toast; an entry of "88"
            // shows as "￥88".
            if (!text.isNullOrBlank()){
                viewBinding.priceText.text = "￥$text"
            }
            else{
                ToastUtil.showShort(mContext, "请输入时间")
            }
            // The dialog closes after confirm whether or not the entry was accepted.
            textDialog!!.cancel()
        }
        val clearClick = textDialog!!.findViewById(R.id.clearClick) as ImageView
        clearClick.setOnClickListener {
            contentEdit.setText("")
        }
    }


}
