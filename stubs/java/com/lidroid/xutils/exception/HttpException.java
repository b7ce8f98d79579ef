/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils, not served by any registry): the error that
 * HttpUtils hands to RequestCallBack.onFailure. Written from the app's callers only.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    /** The HTTP status, or 0 when no answer came. */
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
