/*
 * Stand-in for xUtils' ResponseInfo (com.lidroid.xutils, not served by any registry): what a finished request
 * hands to RequestCallBack.onSuccess; the callers read its public field result. Written from the app's callers only.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /** The body as text for send, the written file for download. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
