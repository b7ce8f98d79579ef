package com.lanbetro.tv.Carcam.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The share screens against the web stand-in, signed in by preference. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    static File data;

    @Before
    public void setUp() throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("web").toFile();
            StandIns.web(data);
        }
    }

    static void signIn(String uid) {
        PreferencesUtil p = new PreferencesUtil(RuntimeEnvironment.getApplication());
        p.setString("userid", uid);
        p.setString("userphone", "13800000000");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.share.example/share/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    static List<SquareEntity> shares(String query) throws Exception {
        return JSON.parseObject(http(query, null), SquareListResult.class).getData().list;
    }

    static void addShare(String uid, String type, String url, String desc) throws Exception {
        http("add", "uid=" + uid + "&type=" + type + "&url=" + URLEncoder.encode(url, "UTF-8") + "&desc="
                + URLEncoder.encode(desc, "UTF-8") + "&mapimage=121.4743,31.2323");
    }

    /** A dashcam photo with its GPS record in the 0xFFEF segment, as GpsUtils.extractGpsFromFile reads it. */
    static File photo() throws Exception {
        byte[] gps = "20240101120000,3113.9400,N,12128.4600,E,0".getBytes("UTF-8");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        jpg.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xEF, 0, (byte) (gps.length + 2)});
        jpg.write(gps);
        jpg.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        File f = File.createTempFile("IMG", ".jpg");
        Files.write(f.toPath(), jpg.toByteArray());
        return f;
    }

    static Object field(Object o, String name) throws Exception {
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
        waitFor(() -> addressOf(share) != null);

        share.findViewById(R.id.moretv).performClick();
        Intent pick = shadowOf(share).getNextStartedActivity();
        activity_vlook_select select = Robolectric.buildActivity(activity_vlook_select.class, pick).setup().get();
        ListView types = select.findViewById(R.id.listview);
        waitFor(() -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 2, 2);// placeholder, Street view, Accident
        assertTrue(select.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) share.findViewById(R.id.descEdt)).setText("Jam on the ring road");
        share.findViewById(R.id.shareBtn).performClick();
        waitFor(share::isFinishing);

        SquareEntity sent = shares("my?uid=u1").get(0);
        assertEquals("Jam on the ring road", sent.getDesc());
        assertEquals("Accident", sent.getName());
        assertTrue(sent.getMapimage(), sent.getMapimage().matches("121\\.4\\d*,31\\.2\\d*"));
        String key = sent.getUrl().substring("http://cdn.share.example/".length());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(data, "qiniu/" + key).toPath())));
        assertTrue(http("my?uid=u1", null).contains(addressOf(share)));
    }

    static String addressOf(ShareActivity share) {
        try {
            return (String) field(share, "address");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void emptyDescriptionOrNoSignInSendsNothing() throws Exception {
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noUser.isFinishing() || noDesc.isFinishing());
        assertTrue(shares("my?uid=u2").isEmpty());
        assertEquals(View.GONE, noDesc.findViewById(R.id.progress).getVisibility());
    }
}
