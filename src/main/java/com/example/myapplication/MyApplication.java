/*
 * Starts the app's SDK pieces in two phases. attachBaseContext registers the vivo application
 * agent with the pay manager and forwards the base context to it. onCreate then initialises core,
 * statistics, the pay manager and the vivo ad manager, and finally starts the ad SDK with the app
 * id that the pay manager reads for the key vivo_ad_app_id.
 */
package com.example.myapplication;

import android.app.Application;
import android.content.Context;

import com.ad.vivo.VivoAdManager;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.vivo.agents.VivoApplicationAgent;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

/**
 * The app start: sets the SDK going (core, statistics, the vivo pay agent and the vivo ads).
 */
public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The agent is added before the pay manager's attachBaseContext and onCreate run, so both
        // calls already see it.
        PayManagerImpl.getInstance().addApplicationAgent(new VivoApplicationAgent());
        PayManagerImpl.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.getInstance().init(this);
        DNLogicManager.getInstance().init(this);
        PayManagerImpl.getInstance().onCreate(this);
        VivoAdManager.getInstance().init();
        // init is called on the ad manager before initSdk, and the app id is looked up only when
        // this line runs.
        VivoAdManager.getInstance().initSdk(new ADSourceParam(PayManagerImpl.getInstance().modifyMeta("vivo_ad_app_id")));
    }
}
