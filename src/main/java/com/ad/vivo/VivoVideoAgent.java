/*
 * Tracks vivo rewarded videos by ADParam id in two maps. ads holds each SDK ad from loadAd on.
 * readyParams holds those whose load finished and that have not been shown. openAd shows only a
 * ready id, and the reward callback, not the show callback, marks the param opened. Close and
 * destroy drop the id from both maps.
 */
package com.ad.vivo;

import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

/**
 * Rewarded video: one ad per ADParam id, from load until close, failure or destroy.
 */
public class VivoVideoAgent {
    private SparseArray<UnifiedVivoRewardVideoAd> ads = new SparseArray<>();
    /** Loaded ads that wait to be shown. */
    private SparseArray<ADParam> readyParams = new SparseArray<>();

    public void loadAd(final ADParam adParam) {
        AdParams.Builder builder = new AdParams.Builder(adParam.getCode());
        UnifiedVivoRewardVideoAd ad = new UnifiedVivoRewardVideoAd(CoreManager.getInstance().getActivity(), builder.build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                LogUtil.i("ad-vv", "VivoVideoAgent onAdReady");
                // Only ads that reach this callback become openable, because openAd checks
                // readyParams, not ads.
                readyParams.put(adParam.getId(), adParam);
                adParam.onDataLoaded();
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoVideoAgent onAdFailed:" + vivoAdError);
                adParam.setStatusLoadFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                ads.remove(adParam.getId());
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoVideoAgent onAdShow");
                adParam.onADShow();
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoVideoAgent onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoVideoAgent onAdClose");
                closeAd(adParam);
            }

            @Override
            public void onRewardVerify() {
                LogUtil.i("ad-vv", "VivoVideoAgent onRewardVerify");
                // openSuccess waits for the reward check, so a video closed before it reports
                // closed without ever reporting opened.
                adParam.openSuccess();
            }
        });
        ads.put(adParam.getId(), ad);
        ad.loadAd();
    }

    public void openAd(ADParam adParam, ADContainer adContainer) {
        if (readyParams.get(adParam.getId()) == null) {
            adParam.openFail("-18", "UnifiedVivoRewardVideoAd is not ready", "", "");
            return;
        }
        // Removed before showing, so a second openAd for the same id fails with -18 until the id
        // is loaded again.
        readyParams.remove(adParam.getId());
        // Shows on the container's activity, or on the core's current one when no container is
        // given.
        ads.get(adParam.getId()).showAd(adContainer != null ? adContainer.getActivity() : CoreManager.getInstance().getActivity());
    }

    public void closeAd(ADParam adParam) {
        adParam.setStatusClosed();
        destroyAd(adParam);
    }

    public void destroyAd(ADParam adParam) {
        // Only drops the references, after which the same id can be loaded again.
        ads.remove(adParam.getId());
        readyParams.remove(adParam.getId());
    }

    public boolean isReady() {
        // True when any id is loaded and unshown; it does not check one particular param.
        return readyParams.size() > 0;
    }

    /** The vivo video keeps its own play state across the activity's pause and resume. */
    public void onPause() {
        LogUtil.i("ad-vv", "VivoVideoAgent onPause");
    }

    public void onResume() {
        LogUtil.i("ad-vv", "VivoVideoAgent onResume");
    }
}
