/*
 * Starts the app from its manifest launcher and checks the device tab, offline and connected.
 * Class setup prepares the shared inputs once: an SD folder whose system.ini carries device
 * settings, served through StandIns.device, and a web folder whose hw/models.txt lists two models,
 * served through StandIns.web. setUp clears the static state in Constant, TCPCommService and
 * TabRecordDevice, points the app at the device's two ports and binds the TCP service without
 * starting it. connect then fakes a Wi-Fi link and creates the service, and the tab reacts through
 * its online label, the model pager and EventBus events. The last test calls JsonUtils.parseHwList
 * directly.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertArrayEquals;
import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

/** The launcher and its device tab, with the dashcam and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TabRecordDeviceTest {
    /**
     * Static because the class-level setup writes the SD and web folders into it before any
     * instance exists.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled in standIns: [0] is the HTTP port and [1] is the TCP port.
     */
    private static int[] device;
    private Application app;
    private ActivityController<? extends Activity> controller;
    private ServiceController<TCPCommService> service;

    @BeforeClass
    public static void standIns() throws Exception {
        File sd = tmp.newFolder("sd");
        // The ini values are later expected in preferences: language 1 and gensor_level 2.
        Files.write(new File(sd, "system.ini").toPath(), "[funcset]\nlanguage=1\ngensor_level=2\n".getBytes());
        device = StandIns.device(sd);
        File web = tmp.newFolder("web");
        new File(web, "hw").mkdirs();
        // Two models, with fields separated by ';'. Only the png icons and the English html pages
        // are written, so no Chinese page can be downloaded.
        Files.write(new File(web, "hw/models.txt").toPath(),
                "MC1/MC2;MC1/MC2 new;mc12.png;mc12_cn.html;mc12_en.html\nMC9;MC9;mc9.png;mc9_cn.html;mc9_en.html\n".getBytes());
        for (String f : new String[]{"mc12.png", "mc9.png", "mc12_en.html", "mc9_en.html"}) {
            Files.write(new File(web, "hw/" + f).toPath(), ("file " + f).getBytes());
        }
        StandIns.web(web);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static fields. Resetting them keeps one test's device data, videos or model
        // from steering the next test's pager.
        Constant.CarRecordContant.bConnected = false;
        Constant.CarRecordContant.mDeviceData = null;
        Constant.CarRecordContant.mVideoInfo.clear();
        TCPCommService.ProductModel = "unknow";
        TabRecordDevice.nCurItem = 0;
        VLCApplication.getInstrance().ip = "127.0.0.1:" + device[0];
        new PreferencesUtil(app).setString("tcp_port", String.valueOf(device[1]));
        // No active network at launch, so the tab does not fetch the model list unless a test sets
        // one.
        shadowOf(cm()).setActiveNetworkInfo(null);
        // bindService hands back the real service's binder; the service starts (and connects) in connect()
        service = StandIns.bindTcpService(app);
    }

    @After
    public void tearDown() {
        // The service is destroyed only if it was actually started, which happens only through
        // connect.
        if (TCPCommService.isTcpCommRunning()) service.destroy();
        if (controller != null) controller.destroy();
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Opens the manifest's launcher, as the README's start does. */
    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Uses the first activity that answers the launcher intent, so the test follows the
        // manifest rather than naming the class.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup();
        return controller.get();
    }

    /** Wi-Fi reported connected to the dashcam's network, then the real TCPCommService on the stand-in. */
    private void connect(Activity screen) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID the tab is expected to show once online.
        shadowOf(info).setSSID("CARCAM-7");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(info);
        // A connected Wi-Fi entry in addition to the SSID, since the app checks both.
        shadowOf(cm()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.create();
        // The label switching to the online string is the sign that the service reached the
        // device.
        waitFor(() -> text(screen, R.id.isonline).equals(app.getString(R.string.online)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ViewPager pager(Activity screen) {
        return screen.findViewById(R.id.viewpager_device);
    }

    @Test
    public void startsOfflineWithTheModelPagerAndHelp() throws Exception {
        Activity screen = launch();
        assertEquals(MainTabActivity.class, screen.getClass());
        assertEquals(app.getString(R.string.offline), text(screen, R.id.isonline));
        assertEquals(app.getString(R.string.sel_device), text(screen, R.id.device_ssid));
        assertEquals(View.VISIBLE, pager(screen).getVisibility());
        // With no cached or fetched list, the pager shows the 11 built-in model pages.
        assertEquals(11, pager(screen).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.help_parent).getVisibility());
        assertEquals(app.getString(R.string.connect_guide), text(screen, R.id.text_connect_guid));
    }

    @Test
    public void connectedShowsTheDashcamAndKeepsItsSettings() throws Exception {
        Activity screen = launch();
        connect(screen);
        assertEquals("CARCAM-7", text(screen, R.id.device_ssid));
        ImageView model = screen.findViewById(R.id.model_Image);
        assertEquals(View.VISIBLE, model.getVisibility());
        assertEquals(R.drawable.mc3, shadowOf(model.getDrawable()).getCreatedFromResId());
        // The model the device reports decides which built-in page is selected.
        assertEquals(1, pager(screen).getCurrentItem()); // the stand-in is an MC3, the second built-in page
        PreferencesUtil prefs = new PreferencesUtil(app);
        // The settings arrive after connecting, so the test polls until gensor_level is stored
        // before reading language.
        waitFor(() -> "2".equals(prefs.getString("gensor_level", null)));
        assertEquals("1", prefs.getString("language", null));
    }

    @Test
    public void refreshesTheModelsFromTheServer() throws Exception {
        // An active mobile network makes the launcher fetch the model list from the web folder.
        shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity screen = launch();
        File icon = new File(Constant.CarRecordContant.CONFIG_ICONPATH, "mc9.png");
        // Two lines in models.txt give two pages. The icon is then saved under CONFIG_ICONPATH.
        waitFor(() -> pager(screen).getAdapter().getCount() == 2 && icon.length() > 0);
        // The fetched list is cached in the GetHwList preference as JSON.
        assertTrue(new PreferencesUtil(app).getString("GetHwList", "").contains("\"objectName\":\"MC9\""));
        assertEquals("file mc9.png", new String(Files.readAllBytes(icon.toPath())));
        // the English help, the test's locale being en-US
        assertTrue(new File(Constant.CarRecordContant.CONFIG_ICONPATH, "mc12_en.html").exists());
        // Entry 1 is MC9, the second line of models.txt, and its local icon path points at the
        // downloaded file.
        assertEquals(icon.getPath(), Constant.CarRecordContant.mDeviceData.get(1).get_icon_local());
        // the guide opens the same English help
        File help = new File(Constant.CarRecordContant.CONFIG_ICONPATH, "mc9_en.html");
        waitFor(help::exists);
        Activity guide = Robolectric.buildActivity(Connect_Guid_Activity.class,
                new Intent(app, Connect_Guid_Activity.class).putExtra("currentIndex", 1)).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // The guide's content root holds the WebView as its second child, loaded from the local
        // file.
        assertEquals("file://" + help.getPath(), shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void tapsOpenTheGuideWifiSettingsAndTheLiveView() throws Exception {
        Activity screen = launch();
        // The guide receives the page index as currentIndex, 3 here.
        pager(screen).setCurrentItem(3);
        screen.findViewById(R.id.help_parent).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Connect_Guid_Activity.class.getName(), guide.getComponent().getClassName());
        assertEquals(3, guide.getIntExtra("currentIndex", -1));
        screen.findViewById(R.id.isonline).performClick();
        // While offline, tapping the label opens the system Wi-Fi settings.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        connect(screen);
        File normal = new File(tmp.getRoot(), "sd/DCIM/Normal");
        // Two recordings, with the 094000 file named later.
        Files.write(new File(normal, "20240105093000.MP4").toPath(), new byte[]{1, 2});
        Files.write(new File(normal, "20240105094000.MP4").toPath(), new byte[]{3, 4, 5});
        // Once online, the same label opens the live view instead.
        screen.findViewById(R.id.isonline).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(IjkVideoActivity.class.getName(), live.getComponent().getClassName());
        // the live view plays what the dashcam holds: the stand-in's newest recording
        ViewGroup content = Robolectric.buildActivity(IjkVideoActivity.class, live).setup().get().findViewById(android.R.id.content);
        HttpURLConnection stream = (HttpURLConnection) new URL(
                shadowOf((VideoView) content.getChildAt(0)).getVideoURIString()).openConnection();
        assertEquals(200, stream.getResponseCode());
        // The stream's bytes are those of the later-named file, {3, 4, 5}.
        assertArrayEquals(new byte[]{3, 4, 5}, stream.getInputStream().readAllBytes());

        // A video marked running in the shared list makes a pager tap ask first instead of opening
        // the player.
        VideoInfo running = new VideoInfo("http://127.0.0.1/DCIM/Normal/A.MP4", 1);
        running.isRunning = true;
        Constant.CarRecordContant.mVideoInfo.add(running);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point count as a tap on the pager.
        pager(screen).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager(screen).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // Choosing the second button clears the running flag and then opens the live view.
        prompt.findViewById(R.id.error_dialog_btn_2).performClick();
        assertFalse(running.isRunning);
        assertEquals(IjkVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachedListKeepsKnownModelsAndTheReportedModelPicksItsPage() throws Exception {
        StringBuilder list = new StringBuilder("[");
        // A cached list whose icons point at remote URLs never downloaded, so pages rely on
        // bundled pictures.
        for (String m : new String[]{"MC1/MC2", "MC5S", "X9", "MK2", "MC4"}) { // icons not downloaded yet
            list.append(list.length() > 1 ? "," : "").append("{\"objectName\":\"").append(m).append("\",\"name\":\"")
                    .append(m).append("\",\"icon\":\"http://h/").append(m.replace('/', '-')).append(".png\"}");
        }
        new PreferencesUtil(app).setString("GetHwList", list + "]");
        Activity screen = launch();
        // Five cached models give four pages, because X9 has no bundled picture.
        assertEquals(4, pager(screen).getAdapter().getCount()); // X9 has no bundled picture
        // MC5S, the second kept entry, uses the bundled mc5 drawable as its local icon.
        assertEquals("drawable://" + R.drawable.mc5, Constant.CarRecordContant.mDeviceData.get(1).get_icon_local());
        EventBus.getDefault().post(new BusEvent("DownDevicePicFinish")); // a download done, the list rebuilt
        // Rebuilding the list after a download event must keep the same four pages.
        assertEquals(4, pager(screen).getAdapter().getCount());

        TCPCommService.ProductModel = "MC5X";
        BusEvent info = new BusEvent("got_sys_info");
        info.setField("model", "MC5X");
        EventBus.getDefault().post(info);
        // The reported model comes from TCPCommService.ProductModel. MC5X picks page 1 because it
        // contains "mc5".
        assertEquals(1, pager(screen).getCurrentItem()); // "mc5" of MC5S is in MC5X
        TCPCommService.ProductModel = "mc2";
        EventBus.getDefault().post(info);
        // Lower-case "mc2" still matches the MC1/MC2 page at index 0.
        assertEquals(0, pager(screen).getCurrentItem()); // either half of MC1/MC2
    }

    @Test
    public void unusableModelListsAreRefused() {
        // An empty array and an HTML body are both rejected, and mDeviceData stays null.
        assertFalse(JsonUtils.parseHwList("[]"));
        assertFalse(JsonUtils.parseHwList("<html>busy</html>"));
        assertEquals(null, Constant.CarRecordContant.mDeviceData);
        assertTrue(JsonUtils.parseHwList("[{\"objectName\":\"MC3\",\"icon\":\"http://h/x/mc3.png\"}]"));
        // The local icon is CONFIG_ICONPATH plus the last segment of the icon URL, here mc3.png.
        assertEquals(Constant.CarRecordContant.CONFIG_ICONPATH + "mc3.png",
                Constant.CarRecordContant.mDeviceData.get(0).get_icon_local());
    }
}
