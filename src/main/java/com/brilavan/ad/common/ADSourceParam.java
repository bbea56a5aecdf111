/*
 * Holds the platform app id given at construction, which cannot change afterwards because the
 * field is final.
 */
package com.brilavan.ad.common;

/**
 * The ad platform's source settings.
 */
public class ADSourceParam {
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
