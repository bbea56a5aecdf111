/*
 * Robolectric tests of NewNativeYuansView, which shows a loaded native or template ad in a box set
 * by the param's openType, position and size. Each test starts an activity, waits for the vivo SDK
 * and runs a local HTTP picture server for /ad.png so that image ads can be downloaded; the server
 * is stopped after each test. Helpers load a param to LOADSUCC, optionally after queuing a native
 * response, and show it in the test container.
 */
package com.brilavan.ad.nat.view;

import static com.brilavan.ad.common.ADParam.ADStatus.CLOSED;
import static com.brilavan.ad.common.ADParam.ADStatus.LOADSUCC;
import static com.brilavan.ad.common.ADParam.ADStatus.OPENFAIL;
import static com.brilavan.ad.common.ADParam.ADStatus.OPENSUCC;
import static com.example.myapplication.TestSupport.idleUntil;
import static com.example.myapplication.TestSupport.lastEvent;
import static com.example.myapplication.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ad.vivo.VivoAdManager;
import com.ad.vivo.VivoSdkInitializer;
import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.Size;
import com.example.myapplication.MainActivity;
import com.example.myapplication.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewNativeYuansViewTest {
    private final VivoAdManager manager = VivoAdManager.getInstance();
    private MainActivity activity;
    private ADContainer container;
    private HttpServer images;
    private String imageBase;

    @Before
    public void start() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        container = new ADContainer(activity);
        idleUntil(() -> VivoSdkInitializer.getInstance().isInitialized());
        images = TestSupport.pictureServer("/ad.png");
        // Base URL of the picture server on the port it actually bound.
        imageBase = "http://127.0.0.1:" + images.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stops the server with no grace delay, freeing the port for the next test.
        images.stop(0);
    }

    private ADParam loaded(String type, int id, String... keyValues) {
        ADParam adParam = param(type, "n-code", id, keyValues);
        manager.loadAd(adParam);
        // Returns only once the load has reached LOADSUCC.
        idleUntil(() -> adParam.getStatus() == LOADSUCC);
        return adParam;
    }

    private ADParam loadedNative(NativeResponse response, int id, String... keyValues) {
        // The natBanner load that follows is expected to take this queued response.
        VivoNativeAd.queue(Collections.singletonList(response));
        return loaded("natBanner", id, keyValues);
    }

    private NewNativeYuansView show(ADParam adParam) {
        NewNativeYuansView view = new NewNativeYuansView(activity, adParam.getNativeData());
        view.showAd(container);
        return view;
    }

    /**
     * Builds the key and value pairs for param: openType, agent vivo, x, y, width and height, then
     * any extra pairs; box("msg", 10, 20, 200, 100) gives openType msg, x 10, y 20, width 200 and
     * height 100.
     */
    private static String[] box(String openType, int x, int y, int width, int height, String... more) {
        List<String> values = new ArrayList<>(List.of("openType", openType, "adAgentName", "vivo", "x", "" + x, "y", "" + y,
                "width", "" + width, "height", "" + height));
        values.addAll(List.of(more));
        return values.toArray(new String[0]);
    }

    @Test
    public void bannerIsAWhiteFrameWithTheMedia() throws Exception {
        ADParam adParam = loaded("yuans", 101, box("banner", 0, 0, 300, 150));
        // SELFSHOW events are counted before showing so that exactly one more can be checked
        // afterwards.
        long selfShows = TestSupport.count("SELFSHOW");
        NewNativeYuansView view = show(adParam);
        idleUntil(() -> adParam.getStatus() == OPENSUCC);
        assertEquals(selfShows + 1, TestSupport.count("SELFSHOW"));

        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        // The view is attached to content, and its first child is a white frame whose first child
        // holds the media view.
        ViewGroup frame = (ViewGroup) view.getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) frame.getBackground()).getColor());
        assertSame(adParam.getNativeData().getMediaView().getParent(), frame.getChildAt(0));
    }

    @Test
    public void plaqueIsFullScreenAndDimmedWithItsCloseControlLaidOut() {
        ADParam adParam = loaded("yuans", 102, box("plaque", 0, 0, 300, 200, "strategyType", "plaque", "closeViewSize", "15"));
        NewNativeYuansView view = show(adParam);
        // Waits for layout so the close container's size has been applied.
        idleUntil(() -> view.isLaidOut());

        // A plaque fills the height and has a dimmed background.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals(0x80000000, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.close_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_line).getVisibility());
        // In portrait, close_view and img_line are shown and close_view2 is hidden; closeViewSize
        // 15 makes the close container 15 dp wide, converted to pixels.
        assertEquals(View.GONE, view.findViewById(R.id.close_view2).getVisibility());
        ArrayList<View> closeContainer = new ArrayList<>();
        view.findViewsWithText(closeContainer, "closeContainer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(DipUtils.dip2px(activity, 15), closeContainer.get(0).getLayoutParams().width);

        // Switching to landscape swaps which close control is shown.
        RuntimeEnvironment.setQualifiers("+land");
        NewNativeYuansView landscape = show(loaded("yuans", 103, box("plaque", 0, 0, 300, 200)));
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.close_view2).getVisibility());
        assertEquals(View.GONE, landscape.findViewById(R.id.close_view).getVisibility());
    }

    @Test
    public void msgIsPlacedAtItsBoxAndNarrowedAboveTheBottom() throws Exception {
        // A msg box uses x and y as its margins and keeps the given width.
        NewNativeYuansView placed = show(loaded("yuans", 104, box("msg", 10, 20, 200, 100)));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) placed.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(200, lp.width);

        Size display = DeviceUtil.getDisplaySize(activity);
        // With y only 50 px above the bottom, the width is cut to those 50 px and the box is
        // centred; on a 480 px wide display the left margin is (480 - 50) / 2 = 215.
        ADParam low = loaded("yuans", 105, box("msg", 10, display.getHeight() - 50, 200, 100));
        lp = (FrameLayout.LayoutParams) show(low).getLayoutParams();
        assertEquals(50, lp.width);
        assertEquals((display.getWidth() - 50) / 2, lp.leftMargin);

        // A y below the screen cannot be placed, so the open fails with -19.
        ADParam below = loaded("yuans", 106, box("msg", 10, display.getHeight() + 10, 200, 100));
        show(below);
        assertEquals(OPENFAIL, below.getStatus());
        assertEquals("-19", lastEvent("OPENFAIL").getString("errCode"));
    }

    @Test
    public void imageIsDownloadedAndTheLayoutRegisteredInTheVivoContainer() throws Exception {
        ADParam adParam = loadedNative(new NativeResponse("t", "d", null, null, List.of(imageBase + "/ad.png"), 1, 0),
                107, box("banner", 0, 0, 300, 150));
        // After showing, the layout is wrapped in a VivoNativeAdContainer, the downloaded picture
        // sits in the media view as a BitmapDrawable, and SHOW is logged with the ad's code.
        NewNativeYuansView view = show(adParam);
        idleUntil(() -> view.getParent() != null);

        assertTrue(view.getChildAt(0) instanceof VivoNativeAdContainer);
        ViewGroup frame = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ViewGroup media = (ViewGroup) frame.getChildAt(0);
        assertTrue(((ImageView) media.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals("n-code", lastEvent("SHOW").getString("code"));

        // destroyAd leaves the view with no children.
        manager.destroyAd(adParam);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void missingPicturesFailTheOpen() throws Exception {
        // A path other than the one the server was given fails the open asynchronously with -13.
        ADParam notFound = loadedNative(new NativeResponse("t", "d", null, null, List.of(imageBase + "/gone.png"), 1, 0),
                108, box("banner", 0, 0, 300, 150));
        show(notFound);
        idleUntil(() -> notFound.getStatus() == OPENFAIL);
        assertEquals("-13", lastEvent("OPENFAIL").getString("errCode"));

        // With no image URLs at all the open fails at once with -12, and no idling is needed.
        ADParam noUrl = loadedNative(new NativeResponse("t", "d", null, null, null, 2, 0), 109, box("banner", 0, 0, 300, 150));
        show(noUrl);
        assertEquals(OPENFAIL, noUrl.getStatus());
        assertEquals("-12", lastEvent("OPENFAIL").getString("errCode"));
    }

    @Test
    public void closeControlTakesTheViewOffAndStopsItsVideo() {
        ADParam adParam = loadedNative(new NativeResponse("t", "d", null, null, null, 4, 0), 110, box("plaque", 0, 0, 300, 200));
        NewNativeYuansView view = show(adParam);
        assertNotNull(view.getParent());

        // Clicking close_view detaches the view, sets CLOSED and releases the video.
        view.findViewById(R.id.close_view).performClick();
        assertNull(view.getParent());
        assertEquals(CLOSED, adParam.getStatus());
        assertTrue(((NativeVideoView) adParam.getNativeData().getMediaView()).isReleased());
    }

    @Test
    public void vivoAdsOwnCloseClosesTheTemplateOfItsPosition() {
        ADParam adParam = loaded("yuans", 111, box("msg", 0, 0, 300, 150, "positionName", "home"));
        NewNativeYuansView view = show(adParam);
        ArrayList<View> closeContainer = new ArrayList<>();
        // With a positionName set, the control inside closeContainer closes the view and sets
        // CLOSED.
        view.findViewsWithText(closeContainer, "closeContainer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        ((ViewGroup) closeContainer.get(0)).getChildAt(0).performClick();
        assertNull(view.getParent());
        assertEquals(CLOSED, adParam.getStatus());
    }
}
