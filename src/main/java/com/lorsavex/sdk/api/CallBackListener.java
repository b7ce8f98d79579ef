/*
 * Reports the outcome of an asynchronous call, either a result value or an error with no details.
 */
package com.lorsavex.sdk.api;

/**
 * 异步操作的结果回调。
 */
public interface CallBackListener<T> {
    void onSuccess(T t);

    void onError();
}
