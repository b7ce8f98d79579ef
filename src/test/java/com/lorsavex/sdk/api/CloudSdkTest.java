/*
 * Drives CloudOpenAPI and its players through the calls an app makes. It covers login through
 * startCloudService, record segment lists and downloads backed by text files in a temporary web
 * data folder, and live, record and mobile players. An offline run checks that calls report errors
 * instead of crashing, and a last test covers the player view's layout. Results arriving on other
 * threads are caught in the events list or the one-slot result array by the small listener classes
 * at the end, and tests wait on them with waitFor. CloudOpenAPI is one shared instance, so
 * stopService ends the cloud service after every test; the web data folder is static and set up
 * once, on first use.
 */
package com.lorsavex.sdk.api;

import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioRecord;
import android.os.Parcel;
import android.view.ViewGroup;

import com.lanbetro.tv.Carcam.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera-cloud SDK as its callers use it, on the native stand-in (stubs/topvdn) and the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkTest {
    /**
     * Static so that the web server started for it serves every test in the run.
     */
    private static File webData;
    private final CloudOpenAPI api = CloudOpenAPI.getInstance();
    /**
     * Callback names in arrival order, filled by Playing, Callback, Client and inline listeners.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One slot for an asynchronous result: a snapshot path, an Integer error code or a connection
     * token; tests reset it to null before reuse.
     */
    private final Object[] result = new Object[1];

    @After
    public void stopService() {
        // Runs even after a failure, so a session never carries into the next test.
        api.stopCloudService();
    }

    @Test
    public void cloudService() throws Exception {
        final List<ICloudOpenAPI.CloudMessage> messages = new ArrayList<>();
        api.setCloudMessageCallbackListener(messages::add);
        // online holds the ids passed to onUserOnline; the first equals the user token.
        String[] online = login("app1", "user1");
        waitFor(() -> !messages.isEmpty());
        assertEquals(ICloudOpenAPI.MSG_CONNECTION_ACCEPTED, messages.get(0).Name);
        assertEquals(api.getUserToken(), online[0]);
        // The user token begins with the user and the app, each followed by a dot.
        assertTrue(api.getUserToken().startsWith("user1.app1."));
        assertTrue(api.isOnline());
        assertTrue(api.getDeviceAccessToken("cam1").startsWith("cam1."));
        assertEquals(ICloudOpenAPI.DEVICE_STATUS_PREPARED, api.getDeviceStatus("cam1"));
        assertTrue(api.getPlatformVersion().contains("CLOUD V"));
        // Stopping inside the test lets the offline state be checked; stopService repeats the call
        // afterwards.
        api.stopCloudService();
        assertFalse(api.isOnline());
        assertEquals(ICloudOpenAPI.DEVICE_STATUS_OFFLINE, api.getDeviceStatus("cam1"));
    }

    @Test
    public void records() throws Exception {
        login("app1", "user1");
        File cameras = new File(webData(), "cameras");
        cameras.mkdirs();
        // One segment per line as from,to; nothing covers 2400 to 3000.
        Files.write(new File(cameras, "cam1").toPath(), "0,600\n600,1200\n1200,1800\n1800,2400\n3000,3600\n".getBytes("UTF-8"));
        // Segments overlapping 1000–2300 are kept whole: 600–1200, 1200–1800 and 1800–2400; 0–600
        // ends too early and 3000–3600 starts too late.
        RecordSection section = recordList("cam1", 1000, 2300);
        assertEquals("cam1", section.cid);
        assertEquals(3, section.videos.size());
        assertEquals(600, section.videos.get(0).from);
        assertEquals(2400, section.videos.get(2).to);
        // The base URL is used as given, with API/cameras/<cid>/images and the timestamp appended.
        assertEquals("http://host/API/cameras/cam1/images?timestamp=1234",
                api.getRecordSnapshotByTimestamp("cam1", "http://host/", 1234));
        File saved = File.createTempFile("record", ".mp4");
        // The downloaded file holds the section's JSON for the same range.
        api.startDownloadRecord("cam1", 1000, 2300, saved.getPath());
        assertEquals(section.toGson(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        File other = File.createTempFile("record", ".mp4");
        api.startDownloadRecord("cam1", 3000, 3600, other.getPath());
        // Waits for the file to be written before reading it.
        waitFor(() -> other.length() > 0);
        assertEquals("{\"cid\":\"cam1\",\"videos\":[{\"from\":3000,\"to\":3600}]}",
                new String(Files.readAllBytes(other.toPath()), "UTF-8"));
        // A camera whose data is an HTML page gives a null section, not an exception.
        Files.write(new File(cameras, "cam2.html").toPath(), "<html>busy</html>".getBytes("UTF-8"));
        assertNull(recordList("cam2", 1000, 2300));
    }

    @Test
    public void players() throws Exception {
        // Makes sure the web server is running before the players start.
        webData();
        login("app1", "user1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView view = new VideoPlayerView(activity);
        activity.setContentView(view);

        // A new view starts with a live player.
        ILivePlayer live = (ILivePlayer) view.getPlayer();
        live.setOnPlayingListener(new Playing());
        live.play("cam1");
        waitFor(() -> events.contains("living"));
        assertEquals(ICloudOpenAPI.DEVICE_STATUS_LIVING, api.getDeviceStatus("cam1"));
        live.stop();
        waitFor(() -> events.contains("stopped"));
        // The whole callback order for one live session, with nothing else recorded in between.
        assertEquals(Arrays.asList("preparing", "connecting", "living", "stoping", "stopped"), events);

        // Type 2 swaps in a record player.
        view.setPlayerType(2);
        IRecordPlayer record = (IRecordPlayer) view.getPlayer();
        record.setOnPreparedListener(time -> events.add("prepared"));
        record.play("cam1", 1000, 2300);
        waitFor(() -> events.contains("prepared"));
        assertTrue(record.seek(1060));
        // Position is in milliseconds from the start of the range: a seek to 1060 from 1000 reads
        // as 60 s.
        assertEquals(60, record.getPosition() / 1000);
        record.pause();
        // Pause runs on the work thread, so the position is read only after that thread has caught
        // up; two reads 100 ms apart must then match.
        workThreadDone();
        int paused = record.getPosition();
        Thread.sleep(100);
        assertEquals(paused, record.getPosition());
        record.resume();
        workThreadDone();
        // 100 ms after resume the position must have moved on.
        Thread.sleep(100);
        assertTrue(record.getPosition() > paused);
        File dir = Files.createTempDirectory("snap").toFile();
        record.snapshot(dir.getPath(), "shot", new Snapshot());
        waitFor(() -> result[0] != null);
        // .jpg is appended to the given name and the full path is handed back.
        assertEquals(new File(dir, "shot.jpg").getPath(), result[0]);
        assertTrue(new File(dir, "shot.jpg").length() > 0);
        record.setOnCompletedListener(() -> events.add("completed"));
        // One second before the end of the range, so playback soon reaches the end and completes.
        assertTrue(record.seek(2299));
        waitFor(() -> events.contains("completed"));
        record.stop();

        MobileLivePlayer mobile = MobileLivePlayer.getInstance(activity);
        // Cleared so the wait below sees the token, not the snapshot path.
        result[0] = null;
        mobile.getConnectionToken(new Callback());
        waitFor(() -> result[0] != null);
        // A token issued by getConnectionToken is accepted, unlike the plain camera id in
        // connectClientRefusesATokenThePlatformDidNotMake.
        mobile.connectClient((String) result[0], new Client());
        waitFor(() -> events.contains("connectted"));
        mobile.disconnect();
    }

    /** Without the platform every job reports its error path. */
    @Test
    public void offline() throws Exception {
        webData();
        // With an empty app id, login fails and only onUserOffline is reported.
        api.startCloudService("", "key", "user1", "", new Online() {
            @Override
            public void onUserOffline() {
                events.add("offline");
            }
        });
        waitFor(() -> events.contains("offline"));
        assertFalse(api.isOnline());
        assertEquals("", api.getUserToken());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on a background thread is recorded as crash in events, so the final
        // assert catches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> events.add("crash " + e));
        // Only needs to return without a crash; the target path is never checked.
        api.startDownloadRecord("cam1", 1000, 2400, "unused");
        assertNull(recordList("cam1", 1000, 2300));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IRecordPlayer record = new RecordPlayer(activity);
        // Without the platform the record player reports error type 1.
        record.setOnErrorListener((type, extra) -> events.add("record error " + type));
        record.play("cam1", 1000, 2400);
        waitFor(() -> events.contains("record error 1"));
        ILivePlayer live = (ILivePlayer) new VideoPlayerView(activity).getPlayer();
        live.setOnPlayingListener(new Playing());
        live.play("cam1");
        // The live player reports type -1 together with its message text.
        waitFor(() -> events.contains("error -1 连接失败"));

        MobileLivePlayer mobile = MobileLivePlayer.getInstance(activity);
        mobile.getConnectionToken(new Callback());
        waitFor(() -> events.contains("no token"));
        mobile.disconnect();
        // Restored before the assert, so a failure does not leave the crash recorder installed for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertFalse(events.toString(), events.toString().contains("crash"));
    }

    /**
     * The NoMicrophone shadow applies to this test only.
     */
    @Test
    @Config(shadows = NoMicrophone.class)
    public void talkWithoutMicrophoneLeavesTheWorkThreadFree() throws Exception {
        login("app1", "user1");
        ILivePlayer live = (ILivePlayer) new VideoPlayerView(Robolectric.buildActivity(Activity.class).setup().get()).getPlayer();
        live.setOnPlayingListener(new Playing());
        // Talk starts before play; with the microphone failing, play must still reach living,
        // which needs the work thread.
        live.startTalk();
        live.play("cam1");
        waitFor(() -> events.contains("living"));
    }

    @Test
    public void connectClientRefusesATokenThePlatformDidNotMake() throws Exception {
        login("app1", "user1");
        MobileLivePlayer mobile = MobileLivePlayer.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // cam1 is a camera id, not a token from getConnectionToken, so the connection must fail.
        mobile.connectClient("cam1", new Client());
        waitFor(() -> events.contains("fail"));
        mobile.disconnect();
    }

    @Test
    public void fullScreenAndRatio() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView view = new VideoPlayerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(640, 480));
        // Layout happens only once the main looper has run.
        ShadowLooper.idleMainLooper();
        // The minimum width follows the 640 px width set on the view.
        assertEquals(640, view.getMinWidth());
        view.setFullScreen(true);
        // -1 is MATCH_PARENT: full screen widens the view to its parent.
        assertEquals(-1, view.getLayoutParams().width);
        view.setFullScreen(false);
        // Leaving full screen restores the 480 px height.
        assertEquals(480, view.getLayoutParams().height);
        view.setScreenType(2);
        ShadowLooper.idleMainLooper();
        // The child is 360 high at 640 wide, a 16:9 box.
        assertEquals(360, view.getChildAt(0).getHeight());
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Removing and re-adding the view must keep that ratio.
        parent.addView(view);
        ShadowLooper.idleMainLooper();
        assertEquals(360, view.getChildAt(0).getHeight());

        VideoPlayerView square = new VideoPlayerView(activity);
        activity.setContentView(square, new ViewGroup.LayoutParams(480, 480));
        ShadowLooper.idleMainLooper();
        // In a square 480 px box the child takes the full width.
        assertEquals(480, square.getChildAt(0).getWidth());
    }

    private String[] login(String app, String user) throws Exception {
        final String[][] online = new String[1][];
        api.startCloudService(app, "key", user, "", new Online() {
            @Override
            public void onUserOnline(String... srcID) {
                // Any call ends the wait: varargs gives an empty array, never null, when no id is
                // passed.
                online[0] = srcID;
            }
        });
        waitFor(() -> online[0] != null);
        return online[0];
    }

    /** The web stand-in's data folder; the stand-in starts on first use. */
    private static File webData() throws Exception {
        if (webData == null) {
            webData = Files.createTempDirectory("web").toFile();
            StandIns.web(webData);
        }
        return webData;
    }

    private RecordSection recordList(String cid, long from, long to) throws Exception {
        webData();
        // The listener may deliver null, so the "none" sentinel tells an answer still pending
        // apart from a null section.
        final Object[] section = {"none"};
        api.getRecordSegmentList(cid, from, to, recordSection -> section[0] = recordSection);
        waitFor(() -> !"none".equals(section[0]));
        return (RecordSection) section[0];
    }

    /** A microphone that cannot be opened, as without the record permission: the recorder stays uninitialized. */
    @Implements(AudioRecord.class)
    public static class NoMicrophone {
        /**
         * Robolectric matches shadow methods by name and parameter types, so this list must match
         * AudioRecord's native_setup on the SDK the test runs at.
         */
        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int bufferSize, int[] session, Parcel attribution, long nativeRecord, int maxHistoryMs, int halFlags) {
            // ERROR makes the AudioRecord construction end uninitialized.
            return AudioRecord.ERROR;
        }
    }

    /** Pause and resume run on the SDK's work thread: waits until the tasks queued there have run. */
    private static void workThreadDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        WorkThreadScanner.getInstance().executeTask(done::countDown);
        // Ten seconds at most, so a stuck work thread fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Both callbacks do nothing, so anonymous subclasses override only the one they wait for.
     */
    private static class Online implements ICloudOpenAPI.onlineLoginStatesChangeListener {
        @Override
        public void onUserOnline(String... srcID) {
        }

        @Override
        public void onUserOffline() {
        }
    }

    /**
     * Records each live-player callback by name, with the spellings the tests look for.
     */
    private class Playing implements ICommonLivePlayer.OnPlayingListener {
        public void onPreparing() { events.add("preparing"); }
        public void onConnecting() { events.add("connecting"); }
        public void onLiving(long time) { events.add("living"); }
        public void onStoping() { events.add("stoping"); }
        public void onStopped() { events.add("stopped"); }
        public void onDeviceOffline() { events.add("device offline"); }
        public void onError(int type, String extra) { events.add("error " + type + " " + extra); }
    }

    private class Snapshot implements IPlayer.OnSnapshotListener {
        public void onSnapshotSuccess(String path) { result[0] = path; }
        /**
         * An Integer code lands in result, so a failed snapshot makes the path assert fail instead
         * of timing out.
         */
        public void onSnapshotFail(int errorCode) { result[0] = errorCode; }
    }

    private class Callback implements CallBackListener<String> {
        public void onSuccess(String token) { result[0] = token; }
        /**
         * The only sign of a missing token; onSuccess writes to result instead.
         */
        public void onError() { events.add("no token"); }
    }

    private class Client implements IMobileLivePlayer.ConnectClientListener {
        public void onConnectted(long time) { events.add("connectted"); }
        /**
         * Reported when connectClient rejects its token.
         */
        public void onFail() { events.add("fail"); }
    }
}
