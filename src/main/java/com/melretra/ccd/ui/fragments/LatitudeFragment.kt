/*
 * Shows the device's longitude and latitude from an AMap location client, an editable time, and a
 * location name picked in LocationActivity. onCreate registers the result callback that writes the
 * returned LOCATION extra into locationText. viewCreated then builds the time dialog, sets up the
 * clicks and starts a first location request. locationData replaces any running client with a new
 * one, and onDestroyView stops and releases it, so locationClient holds at most one client.
 */
package com.melretra.ccd.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.amap.api.location.AMapLocationClient
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.databinding.LatitudeviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class LatitudeFragment : LibBaseFragment() {
    private lateinit var  textDialog: Dialog
    private lateinit var viewBinding: LatitudeviewBinding
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the single active client; it is null before the first request and after onDestroyView.
     */
    private var locationClient: AMapLocationClient? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the view exists; the callback touches viewBinding only
        // when a RESULT_OK result arrives.
        resultLauncher =   registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val location = data!!.getStringExtra("LOCATION")
                viewBinding.locationText.text = location
            }
        }
    }
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initDialog()
        initView()
        locationData()
    }

    private fun initDialog(){
        textDialog = PopUpDialog.btmMatchLog(mContext,R.layout.popup_text, Gravity.BOTTOM)
        textDialog.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog.findViewById<EditText>(R.id.contentEdit)
        // The field is filled with the time once, when the dialog is built, not each time the
        // dialog opens.
        contentEdit.setText(DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5))
        textDialog.findViewById<ImageView>(R.id.closeClick).setOnClickListener {
            textDialog.cancel()
        }
        textDialog.findViewById<ImageView>(R.id.affClick).setOnClickListener {
            val content = contentEdit.text.toString()
            // Blank input keeps the previous time text and shows a toast instead; the dialog
            // closes either way.
            if (!content.isBlank()) {  viewBinding.timeTextClick.text = content
            } else ToastUtil.showShort(mContext, "请输入时间")
            textDialog.cancel()

        }
        textDialog.findViewById<ImageView>(R.id.clearClick).setOnClickListener {
            contentEdit.setText("")
        }
    }

    private fun initView(){
        viewBinding.timeTextClick.text =  DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5)
        viewBinding.timeTextClick.setOnClickListener {
            textDialog.show()
        }
        // Tapping either coordinate starts a fresh location request through locationData.
        viewBinding.longitudeText.setOnClickListener {
         locationData()
        }
        viewBinding.latitudeText.setOnClickListener {
            locationData()

        }
        viewBinding.locationText.setOnClickListener {
            if(PermissionUtils.checkAndRequestPermissions(requireActivity(),Constants.locationPermissions,false))
            resultLauncher.launch(Intent(mContext,LocationActivity::class.java))

        }
    }
    private fun locationData(){
        // The previous client is released first, so repeated taps do not leave older clients
        // running.
        this.locationClient?.stopLocation()
        this.locationClient?.onDestroy()
        val locationClient: AMapLocationClient = LocationUtils().locationClient(mContext)!!
        this.locationClient = locationClient
        locationClient.startLocation()
        locationClient.setLocationListener { aMapLocation ->
            if(aMapLocation!=null){
                // Error code 0 is treated as success; any other code keeps the old coordinates and
                // only logs the code and info.
                if (aMapLocation.errorCode == 0) {
                    val longitude = aMapLocation.longitude
                    val latitude = aMapLocation.latitude
                    viewBinding.longitudeText.text = "东经：$longitude"
                    viewBinding.latitudeText.text = "北纬：$latitude"
                } else {
                    Log.e(
                        "AMapError",
                        "location Error, ErrCode:${aMapLocation.errorCode}, errInfo:${aMapLocation.errorInfo}"
                    )
                }

            }
        }

    }

    /**
     * Stops and destroys the client before the base teardown and clears the field, mirroring the
     * release step at the start of locationData.
     */
    override fun onDestroyView() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroyView()
    }

    override fun getLayoutId(): View {
        viewBinding = LatitudeviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
