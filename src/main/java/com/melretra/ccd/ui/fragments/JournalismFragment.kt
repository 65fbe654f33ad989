/*
 * Shows today's date and a caption, and lets the user edit the caption in a bottom dialog.
 * initDialog builds that dialog once, before any click can show it.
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
import com.melretra.ccd.databinding.JournalismviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog

class JournalismFragment : LibBaseFragment() {
    private lateinit var textDialog: Dialog
    private lateinit var viewBinding: JournalismviewBinding
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initDialog()
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 3)
        viewBinding.contentText.setOnClickListener {
            textDialog.show()
        }
    }

    /**
     * The confirm button copies non-blank text to contentText and otherwise shows a toast; both
     * paths close the dialog. Touches outside do not dismiss it, and the clear button only empties
     * the field without closing.
     */
    private fun initDialog() {
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog.findViewById<EditText>(R.id.contentEdit)
        // This default caption is preloaded into the field only and reaches contentText only when
        // confirmed. Because the dialog is reused, any edits stay in the field between openings.
        contentEdit.setText("为您直播的是下班后的城市风光")
        textDialog.findViewById<ImageView>(R.id.closeClick).setOnClickListener {
            textDialog.cancel()
        }
        textDialog.findViewById<ImageView>(R.id.affClick).setOnClickListener {
            val content = contentEdit.text.toString()
            if (!content.isBlank()) {
                viewBinding.contentText.text = content
            } else ToastUtil.showShort(mContext, "未输入内容..")
            textDialog.cancel()

        }
        textDialog.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            contentEdit.setText("")
        }
    }

    override fun getLayoutId(): View {
        viewBinding = JournalismviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
