/*
 * Builds Universal Image Loader display options, returning a new object on every call.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 的显示选项
 */
public class ImageOptionUtils {

    /** 头像：内存和磁盘都缓存 */
    public static DisplayImageOptions getHeadImageOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** 不缓存，加载中、地址为空和失败时都显示resId */
    public static DisplayImageOptions getNoCacheOption(int resId) {
        // With both caches off, every display loads the image again from its source.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }
}
