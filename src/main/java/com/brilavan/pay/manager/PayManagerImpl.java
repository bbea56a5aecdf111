/*
 * Forwards the app's attachBaseContext and onCreate to every registered pay agent, in the order
 * the agents were added. It also records which pay types reported that their init finished. An
 * agent added after one of these calls never receives that call, so agents must be registered
 * first. The last application passed in is kept for reading manifest meta-data. The list and the
 * set are plain collections with no locking.
 */
package com.brilavan.pay.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands the app start to the pay agents and keeps which pay types finished their init.
 */
public class PayManagerImpl {
    private static final String TAG = "PayManagerImpl";
    private static final PayManagerImpl instance = new PayManagerImpl();

    private final List<BasePayApplicationAgent> agents = new ArrayList<>();
    /**
     * Pay types reported through BasePayApplicationAgent.onInitFinish. Because this is a set, a
     * repeated report counts once.
     */
    private final Set<Integer> initFinished = new HashSet<>();
    private Application application;

    public static PayManagerImpl getInstance() {
        return instance;
    }

    public void addApplicationAgent(BasePayApplicationAgent agent) {
        // There is no duplicate check: adding the same agent twice makes it receive each callback
        // twice.
        agents.add(agent);
    }

    public void attachBaseContext(Application application, Context context) {
        // The application is stored here as well, so modifyMeta already works between
        // attachBaseContext and onCreate.
        this.application = application;
        for (BasePayApplicationAgent agent : agents) {
            agent.attachBaseContext(application, context);
        }
    }

    public void onCreate(Application application) {
        this.application = application;
        for (BasePayApplicationAgent agent : agents) {
            agent.onCreate(application);
        }
    }

    /**
     * Package-private; agents reach it through BasePayApplicationAgent.onInitFinish.
     */
    void onInitFinish(int payType) {
        LogUtil.i(TAG, "pay type " + payType + " init finished");
        initFinished.add(payType);
    }

    public boolean isInitFinish(int payType) {
        return initFinished.contains(payType);
    }

    /** The app's manifest meta-data value, "" when absent. */
    public String modifyMeta(String key) {
        try {
            // Uses the stored application, so attachBaseContext or onCreate must have run first,
            // or this throws a NullPointerException.
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Any meta-data type is turned into text. For example, an integer 10 gives "10" and a
            // boolean gives "true".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
