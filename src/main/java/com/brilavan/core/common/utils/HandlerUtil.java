/*
 * Runs tasks on the main thread after a delay, through one shared Handler bound to the main
 * Looper.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 主线程延时执行 */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
