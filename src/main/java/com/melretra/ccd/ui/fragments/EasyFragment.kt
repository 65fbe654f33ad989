/*
 * Shows today's date, the current city and its live weather. initData starts a location client and
 * hands it to LocationUtils with the view's lifecycle owner for release. Each successful fix
 * writes the city and starts an asynchronous live-weather search for it, whose callback fills the
 * temperature and weather labels. A failed fix is only logged, and a failed weather search shows a
 * toast.
 */
package com.melretra.ccd.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.View

import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.databinding.EasyviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.ToastUtil

class EasyFragment: LibBaseFragment() {
    lateinit var viewBinding: EasyviewBinding
    override fun getLayoutId(): View {
        viewBinding = EasyviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        // DateUtils selector 3 formats the current time for the date label.
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 3)
    }

    private fun initData() {
        val location = LocationUtils().locationClient(mContext!!)!!
        //启动定位
        location.startLocation()
        // Passes viewLifecycleOwner, so release is tied to the view's lifecycle.
        LocationUtils.releaseOnDestroy(location, viewLifecycleOwner)
        location.setLocationListener(AMapLocationListener {
            if (it != null) {
                // Error code 0 marks a usable fix; a null location is ignored without a log.
                if (it.errorCode == 0) {
                    viewBinding.locationText.text = it.city
                    val query = WeatherSearchQuery(it.city, WeatherSearchQuery.WEATHER_TYPE_LIVE)//检索参数为城市和天气类型，实时天气为1、天气预报为2
                    // A new WeatherSearch and listener are built for every successful fix, so
                    // repeated fixes start repeated searches.
                    val weatherSearch = WeatherSearch(mContext)//实例化
                    //setOnWeatherSearchListener该方法监听天气信息搜索
                    weatherSearch.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
                        override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult, code: Int) {
                            // A success code with a null liveResult shows the same toast as a
                            // failed code.
                            if (code == AMapException.CODE_AMAP_SUCCESS) {
                                //实时天气信息
                                if (weatherLiveResult.liveResult != null) {
                                    val weatherlive = weatherLiveResult.liveResult

                                    // The temperature is shown with a "°" suffix, e.g. 25 becomes
                                    // "25°".
                                    viewBinding.temperatureText.text = "${weatherlive.temperature}°"
                                    viewBinding.weatherText.text = "${weatherlive.weather}"
                                } else {
                                    ToastUtil.showShort(mContext, "天气数据获取失败....")
                                }

                            } else {
                                ToastUtil.showShort(mContext, "天气数据获取失败....")
                            }
                        }

                        // Left empty because the query asks only for live weather.
                        override fun onWeatherForecastSearched(forecastResult: LocalWeatherForecastResult?, code: Int) {
                        }
                    })
                    weatherSearch.setQuery(query)
                    weatherSearch.searchWeatherAsyn()

                } else {
                    // Failed fixes go to logcat with their code and info, and the location label
                    // keeps its previous text.
                    Log.e(
                        "AMapError", "location Error, ErrCode:"
                                + it.errorCode + ", errInfo:"
                                + it.errorInfo
                    )
                }


            }
        })
    }
}
