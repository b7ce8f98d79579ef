/*
 * Reports free space on external storage and asks the media scanner to index a file, through one
 * shared instance.
 */
package com.lorsavex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 存储空间和图库。
 */
public class FileUtil {
    private static final FileUtil mInstance = new FileUtil();

    public static FileUtil getInstance() {
        return mInstance;
    }

    /**
     * @return 外部存储的可用空间，单位 MB
     */
    public long calcAvailableSpare() {
        // Integer division truncates, so 1,611,000,000 usable bytes gives 1536 MB.
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }

    /**
     * 通知媒体库扫描新文件，让它出现在图库中
     */
    public void updateGallery(String path, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
