package com.brilavan.ad.common;

import static com.example.myapplication.TestSupport.idleUntil;
import static com.example.myapplication.TestSupport.lastEvent;
import static com.example.myapplication.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.example.myapplication.MainActivity;
import com.example.myapplication.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFrameworkTest {

    @Test
    public void statusChangesAndEventsAreSavedAsStatistics() throws Exception {
        ADParam adParam = param("plaque", "c-1", 201, "adAgentName", "vivo", "closeViewSize", "big");
        assertSame(adParam, SDKManager.getInstance().getAdParam(201));
        assertEquals(0, adParam.getIntValue("closeViewSize"));

        adParam.setStatusLoadFail("-20", "no fill", "5", "platform says no");
        assertEquals(ADParam.ADStatus.LOADFAIL, adParam.getStatus());
        JSONObject event = lastEvent("LOADFAIL");
        assertEquals("c-1", event.getString("code"));
        assertEquals("plaque", event.getString("type"));
        assertEquals("vivo", event.getString("agent"));
        assertEquals("5", event.getString("platformCode"));

        adParam.onClicked();
        assertEquals("c-1", lastEvent("CLICKED").getString("code"));
        ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATAFAIL, "s-1");
        assertEquals("splash", lastEvent("LOADDATAFAIL").getString("type"));

        NativeAdData data = new NativeAdData(CoreManager.getInstance().getContext(), adParam);
        adParam.setNativeDataLoadSuccess(data);
        assertSame(data, adParam.getNativeData());
        List<String> closed = new ArrayList<>();
        adParam.setmNativeDataColseListener(() -> closed.add(adParam.getStatus().name()));
        adParam.setNativeDataClosedStatus();
        assertEquals(List.of("LOADSUCC"), closed);
        assertEquals(ADParam.ADStatus.CLOSED, adParam.getStatus());
    }

    @Test
    public void eachTypeHasOneLayerOnTheCurrentActivity() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        SDKManager manager = SDKManager.getInstance();
        ViewGroup splash = manager.getLayout("splash");
        assertSame(splash, manager.getLayout("splash"));
        assertSame(first.findViewById(android.R.id.content), splash.getParent());
        assertNotSame(splash, manager.getLayout("banner"));
        View ad = new View(first);
        manager.addADView(ad, "splash");
        assertSame(splash, ad.getParent());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertSame(second, manager.getCurrentActivity());
        assertSame(second.findViewById(android.R.id.content), manager.getLayout("splash").getParent());
    }

    @Test
    public void picturesAreDownloadedOrTheFailureIsSaid() throws Exception {
        HttpServer server = TestSupport.pictureServer("/logo.png");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<Object> answers = new ArrayList<>();
        NewPictureLoader.PictureBitmapListener listener = new NewPictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                answers.add(bitmap);
            }

            @Override
            public void onLoadFail(String url, String errorMsg) {
                answers.add(errorMsg);
            }
        };
        try {
            NewPictureLoader.getInstance().downPictureBitmap(CoreManager.getInstance().getContext(), base + "/logo.png", listener);
            idleUntil(() -> answers.size() == 1);
            assertEquals(48, ((Bitmap) answers.get(0)).getWidth());

            NewPictureLoader.getInstance().getPictureBitmap(CoreManager.getInstance().getContext(), base + "/none.png", listener);
            idleUntil(() -> answers.size() == 2);
            assertEquals("http code 404", answers.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void coreManagerKeepsTheActivityInFrontAndTheChannelConfig() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertSame(activity, CoreManager.getInstance().getActivity());
        assertNull(CoreManager.getInstance().getMMConfig());
        assertEquals("", MmChnlManager.getValueForKey("appid"));

        TestSupport.writeVigamePrefs("<c><appid>app-9</appid></c>");
        CoreManager.getInstance().init(activity.getApplication());
        assertEquals("app-9", MmChnlManager.getValueForKey("appid"));
    }

    @Test
    public void nativeDispachProxyWithoutItsClassAnswersNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NativeDispachProxy proxy = NativeDispachProxy.getInstance();
        assertFalse(proxy.dispatchNativeAd(param("msg", "c", 202), new ADContainer(activity)));
        assertNull(proxy.getNativeDataById(202));
        assertFalse(proxy.closeEmbeddedAd(param("msg", "c", 203)));
    }
}
