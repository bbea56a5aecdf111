/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;

/** Loads one splash; once shown it runs 5 s, and its close control skips it. */
public class UnifiedVivoSplashAd {
    public static final long SHOW_TIME = 5000;
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoSplashAdListener listener;
    private final Runnable timeOver;
    private PlainAdView view;

    public UnifiedVivoSplashAd(Activity activity, AdParams params, UnifiedVivoSplashAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.timeOver = listener::onAdTimeOver;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            // This stub fills the screen with a plain purple block instead of the splash creative
            // the vivo SDK shows.
            view = new PlainAdView(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0xFF673AB7) {
                @Override
                protected void onShow() {
                    listener.onAdShow();
                    postDelayed(timeOver, SHOW_TIME);
                }

                @Override
                protected void onClick() {
                    listener.onAdClick();
                }

                @Override
                protected void onClose() {
                    destroy();
                    listener.onAdSkip();
                }
            };
            listener.onAdReady(view);
        }, listener::onAdFailed);
    }

    public void destroy() {
        if (view != null) {
            view.removeCallbacks(timeOver);
        }
    }
}
