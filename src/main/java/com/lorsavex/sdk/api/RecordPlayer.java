/*
 * Plays recorded video for one device over a UTC range. play looks up or fetches the record
 * section list, and playRecord on the worker thread registers native callbacks through initPlayer,
 * then starts the source with QueryRecordSource. Each native callback only posts a message to
 * mUIHandler, whose handler calls the matching client listener on the main thread. stop drops
 * every pending message, then disconnects and unregisters the callbacks on the worker thread, in
 * that order. Pause, resume and snapshot also run on the worker thread.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.FileUtil;
import com.lorsavex.sdk.util.ImageUtil;

import java.io.File;

/**
 * 描述： 云终端 录像播放器
 */
class RecordPlayer extends CommonPlayerImpl implements IRecordPlayer {

    /**
     * Each what code is matched by one case in the handler below, and the handler ignores any
     * other code.
     */
    private static final int MSG_UPDATEPROGRRESS = 65536;//更新播放进度的消息标识
    private static final int MSG_STARTRECORDPLAY_QUERY_ERROR = 65537;//播放失败消息标识
    private static final int MSG_PLAY_PREPARED = 65538;//准备消息标识
    private static final int MSG_PLAY_FINISHED = 65539;//播放完成消息标识
    private static final int MSG_PLAY_BUFFERSTART = 65540;//开始缓存消息标识
    private static final int MSG_PLAY_BUFFEREND = 65541;//缓存结束消息标识
    private static final int MSG_PLAY_BUFFERPERCENT = 65542;//缓存buffer百分比消息标识
    private static final int MSG_PLAY_ERROR = 65543;//播放器错误消息
    /**
     * In milliseconds, as sendMessageDelayed takes it, so position ticks come once a second.
     */
    private static final int UPDATEPROGRRESS_INTERVAL = 1000;//更新播放进度的时间间隔
    /**
     * seek counts only this value as success; any other native return is false.
     */
    private static final int RETURN_SUCCESS = 0;

    private IRecordPlayer.OnCompletedListener mCompletionListener; //播放完成监听
    private IRecordPlayer.OnErrorListener mErrorListener;//播放失败监听
    private IRecordPlayer.OnBufferStateslistener mBufferCacheListener;//播放缓存监听
    private IRecordPlayer.OnPreparedListener mPreparedListener;//准备完成监听
    private IRecordPlayer.OnPlayPositionChangeListener mPlayProgressListener; //播放进度监听

    private Handler mUIHandler;//用UI线程回调监听，避免客户同步UI操作

    /**
     * 构造函数
     */
    public RecordPlayer(Context context) {
        super(context);
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // posted the message.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATEPROGRRESS:
                        // While no progress listener is set, the tick is dropped and not
                        // re-posted, so the chain stops.
                        if (mPlayProgressListener != null) {
                            // Integer division turns milliseconds into whole seconds: 65432
                            // becomes 65.
                            int pos = MediaPlayerAPI.getInstance().GetPlayPos() / 1000;
                            // The next tick is queued before the listener runs. If the listener
                            // calls setOnPlayPositionChangeListener, that call removes this tick
                            // and posts a fresh one.
                            mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_UPDATEPROGRRESS), UPDATEPROGRRESS_INTERVAL);
                            mPlayProgressListener.onPlayPositionChange(pos);
                        }
                        break;
                    case MSG_STARTRECORDPLAY_QUERY_ERROR:
                        if (mErrorListener != null) {
                            // arg1 holds ICloudOpenAPI.ERROR_FAILED when the section fetch failed,
                            // or the non-zero QueryRecordSource result.
                            mErrorListener.onError(msg.arg1, "录像播放失败");
                        }
                        break;
                    case MSG_PLAY_PREPARED:
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(msg.arg1);
                        }
                        break;
                    case MSG_PLAY_FINISHED:
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion();
                        }
                        break;
                    case MSG_PLAY_BUFFERSTART:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferStart();
                        }
                        break;
                    case MSG_PLAY_BUFFEREND:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferEnd();
                        }
                        break;
                    case MSG_PLAY_BUFFERPERCENT:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferStates(msg.arg1);
                        }
                        break;
                    case MSG_PLAY_ERROR:
                        if (mErrorListener != null) {
                            // The PlayError is placed in obj by onPlayError in initPlayer.
                            IPlayer.PlayError playError = (IPlayer.PlayError) msg.obj;
                            mErrorListener.onError(playError.type, playError.extra);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 播放录像
     *
     * @param cid
     * @param from
     * @param to
     * @param start
     */
    @Override
    public void play(final String cid, final long from, final long to, final long start) {
        // Uses the cached section list if it was fetched for cid over from..to. Otherwise it fetches
        // the segments and starts playback from that callback, or reports a failed fetch as an error.
        RecordSection recordSection = CloudOpenAPI.getInstance().getRecordSection(cid, from, to);
        if (null == recordSection) {
            CLog.v("platformRecordSection:null");
            // A fetched list starts playback the same way a cached one does; a null result reaches
            // the error listener instead.
            CloudOpenAPI.getInstance().getRecordSegmentList(cid, from, to, new ICloudOpenAPI.IRecordSegmentListCallBackListener() {
                @Override
                public void onResult(RecordSection recordSection) {
                    if (recordSection != null) {
                        playRecord(cid, from, to, start, recordSection.toGson());
                    } else {//查询失败
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_STARTRECORDPLAY_QUERY_ERROR, ICloudOpenAPI.ERROR_FAILED, 0));
                    }
                }
            });
        } else {
            playRecord(cid, from, to, start, recordSection.toGson());
        }
    }

    @Override
    public void play(final String cid, final long from, final long to) {
        // Starting at from plays the range from its beginning.
        play(cid, from, to, from);
    }


    private void playRecord(final String cid, final long from, final long to, final long start, final String sectionList) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Registers the callbacks before the native source starts, so no early prepared or
                // buffering event is missed.
                initPlayer();
                int result = PlatformAPI.getInstance().QueryRecordSource(sectionList, cid, from, to, start);
                CLog.v("playRecord:" + result + " -sectionList:" + sectionList
                        + " cid:" + cid + " from:" + from + " to:" + to);
                // Zero means the request was accepted; progress and errors then arrive through the
                // callbacks set up in initPlayer.
                if (result != 0) {//播放失败
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_STARTRECORDPLAY_QUERY_ERROR, result, 0));
                }
            }
        });
    }

    @Override
    public void stop() {
        // Clears all queued listener messages, including the progress tick. Only a new
        // setOnPlayPositionChangeListener call restarts the tick; a later play does not.
        mUIHandler.removeCallbacksAndMessages(null);
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                CLog.v("stop begin");
                // Disconnects before clearPlayer, so callbacks stay registered while the
                // connection closes.
                PlatformAPI.getInstance().Disconnect();
                clearPlayer();
                CLog.v("stop end");
            }
        });
    }

    private void clearPlayer() {
        // Reverses initPlayer: status 0 instead of 1, and the record listener is cleared.
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(0);
        MediaPlayerAPI.getInstance().setRecordNativeCallbackListener(null);
    }

    @Override
    public void pause() {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().Pause();
            }
        });
    }

    @Override
    public void resume() {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().Play();
            }
        });
    }

    @Override
    public void snapshot(final String snapPath, final String name, final IPlayer.OnSnapshotListener listener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Fails with -103 when the reported spare space is below 10, and no capture is
                // attempted.
                long size = FileUtil.getInstance().calcAvailableSpare();
                if (size < 10) {
                    if (listener != null)
                        listener.onSnapshotFail(-103);
                    return;
                }
                // For example, snapPath "/sdcard/snap" and name "a" give "/sdcard/snap/a.bmp".
                String path = snapPath + File.separator + name + ".bmp";
                // A native return of 0 counts as success; any other value takes the failure
                // branch.
                boolean result = MediaPlayerAPI.getInstance().Snapshot(path) == 0;
                if (result) {//成功,转换格式 并更新 sdcard
                    // Success is reported with the path of the JPEG copy: "/sdcard/snap/a.bmp"
                    // becomes "/sdcard/snap/a.jpg". If conversion fails, the code is -104.
                    if (ImageUtil.bitmap2jpeg(path)) {
                        String out = path.replace(".bmp", ".jpg");
                        FileUtil.getInstance().updateGallery(out, mContext);
                        if (listener != null)
                            listener.onSnapshotSuccess(out);
                    } else {
                        if (listener != null)
                            listener.onSnapshotFail(-104);
                    }
                } else {//失败
                    // Removes any bitmap the failed capture left behind before reporting -102.
                    File file = new File(path);
                    if (file.exists())
                        file.delete();
                    if (listener != null)
                        listener.onSnapshotFail(-102);
                }
            }
        });

    }


    @Override
    public void setOnCompletedListener(IRecordPlayer.OnCompletedListener listener) {
        this.mCompletionListener = listener;
    }


    @Override
    public void setOnErrorListener(IRecordPlayer.OnErrorListener listener) {
        this.mErrorListener = listener;
    }

    @Override
    public void setOnBufferStateslistener(IRecordPlayer.OnBufferStateslistener listener) {
        this.mBufferCacheListener = listener;
    }


    @Override
    public void setOnPreparedListener(IRecordPlayer.OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }


    @Override
    public void setOnPlayPositionChangeListener(IRecordPlayer.OnPlayPositionChangeListener listener) {
        // A null listener is stored too, and the tick posted below then ends the chain.
        mPlayProgressListener = listener;
        // Replaces a running chain with a tick posted immediately. Passing null ends the chain there.
        mUIHandler.removeMessages(MSG_UPDATEPROGRRESS);
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UPDATEPROGRRESS));
    }

    @Override
    public int getPosition() {
        // Returns the raw native value, while progress ticks pass it through the division by 1000.
        return MediaPlayerAPI.getInstance().GetPlayPos();
    }

    @Override
    public boolean seek(long value) {
        // Seeks through PlatformAPI, unlike pause, resume and position, which go through
        // MediaPlayerAPI.
        return PlatformAPI.getInstance().Seek(value) == RETURN_SUCCESS;
    }


    /**
     * Called on the worker thread in playRecord. Each callback only posts a message to mUIHandler,
     * so client listeners never run on the thread that delivers the native event.
     */
    private void initPlayer() {
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(1);
        MediaPlayerAPI.getInstance().setRecordNativeCallbackListener(new MediaPlayerAPI.IRecordPlayerCallbackListener() {
            @Override
            public void onPlayPrepared(int time) {
                CLog.v("onPlayPrepared");
                // The time travels in arg1 and reaches onPrepared unchanged.
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPARED, time, 0));
            }

            @Override
            public void onPlayFinshed() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_FINISHED));
            }

            @Override
            public void onBufferStart() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFERSTART));
            }

            @Override
            public void onBufferEnd() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFEREND));
            }

            @Override
            public void onBuffering(int aPercent) {
                // The percentage travels in arg1 and reaches onBufferStates unchanged.
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFERPERCENT, aPercent, 0));
            }

            @Override
            public void onPlayError(int aErrorCode, String aMessage) {
                // Code and text are wrapped together because a Message has int slots but no slot
                // for a String.
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_ERROR, new IPlayer.PlayError(aErrorCode, aMessage)));
            }
        });
    }

}
