/*
 * Stand-in for KJFrame's HttpCallBack (org.kymjs.kjframe, not served by any registry): the callbacks of a
 * KJHttp request, called on the main thread; callers override them and call super. Written from the callers only.
 */
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    /** The answer's body as text. */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came. */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
