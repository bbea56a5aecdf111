/*
 * Starts the statistics module and records events. init stores the application context, opens the
 * event database, notes the start time, loads SystemInformation and starts the NTP check. It then
 * schedules a repeating upload on the main thread that reads the gap again on every round. onEvent
 * turns an event into JSON stamped with the corrected time and saves it through DNSQLManager.
 * getUserType, the boot-count lookup and DNDataUtils' preferences all read mContext, so init must
 * come first.
 */
package com.brilavan.tj.dnstatistics.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import org.json.JSONObject;

import java.util.Map;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.*;

/**
 * Starts the statistics module, records events and sends them every gap.
 */
public class DNLogicManager {
    private static final DNLogicManager instance = new DNLogicManager();

    /**
     * Public because DNDataUtils reads it for its preferences; it stays null until init runs.
     */
    public Context mContext;
    private String userType;

    public static DNLogicManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        DNSQLManager.getInstance().initDB(mContext);
        VariableData.getInstance().initTime = System.currentTimeMillis();
        SystemInformation.getInstance().init();
        // The NTP query completes later on a pool thread, so events recorded before it succeeds
        // are stamped as uncalibrated.
        DNTimeUtils.getInstance().checkTime();
        LogUtil.i(TAG, "statistics started");
        // The first upload happens after one gap (30000 ms by default), not right away.
        HandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                DNSQLManager.getInstance().queryAndSend();
                // The task reposts itself with the gap read again, so a changed gap takes effect
                // from the next round. Calling init twice starts two loops.
                HandlerUtil.postDelayed(this, DNDataUtils.getInstance().getGap());
            }
        }, DNDataUtils.getInstance().getGap());
    }

    /** "1" on the app's first run, then "0". */
    public synchronized String getUserType() {
        // Decided once per process. The first call reads the flag, then sets it, and the answer is
        // cached. On a first run every call in that process returns "1"; the next launch returns
        // "0".
        if (userType == null) {
            SharedPreferences prefs = mContext.getSharedPreferences(DNDataUtils.PREFS, 0);
            userType = prefs.getBoolean("dn_user_known", false) ? "0" : "1";
            prefs.edit().putBoolean("dn_user_known", true).apply();
        }
        return userType;
    }

    /** Saves one event; its time is fixed by DNSQLManager.checkData when it is sent. */
    public void onEvent(String eventName, Map<String, String> values) {
        try {
            JSONObject event = new JSONObject();
            event.put(EVENT_NAME, eventName);
            event.put(EVENT_VALUES, new JSONObject(values));
            // The stamp is device time plus the NTP offset, and that offset is 0 until calibration
            // succeeds.
            event.put(EVENT_TIME, DNTimeUtils.getInstance().getDate().getTime());
            // An uncalibrated stamp is the raw device clock, so elapsed realtime and boot count
            // are added, which lets the time be corrected later within the same boot.
            if (DNTimeUtils.getInstance().isCalibrated) {
                event.put(DATA_STATUS, 1);
            } else {
                event.put(DATA_STATUS, 0);
                event.put(ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
                event.put(BOOT_COUNT, DNDataUtils.getInstance().getBootCount());
            }
            DNSQLManager.getInstance().save(eventName, event.toString());
        } catch (Exception e) {
            // Any failure, including one in the database save, is only logged; the event is lost
            // and not retried.
            LogUtil.e(TAG, "event " + eventName + " not saved", e);
        }
    }
}
