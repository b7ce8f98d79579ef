/*
 * Runs the share screens against the local web service that StandIns.web starts over a shared
 * temporary data folder, signing users in by writing preferences. The static helpers talk to the
 * same service over HTTP to add shares and read back a user's list. The tests can then check what
 * a screen uploaded or deleted. The shares outlive each test, so every test uses its own uid.
 * photo() builds a minimal JPEG carrying a GPS record, field() reads private state by reflection,
 * and loadMore() calls the refresh listener directly.
 */
package com.lanbetro.tv.Carcam.ui.share;

import static com.lanbetro.tv.Carcam.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.lanbetro.tv.Carcam.ui.tab.MainTabActivity;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

/** The share screens against the web stand-in, signed in by preference. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    /**
     * Created once per JVM with StandIns.web started over it; later tests reuse the same service
     * and the shares earlier tests left there.
     */
    static File data;

    @Before
    public void setUp() throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("web").toFile();
            // Two share types, ids 2 and 3; the theme-list and detail tests use other type ids
            // that this file does not name.
            Files.write(new File(data, "share_types").toPath(), "2,Street view\n3,Accident\n".getBytes("UTF-8"));
            StandIns.web(data);
        }
    }

    static void signIn(String uid) {
        PreferencesUtil p = new PreferencesUtil(RuntimeEnvironment.getApplication());
        p.setString("userid", uid);
        p.setString("userphone", "13800000000");
    }

    static String http(String path, String form) throws Exception {
        // The made-up host is reached through the JVM's HTTP proxy settings, as the error-page
        // test shows by swapping http.proxyPort.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.share.example/share/" + path).openConnection();
        // A non-null form makes this a POST with the form as body; null leaves it a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so a failed call fails the test instead of
        // returning a body.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    static List<SquareEntity> shares(String query) throws Exception {
        // Parses the reply to a list query such as "my?uid=u1" and returns the entities in
        // data.list.
        return JSON.parseObject(http(query, null), SquareListResult.class).getData().list;
    }

    static void addShare(String uid, String type, String url, String desc) throws Exception {
        // Only url and desc are URL-encoded, so uid and type must already be form-safe; every
        // share gets the same map point, longitude first.
        http("add", "uid=" + uid + "&type=" + type + "&url=" + URLEncoder.encode(url, "UTF-8") + "&desc="
                + URLEncoder.encode(desc, "UTF-8") + "&mapimage=121.4743,31.2323");
    }

    /** A dashcam photo with its GPS record in the 0xFFEF segment, as GpsUtils.extractGpsFromFile reads it. */
    static File photo() throws Exception {
        byte[] gps = "20240101120000,3113.9400,N,12128.4600,E,0".getBytes("UTF-8");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // SOI marker, then an 0xFFEF segment whose two-byte big-endian length counts itself, so 41
        // bytes of GPS text give 43; the zero high byte holds only while the text stays under 254
        // bytes.
        jpg.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xEF, 0, (byte) (gps.length + 2)});
        jpg.write(gps);
        // EOI marker ends the image right after the GPS segment.
        jpg.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        File f = File.createTempFile("IMG", ".jpg");
        Files.write(f.toPath(), jpg.toByteArray());
        return f;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void sharesPhotoWithTypeDescriptionAddressAndMapPoint() throws Exception {
        signIn("u1");
        File photo = photo();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", photo.getPath())).setup().get();
        // The address is filled in after the screen is set up, so it is polled rather than read
        // once.
        waitFor(() -> addressOf(share) != null);

        share.findViewById(R.id.moretv).performClick();
        // The intent ShareActivity started is fed to a real activity_vlook_select, so the picker
        // runs with what the share screen sent.
        Intent pick = shadowOf(share).getNextStartedActivity();
        activity_vlook_select select = Robolectric.buildActivity(activity_vlook_select.class, pick).setup().get();
        ListView types = select.findViewById(R.id.listview);
        // Three rows come from the two share_types lines plus one more row, which puts Accident at
        // position 2.
        waitFor(() -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 2, 2);// placeholder, Street view, Accident
        assertTrue(select.isFinishing());
        // Idling delivers the pick to the share screen before the description is typed and the
        // button pressed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) share.findViewById(R.id.descEdt)).setText("Jam on the ring road");
        share.findViewById(R.id.shareBtn).performClick();
        waitFor(share::isFinishing);

        SquareEntity sent = shares("my?uid=u1").get(0);
        assertEquals("Jam on the ring road", sent.getDesc());
        assertEquals("Accident", sent.getName());
        assertTrue(sent.getMapimage(), sent.getMapimage().matches("121\\.4\\d*,31\\.2\\d*"));
        // The upload key is the URL after the CDN prefix; the uploaded bytes under data must equal
        // the photo's exactly.
        String key = sent.getUrl().substring("http://cdn.share.example/".length());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(data, "qiniu/" + key).toPath())));
        // The resolved address must contain "31.2" and appear in the user's share list, showing it
        // was sent with the share.
        assertTrue(addressOf(share).contains("31.2") && http("my?uid=u1", null).contains(addressOf(share)));
    }

    @Test
    public void sharesPhotoSentByAnotherAppAsFileOrGalleryUri() throws Exception {
        signIn("u6");
        File photo = photo();
        // Every query on the "media" authority returns one row holding the photo's path, whatever
        // column was asked for, so the content URI resolves to the temporary file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{photo.getPath()});
                return row;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // One share is sent from a file URI and one from a gallery content URI, both as
        // ACTION_SEND with EXTRA_STREAM.
        for (Uri uri : new Uri[]{Uri.fromFile(photo), Uri.parse("content://media/external/images/media/1")}) {
            ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class,
                    new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)).setup();
            ((EditText) screen.get().findViewById(R.id.descEdt)).setText("From the gallery");
            screen.get().findViewById(R.id.shareBtn).performClick();
            waitFor(screen.get()::isFinishing);
            screen.destroy();
            // After destroy the screen must no longer be registered on the default EventBus.
            assertFalse(EventBus.getDefault().isRegistered(screen.get()));
        }

        // One stored share per URI; each stored file is then compared byte for byte with the
        // photo.
        assertEquals(2, shares("my?uid=u6").size());
        for (SquareEntity sent : shares("my?uid=u6")) {
            String key = sent.getUrl().substring("http://cdn.share.example/".length());
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(data, "qiniu/" + key).toPath())));
        }
    }

    /** A 200 answer that is an error page, not JSON, in place of the share server's. */
    @Test
    public void errorPageFromTheShareServerStopsEachScreenQuietly() throws Exception {
        signIn("u7");
        // Counts only requests under /share/, after the reply is sent, so waitFor sees all five
        // only once each has been answered.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes any free loopback port.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html><body>Bad gateway</body></html>".getBytes("UTF-8");
            // Status 200 with an HTML body, so only parsing the reply can tell that it is not the
            // server's JSON.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            if (ex.getRequestURI().getPath().startsWith("/share/")) asked.incrementAndGet();
        });
        page.start();
        // The old proxy port is saved and restored in finally; meanwhile every proxied HTTP
        // request lands on this page.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        try {
            Robolectric.setupActivity(activity_vlook_select.class);
            Robolectric.buildActivity(activity_vlook_theme_list.class, new Intent().putExtra("type", 9)).setup();
            Robolectric.setupActivity(activity_myvlook.class);
            // Bound before MainTabActivity is built, as the square-tab test also does.
            StandIns.bindTcpService(RuntimeEnvironment.getApplication());
            Robolectric.setupActivity(MainTabActivity.class).findViewById(R.id.tab_square).performClick();
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                    new Intent().putExtra("path", photo().getPath())).setup().get();
            ((EditText) share.findViewById(R.id.descEdt)).setText("Behind a portal");
            share.findViewById(R.id.shareBtn).performClick();
            // Waits until the five /share/ requests from the screens and the share attempt have
            // been made and the share screen has shown its token-failure toast.
            waitFor(() -> asked.get() == 5 && "获取上传token失败，上传失败".equals(ShadowToast.getTextOfLatestToast()));
            // The sleep lets background work post its results, and the idle runs them before the
            // progress view is checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, share.findViewById(R.id.progress).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
            page.stop(0);
        }
    }

    static String addressOf(ShareActivity share) {
        try {
            // Reflection failures become an AssertionError, so callers such as the waitFor lambdas
            // need not declare a checked exception.
            return (String) field(share, "address");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void emptyDescriptionOrNoSignInSendsNothing() throws Exception {
        // The first screen is built before any signIn in this test, so it has no userid.
        File photo = photo();
        ShareActivity noUser = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", photo.getPath())).setup().get();
        ((EditText) noUser.findViewById(R.id.descEdt)).setText("Not signed in");
        noUser.findViewById(R.id.shareBtn).performClick();

        signIn("u2");
        ShareActivity noDesc = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", photo.getPath())).setup().get();
        ((EditText) noDesc.findViewById(R.id.descEdt)).setText("  ");
        noDesc.findViewById(R.id.shareBtn).performClick();

        // Runs two seconds of delayed main-thread work, then gives background threads time and
        // runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noUser.isFinishing() || noDesc.isFinishing());
        // Neither screen finished, and u2, the only user signed in, has no stored share.
        assertTrue(shares("my?uid=u2").isEmpty());
        assertEquals(View.GONE, noDesc.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void themeListShowsTypePagesAndOpensItems() throws Exception {
        // Ten photos go in first, then the gif and the video; the list is newest first, so page
        // one is the video, the gif and photo 10 down to photo 3.
        for (int i = 1; i <= 10; i++) {
            addShare("u5", "7", "http://cdn.share.example/p" + i + ".jpg", "photo " + i);
        }
        addShare("u5", "7", "http://cdn.share.example/a.gif", "a gif");
        addShare("u5", "7", "http://cdn.share.example/a.mp4", "a video");
        activity_vlook_theme_list list = Robolectric.buildActivity(activity_vlook_theme_list.class,
                new Intent().putExtra("name", "Ring road").putExtra("type", 7)).setup().get();
        ListView rows = list.findViewById(R.id.squareList);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        assertEquals("Ring road", ((TextView) list.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.noDataLy).getVisibility());

        // The second page adds photo 2 and photo 1, giving 12 rows with photo 1 last.
        loadMore(list.findViewById(R.id.squareRefreshView));
        waitFor(Duration.ofMillis(100), () -> rows.getAdapter().getCount() == 12);
        assertEquals("photo 1", ((SquareEntity) rows.getAdapter().getItem(11)).getDesc());

        // Rows open by file type: the mp4 opens the video preview with a Data "item", the gif the
        // gif preview, and a photo the detail screen with a SquareEntity "object".
        rows.performItemClick(null, 0, 0);
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(activity_video_preview.class.getName(), video.getComponent().getClassName());
        assertEquals("a video", ((Data) video.getSerializableExtra("item")).getDesc());
        rows.performItemClick(null, 1, 1);
        assertEquals(activity_gif_preview.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(activity_vlook_detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("photo 10", ((SquareEntity) detail.getSerializableExtra("object")).getDesc());

        // Type 8 has no shares, so the empty-data layout must become visible once the load
        // returns.
        activity_vlook_theme_list empty = Robolectric.buildActivity(activity_vlook_theme_list.class,
                new Intent().putExtra("name", "Empty").putExtra("type", 8)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> empty.findViewById(R.id.noDataLy).getVisibility() == View.VISIBLE);
    }

    /** What XRefreshView does on a pull-up at the list's end. */
    static void loadMore(View refreshView) throws Exception {
        ((com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView.XRefreshViewListener) field(refreshView, "listener"))
                .onLoadMore(false);
    }

    @Test
    public void mySharesListsOpensAndDeletes() throws Exception {
        signIn("u3");
        addShare("u3", "2", "http://cdn.share.example/m1.jpg", "first");
        addShare("u3", "2", "http://cdn.share.example/m2.jpg", "second");
        activity_myvlook mine = Robolectric.setupActivity(activity_myvlook.class);
        ListView rows = mine.findViewById(R.id.listview);
        // dataRows counts the wrapped adapter, so header rows are not included.
        waitFor(() -> dataRows(rows) == 2);
        assertEquals(View.GONE, mine.findViewById(R.id.nullDataLy).getVisibility());

        // Position 2 is the first data row after two header rows, and the newest share, "second",
        // comes first.
        rows.performItemClick(null, 2, 2);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals("second", ((SquareEntity) open.getSerializableExtra("object")).getDesc());

        activity_vlook_detail detail = Robolectric.buildActivity(activity_vlook_detail.class, open).setup().get();
        // rightBtn opens a popup window; its delete entry removes the share, finishes the detail
        // screen and leaves one row.
        detail.findViewById(R.id.rightBtn).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pop_local_del).performClick();
        waitFor(detail::isFinishing);
        waitFor(() -> dataRows(rows) == 1);
        // getItem(2) on the header-wrapped adapter is the first data row, now "first".
        assertEquals("first", ((SquareEntity) rows.getAdapter().getItem(2)).getDesc());
        assertEquals(1, shares("my?uid=u3").size());
    }

    static int dataRows(ListView rows) {
        // The cast needs the list's adapter to be a HeaderViewListAdapter, which holds only while
        // the list has header or footer views.
        return ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void detailShowsShareWithNamedAddressAndResharesLink() throws Exception {
        addShare("u4", "2", "http://cdn.share.example/d.jpg", "Sunset");
        // Read back from the server so the entity carries the time and share URL it stored.
        SquareEntity entity = shares("my?uid=u4").get(0);
        Intent open = new Intent().putExtra("object", entity).putExtra("type", 1);
        activity_vlook_detail detail = Robolectric.buildActivity(activity_vlook_detail.class, open).setup().get();
        assertEquals("Sunset", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals("u4", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());
        // The shown time must match DateUtil.getTimeByLong applied to the stored time.
        assertEquals(com.lanbetro.tv.Carcam.common.utils.DateUtil.getTimeByLong(entity.getTime()),
                ((TextView) detail.findViewById(R.id.time)).getText().toString());
        TextView address = detail.findViewById(R.id.address);
        // The address text is replaced after the screen is set up; the wait ends once it ends with
        // 附近.
        waitFor(() -> address.getText().toString().endsWith("附近"));
        assertTrue(address.getText().toString().contains("31.2323"));// the item's point, latitude first
        // Opened with type 1, the detail screen hides its share button.
        assertEquals(View.GONE, detail.findViewById(R.id.sharebtn).getVisibility());

        detail.findViewById(R.id.rightBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_local_share).performClick();
        // The share entry starts a chooser whose wrapped EXTRA_INTENT carries the share URL as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(entity.getShareurl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
