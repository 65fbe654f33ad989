/*
 * Shows a month and day built from the current time and lets the user replace them through a
 * bottom pop-up dialog. viewCreated builds the dialog before initView wires the month tap to it.
 * The edit field is prefilled from DateUtils with selector 1, and confirm splits the entry on "-"
 * into month and day.
 */
package com.melretra.ccd.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.databinding.CalendarviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog

class CalendarFragment: LibBaseFragment() {
    private lateinit var viewBinding: CalendarviewBinding
    private var textDialog: Dialog? = null
    override fun getLayoutId(): View {
        viewBinding = CalendarviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initDialog()
        initView()
    }
    private fun initView(){
        // DateUtils selector 2 feeds the month, with "月" appended, and selector 14 feeds the day.
        viewBinding.monthText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 2) + "月"
        viewBinding.dayText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 14)
        viewBinding.monthText.setOnClickListener {
            textDialog!!.show()
        }

    }
    private fun initDialog(){
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog!!.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog!!.findViewById(R.id.contentEdit) as EditText
        contentEdit.setText(DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 1).toString())
        val closeClick = textDialog!!.findViewById(R.id.closeClick) as ImageView
        closeClick.setOnClickListener {
            textDialog!!.cancel()
        }
        val affClick = textDialog!!.findViewById(R.id.affClick) as ImageView
        affClick.setOnClickListener {
            val text: String = contentEdit.text.toString()
            // An entry without "-" shows a toast and changes neither label.
            if (!text.isNullOrBlank() && text.contains("-")){
               // "3-15" gives month "3月" and day "15"; parts after a second "-" are dropped, and
               // "3-" gives an empty day.
               val textSplit = text.split("-")
                viewBinding.monthText.text = "${textSplit[0]}月"
                viewBinding.dayText.text = "${textSplit[1]}"
            }
            else{
                ToastUtil.showShort(mContext, "请输入时间")
            }
            // The dialog closes on both outcomes.
            textDialog!!.cancel()
        }
        val clearClick = textDialog!!.findViewById(R.id.clearClick) as ImageView
        clearClick.setOnClickListener {
            contentEdit.setText("")
        }
    }
}
