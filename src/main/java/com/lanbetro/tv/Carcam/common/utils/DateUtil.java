package com.lanbetro.tv.Carcam.common.utils;

public class DateUtil {

    /**
     * 英文日期：yyyy-MM-dd 转为 MM/dd/yyyy，如 "2016-07-26" 得 "07/26/2016"；不是这种格式的原样返回
     */
    public static String toEnglishDateEx(String date) {
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        return parts[1] + "/" + parts[2] + "/" + parts[0];
    }
}
