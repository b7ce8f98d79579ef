package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constant {

    /** 行车记录仪 */
    public static class CarRecordContant {
        /** 是否已与行车记录仪建立 TCP 连接 */
        public static boolean bConnected = false;
    }

    /** 从行车记录仪下载到手机的视频目录 */
    public static class z_constant {
        private static final String Mp4_New_path = Environment.getExternalStorageDirectory().getPath() + "/Carcam/Video/";
        public static final String Mp4_New_Loop_path = Mp4_New_path + "Loop/";
        public static final String Mp4_New_Gesture_path = Mp4_New_path + "Gesture/";
        public static final String Mp4_New_Exception_path = Mp4_New_path + "Exception/";
        public static final String Mp4_New_Monitor_path = Mp4_New_path + "Monitor/";
        public static final String Mp4_New_SecondaryCarmera_path = Mp4_New_path + "SecondaryCamera/";
    }
}
