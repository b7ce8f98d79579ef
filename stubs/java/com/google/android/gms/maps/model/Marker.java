/* Stand-in for Google Maps (com.google.android.gms.maps.model): a marker on a GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final MarkerOptions options;

    /** A marker shown while it is in {@code onMap}, the map's list. */
    public Marker(List<Marker> onMap, MarkerOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        onMap.remove(this);
    }
}
