/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** Loads one interstitial (picture or video) and shows it full screen; its close control closes it. */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void loadVideoAd() {
        loadAd();
    }

    public void showAd() {
        show(activity, false);
    }

    public void showVideoAd(Activity activity) {
        show(activity, true);
    }

    private void show(Activity activity, boolean video) {
        if (!ready) {
            return;
        }
        ready = false;
        // This stub shows a plain teal block and plays no picture or video, where the vivo SDK
        // renders the loaded creative.
        new PlainAdView(activity, PlainAdView.dp(activity, 300), PlainAdView.dp(activity, video ? 170 : 400), 0xFF009688) {
            @Override
            protected void onShow() {
                listener.onAdShow();
                if (video && mediaListener != null) {
                    mediaListener.onVideoStart();
                }
            }

            @Override
            protected void onClick() {
                listener.onAdClick();
            }

            @Override
            protected void onClose() {
                remove();
                listener.onAdClose();
            }
        }.showOn(activity);
    }
}
