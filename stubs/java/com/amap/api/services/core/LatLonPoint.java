/* Stand-in for AMap's search SDK (com.amap.api.services, not served by Maven Central): a point of the geocoder. */
package com.amap.api.services.core;

/** A latitude/longitude pair, as the geocoder takes and gives it. */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
