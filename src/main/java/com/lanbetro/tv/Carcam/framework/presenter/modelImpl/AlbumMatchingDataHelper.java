/*
 * Collects the .jpg photos in the phone's image folder whose timestamp, taken from the file name,
 * falls within a trip's start and end times. The result is a list of image beans holding each
 * photo's file path.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册与轨迹匹配：找出轨迹时间段内拍的照片。照片名带拍摄时间（yyyyMMddHHmmss.jpg，前面可有一个字母）
 */
public class AlbumMatchingDataHelper {
    /** 手机上保存照片的目录 */
    public static File getImageFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Carcam/Image");
    }

    public AlbumMatchingDataHelper(Context context) {
    }

    /**
     * @param start    轨迹开始时间 yyyyMMddHHmmss
     * @param complete 轨迹结束时间 yyyyMMddHHmmss
     * @return 这段时间内（含两端）拍的照片，按文件名排序
     */
    public List<ImageSdBean> getImagesInByDate(String start, String complete) {
        List<ImageSdBean> list = new ArrayList<>();
        File[] files = getImageFolder().listFiles();
        // listFiles returns null when the folder is missing or can't be read, and in that case the
        // caller gets an empty list.
        if (files == null) {
            return list;
        }
        // Sorting File objects orders them by path name, so the returned list comes out in
        // file-name order.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (!name.toLowerCase().endsWith(".jpg")) {
                continue;
            }
            String date = StringUtil.getDateFromImagePath(name);
            // Both bounds are inclusive, and the comparison is by string order. The extracted date
            // therefore has to share the bounds' fixed-width digit format for string order to
            // match time order.
            if (date.compareTo(start) >= 0 && date.compareTo(complete) <= 0) {
                list.add(new ImageSdBean(file.getPath()));
            }
        }
        return list;
    }
}
