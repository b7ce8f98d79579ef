/*
 * Writes verbose and debug logs under one tag, gated by a static switch that stays off until
 * setDebuggable(true).
 */
package com.lorsavex.sdk.util;

import android.util.Log;

/**
 * SDK 日志，setDebuggable(true) 之后才输出。
 */
public class CLog {
    private static final String TAG = "CloudSDK";
    private static boolean mDebuggable = false;

    public static void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public static void v(String msg) {
        if (mDebuggable) {
            // String.valueOf turns a null message into "null".
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (mDebuggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
