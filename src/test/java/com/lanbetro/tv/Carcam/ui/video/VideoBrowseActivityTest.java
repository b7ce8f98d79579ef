/*
 * Drives VideoBrowseActivity end to end under Robolectric against a dashcam served from a
 * temporary SD folder. StandIns.device serves that folder on two local ports: one becomes the HTTP
 * address in VLCApplication, the other the tcp_port preference, and both are set before
 * TCPCommService is created and connects. Tests act as a user would, clicking tabs, pulling lists
 * down, tapping cells and the download button. Results are read back from the grid adapters, from
 * the SD folder, where a downloaded video vanishes, and from the phone-side folders in
 * Constant.z_constant. The GPS test reads the preferences and notes table its import fills. Each
 * test calls open, may change videos first, and tearDown ends the activity and service it started.
 */
package com.lanbetro.tv.Carcam.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** VideoBrowseActivity against the dashcam stand-in: browse, play, download, GPS import. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseActivityTest {
    /**
     * A fresh folder per test, so files written or deleted by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File sd;
    private ServiceController<TCPCommService> service;
    private ActivityController<VideoBrowseActivity> controller;
    private VideoBrowseActivity screen;
    /**
     * Index map the tests rely on: 0–2 loop page, 3–4 monitoring, 5–6 exception, 7–8 relate, 9–10
     * back camera; backCameraPageRefreshesInPlace trims this to the first nine before calling
     * open.
     */
    private String[] videos = VIDEOS;

    /** Each kind of video, the edge names included: lowercase "p.mp4" is a loop video, trigger "a" an exception. */
    private static final String[] VIDEOS = {"DCIM/Normal/20240105093000.MP4", "DCIM/Normal/20240105094000_720p.MP4",
            "DCIM/Normal/20240105095000p.mp4", "DCIM/Normal/20240105100000P.MP4", "DCIM/Normal/20240105101000P.MP4",
            "DCIM/Event/20240105110000A.MP4", "DCIM/Event/20240105111000a.MP4", "DCIM/Event/20240105112000G.MP4",
            "DCIM/Event/20240105113000G.MP4", "DCIM/Back/20240105120000.MP4", "DCIM/Back/20240105121000.MP4"};

    @After
    public void tearDown() {
        // Pause, stop, destroy in lifecycle order; either controller is null when a test failed
        // before open got that far.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /** Starts the stand-in on an SD folder holding VIDEOS (plus the given GPS files), connects, opens the screen. */
    private void open(String... gpsFiles) throws Exception {
        sd = tmp.newFolder("sd");
        // Created even when no back video is written, as in the nine-video test, so the back
        // folder exists though empty.
        new File(sd, "DCIM/Back").mkdirs();
        // Each size, 50000 plus the low 16 bits of the path's hash, lies between 50000 and 115535
        // and is what assertMoved compares with the downloaded copy.
        for (String video : videos) put(video, (video.hashCode() & 0xffff) + 50000);
        for (int i = 0; i < gpsFiles.length; i++) {
            new File(sd, "GPS").mkdirs();
            // GPS files are named by their index: 0.gps, 1.gps and so on.
            Files.write(new File(sd, "GPS/" + i + ".gps").toPath(), gpsFiles[i].getBytes());
        }
        // ports[0] carries HTTP, as the play URL built from ip shows, and ports[1] the TCP
        // connection.
        int[] ports = StandIns.device(sd);
        Application app = RuntimeEnvironment.getApplication();
        VLCApplication.getInstrance().ip = "127.0.0.1:" + ports[0];
        new PreferencesUtil(app).setString("tcp_port", String.valueOf(ports[1]));
        service = StandIns.bindTcpService(app).create();
        // The screen is opened only once the service reports connected.
        waitFor(() -> Constant.CarRecordContant.bConnected);
        controller = Robolectric.buildActivity(VideoBrowseActivity.class).setup();
        screen = controller.get();
        // Loop holds three videos and exception two; once both pages show them the lists have
        // loaded.
        waitFor(() -> times(0).size() == 3 && times(2).size() == 2);
    }

    private void put(String path, int bytes) throws Exception {
        File file = new File(sd, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        Arrays.fill(data, (byte) path.length());
        Files.write(file.toPath(), data);
    }

    private static final int[] TABS = {R.id.container_navi_loop, R.id.container_navi_relate, R.id.container_navi_exception,
            R.id.container_navi_monitoring, R.id.container_navi_secondCamera};
    private static final int[] GRIDS = {R.id.gv_loop, R.id.gv_relate, R.id.gv_exception, R.id.gv_monitoring,
            R.id.gv_secondary_camera};

    /** Turns to a page as the user does, by its tab, and returns its grid. */
    private GridView page(int page) {
        screen.findViewById(TABS[page]).performClick();
        // Runs the work the tab click posted to the main looper before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(GRIDS[page]);
    }

    /** The times the cells of a page show (the videos' names, newest first). */
    private List<String> times(int page) {
        GridView grid = page(page);
        List<String> times = new ArrayList<>();
        // A missing grid yields an empty list, so callers can poll a page that has not been built
        // yet.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter and its time read, e.g. 20240105093000
            // shows as 01/05 09:30.
            times.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_time)).getText().toString());
        }
        return times;
    }

    /** Pulls a page down to refresh it, as the user does. */
    private void pull(int page, int refreshView) {
        page(page);
        View refresh = screen.findViewById(refreshView);
        long t = SystemClock.uptimeMillis();
        // A 300 px downward drag from y 100 to 400 at x 50, events 1 ms apart, with a last move
        // and the release both at 400.
        float[] ys = {100, 130, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
    }

    private File local(String folder, String video) {
        // Only the file name is kept: DCIM/Event/x.MP4 under folder F becomes F/x.MP4.
        return new File(folder, new File(video).getName());
    }

    private void assertMoved(String folder, String video) throws Exception {
        // The copy must be complete, with the byte count open wrote, and the dashcam copy removed.
        assertEquals((video.hashCode() & 0xffff) + 50000, local(folder, video).length());
        assertFalse(new File(sd, video).exists());
    }

    @Test
    public void browseListsEachKindShowsBackCameraAndRefreshes() throws Exception {
        open();
        // Newest first; the _720p name and the lowercase p.mp4 both land on the loop page.
        assertEquals(Arrays.asList("01/05 09:50", "01/05 09:40", "01/05 09:30"), times(0));
        assertEquals(Arrays.asList("01/05 11:30", "01/05 11:20"), times(1));
        assertEquals(Arrays.asList("01/05 11:10", "01/05 11:00"), times(2));
        assertEquals(Arrays.asList("01/05 10:10", "01/05 10:00"), times(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_navi_secondCamera).getVisibility());
        assertEquals(Arrays.asList("01/05 12:10", "01/05 12:00"), times(4));

        // the monitoring videos go; a pull on the loop page reloads loop and monitoring, and the empty tip shows
        new File(sd, VIDEOS[3]).delete();
        new File(sd, VIDEOS[4]).delete();
        // 1000 bytes and the newest loop video, so it must head the list after the refresh.
        put("DCIM/Normal/20240105130000.MP4", 1000);
        pull(0, R.id.XrefreshLoop);
        waitFor(() -> times(0).size() == 4);
        assertEquals("01/05 13:00", times(0).get(0));
        assertEquals(0, times(3).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gv_monitoring_no_tip).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gv_loop_no_tip).getVisibility());

        // with the recorder out of reach a pull on each list's page still ends
        VLCApplication.getInstrance().ip = "127.0.0.1:1";
        // Pages 0, 2 and 4 each with their own refresh view; the address now points at port 1
        // instead of the device.
        for (int[] p : new int[][]{{0, R.id.XrefreshLoop}, {2, R.id.XrefreshException}, {4, R.id.XrefreshSecondaryCamera}}) {
            pull(p[0], p[1]);
            View content = ((ViewGroup) screen.findViewById(p[1])).getChildAt(0);
            // Right after the gesture the content is still pulled down; it must spring back to 0
            // once the failed load ends.
            assertTrue(content.getTranslationY() > 0);
            waitFor(() -> content.getTranslationY() == 0);
        }
    }

    /** The back-camera page on screen refreshes in place, a single video included. */
    @Test
    public void backCameraPageRefreshesInPlace() throws Exception {
        // Nine videos leave out both DCIM/Back ones, so the back page starts empty; open's wait
        // still holds because loop and exception are full.
        videos = Arrays.copyOf(VIDEOS, 9);
        open();
        // Waits for page 4's grid before its tip is read.
        waitFor(() -> page(4) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gv_secondary_no_tip).getVisibility());
        // Each refresh picks up one more back video: one, then two.
        put(VIDEOS[9], 1000);
        pull(4, R.id.XrefreshSecondaryCamera);
        waitFor(() -> times(4).size() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.gv_secondary_no_tip).getVisibility());
        put(VIDEOS[10], 1000);
        pull(4, R.id.XrefreshSecondaryCamera);
        waitFor(() -> times(4).size() == 2);
        // both go again: the page empties and shows its tip
        new File(sd, VIDEOS[9]).delete();
        new File(sd, VIDEOS[10]).delete();
        pull(4, R.id.XrefreshSecondaryCamera);
        waitFor(() -> times(4).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gv_secondary_no_tip).getVisibility());
    }

    @Test
    public void tapPlaysAndThePlayerHandsBackADownload() throws Exception {
        open();
        // Exception cells run newest first, 11:10 then 11:00, so position 1 is VIDEOS[5].
        page(2).performItemClick(null, 1, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        String url = "http://" + VLCApplication.getInstrance().ip + "/DCIM/Event/20240105110000A.MP4";
        assertEquals(url, play.getStringExtra("videourl"));

        // The player is started from the very intent the tap produced.
        IjkVideoLocalActivity player = Robolectric.buildActivity(IjkVideoLocalActivity.class, play).setup().get();
        // The browse screen goes to the background while the player is in front and comes back
        // only after the player has finished.
        controller.pause().stop();
        player.findViewById(R.id.btn_download).performClick();
        assertTrue(player.isFinishing());
        controller.restart().resume();
        // Removal on the dashcam marks the download as done before the local copy is checked.
        waitFor(() -> !new File(sd, VIDEOS[5]).exists());
        assertMoved(Constant.z_constant.Mp4_New_Exception_path, VIDEOS[5]);
        waitFor(() -> times(2).size() == 1);
        // nor is it chosen for a later multi-select download
        assertTrue(VLCApplication.OnlineExceptionSelectedSet.isEmpty());
    }

    @Test
    public void multiSelectDownloadsEveryPageAndDeletesOnTheDashcam() throws Exception {
        open();
        // The back page must be loaded before its first cell can be chosen.
        waitFor(() -> times(4).size() == 2);
        // Enters selection mode, so the taps below choose videos instead of playing them.
        screen.findViewById(R.id.share_container).performClick();
        // Loop position 2 is 09:30, VIDEOS[0]; relate 0 is 11:30, VIDEOS[8]; exception 0 is
        // VIDEOS[6]; monitoring 0 is 10:10, VIDEOS[4]; back 0 is 12:10, VIDEOS[10].
        page(0).performItemClick(null, 2, 0);
        page(1).performItemClick(null, 0, 0);
        page(2).performItemClick(null, 0, 0);
        page(2).performItemClick(null, 1, 0);
        page(2).performItemClick(null, 1, 0); // tapped twice: not chosen
        page(3).performItemClick(null, 0, 0);
        page(4).performItemClick(null, 0, 0);
        // Leaving selection mode starts the downloads of the chosen videos.
        screen.findViewById(R.id.backArrow).performClick();

        waitFor(() -> !new File(sd, VIDEOS[0]).exists() && !new File(sd, VIDEOS[4]).exists()
                && !new File(sd, VIDEOS[6]).exists() && !new File(sd, VIDEOS[8]).exists());
        assertMoved(Constant.z_constant.Mp4_New_Loop_path, VIDEOS[0]);
        assertMoved(Constant.z_constant.Mp4_New_Gesture_path, VIDEOS[8]);
        assertMoved(Constant.z_constant.Mp4_New_Exception_path, VIDEOS[6]);
        assertMoved(Constant.z_constant.Mp4_New_Monitor_path, VIDEOS[4]);
        // the back video is not deleted on the dashcam, so the wait above does not cover its download
        waitFor(() -> local(Constant.z_constant.Mp4_New_SecondaryCarmera_path, VIDEOS[10]).isFile());
        // The video tapped twice stays on the dashcam.
        assertTrue(new File(sd, VIDEOS[5]).exists());
        // Loop, relate, exception and monitoring each list one fewer than before.
        waitFor(() -> times(0).size() == 2 && times(1).size() == 1 && times(2).size() == 1 && times(3).size() == 1);
        // The mode label is back to its choose text after the round.
        assertEquals(screen.getString(R.string.choose), ((TextView) screen.findViewById(R.id.tv_change_mode)).getText());

        // the next round downloads only what it chooses: the back video chosen before stays on the phone's side
        File back = local(Constant.z_constant.Mp4_New_SecondaryCarmera_path, VIDEOS[10]);
        // Deleting the phone-side copy lets the end of the test show whether a second download of
        // it happened.
        assertTrue(back.delete());
        screen.findViewById(R.id.share_container).performClick();
        // Loop now lists 09:50 then 09:40, so position 0 is VIDEOS[2].
        page(0).performItemClick(null, 0, 0);
        screen.findViewById(R.id.backArrow).performClick();
        // Once that loop video is gone and the page shows one, the back file still being absent
        // means it was not downloaded again.
        waitFor(() -> !new File(sd, VIDEOS[2]).exists() && times(0).size() == 1);
        assertEquals(screen.getString(R.string.choose), ((TextView) screen.findViewById(R.id.tv_change_mode)).getText());
        assertFalse(back.exists());
    }

    /** A trip of n records 10 s apart from start, after a "#" line. */
    static String trip(String start, int n) throws Exception {
        // Each timestamp is parse(start) plus i × 10 s, formatted back, e.g. i = 6 from 080000
        // gives 080100.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder b = new StringBuilder("#\n");
        for (int i = 0; i < n; i++) {
            // Latitude and longitude minutes rise by 0.0001 per record, and the speed cycles from
            // 0.5 to 39.5.
            b.append(f.format(new Date(f.parse(start).getTime() + i * 10000L)))
                    .append(String.format(",2232.%04d,N,11357.%04d,E,%d.5\n", 1000 + i, 2000 + i, i % 40));
        }
        return b.toString();
    }

    @Test
    public void gpsImportStoresTripsFromSixtyRecords() throws Exception {
        // The first file holds two trips of 70 and 59 records, the second a single trip of exactly
        // 60.
        open(trip("20240105080000", 70) + trip("20240105090000", 59), trip("20240106080000", 60));
        PreferencesUtil prefs = new PreferencesUtil(screen);
        waitFor(() -> prefs.getString("20240106080000", null) != null && prefs.getString("20240105080000", null) != null);
        // 59 records fall short of 60, so that trip is not stored.
        assertNull(prefs.getString("20240105090000", null));
        // All 60 records are kept, joined by !.
        assertEquals(60, prefs.getString("20240106080000", null).split("!").length);
        try (Cursor c = new NotesDataHelper(screen).getReadableDatabase().query(NotesDataHelper.TABLE,
                new String[]{NotesDataHelper.DATE_RAW, NotesDataHelper.SPEND}, null, null, null, null, NotesDataHelper.DATE_RAW)) {
            // Two rows, ordered by raw date; the 59-record trip has none.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // 70 records 10 s apart span 11 minutes and some seconds, shown as 11min.
            assertArrayEquals(new String[]{"20240105080000", "11min"}, new String[]{c.getString(0), c.getString(1)});
            c.moveToNext();
            assertEquals("20240106080000", c.getString(0));
        }
    }
}
