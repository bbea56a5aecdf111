/*
 * Detaches a view from its parent ViewGroup, and does nothing for a null view or a view with no
 * such parent.
 */
package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {
    /** 将View从父容器中移除 */
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
