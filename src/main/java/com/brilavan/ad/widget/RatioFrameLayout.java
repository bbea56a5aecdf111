/*
 * A FrameLayout with the constructors used to create it from code and from XML attributes; it adds
 * no behavior of its own.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The media container of the ad layouts.
 */
public class RatioFrameLayout extends FrameLayout {
    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
