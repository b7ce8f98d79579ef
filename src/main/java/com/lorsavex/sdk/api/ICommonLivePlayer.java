/*
 * Extends the common player interface for live players with starting and stopping talk and with a
 * listener for live status.
 */
package com.lorsavex.sdk.api;

/**
 * 直播类播放器的公共接口：对讲和播放状态监听。
 */
public interface ICommonLivePlayer extends IPlayer {

    void startTalk();

    void stopTalk();

    void setOnPlayingListener(OnPlayingListener listener);

    /**
     * 直播状态监听，在 UI 线程回调
     */
    interface OnPlayingListener {
        void onPreparing();

        void onConnecting();

        /**
         * @param time 从开始连接到出图所用的毫秒数
         */
        void onLiving(long time);

        void onStoping();

        void onStopped();

        void onDeviceOffline();

        void onError(int type, String extra);
    }
}
