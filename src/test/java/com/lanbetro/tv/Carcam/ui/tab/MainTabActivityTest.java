/*
 * Drives the launcher's bottom bar in Robolectric and checks the media, person and trips tabs
 * through their visible rows and the activities their taps start. Each test sets its own local
 * state first: files in the app's photo and loop-video folders, trips imported through GpsUtils
 * into NotesDataHelper and preferences, or a device reached over the ports that StandIns.device
 * returns. openTab then builds MainTabActivity, clicks one tab and drains the main looper so the
 * rows exist before they are read. Anything that loads in the background is polled with
 * StandIns.waitFor. tearDown destroys whatever the test created.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.daimajia.swipe.SwipeLayout;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.setting.activity_TF_manager;
import com.lanbetro.tv.Carcam.ui.setting.activity_impact_sensible;
import com.lanbetro.tv.Carcam.ui.setting.activity_mac;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_language_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.share.activity_myvlook;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.util.List;
import java.util.Locale;

/** The launcher's media, trips and person tabs, reached by the bottom bar as a user taps. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /**
     * A fresh folder per test; the media test uses it as the device's SD card root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ActivityController<MainTabActivity> launcher;
    /**
     * Non-null only when a test creates the TCP service itself. openTab then skips binding, and
     * tearDown destroys it.
     */
    private ServiceController<TCPCommService> service;

    /** The internet services: the device tab asks for the model list whenever the phone has a network. */
    @BeforeClass
    public static void web() throws Exception {
        // Runs once for the class, so every test here shares the same web folder.
        StandIns.web(Files.createTempDirectory("web").toFile());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag that a previous test's connection could have left true; the media test
        // waits for it to turn true again.
        Constant.CarRecordContant.bConnected = false;
        MapsInitializer.setNetworkEnable(false);
    }

    @After
    public void tearDown() {
        // Only the controllers this test actually built are destroyed; the trip and person tests
        // never set service.
        if (launcher != null) launcher.destroy();
        if (service != null) service.destroy();
    }

    private Activity openTab(int tab) {
        // Tests that did not create the service still need one bound, or the launcher's bind would
        // have nothing to connect to.
        if (service == null) StandIns.bindTcpService(app);
        launcher = Robolectric.buildActivity(MainTabActivity.class).setup();
        // setup() has already run create, start and resume, so the tab views exist and can take
        // the click.
        launcher.get().findViewById(tab).performClick();
        // Runs the work that the tab switch posted, so the adapters are filled before the caller
        // counts rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return launcher.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The parent folders may not exist yet in a new sandbox. The three bytes only make the file
     * non-empty.
     */
    private static void file(String folder, String name) throws Exception {
        new File(folder).mkdirs();
        Files.write(new File(folder, name).toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void mediaTabListsByDateSharesPhotosAndShowsNewDownloads() throws Exception {
        // Local media spans two days, a photo on Jan 4 and a loop video on Jan 3, while the device
        // card holds one newer recording dated Jan 5.
        file(AlbumMatchingDataHelper.getImageFolder().getPath(), "20240104120000.jpg");
        file(Constant.z_constant.Mp4_New_Loop_path, "20240103080000.MP4");
        File sd = tmp.newFolder("sd");
        file(new File(sd, "DCIM/Normal").getPath(), "20240105093000.MP4");
        // ports[0] is used as the HTTP address in VLCApplication's ip, and ports[1] is stored as
        // the TCP port preference the service reads.
        int[] ports = StandIns.device(sd);
        VLCApplication.getInstrance().ip = "127.0.0.1:" + ports[0];
        new PreferencesUtil(app).setString("tcp_port", String.valueOf(ports[1]));
        service = StandIns.bindTcpService(app).create();
        // The tab is opened only after the service reports a connection, so the video browser can
        // list the device's folder.
        StandIns.waitFor(() -> Constant.CarRecordContant.bConnected);

        Activity main = openTab(R.id.tab_media);
        final GridView grid = main.findViewById(R.id.gv_media);
        // Two dates with one file each give four cells: header 0 (Jan 4), photo 1, header 2 (Jan
        // 3), video 3. The newest date comes first.
        assertEquals(4, grid.getAdapter().getCount());
        View day = grid.getAdapter().getView(0, null, grid);
        assertEquals("JanuaryJan", text(day, R.id.tv_data_sepate));
        assertEquals("4 day", text(day, R.id.tv_rizi));
        assertEquals("3 day", text(grid.getAdapter().getView(2, null, grid), R.id.tv_rizi));

        // The photo cell opens ShareActivity with its full path. The video cell at position 3
        // starts nothing.
        grid.performItemClick(null, 1, 1);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(AlbumMatchingDataHelper.getImageFolder(), "20240104120000.jpg").getPath(), share.getStringExtra("path"));
        grid.performItemClick(null, 3, 3);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btn_machine_video).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets the intent the button produced, so it sees the same extras the app
        // would pass.
        ActivityController<VideoBrowseActivity> videos = Robolectric.buildActivity(VideoBrowseActivity.class, browse).setup();
        final GridView loop = videos.get().findViewById(R.id.gv_loop);
        StandIns.waitFor(() -> loop.getAdapter() != null && loop.getAdapter().getCount() == 1);
        loop.performItemClick(null, 0, 0);
        Intent play = shadowOf(videos.get()).getNextStartedActivity();
        // The browser is paused and stopped while the player runs the download, then restarted, as
        // when a user goes back to it.
        videos.pause().stop();
        Robolectric.buildActivity(IjkVideoLocalActivity.class, play).setup().get().findViewById(R.id.btn_download).performClick();
        videos.restart().resume();
        // The downloaded Jan 5 recording adds a new header and item, giving 6 cells, and its date
        // now heads the grid.
        StandIns.waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals("5 day", text(grid.getAdapter().getView(0, null, grid), R.id.tv_rizi));
        videos.pause().stop().destroy();
    }

    @Test
    public void personRowsOpenTheirScreens() {
        Activity main = openTab(R.id.tab_person);
        ListView menu = main.findViewById(R.id.lv_tab);
        Class<?>[] screens = {activity_machine_setting.class, activity_TF_manager.class, activity_impact_sensible.class,
                activity_machine_language_setting.class, activity_mac.class, activity_myvlook.class};
        // One row per screen in this array, in the same order as the menu.
        assertEquals(screens.length, menu.getAdapter().getCount());
        assertEquals("Device settings", text(menu.getChildAt(0), R.id.tv_person_index));
        for (int i = 0; i < screens.length; i++) {
            ImageView icon = menu.getChildAt(i).findViewById(R.id.icon_person_index);
            // Rows 0 and 2 carry the question icon and every other row the home icon.
            assertEquals(i == 0 || i == 2 ? R.drawable.about_question : R.drawable.about_mehome,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Each click starts the matching screen, and getNextStartedActivity takes it off the
            // queue before the next row is tried.
            menu.performItemClick(menu.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A trip of n records 10 s apart from start near Shenzhen, driving at 20 knots to the north-east. */
    private void importTrip(String start, int n) {
        // For start "2024050209" and n = 120, i/6 gives minutes 0..19 and i%6*10 gives seconds
        // 0..50, so the last record is 09:19:50. Position 2232.0000 N, 11403.0000 E reads as
        // 22.53333, 114.05000, and each record moves 0.01 minute in both directions.
        StringBuilder trace = new StringBuilder();
        for (int i = 0; i < n; i++) {
            trace.append(String.format(Locale.US, "%s%02d%02d,%.4f,N,%.4f,E,20.0!", start, i / 6, i % 6 * 10,
                    2232 + i * 0.01, 11403 + i * 0.01));
        }
        // Stores the trip as a NotesDataHelper row, with its raw trace in preferences under the
        // trip's start time.
        GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(app), trace, new NotesDataHelper(app));
    }

    @Test
    public void tripsTabListsTripsOpensDetailAndDeletes() throws Exception {
        importTrip("2024050108", 60);
        importTrip("2024050209", 120);
        Activity main = openTab(R.id.tab_trace);
        final ListView trips = main.findViewById(R.id.lv_tab);
        // Two imports give two trips. The May 2 trip lists first, so rows are ordered newest
        // first.
        assertEquals(2, trips.getAdapter().getCount());
        // Distance fills in after the row is drawn, so both rows are polled until it is non-empty.
        StandIns.waitFor(() -> !text(trips.getChildAt(0), R.id.tv_kilometers).isEmpty()
                && !text(trips.getChildAt(1), R.id.tv_kilometers).isEmpty());
        View newest = trips.getChildAt(0);
        assertEquals("05/02/2024", text(newest, R.id.gpsTime));
        // About 19 minutes 50 seconds of records is shown as "19min".
        assertEquals("19min", text(newest, R.id.tv_spend));
        assertEquals("3.01km", text(newest, R.id.tv_kilometers));
        assertEquals("9.18km/h", text(newest, R.id.tv_avg));
        assertEquals("05/01/2024", text(trips.getChildAt(1), R.id.gpsTime));

        newest.findViewById(R.id.map_en).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The start extra is the first record, 2232 N 11403 E, converted to decimal degrees.
        assertEquals("Point 22.53333,114.05000", intent.getStringExtra("start"));
        Activity detail = Robolectric.buildActivity(activity_detailed_trace.class, intent).setup().get();
        assertEquals(text(newest, R.id.tv_kilometers), text(detail.getWindow().getDecorView(), R.id.table_licheng));
        assertEquals(text(newest, R.id.tv_avg), text(detail.getWindow().getDecorView(), R.id.table_average_speed));

        // Read before deleting, because row 0 will then be reused for the older trip.
        String older = text(trips.getChildAt(1), R.id.tv_kilometers);
        ((SwipeLayout) newest.findViewById(R.id.swip)).open(true);
        newest.findViewById(R.id.delLy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, trips.getAdapter().getCount());
        assertEquals(older, text(trips.getChildAt(0), R.id.tv_kilometers));
        // Deletion removes both the database row and the preference that holds that trip's trace.
        assertEquals(1, DatabaseUtils.queryNumEntries(new NotesDataHelper(app).getReadableDatabase(), NotesDataHelper.TABLE));
        assertNull(new PreferencesUtil(app).getString("20240502090000", null));
    }

    @Test
    public void recycledTripRowShowsOnlyTheTripItNowHolds() throws Exception {
        importTrip("2024050108", 60);
        importTrip("2024050209", 120);
        // Builds the adapter straight on the stored notes, with no activity, so one row view can
        // be reused by hand.
        List<NewNotesNodatabase> list = new NotesDataHelper(app).getAllNotes();
        LvGspAdapter adapter = new LvGspAdapter(app, list);
        final View row = adapter.getView(0, null, null);
        StandIns.waitFor(() -> !text(row, R.id.tv_kilometers).isEmpty());
        // Reusing the row for position 1 must clear the old distance rather than keep showing trip
        // 0's value.
        adapter.getView(1, row, null);
        assertEquals("", text(row, R.id.tv_kilometers));
        // back to the newer trip before the older one's route is loaded
        adapter.getView(0, row, null);
        // Waits for trip 1's distance load to finish. The sleep and idle let its posted UI update
        // run against the row.
        StandIns.waitFor(() -> list.get(1).getDistance() != null);
        Thread.sleep(200); // its result posted to the main thread
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The late result for trip 1 must not overwrite the row, which now holds trip 0.
        assertEquals("3.01km", text(row, R.id.tv_kilometers));

        ((SwipeLayout) row.findViewById(R.id.swip)).open(true);
        // Opening the swipe marks the delete state on the trip the row now holds, not on trip 1.
        assertFalse(list.get(1).isOpenDelete());
    }
}
