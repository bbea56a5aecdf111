package com.brilavan.core.kinetic.mdid;

/**
 * Ids that a device's id service hands in. This build has no such service, so they are empty.
 */
public class MdidManager {
    private static final MdidManager instance = new MdidManager();

    public static MdidManager getInstance() {
        return instance;
    }

    public String getOaid() {
        return "";
    }

    /**
     * Also "" on every call; nothing is ever stored here.
     */
    public String getOther() {
        return "";
    }
}
