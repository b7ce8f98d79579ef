/* Stand-in for Google Maps (com.google.android.gms.maps): gets the map of a MapView. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
