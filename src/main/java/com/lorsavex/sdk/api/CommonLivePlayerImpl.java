/*
 * Supplies the shared behavior of live players: a main-looper Handler turns numeric status codes
 * into OnPlayingListener calls, and initPlayer connects MediaPlayerAPI's prepared and error
 * callbacks to that Handler. Two-way talk runs on the WorkThreadScanner worker: startTalk opens
 * the microphone and tells PlatformAPI to start talking, then mMediaRecordRunnable reads PCM and
 * sends it every 10 ms. stopTalk only raises mStopRecord after a delay, and the record loop itself
 * stops and releases the recorder. clearPlayer undoes what initPlayer set up.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.lorsavex.sdk.util.CLog;

abstract class CommonLivePlayerImpl extends CommonPlayerImpl implements ICommonLivePlayer {
    protected Handler mUIHandler;
    private AudioRecord mRecord;
    /**
     * Used both for the AudioRecord and for StartTalking, so the captured audio and the declared
     * stream rate stay equal.
     */
    protected int mSampleRateInHz = 16000;

    int mReadSize = 0;
    byte[] mAudioData;
    int mBufSize;

    protected long mStartTime;
    protected long mPreparedTime;
    /**
     * Set by mStopTalkRunnable and read by the record loop; it is cleared only when startTalk
     * creates a new recorder.
     */
    boolean mStopRecord;

    OnPlayingListener mOnLivingListener;

    public CommonLivePlayerImpl(Context context) {
        super(context);
        // Built on the main looper, so every listener callback below runs on the UI thread
        // whatever thread posted the code.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CLog.v("msg.what:" + msg.what);
                switch (msg.what) {
                    case 10000:
                        if (mOnLivingListener != null) mOnLivingListener.onPreparing();
                        break;
                    case 10001:
                        if (mOnLivingListener != null) mOnLivingListener.onConnecting();
                        break;
                    case 10002:
                        if (mOnLivingListener != null)
                            mOnLivingListener.onLiving(mPreparedTime - mStartTime);
                        break;
                    case 10006:
                        if (mOnLivingListener != null) mOnLivingListener.onStopped();
                        break;
                    case 10004:
                        if (mOnLivingListener != null) mOnLivingListener.onStoping();
                        break;
                    case 10003:
                        if (mOnLivingListener != null) mOnLivingListener.onDeviceOffline();
                        break;
                    case 10005:
                        if (mOnLivingListener != null) {
                            PlayError playError = (PlayError) msg.obj;
                            mOnLivingListener.onError(playError.type, playError.extra);
                            CLog.v("mobile_error--" + playError.type + "--" + playError.extra);
                        }
                        break;
                    case 1:
                        if (mOnLivingListener != null) {
                            // Code 1 carries no details, so a generic player error with its
                            // message from MediaPlayerAPI is reported instead.
                            PlayError playError = new PlayError(MediaPlayerAPI.PLAYER_RESULT_ERROR, MediaPlayerAPI.getInstance().getErrorMsgByType(MediaPlayerAPI.PLAYER_RESULT_ERROR));
                            mOnLivingListener.onError(playError.type, playError.extra);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void stopTalk() {
        CLog.v("stopTalk:" + System.currentTimeMillis());
        // The stop is delayed 200 ms, and startTalk removes this pending task, so a stop followed
        // quickly by a start keeps the current recorder running.
        WorkThreadScanner.getInstance().executeTaskDelay(mStopTalkRunnable, 200);
    }

    protected void clearPlayer() {
        // Passes 0 where initPlayer passes 1 and drops the callback listener, so no more native
        // status reaches mUIHandler.
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(0);
        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(null);
    }

    protected void initPlayer() {
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(1);
        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(new MediaPlayerAPI.OnLiveCallbackListener() {
            @Override
            public void onPrepared(int time) {
                mPreparedTime = SystemClock.elapsedRealtime();
                CLog.v("time mPreparedTime :" + mPreparedTime);
                // The time goes in arg1, but the Handler reads only the two timestamps, not arg1.
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10002, time, 0));
            }

            @Override
            public void onPlayError(int type, String extra) {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10005, new PlayError(type, extra)));
            }
        });
    }

    @Override
    public void startTalk() {
        WorkThreadScanner.getInstance().removeTask(mStopTalkRunnable);
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Runs only when no recorder exists, so a repeated startTalk while talking just
                // cancels any pending stop.
                if (mRecord == null) {
                    initAudioRecord();
                    mStopRecord = false;
                    try {
                        // A microphone that cannot be opened (no record permission) leaves the
                        // recorder uninitialized for good: it is released and no talk starts.
                        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            mRecord.release();
                            mRecord = null;
                            PlatformAPI.getInstance().StopTalking();
                            return;
                        }
                        mRecord.startRecording();
                        CLog.v("mRecord.startRecording()");
                    } catch (IllegalStateException e) {
                        CLog.d(e.getMessage());
                    }
                    // The loop is queued even if startRecording threw, since that exception is
                    // only logged.
                    mAudioData = new byte[mBufSize];
                    WorkThreadScanner.getInstance().executeTask(mMediaRecordRunnable);
                }
            }
        });
    }

    private void initAudioRecord() {
        mBufSize = AudioRecord.getMinBufferSize(mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Enforces a floor of 2048 bytes: a reported minimum of 1280 becomes 2048, while 4096 is
        // kept.
        if (mBufSize < 2 * 1024) mBufSize = 2 * 1024;
        CLog.v("AudioRecord.getMinBufferSize:" + mBufSize);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufSize);
        // Mono and 16-bit here match the AudioRecord format set just above.
        PlatformAPI.getInstance().StartTalking(mSampleRateInHz, 1, 16, 150);
    }

    Runnable mMediaRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Stopping takes two passes: while the last read was positive, recording is stopped;
            // on a later pass whose read returned zero or less, the recorder is released and
            // nulled and StopTalking is called, which ends the loop at the null check.
            if (mStopRecord) {
                if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED &&
                        mReadSize > 0) {
                    mRecord.stop();
                } else if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED &&
                        mReadSize <= 0) {
                    mRecord.release();
                    mRecord = null;
                    PlatformAPI.getInstance().StopTalking();
                    CLog.v("mRecord.stop():" + System.currentTimeMillis());
                }
            }
            if (mRecord == null) return;
            mReadSize = mRecord.read(mAudioData, 0, mBufSize);
            // The raw read result goes to the platform, including zero or negative error codes.
            PlatformAPI.getInstance().SendAudioBuffer(mAudioData, mReadSize, 0);
            CLog.v("mRecord.read() mReadSize-" + mReadSize + " mAudioData[0]-" + mAudioData[0]);
            mAudioData[0] = 0;
            // Reschedules itself every 10 ms until mRecord becomes null.
            WorkThreadScanner.getInstance().executeTaskDelay(mMediaRecordRunnable, 10);
        }
    };

    private Runnable mStopTalkRunnable = new Runnable() {
        @Override
        public void run() {
            mStopRecord = true;
        }
    };

    @Override
    public void setOnPlayingListener(OnPlayingListener listener) {
        mOnLivingListener = listener;
    }
}
