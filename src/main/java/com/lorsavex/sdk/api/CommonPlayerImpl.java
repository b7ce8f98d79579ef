/*
 * Supplies the shared behavior of all players by forwarding to the MediaPlayerAPI singleton:
 * stream statistics are read by numeric parameter index, and recording calls go straight through.
 * Muting, unmuting and snapshots run on the WorkThreadScanner worker, so their effects arrive
 * asynchronously. A snapshot is first written as a bitmap, then converted to JPEG and added to the
 * gallery.
 */
package com.lorsavex.sdk.api;

import android.content.Context;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.FileUtil;
import com.lorsavex.sdk.util.ImageUtil;

import java.io.File;

abstract class CommonPlayerImpl implements IPlayer {
    protected Context mContext;

    public CommonPlayerImpl(Context context) {
        mContext = context;
        // The context is required: a null context throws NullPointerException.
        if (mContext == null) throw new NullPointerException("context 不能为null");
    }

    @Override
    public int getCurrentDownloadSpeed() {
        // Adds two stream parameters parsed as integers; a non-numeric or null value makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(MediaPlayerAPI.getInstance().getStreamMediaParam(1)) +
                Integer.parseInt(MediaPlayerAPI.getInstance().getStreamMediaParam(2));
    }

    @Override
    public int getAverageDownloadSpeed() {
        return Integer.parseInt(MediaPlayerAPI.getInstance().getStreamMediaParam(5)) +
                Integer.parseInt(MediaPlayerAPI.getInstance().getStreamMediaParam(6));
    }

    @Override
    public String getPlayerVideoBitRate() {
        return getMediaParam(3);
    }

    @Override
    public String getPlayerAudioBitRate() {
        return getMediaParam(4);
    }

    @Override
    public String getDebugInfo() {
        CLog.v(MediaPlayerAPI.getInstance().getDebugInfo());
        return MediaPlayerAPI.getInstance().getDebugInfo();
    }

    @Override
    public void mute() {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().CloseAudioPlayer();
            }
        });
    }

    @Override
    public void unmute() {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().OpenAudioPlayer();
            }
        });
    }

    @Override
    public void snapshot(final String snapPath, final String name, final OnSnapshotListener listener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Failure codes: -103 when free space is under 10, -102 when the native snapshot
                // fails, and -104 when JPEG conversion fails. For snapPath "/s" and name "a", the
                // file "/s/a.bmp" becomes "/s/a.jpg". The listener is called on the worker thread.
                long spare = FileUtil.getInstance().calcAvailableSpare();
                if (spare < 10) {
                    if (listener != null) listener.onSnapshotFail(-103);
                    return;
                }
                String picName = snapPath + File.separator + name + ".bmp";
                boolean isSnapshotSuccess = MediaPlayerAPI.getInstance().Snapshot(
                        picName) == 0;
                if (isSnapshotSuccess) {
                    if (ImageUtil.bitmap2jpeg(picName)) {
                        String realSnapName = picName.replace(".bmp", ".jpg");
                        FileUtil.getInstance().updateGallery(realSnapName, mContext);
                        if (listener != null) listener.onSnapshotSuccess(realSnapName);
                    } else {
                        if (listener != null) listener.onSnapshotFail(-104);
                    }
                } else {
                    // Removes any partial bitmap left by the failed snapshot, so no broken file
                    // remains.
                    File file = new File(picName);
                    if (file.exists()) file.delete();
                    if (listener != null) listener.onSnapshotFail(-102);
                }
            }
        });
    }

    @Override
    public boolean startLocalRecord(final String name) {
        // Only a return of 0 counts as a successful start.
        return MediaPlayerAPI.getInstance().OpenRecord(name) == 0;
    }

    @Override
    public void stopLocalRecord() {
        MediaPlayerAPI.getInstance().CloseRecord();
    }

    @Override
    public String getMediaParam(int type) {
        return MediaPlayerAPI.getInstance().getStreamMediaParam(type);
    }
}
