/*
 * Shows today's date and a place label on this screen. The location client started in initView
 * writes the city of a successful fix into the label. Tapping the label opens LocationActivity,
 * whose RESULT_OK reply, a JSON LocationBean, sets the label to city and landmark. Both paths
 * write to the same TextView, so whichever result arrives last is the one shown.
 */
package com.melretra.ccd.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.base.lib_base.LibBaseFragment
import com.google.gson.Gson
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.MagazineviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.ui.activitys.LocationActivity

class MagazineFragment : LibBaseFragment() {

    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned only in getLayoutId, which must run before viewCreated because initView reads it
     * straight away.
     */
    private lateinit var viewBinding:MagazineviewBinding



    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        // This is registered after initView has attached the click listener; a tap can only arrive
        // once viewCreated has returned, so the launcher is set by then.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if(result.resultCode ==  AppCompatActivity.RESULT_OK){
                // Assumes every RESULT_OK reply carries an Intent; a reply without one throws
                // here.
                val data = result.data!!
                val jsonStr = data.getStringExtra("LOCATION")
                val location = Gson().fromJson<LocationBean>(jsonStr,LocationBean::class.java)
                // City "A" with landmark "B" gives "A·B", replacing any city set by a location
                // fix.
                viewBinding.locationText.text = "${location.city}·${location.landmark}"
            }
        }
    }

    private fun initView(){
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5)
        val mLocationUtils = LocationUtils()
        val mLocationClient = mLocationUtils.locationClient(mContext)!!
        // viewLifecycleOwner requires an existing view, so initView must only be called from
        // viewCreated or later.
        LocationUtils.releaseOnDestroy(mLocationClient, viewLifecycleOwner)
        mLocationClient.apply {
            startLocation()
            setLocationListener { aMapLocation ->
                if(null != aMapLocation){
                    if(aMapLocation.errorCode == 0){
                        // Only the city is shown here, with no landmark, unlike the picker result.
                        viewBinding.locationText.text = aMapLocation.city
                    }else{
                        Log.e("AMapError", "location Error, ErrCode:"
                                + aMapLocation.errorCode + ", errInfo:"
                                + aMapLocation.errorInfo)
                    }
                }

            }
        }

        viewBinding.locationText.setOnClickListener {
            resultLauncher!!.launch(Intent(mContext,LocationActivity::class.java).putExtra("INDEX",1))
        }

    }

    override fun getLayoutId(): View? {
        viewBinding = MagazineviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
