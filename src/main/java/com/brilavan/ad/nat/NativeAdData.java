package com.brilavan.ad.nat;

import android.content.Context;

import com.brilavan.ad.common.ADParam;

/**
 * Native ad data loaded for an ADParam.
 */
public class NativeAdData extends NativeData {
    /**
     * Adds nothing to NativeData; it is the type the templates receive.
     */
    public NativeAdData(Context context, ADParam adParam) {
        super(context, adParam);
    }
}
