/*
 * Lets the user edit a card: tapping titleText, qqText or qzText opens a bottom text dialog whose
 * confirmed text is written into the tapped view, and tapping headImage opens a gallery picker
 * whose chosen image is shown circle-cropped in headImage. Each text tap builds a fresh dialog and
 * stores it in textDialog, and that dialog's buttons cancel whichever dialog the field holds at
 * that moment.
 */
package com.melretra.ccd.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.GlideEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.melretra.ccd.R
import com.melretra.ccd.databinding.SynopsisviewBinding
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog

class SynopsisFragment: LibBaseFragment() {
    private lateinit var viewBinding:SynopsisviewBinding
    /**
     * Null until the first text tap; replaced by a new dialog on each later tap.
     */
    private var textDialog: Dialog? = null
    override fun getLayoutId(): View {
        viewBinding=SynopsisviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(
        view: View?,
        savedInstanceState: Bundle?
    ) {
        // Every field opens the dialog empty rather than with its current text; the number passed
        // chooses the view that receives the confirmed text.
        viewBinding.titleText.setOnClickListener {
            initDialog("",1)
        }
        viewBinding.qqText.setOnClickListener {
            initDialog("",2)
        }
        viewBinding.qzText.setOnClickListener {
            initDialog("",3)
        }
        viewBinding.headImage.setOnClickListener {
          selectImg()
        }
    }

    /** Shows the text input dialog; [index] picks the field (1 title, 2 qq, 3 qz) that receives the text. */
    private fun initDialog(content: String, index:Int){
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        // Touches outside the dialog do not close it; the buttons below do.
        textDialog!!.setCanceledOnTouchOutside(false)
        val contName = textDialog!!.findViewById<EditText>(R.id.contentEdit)
        contName.setText(content)

        textDialog!!.findViewById<ImageView>(R.id.closeClick).setOnClickListener {
            textDialog!!.cancel()
        }

        textDialog!!.findViewById<ImageView>(R.id.affClick).setOnClickListener {
            val contName1 = contName.text.toString()
            // Blank input such as three spaces leaves the target view unchanged and shows a toast;
            // either way the dialog is cancelled afterwards.
            if (!contName1.isBlank()){
                when(index){
                    1->{
                        viewBinding.titleText.setText(contName1)
                    }
                    2->{
                        viewBinding.qqText.setText(contName1)
                    }
                    3->{
                        viewBinding.qzText.setText(contName1)
                    }
                }

            }else {
                ToastUtil.showShort(mContext, "未输入内容..")
            }
            textDialog!!.cancel()
        }
        // Clears only the edit box; the target view changes only when the user confirms.
        textDialog!!.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            contName.setText("")
        }

        textDialog!!.show()
    }
    private fun selectImg(){
        PictureSelector.create(this@SynopsisFragment)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())

            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // Each returned item is loaded into the same headImage, so with several items
                    // the last request is the one left showing.
                    for (media in result) {
                        val path  = media!!.path
                        Glide.with(mContext).load(path)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(viewBinding.headImage)
                    }
                }

                // Cancelling the picker keeps the current head image.
                override fun onCancel() {
                }
            })
    }
}
