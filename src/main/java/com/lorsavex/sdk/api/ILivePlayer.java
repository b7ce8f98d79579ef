/*
 * Live playback started from a cid, optionally with an RTMP address and minimum and maximum buffer
 * times, plus stop and upload frame and speed figures.
 */
package com.lorsavex.sdk.api;

/**
 * 直播播放器：私有协议 (cid) 或 RTMP 地址。
 */
public interface ILivePlayer extends ICommonLivePlayer {

    void play(String cid, String rtmp);

    void play(String cid);

    void play(String cid, String rtmp, short minBufferTime, short maxBufferTime);

    void play(String cid, short minBufferTime, short maxBufferTime);

    void stop();

    String getCurrentUploadFrame();

    String getCurrentUploadSpeed();
}
