/*
 * Wraps one-time start-up of the vivo union SDK and derives an authorization state from channel
 * configuration. A lazily built singleton guards init with a flag and records CoreManager's
 * user-consent flag at that moment, passing it to the SDK as its privacy setting. getAuthState
 * prefers the MMConfig held by CoreManager and falls back to parsing the MMChnl entry of
 * VigamePrefs.xml when none is available.
 */
package com.brilavan.pay.vivo.agents;

import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.MMConfig;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VivoSdkHelper {
    /**
     * Consent snapshot taken in initVivoSdk; it is false until init runs and does not follow later
     * changes.
     */
    private boolean userAgreed; //true 已经同意
    private boolean sdkInitialized = false;

    public static VivoSdkHelper getInstance() {
        // The holder class is initialised on first access, so the class loader creates the
        // instance lazily and exactly once.
        return VivoSdkHelper.InstanceHolder.instance;
    }

    /**
     * Reads the text of the first element named tag from VigamePrefs.xml in the app files folder.
     * It returns null when the file is missing, cannot be parsed, or has no such tag.
     */
    private String readPrefsValue(String tag) {
        String absolutePath = CoreManager.getInstance().getContext().getFilesDir().getAbsolutePath();
        String path = absolutePath + File.separator + "VigamePrefs.xml";
        File prefsFile = new File(path);
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        try (FileInputStream iStrm = new FileInputStream(prefsFile)) {
            DocumentBuilder db = domfac.newDocumentBuilder();
            Document doc = db.parse(iStrm);
            Element root = doc.getDocumentElement();
            NodeList list = root.getElementsByTagName(tag);
            Element item = (Element) list.item(0);
            if (item == null) return null;
            return item.getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    public int getAuthState() {
        MMConfig config = CoreManager.getInstance().getMMConfig();
        if (config == null) {
            String mmChnl = readPrefsValue("MMChnl");
            if (mmChnl != null && mmChnl.length() > 0) {
                config = MMConfig.createFromXml(mmChnl);
            }
        }
        if (config != null) {
            // Empty or missing auth gives -1, "0" gives 1 and any other value gives 0; with no
            // config from either source the result is also -1.
            String auth = config.getValue("auth", "");
            if (TextUtils.isEmpty(auth)) {
                return -1;
            } else if (auth.equals("0")) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public void initVivoSdk(Context ctx, String appId) {
        // A null or empty app id returns before the flag is set, so a later call with a real id
        // can still initialise.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (sdkInitialized) {
            return;
        }
        // The flag is set before the SDK call, so if initSdk throws the flag stays true and init
        // is not attempted again.
        sdkInitialized = true;
        userAgreed = CoreManager.getInstance().isUserAgreed();
        LogUtil.d("pay-vv", "vivo init isUserAgreed = " + userAgreed);
        VivoConfigInfo info = new VivoConfigInfo();
        info.setPassPrivacy(userAgreed);
        VivoUnionSDK.initSdk(ctx, appId, false, info);
    }

    public boolean isInitialized() {
        return sdkInitialized;
    }

    public boolean isUserAgreed2() {
        return userAgreed;
    }

    public static final class InstanceHolder {
        private static VivoSdkHelper instance = new VivoSdkHelper();
    }
}
