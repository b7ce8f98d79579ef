/*
 * Publishes a mobile device's live stream through PlatformAPI from one shared instance. It fetches
 * a connection string or connects to a client or server, sets up a stream encoder, and forwards
 * encoded video, camera preview planes, audio and a cover picture. Later it tears down the
 * connection and the encoder. The boolean methods turn a zero return from PlatformAPI into true.
 * The token and client paths first set an 8000 Hz sample rate, run initPlayer and post message
 * 10000 to mUIHandler.
 */
package com.lorsavex.sdk.api;

import android.content.Context;

import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

public class MobileLivePlayer extends CommonLivePlayerImpl implements IMobileLivePlayer {
    /**
     * Built by getInstance on first use and set back to null by disconnect; after that,
     * getInstance builds a fresh player with the context it is given.
     */
    static MobileLivePlayer mMobileLivePlayer;
    /**
     * Assigned to mSampleRateInHz before initPlayer in the token and client paths; connectServer
     * never assigns it.
     */
    final int MOBILIE_SAMPLE = 8000;

    public static MobileLivePlayer getInstance(Context context) {
        if (mMobileLivePlayer == null) {
            mMobileLivePlayer = new MobileLivePlayer(context);
        }
        return mMobileLivePlayer;
    }

    private MobileLivePlayer(Context context) {
        super(context);
    }

    @Override
    public String getConnectionToken() {
        // Runs on the caller's thread and returns the platform string unchecked, so a null or
        // empty value comes straight back, unlike the listener form below.
        this.mSampleRateInHz = MOBILIE_SAMPLE;
        initPlayer();
        mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
        return PlatformAPI.getInstance().GetConnectionString();
    }

    @Override
    public void getConnectionToken(final CallBackListener<String> callBackListener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                mSampleRateInHz = MOBILIE_SAMPLE;
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));

                // With a null listener the player is still set up, but the connection string is
                // never requested.
                if (callBackListener != null) {
                    String connection = PlatformAPI.getInstance().GetConnectionString();
                    if (connection == null || connection.equals("")) {
                        callBackListener.onError();
                        return;
                    }
                    callBackListener.onSuccess(connection);
                }
            }
        });
    }

    @Override
    public void connectClient(final String connectionToken, final ConnectClientListener connectClientListener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                mSampleRateInHz = MOBILIE_SAMPLE;
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                // A null listener still lets the connect run and only skips the report. The
                // elapsed time is in wall-clock milliseconds: a start of 1000 and an end of 1350
                // give onConnectted(350). Any nonzero code calls onFail instead.
                long beginTime = System.currentTimeMillis();

                int code = PlatformAPI.getInstance().StartConnectToClient(connectionToken);
                long endTime = System.currentTimeMillis();
                if (connectClientListener != null) {
                    if (code == 0) {
                        connectClientListener.onConnectted(endTime - beginTime);
                    } else {
                        connectClientListener.onFail();
                    }
                }
            }
        });
    }

    @Override
    @Deprecated
    public boolean connectServer(int mode) {
        // Runs on the calling thread and returns true only for code 0; unlike the token and client
        // paths, it does not run initPlayer.
        return PlatformAPI.getInstance().StartConnectToServer(mode) == 0;
    }

    @Override
    public void connectServer(final int mode, final CallBackListener callBackListener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                // The raw CallBackListener gets the elapsed milliseconds as a boxed long on
                // success, and onError on any nonzero code.
                int code = PlatformAPI.getInstance().StartConnectToServer(mode);
                long endTime = System.currentTimeMillis();
                if (callBackListener != null) {
                    if (code == 0) {
                        callBackListener.onSuccess(endTime - beginTime);
                    } else {
                        callBackListener.onError();
                    }
                }
            }
        });
    }


    @Override
    public boolean initEncoder(int iWidth, int iHeight, int iCameraFPS) {
        // True only when InitStreamEncoder returns 0; disconnect releases this encoder through
        // UninitStreamEncoder.
        return PlatformAPI.getInstance().InitStreamEncoder(iWidth, iHeight, iCameraFPS) == 0;
    }

    @Override
    public void disconnect() {
        // The static instance is cleared at once, so a getInstance call from now on builds a new
        // player.
        mMobileLivePlayer = null;
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // The connection is closed before the encoder is released, and the player is
                // cleared after both. The context is cleared last.
                PlatformAPI.getInstance().Disconnect();
                PlatformAPI.getInstance().UninitStreamEncoder();
                clearPlayer();
                mContext = null;
            }
        });

    }

    @Override
    public boolean sendVideoDataBuffer(ByteBuffer frameBuff, int iOffset, int iFrameSize, long lTimeStamp, int isKeyFrame) {
        // Like the other send and post methods, this passes its arguments straight to PlatformAPI
        // and maps only a zero return to true.
        return PlatformAPI.getInstance().SendVideoBuffer(frameBuff, iOffset, iFrameSize, lTimeStamp, isKeyFrame) == 0;
    }

    @Override
    public boolean processCameraPreview(int iWidth, int iHeight, int iYpitch, int iUVpitch, int isKeyFrame, ByteBuffer pYPlane, ByteBuffer pCbCrPlane) {
        return PlatformAPI.getInstance().ProcessCameraPreview(iWidth, iHeight, iYpitch, iUVpitch, isKeyFrame, pYPlane, pCbCrPlane) == 0;
    }

    @Override
    public boolean sendAudioDataBuffer(byte[] Audio, int iFrameSize, long lTimeStamp) {
        return PlatformAPI.getInstance().SendAudioBuffer(Audio, iFrameSize, lTimeStamp) == 0;
    }

    @Override
    public boolean postCoverPicture(byte[] Picture, int iPictureSize) {
        return PlatformAPI.getInstance().PostCoverPicture(Picture, iPictureSize) == 0;
    }

    @Override
    @Deprecated
    public void setOnConnectionAcceptedListener(OnConnectionAcceptedListener onConnectionAcceptedListener) {
        // The listener is stored on the instance returned by CloudOpenAPI.getInstance rather than
        // on this player.
        CloudOpenAPI.getInstance().setOnConnectionAcceptedCallbackListener(onConnectionAcceptedListener);
    }

    @Override
    @Deprecated
    public void setOnDisconnectListener(OnConnectionClosedListener onDisconnectListener) {
        CloudOpenAPI.getInstance().setOnConnectionClosedCallbackListener(onDisconnectListener);
    }

    @Override
    public String getDebugInfo() {
        // The native debug text is fetched twice, once for the log and once for the return value,
        // so the two strings can differ.
        CLog.v(MediaPlayerAPI.getInstance().getDebugInfo());
        return MediaPlayerAPI.getInstance().getDebugInfo();
    }


}
