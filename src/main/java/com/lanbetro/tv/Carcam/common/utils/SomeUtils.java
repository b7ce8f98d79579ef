package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SomeUtils {

    /** 断开当前 Wi-Fi（行车记录仪的热点），让手机回到能上网的网络 */
    public static void DisconnectWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }
}
