/*
 * Gathers the device and app parameters the SDK reports, fetching each one on demand from its
 * source. Generated ids are kept in the core_param SharedPreferences file. Channel values come
 * from the MMChnl config through MmChnlManager. Package, network, settings, telephony and Wi-Fi
 * facts come from the system services of CoreManager's context. Nothing is cached in memory, so
 * every call reads again. The IMEI, MAC and SSID getters catch any exception and return an empty
 * string instead.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;

import java.util.UUID;

/**
 * Device and app parameters, each read where it lives.
 */
public class Utils {
    private static final String PREFS = "core_param";

    /**
     * Every getter goes through this, so calling any of them before CoreManager.init fails with a
     * NullPointerException.
     */
    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    /** An id made on first use and kept. */
    private static synchronized String keptId(String key) {
        // The method is synchronized so that two concurrent first calls for the same key cannot
        // each generate and store a different id.
        SharedPreferences prefs = context().getSharedPreferences(PREFS, 0);
        String id = prefs.getString(key, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its dashes removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, but the in-memory preferences already hold the id,
            // so later calls in this process get the same value.
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public static String get_uuid() {
        // Each key has its own id, so uuid, lsn and dnid differ from one another even though they
        // are made the same way.
        return keptId("uuid");
    }

    public static String get_c_lsn() {
        return keptId("lsn");
    }

    public static String get_dnid() {
        return keptId("dnid");
    }

    public static String get_appid() {
        // Gives an empty string when no MMChnl config was loaded or the key is not in it; the
        // channel getters below behave the same.
        return MmChnlManager.getValueForKey("appid");
    }

    public static String getChannel() {
        return MmChnlManager.getValueForKey("channel");
    }

    public static String getSubChannel() {
        return MmChnlManager.getValueForKey("sub_channel");
    }

    public static String get_prjid() {
        return MmChnlManager.getValueForKey("prjid");
    }

    public static String getNormalBuyID() {
        return MmChnlManager.getValueForKey("buy_id");
    }

    public static String getNormalBuyAct() {
        return MmChnlManager.getValueForKey("buy_act");
    }

    public static int getDB() {
        // Only the exact text "1" selects 1. Any other value, including an absent config, gives 0.
        return "1".equals(MmChnlManager.getValueForKey("is_test_environment")) ? 1 : 0;
    }

    public static String get_app_ver() {
        try {
            // versionName comes from the app's own manifest entry and can be null when the
            // manifest sets none; that null is returned as is.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    /** 0 no network, 1 mobile, 2 wifi */
    public static int get_net_state() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only Wi-Fi gives 2. Any other connected transport, such as mobile or ethernet, counts as
        // 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string, so callers never receive null.
        return id == null ? "" : id;
    }

    /** The IMEI where the app may read it, else "". */
    public static String get_imei() {
        try {
            // Without the phone-state permission the call throws a SecurityException, and a null
            // TelephonyManager throws a NullPointerException; both are caught here.
            String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static WifiManager wifi() {
        // The Wi-Fi service is taken from the application context rather than from whatever
        // context CoreManager stores.
        return (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static String get_mac() {
        try {
            // A null address from the system is passed through unchanged; only exceptions become
            // an empty string.
            return wifi().getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiSSID() {
        try {
            // The SSID is returned exactly as the system gives it, which can include surrounding
            // quotes.
            return wifi().getConnectionInfo().getSSID();
        } catch (Exception e) {
            return "";
        }
    }

    /** From the SIM operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other. */
    public static int getMoblieOperatorType() {
        // getSimOperator returns the SIM's MCC and MNC joined as digits, for example a five-digit
        // code.
        String operator = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null) {
            return 0;
        }
        // Codes must match exactly, so any code not listed maps to 0.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    public static String get_oaid() {
        // MdidManager.getOaid, as it stands, always returns an empty string.
        return MdidManager.getInstance().getOaid();
    }

    /** No advertising-id service on this build. */
    public static String getAdvertisingId(Context context) {
        return "";
    }
}
