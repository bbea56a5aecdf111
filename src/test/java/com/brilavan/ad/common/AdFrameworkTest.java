/*
 * Robolectric tests of the shared ad framework. They cover how ADParam records status changes and
 * statistics events, how SDKManager keeps one layer per ad type on the current activity, and what
 * NativeDispachProxy answers when it has nothing to dispatch to.
 */
package com.brilavan.ad.common;

import static com.example.myapplication.TestSupport.lastEvent;
import static com.example.myapplication.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.kinetic.api.CoreManager;
import com.example.myapplication.MainActivity;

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
        // The param is expected to be found in SDKManager under its id, 201 here, and a
        // non-numeric closeViewSize such as big reads back as 0 from getIntValue.
        ADParam adParam = param("plaque", "c-1", 201, "adAgentName", "vivo", "closeViewSize", "big");
        assertSame(adParam, SDKManager.getInstance().getAdParam(201));
        assertEquals(0, adParam.getIntValue("closeViewSize"));

        // A load failure sets LOADFAIL and logs an event with the param's code, type and agent
        // plus the platform code passed as the third argument.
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
        // The close listener runs before the status changes, so it sees LOADSUCC, and the status
        // is CLOSED afterwards.
        adParam.setmNativeDataColseListener(() -> closed.add(adParam.getStatus().name()));
        adParam.setNativeDataClosedStatus();
        assertEquals(List.of("LOADSUCC"), closed);
        assertEquals(ADParam.ADStatus.CLOSED, adParam.getStatus());
    }

    @Test
    public void eachTypeHasOneLayerOnTheCurrentActivity() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        SDKManager manager = SDKManager.getInstance();
        // Repeated getLayout calls for one type return the same layer, attached to the activity's
        // content, while another type gets a different one.
        ViewGroup splash = manager.getLayout("splash");
        assertSame(splash, manager.getLayout("splash"));
        assertSame(first.findViewById(android.R.id.content), splash.getParent());
        assertNotSame(splash, manager.getLayout("banner"));
        View ad = new View(first);
        manager.addADView(ad, "splash");
        assertSame(splash, ad.getParent());

        // A newly created activity becomes the current one, and the splash layer follows it to
        // that activity's content.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertSame(second, manager.getCurrentActivity());
        assertSame(second.findViewById(android.R.id.content), manager.getLayout("splash").getParent());
    }

    @Test
    public void nativeDispachProxyWithoutItsClassAnswersNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The proxy is expected to report false for dispatch and close, and null for a native data
        // lookup.
        NativeDispachProxy proxy = NativeDispachProxy.getInstance();
        assertFalse(proxy.dispatchNativeAd(param("msg", "c", 202), new ADContainer(activity)));
        assertNull(proxy.getNativeDataById(202));
        assertFalse(proxy.closeEmbeddedAd(param("msg", "c", 203)));
    }
}
