/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.callback.MediaListener;

/** A native ad's video: a dark block whose play state reaches the media listener. */
public class NativeVideoView extends FrameLayout {
    private MediaListener mediaListener;
    private boolean started;
    private boolean released;

    public NativeVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void start() {
        if (released || mediaListener == null) {
            return;
        }
        if (started) {
            mediaListener.onVideoPlay();
        } else {
            started = true;
            mediaListener.onVideoStart();
        }
    }

    public void pause() {
        if (!released && started && mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
