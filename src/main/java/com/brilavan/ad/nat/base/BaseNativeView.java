/*
 * Base for native ad template views that show an image or a media view rather than video.
 * setAdResources picks the media source, registers the click views through nativeAdData, and then
 * attaches this view with addAdView, which also reports show events on adParam. When only an image
 * URL is available, the bitmap is downloaded and the register-and-attach steps run in the download
 * callback. An adParam id of -1 is reported through ADParam.splashTrack instead of openFail or
 * onADShow. Smaller helpers build the logo row and a background image, read the xdelay value, and
 * relabel a button as download progress changes.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

/**
 * 广告模板非视频布局基类
 */
public abstract class BaseNativeView extends IBaseNativeView {


    public BaseNativeView(Context context, NativeAdData nativeAdData) {
        this(context, null, nativeAdData);
    }

    public BaseNativeView(Context context, AttributeSet attrs, NativeAdData nativeAdData) {
        this(context, attrs, 0, nativeAdData);
    }

    public BaseNativeView(Context context, AttributeSet attrs, int defStyleAttr, NativeAdData nativeAdData) {
        super(context, attrs, defStyleAttr, nativeAdData);
    }

    @Override
    protected void setAdResources(ADContainer adContainer) {
        // Media sources are tried in this order: a ready media view, then a cached big bitmap,
        // then a download from getImageUrl.
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            // An Android view can have only one parent, so the media view is detached from any
            // previous parent before it is laid out here again.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            adResourcesReady = true;
            setMediaViewParams(mediaView);
        } else {
            final String imageUrl = getImageUrl();
            if (nativeAdData.getBigBitmap() == null) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The view is added once the image has been downloaded
                    loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            if (adParam == null) {
                                LogUtil.e("ad-manager", "loadImage error adParam is null");
                                return;
                            }
                            if (bitmap == null) {
                                // A successful load with no bitmap is treated as a failed open
                                // with code -13.
                                adParam.openFail("-13", "image url is null", "", "");
                                return;
                            }
                            // The bitmap is cached on nativeAdData, so a later setAdResources call
                            // for the same data takes the cached-bitmap branch and skips the
                            // download.
                            nativeAdData.setBigBitmap(bitmap);
                            adResourcesReady = true;
                            setImageViewParams(bitmap);
                            if (builder != null) {
                                registerView(builder.build());
                            }
                            addAdView(adContainer, adType());
                        }

                        @Override
                        public void onLoadFail(String url, String errMsg) {
                            if (adParam == null) {
                                LogUtil.e("ad-manager", "loadImage error adParam is null");
                                return;
                            }
                            // Ads with id -1 go through splash tracking with a LOADFAIL event
                            // instead of openFail.
                            if (adParam.getId() != -1) {
                                adParam.openFail("-13", errMsg, "", "");
                            } else {
                                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                            }
                        }
                    });
                    // Returning here leaves registration and attaching to the callback, so the
                    // view is never added before its image exists.
                    return;
                } else {
                    if (adParam.getId() != -1) {
                        // With no image URL and no icon URL, the open fails with code -12.
                        adParam.openFail("-12", "image url is null", "", "");
                    } else {
                        ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                    }
                    return;
                }
            } else {
                adResourcesReady = true;
                setImageViewParams(nativeAdData.getBigBitmap());
            }
        }
        // This is reached only on the media-view and cached-bitmap paths, both of which set the
        // flag just above.
        if (adResourcesReady) {
            if (builder != null) {
                registerView(builder.build());
            }
            addAdView(adContainer, adType());
        }
    }

    @Override
    protected void addAdView(ADContainer adContainer, String adType) {
        // Show events are reported before the view is added, so they are sent even if adding
        // throws later.
        if (adParam != null) {
            adParam.onSelfShow();
            adParam.setStatusOpening();
            if (adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
        }
        try {
            if (adContainer != null) {
                adContainer.addADView(this, adType);
            } else {
                // Without a container, the view is handed to the SDKManager singleton to place.
                SDKManager.getInstance().addADView(this, adType);
            }
        } catch (Exception e) {
            // A failure to add is logged and not rethrown, so the show events above are not
            // undone.
            LogUtil.e("ad-manager", "addAdView() -- add View error", e);
        }
    }

    @Override
    protected void registerView(ViewBinder viewBinder) {
        // Both registration forms run one after the other, and each is caught on its own. The
        // first throws a ClassCastException when the layout view's params are not FrameLayout
        // params. The second runs even when the first succeeds.
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewBinder.getLoayView().getLayoutParams();
            nativeAdData.registerView(viewBinder, mClickViewlist, params);
        } catch (Exception e1) {
            LogUtil.e("ad-manager", "registerView() -- new registerView error", e1);
        }
        try {
            nativeAdData.registerView((ViewGroup) viewBinder.getLoayView(), mClickViewlist, viewBinder.getLoayView().getLayoutParams());
        } catch (Exception e) {
            LogUtil.e("ad-manager", "registerView() -- old registerView error", e);
        }
    }

    protected String getImageUrl() {
        // Returns the first non-empty URL in the image list, else the icon URL, else null. For
        // example, the list ["", "b"] gives "b", while ["", ""] gives the icon URL.
        String imageUrl = null;
        if (nativeAdData != null) {
            List<String> imageList = nativeAdData.getImageList();
            if (imageList != null && imageList.size() > 0) {
                for (String url : imageList) {
                    if (!TextUtils.isEmpty(url)) {
                        imageUrl = url;
                        break;
                    }
                }
            }
            // Fall back to the icon when no usable image is found
            if (imageUrl == null) {
                imageUrl = nativeAdData.getIconUrl();
            }
        }
        return imageUrl;
    }

    /**
     * AdLogo
     *
     * @param logoLayout
     */
    protected void setGGLogo(LinearLayout logoLayout) {
        if (nativeAdData == null) {
            return;
        }
        // The source tag is added only when the ad names a source, so the row may contain only the
        // logo image.
        if (!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView tvTag = new TextView(getContext());
            tvTag.setId(R.id.tv_source);
            tvTag.setBackgroundColor(Color.parseColor("#80000000"));
            tvTag.setText(nativeAdData.getAdSource());
            tvTag.setPadding(DipUtils.dip2px(getContext(), 5), 0, DipUtils.dip2px(getContext(), 5), 0);
            tvTag.setGravity(Gravity.CENTER);
            tvTag.setTextColor(Color.WHITE);
            tvTag.setTextSize(10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            logoLayout.addView(tvTag, params);
        }
        int logoViewHeight = DipUtils.dip2px(getContext(), 15);
        int logoViewWidth = logoViewHeight;
        ImageView logoImage = new ImageView(getContext());
        if (nativeAdData.getAdLogo() != null) {
            int logoWidth = nativeAdData.getAdLogo().getWidth();
            int logoHeight = nativeAdData.getAdLogo().getHeight();
            // The width keeps the logo bitmap's aspect ratio at a fixed 15dp height, and
            // multiplying before dividing limits integer truncation. For example, a 60x20 bitmap
            // with a 45px view height gives a width of 60*45/20 = 135px.
            logoViewWidth = logoWidth * logoViewHeight / logoHeight;
            logoImage.setImageBitmap(nativeAdData.getAdLogo());
        } else {
            // With no logo bitmap, a bundled drawable is shown at a fixed 30dp width.
            logoViewWidth = DipUtils.dip2px(getContext(), 30);
            logoImage.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        logoImage.setId(R.id.img_logo);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoViewWidth, logoViewHeight);
        logoParams.leftMargin = DipUtils.dip2px(getContext(), 10);
        logoLayout.addView(logoImage, logoParams);
    }

    protected ImageView createBGImageView(Context context, Bitmap bitmap) {
        ImageView backGroundImage = new ImageView(context);
        backGroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The "bgImage" tag lets other code find this view with findViewWithTag.
        backGroundImage.setTag("bgImage");
        if (bitmap != null) {
            backGroundImage.setImageBitmap(bitmap);
        } else {
            // With no bitmap, a translucent black fill is used in its place.
            backGroundImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return backGroundImage;
    }

    protected void loadImage(String imageUrl, NewPictureLoader.PictureBitmapListener bitmapListener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, bitmapListener);
    }

    /**
     * Reads xdelay, defaulting to 1000 when negative
     */
    protected int getXDelay(ADParam adParam){
        int xDelay = adParam.getIntValue("xdelay");
        // Only negative values are replaced: a value of -1 becomes 1000, while 0 and positive
        // values are returned unchanged.
        return xDelay<0?1000:xDelay;
    }

    protected void setDownloadListener(final TextView textView) {
        // Every callback checks textView for null, so this may be called without a label; the
        // listener then still replaces any one set earlier on nativeAdData.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int percent) {
                if (textView != null) {
                    // The label is rebuilt on every progress update from a fixed prefix and the
                    // current percent.
                    textView.setText("\u4e0b\u8f7d" + percent + "%");
                }
            }



            @Override
            public void downloadFailed(int errCode, String errMsg) {
                // On failure, the label goes back to the ad's button text only when that text is
                // non-empty; otherwise the last progress label stays.
                if (textView != null && !TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    textView.setText(nativeAdData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (textView != null) {
                    textView.setText("\u70b9\u51fb\u5b89\u88c5");
                }
            }

            @Override
            public void appInstalled() {
                if (textView != null) {
                    textView.setText("\u70b9\u51fb\u6253\u5f00");
                }
            }
        });
    }

}
