package com.lorsavex.sdk.api;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 平台对外接口，在平台初始化之后，才有可能正常运行(还有用户登录在另外接口)
 *
 */
public interface ICloudOpenAPI {
    /**
     * 设备状态：掉线
     */
    int DEVICE_STATUS_OFFLINE = 0;
    /**
     * 设备状态：在线准备就绪
     */
    int DEVICE_STATUS_PREPARED = 1;
    /**
     * 设备状态：在线，未准备就绪
     */
    int DEVICE_STATUS_UNPREPARED = 2;
    /**
     * 设备状态：直播中
     */
    int DEVICE_STATUS_LIVING = 3;

    /**
     * Result codes: 0 is success, 1 to 10 are per-operation failures, and 254 and 255 report
     * app-side state (not logged in, no network). Callers should compare against these constants
     * rather than test a numeric range.
     */
    int RETURN_SUCCESS = 0;
    /**
     * 调用失败
     */
    int ERROR_FAILED = 1;
    /**
     * 设备不在线，网络连接失败
     */
    int ERROR_CAMERA_OFFLINE = 2;
    /**
     * 无效的token
     */
    int ERROR_INVALID_TOKEN = 3;
    /**
     * 用户名的ID已经被注册
     */
    int ERROR_USERNAME_ALREADY_REG = 4;
    /**
     * 用户名ID没有被注册
     */
    int ERROR_USERNAME_NOT_REG = 5;
    /**
     * 设备已被注册
     */
    int ERROR_CAMERA_ALREADY_REG = 6;
    /**
     * 设备没有被注册
     */
    int ERROR_CAMERA_NOT_REG = 7;
    /**
     * 密码错误
     */
    int ERROR_PASSWORD_INVALID = 8;
    /**
     * 设备已经被绑定到该用户了
     */
    int ERROR_CAMERA_ALREADY_BOUNDED = 9;
    /**
     * 手机没有绑定过该Camera，无权操作
     */
    int ERROR_MOBILE_NOT_BOUND_CAMERA = 10;
    /**
     * 连接服务器还没有登录
     */
    int ERROR_PLATFORM_NOT_LOGIN = 254;
    /**
     * App没有连接到网络
     */
    int ERROR_PLATFORM_NOT_CONNECT_NETWORK = 255;

    /**
     * 扫描AP路由的WIFI认证模式
     * WPA
     */
    int WIFI_TYPE_WPA = 0;

    /**
     * 扫描AP路由的WIFI认证模式
     * WPA2
     */
    int WIFI_TYPE_WPA2 = 0;

    /**
     * 扫描AP路由的WIFI认证模式
     * WEP
     */
    int WIFI_TYPE_WEP = 1;

    /**
     * 扫描AP路由的WIFI认证模式
     * 不认证
     */
    int WIFI_TYPE_NOPASSWORD = 3;
    /**
     * 802.1X and unsupported. -1 is the only negative Wi-Fi type; the others
     * lie in 0 to 3 and are the values passed as connectAP's type.
     */
    int WIFI_TYPE_802_1X = 2;
    int WIFI_TYPE_UNSUPPORTED = -1;

    /**
     * 接收消息名称：连接服务器成功
     */
    String MSG_CONNECTION_ACCEPTED = "ConnectionAcceptted";
    /**
     * 接收消息名称：连接通道关闭
     */
    String MSG_CONNECTION_CLOSED = "ConnectionClosed";
    /**
     * 接收消息名称：设备绑定确认
     */
    String MSG_DEVICE_BIND_CONFIRM = "DeviceBindConfirm";
    /**
     * 接收消息名称：配置网络
     */
    String MSG_POPCONFIGRESULT = "PopConfigResult";
    /**
     * 接收消息名称：弹出消息
     */
    String MSG_POPMSG = "PopMessage";

    /**
     * Gson serializes the fields under their names as written, so renaming SrcID, Name or Message
     * changes the JSON keys that toString produces. The class is also Serializable, so changing
     * its fields affects serialized instances.
     */
    class CloudMessage implements Serializable {
        public String SrcID;
        public String Name;
        public String Message;

        @Override
        public String toString() {
            // A new Gson is built on every call, and with Gson's default settings a null field is
            // left out of the output.
            return new Gson().toJson(this);
        }
    }

    /**
     * 启动平台服务
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param devID    设备ID
     * @param authKey  设备的认证密码
     * @param onlineLoginStatesChangeListener 在线状态变化回调
     */
    void startCloudService(String userID, String password, String devID, String authKey, onlineLoginStatesChangeListener onlineLoginStatesChangeListener);

    /**
     * 停止平台服务
     */
    void stopCloudService();

    /**
     * 获取平台版本
     *
     * @return 平台版本
     */
    String getPlatformVersion();

    /**
     * 获取设备token
     *
     * @param deviceId 设备Id
     * @return token
     */
    String getDeviceAccessToken(String deviceId);

    /**
     * 获取设备当前状态。客户端通过调用本函数可以知道设备的当前状态，进入不同的界面等。
     *
     * @param deviceId 设备ID
     * @return 设备状态，定义分别如下:
     * #define CAMERA_STATUS_OFFLINE	0	设备不在线
     * #define CAMERA_STATUS_PREPARED	1	设备在线状态，且准备就绪
     * #define CAMERA_STATUS_UNPREPARED	2	设备处于在线状态，但准备未完成
     * #define CAMERA_STATUS_LIVING	3	设备正在直播
     */
    int getDeviceStatus(String deviceId);

    /**
     * 获取当前用户token
     *
     * @return 返回token
     */
    String getUserToken();

    /**
     * 更新设备状态
     */
    boolean updateDeviceStatus();

    /**
     * 获取一段时间内设备录制信息
     *
     * @param devId         设备ID
     * @param beginUTC      要查询的开始时间，从1970年1月1日开始的秒数，即c语音time_t类型
     * @param endUTC        要查询的结束时间，从1970年1月1日开始的秒数，即c语音time_t类型
     * @param callbackLisiner 回调callback 通知获取结果
     */
    void getRecordSegmentList(String devId, long beginUTC, long endUTC, IRecordSegmentListCallBackListener callbackLisiner);


    /**
     * 通过一个UTC时间，来获取指定设备的一帧JPEG图像
     *
     * @param devID 播放设备ID
     * @param time  查询的UTC时间(相对1970 1月1日所经过的秒数)
     * @return 返回一帧缩略图
     */
    String getRecordSnapshotByTimestamp(String devID, String baseUrl, long time);

    /**
     * 指定设备录像的开始时间和结束时间，从指定设备下载录像到本地文件。
     *
     * @param deviceID  设备ID
     * @param beginUTC  要下载开始时间，从1970年1月1日开始的秒数，即c语音time_t类型
     * @param endUTC    要下载的结束时间，从1970年1月1日开始的秒数，即c语音time_t类型
     * @param path 本地下载后存放的完整文件路径名,包括扩展名
     */
    void startDownloadRecord(String deviceID, long beginUTC, long endUTC, String path);

    /**
     * 若本次下载还没有全部完成，结束它
     */
    void stopDownloadRecord();

    /**
     * 连接Wi-Fi
     *
     * @param ssid      WiFi的ssid
     * @param pwd       WiFi密码
     * @param type      WiFi类型
     * @param binderKey
     * @return 连接成功则true，相反为false
     */
    boolean connectAP(String ssid, String pwd, int type, String binderKey);

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    @Deprecated
    void setMessageCallbackListener(AcceptMessageListener callback);

    /**
     * Unlike the deprecated setter above, this listener receives a CloudMessage instead of a plain
     * String.
     */
    void setCloudMessageCallbackListener(AcceptCloudMessageListener callback);

    /**
     * 返回是否已经连接到服务器
     *
     * @return 返回true:已经连接
     */
    public boolean isOnline();

    interface AcceptCloudMessageListener {
        void accept(CloudMessage msg);
    }

    interface AcceptMessageListener {
        void accept(String s);
    }

    /**
     *录像列表回调
     */
    interface IRecordSegmentListCallBackListener {
        void onResult(RecordSection recordSection);
    }
    /**
     * 状态变换回调监听
     */
    interface onlineLoginStatesChangeListener {
        /**
         * 在线
         */
        void onUserOnline(String... srcID);

        /**
         * 下线
         */
        void onUserOffline();
    }
}
