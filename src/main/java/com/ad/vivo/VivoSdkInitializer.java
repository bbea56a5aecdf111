/*
 * Lazily creates one shared initializer that starts the vivo SDK with an app id and records when
 * init was asked for. On success the SDK callback sets initialized and then calls the callback, if
 * one is set. A failure is only logged, so isInitialized stays false.
 */
package com.ad.vivo;

import android.app.Application;

import com.brilavan.core.common.utils.LogUtil;
import com.vivo.mobilead.manager.VivoAdSdk;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Starts the vivo ad SDK once with the app id and tells the adapter when it is up.
 */
public class VivoSdkInitializer {
    private static VivoSdkInitializer instance;

    private boolean initialized;
    private long initTime;
    private Callback callback;

    public interface Callback {
        void onInitialized();
    }

    public static VivoSdkInitializer getInstance() {
        if (instance == null) {
            instance = new VivoSdkInitializer();
        }
        return instance;
    }

    /**
     * The callback is read when success arrives, so it must be set before then to be notified.
     * Setting it later gets no call for an earlier success.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void init(Application application, String appId) {
        // Stamped before the SDK call, so it marks the request even when init later fails.
        initTime = System.currentTimeMillis();
        LogUtil.i("ad-vv", "VivoSdkInitializer init appId=" + appId);
        VivoAdSdk.init(application, appId, new VivoAdSdk.InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("ad-vv", "VivoSdkInitializer init success");
                initialized = true;
                if (callback != null) {
                    callback.onInitialized();
                }
            }

            @Override
            public void onFailed(VivoAdError error) {
                LogUtil.e("ad-vv", "VivoSdkInitializer init fail:" + error);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** When init was last asked for, in ms. */
    public long getInitTime() {
        return initTime;
    }
}
