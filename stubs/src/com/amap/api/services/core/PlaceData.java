// Part of the AMap stand-in (AMap is not served): the shared work behind the location client and the
// searches. It reads places.tsv (places and live weather, a class-path resource beside this class),
// measures great-circle distances and posts results to the main thread, where AMap's listeners run.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlaceData {
    /** A fix farther than this from every known place has no city. */
    private static final double CITY_RADIUS_M = 50_000;
    private static final double EARTH_RADIUS_M = 6_371_000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final class Place {
        public final String city, province, title, snippet, type;
        public final double latitude, longitude;

        Place(String[] f) {
            city = f[1];
            province = f[2];
            title = f[3];
            snippet = f[4];
            type = f[5];
            latitude = Double.parseDouble(f[6]);
            longitude = Double.parseDouble(f[7]);
        }
    }

    private static List<Place> places;
    private static Map<String, String[]> weather;

    private PlaceData() {}

    private static synchronized void load() {
        if (places != null) return;
        List<Place> p = new ArrayList<>();
        Map<String, String[]> w = new HashMap<>();
        InputStream in = PlaceData.class.getResourceAsStream("places.tsv");
        if (in == null) throw new IllegalStateException("places.tsv is not on the class path");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                if (f[0].equals("P")) p.add(new Place(f));
                else if (f[0].equals("W")) w.put(cityKey(f[1]), new String[]{f[2], f[3]});
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv could not be read", e);
        }
        places = Collections.unmodifiableList(p);
        weather = w;
    }

    public static List<Place> places() {
        load();
        return places;
    }

    /** The place nearest to the point, or null when none lies within CITY_RADIUS_M. */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = CITY_RADIUS_M;
        for (Place p : places()) {
            double d = distance(lat, lon, p.latitude, p.longitude);
            if (d <= bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Live weather of a city as {weather, temperature}, or null; "杭州" and "杭州市" are the same city. */
    public static String[] liveWeather(String city) {
        load();
        return city == null ? null : weather.get(cityKey(city));
    }

    public static boolean sameCity(String a, String b) {
        return cityKey(a).equals(cityKey(b));
    }

    private static String cityKey(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }
}
