/*
 * The phone-side live player, with methods to obtain a connection token, connect to a client or
 * server, set up the encoder, and push encoded video, camera preview planes, audio and a cover
 * picture.
 */
package com.lorsavex.sdk.api;

import java.nio.ByteBuffer;

/**
 * 手机直播播放器：取连接 token、连接对端、推送音视频数据。
 */
public interface IMobileLivePlayer extends ICommonLivePlayer {

    /**
     * The token is available both as a direct return value and, through the overload below, by
     * callback.
     */
    String getConnectionToken();

    void getConnectionToken(CallBackListener<String> callBackListener);

    void connectClient(String connectionToken, ConnectClientListener connectClientListener);

    /**
     * Deprecated form that returns success directly; the overload below reports through a
     * CallBackListener.
     */
    @Deprecated
    boolean connectServer(int mode);

    void connectServer(int mode, CallBackListener callBackListener);

    boolean initEncoder(int iWidth, int iHeight, int iCameraFPS);

    void disconnect();

    boolean sendVideoDataBuffer(ByteBuffer frameBuff, int iOffset, int iFrameSize, long lTimeStamp, int isKeyFrame);

    /**
     * Takes a Y plane and a combined CbCr plane, each with its own row pitch.
     */
    boolean processCameraPreview(int iWidth, int iHeight, int iYpitch, int iUVpitch, int isKeyFrame, ByteBuffer pYPlane, ByteBuffer pCbCrPlane);

    boolean sendAudioDataBuffer(byte[] Audio, int iFrameSize, long lTimeStamp);

    boolean postCoverPicture(byte[] Picture, int iPictureSize);

    /**
     * Both listener setters are deprecated; the ConnectClientListener passed to connectClient
     * reports connection results instead.
     */
    @Deprecated
    void setOnConnectionAcceptedListener(OnConnectionAcceptedListener onConnectionAcceptedListener);

    @Deprecated
    void setOnDisconnectListener(OnConnectionClosedListener onDisconnectListener);

    interface OnConnectionAcceptedListener {
        void onConnectionAccepted();
    }

    interface OnConnectionClosedListener {
        void onConnectionClosed();
    }

    interface ConnectClientListener {
        /**
         * @param time 连接所用的毫秒数
         */
        void onConnectted(long time);

        void onFail();
    }
}
