/*
 * Reports the screen's width and height in pixels, as the display metrics of the given context's
 * resources give them.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {
    /** 屏幕尺寸(px) */
    public static Size getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
