/*
 * Lets the user fill in a fare screen. The date label starts at the current time. Tapping the
 * date, time, content, distance or home label opens a bottom text dialog, and confirmed input
 * replaces that label. The location label is set twice: first from the location client started in
 * initData, which reports the city, and then, after a tap, from the city and landmark that
 * LocationActivity returns as JSON. All UI access goes through viewBinding, which getLayoutId
 * assigns.
 */
package com.melretra.ccd.ui.fragments

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.base.lib_base.LibBaseFragment
import com.google.gson.Gson
import com.melretra.ccd.R
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.FareviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class FareFragment : LibBaseFragment() {

    private lateinit var viewBinding: FareviewBinding
    /**
     * Holds the most recently opened text dialog. Each initDialog call builds a new dialog and
     * overwrites this reference, so the button handlers act on the latest one when clicked.
     */
    private var textDialog: Dialog?=null
    /**
     * Assigned later in viewCreated. The hereText click handler dereferences it with !!, so it
     * relies on registration having happened before any click.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>?=null


    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initData()

        // The initial value is the current time as formatted by DateUtils. It is replaced only if
        // the user confirms a date in the dialog.
        viewBinding.dateText.text=DateUtils.parseTimeInMillisToString(
            System.currentTimeMillis(),5)

        viewBinding.dateText.setOnClickListener {
            initDialog("",1)
        }
        viewBinding.timeText.setOnClickListener {
            initDialog("",2)
        }
        viewBinding.contentText.setOnClickListener {
            initDialog("",3)
        }
        viewBinding.distanceText.setOnClickListener {
            initDialog("",4)
        }
        viewBinding.homeText.setOnClickListener {
            initDialog("",5)
        }

        viewBinding.hereText.setOnClickListener {
            // Passes INDEX 1 to LocationActivity. The reply is handled by the launcher callback
            // registered below.
            resultLauncher!!.launch(Intent(mContext, LocationActivity::class.java)
                .putExtra("INDEX",1))
        }

        resultLauncher=
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
                result: ActivityResult ->
                if (result.resultCode == RESULT_OK){
                    val ra=result.data
                    // Only RESULT_OK replies reach this point, and they are expected to carry a
                    // LOCATION extra holding a LocationBean as JSON.
                    val data=ra!!.getStringExtra("LOCATION")

                    val gson= Gson()
                    val bean= gson.fromJson(data, LocationBean::class.java)

                    // Overwrites the city shown by initData; for example, city A with landmark B
                    // displays as A·B.
                    viewBinding.hereText.text=bean.city+"·"+bean.landmark

                }
        }


    }

    /**
     * The index picks the target label: 1 date, 2 time, 3 content, 4 distance, 5 home. The content
     * parameter prefills the edit box, and every caller passes an empty string.
     */
    private fun initDialog(content: String, index: Int) {
        textDialog= PopUpDialog.btmMatchLog(mContext,
            R.layout.popup_text,Gravity.BOTTOM)

        textDialog!!.setCanceledOnTouchOutside(false)

        val contentEdit=textDialog!!.findViewById<EditText>(R.id.contentEdit)

        contentEdit.setText(content)

        textDialog!!.findViewById<ImageView>(R.id.closeClick).setOnClickListener {
            textDialog!!.cancel()
        }
        textDialog!!.findViewById<ImageView>(R.id.affClick).setOnClickListener {

            val result=contentEdit.text.toString()
            // Blank or whitespace-only input leaves the label unchanged and shows a toast. In both
            // cases the dialog is cancelled afterwards.
            if (result.isNotBlank()) {
                when (index) {
                    1 -> {
                        viewBinding.dateText.text = result
                    }
                    2 -> {
                        viewBinding.timeText.text = "$result 启程"
                    }
                    3 -> {
                        viewBinding.contentText.text = result
                    }
                    4 -> {
                        // A typed 12 is shown as "12 公里". Index 2 likewise appends its own suffix
                        // to the time.
                        viewBinding.distanceText.text = "$result 公里"
                    }
                    5 -> {
                        viewBinding.homeText.text = result

                    }
                }
            }else{
                ToastUtil.showShort(mContext,"未输入内容..")
            }

            textDialog!!.cancel()
        }
        textDialog!!.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            contentEdit.setText("")
        }

        textDialog!!.show()


    }

    private fun initData() {
        //声明AMapLocationClient类对象
        val locationUtil=LocationUtils()
        //启动定位
        val locationClient=locationUtil.locationClient(mContext)
        locationClient!!.startLocation()
        LocationUtils.releaseOnDestroy(locationClient, viewLifecycleOwner)
        //声明定位回调监听器
        locationClient.setLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                // Only errorCode 0 counts as a successful fix. Any other code is logged with its
                // error info, and the label keeps its current text.
                if (aMapLocation.errorCode == 0) {

                    val str = aMapLocation.city

                    viewBinding.hereText.text = str
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    Log.e(
                        "AMapError", "location Error, ErrCode:"
                                + aMapLocation.errorCode + ", errInfo:"
                                + aMapLocation.errorInfo
                    )
                }
            }
        }



    }

    override fun getLayoutId(): View {
        // viewBinding is assigned only here, so every other use of it relies on this running
        // before viewCreated.
        viewBinding=FareviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }


}
