/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.PlainAdView;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * Loads native ads: each load answers with the next response list that the caller queued
 * (a run's or a test's input), onNoAD when there is none or the position id is empty.
 */
public class VivoNativeAd {
    private static final Queue<List<NativeResponse>> QUEUED = new ArrayDeque<>();
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public static void queue(List<NativeResponse> responses) {
        QUEUED.add(responses);
    }

    public void loadAd() {
        PlainAdView.load(params.getPositionId(), () -> {
            List<NativeResponse> responses = QUEUED.poll();
            if (responses == null) {
                listener.onNoAD(new AdError(1001, "no ad"));
                return;
            }
            for (NativeResponse response : responses) {
                response.setListener(listener);
            }
            listener.onADLoaded(responses);
        }, error -> listener.onNoAD(new AdError(error.getCode(), error.getMsg())));
    }
}
