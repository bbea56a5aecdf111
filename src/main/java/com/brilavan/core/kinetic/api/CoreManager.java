/*
 * Holds the SDK's process-wide state in one eagerly built singleton: the Application, the activity
 * most recently created or resumed, and the channel config parsed once from VigamePrefs.xml. init
 * must run before anything else, because getContext, getApplication, isUserAgreed, SPUtil and the
 * config loader all use the application it stores. The lifecycle callbacks only ever assign the
 * activity field, so it can still point at an activity that has since been paused or destroyed.
 * The user-agreement flag lives in its own SharedPreferences file, core_manager.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.MMConfig;

import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK core: the application, the activity last in front and the MMChnl config of VigamePrefs.xml.
 */
public class CoreManager {
    private static final String TAG = "CoreManager";
    private static final String PREFS = "core_manager";
    private static final String KEY_USER_AGREED = "user_agreed";
    /**
     * Built when the class loads, so getInstance never returns null, but every field stays null
     * until init.
     */
    private static final CoreManager instance = new CoreManager();

    private Application application;
    private Activity activity;
    private MMConfig mmConfig;

    public static CoreManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        // Read once here and never reloaded, so a VigamePrefs.xml written after init has no effect
        // until the next process start.
        mmConfig = loadMMConfig();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Both creation and resume set the field, so it follows whichever of these events
                // came last across all activities.
                CoreManager.this.activity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CoreManager.this.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        LogUtil.i(TAG, "CoreManager init, MMChnl config " + (mmConfig != null ? "loaded" : "absent"));
    }

    /** The MMChnl entry of VigamePrefs.xml in the files folder, or null without one. */
    private MMConfig loadMMConfig() {
        // Looks in the app's private files folder. A missing file is a normal case: it yields null
        // without logging an error.
        File file = new File(application.getFilesDir(), "VigamePrefs.xml");
        if (!file.exists()) {
            return null;
        }
        try {
            // Only the first MMChnl element counts. Its text content is itself parsed as XML by
            // MMConfig.createFromXml, which can still return null when that text is not XML.
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("MMChnl");
            return list.getLength() == 0 ? null : MMConfig.createFromXml(list.item(0).getTextContent());
        } catch (Exception e) {
            // Any parse or IO failure is logged and then treated the same as a missing file.
            LogUtil.e(TAG, "VigamePrefs.xml can not be read", e);
            return null;
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public MMConfig getMMConfig() {
        return mmConfig;
    }

    public boolean isUserAgreed() {
        // Gives false until setUserAgreed has stored a value.
        return application.getSharedPreferences(PREFS, 0).getBoolean(KEY_USER_AGREED, false);
    }

    /** For the app's privacy consent dialog. */
    public void setUserAgreed(boolean agreed) {
        // The stored flag survives restarts, and isUserAgreed sees the new value at once, even
        // before the background write finishes.
        application.getSharedPreferences(PREFS, 0).edit().putBoolean(KEY_USER_AGREED, agreed).apply();
    }
}
