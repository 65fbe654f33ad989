// Part of the AMap stand-in (AMap is not served): a fix from Android's LocationManager, with AMap's
// error code (0 = success) and message, and the city looked up from the stand-in's places.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The city name, e.g. "杭州市"; empty when it is not known. */
    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }
}
