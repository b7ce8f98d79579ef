/*
 * Converts a BMP snapshot into a JPEG at quality 90, written next to it.
 */
package com.lorsavex.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片格式转换。
 */
public class ImageUtil {

    /**
     * 把 .bmp 截图转成同名的 .jpg，写在它旁边
     *
     * @return 是否写成
     */
    public static boolean bitmap2jpeg(String bmpPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
        // For an unreadable or non-image file, decodeFile returns null, which is reported as
        // false.
        if (bitmap == null) {
            return false;
        }
        // String.replace changes each ".bmp" in the path, so /snap/cam.bmp becomes /snap/cam.jpg.
        try (FileOutputStream out = new FileOutputStream(bmpPath.replace(".bmp", ".jpg"))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            CLog.v("bitmap2jpeg " + e);
            return false;
        } finally {
            // Runs after the stream is closed, whether the write succeeded or failed.
            bitmap.recycle();
        }
    }
}
