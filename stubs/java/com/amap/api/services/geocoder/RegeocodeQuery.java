/* Stand-in for AMap's search SDK (com.amap.api.services): a reverse geocoding query. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** The point to name, the radius in metres, and the coordinate type (e.g. GeocodeSearch.GPS). */
public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
