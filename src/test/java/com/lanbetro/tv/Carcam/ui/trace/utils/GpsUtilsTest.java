/*
 * Checks GpsUtils on text records of the form time,latitude,hemisphere,longitude,hemisphere,speed
 * joined by "!". One test stores a trip both as a whole string in PreferencesUtil, keyed by its
 * first timestamp, and as a summary row in the notes table of NotesDataHelper. Another turns raw
 * degree-minute coordinates into signed decimal degrees, and a third imports bytes into sampled
 * points plus an average speed. The coordinate test is the only one that does not use the trace
 * helper.
 */
package com.lanbetro.tv.Carcam.ui.trace.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.amap.api.maps2d.model.LatLng;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trip rules: what a trip of 60+ records stores, and how raw coordinates become degrees. */
@RunWith(RobolectricTestRunner.class)
public class GpsUtilsTest {

    /** n records one minute apart from 11:46:55, south-west, "!"-joined as the import hands them on. */
    private static StringBuilder trace(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Minutes past 11:00 start at 46, so record 14 rolls over to 12:00 and record 65 is
            // 12:51. Both coordinates carry the index in their last four digits, e.g. record 64
            // gives 3350.0064 and 15112.0064.
            int minutes = 46 + i;
            b.append(i == 0 ? "" : "!").append(String.format("20240105%02d%02d55,3350.%04d,S,15112.%04d,W,10.0",
                    11 + minutes / 60, minutes % 60, i, i));
        }
        return b;
    }

    @Test
    public void tripOfSixtyRecordsIsStoredWithItsFigures() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtil prefs = new PreferencesUtil(context);
        NotesDataHelper db = new NotesDataHelper(context);
        // 66 records, past the 60 a trip needs; the preferences key is the first record's
        // timestamp.
        GpsUtils.newProcessYIduanLuCheng(prefs, trace(66), db);
        assertEquals(trace(66).toString(), prefs.getString("20240105114655", null));
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT date, duration, spend, startLantiGPS, completeLontiGPS,"
                + " StartLatiSymbol, CompleteLontiSymbol, TimeConsumeSeconds FROM notes WHERE dateRaw = ?",
                new String[]{"20240105114655"})) {
            // moveToFirst is not checked: with no matching row, getString throws and the test
            // fails there.
            c.moveToFirst();
            String[] row = new String[8];
            // Start latitude comes from record 0 and end longitude from record 64; 64 minutes
            // after 11:46 is 12:50, spend 1h4min, and 64 × 60 = 3840 seconds.
            for (int i = 0; i < 8; i++) row[i] = c.getString(i);
            // the end is the second-to-last record: 64 minutes on
            assertArrayEquals(new String[]{"2024-01-05", "11:46-12:50", "1h4min", "3350.0000", "15112.0064", "S", "W", "3840"}, row);
        }
    }

    @Test
    public void rawCoordinatesBecomeSignedDegrees() {
        // Degrees and minutes to degrees: 31 + 50.7801 / 60 = 31.84634.
        assertEquals(31.8463, Double.parseDouble(GpsUtils.computeLL("3150.7801")), 1e-4);
        // 33 + 52.0554 / 60 = 33.86759, negated for S; 151 + 12.5328 / 60 = 151.20888, kept
        // positive for E.
        LatLng sydney = GpsUtils.turnRawToGaodeLatLngEx("3352.0554", "15112.5328", "S", "E");
        assertEquals(-33.86759, sydney.latitude, 1e-4);
        assertEquals(151.2089, sydney.longitude, 1e-4);
        // A lowercase w still negates: 74 + 0.36 / 60 = 74.006.
        LatLng west = GpsUtils.turnRawToGaodeLatLngEx("4042.7700", "07400.3600", "N", "w");
        assertEquals(-74.006, west.longitude, 1e-4);
        // An unparseable latitude gives null instead of a point.
        assertNull(GpsUtils.turnRawToGaodeLatLngEx("bad", "07400.3600", "N", "W"));
    }

    @Test
    public void averageSpeedOfTheSampledRecordsAndACutShortRecordSkipped() {
        // record 63, the last, is sampled (every seventh) and holds no longitude
        byte[] raw = (trace(63) + "!20240105124855,3350.0063").getBytes();
        // Indices 0, 7, …, 63 are sampled, ten records; the short one at 63 is dropped, leaving
        // nine points.
        GpsBeanSave save = GpsUtils.GetGaoDeLatLngList(RuntimeEnvironment.getApplication(), raw, false, true);
        assertEquals(9, save.latLngs.size());
        assertEquals("18.52km/h", save.str_aver_speed);
    }
}
