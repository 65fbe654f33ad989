/*
 * Lets the user pick a nearby place from a list built around their current position. initView
 * shows a loading dialog and sets up an adapter over locationList. initData then starts a location
 * fix, runs a POI search around it and appends one LocationBean and one LatLonPoint per result. It
 * then calls distance, whose callback writes each POI's distance into the matching bean, refreshes
 * the list and dismisses the dialog. A tapped row is sent back to the caller through setResult,
 * either as JSON or as just the landmark, depending on the INDEX extra.
 */
package com.melretra.ccd.ui.activitys

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.base.lib_base.LibBaseActivity
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.ActLocationLayoutBinding
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

@Suppress("PrivatePropertyName")
class LocationActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActLocationLayoutBinding
    private var loadDialog: ZLoadingDialog? = null
    /**
     * Rows shown by the adapter. They are added in the POI callback, and their meter is set later,
     * by position, in the distance callback.
     */
    private var locationList: ArrayList<LocationBean> = ArrayList()
    /**
     * Origins for the distance query, kept in the same order as locationList so that result n
     * belongs to row n.
     */
    private var latLonPoints = ArrayList<LatLonPoint>()
    private lateinit var locationAdapter: RecyclerAdapter<LocationBean>

    /**
     * initView must run before initData because it creates loadDialog and locationAdapter, which
     * the location and search callbacks dereference.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        initData()
    }

    /**
     * Asks for the distance from every point in latLonPoints to des in one batch request. The
     * answer arrives later in the listener below, not as a return value.
     */
    fun distance(latLonPoints: ArrayList<LatLonPoint>, des: LatLonPoint) {
        // 初始化DistanceSearch对象。
        val mDistanceSearch = DistanceSearch(mContext)
        // 构建请求参数DistanceQuery
        val mDistanceQuery = DistanceSearch.DistanceQuery()
        // 批量传入起点信息。
        mDistanceQuery.origins = latLonPoints
        // 设置终点信息。
        mDistanceQuery.destination = des
        // 设置测量方式，支持直线和驾车
        mDistanceQuery.type = 1
        mDistanceSearch.calculateRouteDistanceAsyn(mDistanceQuery)

        mDistanceSearch.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {

            override fun onDistanceSearched(result: DistanceResult, i: Int) {
                val results = result.distanceResults
                // On a failed or null result the rows keep no distances and only the dialog is
                // closed.
                if (i != AMapException.CODE_AMAP_SUCCESS || results == null) {
                    loadDialog!!.dismiss()
                    return
                }
                // Results are matched to rows by position: results[n] is taken as the distance for
                // the n-th origin, which is locationList[n].
                for (n in 0 until results.size) {
                    // The distance is truncated to whole metres, so 123.8 becomes 123.
                    locationList[n].meter = results[n].distance.toInt()
                }
                // Rows added in the POI callback trigger no notify, so this single call shows them
                // together with their distances.
                locationAdapter.notifyDataSetChanged()
                // The loading dialog shown in initView is dismissed here once distances are
                // filled in.
                loadDialog!!.dismiss()
            }
        })

    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        //1、定位开始。。
        latLonPoints.clear()
        val locationUtils = LocationUtils()
        val mapLocationClient = locationUtils.locationClient(mContext)
        mapLocationClient!!.startLocation()
        LocationUtils.releaseOnDestroy(mapLocationClient, this)
        // The listener runs on each location update, and only an errorCode of 0 goes on to the POI
        // search.
        mapLocationClient.setLocationListener { amapLocation ->
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    //获取更多的定位信息
                    val utils = LocationUtils()
                    // Builds a POI search centred on the fix. The same coordinates become the
                    // shared destination for the distance query.
                    val search = utils.getPoiSearch(
                        mContext,
                        amapLocation.latitude,
                        amapLocation.longitude
                    )
                    val point = LatLonPoint(amapLocation.latitude, amapLocation.longitude)

                    search.searchPOIAsyn()
                    search.setOnPoiSearchListener(object : PoiSearchV2.OnPoiSearchListener {
                        override fun onPoiSearched(result: PoiResultV2?, rcode: Int) {
                            val item = result?.pois
                            // A failed search or a null POI list closes the dialog and leaves the
                            // list empty.
                            if (rcode != AMapException.CODE_AMAP_SUCCESS || item == null) {
                                loadDialog!!.dismiss()
                                return
                            }

                            for (model in item!!) {
                                val locationBean = LocationBean()
                                locationBean.landmark = model.title
                                locationBean.placeName = model.snippet
                                locationBean.city = model.cityName
                                locationBean.province = model.provinceName
                                // latLonPoints and locationList are appended in the same step, so
                                // their indexes stay aligned for the distance callback.
                                latLonPoints.add(model.latLonPoint)
                                locationList.add(locationBean)
                            }

                            // point was captured from the fix before the search started, so every
                            // POI is measured to the user's position.
                            distance(latLonPoints, point)
                        }

                        // Single-item POI lookups are not used by this screen.
                        override fun onPoiItemSearched(poiItem: PoiItemV2, code: Int) {}
                    })
                } else {
                    // A location error is only logged with its code and message.
                    Log.e("AMapError", "location Error, ErrCode:"
                            + amapLocation.errorCode + ", errInfo:"
                            + amapLocation.errorInfo
                    )
                }
            }
        }
    }


    private fun initView() {
        loadDialog = ZLoadingDialog(mContext)
        loadDialog!!.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
            .setLoadingColor(Color.BLACK)
            .setHintText("请稍候..")
            .setHintTextColor(Color.BLACK)
        // With outside touches ignored, the dialog stays up until one of the search callbacks
        // dismisses it.
        loadDialog!!.setCanceledOnTouchOutside(false)
        loadDialog!!.show()

        locationAdapter = object : RecyclerAdapter<LocationBean>(locationList) {

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_location
            }

            @SuppressLint("SetTextI18n")
            override fun bindData(
                holder: RecyclerViewHolder,
                item: LocationBean,
                position: Int
            ) {
                holder.setText(R.id.landMarkText, item.landmark)
                // The second line shows distance, then place. For example, meter 350 and placeName
                // "Park Rd" give "350米 Park Rd".
                holder.setText(R.id.locationText, item.meter.toString() + "米 " + item.placeName)
                val view = holder.findViewById<View>(R.id.view)
                // Visibility is reset to VISIBLE first because holders are reused, so that only
                // the last row ends up with a hidden divider.
                view.visibility = View.VISIBLE
                if (position == locationList.size - 1) {
                    view.visibility = View.GONE
                }
            }
        }

        RecyUtils.setRyLayoutManagerVer(viewBinding.recyclerView, mContext)
        viewBinding.recyclerView.adapter = locationAdapter

        locationAdapter.setOnItemClickListener { _, position ->
            val intent = Intent()
            // An INDEX of 1 returns the whole bean as JSON. Any other value, including a missing
            // extra (read as 0), returns only the landmark text.
            if (getIntent().getIntExtra("INDEX", 0) == 1) {
                intent.putExtra("LOCATION", Gson().toJson(locationList[position]))
            } else {
                intent.putExtra("LOCATION", locationList[position].landmark)
            }
            // The caller receives RESULT_OK with the LOCATION extra, and this screen then closes.
            setResult(RESULT_OK, intent);
            finish()
        }


        viewBinding.backClick.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): View {
        viewBinding = ActLocationLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
