/*
 * Shows an editable title and timestamp, and either one opens a bottom dialog for changing its
 * text. Both taps go through initDialog, which builds a new dialog into textDialog and wires its
 * close, clear and confirm buttons. The index argument decides which label receives the confirmed
 * text.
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
import com.melretra.ccd.databinding.MoodviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.dialog.PopUpDialog

class MoodFragment :LibBaseFragment(){
    private lateinit var viewBinding: MoodviewBinding
    private var contentString : String = "我是文字控"
    /**
     * Replaced by each initDialog call. The listeners read this field when clicked, so they act on
     * the most recently built dialog.
     */
    private var textDialog :Dialog ?= null

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // The timestamp label starts with the current time, formatted by DateUtils with style 5.
        viewBinding.timeTextClick.text =
            DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5).toString()

        viewBinding.titleText.setOnClickListener{
            contentString = "我是文字控"
            // The title dialog always pre-fills the default text, not the title currently shown.
            initDialog("我是文字控",1)
            textDialog!!.show()
        }
        viewBinding.timeTextClick.setOnClickListener{
            // The timestamp dialog pre-fills a fresh current time, not the label's present text.
            contentString = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5).toString()
            initDialog(contentString,2)
            textDialog!!.show()
        }
    }

    private fun initDialog(string:String,index : Int){
        textDialog = PopUpDialog.btmMatchLog(mContext,R.layout.popup_text, Gravity.BOTTOM)
        // Taps outside do not close the dialog. Only the close or confirm buttons do.
        textDialog!!.setCanceledOnTouchOutside(false)
        val editDialog = textDialog!!.findViewById<EditText>(R.id.contentEdit)
        editDialog.setText(string)
        val closeClick = textDialog!!.findViewById<ImageView>(R.id.closeClick)
        closeClick.setOnClickListener {
            textDialog!!.cancel()
        }
        val affClick = textDialog!!.findViewById<ImageView>(R.id.affClick)
        affClick.setOnClickListener {
            val str = editDialog.text.toString()
            // Blank or whitespace-only input leaves the label as it is, but the dialog still
            // closes. Index 1 writes the title, and any other value, such as 2, writes the
            // timestamp.
            if (str.isNotBlank()){
                if (index == 1) {
                    viewBinding.titleText.text = str
                }else{
                    viewBinding.timeTextClick.text = str
                }
            }
            textDialog!!.cancel()
        }

        textDialog!!.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            // Empties the input without closing the dialog.
            editDialog.setText("")
        }
    }

    override fun getLayoutId(): View {
        viewBinding = MoodviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
