/*
 * Pairs a download address with its expected byte count. isRunning is a public flag that callers
 * set directly.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 下载中的视频：filename 为下载地址，size 为视频的字节数
 */
public class VideoInfo {
    private String filename;
    private long size;
    private String state;
    public boolean isRunning;

    public VideoInfo(String filename, long size) {
        this.filename = filename;
        this.size = size;
    }

    public String getfilename() {
        return filename;
    }

    /** 地址的最后一段，即本地临时文件的名字 */
    public String getFileShortName() {
        // For example, a/b/c.mp4 gives c.mp4. An address without a slash is returned whole,
        // because lastIndexOf gives -1 and the substring starts at 0.
        return filename.substring(filename.lastIndexOf("/") + 1);
    }

    public long getSize() {
        return size;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
