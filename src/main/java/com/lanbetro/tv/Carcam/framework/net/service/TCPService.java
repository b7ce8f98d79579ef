/*
 * A ServiceConnection that caches the bound TCPCommService and forwards both binding events to an
 * optional ITCPBindCallBack. The cached service is null before binding and after a disconnect, so
 * callers must check getmTCPCommService for null.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/**
 * 绑定 TCPCommService 的 ServiceConnection，绑定后由 getmTCPCommService() 取得服务
 */
public class TCPService implements ServiceConnection {
    private TCPCommService mTCPCommService;
    private ITCPBindCallBack callBack;

    public TCPService() {
    }

    public TCPService(ITCPBindCallBack callBack) {
        this.callBack = callBack;
    }

    public TCPCommService getmTCPCommService() {
        return mTCPCommService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the binder that TCPCommService returns in this process. The
        // service is stored before the callback runs, so the callback can already use the getter.
        mTCPCommService = ((TCPCommService.LocalBinder) service).getService();
        if (callBack != null) {
            callBack.onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mTCPCommService = null;
        if (callBack != null) {
            callBack.onServiceDisconnected(name);
        }
    }
}
