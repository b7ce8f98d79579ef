/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

/** dp 与像素的换算 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
