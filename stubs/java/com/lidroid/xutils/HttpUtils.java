/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils, not served by any registry): a plain HTTP client on
 * HttpURLConnection (the JVM's http.proxyHost/http.proxyPort apply as usual). Each request runs on its own
 * background thread; the RequestCallBack is called on the main thread. Written from the app's callers only.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /** GET (params, if any, go in the query) or POST (params as a form body); the body comes back as text. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        // Every call goes to the server, whereas xUtils by default can answer a repeated GET from
        // its short-lived cache.
        run(callBack, new Job<String>() {
            public String call(HttpURLConnection[] conn) throws IOException {
                String form = params == null ? "" : params.encode();
                boolean post = method == HttpRequest.HttpMethod.POST;
                String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
                conn[0] = open(target);
                if (post) {
                    conn[0].setRequestMethod("POST");
                    conn[0].setDoOutput(true);
                    conn[0].setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn[0].getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(stream(conn[0]), body, -1, null);
                return body.toString("UTF-8");
            }
        });
    }

    /** Downloads url into the file target (folders made), reporting progress; a failed download leaves no file. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        run(callBack, new Job<File>() {
            public File call(HttpURLConnection[] conn) throws IOException {
                conn[0] = open(url);
                InputStream in = stream(conn[0]);
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, conn[0].getContentLengthLong(), callBack);
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                return file;
            }
        });
    }

    private interface Job<T> {
        T call(HttpURLConnection[] conn) throws IOException;
    }

    private <T> void run(final RequestCallBack<T> callBack, final Job<T> job) {
        main.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        // Each request gets its own new daemon thread, where xUtils runs requests on a shared
        // thread pool.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpURLConnection[] conn = new HttpURLConnection[1];
                try {
                    final T result = job.call(conn);
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (final IOException e) {
                    final HttpException error = e instanceof Status
                            ? new HttpException(e.getMessage(), null) : new HttpException(e.toString(), e);
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                } finally {
                    if (conn[0] != null) {
                        conn[0].disconnect();
                    }
                }
            }
        }, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** The answer's body; a status of 300 and above fails with the error body as message. */
    private static InputStream stream(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 300) {
            return conn.getInputStream();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (conn.getErrorStream() != null) {
            copy(conn.getErrorStream(), body, -1, null);
        }
        throw new Status(body.size() > 0 ? body.toString("UTF-8") : code + " " + conn.getResponseMessage());
    }

    private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> progress)
            throws IOException {
        try (InputStream input = in) {
            byte[] buf = new byte[16384];
            long done = 0;
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (progress != null) {
                    final long current = done;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            progress.onLoading(total, current, false);
                        }
                    });
                }
            }
        }
    }

    /** An HTTP status of 300 and above. */
    private static class Status extends IOException {
        Status(String message) {
            super(message);
        }
    }
}
