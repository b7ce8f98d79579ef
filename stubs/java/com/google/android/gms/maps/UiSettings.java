/* Stand-in for Google Maps (com.google.android.gms.maps): the map's control settings. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
