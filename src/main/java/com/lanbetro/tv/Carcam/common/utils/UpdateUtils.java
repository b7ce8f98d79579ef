/*
 * Decides whether an update is needed by comparing a local version string with a server version
 * string, returning true only when the server version is newer; the two methods differ in the
 * version format they accept.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.util.Log;

/**
 * Update管理工具
 */
public class UpdateUtils {
    private final static String TAG = "UpdateUtils";
    /**
     * 本地以及服务器新版本的版号   返回true就更新
     */
    public static boolean newcheckIfUserShouldUpdate(String nowVersion, String newVersion) {
        if (nowVersion != null && newVersion != null) {
            StringBuilder sb1 = new StringBuilder(nowVersion);
            sb1.deleteCharAt(1);
            sb1.deleteCharAt(2);
            sb1.deleteCharAt(3);
            nowVersion = sb1.toString();
            char[] array1 = nowVersion.toCharArray();
            for (int i = 0; i < array1.length; i++) {
                char char1 = array1[i];
                // Compares character by character over the local length, so "1123" against "1124"
                // gives true and equal strings give false; newVersion must be at least as long.
                char char2 = newVersion.charAt(i);
                if (char1 < char2) {
                    return true;
                } else if (char1 > char2) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 本地以及服务器新版本的版号   返回true就更新
     */
    public static boolean compareVersion(String nowVersion, String newVersion) {
        if(nowVersion==null){
            return true;
        }else
        Log.e(TAG, nowVersion+" : "+newVersion );
            String[] nowParts = nowVersion.split("\\.");
            String[] newParts = newVersion.split("\\.");
            for (int i = 0; i < newParts.length; i++) {
                int newNum = Integer.parseInt(newParts[i]);
                // Missing local parts count as 0, so "1.2" against "1.2.1" gives true. newVersion
                // must be non-null and every part must be numeric.
                int nowNum = i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0;
                Log.e(TAG, "本地 ： " + nowVersion + " # 服务器 ： " + newVersion);
                if (newNum > nowNum) {
                    return true;
                } else if (newNum < nowNum) {
                    return false;
                }
        }
        return false;
    }
}
