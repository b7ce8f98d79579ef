/*
 * Runs CustomerHttpClient's get, post and download against an in-process HttpServer on a loopback
 * port. The server returns a plain body, a gzip body, an echo of a GBK form and a 5000-byte video
 * that honours Range, plus one route that ignores it. Each test gets a fresh server from serve,
 * and stop shuts it down. Downloads land in A.MP4.tmp under external storage, and the tests read
 * that file back. They then check its bytes, the Range header the client sent and the progress
 * values it reported.
 */
package com.lanbetro.tv.Carcam.framework.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomerHttpClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled as 0, 1, 2 and so on, wrapping every 256, so a shifted or repeated chunk in a
     * download shows up as a mismatch.
     */
    private final byte[] video = new byte[5000];
    /**
     * The Range header of each /video request in arrival order, with a missing header recorded as
     * the text null. It is synchronized because the server's thread adds to it while the test
     * thread reads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and base reads the real one back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", ex -> reply(ex, 200, "line1\nline2".getBytes("UTF-8")));
        server.createContext("/gzip", ex -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("packed".getBytes("UTF-8"));
            }
            reply(ex, 200, zipped.toByteArray());
        });
        // URL-decodes the body as GBK and echoes it in UTF-8, so 车 comes back intact only if the
        // client encoded the form in GBK.
        server.createContext("/form", ex -> reply(ex, 200,
                URLDecoder.decode(new String(readAll(ex.getRequestBody()), "GBK"), "GBK").getBytes("UTF-8")));
        server.createContext("/video", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // For bytes=2000-5000, from is the 2000 between the six-character bytes= prefix and
            // the dash. The end is ignored, and everything from there is sent with 206.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            reply(ex, range == null ? 200 : 206, Arrays.copyOfRange(video, from, video.length));
        });
        server.createContext("/whole", ex -> {
            // Length 0 sends the body chunked, without a Content-Length, and any Range is ignored,
            // so all 5000 bytes come back with 200.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getReadsPlainAndGzipBodiesAndPostSendsForm() {
        // get ends every line it reads, the last included, with CRLF, and returns null for a 404.
        assertEquals("line1\r\nline2\r\n", CustomerHttpClient.get(context, base + "/plain"));
        assertEquals("packed\r\n", CustomerHttpClient.get(context, base + "/gzip"));
        assertEquals(null, CustomerHttpClient.get(context, base + "/missing"));
        // Thirty failing posts in a row each still return null rather than hanging or throwing.
        for (int i = 0; i < 30; i++) {
            assertEquals(null, CustomerHttpClient.post(context, base + "/missing", null));
        }
        // The LinkedHashMap keeps insertion order, so the echoed form reads name first, then id.
        assertEquals("name=车&id=7\r\n", CustomerHttpClient.post(context, base + "/form",
                new java.util.LinkedHashMap<String, String>() {{
                    put("name", "车");
                    put("id", "7");
                }}));
    }

    @Test
    public void downloadWritesTmpFileWithProgress() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        VideoInfo info = new VideoInfo(base + "/video/A.MP4", video.length);
        info.isRunning = true;
        CustomerHttpClient.download(context, info, callback(progress));
        // With no tmp file the first request carries no Range; the last progress is 100 and each
        // report is strictly above the one before.
        assertArrayEquals(video, Files.readAllBytes(tmp().toPath()));
        assertEquals("null", ranges.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void downloadResumesTmpFileWithRange() throws Exception {
        // A 2000-byte prefix makes the client ask for bytes=2000-5000 and append the rest. Its
        // first progress already counts the prefix, which is 40 percent of 5000, so the value is
        // above 40.
        tmp().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp())) {
            out.write(video, 0, 2000);
        }
        final List<Integer> progress = new ArrayList<Integer>();
        VideoInfo info = new VideoInfo(base + "/video/A.MP4", video.length);
        info.isRunning = true;
        CustomerHttpClient.download(context, info, callback(progress));
        assertEquals("bytes=2000-5000", ranges.get(0));
        assertArrayEquals(video, Files.readAllBytes(tmp().toPath()));
        assertTrue(progress.get(0) > 40);
    }

    @Test
    public void downloadTakesWholeBodyOfUnknownLengthAndIgnoredRange() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        VideoInfo info = new VideoInfo(base + "/whole/A.MP4", video.length);
        info.isRunning = true;
        CustomerHttpClient.download(context, info, callback(progress));
        assertArrayEquals(video, Files.readAllBytes(tmp().toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // Cut back to 2000 bytes, the tmp file leads to a Range request that /whole ignores; the
        // file must still end as exactly the 5000 bytes.
        try (java.io.RandomAccessFile partial = new java.io.RandomAccessFile(tmp(), "rw")) {
            partial.setLength(2000);
        }
        CustomerHttpClient.download(context, info, callback(progress));
        assertArrayEquals(video, Files.readAllBytes(tmp().toPath()));
    }

    @Test
    public void downloadStopsWhenPausedAndReportsFullDisk() throws Exception {
        VideoInfo paused = new VideoInfo(base + "/video/A.MP4", video.length);
        // isRunning stays false, so nothing is written; a missing file also reports length 0.
        CustomerHttpClient.download(context, paused, callback(new ArrayList<Integer>()));
        assertEquals(0, tmp().length());

        final boolean[] noSpace = {false};
        VideoInfo info = new VideoInfo(base + "/video/A.MP4", video.length);
        info.isRunning = true;
        // The progress callback throws with the text of a full-disk error, and download must route
        // that to onFailNoSpace instead of letting it escape.
        CustomerHttpClient.download(context, info, new CustomerHttpClient.DownLoadTaskCallBack() {
            public void onProgressUpdate(Integer i) {
                throw new IllegalStateException("write failed: ENOSPC (No space left on device)");
            }

            public void onFailNoSpace() {
                noSpace[0] = true;
            }
        });
        assertTrue(noSpace[0]);
    }

    /**
     * Where download writes for A.MP4: the URL's file name plus .tmp, under common/video on
     * external storage.
     */
    private static File tmp() {
        return new File(Environment.getExternalStorageDirectory(), "common/video/A.MP4.tmp");
    }

    private static CustomerHttpClient.DownLoadTaskCallBack callback(final List<Integer> progress) {
        return new CustomerHttpClient.DownLoadTaskCallBack() {
            public void onProgressUpdate(Integer i) {
                progress.add(i);
            }

            public void onFailNoSpace() {
            }
        };
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The exact body length gives the client a Content-Length, and closing the body stream ends
     * the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
