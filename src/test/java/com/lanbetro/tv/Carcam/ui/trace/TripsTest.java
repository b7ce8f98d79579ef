/*
 * Imports one fixed GPS trace through GpsUtils and checks how activity_detailed_trace shows it:
 * the table, the speed chart, the route and markers on Google Maps or AMap, and the photos taken
 * during the trip. importTrip writes the trace and the note, photo writes JPEGs carrying a GPS
 * segment, and openDetail passes the note's fields as intent extras, as the trip list does. The
 * last test runs NewNotesNodatabase.goGaoDeCode against StandIns.web, then through an unused proxy
 * port, and collects both callbacks.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.album.activity_gpuimage_filter_len;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Trips imported through GpsUtils: the trip detail screen and naming a trip's start and end. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;

    @Before
    public void setUp() {
        MapsInitializer.setNetworkEnable(false);
        // Map network access is off so the map views build without going online.
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * 120 records one second apart from 2024-05-01 08:00:00: the first 60 near Shenzhen (AMap's data area), the
     * rest near New York; 10 stopped, then 27 knots with one record at 54; altitude 100 m rising 1 m a record.
     */
    private NewNotesNodatabase importTrip() {
        StringBuilder trace = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            // Records 0..59 start at 2232 N 11403 E and records 60..119 at 4042 N 7400 W, each
            // moving 0.01 minute per record.
            String pos = i < 60 ? String.format(Locale.US, "%.4f,N,%.4f,E", 2232 + i * 0.01, 11403 + i * 0.01)
                    : String.format(Locale.US, "%.4f,N,%.4f,W", 4042 + i * 0.01, 7400 + i * 0.01);
            // Records 0..9 stop at 0 knots, record 50 is at 54 knots and the rest are at 27 knots.
            String speed = i < 10 ? "0.0" : i == 50 ? "54.0" : "27.0";
            // Times run from 08:00:00 (i = 0) to 08:01:59 (i = 119), and the fourth field is the
            // altitude, 100 + i.
            trace.append(String.format(Locale.US, "2024050108%02d%02d", i / 60, i % 60)).append(',').append(pos).append(',').append(speed).append(',').append(100 + i).append('!');
        }
        GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(ctx), trace, new NotesDataHelper(ctx));
        NewNotesNodatabase trip = new NotesDataHelper(ctx).getAllNotes().get(0);
        // The distance is fixed at 1.5 km on the returned note, and openDetail passes it on as
        // kiloMeters.
        trip.setDistance("1.5");
        return trip;
    }

    /** A photo taken at {@code time}, its GPS line in the 0xFF 0xEF segment that GpsUtils.extractGpsFromFile reads. */
    private static void photo(String time) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] image = jpeg.toByteArray();
        // The same line layout as a trace record: time, latitude, N, longitude, E, speed.
        byte[] gps = (time + ",2232.5000,N,11403.5000,E,27.0").getBytes("UTF-8");
        File dir = AlbumMatchingDataHelper.getImageFolder();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, time + ".jpg"))) {
            // The segment goes right after the two-byte start marker. Its length word counts its
            // own two bytes, and the high byte is 0, so the line must stay under 254 bytes.
            out.write(image, 0, 2);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xEF, 0, (byte) (gps.length + 2)});
            out.write(gps);
            out.write(image, 2, image.length - 2);
        }
    }

    private static GoogleMap googleMap(View mapView) {
        final GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) mapView).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Draining the looper runs the callback. If it never ran, this returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private activity_detailed_trace openDetail(NewNotesNodatabase trip) {
        // The same extras the trip list sends when it opens the detail screen.
        Intent intent = new Intent(ctx, activity_detailed_trace.class).putExtra("date", trip.getDate())
                .putExtra("dateRaw", trip.getDateRaw()).putExtra("kiloMeters", trip.getDistance())
                .putExtra("TimeConsumeSeconds", trip.getTimeConsumeSeconds());
        return Robolectric.buildActivity(activity_detailed_trace.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tripDetailShowsTableChartRouteAndPhotos() throws Exception {
        NewNotesNodatabase trip = importTrip();
        // Only the 080030 photo falls inside 08:00:00 to 08:01:59. The 090000 photo is outside the
        // trip.
        photo("20240501080030");
        photo("20240501090000");
        // a photo without GPS data, before the one with it
        Files.write(new File(AlbumMatchingDataHelper.getImageFolder(), "20240501080010.jpg").toPath(), new byte[]{1});
        final activity_detailed_trace detail = openDetail(trip);
        final GridView grid = detail.findViewById(R.id.gv_photo_list);
        final GoogleMap map = googleMap(detail.findViewById(R.id.map_en));
        // The table, markers and photos fill in asynchronously, so all three are awaited together.
        waitFor(() -> grid.getAdapter().getCount() == 1 && map.getMarkers().size() == 3 && !text(detail, R.id.relax_time).isEmpty());

        assertEquals("05/01/2024", text(detail, R.id.tv_title));
        assertEquals("05/01/2024 08:00:00", text(detail, R.id.start_time));
        assertEquals("05/01/2024 08:01:59", text(detail, R.id.complete_time));
        // 110 s driving plus 10 s stopped; the stop comes from the first ten records at 0 knots.
        assertEquals("00:01:50", text(detail, R.id.drivie_time));
        assertEquals("00:00:10", text(detail, R.id.relax_time));
        assertEquals("45.76km/h", text(detail, R.id.table_average_speed));
        // 54 knots × 1.852 = 100.008 km/h, shown as 100.01.
        assertEquals("100.01km/h", text(detail, R.id.table_highest_speed));
        // The maximum is 100 + 119 = 219 m, and the gain 219 − 100 = 119 m.
        assertEquals("219.0m", text(detail, R.id.table_max_altitude));
        assertEquals("119.0m", text(detail, R.id.table_plus_altitude));
        LineChart chart = detail.findViewById(R.id.chart1);
        assertEquals(2, chart.getData().getDataSets().size());
        assertEquals(2, chart.getData().getDataSets().get(1).getEntryCount());
        // The axis top is the highest speed plus 5: 100.01 + 5 = 105.01.
        assertEquals(105.01f, chart.getAxisLeft().getAxisMaxValue(), 0.001f);
        assertEquals(1, map.getPolylines().size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.map_en).getVisibility());

        // Each call toggles one marker: 3 → 2 → 3.
        detail.HideShowMarkers(null);
        assertEquals(2, map.getMarkers().size());
        detail.HideShowMarkers(null);
        assertEquals(3, map.getMarkers().size());

        // The single in-trip photo opens the filter screen with its path.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(activity_gpuimage_filter_len.class.getName(), next.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(activity_gpuimage_filter_len.class, next).setup().get();
        assertTrue(next.getStringExtra("path").endsWith("20240501080030.jpg"));
        assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleDrawsOnAMapAndMilesSettingConvertsUnits() throws Exception {
        PreferencesUtil prefs = new PreferencesUtil(ctx);
        // A value of 1 makes the screen show miles, MPH and feet.
        prefs.setInt("kmhmph", 1);
        NewNotesNodatabase trip = importTrip();
        // the trace ends in a record cut short
        prefs.setString(trip.getDateRaw(), prefs.getString(trip.getDateRaw(), null) + "!20240501080200,4044");
        final activity_detailed_trace detail = openDetail(trip);
        final MapView amap = detail.findViewById(R.id.AMap_trace);
        waitFor(() -> !text(detail, R.id.relax_time).isEmpty() && amap.getMap().getMapScreenMarkers().size() > 0);

        // Under the zh locale the Google map is hidden and AMap draws the route.
        assertEquals(View.GONE, detail.findViewById(R.id.map_en).getVisibility());
        assertEquals(detail.getString(R.string.youji_y_axis) + "(MPH)", text(detail, R.id.speedDanwei));
        // 100.008 km/h ÷ 1.609344 = 62.14 MPH.
        assertEquals("62.14MPH", text(detail, R.id.table_highest_speed));
        // 219 m × 3.28084 = 718.50 ft.
        assertEquals("718.50ft", text(detail, R.id.table_max_altitude));
        // 1.5 km ÷ 1.609344 = 0.93 mile.
        assertEquals("0.93mile", text(detail, R.id.table_licheng));
    }

    @Test
    public void startAndEndNamedByAMapInsideItsAreaAndByGoogleOutside() throws Exception {
        // A fresh empty web folder for the address lookups.
        StandIns.web(tmp.newFolder());
        final List<String> got = new ArrayList<>();
        NewNotesNodatabase.CallBackGeoDecodeResult callBack = new NewNotesNodatabase.CallBackGeoDecodeResult() {
            @Override
            public void getGeoDecodeResult(String dateRaw, String start, String complete, String startCity, String completeCity) {
                got.add(dateRaw + "|" + start + "|" + complete + "|" + startCity + "|" + completeCity);
            }

            @Override
            public void getGeoDecodeFail() {
                got.add("fail");
            }
        };
        NewNotesNodatabase trip = importTrip();
        trip.setCallBackGeoDecodeResult(callBack);
        trip.goGaoDeCode(ctx);
        // One callback each for start and end; sorting puts the start result first.
        waitFor(() -> got.size() == 2);
        Collections.sort(got);
        assertEquals("20240501080000|Point 22.53333,114.05000|null|City 22,114|null", got.get(0));
        // The end record, i = 119, is 4043.19 N 7401.19 W, which is about 40.72, -74.02.
        assertTrue(got.get(1), got.get(1).matches("20240501080000\\|null\\|Point 40\\.7\\d+,-74\\.0\\d+, City 40,-75, .*\\|null\\|City 40,-75"));
        assertEquals("Point 22.53333,114.05000", trip.getStartPosition());

        // HTTP requests now go through a port with nothing listening, so at least one lookup must
        // fail.
        System.setProperty("http.proxyPort", String.valueOf(StandIns.freePort()));
        got.clear();
        NewNotesNodatabase unreachable = importTrip();
        unreachable.setCallBackGeoDecodeResult(callBack);
        unreachable.goGaoDeCode(ctx);
        waitFor(() -> got.size() == 2);
        assertTrue(got.toString(), got.contains("fail"));
        // Cleared so later tests in the same JVM reach the network directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
