/*
 * Reads and writes int values in a named SharedPreferences file of the app context that
 * CoreManager holds. CoreManager.init must have run first, or that context is null.
 */
package com.brilavan.core.common.utils;

import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

public class SPUtil {
    private static SharedPreferences prefs(String file) {
        return CoreManager.getInstance().getContext().getSharedPreferences(file, 0);
    }

    public static int getInt(String file, String key, int defValue) {
        return prefs(file).getInt(key, defValue);
    }

    public static void setInt(String file, String key, int value) {
        // apply writes to disk in the background, but a getInt from the same file right after
        // already sees the new value.
        prefs(file).edit().putInt(key, value).apply();
    }
}
