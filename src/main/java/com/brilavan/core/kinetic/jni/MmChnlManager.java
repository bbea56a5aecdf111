package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.MMConfig;

public class MmChnlManager {
    /** The value in the MMChnl config, "" without one. */
    public static String getValueForKey(String key) {
        MMConfig config = CoreManager.getInstance().getMMConfig();
        // A missing config and a missing key both give "", never null.
        return config == null ? "" : config.getValue(key, "");
    }
}
