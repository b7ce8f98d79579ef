package com.lanbetro.tv.Carcam.common.constants;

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
    }
}
