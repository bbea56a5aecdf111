/*
 * Loads native ads through the SDK, turns the first response into the framework's NativeAdData,
 * and later wraps the framework's rendered layout in the SDK's native container so the SDK can
 * track it. loadAdWithDelay is the entry point: it may postpone the very first load until 3
 * seconds after SDK init. loadNativeAd then requests one ad and picks a render type from the
 * material mode and the image count. Rendering code calls back into registerNativeView, which
 * stores the ad's container and, for video ads, makes its NativeVideoView the one current video
 * view. pauseVideo, resumeVideo and releaseVideo act on that single view, driven by the manager
 * and by a lifecycle listener.
 */
package com.ad.vivo;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class VivoNativeAgent {
    /** 当前原生视频View */
    private NativeVideoView videoView;
    /** 原生广告 */
    private SparseArray<NativeAdData> nativeAds = new SparseArray<>();
    /** 原生广告View */
    private SparseArray<View> nativeViews = new SparseArray<>();
    /** 原生广告参数 */
    private SparseArray<ADParam> nativeParams = new SparseArray<>();
    /** 第一次加载 */
    private boolean firstLoad = true;
    /** 判断是否为QQ视频广告,是则恢复时不先暂停 */
    public boolean isQQVideo;
    /**
     * The activity that was current when an ad view was last registered. Resuming that activity
     * restarts the video view.
     */
    private Activity activity;

    /**
     * Each instance registers its own lifecycle listener with the application, and only resume
     * events are acted on.
     */
    public VivoNativeAgent() {
        // Activity恢复时恢复视频播放
        CoreManager.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // No resume event matches until registerNativeView sets activity. When that
                // activity is also the manager's activity, the manager's own listener calls
                // resumeVideo for the same event as well.
                if (VivoNativeAgent.this.activity != null && VivoNativeAgent.this.activity == activity) {
                    VivoNativeAgent.this.resumeVideo();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * @Description: 加载原生广告
     * @param adParam
     */
    public void loadNativeAd(ADParam adParam) {
        // Requests whose isSplash value is "Splash" are dropped here without any status update.
        if (TextUtils.equals(adParam.getValue("isSplash"), "Splash")) {
            return;
        }
        LogUtil.i("ad-vv", "VivoNativeAgent loadAD adParam.getId:" + adParam.getId() + " -- adParam.getType:" + adParam.getType());
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());

        // A new SDK loader is built on each call against the current activity, and only the first
        // response in the returned list is used.
        new VivoNativeAd(CoreManager.getInstance().getActivity(), builder.build(), new NativeAdListener() {
            @Override
            public void onNoAD(AdError error) {
                LogUtil.d("ad-vv", "VivoNativeAgent native ad load onNoAD: code=" + error.getErrorCode() + " -- msg=" + error.getErrorMsg());
                // A no-fill is reported as a load failure with code "-20", plus the SDK's code and
                // message.
                adParam.setStatusLoadFail("-20", "", "" + error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                LogUtil.d("ad-vv", "VivoNativeAgent native ad onClick");
                adParam.onClicked();
            }

            @Override
            public void onAdShow(NativeResponse nativeResponse) {
                LogUtil.d("ad-vv", "VivoNativeAgent native onAdShow");
            }

            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // onDataLoaded is signalled before the list is checked, so it fires even when the
                // list is empty and the load then fails with "-12".
                adParam.onDataLoaded();
                if (list != null && list.size() > 0) {
                    final NativeResponse nativeResponse = list.get(0);
                    final NativeAdData data = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    // The ad-mark logo is fetched asynchronously and set on data whenever it
                    // arrives, which can be after load success has already been reported below. If
                    // the fetch fails, the logo stays unset and the load still goes on.
                    if (!TextUtils.isEmpty(nativeResponse.getAdMarkUrl())) {
                        NewPictureLoader.getInstance().getPictureBitmap(SDKManager.getInstance().getApplication(), nativeResponse.getAdMarkUrl(), new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String url, Bitmap dstBitmap) {
                                data.setAdLogo(dstBitmap);
                            }

                            @Override
                            public void onLoadFail(String url, String errorMsg) {
                                Log.e("ad-vv", "VivoNativeAgent Ad picture is null");
                            }
                        });
                    }

                    String iconUrl = nativeResponse.getIconUrl();
                    if (iconUrl != null) {
                        data.setIconBitmapUrl(iconUrl);
                    }

                    data.setData(nativeResponse);
                    data.setTittle(nativeResponse.getTitle());
                    data.setDesc(nativeResponse.getDesc());

                    // App status 0 gets the install label, 1 gets the open label, and any other
                    // value gets the details label.
                    switch (nativeResponse.getAPPStatus()) {
                        case 0:
                            data.setButtonText("安装应用");
                            break;
                        case 1:
                            data.setButtonText("打开应用");
                            break;
                        default:
                            data.setButtonText("查看详情");
                            break;
                    }

                    // When the framework closes this native data, the view and data entries for
                    // this id are dropped and the current video view is closed. Any error in that
                    // cleanup is swallowed.
                    adParam.setmNativeDataColseListener(new ADParam.NativeDataColseListener() {
                        public void nativeClose() {
                            try {
                                nativeViews.remove(adParam.getId());
                                nativeAds.remove(adParam.getId());
                                VivoNativeAgent.this.closeNativeVideo(adParam);
                            } catch (Throwable ignored) {

                            }

                        }
                    });
                    // Rendering code calls registerAd with its inflated layout, which is then
                    // wrapped for SDK tracking in registerNativeView.
                    data.setRegisterViewListener(new NativeData.RegisterViewListener() {
                        @Override
                        public void registerAd(ViewBinder viewBinder, List<View> list, FrameLayout.LayoutParams layoutParams) {
                            registerNativeView((ViewGroup)viewBinder.getLoayView(), list, adParam, layoutParams, data);
                        }
                    });
                    // Mode 1 needs at least one image URL or fails with "-12". Mode 4 always
                    // renders as video. Any other mode fails for missing images unless the type is
                    // natBanner. For example, mode 1 with two URLs renders as GroupImgs, and with
                    // one URL as SignleImg.
                    switch (nativeResponse.getMaterialMode()) {
                        case 1:
                            if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                                if (nativeResponse.getImgUrl().size() > 1) {
                                    data.setRenderType("GroupImgs");
                                } else if (nativeResponse.getImgUrl().size() == 1) {
                                    data.setRenderType("SignleImg");
                                }

                                data.setImageList(nativeResponse.getImgUrl());
                                LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                                adParam.setNativeDataLoadSuccess(data);
                            } else {
                                // This return skips the nativeAds.put below, so a failed ad is
                                // never stored.
                                adParam.setStatusLoadFail("-12", "ad url is null");
                                return;
                            }
                            break;
                        case 4:
                            // In video mode, image URLs are attached only when the first one is
                            // non-null; with no images the ad still succeeds.
                            if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && nativeResponse.getImgUrl().get(0) != null) {
                                data.setImageList(nativeResponse.getImgUrl());
                            }

                            data.setRenderType("video");
                            // The video view is built on the application context and handed to
                            // data. It becomes the agent's current videoView only when
                            // registerNativeView runs.
                            final NativeVideoView videoView = new NativeVideoView(CoreManager.getInstance().getApplication());
                            data.setMediaView(videoView);
                            // SDK media events are forwarded to whatever listener data holds when
                            // each event fires; with no listener they are only logged.
                            // onVideoStart reports both a load and a start-play, and onVideoCached
                            // forwards nothing.
                            videoView.setMediaListener(new MediaListener() {
                                @Override
                                public void onVideoStart() {
                                    LogUtil.i("ad-vv", "VivoNativeAgent native video start");
                                    if (data.getMediaListener() != null) {
                                        data.getMediaListener().onVideoLoad();
                                        data.getMediaListener().onVideoAdStartPlay();
                                    }

                                }

                                @Override
                                public void onVideoPlay() {
                                    LogUtil.i("ad-vv", "VivoNativeAgent native video play");
                                    if (data.getMediaListener() != null) {
                                        data.getMediaListener().onVideoAdContinuePlay();
                                    }
                                }

                                @Override
                                public void onVideoPause() {
                                    LogUtil.i("ad-vv", "VivoNativeAgent native video pause");
                                    if (data.getMediaListener() != null) {
                                        data.getMediaListener().onVideoAdPaused();
                                    }
                                }

                                @Override
                                public void onVideoCompletion() {
                                    LogUtil.e("ad-vv", "VivoNativeAgent native video complete");
                                    if (data.getMediaListener() != null) {
                                        data.getMediaListener().onVideoAdComplete();
                                    }
                                }

                                @Override
                                public void onVideoError(VivoAdError error) {
                                    LogUtil.e("ad-vv", "VivoNativeAgent native video error,errorCode=" + error.getCode() + ",errorMsg=" + error.getMsg());
                                    if (data.getMediaListener() != null) {
                                        data.getMediaListener().onVideoError(error.getCode(), error.getMsg());
                                    }
                                }

                                @Override
                                public void onVideoCached() {
                                    LogUtil.e("ad-vv", "VivoNativeAgent native video onVideoCached");
                                }
                            });
                            LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                            adParam.setNativeDataLoadSuccess(data);
                            break;
                        default:
                            // For yuans the render type starts as model, but it is overwritten
                            // whenever image URLs exist. For example, yuans with one URL ends as
                            // SignleImg.
                            if (TextUtils.equals(adParam.getType(), "yuans")) {
                                data.setRenderType("model");
                            }

                            if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && nativeResponse.getImgUrl().get(0) != null) {
                                if (nativeResponse.getImgUrl().size() > 1) {
                                    data.setRenderType("GroupImgs");
                                } else if (nativeResponse.getImgUrl().size() == 1) {
                                    data.setRenderType("SignleImg");
                                }

                                data.setImageList(nativeResponse.getImgUrl());
                            } else if (!TextUtils.equals(adParam.getType(), "natBanner")) {
                                LogUtil.i("ad-vv", "VivoNativeAgent imgurl is null, setStatusLoadFail");
                                adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                                return;
                            }

                            LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                            adParam.setNativeDataLoadSuccess(data);
                    }

                    // Reached only on the success paths, since each failure branch above returns
                    // first.
                    nativeAds.put(adParam.getId(), data);
                } else {
                    LogUtil.i("ad-vv", "VivoNativeAgent loadAD - native ad NativeResponse is null, setStatusLoadFail");
                    adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                }

            }
        }).loadAd();
    }

    /**
     * Pauses and releases the current video view, then drops the reference so later pause and
     * resume calls do nothing.
     */
    public void closeNativeVideo(ADParam adParam) {
        if (videoView != null) {
            videoView.pause();
            videoView.release();
            videoView = null;
            LogUtil.i("ad-vv", "VivoNativeAgent closeMsg");
        }
        // The flag is reset even when there is no video view.
        isQQVideo=false;
    }

    /**
     * @Description: 消息原生广告延时
     * @param adParam
     */
    public void loadAdWithDelay(final ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeAgent loadAD adParam:" + adParam.getId() + " -- getType:" + adParam.getType());
        // Only the first call on this instance can be deferred. firstLoad is cleared before the
        // timing check, so a first call outside the window loads at once, and no later call is
        // ever deferred.
        if (firstLoad) {
            LogUtil.d("ad-vv", "VivoNativeAgent It's the first time to loadAD, delay 5s");
            firstLoad = false;
            // sdkTime is milliseconds since the SDK recorded its init time. The deferral applies
            // within the first 3 s, so a load arriving 1000 ms after init waits 3000 - 1000 =
            // 2000 ms.
            long sdkTime = System.currentTimeMillis() - VivoSdkInitializer.getInstance().getInitTime();
            // A difference of zero or less, or of 3000 ms or more, falls through to an immediate
            // load.
            if (sdkTime < 3000L && sdkTime > 0L) {
                HandlerUtil.postDelayed(new Runnable() {
                    public void run() {
                        LogUtil.d("ad-vv", "VivoNativeAgent 5s gone, loadVivoMsgPlaque");
                        // The deferred run goes through loadNativeAd, so the isSplash check
                        // applies when it fires.
                        VivoNativeAgent.this.loadNativeAd(adParam);
                    }
                }, 3000L - sdkTime);
                return;
            }
        }
        loadNativeAd(adParam);
    }

    /** 将广告布局包入VivoNativeAdContainer并注册展示 */
    private void registerNativeView(ViewGroup container, List<View> creative, ADParam adParam, ViewGroup.LayoutParams param, NativeAdData adData) {
        // data must hold the NativeResponse stored by setData in onADLoaded. Without it, the open
        // fails with "-18" and nothing is registered.
        final NativeResponse nativeResponse = (NativeResponse)adData.getData();
        if (nativeResponse == null) {
            adParam.openFail("-18", "NativeResponse is null", "", "");
            return;
        }
        // Stored so the constructor's lifecycle listener knows which activity's resume restarts
        // the video.
        activity = SDKManager.getInstance().getCurrentActivity();
        final VivoNativeAdContainer adContainer = new VivoNativeAdContainer(CoreManager.getInstance().getApplication());
        // When the layout has a parent, the SDK container replaces it in that parent, using the
        // given params or the layout's own if none are given, and the layout then sits inside the
        // container.
        ViewGroup parent = (ViewGroup)container.getParent();
        if (parent != null) {
            if (param == null) {
                param = container.getLayoutParams();
            }

            parent.removeView(container);
            parent.addView(adContainer, param);
            adContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // When the layout has no parent, its children move into the SDK container, which then
            // becomes the layout's only child, full width and centered.
            List<View> views = new ArrayList<>();
            List<ViewGroup.LayoutParams> layouts = new ArrayList<>();

            // Children are collected first and moved in a second loop, because removing them
            // during the index walk would shift the indices and skip every other child.
            int i;
            for (i = 0; i < container.getChildCount(); ++i) {
                views.add(container.getChildAt(i));
                layouts.add(container.getChildAt(i).getLayoutParams());
            }

            for (i = 0; i < views.size(); ++i) {
                try {
                    View removeView = views.get(i);
                    container.removeView(removeView);
                    adContainer.addView(removeView, layouts.get(i));
                } catch (Exception e) {
                    LogUtil.e("ad-vv", "VivoNativeAgent remove child error:" + e.getMessage());
                }
            }

            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER;
            container.addView(adContainer, layoutParam);
        }
        // Only a video ad with a media view becomes the current videoView. Its params are kept in
        // nativeParams, and the media view is passed to registerView as well.
        if (adData.getRenderType() == "video") {
            final NativeVideoView adView = (NativeVideoView)adData.getMediaView();
            if (adView != null) {
                videoView = adView;
                // This listener runs once, after the first layout, and removes itself. It sets
                // isQQVideo from whether the container's first child's class name contains "qq",
                // but only when a view with id img_logo is found in the container.
                videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View adLogo = adContainer.findViewById(R.id.img_logo);
                        if (adContainer.getChildCount() > 0 && adLogo != null) {
                            if (adContainer.getChildAt(0).getClass().getName().contains("qq")) {
                                isQQVideo = true;
                            } else {
                                isQQVideo = false;
                            }
                        }

                    }
                });
                nativeParams.put(adParam.getId(), adParam);
                nativeResponse.registerView(adContainer, adContainer, adView);
            } else {
                nativeResponse.registerView(adContainer, adContainer);
            }
        } else {
            nativeResponse.registerView(adContainer, adContainer);
        }

        // Registration ends by storing the SDK container under the ad id and reporting the show.
        nativeViews.put(adParam.getId(), adContainer);
        adParam.onADShow();
    }

    /** 消息视频 */
    public void pauseVideo() {
        // Does nothing when no video view has been registered or the last one was closed.
        if (videoView != null) {
            LogUtil.i("ad-vv", "VivoNativeAgent videoView onPause");
            videoView.pause();
        }

    }

    public void resumeVideo() {
        if (videoView != null) {
            LogUtil.i("ad-vv", "VivoNativeAgent videoView onResume isQQVideo=" + isQQVideo);
            try {
                // Any error from pause or start is caught and only printed.
                if (!isQQVideo) {
                    videoView.pause();
                }

                videoView.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public void releaseVideo() {
        // Unlike closeNativeVideo, this keeps the reference, so videoView stays non-null after the
        // release.
        if (videoView != null) {
            videoView.release();
            isQQVideo=false;
        }

    }

    public void destroyNative(ADParam adParam) {
        // Drops all three entries for this id and detaches its SDK container. The current
        // videoView is left untouched.
        int id = adParam.getId();
        nativeAds.remove(id);
        nativeParams.remove(id);
        UIConmentUtil.removeView(nativeViews.get(id));
        nativeViews.remove(adParam.getId());
    }
}
