/*
 * Routes ad requests from the shared ad framework to one handler per ad format, and queues
 * requests that arrive before the ad SDK has finished initializing. init() must run first: it
 * builds the seven handlers, ties media pause, resume and release to the lifecycle of the activity
 * CoreManager reports, and registers the SDK-initialized callback that replays queued work.
 * loadAd, openAd and closeAd pick a handler by the ad's type string, while destroyAd passes the ad
 * to every handler. preloadSplash and loadAdWithConfig can also start SDK initialization
 * themselves and hold a single splash request until it completes.
 */
package com.ad.vivo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;
import java.util.Map;

public class VivoAdManager {
    /**
     * Prefix for every log line written by this class.
     */
    public static String TAG = "VivoAdManager";

    /**
     * Created on the first getInstance() call and returned by every later call.
     */
    private static VivoAdManager instance = null;

    /** 横幅广告处理类 */
    private VivoBannerAgent bannerAgent;
    /** 原生广告处理类 */
    private VivoNativeAgent nativeAgent;
    /** 图标广告处理类 */
    private VivoIconAgent iconAgent;
    /** 开屏广告处理类 */
    private VivoSplashAgent splashAgent;
    /** 插屏广告处理类 */
    private VivoInterstitialAgent plaqueAgent;
    /** 激励视频广告处理类 */
    private VivoVideoAgent videoAgent;
    /** 开屏原生广告处理类 */
    private VivoNativeAdAgent natSplashAgent;
    /** 第一个开屏广告参数 */
    private ADParam pendingParam = null;
    /** 未初始化前广告池子 */
    private Map<String, ADParam> pendingParams = new HashMap<>();

    /** 开屏暂停 */
    public void pauseSplash() {
        // Pauses every handler that plays media, not only the splash one. The handler fields are
        // assigned in init(), so init() must have run first.
        LogUtil.i("ad-vv", TAG + " splashPause");
        videoAgent.onPause();
        splashAgent.onPause();
        nativeAgent.pauseVideo();
        natSplashAgent.onPause();
    }

    /** 开屏恢复 */
    public void resumeSplash() {
        // Mirrors pauseSplash, calling the same four handlers in the same order.
        LogUtil.i("ad-vv", TAG + " splashResume");
        videoAgent.onResume();
        splashAgent.onResume();
        nativeAgent.resumeVideo();
        natSplashAgent.onResume();
    }

    /**
     * @Description: 初始化
     * @return boolean
     */
    public boolean init() {

        // 广告类型初始化
        bannerAgent = new VivoBannerAgent();
        // Calling init() again replaces every handler and registers another lifecycle listener.
        nativeAgent = new VivoNativeAgent();
        natSplashAgent = new VivoNativeAdAgent();
        iconAgent = new VivoIconAgent();
        splashAgent = new VivoSplashAgent();
        plaqueAgent = new VivoInterstitialAgent();
        videoAgent = new VivoVideoAgent();

        // Activity生命周期监听,暂停/恢复/释放广告
        CoreManager.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the activity CoreManager currently reports drives ads here; lifecycle
                // events from any other activity are ignored.
                if (CoreManager.getInstance().getActivity() == activity) {
                    resumeSplash();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (CoreManager.getInstance().getActivity() == activity) {
                    pauseSplash();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying the host activity releases only the native video and icon handlers.
                if (CoreManager.getInstance().getActivity() == activity) {
                    releaseAgents();
                }
            }
        });

        // sdk初始化回调
        VivoSdkInitializer.getInstance().setCallback(new VivoSdkInitializer.Callback() {
            @Override
            public void onInitialized() {
                // pendingParam holds the single splash request recorded by preloadSplash or
                // loadAdWithConfig. It is replayed first: a "splash" type goes to the splash
                // handler and any other type is loaded as a native splash. It is then cleared so
                // it runs only once.
                if (pendingParam != null) {
                    if (TextUtils.equals(pendingParam.getType(), "splash")) {
                        VivoAdManager.this.splashAgent.showSplash(pendingParam.getCode(), pendingParam, null);
                    } else {
                        VivoAdManager.this.natSplashAgent.loadAd(pendingParam);
                    }
                    pendingParam = null;
                }
                // Queued requests are keyed by ad code, so only the last request per code made
                // before initialization survives. Each one is sent back through loadAd.
                for (ADParam params : VivoAdManager.this.pendingParams.values()) {
                    if (params != null) {
                        VivoAdManager.this.loadAd(params);
                    }
                }

                // The map is cleared after the loop rather than inside it, because clearing a
                // HashMap while iterating its values() makes the next step throw
                // ConcurrentModificationException.
                VivoAdManager.this.pendingParams.clear();
            }
        });

        return true;
    }

    public boolean isSplashReady() {
        // Readiness here comes from the rewarded-video handler, not from the splash handler.
        return videoAgent.isReady();
    }

    public void releaseAgents() {
        nativeAgent.releaseVideo();
        iconAgent.release();
    }

    /** @Description: 单例模式 @return VivoAdManager */
    public static VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    /**
     * @Description: 广告加载
     * @param adParam
     */
    public void loadAd(ADParam adParam) {
        // A null request is ignored and nothing is queued.
        if (adParam == null) {
            return;
        }

        // Before SDK init, the request is stored under its code, replacing any earlier one with
        // that code. loadAd does not start initialization itself; the callback set in init()
        // replays the request later.
        if (!VivoSdkInitializer.getInstance().isInitialized()) {
            Log.i("ad-vv", TAG + " add type " + adParam.getType());
            pendingParams.put(adParam.getCode(), adParam);
        } else {
            String type = adParam.getType();
            Log.i("ad-vv", TAG + " loadAD type " + type);
            // The type must be non-null, because a switch on a null String throws. natVideo and
            // unknown types load nothing. banner and splash are only marked loaded here; their SDK
            // request happens when they are opened.
            switch (type) {
                case "natBanner":
                case "natPlaque":
                case "msg":
                    // Native formats take the path that can defer the first load until shortly
                    // after SDK init.
                    nativeAgent.loadAdWithDelay(adParam);
                    break;
                case "natVideo":
                    break;
                case "icon":
                    iconAgent.loadAd(adParam);
                    break;
                case "banner":
                    bannerAgent.markLoaded(adParam);
                    break;
                case "video":
                    videoAgent.loadAd(adParam);
                    break;
                case "splash":
                    adParam.setStatusLoadSuccess();
                    break;
                case "yuans":
                // yuans and natSplash share the native splash handler.
                case "natSplash":
                    natSplashAgent.loadAd(adParam);
                    break;
                case "plaque":
                case "plaqueVideo":
                    plaqueAgent.loadAd(adParam);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * @Description: 预加载开屏
     * @param adParam:
     */
    public void preloadSplash(ADParam adParam, String code) {
        // This method acts only while the SDK is uninitialized. It keeps this request as the
        // single pending splash, overwriting any earlier one, tags it with strategyType "splash",
        // and starts initialization. Once the SDK is initialized the call does nothing.
        if (!VivoSdkInitializer.getInstance().isInitialized()) {
            this.pendingParam = adParam;
            adParam.setValue("strategyType", "splash");
            VivoSdkInitializer.getInstance().init(SDKManager.getInstance().getApplication(), adParam.getAppid());
        }

    }

    /**
     * @Description: 广告加载
     * @param code:
     * @param appid:
     * @param appKey:
     * @param type:
     */
    public void loadAdWithConfig(String code, String appid, String appKey, String type) {
        // Builds an ADParam from raw values, with the id fixed at -1 and strategyType "splash".
        HashMap<String, String> maps = new HashMap<>();
        maps.put("code", code);
        maps.put("appid", appid);
        maps.put("appkey", appKey);
        maps.put("type", type);
        maps.put("strategyType", "splash");
        maps.put("id", "-1");
        ADParam adParam = new ADParam(maps);
        // If the SDK is uninitialized, the request becomes the pending splash and init starts; the
        // callback in init() shows or loads it later. If the SDK is ready, a "splash" type is
        // shown at once with no container, and any other type is loaded as a native splash.
        if (!VivoSdkInitializer.getInstance().isInitialized()) {
            this.pendingParam = adParam;
            VivoSdkInitializer.getInstance().init(SDKManager.getInstance().getApplication(), appid);
        } else if (type.equals("splash")) {
            splashAgent.showSplash(code, adParam, null);
        } else {
            // The native splash handler is created here when init() has not assigned it yet.
            if (natSplashAgent == null) {
                natSplashAgent = new VivoNativeAdAgent();
            }

            natSplashAgent.loadAd(adParam);
        }

    }

    /**
     * @Description: 广告调用
     * @param adParam:
     * @param adContainer:
     */
    public void openAd(ADParam adParam, ADContainer adContainer) {
        String type = adParam.getType();
        Log.i("ad-vv", TAG + " openAD type " + type + ",openType=" + adParam.getOpenType());

        // Only banner, video, splash, natSplash, plaque, plaqueVideo and icon open anything.
        // Native types such as natBanner, natPlaque, msg and yuans have no case here.
        switch (type) {
            case "banner":
                bannerAgent.openBanner(adParam, adContainer);
                break;
            case "video":
                videoAgent.openAd(adParam, adContainer);
                break;
            case "splash":
                splashAgent.showSplash(adParam.getCode(), adParam, adContainer);
                break;
            case "natSplash":
                natSplashAgent.showSplash(adParam, adContainer);
                break;
            case "plaque":
            case "plaqueVideo":
                plaqueAgent.showAd(adParam, adContainer);
                break;
            case "icon":
                iconAgent.openAd(adParam, adContainer);
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 广告关闭
     */
    public void closeAd(ADParam adParam) {
        String type = adParam.getType();
        Log.i("ad-vv", TAG + " Close type " + type + ",openType=" + adParam.getOpenType());
        // Only video, banner, plaque, plaqueVideo and icon are closed. Every other type falls
        // through the switch with no action.
        switch (type) {
            case "video":
                videoAgent.closeAd(adParam);
                break;
            case "banner":
                bannerAgent.closeBanner(adParam);
                break;
            case "plaqueVideo":
            case "plaque":
                plaqueAgent.closeAd(adParam);
                break;
            case "icon":
                iconAgent.closeAd(adParam);
                break;
        }

    }

    /** sdk初始化 */
    public void initSdk(ADSourceParam adSourceParam) {
        // SDK init starts with the source's app id only when it has not been done yet. No pending
        // splash is recorded here.
        if (!VivoSdkInitializer.getInstance().isInitialized()) {
            String appid = adSourceParam.getAppId();
            VivoSdkInitializer.getInstance().init(SDKManager.getInstance().getApplication(), appid);
        }
    }

    /**
     * @Description: 销毁广告
     * @param adParam
     */
    public void destroyAd(ADParam adParam) {
        // The ad goes to every handler whatever its type, so each handler's destroy or remove call
        // receives ids it may never have stored.
        this.bannerAgent.destroyBanner(adParam);
        this.splashAgent.destroyAd(adParam);
        this.nativeAgent.destroyNative(adParam);
        this.natSplashAgent.destroyAd(adParam);
        this.iconAgent.destroyAd(adParam);
        this.plaqueAgent.removeAd(adParam);
        this.videoAgent.destroyAd(adParam);
    }
}
