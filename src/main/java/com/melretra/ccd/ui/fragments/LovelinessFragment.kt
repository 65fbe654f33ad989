/*
 * Shows today's date, the current temperature and a place label for this screen. When the view is
 * created, a location client is started, and the city of each successful fix feeds a live weather
 * query whose answer fills the temperature text. Location failures are logged and weather failures
 * are toasted. Tapping the place label opens LocationActivity, and a RESULT_OK reply carrying a
 * JSON LocationBean replaces the label with its city and landmark.
 */
package com.melretra.ccd.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.base.lib_base.LibBaseFragment
import com.google.gson.Gson
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.LovelinessviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.ui.activitys.LocationActivity

class LovelinessFragment:LibBaseFragment() {

    /**
     * Assigned only in getLayoutId, so getLayoutId must run before viewCreated or any access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding:LovelinessviewBinding
    /**
     * Stays null until viewCreated registers it; AndroidX only accepts this registration before
     * the fragment reaches the STARTED state.
     */
    private var resultLauncher:ActivityResultLauncher<Intent>? = null

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),9)


        // The listener is attached before the launcher is registered, but a tap can only arrive
        // after viewCreated has returned, so the !! finds it set.
        viewBinding.locationText.setOnClickListener { v ->
            resultLauncher!!.launch(Intent(mContext,LocationActivity::class.java).putExtra("INDEX",1))
         }

        // ActivityResult
        resultLauncher =registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result ->
            if(result.resultCode == AppCompatActivity.RESULT_OK){
                // Assumes every RESULT_OK reply carries an Intent; a reply without one throws
                // here.
                val data = result.data!!
                val json = data.getStringExtra("LOCATION")
                val location = Gson().fromJson<LocationBean>(json,LocationBean::class.java)
                // For a LocationBean with city "A" and landmark "B", the label becomes "A·B".
                viewBinding.locationText.text = "${location.city}·${location.landmark}"
            }
        }

    }

    private fun initData(){
        val mLocationUtils = LocationUtils()
        val mLocationClient = mLocationUtils.locationClient(mContext)!!
        // viewLifecycleOwner throws IllegalStateException when the fragment has no view, so this
        // must run from viewCreated or later.
        LocationUtils.releaseOnDestroy(mLocationClient, viewLifecycleOwner)
        mLocationClient.apply {
            startLocation()
            setLocationListener { aMapLocation ->
                if(null != aMapLocation){
                    if(aMapLocation.errorCode == 0){
                        // Each successful fix starts a new WeatherSearch, keyed only by the fix's
                        // city and limited to live weather.
                        val query = WeatherSearchQuery(aMapLocation.city,WeatherSearchQuery.WEATHER_TYPE_LIVE)
                        //实时天气
                        val mWeatherSearch = WeatherSearch(mContext)
                        mWeatherSearch.apply {
                            setOnWeatherSearchListener(object :WeatherSearch.OnWeatherSearchListener{
                                override fun onWeatherLiveSearched(
                                    weatherLiveResult: LocalWeatherLiveResult,
                                    i: Int
                                ) {
                                    // 1000 is the AMap success code
                                    if(i == AMapException.CODE_AMAP_SUCCESS){
                                        if(weatherLiveResult.liveResult != null){
                                            val liveResult = weatherLiveResult.liveResult
                                            // A live temperature of 23 is shown as "23°".
                                            viewBinding.temperatureText.text = "${liveResult.temperature}°"
                                        }else{
                                            ToastUtil.showShort(mContext,"天气数据获取失败....")
                                        }
                                    }else{
                                        ToastUtil.showShort(mContext,"天气数据获取失败....")
                                    }
                                }

                                // Left empty because the query only asks for live weather.
                                override fun onWeatherForecastSearched(
                                    localWeatherForecastResult: LocalWeatherForecastResult?,
                                    i: Int
                                ) {

                                }
                            })
                            // The query must be assigned before searchWeatherAsyn, which sends
                            // whatever query is set at that moment.
                            this.query = query
                            searchWeatherAsyn()
                        }
                    }else{
                        // A non-zero error code skips the weather lookup; only the code and its
                        // info are logged.
                        Log.e("AMapError", "location Error, ErrCode:"
                                + aMapLocation.errorCode + ", errInfo:"
                                + aMapLocation.errorInfo)
                    }
                }
            }

        }

    }

    override fun getLayoutId(): View? {
        viewBinding = LovelinessviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
