/*
 * Receives the result of the system.ini download. ApiUtils calls one of the two methods when the
 * request ends.
 */
package com.lanbetro.tv.Carcam.framework.net.interf;

/**
 * 行车记录仪 system.ini 的下载结果
 */
public interface LoadSystemIniListener {
    void downloadSuccess();

    void downloadFail();
}
