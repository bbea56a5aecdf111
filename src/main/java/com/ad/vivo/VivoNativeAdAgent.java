/*
 * The first loadAd may be deferred until about 3 s after SDK init; each load then builds AdParams
 * from a pixel size converted to dp and gives the SDK a fresh NativeExpressAdListener. That
 * listener fills vivoNativeExpressViewMap and adSizes, which showSplash, layoutAdView and
 * destroyAd later read by ADParam id. showSplash wraps a cached view in an inflated splash layout
 * with app name, version and icon, and runs a 4 s skip countdown that ends in closeSplash.
 * layoutAdView applies the stored size, then on the first real layout trims plaque width and close
 * button and saves the measured width, which getAdSize falls back to on later loads. onPause and
 * onResume act on whichever view was laid out last.
 */
package com.ad.vivo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * Loads vivo native express ads and shows them as splash screens or hands them to the host SDK. An
 * ADParam id of -1 marks a standalone splash that reports through splashTrack instead of the
 * ADParam lifecycle. Views are keyed by ADParam id, and the size used for each load is kept in
 * adSizes under the same id.
 */
public class VivoNativeAdAgent {
    /**
     * The splash layout now attached, if any; showSplash replaces it and closeSplash removes it,
     * so at most one is on screen.
     */
    private ViewGroup splashContainer;
    /**
     * Countdown of the current splash; cancelled both when a new splash replaces it and when the
     * splash closes.
     */
    private CountDownTimer skipTimer;
    /**
     * Set on every layoutAdView call, so with several ads only the most recently laid-out view is
     * paused and resumed.
     */
    VivoNativeExpressView vivoNativeExpressView;
    /**
     * Written by the listener for a standalone splash and cleared by closeSplash and destroyAd.
     */
    VivoNativeExpressView splashExpressView;
    SparseArray<VivoNativeExpressView> vivoNativeExpressViewMap = new SparseArray<>();
    SparseArray<Size> adSizes = new SparseArray<>();
    /**
     * Read once when the agent is created; gives the fallback widths in getAdSize and the plaque
     * width cap in layoutAdView.
     */
    private Size displaySize = DeviceUtil.getDisplaySize(CoreManager.getInstance().getApplication());
    /**
     * Only the first call to loadAd goes through the startup-delay check. Every later call loads
     * at once.
     */
    private boolean isFirst = true;
    int id = -2;

    public void loadAd(final ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeMAgent loadMsg adParam:" + adParam.getId());
        // The flag is cleared before the delay is scheduled, so a second call made during the wait
        // loads at once and can finish before the deferred first one.
        if (isFirst) {
            LogUtil.d("ad-vv", "VivoNativeMAgent It's the first time to loadAD, delay 5s");
            isFirst = false;
            // The offset is measured in milliseconds, so the 0 < offset < 3000 window matches a
            // call made within 3 s of startup. Such a call is then deferred until about 3000 ms
            // after startup. For example, an offset of 1000 gives a delay of 2000 ms.
            long offset = System.currentTimeMillis() - VivoSdkInitializer.getInstance().getInitTime();
            if (offset < 3000L && offset > 0L) {
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("ad-vv", "VivoNativeMAgent 5s gone, loadVivoMsgPlaque");
                        loadExpressAd(adParam);
                    }
                }, 3000L - offset);
            } else {
                // An offset of zero, a negative one or one of 3000 ms or more loads without
                // waiting.
                loadExpressAd(adParam);
            }
        } else {
            loadExpressAd(adParam);
        }

    }

    private void loadExpressAd(final ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeMAgent loadModelMsg code:" + adParam.getCode());
        AdParams.Builder adParamsBuilder = new AdParams.Builder(adParam.getCode());
        Size size = getAdSize(adParam);
        // getAdSize works in pixels, while the SDK takes dp, so both dimensions are converted
        // here.
        adParamsBuilder.setNativeExpressWidth(DipUtils.px2dip(CoreManager.getInstance().getApplication(), size.getWidth()));//一定要带单位，单位为dp
        // Height is passed only when positive; otherwise no height is set on the builder.
        if (size.getHeight() > 0) {
            adParamsBuilder.setNativeExpressHegiht(DipUtils.px2dip(CoreManager.getInstance().getApplication(), size.getHeight()));//一定要带单位，单位为dp
        }
        adParamsBuilder.setVideoPolicy(1);

        // The SDK is given the current activity, and each load gets its own listener, so callbacks
        // report to the ADParam and size of that load.
        UnifiedVivoNativeExpressAd unifiedVivoNativeExpressAd = new UnifiedVivoNativeExpressAd(CoreManager.getInstance().getActivity(), adParamsBuilder.build(), new NativeExpressAdListener(this, adParam, size));
        unifiedVivoNativeExpressAd.loadAd();
    }

    /**
     * Width and height from the ADParam are used only when both are non-zero; otherwise they are
     * replaced by the values saved for the strategy type and then by display-based defaults.
     * Example with nothing saved on a 1080 x 2340 px display: plaque gives width min(2340, 1080) =
     * 1080 and height 3 * 1080 / 4 = 810; banner gives 1080 * 19 / 20 = 1026 and a height of 100
     * dp in pixels.
     */
    private Size getAdSize(ADParam adParam) {
        String type = adParam.getValue("strategyType");
        // An empty strategy type is read as "yuans", which selects its own saved-size key and the
        // 240 dp default width.
        if (TextUtils.isEmpty(type)) type = "yuans";
        int width = 0;
        int height = 0;
        // A non-numeric value makes parseInt throw; loadExpressAd lets it propagate, while
        // layoutAdView catches it and falls back to the display size.
        if (!TextUtils.isEmpty(adParam.getValue("width"))) width = Integer.parseInt(adParam.getValue("width"));
        if (!TextUtils.isEmpty(adParam.getValue("height"))) height = Integer.parseInt(adParam.getValue("height"));
        if (width == 0 || height == 0) {
            // The saved width comes from saveWidth after an earlier layout of the same type, so
            // later loads follow the measured width.
            width = SPUtil.getInt(type, "yuansWidth", 0);
            height = SPUtil.getInt(type, "yuansHeight", 0);
            if (width == 0) {
                if (TextUtils.equals(type, "banner")) {
                    width = Math.min(displaySize.getHeight(), displaySize.getWidth()) * 19 / 20;
                } else if (TextUtils.equals(type, "plaque")) {
                    width = Math.min(displaySize.getHeight(), displaySize.getWidth());
                } else if (TextUtils.equals(type, "splash")) {
                    width = displaySize.getWidth();
                } else {
                    width = DipUtils.dip2px(CoreManager.getInstance().getActivity(), 240.0F);
                }
            }
            if (height == 0) {
                if (TextUtils.equals(type, "banner")) {
                    height = DipUtils.dip2px(CoreManager.getInstance().getActivity(), 100.0F);
                } else {
                    // Any type but banner gets a 4:3 height from the width, e.g. 240 px wide gives
                    // 180 px high.
                    height = 3 * width / 4;
                }
            }
            // The derived size is written back onto the ADParam as strings.
            adParam.setValue("yuanswidth", width + "");
            adParam.setValue("yuansheight", height + "");
        }
        LogUtil.i("ad-vv", "VivoNativeMAgent geModelSize strategyType:" + type + " -- width:" + width + " -- height:" + height);
        return new Size(width, height);
    }

    /**
     * Reached from the skip button, from the end of the countdown and from the SDK's onAdClose for
     * splash ads.
     */
    final void closeSplash(ADParam adParam) {
        if (skipTimer != null) {
            skipTimer.cancel();
        }

        if (adParam.getId() != -1) {
            adParam.openSuccess();
        } else {
            // A standalone splash logs load success, show and close one after another under the
            // agent name stored on the ADParam.
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }
        UIConmentUtil.removeView(splashContainer);
        // Both references are cleared so destroyAd and a later showSplash no longer act on this
        // splash.
        splashContainer = null;
        splashExpressView = null;
        adParam.setNativeDataClosedStatus();
    }

    public void showSplash(final ADParam adParam, ADContainer adContainer) {
        VivoNativeExpressView vivoNativeExpressView;
        // A standalone splash reads the single cached field; any other id reads the map entry
        // onAdReady stored.
        if (adParam.getId() == -1) {
            vivoNativeExpressView = splashExpressView;
        } else {
            vivoNativeExpressView = vivoNativeExpressViewMap.get(adParam.getId());
        }
        if (vivoNativeExpressView == null) {
            if (adParam.getId() == -1) {
                ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            } else {
                // With no cached view a standalone splash only tracks a load failure, while a real
                // id fails its open with "-19".
                adParam.openFail("-19", "VivoNativeExpressView is null", "", "");
            }
            return;
        }
        Context context = CoreManager.getInstance().getApplication();

        // A container left from an earlier splash is removed, and its countdown stopped, before it
        // is replaced, so two splashes never stack.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (splashContainer != null) {
            UIConmentUtil.removeView(splashContainer);
        }

        ViewGroup.LayoutParams splashLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so layout params are set on it explicitly before it is
        // attached.
        splashContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vivo_splash, null);

        RatioFrameLayout mediaViewContainer = splashContainer.findViewById(R.id.fl_mediaViewContainer);
        final TextView appName = splashContainer.findViewById(R.id.app_name);
        final TextView appVersion = splashContainer.findViewById(R.id.app_version);
        final ImageView appIcon = splashContainer.findViewById(R.id.app_icon);
        final TextView closeView = splashContainer.findViewById(R.id.close_view);

        FrameLayout.LayoutParams vivoViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        vivoViewLayoutParams.gravity = Gravity.CENTER;
        // The express view is centred inside the media frame at its own size.
        mediaViewContainer.addView(vivoNativeExpressView, vivoViewLayoutParams);
        // The header shows this app's own label, version name and icon; if the package lookup
        // fails the trace is printed and those views keep their inflated content.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = appInfo.applicationInfo.labelRes;
            appName.setText(context.getResources().getString(labelRes));
            appVersion.setText(appInfo.versionName);
            Drawable icon = appInfo.applicationInfo.loadIcon(pm);
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //跳过按钮
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSplash(adParam);
            }
        });
        // Runs 4000 ms with a tick every 100 ms. The label shows whole seconds left plus one: 3950
        // ms left gives 3 + 1 = 4 s and 950 ms gives 1 s, and it appears once fewer than 4 whole
        // seconds remain.
        skipTimer = new CountDownTimer(4000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long time = millisUntilFinished / 1000;
                if (closeView != null && time < 4) {
                    closeView.setVisibility(View.VISIBLE);
                    closeView.setText("跳过|" + (time + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                closeView.setText("跳过|0s");
                // Reaching the end closes the splash just as the skip button does.
                closeSplash(adParam);
            }
        };

        // A real id reports self-show, opening and ad-show in that order; a standalone splash only
        // tracks the self-show.
        if (adParam.getId() != -1) {
            adParam.onSelfShow();
            adParam.setStatusOpening();
            adParam.onADShow();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
        }

        // Sizing reads adSizes for this id, which onAdReady stored before the view was cached.
        layoutAdView(vivoNativeExpressView, splashContainer, adParam);
        splashContainer.setLayoutParams(splashLayoutParams);
        // A caller-supplied container takes the splash; otherwise it goes into the host's own
        // "splash" layout.
        if (adContainer != null) {
            adContainer.addADView(splashContainer, "splash");
        } else {
            SDKManager.getInstance().addADView(splashContainer, "splash");
        }
        // The countdown starts only once the splash is attached.
        skipTimer.start();
    }

    public void onResume() {
        if (vivoNativeExpressView != null) {
            LogUtil.i("ad-vv", "VivoNativeMAgent onResume");
            // Any Throwable from the SDK's resume is printed and ignored.
            try {
                vivoNativeExpressView.resume();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * adSizes must hold an entry for this ADParam id, as onAdReady stores before the view can be
     * registered or shown.
     */
    final void layoutAdView(final VivoNativeExpressView view, final ViewGroup container,
                            final ADParam adParam) {
        vivoNativeExpressView = view;
        // A banner sets only its container's height and leaves the width to the container; every
        // other type sets the view's own width and height.
        if (TextUtils.equals(adParam.getValue("strategyType"), "banner")) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = adSizes.get(adParam.getId()).getHeight();
            container.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = adSizes.get(adParam.getId()).getWidth();
            lp.height = adSizes.get(adParam.getId()).getHeight();
            view.setLayoutParams(lp);
        }
        // The listener keeps waiting until the parent is attached and measured larger than 1 px
        // each way, then removes itself so the adjustment runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    //得到实际的父容器宽高
                    View par = (View) view.getParent();
                    if (par == null || par.getWidth() <= 1 || par.getHeight() <= 1) {
                        return;
                    }
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = par.getWidth();
                    int height = par.getHeight();
                    LogUtil.i("ad-vv", "VivoNativeMAgent register strategyType:" + adParam.getValue("strategyType") + " -- width:" + width + " -- height:" + height);
                    // The plaque close-button and width changes run only when the view's first
                    // child is a ViewGroup that has a child of its own.
                    if (view.getChildCount() > 0) {
                        View nativeContainer = view.getChildAt(0);
                        if (nativeContainer != null && nativeContainer instanceof ViewGroup) {
                            View closeContainer = ((ViewGroup) nativeContainer).getChildAt(0);
                            if (closeContainer != null && TextUtils.equals(adParam.getValue("strategyType"), "plaque")) {
                                //关闭按钮
                                RelativeLayout closeButtonContainer = findCloseContainer(view);
                                if (closeButtonContainer != null) {
                                    ViewGroup.LayoutParams containerParams = closeButtonContainer.getLayoutParams();
                                    if (containerParams instanceof LinearLayout.LayoutParams) {
                                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) containerParams;
                                        // closeViewSize is read from the host's ADParam for this
                                        // id and clamped: 0 or above 20 becomes 20, below 10
                                        // becomes 10. Example: 14 gives a 14 dp square and a right
                                        // margin of (20 - 14) / 2 = 3 dp; 15 gives 2 dp because
                                        // the halving is done in integers.
                                        int closeViewSize = SDKManager.getInstance().getAdParam(adParam.getId()).getIntValue("closeViewSize");
                                        closeViewSize = closeViewSize > 20 || closeViewSize == 0 ? 20 : (closeViewSize < 10 ? 10 : closeViewSize);
                                        linearParams.height = linearParams.width = DipUtils.dip2px(CoreManager.getInstance().getApplication(), closeViewSize);
                                        linearParams.gravity = Gravity.CENTER_VERTICAL;
                                        //距离父容器距离
                                        linearParams.rightMargin = DipUtils.dip2px(CoreManager.getInstance().getApplication(), (20 - closeViewSize) / 2);
                                    }
                                    //关闭按钮容器去掉内边距，子关闭按钮居中
                                    closeButtonContainer.setPadding(0, 0, 0, 0);
                                    if (closeButtonContainer.getChildCount() > 0) {
                                        // The button is centred within its container, which has
                                        // just lost its padding.
                                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) closeButtonContainer.getChildAt(0).getLayoutParams();
                                        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    }
                                }
                                int calSize;
                                try {
                                    // A getAdSize failure, such as a non-numeric width, falls back
                                    // to the shorter display side as the cap.
                                    Size size = getAdSize(adParam);
                                    calSize = size.getWidth();
                                } catch (Exception ex) {
                                    calSize = Math.min(displaySize.getHeight(), displaySize.getWidth());
                                }
                                if (width > calSize) {
                                    //插屏宽度按广告平台的建议尺寸来适配
                                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                    // The local width is lowered too, so the width saved below is
                                    // the capped one.
                                    layoutParams.width = calSize;
                                    width = calSize;
                                    view.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                    // The width is saved per strategy type; any exception in this pass ends it
                    // before saving, with the listener already removed.
                    saveWidth(adParam.getValue("strategyType"), width);
                } catch (Exception e) {

                }
            }
        });

    }

    private void saveWidth(String type, int width) {
        // A non-positive width is stored as 240 so getAdSize never reads back zero or a negative
        // width.
        if (width <= 0) {
            width = 240;
        }
        SPUtil.setInt(type, "yuansWidth", width);
    }

    /**
     * Depth-first search that returns the first RelativeLayout whose content description is
     * "closeContainer", or null. A RelativeLayout without that description is not searched into,
     * since the else-if only recurses into other ViewGroups.
     */
    RelativeLayout findCloseContainer(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (TextUtils.equals("closeContainer", view.getContentDescription())) {
                    return (RelativeLayout) view;
                }
            } else if (view instanceof ViewGroup) {
                RelativeLayout lr = findCloseContainer((ViewGroup) view);
                if (lr != null) {
                    return lr;
                }
            }
        }
        return null;
    }

    public void destroyAd(ADParam adParam) {
        // A standalone splash is destroyed and its references cleared, and the host's whole
        // "splash" layout is emptied, not only this ad's container.
        if (adParam.getId() == -1) {
            if (splashExpressView != null) {
                splashExpressView.destroy();
                splashExpressView = null;
                splashContainer = null;
                ViewGroup viewGroup = SDKManager.getInstance().getLayout("splash");
                viewGroup.removeAllViews();
            }
        } else {
            // Other ads are destroyed and dropped from the map only when a cached view exists for
            // the id.
            VivoNativeExpressView expressView = vivoNativeExpressViewMap.get(adParam.getId());
            if (expressView != null) {
                expressView.destroy();
                vivoNativeExpressViewMap.remove(adParam.getId());
            }
        }
    }

    public void onPause() {
        // Pauses only the last view passed to layoutAdView.
        if (vivoNativeExpressView != null) {
            LogUtil.i("ad-vv", "VivoNativeMAgent videoView onPause");
            vivoNativeExpressView.pause();
        }
    }

}
