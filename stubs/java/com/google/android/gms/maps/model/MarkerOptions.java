/* Stand-in for Google Maps (com.google.android.gms.maps.model): what a marker shows and where. */
package com.google.android.gms.maps.model;

/**
 * GoogleMap.addMarker here never reads these options.
 */
public final class MarkerOptions {
    private LatLng position;
    private boolean draggable;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
