/*
 * Shows a stamp with the current city, a date, and a day number. viewCreated starts location
 * updates and fills the date with the current time. Both tap targets then open the same text
 * dialog, and the isCheck flag decides which field the confirmed text goes to: true writes
 * dateText, false writes dayNumber. Each tap builds a new dialog through initDialog(""), so the
 * edit box always starts empty.
 */
package com.melretra.ccd.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.databinding.StampviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog

class StampFragment : LibBaseFragment() {

    private lateinit var viewBinding: StampviewBinding
    private var textDialog : Dialog ?= null
    /**
     * Set by each click handler before the dialog is built. The confirm handler reads it only when
     * confirm is pressed, which decides the target field.
     */
    private var isCheck = false
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initLocation()
        viewBinding.dateText.text =DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5)
        viewBinding.dateText.setOnClickListener {
            isCheck = true
            initDialog("")
            textDialog!!.show()
        }
        viewBinding.titleLayout.setOnClickListener {
            isCheck = false
            initDialog("")
            textDialog!!.show()
        }
    }

    private fun initLocation(){
        val locationUtils = LocationUtils()
        val locationClient = locationUtils.locationClient(mContext)
        // The `!!` throws if locationClient returns null. The listener is attached after
        // startLocation is called.
        locationClient!!.startLocation()//开启
        LocationUtils.releaseOnDestroy(locationClient, viewLifecycleOwner)
        locationClient.setLocationListener {
            // Null results are ignored. Error code 0 writes the city into locationText, and any
            // other code is only logged, leaving the label unchanged.
            if (it!=null){
                if (it.errorCode == 0) {
                   viewBinding.locationText.text = it.city.toString()

                } else {
                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    Log.e(
                        "AMapError", "location Error, ErrCode:"
                                + it.errorCode + ", errInfo:" + it.errorInfo
                    )
                }
            }
        }
    }

    private fun initDialog(text : String){
        // A new dialog replaces the field on each call, so nothing typed in an earlier dialog
        // carries over.
        textDialog = PopUpDialog.btmMatchLog(mContext,R.layout.popup_text,Gravity.BOTTOM)
        textDialog!!.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog!!.findViewById<EditText>(R.id.contentEdit)
        contentEdit.setText(text)
        val closeClick = textDialog!!.findViewById<ImageView>(R.id.closeClick)
        val affClick = textDialog!!.findViewById<ImageView>(R.id.affClick)
        val clearClick = textDialog!!.findViewById<ImageView>(R.id.clearClick)
        closeClick.setOnClickListener { textDialog!!.cancel() }
        affClick.setOnClickListener {
            val content = contentEdit.text.toString()
            // Blank input shows a toast and changes neither field. The dialog is cancelled whether
            // the input was accepted or not.
            if (content.isNotBlank()){
                if (isCheck){
                    viewBinding.dateText.text = content
                }else{
                    viewBinding.dayNumber.text = content
                }
            }else{
                ToastUtil.showShort(mContext,"请输入时间")
            }
           textDialog!!.cancel()
        }
        clearClick.setOnClickListener {
            contentEdit.setText("")
        }
    }
    override fun getLayoutId(): View {
        viewBinding = StampviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
