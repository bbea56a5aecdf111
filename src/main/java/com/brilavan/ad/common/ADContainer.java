package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Where the game opens an ad: the content of one of its activities.
 */
public class ADContainer {
    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The type is not used; every view is added straight onto the activity's content view.
     */
    public void addADView(View view, String type) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }
}
