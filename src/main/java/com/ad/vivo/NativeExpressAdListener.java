/*
 * Receives the vivo SDK callbacks for one native express ad load and turns them into ADParam
 * lifecycle calls, or into splashTrack events when the ADParam id is -1. onAdReady wraps the
 * rendered view in a NativeAdData, relays its video events, and records the view and its requested
 * size in the agent's maps under the ADParam id. It then either hands the data to the host or, for
 * splash, caches the view for a later showSplash or shows it at once. onAdClick and onAdClose read
 * back the map entries onAdReady wrote. The nested listeners let the host drop or lay out the ad
 * later, reaching the agent through this object's agent and adParam fields.
 */
package com.ad.vivo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;

class NativeExpressAdListener implements UnifiedVivoNativeExpressAdListener {
    /**
     * Shared with the nested listeners, which reach the agent's view map and layout logic through
     * it.
     */
    final VivoNativeAdAgent agent;
    private final ADParam adParam;
    /**
     * Size the agent computed for this load, in pixels; onAdReady stores it in agent.adSizes so
     * layoutAdView sizes the view to what the SDK was asked to render.
     */
    private final Size size;


    NativeExpressAdListener(VivoNativeAdAgent agent, ADParam adParam, Size size) {
        this.agent = agent;
        this.adParam = adParam;
        this.size = size;
    }

    @Override
    public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native onAdShow");
        // Id -1 marks a standalone splash with no ADParam lifecycle, so its events are tracked
        // under the "vivo" name instead.
        if (adParam.getId() != -1) {
            adParam.onADShow();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
        }
        // Plaque reports its open success in onAdClose and splash in the agent's closeSplash, so
        // only other types count the first show as a successful open.
        if (!TextUtils.equals(adParam.getOpenType(), "plaque") && !TextUtils.equals(adParam.getOpenType(), "splash")) {
            adParam.openSuccess();
        }
    }

    @Override
    public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native ad onClick");
        // A click sets the plaque close button back to a fixed 20 dp square with no right margin,
        // replacing the size and margin layoutAdView derived from closeViewSize. The view is found
        // by id in the agent map, where onAdReady put it.
        if (TextUtils.equals(adParam.getValue("strategyType"), "plaque")) {
            VivoNativeExpressView expressView = agent.vivoNativeExpressViewMap.get(adParam.getId());
            RelativeLayout closeButtonContainer = agent.findCloseContainer(expressView);
            if (closeButtonContainer != null) {
                ViewGroup.LayoutParams containerParams = closeButtonContainer.getLayoutParams();
                if (containerParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) containerParams;
                    linearParams.height = linearParams.width = DipUtils.dip2px(CoreManager.getInstance().getApplication(), 20.0F);
                    linearParams.gravity = Gravity.CENTER_VERTICAL;
                    linearParams.rightMargin = 0;
                    LogUtil.d("ad-vv", "VivoNativeMAgent 插屏样式关闭按钮还原成20dp");
                }
            }
        }

        if (adParam.getId() != -1) {
            adParam.onClicked();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLICKED, adParam.getCode());
        }
    }

    @Override
    public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native onAdClose");
        // Non-splash ads are closed through the host by position name; splash ads go through
        // closeSplash, which stops the skip countdown and removes the splash container.
        if (!TextUtils.equals(adParam.getValue("strategyType"), "splash")) {
            SDKManager.getInstance().closeYuansAD(adParam.getPositionName());
        } else {
            agent.closeSplash(adParam);
        }
        // Plaque counts as opened only once it is closed (see onAdShow).
        if (TextUtils.equals(adParam.getOpenType(), "plaque")) {
            adParam.openSuccess();
        }
        adParam.setStatusClosed();
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native ad load onNoAD: code=" + vivoAdError.getCode() + " -- msg=" + vivoAdError.getMsg());
        if (adParam.getId() != -1) {
            // The SDK's numeric error code is passed on as a string next to the fixed "-20" code.
            adParam.setStatusLoadFail("-20", "", vivoAdError.getCode() + "", vivoAdError.getMsg());
        } else {
            // A standalone splash records both a data-load failure and a load failure for the same
            // error.
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATAFAIL, adParam.getCode());
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
        }
    }

    @Override
    public void onAdReady(final VivoNativeExpressView vivoNativeExpressView) {
        // Data-loaded is reported before the null check, so a null view still counts as loaded and
        // then fails with "-5".
        adParam.onDataLoaded();
        if (vivoNativeExpressView == null) {
            adParam.setStatusLoadFail("-5", "vivoNativeExpressView is null", "", "");
            return;
        }
        final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
        // The host gets the SDK-rendered view itself as its media view instead of separate assets
        // to build from.
        adData.setRenderType("model");
        adData.setMediaView(vivoNativeExpressView);
        // Each relay checks the host's media listener when the event fires, so a listener set on
        // adData after load still receives later events.
        vivoNativeExpressView.setMediaListener(new MediaListener() {
            @Override
            public void onVideoCached() {
                LogUtil.e("ad-vv", "VivoNativeMAgent native video onVideoCached");
            }

            @Override
            public void onVideoStart() {
                LogUtil.i("ad-vv", "VivoNativeMAgent native video start");
                // The SDK's single start event is reported to the host as both a video load and a
                // play start.
                if (adData.getMediaListener() != null) {
                    adData.getMediaListener().onVideoLoad();
                    adData.getMediaListener().onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoPause() {
                LogUtil.i("ad-vv", "VivoNativeMAgent native video pause");
                if (adData.getMediaListener() != null) {
                    adData.getMediaListener().onVideoAdPaused();
                }
            }

            @Override
            public void onVideoPlay() {
                LogUtil.i("ad-vv", "VivoNativeMAgent native video play");
                if (adData.getMediaListener() != null) {
                    adData.getMediaListener().onVideoAdContinuePlay();
                }
            }

            @Override
            public void onVideoCompletion() {
                LogUtil.e("ad-vv", "VivoNativeMAgent native video complete");
                if (adData.getMediaListener() != null) {
                    adData.getMediaListener().onVideoAdComplete();
                }
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                LogUtil.e("ad-vv", "VivoNativeMAgent native video error,errorCode=" + vivoAdError.getCode() + ",errorMsg=" + vivoAdError.getMsg());
                if (adData.getMediaListener() != null) {
                    adData.getMediaListener().onVideoError(vivoAdError.getCode(), vivoAdError.getMsg());
                }
            }
        });

        // The close listener drops the cached view; the two register listeners cover both ways the
        // host may attach the ad, and both end in agent.layoutAdView.
        adParam.setmNativeDataColseListener(new CloseListener(this));
        adData.setRegisterViewListener(new RegisterViewListener(this, vivoNativeExpressView));
        adData.setRegisterListener(new RegisterListener(this, vivoNativeExpressView));

        // Stored before branching so that layoutAdView, which reads adSizes by id, finds the size
        // on every path, including key -1 for a standalone splash.
        agent.adSizes.put(adParam.getId(), size);
        if (!TextUtils.equals(adParam.getValue("strategyType"), "splash")) {
            LogUtil.e("ad-vv", "VivoNativeMAgent setNativeDataLoadSuccess id = " + adParam.getId());
            // The view is cached before the data reaches the host, so a click or close on it can
            // already find it by id.
            agent.vivoNativeExpressViewMap.put(adParam.getId(), vivoNativeExpressView);
            adParam.setNativeDataLoadSuccess(adData);
        } else {
            LogUtil.e("ad-vv", "VivoNativeMAgent setStatusLoadSuccess id = " + adParam.getId());
            // A splash with a real id is cached and only marked loaded; showSplash later takes the
            // view from the map.
            if (adParam.getId() != -1) {
                agent.vivoNativeExpressViewMap.put(adParam.getId(), vivoNativeExpressView);
                //注意此处，没有把开屏视频view传递进setStatusLoadSuccess，而是先缓存起来，由showSplash去使用
                adParam.setStatusLoadSuccess();
            } else {
                // A standalone splash keeps its view in a single field and is shown at once; the
                // null container makes showSplash attach it to the host's own splash layout.
                agent.splashExpressView = vivoNativeExpressView;
                ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATA, adParam.getCode());
                agent.showSplash(adParam, null);
            }
        }
    }

    /** Closing the rendered ad drops its express view. */
    static class CloseListener implements ADParam.NativeDataColseListener {
        private final NativeExpressAdListener listener;

        CloseListener(NativeExpressAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void nativeClose() {
            // Only the map entry is dropped; destroying the view is left to the agent's destroyAd.
            listener.agent.vivoNativeExpressViewMap.remove(listener.adParam.getId());
        }
    }

    /** Registering the rendered ad lays the express view out in the template's layout. */
    static class RegisterViewListener implements NativeData.RegisterViewListener {
        private final NativeExpressAdListener listener;
        private final VivoNativeExpressView view;

        RegisterViewListener(NativeExpressAdListener listener, VivoNativeExpressView view) {
            this.listener = listener;
            this.view = view;
        }

        @Override
        public void registerAd(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
            // The binder's layout view becomes the container the express view is sized into.
            layout((ViewGroup) viewBinder.getLoayView());
        }

        /**
         * Shared by both registration paths so they lay the view out the same way.
         */
        final void layout(ViewGroup container) {
            listener.agent.layoutAdView(view, container, listener.adParam);
        }
    }

    /**
     * Serves hosts that register the ad with a plain ViewGroup instead of a ViewBinder; the layout
     * work is inherited.
     */
    static class RegisterListener extends RegisterViewListener implements NativeData.RegisterListener {
        RegisterListener(NativeExpressAdListener listener, VivoNativeExpressView view) {
            super(listener, view);
        }

        @Override
        public void registerAd(ViewGroup viewGroup, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
            layout(viewGroup);
        }
    }
}
