/*
 * Runs tasks on one background HandlerThread, started lazily and shared through a singleton. Tasks
 * run one at a time in posting order, each after its delay. Posting starts the thread again if
 * stop has ended it. Every method that reads or changes the thread and handler locks the instance,
 * so starting, stopping and posting cannot interleave.
 */
package com.lorsavex.sdk.api;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * SDK 的工作线程：阻塞的平台和播放器调用在这一个线程上依次执行。
 */
class WorkThreadScanner {
    private static WorkThreadScanner mInstance;
    private HandlerThread mThread;
    private Handler mHandler;

    static synchronized WorkThreadScanner getInstance() {
        if (mInstance == null) {
            mInstance = new WorkThreadScanner();
        }
        return mInstance;
    }

    /**
     * 启动工作线程，已在运行时不做任何事
     */
    synchronized void start() {
        if (mThread == null) {
            mThread = new HandlerThread("WorkThreadScanner");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /**
     * 执行完已排队的任务后结束工作线程
     */
    synchronized void stop() {
        if (mThread != null) {
            // quitSafely still runs messages already due but drops those whose delay has not run
            // out.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    void executeTask(Runnable task) {
        executeTaskDelay(task, 0);
    }

    /**
     * 线程未运行时先启动它
     */
    synchronized void executeTaskDelay(Runnable task, long delayMillis) {
        start();
        mHandler.postDelayed(task, delayMillis);
    }

    synchronized void removeTask(Runnable task) {
        if (mHandler != null) {
            mHandler.removeCallbacks(task);
        }
    }
}
