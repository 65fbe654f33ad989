/*
 * Shows today's weekday text from DateUtils.getWeekData as a title the user can replace.
 * initDialog builds one bottom dialog, prefilled with that same weekday text. Confirming copies
 * non-blank input to the title, while close and clear only affect the dialog.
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
import com.melretra.ccd.databinding.WhatdayviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.dialog.PopUpDialog

class WhatDayFragment : LibBaseFragment() {

    private lateinit var viewBinding:WhatdayviewBinding

    override fun getLayoutId(): View {
        viewBinding = WhatdayviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initDialog()
        // The title and the dialog field both take the current time once at creation, so neither
        // updates if the day changes while the view lives.
        viewBinding.titleText.text = DateUtils.getWeekData(System.currentTimeMillis())
        viewBinding.titleText.setOnClickListener { textDialog.show() }
    }

    private lateinit var textDialog: Dialog
    private fun initDialog() {
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog.setCanceledOnTouchOutside(false)
        val text = textDialog.findViewById<EditText>(R.id.contentEdit)!!
        text.setText(DateUtils.getWeekData(System.currentTimeMillis()))
        textDialog.findViewById<ImageView>(R.id.closeClick)!!.setOnClickListener {
            textDialog.cancel()
        }
        textDialog.findViewById<ImageView>(R.id.affClick)!!.setOnClickListener {
            val s = text.text.toString()
            // Blank input keeps the old title without a toast, and the dialog still closes.
            if (s.isNotBlank()) {
                viewBinding.titleText.text = s
            }
            textDialog.cancel()
        }

        textDialog.findViewById<ImageView>(R.id.clearClick)!!.setOnClickListener {
            text.setText("")
        }
    }
}
