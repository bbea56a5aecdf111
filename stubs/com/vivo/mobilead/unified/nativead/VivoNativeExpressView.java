/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;

import com.vivo.mobilead.unified.base.PlainAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** A rendered native express ad. */
public class VivoNativeExpressView extends PlainAdView {
    private final UnifiedVivoNativeExpressAdListener listener;
    private MediaListener mediaListener;

    VivoNativeExpressView(Context context, int width, int height, UnifiedVivoNativeExpressAdListener listener) {
        // A plain orange block fills the place of the rendered express creative that the vivo SDK
        // would draw.
        super(context, width, height, 0xFFFF9800);
        this.listener = listener;
    }

    @Override
    protected void onShow() {
        listener.onAdShow(this);
    }

    @Override
    protected void onClick() {
        listener.onAdClick(this);
    }

    @Override
    protected void onClose() {
        listener.onAdClose(this);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void pause() {
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void resume() {
        if (mediaListener != null) {
            mediaListener.onVideoPlay();
        }
    }

    public void destroy() {
        remove();
    }
}
