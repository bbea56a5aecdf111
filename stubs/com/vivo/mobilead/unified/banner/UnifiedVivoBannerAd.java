/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;

/** Loads one banner, a 360 x 56 dp block; its holder places it. */
public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private PlainAdView view;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            view = new PlainAdView(activity, PlainAdView.dp(activity, 360), PlainAdView.dp(activity, 56), 0xFF3F51B5) {
                @Override
                protected void onShow() {
                    listener.onAdShow();
                }

                @Override
                protected void onClick() {
                    listener.onAdClick();
                }

                @Override
                protected void onClose() {
                    listener.onAdClose();
                }
            };
            listener.onAdReady(view);
        }, listener::onAdFailed);
    }

    public void destroy() {
        if (view != null) {
            view.remove();
        }
    }
}
