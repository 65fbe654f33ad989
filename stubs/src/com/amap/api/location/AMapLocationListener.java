// Part of the AMap stand-in (AMap is not served): receives the location client's fixes and errors.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
