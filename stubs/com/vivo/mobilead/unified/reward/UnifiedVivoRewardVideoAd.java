/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;

/** Loads one rewarded video; shown full screen, it plays 15 s, and the reward comes at its end. */
public class UnifiedVivoRewardVideoAd {
    public static final long VIDEO_TIME = 15000;
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private final Runnable videoEnd;
    private boolean ready;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
        this.videoEnd = listener::onRewardVerify;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        new PlainAdView(activity, PlainAdView.dp(activity, 320), PlainAdView.dp(activity, 180), 0xFFE91E63) {
            @Override
            protected void onShow() {
                listener.onAdShow();
                postDelayed(videoEnd, VIDEO_TIME);
            }

            @Override
            protected void onClick() {
                listener.onAdClick();
            }

            @Override
            protected void onClose() {
                removeCallbacks(videoEnd);
                remove();
                listener.onAdClose();
            }
        }.showOn(activity);
    }
}
