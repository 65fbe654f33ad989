// Part of the AMap stand-in (AMap is not served): a location client over Android's LocationManager.
// startLocation answers on the main thread with the newest last-known fix of any provider, or waits
// for the enabled providers' updates; without a fix by the timeout, or without permission, the
// listener gets an AMapLocation carrying an error code and message. The city comes from PlaceData.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;

import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_FIX = 13;
    private static final long UPDATE_INTERVAL_MS = 2000;

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationManager manager;
    private final LocationListener updates = this::deliver;
    private final Runnable timeout = () -> fail(ERROR_NO_FIX, "定位失败，超时未获得GPS或网络位置");
    private final Runnable locate = this::locate;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /** The stand-in keeps no privacy state: any client may locate. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        PlaceData.post(locate);
    }

    public void stopLocation() {
        PlaceData.cancel(locate);
        stop();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        stop();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(ERROR_NO_PERMISSION, "缺少定位权限");
            return;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            fail(ERROR_NO_FIX, "定位失败，系统没有定位服务");
            return;
        }
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
            if (newest != null) {
                deliver(newest);
                if (option.isOnceLocation()) return;
            }
            List<String> enabled = manager.getProviders(true);
            enabled.remove(LocationManager.PASSIVE_PROVIDER);
            if (enabled.isEmpty()) {
                if (newest == null) fail(ERROR_NO_FIX, "定位失败，GPS和网络定位都已关闭");
                return;
            }
            for (String provider : enabled) {
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, updates, Looper.getMainLooper());
            }
            // The option's HTTP timeout here bounds the whole wait for a first fix. In AMap it
            // limits each network location request instead.
            if (newest == null) PlaceData.postDelayed(timeout, option.getHttpTimeOut());
        } catch (SecurityException e) {
            fail(ERROR_NO_PERMISSION, "缺少定位权限");
        }
    }

    private void deliver(Location fix) {
        PlaceData.cancel(timeout);
        if (option.isOnceLocation()) stop();
        // The fix keeps the Android provider's WGS-84 coordinates, unlike AMap, which reports
        // GCJ-02 coordinates for points in mainland China, so positions there can be hundreds of
        // metres apart.
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            PlaceData.Place place = PlaceData.nearest(fix.getLatitude(), fix.getLongitude());
            if (place != null) location.setCity(place.city);
        }
        if (listener != null) listener.onLocationChanged(location);
    }

    private void fail(int code, String info) {
        stop();
        if (listener != null) listener.onLocationChanged(new AMapLocation(code, info));
    }

    private void stop() {
        PlaceData.cancel(timeout);
        if (manager != null) manager.removeUpdates(updates);
    }
}
