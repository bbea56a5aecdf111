/*
 * Robolectric tests that drive the vivo ad manager through the game's ad types and check each
 * ADParam's status, the views added to the activity's content and the statistics events logged.
 * Each test starts a MainActivity and waits until the vivo SDK initializer reports itself
 * initialised. sdkDown clears that singleton and calls init again, so tests can ask for loads
 * before start-up. Timed behaviour such as splash countdowns and the rewarded video's end is
 * driven by advancing the main looper clock with idleFor or polling with idleUntil, not by real
 * waiting.
 */
package com.ad.vivo;

import static com.brilavan.ad.common.ADParam.ADStatus.CLOSED;
import static com.brilavan.ad.common.ADParam.ADStatus.LOADFAIL;
import static com.brilavan.ad.common.ADParam.ADStatus.LOADSUCC;
import static com.brilavan.ad.common.ADParam.ADStatus.NONE;
import static com.brilavan.ad.common.ADParam.ADStatus.OPENFAIL;
import static com.brilavan.ad.common.ADParam.ADStatus.OPENSUCC;
import static com.example.myapplication.TestSupport.idleUntil;
import static com.example.myapplication.TestSupport.lastEvent;
import static com.example.myapplication.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.Size;
import com.example.myapplication.MainActivity;
import com.example.myapplication.TestSupport;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoAdManagerTest {
    private final VivoAdManager manager = VivoAdManager.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Container passed to every openAd call, built on the activity created in start.
     */
    private ADContainer container;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        container = new ADContainer(activity);
        // Holds each test until the SDK initializer is up, so loads start with a running SDK
        // unless sdkDown resets it.
        idleUntil(() -> VivoSdkInitializer.getInstance().isInitialized());
    }

    private ViewGroup content() {
        // The activity's content frame, where the tests expect opened ad views to be attached.
        return activity.findViewById(android.R.id.content);
    }

    private View lastShown() {
        // Returns the child added last; with an empty frame getChildAt(-1) returns null rather
        // than throwing.
        return content().getChildAt(content().getChildCount() - 1);
    }

    /** The stand-in ad's close control. */
    static View closeControl(View ad) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose content description contains closeContainer.
        ad.findViewsWithText(found, "closeContainer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match's first child is the clickable control; get(0) throws if no match was
        // found.
        return ((ViewGroup) found.get(0)).getChildAt(0);
    }

    private static void idleFor(long millis) {
        // Runs every main looper task due within the given span, moving the clock forward without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A fresh, not yet started vivo ad SDK. */
    private void sdkDown() throws Exception {
        // Nulls the initializer's singleton field by reflection so the next getInstance yields one
        // that has not started; manager.init is then called again against that reset state.
        TestSupport.set(VivoSdkInitializer.class, "instance", null);
        manager.init();
    }

    @Test
    public void loadsAskedBeforeTheSdkIsUpRunOnceItIsAfterTheSplash() throws Exception {
        sdkDown();
        ADParam plaque = param("plaque", "p-code", 11);
        manager.loadAd(plaque);
        manager.loadAdWithConfig("s-code", "app-id", "", "splash");
        // The plaque has neither loaded nor failed while the SDK is not started.
        assertEquals(NONE, plaque.getStatus());

        // The splash config request starts the SDK, and only then does the earlier plaque load
        // succeed.
        idleUntil(() -> plaque.getStatus() == LOADSUCC);
        // The splash view is expected as the only child of the splash layer that SDKManager keeps
        // on the activity, and a SHOW event carries its code.
        assertEquals(1, SDKManager.getInstance().getLayout("splash").getChildCount());
        assertEquals("s-code", lastEvent("SHOW").getString("code"));
    }

    @Test
    public void anEmptyAppIdLeavesTheSdkDownAndNothingLoaded() throws Exception {
        sdkDown();
        // With an empty app id the SDK stays uninitialised even after a second of looper time, and
        // the plaque stays at NONE instead of failing.
        manager.initSdk(new ADSourceParam(""));
        ADParam plaque = param("plaque", "p-code", 12);
        manager.loadAd(plaque);
        idleFor(1000);
        assertFalse(VivoSdkInitializer.getInstance().isInitialized());
        assertEquals(NONE, plaque.getStatus());
    }

    @Test
    public void bannerShowsAtTheBottomCentreUntilClosed() {
        ADParam banner = param("banner", "b-code", 21);
        manager.loadAd(banner);
        assertEquals(LOADSUCC, banner.getStatus());
        manager.openAd(banner, container);
        // The banner open completes asynchronously, so the test waits for OPENSUCC before reading
        // the shown view.
        idleUntil(() -> banner.getStatus() == OPENSUCC);
        View first = lastShown();
        // Banners are expected at bottom, horizontally centred gravity in the content frame.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);

        // Opening the same banner again replaces it: the first view must be detached and a new one
        // appended last.
        manager.openAd(banner, container);
        idleUntil(() -> lastShown() != first);
        assertNull(first.getParent());
        View view = lastShown();
        // closeAd removes the view synchronously and sets CLOSED; destroyAd then runs on the
        // already closed banner.
        manager.closeAd(banner);
        assertNull(view.getParent());
        assertEquals(CLOSED, banner.getStatus());
        manager.destroyAd(banner);
    }

    @Test
    public void interstitialsLoadShowAndClose() {
        // Both interstitial types take the same path: load, open adds exactly one child to
        // content, and the close control removes it and sets CLOSED.
        for (String type : new String[]{"plaque", "plaqueVideo"}) {
            ADParam plaque = param(type, "i-code", 31);
            manager.loadAd(plaque);
            idleUntil(() -> plaque.getStatus() == LOADSUCC);
            int shown = content().getChildCount();
            // No idle follows, so the view is expected to be attached synchronously by openAd.
            manager.openAd(plaque, container);
            View view = lastShown();
            assertEquals(shown + 1, content().getChildCount());

            closeControl(view).performClick();
            assertNull(view.getParent());
            assertEquals(CLOSED, plaque.getStatus());
        }
    }

    @Test
    public void failedLoadsAndOpensReportTheirCodes() throws Exception {
        ADParam notLoaded = param("plaque", "i-code", 32);
        // Opening a plaque that was never loaded fails at once and logs error code -18.
        manager.openAd(notLoaded, container);
        assertEquals(OPENFAIL, notLoaded.getStatus());
        assertEquals("-18", lastEvent("OPENFAIL").getString("errCode"));

        ADParam video = param("video", "v-code", 33);
        // A rewarded video opened without a load also fails at once.
        manager.openAd(video, container);
        assertEquals(OPENFAIL, video.getStatus());

        // An empty code fails a plaque load asynchronously with -20; a banner with an empty code
        // fails its open the same way.
        ADParam emptyCode = param("plaque", "", 34);
        manager.loadAd(emptyCode);
        idleUntil(() -> emptyCode.getStatus() == LOADFAIL);
        assertEquals("-20", lastEvent("LOADFAIL").getString("errCode"));

        ADParam banner = param("banner", "", 35);
        manager.openAd(banner, container);
        idleUntil(() -> banner.getStatus() == OPENFAIL);
        assertEquals("-20", lastEvent("OPENFAIL").getString("errCode"));
    }

    @Test
    public void nativeResponseBecomesNativeAdData() {
        // A response with title, description, icon URL and two image URLs is expected to load as
        // render type GroupImgs with two images, that icon URL and a fixed button text.
        VivoNativeAd.queue(Collections.singletonList(new NativeResponse("title", "desc", "http://127.0.0.1:9/icon.png", null,
                List.of("http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.png"), 1, 0)));
        ADParam msg = param("msg", "n-code", 41);
        manager.loadAd(msg);
        idleUntil(() -> msg.getStatus() == LOADSUCC);
        NativeAdData data = msg.getNativeData();
        assertEquals("GroupImgs", data.getRenderType());
        assertEquals("\u5b89\u88c5\u5e94\u7528", data.getButtonText());
        assertEquals(2, data.getImageList().size());
        assertEquals("http://127.0.0.1:9/icon.png", data.getIconUrl());

        // This response has no images or icon and is expected to load as render type video, with a
        // NativeVideoView as media view and a different button text.
        VivoNativeAd.queue(Collections.singletonList(new NativeResponse("t", "d", null, null, null, 4, 1)));
        ADParam video = param("natPlaque", "n-code", 42);
        manager.loadAd(video);
        idleUntil(() -> video.getStatus() == LOADSUCC);
        assertEquals("video", video.getNativeData().getRenderType());
        assertTrue(video.getNativeData().getMediaView() instanceof NativeVideoView);
        assertEquals("\u6253\u5f00\u5e94\u7528", video.getNativeData().getButtonText());
    }

    @Test
    public void nativeLoadsWithoutMaterialFailOrAreLeftAlone() throws Exception {
        // An empty image list fails the load with -12.
        VivoNativeAd.queue(Collections.singletonList(new NativeResponse("t", "d", null, null, Collections.emptyList(), 1, 0)));
        ADParam noImage = param("natPlaque", "n-code", 43);
        manager.loadAd(noImage);
        idleUntil(() -> noImage.getStatus() == LOADFAIL);
        assertEquals("-12", lastEvent("LOADFAIL").getString("errCode"));

        // No new response is queued before this load, and the test expects it to fail with -20.
        ADParam noAd = param("msg", "n-code", 44);
        manager.loadAd(noAd);
        idleUntil(() -> noAd.getStatus() == LOADFAIL);
        assertEquals("-20", lastEvent("LOADFAIL").getString("errCode"));

        // A natBanner flagged through isSplash is expected to stay at NONE after a second, neither
        // loading nor failing.
        ADParam splash = param("natBanner", "n-code", 45, "isSplash", "Splash");
        manager.loadAd(splash);
        idleFor(1000);
        assertEquals(NONE, splash.getStatus());
    }

    @Test
    public void theFirstNativeLoadWaitsOutTheSdksFirstThreeSeconds() throws Exception {
        sdkDown();
        manager.initSdk(new ADSourceParam("app-id"));
        idleUntil(() -> VivoSdkInitializer.getInstance().isInitialized());
        Thread.sleep(100);
        ADParam msg = param("msg", "n-code", 46);
        manager.loadAd(msg);
        // Right after a fresh start a native load is held: after 2000 ms nothing has happened, and
        // after 3000 ms in total it reports LOADFAIL, as no response is queued.
        idleFor(2000);
        assertEquals(NONE, msg.getStatus());
        idleFor(1000);
        assertEquals(LOADFAIL, msg.getStatus());
    }

    @Test
    public void aVideoAdInTheGamesOwnLayoutIsWrappedWhateverItsFirstView() {
        VivoNativeAd.queue(Collections.singletonList(new NativeResponse("t", "d", null, null, null, 4, 1)));
        ADParam video = param("msg", "n-code", 47);
        manager.loadAd(video);
        idleUntil(() -> video.getStatus() == LOADSUCC);
        // The game's own layout puts an img_logo ImageView first and the video media view second.
        FrameLayout layout = new FrameLayout(activity);
        ImageView logo = new ImageView(activity);
        logo.setId(R.id.img_logo);
        layout.addView(logo);
        layout.addView(video.getNativeData().getMediaView());
        video.getNativeData().registerView(new ViewBinder.Builder(layout).build(), new ArrayList<>(), null);
        content().addView(layout);
        idleUntil(layout::isLaidOut);
        // After registerView and layout the logo sits inside a VivoNativeAdContainer, so the
        // wrapping does not depend on the media view being the first child.
        assertTrue(logo.getParent() instanceof VivoNativeAdContainer);
    }

    @Test
    public void yuansIsHandedOverWithTheExpressViewSizedFromParamOrDefaults() {
        // Explicit width and height leave the param without yuanswidth.
        ADParam sized = param("yuans", "y-code", 51, "width", "600", "height", "300");
        manager.loadAd(sized);
        idleUntil(() -> sized.getStatus() == LOADSUCC);
        assertEquals("model", sized.getNativeData().getRenderType());
        assertTrue(sized.getNativeData().getMediaView() instanceof VivoNativeExpressView);
        assertNull(sized.getValue("yuanswidth"));

        ADParam banner = param("yuans", "y-code", 52, "strategyType", "banner");
        manager.loadAd(banner);
        idleUntil(() -> banner.getStatus() == LOADSUCC);
        Size display = DeviceUtil.getDisplaySize(activity);
        // Without a size and with strategy banner, the manager writes yuanswidth as nineteen
        // twentieths of the shorter screen side and yuansheight as 100 dp; on a 1080 x 1920
        // display the width is 1080 * 19 / 20 = 1026.
        assertEquals(String.valueOf(Math.min(display.getWidth(), display.getHeight()) * 19 / 20), banner.getValue("yuanswidth"));
        assertEquals(String.valueOf(DipUtils.dip2px(activity, 100)), banner.getValue("yuansheight"));
    }

    @Test
    public void natSplashShowsTheAppsSplashScreenUntilItsCountdownEnds() {
        ADParam splash = param("natSplash", "ns-code", 53, "strategyType", "splash");
        manager.loadAd(splash);
        idleUntil(() -> splash.getStatus() == LOADSUCC);
        // A natSplash load succeeds without attaching any native data.
        assertNull(splash.getNativeData());

        manager.openAd(splash, container);
        // Opening shows the app's own splash screen with its name and version.
        assertEquals("My Application", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        assertEquals("1.0.4", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        TextView skip = activity.findViewById(R.id.close_view);
        // After one second the skip view is visible and its text starts with the expected label
        // and a bar.
        idleFor(1000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("\u8df3\u8fc7|"));

        // After 4.5 s in total the countdown is over: the splash views are gone and the status is
        // CLOSED.
        idleFor(3500);
        assertNull(activity.findViewById(R.id.app_name));
        assertEquals(CLOSED, splash.getStatus());
    }

    @Test
    public void splashFromConfigAfterStartShowsAtOnceAndIsTracked() throws Exception {
        // Asking for natSplash by config after start-up shows the splash at once, logging LOADDATA
        // with the code and SELFSHOW with type splash; clicking the skip view closes it and logs
        // CLOSE.
        manager.loadAdWithConfig("cfg-code", "app-id", "", "natSplash");
        idleUntil(() -> activity.findViewById(R.id.app_name) != null);
        assertEquals("cfg-code", lastEvent("LOADDATA").getString("code"));
        assertEquals("splash", lastEvent("SELFSHOW").getString("type"));

        activity.findViewById(R.id.close_view).performClick();
        assertNull(activity.findViewById(R.id.app_name));
        assertEquals("cfg-code", lastEvent("CLOSE").getString("code"));
    }

    @Test
    public void splashShowsUntilItsTimeIsOver() {
        ADParam splash = param("splash", "sp-code", 61);
        manager.loadAd(splash);
        assertEquals(LOADSUCC, splash.getStatus());
        manager.openAd(splash, container);
        idleUntil(() -> splash.getStatus() == OPENSUCC);
        View view = lastShown();

        // 5000 ms of looper time is enough for the splash to time out and remove itself.
        idleFor(5000);
        assertNull(view.getParent());
        assertEquals(CLOSED, splash.getStatus());
    }

    @Test
    public void splashLeftThroughAClickClosesOnReturn() {
        ADParam splash = param("splash", "sp-code", 62);
        manager.openAd(splash, container);
        idleUntil(() -> splash.getStatus() == OPENSUCC);
        View view = lastShown();
        // The click stands for leaving the app through the splash: on pause the view stays
        // attached, and only on resume is it removed and set to CLOSED.
        view.performClick();

        controller.pause();
        assertSame(content(), view.getParent());
        controller.resume();
        assertNull(view.getParent());
        assertEquals(CLOSED, splash.getStatus());
    }

    @Test
    public void rewardedVideoRewardsAtItsEndAndCloses() {
        ADParam video = param("video", "v-code", 71);
        manager.loadAd(video);
        idleUntil(() -> video.getStatus() == LOADSUCC);
        // isSplashReady is expected true while the rewarded video is loaded, and false once it is
        // opened.
        assertTrue(manager.isSplashReady());

        manager.openAd(video, container);
        View view = lastShown();
        assertFalse(manager.isSplashReady());
        // Fifteen seconds of looper time runs the video to its end, but the status stays OPENSUCC
        // until the close control is clicked.
        idleFor(15000);
        assertEquals(OPENSUCC, video.getStatus());

        closeControl(view).performClick();
        assertNull(view.getParent());
        assertEquals(CLOSED, video.getStatus());
    }

    @Test
    public void iconFloatsAtTheParamsPlaceUntilClosed() {
        // The icon's x and y, 40 and 120, become its left and top margins in the content frame.
        ADParam icon = param("icon", "ic-code", 81, "x", "40", "y", "120");
        manager.loadAd(icon);
        idleUntil(() -> icon.getStatus() == LOADSUCC);
        manager.openAd(icon, container);
        View view = lastShown();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(40, lp.leftMargin);
        assertEquals(120, lp.topMargin);
        assertEquals(OPENSUCC, icon.getStatus());

        closeControl(view).performClick();
        assertNull(view.getParent());
        assertEquals(CLOSED, icon.getStatus());
    }

    @Test
    public void activityPauseResumeAndDestroyReachTheAdMedia() {
        VivoNativeAd.queue(Collections.singletonList(new NativeResponse("t", "d", null, null, null, 4, 1)));
        // A video natBanner shown through NewNativeYuansView in a 300 x 200 box at the origin,
        // next to an icon ad, is used to check that the activity's lifecycle reaches both.
        ADParam video = param("natBanner", "n-code", 91, "openType", "banner", "width", "300", "height", "200", "x", "0", "y", "0");
        manager.loadAd(video);
        idleUntil(() -> video.getStatus() == LOADSUCC);
        List<String> played = new ArrayList<>();
        video.getNativeData().setMediaListener(new NativeData.MediaListener() {
            public void onVideoLoad() {
            }

            public void onVideoAdStartPlay() {
                played.add("start");
            }

            public void onVideoAdPaused() {
                played.add("pause");
            }

            public void onVideoAdContinuePlay() {
                played.add("play");
            }

            public void onVideoAdComplete() {
            }

            public void onVideoError(int errCode, String errMsg) {
            }
        });
        new NewNativeYuansView(activity, video.getNativeData()).showAd(container);
        // Showing the view starts playback, which the listener records as start.
        assertEquals(List.of("start"), played);
        ADParam icon = param("icon", "ic-code", 92);
        manager.loadAd(icon);
        idleUntil(() -> icon.getStatus() == LOADSUCC);
        manager.openAd(icon, container);
        View iconView = lastShown();

        // Pausing and resuming the activity pause and resume the video.
        controller.pause();
        assertEquals("pause", played.get(played.size() - 1));
        controller.resume();
        assertEquals("play", played.get(played.size() - 1));
        // Destroying the activity releases the video's media view and removes the icon from
        // content.
        controller.destroy();
        assertTrue(((NativeVideoView) video.getNativeData().getMediaView()).isReleased());
        assertNull(iconView.getParent());
    }
}
