/*
 * A Java bridge to a set of native libraries: the static block loads them when the class is first
 * initialized, and the native methods then start and stop the cloud service, bind devices, fetch
 * tokens, open live and record connections, push media, handle talk-back and drive the stream
 * encoder. getInstance lazily creates one shared object that holds the instance natives. The
 * native layer delivers messages through MessageNativeCallback(String), which hands each one to
 * the listener stored by setAcceptListener.
 */
package com.lorsavex.sdk.api;

import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

class PlatformAPI {

    private static PlatformAPI mPlatformAPI;

    private PlatformAPI() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static PlatformAPI getInstance() {
        if (mPlatformAPI == null) {
            mPlatformAPI = new PlatformAPI();
        }
        return mPlatformAPI;
    }

    static {
        // Runs once, at class initialization; if System.loadLibrary cannot find a library it
        // throws UnsatisfiedLinkError, and then the class cannot be used at all.
        System.loadLibrary("ffmpeg_topvdn");
        System.loadLibrary("CloudService");
        System.loadLibrary("SDK_topvdn");
        System.loadLibrary("jplayer_topvdn");
        System.loadLibrary("crypto_topvdn");
        System.loadLibrary("ssl_topvdn");
    }

    /**
     * Written by setAcceptListener and read by the message callback; null means incoming messages
     * are only logged.
     */
    private ICloudOpenAPI.AcceptMessageListener mAcceptMessageListener;

    /**
     * The static natives need no getInstance call, but calling one still initializes the class, so
     * the libraries are loaded first.
     */
    public static native float GetPlatformVersion();

    public static native int UpdateStatus();

    public static native int GetOnlineStatus();

    public static native int StartCloudService(String aAppID, String aAppKey, String aUserID, String aUserDefine);

    public static native void StopCloudService();

    public static native String DeviceBound(String aAutoCliendID);

    public static native int DeviceUnBound(String aAutoCliendID);

    public static native String ConnectAP(String aSSID, String aPassword, int aEncryptType);

    public static native int ConnectDeviceAP(String cid, String aSSID, String aPassword, int aEncryptType);

    public native String GetDeviceAccessToken(String aCliendID);

    public native String GetUserAccessToken();

    public native int GetDeviceTokenValueCount(String aCliendID);

    public native int GetUserTokenValueCount();

    public native int GetDeviceStatus(String aCliendID);

    /**
     * RecordPlayer passes the section-list string from RecordSection.toGson as the first argument.
     */
    public native int QueryRecordSource(String aRecordID, String aCliendID, long aStartUTC, long aStopUTC, long aPlayUTC);

    public native int Seek(long aPlayUTC);

    public native int ConnectPrivateLive(String aCliendID);

    public native int ConnectPrivateLiveEx(String aCliendID, int aMediaType, int aStreamNo);

    public native int ConnectPublicLive(String aCliendID, String aTempPubKey);

    public native int ConnectPublicLiveEx(String aCliendID, String aTempPubKey, int aMediaType, int aStreamNo);

    public native int StartConnectToClient(String aCliendID);

    public native int StartConnectToServer(int aMediaType);

    public native String GetConnectionString();

    public native void Disconnect();

    public native int SendMessage(String aCliendID, String aMessage);

    public native int StartDownloadRecord(String aRecordID, String aCliendID, long aStartUTC, long aStopUTC, String aSaveFile);

    public native int StopDownloadRecord();

    public native int SendVideoBuffer(ByteBuffer aVideoBuffer, int aBufferSize, int aFrameType, long aStampMS, int aWidth);

    public native int SendAudioBuffer(byte[] aAudioBuffer, int aBufferSize, long aStampMS);

    public native int StartTalking(int aSampleRate, int aChannelCount, int aFrameSize, int aPlayTwo);

    public native void StopTalking();

    public native int PostCoverPicture(byte[] aBuffer, int aBufferSize);

    public native int InitStreamEncoder(int aOutputRatio, int aBandWidth, int aGovSize);

    public native int ProcessCameraPreview(int aMediaType, int aWidth, int aHeight, int aOrientation, int aFlipH, ByteBuffer aSourceBuffer, ByteBuffer aYuvBuffer);

    public native void UninitStreamEncoder();


    // 由 native 层回调，转发收到的消息
    private void MessageNativeCallback(String aMessage) {
        CLog.v("MessageNativeCallback:aMessage=" + aMessage);
        // Reads the field once into a local, so a listener cleared after the null check cannot
        // cause a call on null.
        ICloudOpenAPI.AcceptMessageListener listener = mAcceptMessageListener;
        if (listener != null) {
            listener.accept(aMessage);
        }
    }

    private native void MessageNativeCallback();

    /**
     * 设置收到消息推送的监听
     *
     * @param listener
     */
    public void setAcceptListener(ICloudOpenAPI.AcceptMessageListener listener) {
        // A null listener skips the native registration call and only clears the field.
        if (listener != null) {
            MessageNativeCallback();
        }
        // Assigned after the native call, so a message that arrives during that call still sees
        // the previous listener.
        mAcceptMessageListener = listener;
    }


}
