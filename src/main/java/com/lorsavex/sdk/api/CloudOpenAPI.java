/*
 * Serves as the single entry point for the cloud service: it starts and stops the platform
 * service, forwards device, token and status queries to PlatformAPI, and turns the platform's JSON
 * messages into listener callbacks. Login and audio-free background work run on the
 * WorkThreadScanner worker, which startCloudService starts and stopCloudService stops. Record
 * segment lists are fetched over HTTP, parsed with Gson, and cached together with the query that
 * produced them, so startDownloadRecord can reuse the last answer or fetch a new one first. Every
 * listener setter registers the same internal dispatcher, and the fields it reads decide which
 * callbacks fire.
 */
package com.lorsavex.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HttpUtil;

public class CloudOpenAPI implements ICloudOpenAPI {

    /**
     * Created lazily by getInstance; all listeners and the record cache live on this one shared
     * object.
     */
    private static CloudOpenAPI mInstance = null;
    /**
     * Last parsed segment list, possibly null after a parse failure; read only through
     * getRecordSection, which also checks mRecordSectionQuery.
     */
    RecordSection mRecordSection;
    String mRecordSectionQuery; // "cid,start,end" that mRecordSection answers
    /**
     * These four listeners are read by mAcceptMessageListener: the cloud-message listener receives
     * every parsed message, while the others fire only for their matching message name.
     */
    IMobileLivePlayer.OnConnectionAcceptedListener mOnConnectionAcceptedCallbackListener;
    IMobileLivePlayer.OnConnectionClosedListener mOnConnectionClosedCallbackListener;
    ICloudOpenAPI.AcceptCloudMessageListener mAcceptCloudMessageListener;
    ICloudOpenAPI.AcceptMessageListener mTopAcceptMessageListener;

    private CloudOpenAPI() {
    }

    public static CloudOpenAPI getInstance() {
        if (mInstance == null) {
            mInstance = new CloudOpenAPI();
        }
        return mInstance;
    }

    @Override
    public String getPlatformVersion() {
        return "SDK V1.4.1.1, CLOUD " + "V" + PlatformAPI.GetPlatformVersion();
    }

    @Override
    public void startCloudService(final String appID, final String userName, final String password, final String config, final onlineLoginStatesChangeListener listener) {
        // The worker must be running before the task is queued; StartCloudService then runs off
        // the caller's thread, and the listener is called on the worker thread.
        WorkThreadScanner.getInstance().start();
        CLog.v("startCloudService :appID" + appID + " -userName:" + userName + config);
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                int result = PlatformAPI.StartCloudService(appID, userName, password, config);
                CLog.v("startCloudService result" + result);
                if (listener != null) {
                    // Only result 0 counts as online; any other code calls onUserOffline, and the
                    // token count is passed as a string.
                    if (result == 0)
                        listener.onUserOnline(getUserToken(), "" + PlatformAPI.getInstance().GetUserTokenValueCount());
                    else
                        listener.onUserOffline();
                }
            }
        });
    }

    public void setDebuggable(boolean isDebug) {
        CLog.setDebuggable(isDebug);
    }

    @Deprecated
    @Override
    public void setMessageCallbackListener(ICloudOpenAPI.AcceptMessageListener listener) {
        CLog.v("setMessageCallbackListener  message:");
        this.mTopAcceptMessageListener = listener;
        // All four setters register the same dispatcher object, so the platform callback is wired
        // whichever setter runs, and only the stored fields change what gets delivered.
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
    }

    @Override
    public void setCloudMessageCallbackListener(ICloudOpenAPI.AcceptCloudMessageListener listener) {
        CLog.v("setCloudMessageCallbackListener  message:");
        this.mAcceptCloudMessageListener = listener;
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
    }

    @Deprecated
    public void setOnConnectionAcceptedCallbackListener(IMobileLivePlayer.OnConnectionAcceptedListener onConnectionAcceptedCallbackListener) {
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
        this.mOnConnectionAcceptedCallbackListener = onConnectionAcceptedCallbackListener;
    }

    @Deprecated
    public void setOnConnectionClosedCallbackListener(IMobileLivePlayer.OnConnectionClosedListener onConnectionClosedCallbackListener) {
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
        this.mOnConnectionClosedCallbackListener = onConnectionClosedCallbackListener;
    }

    @Override
    public boolean connectAP(String ssid, String pwd, int type, String binderKey) {
        // The native call takes binderKey first, unlike this method's parameter order; only a
        // return of 0 counts as success.
        return PlatformAPI.ConnectDeviceAP(binderKey, ssid, pwd, type) == 0;
    }

    @Override
    public void stopCloudService() {
        WorkThreadScanner.getInstance().stop();
        PlatformAPI.StopCloudService();
    }

    @Override
    public boolean isOnline() {
        // Only status 1 means online; every other value gives false.
        return PlatformAPI.GetOnlineStatus() == 1;
    }

    @Override
    public boolean updateDeviceStatus() {
        return PlatformAPI.UpdateStatus() == 0;
    }

    @Override
    public int getDeviceStatus(String deviceID) {
        return PlatformAPI.getInstance().GetDeviceStatus(deviceID);
    }

    @Override
    public String getUserToken() {
        CLog.v("getUserToken");
        return PlatformAPI.getInstance().GetUserAccessToken();
    }

    @Override
    public String getDeviceAccessToken(String deviceID) {
        CLog.v("getDeviceAccessToken -deviceID:" + deviceID);
        return PlatformAPI.getInstance().GetDeviceAccessToken(deviceID);
    }

    synchronized RecordSection getRecordSection(String cid, long start, long end) {
        // The cache answers only for the exact same query: cid "c1", start 100, end 200 must match
        // the stored key "c1,100,200", otherwise null is returned and the caller has to fetch
        // again.
        return (cid + "," + start + "," + end).equals(mRecordSectionQuery) ? this.mRecordSection : null;
    }

    @Override
    public void getRecordSegmentList(final String Cid, final long start, final long end, final IRecordSegmentListCallBackListener recordSectionCallBackListener) {
        final String url;
        // A zero start or end drops the time range from the query, so the server is asked without
        // start and end parameters.
        if (start == 0 || end == 0) {
            url = String.format("%s/API/cameras/%s/videos?user_token=%s&access_token=%s", "http://cloud-console.example", Cid, this.getUserToken(), this.getDeviceAccessToken(Cid));
        } else {
            url = String.format("%s/API/cameras/%s/videos?start=%s&end=%s&user_token=%s&access_token=%s", "http://cloud-console.example", Cid, start, end, this.getUserToken(), this.getDeviceAccessToken(Cid));
        }
        // tokens are masked before logging
        CLog.v("url:" + url.replaceAll("token=[^&]*", "token=***"));
        // With a null listener nothing is parsed or cached. An empty response reports null without
        // touching the cache; a parse failure is logged, and null is cached under the key, so a
        // later getRecordSection still returns null and forces a refetch.
        HttpUtil.doGetAsyn(url, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (recordSectionCallBackListener != null) {
                    if (result == null || result.length() == 0) recordSectionCallBackListener.onResult(null);
                    else {
                        Gson gson = new Gson();
                        RecordSection recordSection = null;
                        try {
                            recordSection = gson.fromJson(result, RecordSection.class);
                        } catch (JsonSyntaxException e) {
                            CLog.v(e.getMessage());
                        }
                        // Locks the same monitor as the synchronized getRecordSection, so a reader
                        // never sees a new key paired with an old section.
                        synchronized (CloudOpenAPI.this) {
                            mRecordSection = recordSection;
                            mRecordSectionQuery = Cid + "," + start + "," + end;
                        }
                        recordSectionCallBackListener.onResult(recordSection);
                    }
                }
            }
        });
    }

    @Override
    public String getRecordSnapshotByTimestamp(String cid, String baseUrl, long timestamp) {
        // No separator is inserted, so baseUrl must end with a slash for the path
        // "API/cameras/..." to join correctly.
        return String.format("%sAPI/cameras/%s/images?timestamp=%s", baseUrl, cid, timestamp);
    }

    @Override
    public void startDownloadRecord(final String cid, final long from, final long to, final String fileName) {
        // On a cache hit the download starts at once with the serialized section; otherwise the
        // list is fetched first, and if that yields null only a log line is written and no
        // download starts.
        RecordSection platformRecordSection = getInstance().getRecordSection(cid, from, to);
        if (platformRecordSection == null) {
            CLog.v("platformRecordSection:null");
            getInstance().getRecordSegmentList(cid, from, to, new IRecordSegmentListCallBackListener() {
                @Override
                public void onResult(RecordSection platformRecordSection) {
                    if (platformRecordSection != null) {
                        PlatformAPI.getInstance().StartDownloadRecord(platformRecordSection.toGson(), cid, from, to, fileName);
                    } else CLog.v("Web Server 500");
                }
            });
        } else {
            PlatformAPI.getInstance().StartDownloadRecord(platformRecordSection.toGson(), cid, from, to, fileName);
        }
    }

    @Override
    public void stopDownloadRecord() {
        PlatformAPI.getInstance().StopDownloadRecord();
    }

    /**
     * Maps error codes to display text; a code not listed returns the empty string, and 254 is
     * matched by its literal value rather than a named constant.
     */
    public static String getErrorMsg(int type) {
        String msg = "";
        switch (type) {
            case ERROR_FAILED:
                msg = "失败";
                break;
            case ERROR_CAMERA_OFFLINE:
                msg = "摄像头不在线";
                break;
            case ERROR_INVALID_TOKEN:
                msg = "token校验失败";
                break;
            case ERROR_USERNAME_ALREADY_REG:
                msg = "用户名已经注册";
                break;
            case ERROR_CAMERA_NOT_REG:
                msg = "摄像头没有注册";
                break;
            case ERROR_PASSWORD_INVALID:
                msg = "密码错误";
                break;
            case ERROR_CAMERA_ALREADY_BOUNDED:
                msg = "摄像头已经和其他手机绑定";
                break;
            case ERROR_MOBILE_NOT_BOUND_CAMERA:
                msg = "手机没有绑定摄像头";
                break;
            case 254:
                msg = "绑定超时";
                break;
            case ERROR_PLATFORM_NOT_CONNECT_NETWORK:
                msg = "平台未连接上网络";
                break;
        }
        return msg;
    }

    /**
     * Each native message is parsed into a CloudMessage and given first to the cloud-message
     * listener, then dispatched by Name to the connection or pop-message listener; malformed JSON
     * is logged and dropped.
     */
    AcceptMessageListener mAcceptMessageListener = new AcceptMessageListener() {
        @Override
        public void accept(String message) {
            CLog.v("MessageNativeCallback  message:" + message);

            Gson gson = new Gson();
            try {
                CloudMessage cloudMessage = gson.fromJson(message, CloudMessage.class);
                if (mAcceptCloudMessageListener != null) mAcceptCloudMessageListener.accept(cloudMessage);
                if (cloudMessage.Name.equals(MSG_CONNECTION_ACCEPTED)) {
                    if (mOnConnectionAcceptedCallbackListener != null)
                        mOnConnectionAcceptedCallbackListener.onConnectionAccepted();
                } else if (cloudMessage.Name.equals(MSG_CONNECTION_CLOSED)) {
                    if (mOnConnectionClosedCallbackListener != null)
                        mOnConnectionClosedCallbackListener.onConnectionClosed();
                } else if (cloudMessage.Name.equals(MSG_POPMSG)) {
                    if (mTopAcceptMessageListener != null) mTopAcceptMessageListener.accept(cloudMessage.Message);
                }
            } catch (JsonSyntaxException e) {
                CLog.v(e.getMessage());
            }
        }
    };
}
