/*
 * Pay-channel agent that starts the vivo SDK when the application is created, using the app id
 * that PayManagerImpl.modifyMeta returns for the wb_vivo_app_id key, and then signals that init
 * has finished.
 */
package com.brilavan.pay.vivo.agents;

import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.pay.manager.BasePayApplicationAgent;
import com.brilavan.pay.manager.PayManagerImpl;

public class VivoApplicationAgent extends BasePayApplicationAgent {

    public VivoApplicationAgent() {
        super();

    }

    @Override
    public int getPayType() {
        return 107;
    }

    @Override
    public void onCreate(Application application) {
        String vivoAppid = PayManagerImpl.getInstance().modifyMeta("wb_vivo_app_id");
        LogUtil.d("pay-vv", " vivoApplicationAgent vivo init appid =" + vivoAppid);
        VivoSdkHelper.getInstance().initVivoSdk(application, vivoAppid);
        // Runs even when the helper skipped SDK init for an empty app id or a repeat call, so init
        // completion is always signalled.
        onInitFinish();
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
    }

}
