package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ad.vivo.VivoSdkInitializer;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app start as a user runs it: the manifest's Application, then MainActivity. With
 * -Drobolectric.logging=stdout the SDK's log shows on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSetsTheSdkGoingAndShowsMainActivity() {
        // setupActivity creates the manifest's Application, MyApplication, before the activity.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Start-up work posted to the main thread only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CoreManager.getInstance().getApplication() instanceof MyApplication);
        assertSame(activity, CoreManager.getInstance().getActivity());
        // The statistics module is expected to hold the Application, not the activity.
        assertSame(CoreManager.getInstance().getApplication(), DNLogicManager.getInstance().mContext);
        // The app id comes from the manifest.
        assertEquals("105123456", VivoUnionSDK.getAppId());
        assertTrue(PayManagerImpl.getInstance().isInitFinish(107));
        assertTrue(VivoSdkInitializer.getInstance().isInitialized());
    }
}
