/*
 * Carries one loaded native ad between a platform adapter and the template that renders it. The
 * adapter fills the texts, pictures, render type and media view through setters and installs
 * listeners, and the template reads what it needs. Once its layout exists, the template calls
 * registerView, which hands the layout to the adapter's listener. The ADParam is fixed at
 * construction.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * A loaded native ad as the ad platforms hand it to the templates that render it.
 */
public class NativeData {
    /**
     * Used by the ViewBinder overload of registerView, with FrameLayout layout parameters.
     */
    public interface RegisterViewListener {
        void registerAd(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    /**
     * Used by the ViewGroup overload, for templates that hand over a plain container.
     */
    public interface RegisterListener {
        void registerAd(ViewGroup viewGroup, List<View> clickViews, ViewGroup.LayoutParams layoutParams);
    }

    /**
     * Callbacks for the download of an advertised app: progress, failure with a code and message,
     * finish and install.
     */
    public interface DownloadListener {
        void downloadActive(int percent);

        void downloadFailed(int errCode, String errMsg);

        void downloadFinished();

        void appInstalled();
    }

    /**
     * Video playback callbacks. getMediaListener lets whoever holds the data reach the listener
     * that was set.
     */
    public interface MediaListener {
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onVideoError(int errCode, String errMsg);
    }

    /**
     * Final, so the data always reports to the param it was built for.
     */
    private final ADParam adParam;
    private String renderType;
    private View mediaView;
    /**
     * Any object the adapter keeps with the data; callers must cast it back themselves.
     */
    private Object data;
    private String tittle;
    private String desc;
    private String buttonText;
    /**
     * Picture URLs, unlike adLogo and bigBitmap, which hold decoded bitmaps.
     */
    private List<String> imageList;
    private String iconUrl;
    private Bitmap adLogo;
    private Bitmap bigBitmap;
    private DownloadListener downloadListener;
    private MediaListener mediaListener;
    private RegisterViewListener registerViewListener;
    private RegisterListener registerListener;

    public NativeData(Context context, ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getAdParam() {
        return adParam;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setIconBitmapUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    /** The source label a platform shows beside its logo; vivo ads name none. */
    public String getAdSource() {
        return null;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setRegisterViewListener(RegisterViewListener registerViewListener) {
        this.registerViewListener = registerViewListener;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /** The platform registers the rendered view for show and click reports. */
    public void registerView(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        // Without a listener the call does nothing, so a template can register with any platform
        // without checking first.
        if (registerViewListener != null) {
            registerViewListener.registerAd(viewBinder, clickViews, layoutParams);
        }
    }

    /**
     * Same pattern for the ViewGroup overload. Each overload reaches only its own listener, so
     * setting one does not serve the other.
     */
    public void registerView(ViewGroup viewGroup, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        if (registerListener != null) {
            registerListener.registerAd(viewGroup, clickViews, layoutParams);
        }
    }
}
