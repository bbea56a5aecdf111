/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;

/** Loads one express ad sized from the params (dp); without a height it is 3:4 of the width. */
public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            int width = PlainAdView.dp(activity, params.getNativeExpressWidth());
            int height = params.getNativeExpressHeight() > 0 ? PlainAdView.dp(activity, params.getNativeExpressHeight()) : width * 3 / 4;
            listener.onAdReady(new VivoNativeExpressView(activity, width, height, listener));
        }, listener::onAdFailed);
    }
}
