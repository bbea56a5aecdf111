/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlainAdView;

/** Loads one floating icon, a 60 dp block shown at x, y (px) on an activity. */
public class UnifiedVivoFloatIconAd {
    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean ready;
    private PlainAdView view;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd(Activity activity, int x, int y) {
        if (!ready) {
            return;
        }
        ready = false;
        int size = PlainAdView.dp(activity, 60);
        // Unlike the vivo SDK, which draws the ad's own icon creative, this stub shows a plain
        // green square, 60 dp on each side.
        view = new PlainAdView(activity, size, size, 0xFF4CAF50) {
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
                remove();
                listener.onAdClose();
            }
        };
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, lp);
    }

    public void destroy() {
        if (view != null) {
            view.remove();
        }
    }
}
