package com.lanbetro.tv.Carcam.common.constants;

/**
 * 全局常量
 */
public class Constant {

    /** 行车记录仪 */
    public static class CarRecordContant {
        /** 是否已与行车记录仪建立 TCP 连接 */
        public static boolean bConnected = false;
    }
}
