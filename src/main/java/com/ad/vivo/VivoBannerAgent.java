/*
 * Shows and tears down SDK banner ads, keeping for each ad id the SDK banner object and the view
 * it delivered. markLoaded only flags the ad as loaded; the real SDK request starts in openBanner.
 * openBanner first destroys any banner stored under the same id, then builds a new one that
 * refreshes every 30 seconds, and adds its view to the container once it is ready. closeBanner
 * removes the view on request or when the SDK reports a close, and destroyBanner also destroys the
 * SDK object.
 */
package com.ad.vivo;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoBannerAgent {
    /** 横幅广告 */
    private SparseArray<UnifiedVivoBannerAd> bannerAds = new SparseArray<>();
    /**
     * Banner views keyed by ad id; they are filled in onAdReady, not when the load starts.
     */
    private SparseArray<View> bannerViews = new SparseArray<>();
    /**
     * A single flag shared by all ids. It is set in onAdShow and cleared by every closeBanner
     * call.
     */
    private boolean bannerShowing;

    /** 标记加载成功 */
    public void markLoaded(ADParam param) {
        param.setStatusLoadSuccess();
    }

    /** 广告关闭 */
    public void closeBanner(ADParam param) {
        // Only an ad with a stored view is removed and marked closed. The showing flag is cleared
        // either way.
        if (bannerViews.get(param.getId()) != null) {
            View adView = bannerViews.get(param.getId());
            bannerViews.remove(param.getId());
            UIConmentUtil.removeView(adView);
            if (param != null) {
                param.setStatusClosed();
            }
        }

        bannerShowing = false;
    }

    /**
     * @Description: 加载广告
     * @param param
     * @param adContainer
     */
    public void openBanner(ADParam param, ADContainer adContainer) {

        // 广告加载配置
        AdParams.Builder builder = new AdParams.Builder(param.getCode());
        builder.setRefreshIntervalSeconds(30);
        // A new SDK banner is created on every open, and the one cached under the same id is
        // destroyed first.
        destroyBanner(param);
        // The listener captures param and adContainer, so each callback updates the entry of the
        // ad that opened this banner, looked up by its id.
        UnifiedVivoBannerAd bannerAd = new UnifiedVivoBannerAd(adContainer.getActivity(), builder.build(), new UnifiedVivoBannerAdListener() {
            // 加载成功
            @Override
            public void onAdReady(View adView) {
                LogUtil.i("ad-vv", "VivoAgent Banner load success");
                // The view is stored before it is added to the container, so closeBanner and
                // destroyBanner can find and remove it.
                bannerViews.put(param.getId(), adView);
                param.onDataLoaded();
                if (adContainer != null) {
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    adView.setLayoutParams(layoutParam);
                    adContainer.addADView(adView, "natBanner");
                }
            }

            // 加载失败
            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoAgent banner load fail::" + vivoAdError);
                if (param != null) {
                    // A load failure is reported as an open failure with code "-20", plus the
                    // SDK's error code as text and its message.
                    param.openFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                }
            }

            // 展示
            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoAgent banner opened");
                bannerShowing = true;
                if (param != null) {
                    param.onADShow();
                    param.openSuccess();
                }

            }

            // 关闭
            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoAgent Banner closed");
                // The banner is closed only while a view is stored and the flag is set, so a close
                // that arrives after closeBanner has already run does nothing.
                if (bannerViews.get(param.getId()) != null && bannerShowing) {
                    closeBanner(param);
                }
            }

            // 点击
            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoAgent Banner clicked");
                if (param != null) {
                    param.onClicked();
                }
            }
        });

        // 广告缓存
        bannerAds.put(param.getId(), bannerAd);
        //加载广告
        bannerAd.loadAd();
    }

    /** 广告销毁 */
    public void destroyBanner(ADParam param) {
        // This method works for ids with nothing stored: each lookup returns null, and the
        // SparseArray removes do nothing.
        int id = param.getId();
        UnifiedVivoBannerAd banner = bannerAds.get(id);
        if (banner != null) {
            banner.destroy();
        }

        View adView = bannerViews.get(id);
        if (adView != null) {
            UIConmentUtil.removeView(adView);
        }

        bannerAds.remove(id);
        bannerViews.remove(id);
    }

}
