/*
 * Operations shared by every player type here: speed and bitrate figures, debug text, mute,
 * snapshots, local recording and media parameters.
 */
package com.lorsavex.sdk.api;

/**
 * 播放器公共接口：截图、静音、本地录像和码流参数。
 */
public interface IPlayer {

    int getCurrentDownloadSpeed();

    int getAverageDownloadSpeed();

    String getPlayerVideoBitRate();

    String getPlayerAudioBitRate();

    String getDebugInfo();

    void mute();

    void unmute();

    /**
     * 截取当前帧，保存为 snapPath/name.jpg
     */
    void snapshot(String snapPath, String name, OnSnapshotListener listener);

    /**
     * Returns whether recording started; stopLocalRecord ends it.
     */
    boolean startLocalRecord(String name);

    void stopLocalRecord();

    String getMediaParam(int type);

    /**
     * 播放错误：类型和说明
     */
    class PlayError {
        public int type;
        public String extra;

        public PlayError(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }
    }

    /**
     * Receives the saved path on success or an error code on failure.
     */
    interface OnSnapshotListener {
        void onSnapshotSuccess(String path);

        void onSnapshotFail(int errorCode);
    }
}
