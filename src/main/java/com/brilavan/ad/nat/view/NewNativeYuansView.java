/*
 * Builds and positions a native ad view whose layout depends on the open type read from the ad
 * parameters. createView picks between a bare white FrameLayout holding a RatioFrameLayout for
 * "banner" and an inflated layout with close buttons for every other type, then registers click
 * targets and adds the tree centred in this container. setShowLayoutParams relies on the fields
 * createView set: it sizes the view for "plaque", "banner" or a fallback message type, styles it
 * per platform, and writes the final geometry back into the ad parameters. The media and image
 * callbacks place the ad content inside the media container made in createView.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.util.NativeYuansUtil;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class NewNativeYuansView extends BaseNativeView {
    private String TAG = "NativeYuansView";
    private ViewGroup dialogView;
    private RatioFrameLayout mediaLayout;
    /**
     * Open type captured in createView; setShowLayoutParams switches on it and rewrites it to
     * "msg" in its fallback case.
     */
    private String msgType;
    /**
     * Only assigned on the inflated (non-banner) path, so it stays null for banner.
     */
    private RelativeLayout adLayout;
    /**
     * Both close buttons come from the inflated layout and stay null for banner, which is why
     * setViewListener null-checks them.
     */
    private ImageView closeView1;
    private ImageView closeView2;
    private ADContainer adContainer;

    public NewNativeYuansView(Context context, NativeAdData data) {
        super(context, data);
    }

    @Override
    protected void createView() {
        // Must run before setShowLayoutParams, which switches on msgType.
        msgType = adParam.getOpenType();
        FrameLayout.LayoutParams params;
        // TextUtils.equals treats a null open type as unequal, so null takes the inflated path.
        if (TextUtils.equals(msgType, "banner")) {
            dialogView = new FrameLayout(getContext());
            dialogView.setBackgroundColor(Color.WHITE);
            mediaLayout = new RatioFrameLayout(getContext());
            dialogView.addView(mediaLayout);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // Inflated with a null parent, so the root's own layout attributes are ignored and the
            // params built below decide its size when it is added.
            dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_yuans_view, null);
            adLayout = dialogView.findViewById(R.id.dialog_layout);
            mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
            closeView1 = dialogView.findViewById(R.id.close_view);
            closeView2 = dialogView.findViewById(R.id.close_view2);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // builder and mClickViewlist are inherited fields; the binder's media slot is the
        // fl_mediaViewContainer id that mediaLayout was looked up by.
        builder = new ViewBinder.Builder(dialogView)
                .mediaViewId(R.id.fl_mediaViewContainer);
        // Runs after the close views are looked up, since setViewListener skips any that are still
        // null.
        setViewListener();
        mClickViewlist.add(adLayout);
        mClickViewlist.add(mediaLayout);

        // Centres the ad content inside this container whichever branch built it.
        params.gravity = Gravity.CENTER;
        this.addView(dialogView, params);
    }

    @Override
    protected boolean setShowLayoutParams() {
        // The display size bounds the kuaishou plaque width and the message placement below.
        Size displaySize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        // All four values must parse as decimal integers; this parsing sits before the try, so a
        // missing or non-numeric value throws out of the method instead of reaching openFail.
        int width = Integer.parseInt(adParam.getValue("width"));
        int height = Integer.parseInt(adParam.getValue("height"));
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        // Defaults to full width and wrap height; each case adjusts or replaces this before it is
        // applied at the end.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        LogUtil.i(TAG, "showAd id=" + adParam.getId());
        try {
            // Lowercased so the comparisons below ignore case; a null or empty name stays "" and
            // matches none of them.
            String platform = "";
            if (!TextUtils.isEmpty(adParam.getPlatformName())) {
                platform = adParam.getPlatformName().toLowerCase();
            }
            // A null msgType makes this switch throw NullPointerException, which the catch turns
            // into an openFail report.
            switch (msgType) {
                case "plaque": {
                    int padding = DipUtils.dip2px(getContext(), 10f);
                    // The plaque fills the container height over a half-transparent black
                    // backdrop, with the ad box centred by the gravity set in createView.
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    setBackgroundColor(Color.parseColor("#80000000"));
                    // For kuaishou the ad box becomes a square as wide as the display, e.g. a
                    // 1080-wide display gives 1080 by 1080.
                    if (TextUtils.equals(platform, "kuaishou")) {
                        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
                        layoutParams.width = displaySize.getWidth();
                        layoutParams.height = layoutParams.width;
                        adLayout.setLayoutParams(layoutParams);
                    }
                    // These three platforms get 10dp padding and a background; screen orientation
                    // value 0 shows close_view2, any other value shows img_line and close_view.
                    if (TextUtils.equals(platform, "headline") || TextUtils.equals(platform, "vivo") || TextUtils.equals(platform, "gdt")) {
                        adLayout.setPadding(padding, padding, padding, padding);
                        adLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        if (ConfigVigame.getInstance().getScreenOrientation() == 0) {
                            closeView2.setVisibility(View.VISIBLE);
                        } else {
                            dialogView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                            closeView1.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case "banner": {
                    // Replaces the defaults with fresh full-width, wrap-height params centred in
                    // the parent; the parsed width, height, x and y are not used for banner.
                    params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                }
                break;
                default: {
                    // Any other open type is handled as a message ad and the field is rewritten to
                    // say so.
                    msgType = "msg";
                    // A top offset below the bottom of the display cannot be shown, so the open is
                    // reported as failed and nothing is laid out.
                    if (y > displaySize.getHeight()) {
                        adParam.openFail("-19", "y\u503c\u5927\u4e8e\u5c4f\u5e55\u9ad8", "", "");
                        return false;
                    } else if (y + height > displaySize.getHeight()) {
                        width = displaySize.getHeight() - y;
                        x = (displaySize.getWidth() - width) / 2;
                    }
                    // Example: width 600, height 400, x 60, y 100 on a 1920-high display passes
                    // both checks and yields a box 600 wide, 100 down and 60 across.
                    params.width = width;
                    params.topMargin = y;
                    params.leftMargin = x;
                    // For kuaishou the height is fixed at 90 percent of the width on both the
                    // inner view and this container, e.g. 600 gives (int)(540.0) = 540.
                    if (TextUtils.equals(platform, "kuaishou")) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
                        layoutParams.height = (int) (width * 0.9d);
                        params.height = layoutParams.height;
                        dialogView.setLayoutParams(layoutParams);
                    }
                    // Stores the possibly adjusted geometry back so the ad parameters hold the
                    // values actually applied.
                    adParam.setValue("width", width + "");
                    adParam.setValue("height", height + "");
                    adParam.setValue("x", x + "");
                    adParam.setValue("y", y + "");
                    // Same platform styling as plaque but with 5dp padding, and only close_view2
                    // is shown.
                    if (TextUtils.equals(platform, "headline") || TextUtils.equals(platform, "vivo") || TextUtils.equals(platform, "gdt")) {
                        int padding = DipUtils.dip2px(getContext(), 5f);
                        adLayout.setPadding(padding, padding, padding, padding);
                        adLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        closeView2.setVisibility(View.VISIBLE);
                    }
                    // The media container stretches to the width of the box.
                    ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    mediaLayout.setLayoutParams(layoutParams);
                }
            }
            // Applies whichever params the case produced; true reports that layout succeeded.
            setLayoutParams(params);
            return true;
        } catch (Exception e) {
            adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e(TAG, "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }

    @Override
    protected String adType() {
        // Reads the type fresh from adParam, so it returns the original type even after the
        // fallback case rewrote msgType to "msg".
        return adParam.getOpenType();
    }

    @Override
    protected void setMediaViewParams(View view) {
        // The supplied view is centred at its natural size in the media container, and
        // NativeYuansUtil.setWidth is called only once it is attached.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mediaLayout.addView(view, params);
        NativeYuansUtil.setWidth(view);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // Bitmap ads are shown in a fit-centre ImageView spanning the container width, so the
        // image scales to fit without cropping.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mediaLayout.addView(imageView, params);
    }

    private void setViewListener() {
        // Both close buttons end the ad through closeAd; on the banner path both are null, so no
        // close listener is attached.
        if (closeView1 != null) {
            closeView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        if (closeView2 != null) {
            closeView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        // Consumes clicks on the container so they do not reach views below
        setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                               }
                           }
        );
    }
}
