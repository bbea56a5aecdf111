/*
 * Reports the current screen orientation as an ActivityInfo constant, read from the configuration
 * of CoreManager's context through one eagerly built singleton.
 */
package com.brilavan.core.kinetic.config;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.brilavan.core.kinetic.api.CoreManager;

public class ConfigVigame {
    private static final ConfigVigame instance = new ConfigVigame();

    public static ConfigVigame getInstance() {
        return instance;
    }

    /** 0 (SCREEN_ORIENTATION_LANDSCAPE) when the screen is landscape, else 1 (portrait). */
    public int getScreenOrientation() {
        int orientation = CoreManager.getInstance().getContext().getResources().getConfiguration().orientation;
        // Only ORIENTATION_LANDSCAPE maps to landscape; square and undefined orientations both
        // fall to portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
