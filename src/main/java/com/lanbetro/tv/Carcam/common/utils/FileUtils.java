package com.lanbetro.tv.Carcam.common.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /** 文件的字节数，文件不存在时为 0 */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
