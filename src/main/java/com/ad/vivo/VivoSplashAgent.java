/*
 * Keeps at most one vivo splash ad at a time, together with the view it rendered and the param it
 * reports to. showSplash first tears down any earlier splash. The ready callback then adds the ad
 * view to the container, or to the manager's splash layer. Each callback reports through the param
 * when its id is not -1, and through splashTrack with the param's code otherwise. Skip, time-over,
 * and a return to the app after leaving it during the show all end in closeSplash, which clears
 * state and reports the close.
 */
package com.ad.vivo;

import android.app.Activity;
import android.view.View;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

/**
 * Loads a vivo splash ad and shows it in the container, or in SDKManager's "splash" layer. A param
 * with id -1 is a standalone splash that reports through splashTrack.
 */
public class VivoSplashAgent {
    private UnifiedVivoSplashAd splashAd;
    private View splashView;
    private ADParam splashParam;
    /**
     * True from onAdShow until removeSplash. onPause records leaving the app only while this is
     * set.
     */
    private boolean showing;
    /** Set when the app is left while the splash shows, as a click on it does. */
    private boolean leftWhileShowing;

    public void showSplash(String code, final ADParam adParam, final ADContainer adContainer) {
        LogUtil.i("ad-vv", "VivoSplashAgent showSplash code:" + code);
        // Destroys and detaches any earlier splash first. That splash's param gets no close
        // status.
        removeSplash();
        splashParam = adParam;
        // With no container, the ad is created on the core's current activity.
        Activity activity = adContainer != null ? adContainer.getActivity() : CoreManager.getInstance().getActivity();
        splashAd = new UnifiedVivoSplashAd(activity, new AdParams.Builder(code).build(), new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View adView) {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdReady");
                if (adParam.getId() != -1) {
                    adParam.onDataLoaded();
                    adParam.setStatusLoadSuccess();
                } else {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATA, adParam.getCode());
                }
                // Kept so that removeSplash can detach the view later.
                splashView = adView;
                if (adContainer != null) {
                    adContainer.addADView(adView, "splash");
                } else {
                    SDKManager.getInstance().addADView(adView, "splash");
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdFailed:" + vivoAdError);
                if (adParam.getId() != -1) {
                    adParam.openFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                } else {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                }
                // A failure clears the state, so a later onResume or destroyAd finds no splash to
                // act on, and no close is reported.
                removeSplash();
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdShow");
                showing = true;
                if (adParam.getId() != -1) {
                    adParam.onADShow();
                    adParam.openSuccess();
                } else {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.SHOW, adParam.getCode());
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdClick");
                if (adParam.getId() != -1) {
                    adParam.onClicked();
                } else {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLICKED, adParam.getCode());
                }
            }

            @Override
            public void onAdSkip() {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdSkip");
                closeSplash();
            }

            @Override
            public void onAdTimeOver() {
                LogUtil.i("ad-vv", "VivoSplashAgent onAdTimeOver");
                closeSplash();
            }
        });
        splashAd.loadAd();
    }

    private void closeSplash() {
        // The param is read before removeSplash nulls it; otherwise the close could not be
        // reported.
        ADParam adParam = splashParam;
        removeSplash();
        if (adParam == null) {
            return;
        }
        if (adParam.getId() != -1) {
            adParam.setStatusClosed();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }
    }

    /**
     * Resets every field to its empty state, so the next splash and the pause/resume check start
     * fresh.
     */
    private void removeSplash() {
        if (splashAd != null) {
            splashAd.destroy();
        }
        UIConmentUtil.removeView(splashView);
        splashAd = null;
        splashView = null;
        splashParam = null;
        showing = false;
        leftWhileShowing = false;
    }

    public void onPause() {
        if (showing) {
            // For example, a click that opens another screen pauses the activity while showing is
            // true, and the next onResume then closes the splash.
            leftWhileShowing = true;
        }
    }

    public void onResume() {
        if (leftWhileShowing) {
            LogUtil.i("ad-vv", "VivoSplashAgent back from the splash, close it");
            closeSplash();
        }
    }

    public void destroyAd(ADParam adParam) {
        // Only the splash whose param id matches is removed. Another id leaves the current splash
        // alone.
        if (splashParam != null && splashParam.getId() == adParam.getId()) {
            removeSplash();
        }
    }
}
