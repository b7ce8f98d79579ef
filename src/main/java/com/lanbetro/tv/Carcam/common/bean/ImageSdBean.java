/*
 * Wraps a single photo file path.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 手机上的一张照片（文件路径）
 */
public class ImageSdBean {
    private String path;

    public ImageSdBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
