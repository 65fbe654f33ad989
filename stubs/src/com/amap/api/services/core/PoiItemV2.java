// Part of the AMap stand-in (AMap is not served): one place found by PoiSearchV2.
package com.amap.api.services.core;

/**
 * Returns the point, title, address, city and province exactly as the constructor received them.
 */
public class PoiItemV2 {
    private final LatLonPoint latLonPoint;
    private final String title, snippet, cityName, provinceName;

    public PoiItemV2(LatLonPoint latLonPoint, String title, String snippet, String cityName, String provinceName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
