/*
 * Turns the server's model list into DeviceInfo objects and publishes them in
 * Constant.CarRecordContant.mDeviceData.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.google.gson.Gson;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON 解析
 */
public class JsonUtils {

    /**
     * 解析服务器的机型列表：JSON 数组，每项 {"objectName", "name", "icon", "cnhelp", "enhelp"}（后三项为地址）。
     * 每个文件的本地路径为 CONFIG_ICONPATH 加地址的最后一段。列表非空时放入 mDeviceData 并返回 true。
     */
    public static boolean parseHwList(String json) {
        List<DeviceInfo> list;
        try {
            // Malformed JSON makes Gson throw a RuntimeException, which is caught below. The
            // method then returns false and mDeviceData keeps its earlier value.
            DeviceInfo[] items = new Gson().fromJson(json, DeviceInfo[].class);
            if (items == null || items.length == 0) {
                return false;
            }
            // The array is copied into an ArrayList so the stored list can change size, unlike the
            // fixed-size Arrays.asList view.
            list = new ArrayList<DeviceInfo>(Arrays.asList(items));
        } catch (RuntimeException e) {
            return false;
        }
        for (DeviceInfo hw : list) {
            hw.set_icon_local(localPath(hw.get_icon()));
            hw.set_cnhelp_local(localPath(hw.get_cnhelp()));
            hw.set_enhelp_local(localPath(hw.get_enhelp()));
        }
        Constant.CarRecordContant.mDeviceData = list;
        return true;
    }

    private static String localPath(String url) {
        // A missing address stays null. Otherwise only the last path segment is kept; for example,
        // an address ending in /icons/x1.png maps to CONFIG_ICONPATH followed by x1.png.
        return url == null ? null : Constant.CarRecordContant.CONFIG_ICONPATH + url.substring(url.lastIndexOf('/') + 1);
    }
}
