/*
 * Holds process-wide mutable state and storage paths in static fields of nested classes. Each path
 * is concatenated from PATH_SYSTEM_ROOT when its class is first loaded. The connection flag and
 * the model list are written by TCPCommService and JsonUtils.parseHwList.
 */
package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量
 */
public class Constant {
    /** SwipeListView 侧滑时是否允许下拉刷新 */
    public static boolean allowPullToRefresh = true;
    /** SwipeListView 侧滑时是否允许 ViewPager 翻页 */
    public static boolean allowViewpager = true;

    /** 行车记录仪 */
    public static class CarRecordContant {
        /** 是否已与行车记录仪建立 TCP 连接 */
        public static boolean bConnected = false;
        /** 服务器下发的机型列表（JsonUtils.parseHwList） */
        public static List<DeviceInfo> mDeviceData;
        /** 下载中的视频 */
        public static List<VideoInfo> mVideoInfo = new ArrayList<VideoInfo>();
        public static List<String> VideoTotalTime = new ArrayList<String>();
        public static List<String> VideoTimeRange = new ArrayList<String>();
        public static List<String> CuteList = new ArrayList<String>();
        public static List<String> CombineList = new ArrayList<String>();
        /** 机型图标与帮助文件的下载目录 */
        public static String CONFIG_ICONPATH = SDPath.PATH_SYSTEM_ROOT + "icon/";
        /** 正在播放的视频地址 */
        public static String strUrlPlay;
    }

    /** 本地存储路径 */
    public static class SDPath {
        /**
         * This is computed once, when SDPath is first loaded. PATH_SYSTEM_INI, PATH_PROFILE_IMAGE
         * and CONFIG_ICONPATH are built from it at class load, so reassigning it later does not
         * move them.
         */
        public static String PATH_SYSTEM_ROOT = Environment.getExternalStorageDirectory().getPath() + "/Carcam/";
        /** 从行车记录仪下载的 system.ini */
        public static String PATH_SYSTEM_INI = PATH_SYSTEM_ROOT + "system.ini";
        /** 用户头像 */
        public static String PATH_PROFILE_IMAGE = PATH_SYSTEM_ROOT + "head.jpg";
    }

    /** 从行车记录仪下载到手机的视频目录 */
    public static class z_constant {
        /**
         * Each video folder sits under this one; for example, the loop folder is PATH_SYSTEM_ROOT
         * followed by Video/Loop/.
         */
        private static final String Mp4_New_path = SDPath.PATH_SYSTEM_ROOT + "Video/";
        public static final String Mp4_New_Loop_path = Mp4_New_path + "Loop/";
        public static final String Mp4_New_Gesture_path = Mp4_New_path + "Gesture/";
        public static final String Mp4_New_Exception_path = Mp4_New_path + "Exception/";
        public static final String Mp4_New_Monitor_path = Mp4_New_path + "Monitor/";
        public static final String Mp4_New_SecondaryCarmera_path = Mp4_New_path + "SecondaryCamera/";
    }
}
