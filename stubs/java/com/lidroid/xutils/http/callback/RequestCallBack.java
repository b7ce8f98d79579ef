/*
 * Stand-in for xUtils' RequestCallBack (com.lidroid.xutils, not served by any registry): the callbacks of a
 * HttpUtils request, all called on the main thread. Written from the app's callers only.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    /** Before the request goes out. */
    public void onStart() {
    }

    /** Progress of a download: total bytes (-1 when unknown) and bytes so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** A failed connection or an HTTP status of 300 and above; msg is the error text or the answer's body. */
    public abstract void onFailure(HttpException error, String msg);
}
