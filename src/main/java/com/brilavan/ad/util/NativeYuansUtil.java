package com.brilavan.ad.util;

import android.view.View;
import android.view.ViewGroup;

public class NativeYuansUtil {
    /** The platform's view takes the full width of the media container. */
    public static void setWidth(View view) {
        // The view must already have layout params; height and the other fields keep their values.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }
}
