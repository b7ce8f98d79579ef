/*
 * Serializable bean for one video on the device, passed in intent extras and posted on EventBus.
 * Equality and hashing depend only on mp4_url.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import java.io.Serializable;

/**
 * 行车记录仪上的一个视频：文件名、封面、视频地址、类型以及下载到手机的目标文件夹
 */
public class OnlineVideoBean implements Serializable {
    private String filename;
    private String cover_url;
    private String mp4_url;
    private String videoType;
    private int tag;
    private String targetDirectoryPath;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getMp4_url() {
        return mp4_url;
    }

    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTargetDirectoryPath() {
        return targetDirectoryPath;
    }

    public void setTargetDirectoryPath(String path) {
        this.targetDirectoryPath = path;
    }

    /** 同一个视频地址即同一个视频 */
    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null mp4_url into the text "null", so two beans without a URL
        // count as equal. Other fields such as filename or tag are ignored.
        return o instanceof OnlineVideoBean && String.valueOf(mp4_url).equals(String.valueOf(((OnlineVideoBean) o).mp4_url));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal beans always hash alike, including
        // when mp4_url is null.
        return String.valueOf(mp4_url).hashCode();
    }
}
