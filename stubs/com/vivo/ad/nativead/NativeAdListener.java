/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

public interface NativeAdListener {
    void onADLoaded(List<NativeResponse> responses);

    void onNoAD(AdError error);

    void onAdShow(NativeResponse response);

    void onClick(NativeResponse response);
}
