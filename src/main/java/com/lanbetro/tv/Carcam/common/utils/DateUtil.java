package com.lanbetro.tv.Carcam.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {

    /** 把 yyyyMMddHHmmss 转成 pattern 格式；无法解析时原样返回 */
    public static String toNewDateEx(String yyyyMMddHHmmss, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss));
        } catch (ParseException e) {
            return yyyyMMddHHmmss;
        }
    }
}
