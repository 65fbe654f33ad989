// Part of the AMap stand-in (AMap is not served): POI search over the places in places.tsv. It keeps
// the places that match the keyword, type and city, and that lie within the bound's radius of its
// centre; sorts them by distance from the centre; and returns the requested page on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchV2 {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int rCode);

        void onPoiItemSearched(PoiItemV2 item, int rCode);
    }

    public static class Query {
        private final String keyword, type, city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** keyword, POI type and city; an empty string leaves that filter out. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** The listener set by the time the main thread runs the search gets the result. */
    public void searchPOIAsyn() {
        PlaceData.post(() -> {
            ArrayList<PoiItemV2> page = search();
            if (listener != null) listener.onPoiSearched(new PoiResultV2(page), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private ArrayList<PoiItemV2> search() {
        List<PlaceData.Place> hits = new ArrayList<>();
        List<Double> dist = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.places()) {
            if (!empty(query.keyword) && !p.title.contains(query.keyword) && !p.snippet.contains(query.keyword)) continue;
            if (!empty(query.type) && !matchesType(p.type, query.type)) continue;
            if (!empty(query.city) && !PlaceData.sameCity(p.city, query.city)) continue;
            double d = 0;
            if (bound != null) {
                d = PlaceData.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.latitude, p.longitude);
                if (d > bound.radiusInMeters) continue;
            }
            // Insertion keeps hits sorted by distance (all 0 without a bound, so file order stays).
            int i = 0;
            while (i < dist.size() && dist.get(i) <= d) i++;
            hits.add(i, p);
            dist.add(i, d);
        }
        int size = Math.max(1, query.pageSize);
        int from = (Math.max(1, query.pageNum) - 1) * size;
        ArrayList<PoiItemV2> page = new ArrayList<>();
        for (int i = from; i < hits.size() && i < from + size; i++) {
            PlaceData.Place p = hits.get(i);
            page.add(new PoiItemV2(new LatLonPoint(p.latitude, p.longitude), p.title, p.snippet, p.city, p.province));
        }
        return page;
    }

    private static boolean matchesType(String placeType, String wanted) {
        for (String t : wanted.split("\\|")) {
            if (!t.isEmpty() && placeType.contains(t)) return true;
        }
        return false;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
