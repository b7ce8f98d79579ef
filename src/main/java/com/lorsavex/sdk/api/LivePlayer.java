/*
 * Drives a live viewing session for a device ID over one of two transports. The rtmp overloads set
 * LiveType.Rtmp and call PlatformAPI's public-live connect. The other overloads set
 * LiveType.Customprotocol and call its private-live connect. The two-argument buffer forms also
 * pass min and max buffer times. Each play and stop queues its work on WorkThreadScanner and
 * reports progress only by posting numbered messages to mUIHandler; mUIHandler, initPlayer,
 * clearPlayer, mStartTime and getMediaParam come from CommonLivePlayerImpl. The upload frame and
 * speed getters read media parameters 8 and 9 through that base class.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.os.SystemClock;

import com.lorsavex.sdk.util.CLog;

class LivePlayer extends CommonLivePlayerImpl implements ILivePlayer {
    /**
     * Set on the calling thread before the task is queued, so it already names the transport while
     * the connect is still pending; each rtmp or custom overload overwrites it.
     */
    LiveType mLiveType;

    public LivePlayer(Context context) {
        super(context);
    }

    @Override
    public void play(final String cid, final String rtmp) {
        mLiveType = LiveType.Rtmp;
        // Every play overload follows the same order: initPlayer, message 10000, the start time,
        // the connect call, then message 1 for any nonzero result or 10001 for zero. For example,
        // a connect returning -1 posts message 1.
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock
                // changes do not move this start time. It is stamped after initPlayer and just
                // before the connect call.
                mStartTime = SystemClock.elapsedRealtime();
                int res = PlatformAPI.getInstance().ConnectPublicLive(cid, rtmp);
                CLog.v("ConnectPublicLive -cid:" + cid + " -rtmp:" + rtmp + " -result:" + res);
                if (res != 0){
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(1));
                }else{
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(10001));
                }

            }
        });
    }

    @Override
    public void play(final String cid) {
        mLiveType = LiveType.Customprotocol;

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                mStartTime = SystemClock.elapsedRealtime();
                CLog.v("ConnectPrivateLive  begin -cid:" + cid);
                int res = PlatformAPI.getInstance().ConnectPrivateLive(cid);
                CLog.v("ConnectPrivateLive  -cid:" + cid + " result:" + res);
                if (res != 0){
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(1));
                }else{
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(10001));
                }
            }
        });
    }

    @Override
    public void play(final String cid, final String rtmp, final short minBufferTime, final short maxBufferTime) {
        mLiveType = LiveType.Rtmp;
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                mStartTime = SystemClock.elapsedRealtime();
                // Same sequence as the first rtmp overload, with the two short buffer times passed
                // unchanged to ConnectPublicLiveEx.
                int res = PlatformAPI.getInstance().ConnectPublicLiveEx(cid, rtmp,minBufferTime, maxBufferTime);
                CLog.v("ConnectPublicLiveEx -cid:" + cid + " -rtmp:" + rtmp + " -result:" + res);
                if (res != 0){
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(1));
                }else{
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(10001));
                }
            }
        });
    }

    @Override
    public void play(final String cid, final short minBufferTime, final short maxBufferTime) {
        mLiveType = LiveType.Customprotocol;

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                mStartTime = SystemClock.elapsedRealtime();
                CLog.v("ConnectPrivateLiveEx  begin -cid:" + cid);
                int res = PlatformAPI.getInstance().ConnectPrivateLiveEx(cid, minBufferTime, maxBufferTime);
                CLog.v("ConnectPrivateLiveEx  -cid:" + cid + " result:" + res);
                if (res != 0){
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(1));
                }else{
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(10001));
                }
            }
        });
    }

    @Override
    public void stop() {
        CLog.v("closeLive0 ");
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                CLog.v("closeLive1 ");
                // Pending messages of the session are dropped first, so that stopping and stopped
                // still reach the listener.
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10004));
                // Disconnect runs between the two posted messages, with 10004 before it and 10006
                // after it, and clearPlayer runs only after 10006 has been posted.
                PlatformAPI.getInstance().Disconnect();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10006));
                CLog.v("closeLive2 end");
                clearPlayer();
            }
        });
    }

    @Override
    public String getCurrentUploadFrame() {
        return getMediaParam(8);
    }

    @Override
    public String getCurrentUploadSpeed() {
        return getMediaParam(9);
    }
}
