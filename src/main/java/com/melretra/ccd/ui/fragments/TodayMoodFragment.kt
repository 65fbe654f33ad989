/*
 * Shows today's weekday, date, location, temperature and an editable text line in a view-bound
 * fragment. When the view is created, initData starts a location client. Its callback writes the
 * city and then fires a live-weather query for that city, and that query's callback writes the
 * temperature. initDialog builds a bottom pop-up for editing the text line. Tapping the location
 * text opens LocationActivity, and the registered result callback replaces the location text from
 * the JSON it returns; tapping the content text shows the pop-up.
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
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.base.lib_base.LibBaseFragment
import com.google.gson.Gson
import com.melretra.ccd.R
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.TodaymoodviewBinding
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class TodayMoodFragment:LibBaseFragment() {

    internal lateinit var viewBinding: TodaymoodviewBinding
    /**
     * Built once in initDialog and reused, so show and cancel only toggle the same dialog and its
     * EditText keeps what was typed between openings.
     */
    private var textDialog: Dialog? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun getLayoutId(): View {
        viewBinding= TodaymoodviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initData()
        initDialog()
        viewBinding.weekText.text=DateUtils.getWeekData(System.currentTimeMillis())
        viewBinding.dateText.text=DateUtils.parseTimeInMillisToString(System.currentTimeMillis(),5)
        viewBinding.locationText.setOnClickListener {
            // resultLauncher is assigned a few lines below; a tap can only arrive after
            // viewCreated returns, so the non-null assertion holds by then.
            resultLauncher!!.launch(
                Intent(
                    mContext,
                    LocationActivity::class.java
                ).putExtra("INDEX", 1)
            )
        }
        viewBinding.contentText.setOnClickListener { textDialog!!.show()  }
        resultLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            // Only RESULT_OK is handled; a cancelled pick leaves the location text as it was.
            if (it.resultCode==Activity.RESULT_OK){
                val locationJson=it.data!!.getStringExtra("LOCATION")
                val bean=Gson().fromJson<LocationBean>(locationJson,LocationBean::class.java)
                // The LOCATION extra is parsed as a LocationBean JSON string; for example, city A
                // and landmark B display as A*B.
                viewBinding.locationText.text="${bean.city}*${bean.landmark}"
            }
        }
    }

    private fun initDialog() {
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        // Outside taps do not dismiss the pop-up, so edits end through the close or confirm icons.
        textDialog!!.setCanceledOnTouchOutside(false)
        val msgTextEdit: EditText = textDialog!!.findViewById(R.id.contentEdit)
        msgTextEdit.setText("一个人总要走陌生的路，看陌生的风景，某个不经意的瞬间，你会发现，一直想要忘记的事情真的就那么忘记了。")
        textDialog!!.findViewById<ImageView>(R.id.closeClick).setOnClickListener { textDialog!!.cancel()  }
        textDialog!!.findViewById<ImageView>(R.id.affClick).setOnClickListener {
            // Blank or whitespace-only input keeps the previous content text and shows a toast; in
            // both branches the dialog then closes.
            if (!msgTextEdit.text.toString().isNullOrBlank())
            viewBinding.contentText.text = msgTextEdit.text.toString()
            else ToastUtil.showShort(mContext,"请输入时间")
            textDialog!!.cancel()

        }
        // Clearing empties the field but leaves the dialog open.
        textDialog!!.findViewById<ImageView>(R.id.clearClick).setOnClickListener { msgTextEdit.setText("")  }
    }

    private fun initData() {
        val locationUtils=LocationUtils()
        val client=locationUtils.locationClient(mContext)
        client!!.startLocation()
        LocationUtils.releaseOnDestroy(client, viewLifecycleOwner)
        // The city is written before the error check, so a failed fix still puts whatever city it
        // carries into the text.
        client.setLocationListener{
            if (it != null) {
                viewBinding.locationText.text=it.city
                if (it.errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    val query = WeatherSearchQuery(it.city, WeatherSearchQuery.WEATHER_TYPE_LIVE)
                    val weatherSearch = WeatherSearch(mContext)
                    weatherSearch.setOnWeatherSearchListener(object :
                        WeatherSearch.OnWeatherSearchListener {
                        override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult, code: Int) {
                            // Any code other than 1000, or a null live result, shows the same
                            // failure toast.
                            if (code == 1000){
                                if (weatherLiveResult.liveResult!=null){
                                    val result=weatherLiveResult.liveResult!!
                                    // Shows the temperature with a degree sign appended, e.g. 23
                                    // becomes 23°.
                                    viewBinding.weatherText.text="${result.temperature}°"
                                }else{
                                    ToastUtil.showShort(mContext,"天气数据获取失败....")
                                }
                            }else{
                                ToastUtil.showShort(mContext,"天气数据获取失败....")
                            }
                        }

                        // Only the live weather type is requested, so this forecast callback has
                        // nothing to handle.
                        override fun onWeatherForecastSearched(
                            forecastResult: LocalWeatherForecastResult?,
                            code: Int
                        ) {

                        }

                    })
                    weatherSearch.query = query
                    weatherSearch.searchWeatherAsyn()
                    //实时天气查询
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e(
                        "AMapError", "location Error, ErrCode:"
                                + it.errorCode + ", errInfo:" + it.errorInfo
                    )
                }
            }
        }

    }
}
