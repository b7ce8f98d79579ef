/* Stand-in for Google Maps (com.google.android.gms.maps.model): a marker on a GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;

    /** A marker shown while it is in {@code onMap}, the map's list. */
    public Marker(List<Marker> onMap) {
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }
}
