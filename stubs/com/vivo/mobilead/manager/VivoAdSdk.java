/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.util.Log;

import com.vivo.mobilead.unified.base.PlainAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Starts the ad SDK: an app (media) id succeeds, an empty one fails; answers on the main thread. */
public class VivoAdSdk {
    public interface InitCallback {
        void onSuccess();

        void onFailed(VivoAdError error);
    }

    public static void init(Application application, String mediaId, InitCallback callback) {
        Log.i("VivoAdSdk", "init mediaId=" + mediaId);
        PlainAdView.load(mediaId, callback::onSuccess, callback::onFailed);
    }
}
