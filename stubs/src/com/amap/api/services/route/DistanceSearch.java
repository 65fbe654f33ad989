// Part of the AMap stand-in (AMap is not served): distances from each origin to the destination,
// measured as great-circle distances on this machine (there is no road network, so every type gives
// the straight-line distance). The result comes on the main thread, in the order of the origins.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int rCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type;

        public List<LatLonPoint> getOrigins() {
            return origins;
        }

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public LatLonPoint getDestination() {
            return destination;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    /** The listener set by the time the main thread runs the calculation gets the result. */
    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        PlaceData.post(() -> {
            List<DistanceItem> items = new ArrayList<>();
            LatLonPoint dest = query.getDestination();
            int code = dest == null || query.getOrigins() == null ? CODE_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS;
            if (code == AMapException.CODE_AMAP_SUCCESS) {
                for (LatLonPoint o : query.getOrigins()) {
                    items.add(new DistanceItem((float) PlaceData.distance(
                            o.getLatitude(), o.getLongitude(), dest.getLatitude(), dest.getLongitude())));
                }
            }
            if (listener != null) listener.onDistanceSearched(new DistanceResult(items), code);
        });
    }
}
