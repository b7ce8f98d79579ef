/*
 * Small file helpers for looking up a size, formatting a size as text and creating directories.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /** 文件的字节数，文件不存在时为 0 */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A directory also yields 0, because isFile is false for it.
        return file.isFile() ? file.length() : 0;
    }

    /** 字节数转为 B、KB、MB、GB 文字，保留两位小数 */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Each unit starts at 1024 of the one below; for example, 1536 gives 1.50KB and 1023
            // gives 1023B.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    /** 建立目录（含上级目录） */
    public static void makeDir(String path) {
        new File(path).mkdirs();
    }
}
