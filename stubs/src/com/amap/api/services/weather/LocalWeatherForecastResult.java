// Part of the AMap stand-in (AMap is not served): the forecast answer type named by
// WeatherSearch.OnWeatherSearchListener. Only live weather is served, so it is never filled.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
    private LocalWeatherForecastResult() {
    }
}
