/*
 * Stand-in for KJFrame's KJHttp (org.kymjs.kjframe, not served by any registry): GET on HttpURLConnection (the
 * JVM's http.proxyHost/http.proxyPort apply as usual) on a background thread, callbacks on the main thread.
 * It keeps no cache, so cleanCache has nothing to clear. Written from the app's callers only.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KJHttp {
    private static final int TIMEOUT = 15000;

    /** Nothing is cached by this stand-in, every get asks the server. */
    public void cleanCache() {
    }

    public void get(final String url, final HttpCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int code = -1;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    code = conn.getResponseCode();
                    InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream input = in) {
                            byte[] buf = new byte[16384];
                            for (int n; (n = input.read(buf)) > 0; ) {
                                body.write(buf, 0, n);
                            }
                        }
                    }
                    conn.disconnect();
                    text = body.toString("UTF-8");
                } catch (IOException e) {
                    code = -1;
                    text = e.toString();
                }
                final int status = code;
                final String result = text;
                main.post(new Runnable() {
                    public void run() {
                        if (status >= 200 && status < 300) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(status, result);
                        }
                        callBack.onFinish();
                    }
                });
            }
        }, "KJHttp");
        thread.setDaemon(true);
        thread.start();
    }
}
