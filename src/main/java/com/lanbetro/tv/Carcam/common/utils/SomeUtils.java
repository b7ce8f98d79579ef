/*
 * Static helpers for Wi-Fi, locale, hex encoding and extracting month or day numbers from dates.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SomeUtils {

    /** 断开当前 Wi-Fi（行车记录仪的热点），让手机回到能上网的网络 */
    public static void DisconnectWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null WifiManager makes this call do nothing.
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }

    /** 当前系统语言是否为中文 */
    public static boolean isZh(Context context) {
        // Only the language code is compared, so every Chinese locale counts, whatever its region.
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }

    /** 字节数组转为小写十六进制字符串，每字节两位 */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes to two digits; for example, -1 gives ff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 月份 "1".."12"，取自以年月日开头的日期（yyyy-MM-dd 或 yyyyMMdd...），无法取得时返回 null
     */
    public static String getMonth(String date) {
        return datePart(date, 4, 12);
    }

    /**
     * 日子 "1".."31"，取自同样格式的日期，无法取得时返回 null
     */
    public static String getRizi(String date) {
        return datePart(date, 6, 31);
    }

    private static String datePart(String date, int start, int max) {
        if (date == null) return null;
        // Non-digits are stripped first, so 2016-07-26 becomes 20160726. The month is then taken
        // from digits 4–5 (07 gives 7) and the day from digits 6–7 (26).
        String digits = date.replaceAll("[^0-9]", "");
        // Fewer than eight digits, or a value outside 1..max such as month 00 or 13, gives null.
        if (digits.length() < 8) return null;
        int value = Integer.parseInt(digits.substring(start, start + 2));
        return value >= 1 && value <= max ? String.valueOf(value) : null;
    }
}
