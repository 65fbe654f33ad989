// Part of the AMap stand-in (AMap is not served): a city's live weather.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String weather;
    private final String temperature;

    LocalWeatherLive(String weather, String temperature) {
        this.weather = weather;
        this.temperature = temperature;
    }

    /** The weather in words, e.g. "多云". */
    public String getWeather() {
        return weather;
    }

    /** Degrees Celsius, without the unit. */
    public String getTemperature() {
        return temperature;
    }
}
