/*
 * Shows the device's altitude as a number and marks its height band by making one of fifty image
 * views visible, and lets the user pick a location name on a separate screen. On view creation the
 * fragment registers an activity-result launcher, then asks the platform LocationManager for the
 * best enabled provider and its last known fix. While either location permission is held, this
 * path starts the AMap client exactly once, and that client's listener formats the altitude and
 * chooses the image. The platform provider also streams updates every 2 s or 1 m, but those are
 * only logged. The platform manager and listener are kept in fields so onDestroyView can
 * unregister them.
 */
package com.melretra.ccd.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseFragment
import com.luck.picture.lib.utils.ToastUtils
import com.melretra.ccd.databinding.ElevationviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.LocationUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.ui.activitys.LocationActivity

/**
 * Holds the view binding, the picker launcher and the platform listener registration. All of them
 * are set up from viewCreated and released in onDestroyView.
 */
class ElevationFragment : LibBaseFragment() {
    /**
     * Assigned in getLayoutId, so every later use assumes the view has already been inflated.
     */
    private lateinit var viewBinding: ElevationviewBinding
    /**
     * Registered in viewCreated and launched only from the locationText click handler, which
     * initView installs after registration.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Set only after requestLocationUpdates is reached, so it stays null when permission is
     * missing or no provider exists. In those cases onDestroyView has nothing to remove.
     */
    private var gpsLocationManager: LocationManager? = null
    private var locationListener: LocationListener? = null
    /**
     * Inflates a fresh binding on each call and returns its root as the fragment's content view.
     */
    override fun getLayoutId(): View {
        viewBinding = ElevationviewBinding.inflate(layoutInflater)

        return viewBinding.root
    }



    override fun viewCreated(view: View, savedInstanceState: Bundle?) {

        // Registering here, before initView can install the click handler, ensures the launcher
        // exists whenever the handler fires.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val resultCode = result.resultCode
            val data = result.data
            // Any result other than RESULT_OK leaves locationText unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the picker must return an Intent, because the !! throws when data
                // is null. A missing LOCATION extra yields null, which clears the text.
                val list_location = data!!.getStringExtra("LOCATION")
                viewBinding.locationText.text = list_location
            }
        }
        // Tries the platform LocationManager first; the AMap client then shows the elevation.
        getLocationFromGps()


    }

    /**
     * Besides starting the AMap client, this is the only place the click handler on locationText
     * is installed, so that handler exists only after the AMap client has started.
     */
    private fun initView() {
        // Builds a new AMap client on each call. The shown paths call initView at most once per
        // getLocationFromGps.
        val locationUtils = LocationUtils()
        val locationClient = locationUtils.locationClient(mContext)
        locationClient!!.startLocation()
        // Ties the client to viewLifecycleOwner, so this must run while the fragment's view
        // exists.
        LocationUtils.releaseOnDestroy(locationClient, viewLifecycleOwner)
        locationClient.setLocationListener { aMapLocation ->
            if (null != aMapLocation) {
                // An errorCode of 0 counts as a usable fix. Any other code only logs the error,
                // and the UI stays as it is.
                if (aMapLocation.errorCode == 0) {
                    val altitude = aMapLocation.altitude
                    // toInt truncates toward zero, so 0.7 m becomes 0 and shows the toast. The
                    // value is still displayed and banded below.
                    if (aMapLocation.altitude.toInt() <= 0) {
                        ToastUtils.showToast(mContext, "海拔获取失败，请前往开阔地带后重试..")
                    }
                    // Rounds to two decimals in the default locale, so 1234.567 shows as
                    // "1234.57".
                    viewBinding.elevationText.text = String.format("%.2f", altitude)
                    // Bands run from top to bottom. At 8848 and above the view is image1. From
                    // 5000 to 8848 there are 427 m steps (image2–image10), from 3500 to 5000 there
                    // are 150 m steps (image11–image20), and from 1000 to 3500 there are 100 m
                    // steps (image21–image35). From 200 to 1000 there are 80 m steps
                    // (image36–image45), 0 to 200 is image46, above -120 to 0 uses 40 m steps
                    // (image47–image49), and everything else is image50. Views are only ever made
                    // visible here, never hidden.
                    if (altitude >= 8848) {
                        viewBinding.image1.visibility = View.VISIBLE
                    } else if (altitude < 8848 && altitude >= 5000) {
                        // Each limit is 427 below the previous one: 8848−427=8421, then 7994, and
                        // so on down to 5432. For example, 6500 falls in 6286..6713 and shows
                        // image7.
                        if (altitude >= 8421 &&
                            altitude < 8848
                        ) {
                            viewBinding.image2.visibility = View.VISIBLE
                        } else if (altitude >= 7994 &&
                            altitude < 8421
                        ) {
                            viewBinding.image3.visibility = View.VISIBLE
                        } else if (altitude >= 7567 &&
                            altitude < 7994
                        ) {
                            viewBinding.image4.visibility = View.VISIBLE
                        } else if (altitude >= 7140 &&
                            altitude < 7567
                        ) {
                            viewBinding.image5.visibility = View.VISIBLE
                        } else if (altitude >= 6713 &&
                            altitude < 7140
                        ) {
                            viewBinding.image6.visibility = View.VISIBLE
                        } else if (altitude >= 6286 &&
                            altitude < 6713
                        ) {
                            viewBinding.image7.visibility = View.VISIBLE
                        } else if (altitude >= 5859 &&
                            altitude < 6286
                        ) {
                            viewBinding.image8.visibility = View.VISIBLE
                        } else if (altitude >= 5432 &&
                            altitude < 5859
                        ) {
                            viewBinding.image9.visibility = View.VISIBLE
                        } else if (altitude < 5432) {
                            viewBinding.image10.visibility = View.VISIBLE
                        }
                    } else if (altitude < 5000 && altitude >= 3500) {
                        // Each step is 150 m. For example, 4620 is below 4700 and at least 4550,
                        // so it shows image13.
                        if (altitude < 5000 &&
                            altitude >= 4850
                        ) {
                            viewBinding.image11.visibility = View.VISIBLE
                        } else if (altitude < 4850 &&
                            altitude >= 4700
                        ) {
                            viewBinding.image12.visibility = View.VISIBLE
                        } else if (altitude < 4700 &&
                            altitude >= 4550
                        ) {
                            viewBinding.image13.visibility = View.VISIBLE
                        } else if (altitude < 4550 &&
                            altitude >= 4400
                        ) {
                            viewBinding.image14.visibility = View.VISIBLE
                        } else if (altitude < 4400 &&
                            altitude >= 4250
                        ) {
                            viewBinding.image15.visibility = View.VISIBLE
                        } else if (altitude < 4250 &&
                            altitude >= 4100
                        ) {
                            viewBinding.image16.visibility = View.VISIBLE
                        } else if (altitude < 4100 &&
                            altitude >= 3950
                        ) {
                            viewBinding.image17.visibility = View.VISIBLE
                        } else if (altitude < 3950 &&
                            altitude >= 3800
                        ) {
                            viewBinding.image18.visibility = View.VISIBLE
                        } else if (altitude < 3800 &&
                            altitude >= 3650
                        ) {
                            viewBinding.image19.visibility = View.VISIBLE
                        } else if (altitude < 3650) {
                            viewBinding.image20.visibility = View.VISIBLE
                        }
                    } else if (altitude < 3500 && altitude >= 1000) {
                        // Steps are 100 m from 3500 down to 2200 (image21–image33). Every band
                        // from 2200 down to 1200 shows image34, and anything below 1200 shows
                        // image35. For example, 1550 shows image34.
                        if (altitude >= 3400) {
                            viewBinding.image21.visibility = View.VISIBLE
                        } else if (altitude < 3400 &&
                            altitude >= 3300
                        ) {
                            viewBinding.image22.visibility = View.VISIBLE
                        } else if (altitude < 3300 &&
                            altitude >= 3200
                        ) {
                            viewBinding.image23.visibility = View.VISIBLE
                        } else if (altitude < 3200 &&
                            altitude >= 3100
                        ) {
                            viewBinding.image24.visibility = View.VISIBLE
                        } else if (altitude < 3100 &&
                            altitude >= 3000
                        ) {
                            viewBinding.image25.visibility = View.VISIBLE
                        } else if (altitude < 3000 &&
                            altitude >= 2900
                        ) {
                            viewBinding.image26.visibility = View.VISIBLE
                        } else if (altitude < 2900 &&
                            altitude >= 2800
                        ) {
                            viewBinding.image27.visibility = View.VISIBLE
                        } else if (altitude < 2800 &&
                            altitude >= 2700
                        ) {
                            viewBinding.image28.visibility = View.VISIBLE
                        } else if (altitude < 2700 &&
                            altitude >= 2600
                        ) {
                            viewBinding.image29.visibility = View.VISIBLE
                        } else if (altitude < 2600 &&
                            altitude >= 2500
                        ) {
                            viewBinding.image30.visibility = View.VISIBLE
                        } else if (altitude < 2500 &&
                            altitude >= 2400
                        ) {
                            viewBinding.image31.visibility = View.VISIBLE
                        } else if (altitude < 2400 &&
                            altitude >= 2300
                        ) {
                            viewBinding.image32.visibility = View.VISIBLE
                        } else if (altitude < 2300 &&
                            altitude >= 2200
                        ) {
                            viewBinding.image33.visibility = View.VISIBLE
                        } else if (altitude < 2200 &&
                            altitude >= 2100
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 2100 &&
                            altitude >= 2000
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 2200 &&
                            altitude >= 1900
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1900 &&
                            altitude >= 1800
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1800 &&
                            altitude >= 1700
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1700 &&
                            altitude >= 1600
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1600 &&
                            altitude >= 1500
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1500 &&
                            altitude >= 1400
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1400 &&
                            altitude >= 1300
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1300 &&
                            altitude >= 1200
                        ) {
                            viewBinding.image34.visibility = View.VISIBLE
                        } else if (altitude < 1200) {
                            viewBinding.image35.visibility = View.VISIBLE
                        }
                    } else if (altitude < 1000 && altitude >= 200) {
                        // The closed ranges overlap at their ends, but the earlier check wins. So
                        // exactly 840.0 matches 840..920 and shows image37, and 300 falls in
                        // 280..360 and shows image44.
                        if (altitude >= 920) {
                            viewBinding.image36.visibility = View.VISIBLE
                        } else if (altitude in 840.0..920.0) {
                            viewBinding.image37.visibility = View.VISIBLE
                        } else if (altitude in 760.0..840.0) {
                            viewBinding.image38.visibility = View.VISIBLE
                        } else if (altitude in 680.0..760.0) {
                            viewBinding.image39.visibility = View.VISIBLE
                        } else if (altitude in 600.0..680.0) {
                            viewBinding.image40.visibility = View.VISIBLE
                        } else if (altitude in 520.0..600.0) {
                            viewBinding.image41.visibility = View.VISIBLE
                        } else if (altitude in 440.0..520.0) {
                            viewBinding.image42.visibility = View.VISIBLE
                        } else if (altitude in 360.0..440.0) {
                            viewBinding.image43.visibility = View.VISIBLE
                        } else if (altitude in 280.0..360.0) {
                            viewBinding.image44.visibility = View.VISIBLE
                        } else if (altitude < 280) {
                            viewBinding.image45.visibility = View.VISIBLE
                        }
                    } else if (altitude < 200 && altitude >= 0) {
                        viewBinding.image46.visibility = View.VISIBLE
                    } else if (altitude < 0 && altitude > -120) {
                        if (altitude in -40.0..0.0) {
                            viewBinding.image47.visibility = View.VISIBLE
                        } else if (altitude in -80.0..-40.0) {
                            viewBinding.image48.visibility = View.VISIBLE
                        } else if (altitude in -120.0..-80.0) {
                            viewBinding.image49.visibility = View.VISIBLE
                        }
                    } else {
                        // Also reached by NaN, because every comparison above is false for it.
                        viewBinding.image50.visibility = View.VISIBLE
                    }
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e(
                        "AMapError",
                        "location Error, ErrCode:"
                                + aMapLocation.errorCode + ", errInfo:"
                                + aMapLocation.errorInfo
                    )
                }
            }
        }

        viewBinding.locationText.setOnClickListener {


            // The picker opens only when PermissionUtils.checkAndRequestPermissions returns true
            // for Constants.locationPermissions. Otherwise the tap does nothing more here.
            if (PermissionUtils.checkAndRequestPermissions(
                    requireActivity(),
                    Constants.locationPermissions,
                    false
                )
            ) {
                val intent = Intent(mContext, LocationActivity::class.java)
                resultLauncher.launch(intent)
            }
        }
    }

    /**
     * Starts both location sources. It returns early without starting the AMap client or
     * installing the click handler when neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is
     * granted.
     */
    private fun getLocationFromGps() {
        val criteria = Criteria()
        // 高精度
        criteria.accuracy = Criteria.ACCURACY_FINE
        // 包含海拔
        criteria.isAltitudeRequired = true
        // 不包含方位
        criteria.isBearingRequired = false
        // 不允许付费
        criteria.isCostAllowed = false
        // 低功耗
        criteria.powerRequirement = Criteria.POWER_LOW
        val locationManager =
            mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The true flag limits the choice to enabled providers, so null means none of the enabled
        // providers fits the criteria.
        val provider = locationManager.getBestProvider(criteria, true)
        if (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // When no enabled provider matches the criteria, provider is null and the AMap client is
        // used instead.
        if (provider == null) {
            initView()
            return
        }
        // This reads only a cached fix and can be null when the provider has none yet.
        val location = locationManager.getLastKnownLocation(provider)

        // A null result here is what triggers the AMap fallback in updateToNewLocation. A fix starts
        // the AMap client here, as only its listener shows the elevation and installs the picker.
        updateToNewLocation(location)
        if (location != null) initView()
        gpsLocationManager = locationManager
        // Updates arrive at most every 2000 ms and only after at least 1 m of movement. The
        // listener object is stored in locationListener through also before the call, so
        // onDestroyView can pass the same instance to removeUpdates.
        locationManager.requestLocationUpdates(
            provider,
            2000L,
            1f,
            object : LocationListener {
                // The platform passes a non-null Location here, so these updates only log and
                // never start another AMap client.
                override fun onLocationChanged(location: Location) {
                    updateToNewLocation(location)
                }

                // Status changes are ignored.
                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {
                }
            }.also { locationListener = it })
    }

    /**
     * Logs latitude, longitude and altitude for a fix. A null argument comes only from the
     * last-known lookup and falls back to initView.
     */
    private fun updateToNewLocation(location: Location?) {
        if (location != null) {
            LogUtils.e(
                "经纬度为： 维度：" + location.latitude + "，经度； " +
                        location.longitude
                        + ",海拔：" + location.altitude
            )
        }else{
            // 系统定位无结果时改用高德定位
            initView()
        }
    }

    override fun onDestroyView() {
        // This unregisters only the platform listener, and only if one was registered. Clearing
        // the field afterwards makes a repeated call do nothing.
        locationListener?.let { gpsLocationManager?.removeUpdates(it) }
        locationListener = null
        super.onDestroyView()
    }
}
