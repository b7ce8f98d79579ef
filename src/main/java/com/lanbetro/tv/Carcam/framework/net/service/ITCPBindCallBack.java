/*
 * Lets a TCPService user observe binding; the same arguments are forwarded unchanged.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * TCPService 绑定、断开时的回调
 */
public interface ITCPBindCallBack {
    void onServiceConnected(ComponentName name, IBinder service);

    void onServiceDisconnected(ComponentName name);
}
