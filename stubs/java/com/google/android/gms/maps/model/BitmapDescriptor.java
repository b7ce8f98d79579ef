/* Stand-in for Google Maps (com.google.android.gms.maps.model): a marker's image; the stand-in map draws none. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
