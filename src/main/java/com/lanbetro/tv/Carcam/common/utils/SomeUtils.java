package com.lanbetro.tv.Carcam.common.utils;

public class SomeUtils {

    /** 字节数组转为小写十六进制字符串，每字节两位 */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
