package com.lanbetro.tv.Carcam.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** 毫秒数（字符串）转为 yyyy-MM-dd HH:mm */
    public static String getTimeByLong(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time)));
    }
}
