/*
 * Holds the statistics settings in the dn_statistics SharedPreferences file: batch size, upload
 * gap, report URLs, NTP host and login id, each read fresh with a built-in default. It also keeps
 * a generated id, checks connectivity, reads the boot count and gzips upload bodies. The
 * preference reads and getBootCount use DNLogicManager's context, so its init must run first.
 * getUMid and isNetworkAvailable take a context from the caller instead.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.constants.DNConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * The module's ids and settings, kept in the SharedPreferences file "dn_statistics".
 */
public class DNDataUtils {
    public static final String PREFS = "dn_statistics";
    /** The NTP host, "host" or "host:port"; none by default. */
    public static final String NTP_HOST = "ntp_host";
    private static final DNDataUtils instance = new DNDataUtils();

    /**
     * Both fields are public and start empty; nothing in this class assigns them.
     */
    public String city = "";
    public String ip = "";

    public static DNDataUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return DNLogicManager.getInstance().mContext.getSharedPreferences(PREFS, 0);
    }

    private String getString(String key, String defValue) {
        // Reads with an empty default and turns empty into defValue, so a stored empty string
        // counts as unset. For example, an empty stored login id returns _NONE_ID.
        String value = prefs().getString(key, "");
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /** An id made once and kept. */
    public synchronized String getUMid(Context context) {
        // Uses the caller's context rather than mContext, so it works before DNLogicManager.init.
        // It is synchronized so that concurrent first calls store a single id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        String umid = prefs.getString(DNConstant._DN_STATISTICS_UMZID, "");
        if (umid.isEmpty()) {
            // Unlike the ids in Utils, the dashes stay, which gives 36 characters.
            umid = UUID.randomUUID().toString();
            prefs.edit().putString(DNConstant._DN_STATISTICS_UMZID, umid).apply();
        }
        return umid;
    }

    public String getLoginId() {
        return getString(DNConstant.MMKV_LOGIN_ID, DNConstant._NONE_ID);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected transport counts; the check does not test whether a server can actually be
        // reached.
        return info != null && info.isConnected();
    }

    /** Events sent in one batch at the most. */
    public int getMount() {
        // The int default applies only when the key is missing: a stored 0 comes back as 0, unlike
        // the string settings, where empty falls back.
        return prefs().getInt(DNConstant.MMKV_BD_MOUNT, 50);
    }

    /** Time between two uploads, in ms. */
    public int getGap() {
        // The default is 30000 ms, that is 30 s. DNLogicManager reads it again before every round.
        return prefs().getInt(DNConstant.MMKV_BD_GAP, 30000);
    }

    public String getBD_URL() {
        // Falls back to the DNConstant URLs when nothing is stored; this and the IP variant below
        // behave the same way.
        return getString(DNConstant.MMKV_BD_URL, DNConstant.EVENT_REPORT_URL);
    }

    public String getBD_IP_URL() {
        return getString(DNConstant.MMKV_BD_IP, DNConstant.EVENT_REPORT_IP_URL);
    }

    /** The device's boot count, 0 where the system keeps none: elapsed times compare within one boot. */
    public int getBootCount() {
        // Settings.Global.BOOT_COUNT exists from API 24. On older systems, or where the value is
        // unset, the default 0 is returned.
        return Settings.Global.getInt(DNLogicManager.getInstance().mContext.getContentResolver(), Settings.Global.BOOT_COUNT, 0);
    }

    public String getNtpHost() {
        // Empty means no NTP host, and DNTimeUtils.checkTime then skips calibration.
        return getString(NTP_HOST, "");
    }

    /** The gzip of the UTF-8 text. */
    public byte[] encodeData(String data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources block closes the gzip stream, which writes its trailer, before
        // toByteArray runs. Reading the bytes earlier would give incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
