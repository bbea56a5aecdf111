/*
 * Robolectric tests of the vivo pay agent's start-up and of the helper's auth state. The agent is
 * expected to start the vivo union SDK with the app id from the manifest, pass the user's consent,
 * and mark id 107 as finished in PayManagerImpl even when that app id is empty.
 */
package com.brilavan.pay.vivo.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.example.myapplication.TestSupport;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VivoPayAgentTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Replaces the helper singleton and the pay manager's initFinished set by reflection, so
        // each test starts with nothing initialised.
        TestSupport.set(VivoSdkHelper.InstanceHolder.class, "instance", new VivoSdkHelper());
        TestSupport.set(PayManagerImpl.getInstance(), "initFinished", new HashSet<Integer>());
    }

    @Test
    public void startsTheUnionSdkOnceWithTheManifestIdAndTheConsent() {
        CoreManager.getInstance().setUserAgreed(true);
        PayManagerImpl.getInstance().onCreate(app);
        assertEquals("105123456", VivoUnionSDK.getAppId());
        assertTrue(VivoUnionSDK.getConfigInfo().isPassPrivacy());
        assertTrue(PayManagerImpl.getInstance().isInitFinish(107));

        // Withdrawing consent afterwards and running a second agent onCreate leaves isPassPrivacy
        // true.
        CoreManager.getInstance().setUserAgreed(false);
        new VivoApplicationAgent().onCreate(app);
        assertTrue(VivoUnionSDK.getConfigInfo().isPassPrivacy());
    }

    @Test
    public void anEmptyIdStartsNothingButTheInitStillFinishes() {
        // Empties wb_vivo_app_id in the package's manifest metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("wb_vivo_app_id", "");
        new VivoApplicationAgent().onCreate(app);
        assertFalse(VivoSdkHelper.getInstance().isInitialized());
        assertTrue(PayManagerImpl.getInstance().isInitFinish(107));
    }

    @Test
    public void authStateComesFromTheConfigOrElseThePrefsFile() throws Exception {
        VivoSdkHelper helper = VivoSdkHelper.getInstance();
        assertEquals(-1, helper.getAuthState());
        // With no config the state is -1, and a prefs file with auth 0 reads as 1.
        TestSupport.writeVigamePrefs("<c><auth>0</auth></c>");
        assertEquals(1, helper.getAuthState());

        TestSupport.writeVigamePrefs("<c><auth>2</auth></c>");
        // After CoreManager.init has loaded a file with auth 2 and the file is rewritten with auth
        // 0, the state reads 0.
        CoreManager.getInstance().init(app);
        TestSupport.writeVigamePrefs("<c><auth>0</auth></c>");
        assertEquals(0, helper.getAuthState());

        // A config holding only appid gives -1 again.
        TestSupport.writeVigamePrefs("<c><appid>1</appid></c>");
        CoreManager.getInstance().init(app);
        assertEquals(-1, helper.getAuthState());
    }
}
