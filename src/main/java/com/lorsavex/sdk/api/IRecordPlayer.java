/*
 * Plays a cloud recording of one cid over a from-to range, with pause, resume, seek and position
 * queries, and listeners for completion, errors, buffering, preparation and position changes.
 */
package com.lorsavex.sdk.api;

/**
 * 云录像播放器。
 */
public interface IRecordPlayer extends IPlayer {

    void play(String cid, long from, long to, long start);

    void play(String cid, long from, long to);

    void stop();

    void pause();

    void resume();

    void setOnCompletedListener(OnCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferStateslistener(OnBufferStateslistener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnPlayPositionChangeListener(OnPlayPositionChangeListener listener);

    int getPosition();

    /**
     * Returns whether the seek was accepted.
     */
    boolean seek(long value);

    interface OnCompletedListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(int type, String extra);
    }

    /**
     * Reports when buffering starts and ends, with a percent value in between.
     */
    interface OnBufferStateslistener {
        void onBufferStart();

        void onBufferEnd();

        void onBufferStates(int percent);
    }

    interface OnPreparedListener {
        void onPrepared(int time);
    }

    interface OnPlayPositionChangeListener {
        void onPlayPositionChange(int position);
    }
}
