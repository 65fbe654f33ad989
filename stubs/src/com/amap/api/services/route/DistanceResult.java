// Part of the AMap stand-in (AMap is not served): the distances found by DistanceSearch.
package com.amap.api.services.route;

import java.util.List;

public class DistanceResult {
    private final List<DistanceItem> distanceResults;

    DistanceResult(List<DistanceItem> distanceResults) {
        this.distanceResults = distanceResults;
    }

    /** One item per origin, in the order of the query's origins. */
    public List<DistanceItem> getDistanceResults() {
        return distanceResults;
    }
}
