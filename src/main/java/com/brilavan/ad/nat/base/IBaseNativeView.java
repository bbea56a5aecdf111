/*
 * Base for native ad templates, which are FrameLayouts built around a NativeAdData and its
 * ADParam. showAd records the view under the param's position name in SDKManager and builds the
 * view. It fills in the ad resources only when the layout step returns true. closeAd undoes the
 * record, detaches the view and reports the param closed.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad template: builds its view, lays it out for the open type, then fills in the ad.
 */
public abstract class IBaseNativeView extends FrameLayout {
    protected NativeAdData nativeAdData;
    protected ADParam adParam;
    protected ViewBinder.Builder builder;
    protected boolean adResourcesReady;
    protected List<View> mClickViewlist = new ArrayList<>();

    public IBaseNativeView(Context context, AttributeSet attrs, int defStyleAttr, NativeAdData nativeAdData) {
        super(context, attrs, defStyleAttr);
        this.nativeAdData = nativeAdData;
        // The param is taken from the data, so nativeAdData must not be null when the view is
        // made.
        this.adParam = nativeAdData.getAdParam();
    }

    protected abstract void createView();

    protected abstract boolean setShowLayoutParams();

    protected abstract String adType();

    protected abstract void setMediaViewParams(View view);

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setAdResources(ADContainer adContainer);

    protected abstract void addAdView(ADContainer adContainer, String adType);

    protected abstract void registerView(ViewBinder viewBinder);

    public void showAd(ADContainer adContainer) {
        LogUtil.i("ad-manager", "showAd id=" + adParam.getId() + " openType=" + adParam.getOpenType());
        // Registered before the view is built, so closeYuansAD can reach it even if the layout
        // step then returns false.
        SDKManager.getInstance().yuansViews.put(adParam.getPositionName(), this);
        createView();
        if (setShowLayoutParams()) {
            setAdResources(adContainer);
        }
    }

    public void closeAd() {
        // Removes the entry only if it still maps to this view, so a newer view for the same
        // position stays registered.
        SDKManager.getInstance().yuansViews.remove(adParam.getPositionName(), this);
        UIConmentUtil.removeView(this);
        adParam.setNativeDataClosedStatus();
    }
}
