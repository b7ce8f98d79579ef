/*
 * Drives the device-setting and voice-setting screens under Robolectric, each test building a
 * screen and a bound TCPCommService through open(), which tearDown later destroys. connected()
 * starts StandIns.device once, keeping its two ports in a static field. It then points
 * VLCApplication's ip at the first port and the tcp_port preference at the second, and waits for
 * the static connected flag. Dashcam switches are checked twice, in the preferences and in
 * system.ini under the class's temporary folder. The hardware-decode switch is checked to change
 * only the phone's state. A test that calls open() with an unused port shows a dashcam switch held
 * back by a dialog while the phone switch still works.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.junit.After;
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
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MachineSettingTest {
    /**
     * A single folder serves the whole class; its root is handed to StandIns.device and read back
     * as system.ini by ini().
     */
    @ClassRule
    public static TemporaryFolder sd = new TemporaryFolder();
    /**
     * Null until the first connected() call; index 0 goes into VLCApplication's ip and index 1
     * into the tcp_port preference.
     */
    private static int[] ports;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtil prefs = new PreferencesUtil(app);

    private ServiceController<TCPCommService> service;
    private ActivityController<? extends Activity> screen;

    /**
     * Relies on open() having run in the test, since that is the only place both controllers are
     * assigned.
     */
    @After
    public void tearDown() {
        screen.destroy();
        service.destroy();
    }

    /** The screen, bound to the real TCPCommService, which connects to the dashcam stand-in if tcpPort is its port. */
    private ListView open(Class<? extends Activity> cls, int tcpPort) {
        // Written before the service is created, because the port the service connects to is taken
        // from this preference.
        prefs.setString("tcp_port", String.valueOf(tcpPort));
        // The flag is static, so it is cleared here; otherwise connected() could pass its wait on
        // a value left by an earlier test.
        Constant.CarRecordContant.bConnected = false;
        service = StandIns.bindTcpService(app).create();
        screen = Robolectric.buildActivity(cls).setup();
        return screen.get().findViewById(R.id.lv_machine_setting);
    }

    private ListView connected(Class<? extends Activity> cls) throws Exception {
        // StandIns.device is called only while ports is still null, so later tests reuse the same
        // device and folder.
        if (ports == null) ports = StandIns.device(sd.getRoot());
        VLCApplication.getInstrance().ip = "127.0.0.1:" + ports[0];
        ListView list = open(cls, ports[1]);
        waitFor(() -> Constant.CarRecordContant.bConnected);
        return list;
    }

    private static String ini() throws Exception {
        // Reads the device's whole system.ini as UTF-8 so the tests can look for "key=value"
        // substrings such as "connectauth=0".
        return new String(Files.readAllBytes(new File(sd.getRoot(), "system.ini").toPath()), "UTF-8");
    }

    private static ImageView switchOf(ListView list, int row) {
        // Idles the main looper first so pending list updates are applied; row is a child index,
        // which matches the data row only while all rows are on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(row).findViewById(R.id.switch_yanzheng);
    }

    private static int shown(ImageView view) {
        // Gives the resource id the drawable was built from, for comparison with
        // R.drawable.switch_on or switch_off.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deviceSettingsShowFlipAndReachTheDashcam() throws Exception {
        // Presets row 1 on and row 2 off, so each click below is expected to flip the value the
        // other way.
        prefs.setString("connectauth", "1");
        prefs.setString("snapshot_associate_video", "0");
        ListView list = connected(activity_machine_setting.class);
        assertEquals(4, list.getChildCount());
        assertEquals(R.drawable.switch_on, shown(switchOf(list, 1)));
        assertEquals(R.drawable.switch_off, shown(switchOf(list, 2)));

        // The new value is waited for rather than read at once; the last test shows connectauth
        // stays unset when no dashcam answers.
        switchOf(list, 1).performClick();
        waitFor(() -> "0".equals(prefs.getString("connectauth", null)));
        assertTrue(ini().contains("connectauth=0"));
        assertEquals(R.drawable.switch_off, shown(switchOf(list, 1)));
        switchOf(list, 2).performClick();
        waitFor(() -> "1".equals(prefs.getString("snapshot_associate_video", null)));
        assertTrue(ini().contains("snapshot_associate_video=1"));

        // hardware decoding stays on the phone
        switchOf(list, 3).performClick();
        // Read straight after the click with no wait, unlike the dashcam rows, and also checked in
        // the static VLCApplication.hwdecode.
        assertEquals("1", prefs.getString("hwdecode", null));
        assertEquals(R.drawable.switch_on, shown(switchOf(list, 3)));
        assertEquals(1, VLCApplication.hwdecode);
        assertFalse(ini().contains("hwdecode"));
    }

    @Test
    public void voiceSettingsFlipAllSixOnTheDashcam() throws Exception {
        // Keys are in row order, so the switch in row i must write keys[i].
        String[] keys = {"voice_gps", "voice_a_snapshot", "voice_g_snapshot", "voice_m_snapshot", "voice_parking", "voice_voicewakeup_snapshot"};
        ListView list = connected(activity_machine_voice_setting.class);
        assertEquals(6, list.getChildCount());
        // No value is preset, and each click is expected to turn its key on, giving "1" in both
        // the preferences and system.ini.
        for (int i = 0; i < 6; i++) {
            String key = keys[i];
            switchOf(list, i).performClick();
            waitFor(() -> "1".equals(prefs.getString(key, null)));
            assertTrue(ini().contains(key + "=1"));
            assertEquals(R.drawable.switch_on, shown(switchOf(list, i)));
        }
    }

    @Test
    public void dashcamSettingWaitsForTheDashcamButPhoneSettingDoesNot() throws Exception {
        // A free port has no listener, so the service never connects and bConnected stays false.
        ListView list = open(activity_machine_setting.class, StandIns.freePort());
        switchOf(list, 1).performClick();
        // The dashcam switch only raises a dialog; connectauth is still unset afterwards.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, prefs.getString("connectauth", null));
        switchOf(list, 3).performClick();
        assertEquals("1", prefs.getString("hwdecode", null));
    }
}
