/*
 * Fetches a URL's body as a UTF-8 string with a plain GET, either blocking or on a new thread with
 * a callback; any failure gives null.
 */
package com.lorsavex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET。
 */
public class HttpUtil {
    private static final int TIMEOUT = 5000;

    public interface CallBack {
        /**
         * @param result 回答的内容；失败或回答不是 200 时为 null
         */
        void onRequestComplete(String result);
    }

    /**
     * 在新线程里 GET url，并在该线程回调
     */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        // Starts a new thread for each call, and the callback runs on that thread too, so UI work
        // has to be posted to the main thread.
        new Thread() {
            @Override
            public void run() {
                String result = doGet(url);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Logged only when CLog is debuggable.
            CLog.v("doGet " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
