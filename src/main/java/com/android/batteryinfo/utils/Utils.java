/*
 * Converts density-independent pixels to pixels for the current screen.
 */
package com.android.batteryinfo.utils;

import android.content.Context;

public class Utils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values; e.g. 90 dp at density
        // 1.5 gives 135.5 and so 135.
        return (int) (dpValue * scale + 0.5);
    }
}
