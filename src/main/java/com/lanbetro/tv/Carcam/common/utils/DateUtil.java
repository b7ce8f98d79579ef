/*
 * Converts date strings between fixed patterns with SimpleDateFormat, creating a new formatter on
 * every call.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** 毫秒数（字符串）转为 yyyy-MM-dd HH:mm */
    public static String getTimeByLong(String time) {
        // A non-numeric time makes Long.parseLong throw NumberFormatException. The default locale
        // shapes the output.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time)));
    }

    /** 把 yyyyMMddHHmmss 转成 pattern 格式；无法解析时原样返回 */
    public static String toNewDateEx(String yyyyMMddHHmmss, String pattern) {
        try {
            // For example, 20160726153000 with pattern yyyy-MM-dd gives 2016-07-26.
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss));
        } catch (ParseException e) {
            return yyyyMMddHHmmss;
        }
    }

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
