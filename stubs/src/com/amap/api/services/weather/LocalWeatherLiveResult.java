// Part of the AMap stand-in (AMap is not served): the answer to a live weather query.
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
    private final LocalWeatherLive liveResult;

    LocalWeatherLiveResult(LocalWeatherLive liveResult) {
        this.liveResult = liveResult;
    }

    /** Null when there is no weather for the city. */
    public LocalWeatherLive getLiveResult() {
        return liveResult;
    }
}
