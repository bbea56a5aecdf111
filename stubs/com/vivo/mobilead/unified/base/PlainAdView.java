/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * The stand-in's ad: a solid block under a close control ("closeContainer"). It reports when it
 * first shows on screen, when it is clicked and when its close control is clicked.
 */
public class PlainAdView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean shown;

    public PlainAdView(Context context, int width, int height, int color) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout closeContainer = new RelativeLayout(context);
        closeContainer.setContentDescription("closeContainer");
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> onClose());
        closeContainer.addView(close, new RelativeLayout.LayoutParams(dp(context, 20), dp(context, 20)));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        container.addView(closeContainer, closeParams);
        View block = new View(context);
        block.setBackgroundColor(color);
        container.addView(block, new LinearLayout.LayoutParams(width, height));
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> onClick());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            onShow();
        }
    }

    protected void onShow() {
    }

    protected void onClick() {
    }

    protected void onClose() {
    }

    /** Full screen on the activity. */
    public void showOn(Activity activity) {
        setBackgroundColor(Color.BLACK);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Answers on the main thread: an empty position id fails, any other is ready. */
    public static void load(String positionId, Runnable ready, Consumer<VivoAdError> failed) {
        // This stub decides from the position id alone and fetches nothing, while the vivo SDK
        // requests its ads over the network.
        MAIN.post(() -> {
            if (TextUtils.isEmpty(positionId)) {
                failed.accept(new VivoAdError(402, "position id is empty"));
            } else {
                ready.run();
            }
        });
    }
}
