/*
 * Bridges a set of native player libraries to Java. A static block loads the libraries, and native
 * methods open, draw, scale, snapshot and close video, audio and record playback.
 * PlayStatusNativeCallback turns numeric status codes into calls on two listeners. The single
 * shared instance holds at most one record listener and one live listener, and each setter
 * replaces its listener. The PLAYER_MSG constants are the codes that callback compares against,
 * and getErrorMsgByType maps some of them, plus PLAYER_RESULT_ERROR, to the text passed with error
 * callbacks.
 */
package com.lorsavex.sdk.api;

import android.view.Surface;

import com.lorsavex.sdk.util.CLog;

class MediaPlayerAPI {
    //单例
    private static MediaPlayerAPI mMediaAPI;

    /**
     * This value, -1, is the only code getErrorMsgByType maps that has no case in
     * PlayStatusNativeCallback; its text is the one for a failed connect.
     */
    public static final int PLAYER_RESULT_ERROR = -1;
    //私有协议连接失败
    public static final int PLAYER_MSG_SUBSCRIBE_FAILED = -1000;
    //没有初始化解码索引失败
    public static final int PLAYER_MSG_NO_INIT_FAIL = -1001;
    //本地正常通知
    public static final int PLAYER_MSG_NORMAL = 0;
    /**
     * Like SUBSCRIBE_FAILED, NO_INIT_FAIL, NORMAL, SESSION_CONNECTED and RECORD_INVALID_FILE, this
     * code reaches the log line in PlayStatusNativeCallback but no listener.
     */
    public static final int PLAYER_MSG_VIDEO_RESOLUTION = -998;
    //准备完成，可以开始播放
    public static final int PLAYER_MSG_PREPARED = -975;
    //RTMP接收失败通知
    public static final int PLAYER_MSG_RTMP_RECIVE_ERROR = -976;
    //录像播放音视频异常系列异常
    //录像记录库每2秒记录一次录像数据
    public static final int PLAYER_MSG_RECORD_TIMER = -977;

    //udp 通道断开
    public static final int PLAYER_MSG_UDP_DISCONNECT = -974;
    //数据源错误
    public static final int PLAYER_MSG_DATASOURCE_FAILED = -973;
    //从连接成功请求开始，时间纪录
    public static final int PLAYER_MSG_SESSION_CONNECTED = -978;
    //播放结束
    public static final int PLAYER_MSG_RECORD_ENDSTREAM = -988;
    //录像播放错误
    public static final int PLAYER_MSG_RECORD_ERROR = -989;
    //打开录像识别不了
    public static final int PLAYER_MSG_RECORD_INVALID_FILE = -987;

    //视频开始缓冲事件
    public static final int PLAYER_MSG_VIDEO_BUFFER_BEGIN = -1999;
    //视频缓冲百分比事件通知
    public static final int PLAYER_MSG_VIDEO_BUFFER_PERCENT = -2999;
    //视频缓冲完毕
    public static final int PLAYER_MSG_VIDEO_BUFFER_END = -3999;

    //流类型
    public static final int STREAM_TYPE_ALL = 0x1000001;
    public static final int STREAM_TYPE_CUSTOME = 0x1000002;
    public static final int STREAM_TYPE_RTMP = 0x1000003;
    public static final int STREAM_TYPE_RECORD = 0x1000004;

    //音频设置
    public static final int AUDIO_LIVE_TYPE_SEND = 1;
    public static final int AUDIO_LIVE_TYPE_RECEIVE = 2;

    /**
     * Receives buffer start, buffering, buffer end, record end, record error and prepared events.
     * When it is null, those events are dropped.
     */
    private IRecordPlayerCallbackListener mRecordPlayerCallbackListener;
    /**
     * Receives the RTMP, UDP and data source errors and the prepared event. When it is null, those
     * events are dropped.
     */
    private OnLiveCallbackListener mOnLiveCallbackListener;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The static
     * library block has already run by then, because class initialization finishes before this
     * method body runs.
     */
    public static MediaPlayerAPI getInstance() {
        if (mMediaAPI == null) {
            mMediaAPI = new MediaPlayerAPI();
        }
        return mMediaAPI;
    }

    /**
     * 准备就绪事件回调函数,该函数与播放线程通信
     *
     * @param type 播放类型
     */
    public void PlayStatusNativeCallback(int type, int time, int messagePara1) {
        // Only type and time drive the switch below; the third argument is only logged, under the
        // label messagePara2.
        CLog.v("message=" + type + ":messagePara1=" + time + ":messagePara2=" + messagePara1);
        // Types with no case here, such as PLAYER_MSG_VIDEO_RESOLUTION or PLAYER_MSG_RECORD_TIMER,
        // are ignored. Buffer, record end and record error events go only to the record listener,
        // the other errors only to the live listener, and PLAYER_MSG_PREPARED to both. A null
        // listener is simply skipped.
        switch (type) {
            case PLAYER_MSG_VIDEO_BUFFER_BEGIN://视频开始缓冲事件
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onBufferStart();
                }
                break;
            // The time argument carries the value handed to onBuffering; for example, type -2999
            // with time 45 calls onBuffering(45).
            case PLAYER_MSG_VIDEO_BUFFER_PERCENT://视频缓冲产数事件通知
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onBuffering(time);
                }
                break;
            case PLAYER_MSG_VIDEO_BUFFER_END://视频缓冲完毕
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onBufferEnd();
                }
                break;
            // The three live error cases share one shape: type is passed through as the error id
            // and its text comes from getErrorMsgByType. For example, -974 reaches onPlayError
            // with the UDP disconnect text.
            case PLAYER_MSG_RTMP_RECIVE_ERROR: {//直播连接失败
                if (mOnLiveCallbackListener != null) {
                    mOnLiveCallbackListener.onPlayError(type, getErrorMsgByType(type));
                }
            }
            break;
            case PLAYER_MSG_UDP_DISCONNECT: {//私有协议连接断开
                if (mOnLiveCallbackListener != null) {
                    mOnLiveCallbackListener.onPlayError(type, getErrorMsgByType(type));
                }
            }
            break;
            case PLAYER_MSG_DATASOURCE_FAILED: {//数据源失败
                if (mOnLiveCallbackListener != null) {
                    mOnLiveCallbackListener.onPlayError(type, getErrorMsgByType(type));
                }
            }
            break;
            case PLAYER_MSG_RECORD_ENDSTREAM://播放结束
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onPlayFinshed();
                }
                break;
            // Record error is the only record event that carries text; -989 maps to the record
            // playback error message.
            case PLAYER_MSG_RECORD_ERROR://录像播放错误
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onPlayError(type, getErrorMsgByType(type));
                }
                break;
            // This is the only case that notifies both listeners, each with the same time value,
            // the live listener first and then the record listener.
            case PLAYER_MSG_PREPARED: {//准备完毕
                if (mOnLiveCallbackListener != null) {
                    mOnLiveCallbackListener.onPrepared(time);
                }
                if (mRecordPlayerCallbackListener != null) {
                    mRecordPlayerCallbackListener.onPlayPrepared(time);
                }
            }
            break;
        }

    }

    /**
     * Returns an empty string, never null, for any code without a case here, such as
     * PLAYER_MSG_PREPARED or the buffer events.
     */
    public String getErrorMsgByType(int type) {
        switch (type) {
            case PLAYER_MSG_RTMP_RECIVE_ERROR:
                return "rtmp接收数据失败";
            case PLAYER_MSG_UDP_DISCONNECT:
                return "私有协议连接中断";
            case PLAYER_MSG_DATASOURCE_FAILED:
                return "数据源错误";
            case PLAYER_MSG_RECORD_ERROR:
                return "录像播放错误";
            case PLAYER_RESULT_ERROR:
                return "连接失败";
        }
        return "";

    }

    /**
     * Replaces the previous record listener; passing null stops record events from being
     * delivered.
     */
    public void setRecordNativeCallbackListener(IRecordPlayerCallbackListener recordNativeCallbackListener) {
        this.mRecordPlayerCallbackListener = recordNativeCallbackListener;
    }

    /**
     * Replaces the previous live listener; passing null stops live errors and the prepared event
     * from being delivered.
     */
    public void setOnLiveCallbackListener(OnLiveCallbackListener onLiveCallbackListener) {
        this.mOnLiveCallbackListener = onLiveCallbackListener;
    }

    static {
        // Runs once during class initialization and loads the six libraries in this order before
        // any native method can be called. If one of them fails to load, UnsatisfiedLinkError
        // makes initialization of the class fail.
        System.loadLibrary("ffmpeg_topvdn");
        System.loadLibrary("CloudService");
        System.loadLibrary("SDK_topvdn");
        System.loadLibrary("jplayer_topvdn");
        System.loadLibrary("crypto_topvdn");
        System.loadLibrary("ssl_topvdn");
    }


    /**
     * 释放播放线程，阻塞
     */
    public native void CloseVideoPlayer();

    /**
     * 音频播放设置,可视音频播放，打开麦克风录制
     * 0 打开失败，1打开成功
     *
     * @return success return PLAYER_SUCCESS
     */
    public native int OpenAudioPlayer();

    /**
     * 释放音频播放线程,阻塞
     */
    public native void CloseAudioPlayer();

    /**
     * 接收端获取发送卡数据
     *
     * @return 音量
     */
    public native int GetVolume();

    /**
     * 音频数据发送设置值大小，本端向对端发送音量
     *
     * @param value 音量，范围为0～255
     * @return if PLAYER_SUCCESS
     */
    public native int SetVolume(int value);

    /**
     * 视频播放设置,无声音播放
     *
     * @return if PLAYER_SUCCESS
     */
    public native int OpenVideoPlayer();

    /**
     * 暂停播放
     */
    public native void Pause();

    /**
     * 获取当前流的媒体参数
     *
     * @param param 参数类型
     * @return param
     */
    public native String getStreamMediaParam(int param);

    /**
     * maybe will post some debug info
     *
     * @return debug into.
     */
    public native String getDebugInfo();

    /**
     * 录像文件打开
     *
     * @param path 录像文件路径
     * @return -1失败文件不存在,0成功
     */
    public native int OpenRecord(String path);

    /**
     * 录像文件释放
     */
    public native void CloseRecord();

    /**
     * 开启播放线程恢复播放
     */
    public native void Play();

    /**
     * 播放状态回调函数
     *
     * @param status
     */
    public native void PlayStatusNativeCallback(int status);

    /**
     * 绑定视频surface,之后就可以播放
     * 注意先绑定，然后才能播放
     *
     * @param vs
     * @param width
     * @param height
     * @return if PLAYER_SUCEESS,else Player Open fail
     */
    public native int InitSurface(Surface vs, int width, int height);

    /*
     *释放surface
     */
    public native void UninitSurface();

    /**
     * 屏幕截取当前帧
     *
     * @param filePath 截捉图像的文件路径
     * @return 错误码
     */
    public native int Snapshot(String filePath);

    /*
     * 绘制视频帧
     */
    public native void DrawVideo();

    /**
     * 保存平滑正在播放的视频帧，接收端屏幕放大，本端视频分辨率增大，接收端上下左右移动，
     * 可以浏览整个画面，默认大小为1.0，增加数值为＋＝０．５
     *
     * @param scale
     */
    public native void SetScale(float scale);

    /**
     * 获得当前播放时间
     *
     * @return 播放中的总秒数
     */
    public native int GetPlayPos();

    /**
     * @return 当前缩放比例
     */
    public native float GetScale();

    /**
     * Fed by PlayStatusNativeCallback: onBuffering gets the time argument as its percent, and
     * onPlayError gets the status code together with its getErrorMsgByType text.
     */
    public interface IRecordPlayerCallbackListener {
        void onPlayPrepared(int time);

        void onPlayError(int eid, String error);

        void onPlayFinshed();

        void onBuffering(int percent);

        void onBufferStart();

        void onBufferEnd();
    }

    public interface OnLiveCallbackListener {
        void onPrepared(int time);

        void onPlayError(int eid, String error);
    }

}
