/*
 * Queries the Android connectivity and Wi-Fi system services for the current network state.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class NetUtil {

    /** 是否有可用的网络连接 */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which is reported as
        // false.
        return info != null && info.isConnected();
    }

    /** 当前连接的 Wi-Fi 信息；Wi-Fi 关闭或未连上某个网络时为 null */
    public static WifiInfo checkWifiSsd(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        // A null SSID or the platform's unknown-SSID marker counts as no network, so callers get
        // either null or a WifiInfo with a real SSID.
        if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        return info;
    }

    /** Wi-Fi 是否已连接 */
    public static boolean checkWifiIsConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network type only, whichever network is currently active.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
