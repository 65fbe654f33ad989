// Part of the AMap stand-in (AMap is not served): live weather of a city, read from the weather rows
// of places.tsv. The answer comes on the main thread: code 1000 with the city's live weather, or with
// no live result when the file has no row for the city; 1901 for a missing query or a type other than live.
package com.amap.api.services.weather;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;

public class WeatherSearch {
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    public WeatherSearchQuery getQuery() {
        return query;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    /** Runs the query held now; the listener set by the time the main thread runs it gets the answer. */
    public void searchWeatherAsyn() {
        WeatherSearchQuery q = query;
        PlaceData.post(() -> {
            if (listener == null) return;
            if (q == null || q.getType() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                if (q == null) listener.onWeatherLiveSearched(new LocalWeatherLiveResult(null), CODE_INVALID_PARAMETER);
                else listener.onWeatherForecastSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            String[] row = PlaceData.liveWeather(q.getCity());
            LocalWeatherLive live = row == null ? null : new LocalWeatherLive(row[0], row[1]);
            listener.onWeatherLiveSearched(new LocalWeatherLiveResult(live), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
