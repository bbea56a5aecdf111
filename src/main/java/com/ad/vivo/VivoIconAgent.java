/*
 * Manages vivo floating icon ads by ADParam id. loadAd builds the SDK ad from the param's code and
 * stores it in icons before asking the SDK to load. The SDK's callbacks become status changes and
 * events on the param. openAd shows a stored icon at the param's x and y. An SDK close, closeAd,
 * destroyAd or release destroys the icon and drops it from the map.
 */
package com.ad.vivo;

import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

/**
 * Floating icon ads, one per ADParam id, shown at the param's x and y.
 */
public class VivoIconAgent {
    /**
     * Icons by ADParam id. An entry exists from loadAd until failure, destroy or release, so a
     * lookup miss means nothing is loaded for that id.
     */
    private SparseArray<UnifiedVivoFloatIconAd> icons = new SparseArray<>();

    public void loadAd(final ADParam adParam) {
        AdParams.Builder builder = new AdParams.Builder(adParam.getCode());
        UnifiedVivoFloatIconAd ad = new UnifiedVivoFloatIconAd(CoreManager.getInstance().getActivity(), builder.build(), new UnifiedVivoFloatIconAdListener() {
            @Override
            public void onAdReady() {
                LogUtil.i("ad-vv", "VivoIconAgent onAdReady");
                adParam.onDataLoaded();
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoIconAgent onAdFailed:" + vivoAdError);
                adParam.setStatusLoadFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                // Dropping the failed ad makes a later openAd for this id report open failure -18
                // instead of showing.
                icons.remove(adParam.getId());
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoIconAgent onAdShow");
                adParam.onADShow();
                adParam.openSuccess();
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoIconAgent onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoIconAgent onAdClose");
                closeAd(adParam);
            }
        });
        // Stored before loadAd so the callbacks and openAd can find it. A second load for the same
        // id replaces the entry in the map.
        icons.put(adParam.getId(), ad);
        ad.loadAd();
    }

    public void openAd(ADParam adParam, ADContainer adContainer) {
        UnifiedVivoFloatIconAd ad = icons.get(adParam.getId());
        if (ad == null) {
            adParam.openFail("-18", "UnifiedVivoFloatIconAd is null", "", "");
            return;
        }
        // x and y come from getIntValue, so a missing or non-numeric coordinate becomes 0.
        ad.showAd(adContainer.getActivity(), adParam.getIntValue("x"), adParam.getIntValue("y"));
    }

    public void closeAd(ADParam adParam) {
        // Only a present icon gets the closed status, so a repeated close, or one after release,
        // reports nothing.
        if (icons.get(adParam.getId()) != null) {
            destroyAd(adParam);
            adParam.setStatusClosed();
        }
    }

    public void destroyAd(ADParam adParam) {
        UnifiedVivoFloatIconAd ad = icons.get(adParam.getId());
        if (ad != null) {
            ad.destroy();
            icons.remove(adParam.getId());
        }
    }

    /** Destroys every icon. */
    public void release() {
        for (int i = 0; i < icons.size(); i++) {
            icons.valueAt(i).destroy();
        }
        icons.clear();
    }
}
