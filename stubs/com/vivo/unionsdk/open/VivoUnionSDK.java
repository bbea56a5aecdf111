/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.unionsdk.open;

import android.content.Context;
import android.util.Log;

/** Records the app id and the privacy flag that the pay SDK was started with. */
public class VivoUnionSDK {
    private static String appId;
    private static VivoConfigInfo configInfo;

    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo info) {
        VivoUnionSDK.appId = appId;
        VivoUnionSDK.configInfo = info;
        Log.i("VivoUnionSDK", "initSdk appId=" + appId + " passPrivacy=" + info.isPassPrivacy());
    }

    public static String getAppId() {
        return appId;
    }

    public static VivoConfigInfo getConfigInfo() {
        return configInfo;
    }
}
