/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils, not served by any registry): the error that
 * HttpUtils hands to RequestCallBack.onFailure. Written from the app's callers only.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
