/*
 * Helpers for the AMap SDK. One builds a single-shot, high-accuracy location client and keeps it,
 * with its options, in this instance's fields. The other prepares a POI search around a
 * coordinate. Neither method starts the location or the search; that is left to whoever receives
 * the returned object.
 */
package com.melretra.ccd.tools

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiSearchV2
import com.apkfuns.logutils.LogUtils

class LocationUtils {

    companion object {
        /** Stops and destroys [client] when [owner] is destroyed, so it does not outlive its screen. */
        fun releaseOnDestroy(client: AMapLocationClient, owner: LifecycleOwner) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    client.stopLocation()
                    client.onDestroy()
                }
            })
        }
    }

    var mLocationClient: AMapLocationClient? = null

    var mLocationOption: AMapLocationClientOption? = null

    fun locationClient(context: Context): AMapLocationClient? {
        // Privacy display and consent are reported to the SDK before the client is constructed.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        mLocationClient = AMapLocationClient(context)
        mLocationOption = AMapLocationClientOption()

        mLocationOption!!.isSensorEnable = true
        try {
            mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // One-shot mode with isOnceLocationLatest returns a single fix; address lookup is on
            // and the network timeout is 20000 ms.
            mLocationOption!!.isOnceLocation = true
            mLocationOption!!.isOnceLocationLatest = true
            mLocationOption!!.isNeedAddress = true
            mLocationOption!!.httpTimeOut = 20000
            mLocationClient?.setLocationOption(mLocationOption)
            return mLocationClient
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
        // null is returned when applying the options throws, though mLocationClient still holds
        // the client created above.
        return null
    }

    /**
     * Builds a PoiSearchV2 with empty keyword, city code and type code, 20 results per page
     * starting at page 1, bounded to a circle of radius 2000 around the given coordinates, and
     * returns it unstarted.
     */
    fun getPoiSearch (context: Context, latitude: Double, longitude: Double): PoiSearchV2{
        //keyWord表示搜索词，cityCode表示查询城市区域，typeCode表示poi搜索类型
        val query = PoiSearchV2.Query("", "","")

        query.pageSize = 20// 设置每页返回结果数目
        query.pageNum = 1

        val poiSearch = PoiSearchV2(context, query)

        // 以该坐标为中心、半径2000的圆形区域搜索
        val bound = PoiSearchV2.SearchBound(LatLonPoint(latitude, longitude), 2000)
        poiSearch.bound = bound
        return poiSearch
    }
}
