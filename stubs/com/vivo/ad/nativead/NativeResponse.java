/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.ad.nativead;

import android.view.View;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

/**
 * One native ad's material. Once registered, its container reports when it shows and clicks on
 * the click view; a video starts when it shows.
 */
public class NativeResponse {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String adMarkUrl;
    private final List<String> imgUrl;
    private final int materialMode;
    private final int appStatus;
    private NativeAdListener listener;

    public NativeResponse(String title, String desc, String iconUrl, String adMarkUrl, List<String> imgUrl,
                          int materialMode, int appStatus) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.adMarkUrl = adMarkUrl;
        this.imgUrl = imgUrl;
        this.materialMode = materialMode;
        this.appStatus = appStatus;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdMarkUrl() {
        return adMarkUrl;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public int getMaterialMode() {
        return materialMode;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void registerView(VivoNativeAdContainer container, View clickView) {
        registerView(container, clickView, null);
    }

    public void registerView(VivoNativeAdContainer container, View clickView, NativeVideoView videoView) {
        clickView.setOnClickListener(v -> listener.onClick(this));
        Runnable show = () -> {
            listener.onAdShow(this);
            if (videoView != null) {
                videoView.start();
            }
        };
        if (container.isAttachedToWindow()) {
            show.run();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    container.removeOnAttachStateChangeListener(this);
                    show.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
