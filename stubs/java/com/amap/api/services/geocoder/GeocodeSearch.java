/*
 * Stand-in for AMap's online geocoder (com.amap.api.services, not served by Maven Central). It reaches no server:
 * it answers asynchronously on the main thread with rCode 1000, naming a point from its own coordinates
 * (RegeocodeAddress) and turning such a name back into its point (GeocodeAddress).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reverse geocodes a query's point, or geocodes a name this stand-in gave. */
public class GeocodeSearch {
    public static final String GPS = "gps";
    private static final Pattern NAME = Pattern.compile("(-?[0-9.]+),(-?[0-9.]+)");

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        final RegeocodeAddress address = new RegeocodeAddress(
                String.format(Locale.US, "Point %.5f,%.5f", p.getLatitude(), p.getLongitude()),
                String.format(Locale.US, "City %d,%d", (int) Math.floor(p.getLatitude()), (int) Math.floor(p.getLongitude())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final List<GeocodeAddress> list = new ArrayList<>();
        Matcher m = NAME.matcher(query.getLocationName());
        if (m.find()) {
            LatLonPoint point = new LatLonPoint(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            list.add(new GeocodeAddress(query.getLocationName(), point));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGeocodeSearched(new GeocodeResult(list), 1000);
            }
        });
    }
}
