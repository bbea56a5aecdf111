package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.base.IBaseNativeView;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad framework's shared state: the ad params by id, one full-screen layer per ad type on the
 * current activity, and the native template views on screen by position.
 */
public class SDKManager {
    /**
     * Created when the class loads.
     */
    private static final SDKManager instance = new SDKManager();

    /**
     * Package-visible so that ADParam can register itself when it is created.
     */
    final SparseArray<ADParam> adParams = new SparseArray<>();
    private final Map<String, FrameLayout> layouts = new HashMap<>();
    /** Filled by IBaseNativeView.showAd, emptied when the view closes. */
    public final Map<String, IBaseNativeView> yuansViews = new HashMap<>();

    public static SDKManager getInstance() {
        return instance;
    }

    public Application getApplication() {
        return CoreManager.getInstance().getApplication();
    }

    public Activity getCurrentActivity() {
        return CoreManager.getInstance().getActivity();
    }

    /** The layer for the type on the current activity, made on first use there. */
    public ViewGroup getLayout(String type) {
        Activity activity = getCurrentActivity();
        FrameLayout layout = layouts.get(type);
        // A layer made on an earlier activity is not reused; a new one is added to the current
        // activity, and the old one stays where it was.
        if (layout == null || layout.getContext() != activity) {
            layout = new FrameLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The type's entry now points at the current activity's layer.
            layouts.put(type, layout);
        }
        return layout;
    }

    public void addADView(View view, String type) {
        // The view goes into the layer for the type on the current activity, which is made there
        // if needed.
        getLayout(type).addView(view);
    }

    public ADParam getAdParam(int id) {
        // Null for an id that no param registered.
        return adParams.get(id);
    }

    /** Closes the native template view that shows the position. */
    public void closeYuansAD(String positionName) {
        IBaseNativeView view = yuansViews.get(positionName);
        // A position with no view on screen is ignored.
        if (view != null) {
            view.closeAd();
        }
    }
}
