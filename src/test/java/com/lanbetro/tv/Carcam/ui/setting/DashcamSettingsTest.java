package com.lanbetro.tv.Carcam.ui.setting;

import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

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
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

/** The TF card, collision sensitivity and voice language screens and the dashcam link, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashcamSettingsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static final long CARD = 1L << 30;
    private static File sd;
    private static int[] ports;
    private Application app;
    private ServiceController<TCPCommService> service;
    /**
     * Subscribers and screens that a test opens are collected here so tearDown can release them,
     * keeping one test's registrations out of the next.
     */
    private final List<Object> subscribers = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Collects the text of every BusEvent posted, and a subscriber's exception as "exception". */
    public static class Events {
        public final List<String> texts = new CopyOnWriteArrayList<>();

        /**
         * EventBus calls onEvent by the posted type. It posts a SubscriberExceptionEvent when a
         * subscriber throws, so the word exception in texts means some handler failed.
         */
        public void onEvent(BusEvent event) {
            texts.add(event.getText());
        }

        public void onEvent(SubscriberExceptionEvent event) {
            texts.add("exception");
        }
    }

    @BeforeClass
    public static void startDevice() throws Exception {
        sd = tmp.newFolder("sd");
        Files.write(new File(sd, "device.properties").toPath(), ("cardsize=" + CARD + "\n").getBytes());
        ports = StandIns.device(sd);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives each test, so it starts false until a service links
        // again.
        Constant.CarRecordContant.bConnected = false;
        VLCApplication.getInstrance().ip = "127.0.0.1:" + ports[0];
    }

    @After
    public void tearDown() {
        // Destroying screens and the service and unregistering subscribers stops one test's
        // screens and the shared EventBus from reacting to the next test's events.
        for (ActivityController<?> s : screens) s.destroy();
        if (service != null) service.destroy();
        for (Object s : subscribers) EventBus.getDefault().unregister(s);
    }

    /** Starts the real TCPCommService on the given port and lets bindService hand back its binder. */
    private void startService(int tcpPort) {
        // The service takes its port from tcp_port, so the preference must be written before
        // create.
        new PreferencesUtil(app).setString("tcp_port", String.valueOf(tcpPort));
        service = StandIns.bindTcpService(app).create();
    }

    private void connect(int tcpPort) throws InterruptedException {
        startService(tcpPort);
        // The service raises the static flag once it has linked to the port.
        waitFor(() -> Constant.CarRecordContant.bConnected);
    }

    private void connectToDevice() throws InterruptedException {
        connect(ports[1]);
        // The service stores hv after it hears from the device, and screens that check the
        // firmware read it, so connecting waits for it too.
        waitFor(() -> hv() != null);
    }

    private <T extends Activity> T open(Class<T> cls) {
        // setup brings the activity up to resumed and visible; keeping the controller lets
        // tearDown destroy it.
        ActivityController<T> screen = Robolectric.buildActivity(cls).setup();
        screens.add(screen);
        return screen.get();
    }

    private String hv() {
        // Firmware version as a four-digit string such as 0020, which the screens compare against
        // limits such as 0018.
        return app.getSharedPreferences("zzService", Context.MODE_PRIVATE).getString("hv", null);
    }

    private void setHv(String hv) {
        // commit writes synchronously, so the value is in place before the next tap reads it.
        app.getSharedPreferences("zzService", Context.MODE_PRIVATE).edit().putString("hv", hv).commit();
    }

    private static String row(ListView list, int i) {
        // Builds the row fresh from the adapter, so it reflects the adapter's current data even
        // before the list redraws.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.capactiy)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads a text view of the dialog shown last, and fails with a null pointer if no dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void put(String path, int bytes) throws Exception {
        Files.write(new File(sd, path).toPath(), new byte[bytes]);
    }

    private static String ini() {
        try {
            return new String(Files.readAllBytes(new File(sd, "system.ini").toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long used() throws Exception {
        // Every regular file under the SD folder counts, including device.properties and
        // system.ini, and the free-space row is checked against this total.
        return Files.walk(sd.toPath()).filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
    }

    @Test
    public void tfCardManagerShowsErasesAndFormats() throws Exception {
        // One file per category: a 2 KiB normal video, a 3 KiB event video and a 1 KiB photo,
        // shown in rows 0, 1 and 2 as 2.00KB, 3.00KB and 1.00KB.
        put("DCIM/Normal/20240101120000.MP4", 2048);
        put("DCIM/Event/20240101120100A.MP4", 3072);
        put("DCIM/Photo/20240101120100.JPG", 1024);
        connectToDevice();
        activity_TF_manager tf = open(activity_TF_manager.class);
        ListView sum = tf.findViewById(R.id.sum), category = tf.findViewById(R.id.category);
        // Sizes arrive from the device after the screen opens, so the test waits for the event row
        // first.
        waitFor(() -> row(category, 1).equals("3.00KB"));
        assertEquals("2.00KB", row(category, 0));
        assertEquals("1.00KB", row(category, 2));
        assertEquals("1.00GB", row(sum, 0));
        // Free space is the card size less every file's bytes, formatted the way the screen
        // formats it: for example, 1 GiB less about 6 KiB.
        assertEquals(FileUtils.FormetFileSize(CARD - used()), row(sum, 1));

        String[] folders = {"DCIM/Normal", "DCIM/Event", "DCIM/Photo"};
        for (int i = 0; i < 3; i++) {
            final int pos = i;
            // Tapping a category opens a confirm dialog, and dialog_btn_1 confirms. The matching
            // folder on the card must then be empty and its row must read 0B; pos is final for the
            // lambda.
            category.performItemClick(null, pos, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
            waitFor(() -> new File(sd, folders[pos]).list().length == 0 && row(category, pos).equals("0B"));
        }

        // A fresh file before formatting shows that the format really clears the card, rather than
        // leaving the earlier empty state.
        put("DCIM/Normal/20240101130000.MP4", 4096);
        ((ListView) tf.findViewById(R.id.formate)).performItemClick(null, 0, 0);
        assertEquals(tf.getString(R.string.Will_clear_TF), dialogText(R.id.dialog_login_tv_2));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
        String done = tf.getString(R.string.Go_formate_TF) + tf.getString(R.string.operation_success);
        // The result dialog joins the operation's name with the success text.
        waitFor(() -> done.equals(dialogText(R.id.dialog_login_tv_1)));
        assertEquals(0, new File(sd, "DCIM/Normal").list().length);
        waitFor(() -> row(category, 0).equals("0B"));
    }

    @Test
    public void tfCardManagerRefusesWhenDisconnectedOrOnOldFirmware() throws Exception {
        // No one listens on a fresh free port, so the service starts but never links and the
        // screens see the device as disconnected.
        startService(StandIns.freePort());
        activity_TF_manager tf = open(activity_TF_manager.class);
        ListView category = tf.findViewById(R.id.category), format = tf.findViewById(R.id.formate);
        category.performItemClick(null, 0, 0);
        assertEquals(tf.getString(R.string.DisConnect_Carcam), dialogText(R.id.dialog_login_tv_1));
        ShadowDialog.getLatestDialog().dismiss();
        format.performItemClick(null, 0, 0);
        assertEquals(tf.getString(R.string.DisConnect_Carcam), dialogText(R.id.dialog_login_tv_1));
        ShadowDialog.getLatestDialog().dismiss();

        // Connected by flag alone, with firmware 0017, formatting is refused with a toast and the
        // photo row opens nothing; at 0018 the photo row asks for confirmation.
        Constant.CarRecordContant.bConnected = true;
        setHv("0017");
        format.performItemClick(null, 0, 0);
        assertEquals("您固件版本过低", ShadowToast.getTextOfLatestToast());
        category.performItemClick(null, 2, 0);
        // The latest dialog is still the one dismissed above, so isShowing false means the tap
        // opened no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        setHv("0018");
        category.performItemClick(null, 2, 0);
        assertEquals(tf.getString(R.string.will_delete_photos), dialogText(R.id.dialog_login_tv_2));
    }

    @Test
    public void collisionSensitivitySendsTheLevelAndMovesTheMark() throws Exception {
        connectToDevice();
        // A stored level of 12 marks medium before any tap.
        new PreferencesUtil(app).setString("gensor_level", "12");
        activity_impact_sensible screen = open(activity_impact_sensible.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_medium).getVisibility());

        screen.findViewById(R.id.container_high).performClick();
        waitFor(() -> screen.findViewById(R.id.iv_high).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_medium).getVisibility());
        assertEquals(screen.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ini().contains("gensor_level=8"));

        screen.findViewById(R.id.container_shutdown).performClick();
        waitFor(() -> screen.findViewById(R.id.iv_shutdown).getVisibility() == View.VISIBLE);
        assertTrue(ini().contains("gensor_level=254"));
        // A freshly opened screen also marks shutdown, so the choice outlives the screen that made
        // it.
        assertEquals(View.VISIBLE, open(activity_impact_sensible.class).findViewById(R.id.iv_shutdown).getVisibility());
    }

    @Test
    public void tapsBeforeTheServiceBindsAFailedLevelWithNoneStoredAndClosingTheScreens() {
        // bindService fails, so the screens run without a service, and taps must still not crash.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TCPCommService.class));
        Events events = new Events();
        EventBus.getDefault().register(events);
        subscribers.add(events);
        Constant.CarRecordContant.bConnected = true;
        setHv("0020");
        ActivityController<activity_impact_sensible> impact = Robolectric.buildActivity(activity_impact_sensible.class).setup();
        impact.get().findViewById(R.id.container_shutdown).performClick();
        // A failed reply with commandreply 0 is posted by hand. The screen shows set_fail and,
        // with no level stored, keeps the medium mark.
        BusEvent failed = new BusEvent("setfunc_gsensor_level_reply");
        failed.setField("commandreply", "0");
        EventBus.getDefault().post(failed);
        assertEquals(impact.get().getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, impact.get().findViewById(R.id.iv_medium).getVisibility());
        // No subscriber threw while handling the failed reply.
        assertFalse(events.texts.contains("exception"));

        ActivityController<activity_machine_language_setting> language = Robolectric.buildActivity(activity_machine_language_setting.class).setup();
        language.get().findViewById(R.id.container_English).performClick();
        // Each screen must unregister from EventBus on destroy, including a TF screen built only
        // to be destroyed.
        for (ActivityController<?> screen : Arrays.asList(impact, language, Robolectric.buildActivity(activity_TF_manager.class).setup())) {
            screen.destroy();
            assertFalse(EventBus.getDefault().isRegistered(screen.get()));
        }
    }

    @Test
    public void oldFirmwareSchemeAndDisconnectedNotices() throws Exception {
        startService(StandIns.freePort());
        // Under firmware 0015 the older scheme applies, where a stored 8 marks low rather than
        // high.
        setHv("0015");
        new PreferencesUtil(app).setString("gensor_level", "8");
        activity_impact_sensible impact = open(activity_impact_sensible.class);
        assertEquals(View.VISIBLE, impact.findViewById(R.id.iv_low).getVisibility());
        assertEquals(View.GONE, impact.findViewById(R.id.iv_high).getVisibility());
        impact.findViewById(R.id.container_high).performClick();
        // Not connected, the tap shows the connect-first dialog instead of sending anything.
        assertEquals(impact.getString(R.string.please_connect_machine), dialogText(R.id.error_dialog_msg));

        Constant.CarRecordContant.bConnected = true;
        impact.findViewById(R.id.container_shutdown).performClick();
        // Connected but still on 0015, choosing shutdown asks for a firmware update.
        assertEquals(impact.getString(R.string.please_update_hv), dialogText(R.id.error_dialog_msg));

        Constant.CarRecordContant.bConnected = false;
        activity_machine_language_setting language = open(activity_machine_language_setting.class);
        language.findViewById(R.id.container_English).performClick();
        assertEquals(language.getString(R.string.please_connect_machine), dialogText(R.id.error_dialog_msg));
    }

    @Test
    public void deviceVoiceLanguageSendsEachRow() throws Exception {
        connectToDevice();
        // A stored language of 1 marks English; the standard row sends 0 and the English row sends
        // 1, and each lands in system.ini as language.
        new PreferencesUtil(app).setString("language", "1");
        activity_machine_language_setting screen = open(activity_machine_language_setting.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.en_img).getVisibility());

        screen.findViewById(R.id.container_standard).performClick();
        waitFor(() -> screen.findViewById(R.id.cn_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.en_img).getVisibility());
        waitFor(() -> ini().contains("language=0"));
        // A new screen opens with the Chinese mark, so the choice was kept.
        assertEquals(View.VISIBLE, open(activity_machine_language_setting.class).findViewById(R.id.cn_img).getVisibility());

        screen.findViewById(R.id.container_English).performClick();
        waitFor(() -> screen.findViewById(R.id.en_img).getVisibility() == View.VISIBLE);
        waitFor(() -> ini().contains("language=1"));
    }

    @Test
    public void connectingStoresTheDeviceAndTheMacScreenShowsIt() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        subscribers.add(events);
        connectToDevice();
        waitFor(() -> events.texts.contains("wificonnected"));
        assertEquals("0020", hv());
        assertEquals("MC3", TCPCommService.ProductModel);
        activity_mac mac = Robolectric.buildActivity(activity_mac.class).setup().get();
        assertEquals("0A:1B:2C:3D:4E:5F", ((TextView) mac.findViewById(R.id.macTv)).getText().toString());

        // BackVideoSend posted on the bus gets not_back_video back through the link.
        EventBus.getDefault().post(new BusEvent("BackVideoSend"));
        waitFor(() -> events.texts.contains("not_back_video"));
    }

    @Test
    public void lostLinkClearsTheFlagAndTheTfScreenSaysSo() throws Exception {
        // A bare loopback socket with a backlog of 1 plays the device: the service connects, and
        // then the accepted link is closed.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(device.getLocalPort());
            activity_TF_manager tf = open(activity_TF_manager.class);
            device.accept().close();
            device.close(); // the service's reconnects are refused, so the link stays down while the test looks
            waitFor(() -> !Constant.CarRecordContant.bConnected && ShadowDialog.getLatestDialog() != null);
            assertEquals(tf.getString(R.string.DisConnect_Carcam), dialogText(R.id.dialog_login_tv_1));
        }
    }
}
