/*
 * Buffers analytics events in a local SQLite table and uploads them in batches. save writes rows;
 * queryAndSend checks the send flag, the network, clock calibration and the device IDs. It then
 * reads the oldest rows on a pool thread, rebuilds each event's time in checkData and deletes
 * those rows. Next it posts the encoded payload to a primary URL and, on failure, to a second URL,
 * and stores the events again if both posts fail. The public data_states field is shared between
 * the calling thread and the pool thread and blocks new batches while one is in flight.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.ANDROID_ID;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.BOOT_COUNT;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.DATA_STATUS;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.ELAPSED_REAL_TIME;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.EVENTS;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.EVENTSIZE;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.EVENT_TIME;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.EVENT_VALUES;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.ID;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.TAG;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.TIMESTAMP;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.UMID;

public class DNSQLManager {

    private static DNSQLManager instance;
    /**
     * Null until initDB runs. save, delete and queryAndSend return early while it is null;
     * getEventCount does not check, but its catch turns the resulting exception into -1.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Set to 1 in queryAndSend before the task is queued and reset to 0 on every exit of that
     * task: an empty table, success on either URL, failure on both, or an exception.
     */
    public int data_states = 0; // if data_states = 1,the current data is being sent,if data_states = 0 or other,the send is complete

    private DNSQLManager() {

    }

    public static DNSQLManager getInstance() {
        if (null == instance) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    /**
     * Only the first call creates the helper; later calls keep it and ignore their context.
     */
    public void initDB(Context context) {
        if(mDatabaseHelper == null){
            mDatabaseHelper = new DatabaseHelper(context, "dn_statistics.db", null, 1);
        }
    }

    // save event data to DB
    public void save(String event_key,String event_values) {
        LogUtil.d(TAG,"save: " + event_key);
        if(mDatabaseHelper == null){
            LogUtil.i(TAG, "save event data to DB error or databaseHelper is null");
            return;
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            String sql = "INSERT INTO dn_statistics"
                    +"("
                    + "event_key, "
                    + "event_values"
                    + ")"
                    + "VALUES(?,?)";
            // Values are bound as arguments, so quotes inside the event JSON need no escaping.
            db.execSQL(sql, new String[]{event_key, event_values});
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG,e.getMessage());
        }
    }

    // if sent succesw,delete DB recode
    public void delete(String idData) {
        if(mDatabaseHelper == null){
            LogUtil.i(TAG, "delete event data to DB error or databaseHelper is null.");
            return;
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            // idData is placed directly into the SQL, so it must be a comma-separated list of
            // integer ids such as 3,4,7, which is the form queryAndSend builds.
            db.execSQL("DELETE FROM dn_statistics WHERE id IN(" + idData + ")"); // delete sent data
            LogUtil.i(TAG, " delete the data ID in this transmission: " + idData + " to DB.");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG,e.getMessage());
        }
    }

    // obtain the number of current database records
    public synchronized int getEventCount() {
        // -1 means the count could not be read, for example before initDB has run.
        int count = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM dn_statistics", null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Throwable e) {
            LogUtil.e(TAG, "getEventCount error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    // obtain data from DB
    public synchronized void queryAndSend() {
        // A batch that is queued or still sending leaves this at 1, so at most one send runs from
        // here at a time.
        if(data_states == 1){
            LogUtil.i(TAG, " data_states = 1,->return");
            return;
        }
        // if network is unavailable,return
        if(!DNDataUtils.getInstance().isNetworkAvailable(DNLogicManager.getInstance().mContext)){
            LogUtil.i(TAG, " network is error,->return ");
            return;
        }
        // if NTP time is False,call NTP check and return
        if(!DNTimeUtils.getInstance().isCalibrated){
            // The calibration is started, but this call still returns: checkData rebuilds event
            // times from the calibrated clock, so sending now would stamp events wrongly.
            DNTimeUtils.getInstance().checkTime();
            LogUtil.i(TAG, " ntp time is false,->return ");
            return;
        }
        // initTime - currentTime
        long currentTime = System.currentTimeMillis();
        long initTime = VariableData.getInstance().initTime;
        LogUtil.i(TAG, " currentTime:" + currentTime + " initTime: " + initTime);
        // if initTime == 0 and UMID or android_id is null return
        if (initTime == 0 && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))) {
            LogUtil.i(TAG, " initTime: " + initTime + " ,umid or android_id is null,->return");
            return;
        } else {
            if((currentTime - initTime <= 60 * 1000) && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))){
                LogUtil.i(TAG, " within 60 seconds ,umid or android_id is null,->return");
                return;
            }
        }
        if(mDatabaseHelper == null){
            LogUtil.i(TAG, " databaseHelper is null,->return ");
            return;
        }

        // Set inside this synchronized method before queuing, so a second call that arrives before
        // the pool thread starts already sees 1.
        data_states = 1;

        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                    // getMount caps the batch, and rows are taken oldest first by id; a limit of 0
                    // reads nothing and ends like an empty table.
                    int mount = DNDataUtils.getInstance().getMount();
                    String query = "SELECT id,event_key,event_values FROM dn_statistics ORDER BY id ASC LIMIT " + mount;
                    cursor = db.rawQuery(query, null);
                    int count = cursor.getCount();
                    if (count == 0) {
                        cursor.close();
                        data_states = 0;
                        LogUtil.i(TAG, " current not data,data_states set 0.");
                        return;
                    }
                    // getJSONArray below throws if this object has no events array; the catch then
                    // resets data_states before any row is deleted.
                    JSONObject data = DNFieldManager.getInstance().getSDKField();
                    data.put(UMID, SystemInformation.getInstance().getUMID());
                    data.put(ANDROID_ID, SystemInformation.getInstance().getAndroidId());
                    data.put(TIMESTAMP, DNTimeUtils.getInstance().getDate().getTime());
                    data.put(EVENTSIZE, count);
                    JSONArray array = data.getJSONArray(EVENTS);
                    while (cursor.moveToNext()) {
                        int eventId = cursor.getInt(cursor.getColumnIndex(ID));
                        String event_values = cursor.getString(cursor.getColumnIndex(EVENT_VALUES));
                        JSONObject json = checkData(event_values);
                        array.put(json);
                        stringBuffer.append(eventId).append(",");
                    }
                    cursor.close();
                    if (stringBuffer.length() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    //delete sent data
                    delete(stringBuffer.toString());
                    String dataJsonStr = data.toString();
                    LogUtil.i(TAG,"send data: " + dataJsonStr + " to server.");
                    byte[] formatData = DNDataUtils.getInstance().encodeData(dataJsonStr);
                    // post returns the status as a string; anything but exactly "200", other 2xx
                    // codes included, counts as failure.
                    String code = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getBD_URL(), formatData);
                    if ("200".equals(code)) {
                        data_states = 0;
                        LogUtil.i(TAG, " https domain send succes,data_states set 0");
                    } else {
                        LogUtil.i(TAG, " https domain send failed,start ip domain send.");
                        ipDomainSend(formatData, array);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    data_states = 0;
                    if (cursor != null){
                        cursor.close();
                    }
                    LogUtil.e(TAG,e.getMessage());
                }
            }
        });
    }

    // ip domain send
    public void ipDomainSend(byte[] formatData, JSONArray array){
        // Second attempt with the same encoded bytes. The flag is reset on both outcomes, before
        // any re-insert.
        String code = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getBD_IP_URL(), formatData);
        if ("200".equals(code)) {
            data_states = 0;
            LogUtil.i(TAG, " ip domain sent success,data_states set 0");
        } else {
            LogUtil.i(TAG, " ip domain sent fail,data_states set 0");
            data_states = 0;
            sendFailedInsertHistoricalData(array);
        }
    }

    // process each event
    public JSONObject checkData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            int data_status = json.optInt(DATA_STATUS);
            // if the event is being sent later
            if (data_status == 0) {
                long el_time = json.optLong(ELAPSED_REAL_TIME);
                long currentElapsedRealtime = SystemClock.elapsedRealtime();
                // ignore missing values and values recorded before the current boot
                if (el_time > 0 && el_time < currentElapsedRealtime && json.optInt(BOOT_COUNT) == DNDataUtils.getInstance().getBootCount()) {
                    long real_time = DNTimeUtils.getInstance().getDate().getTime() - (currentElapsedRealtime - el_time);
                    json.put(EVENT_TIME, real_time);
                }
            }
            json.remove(DATA_STATUS);
            json.remove(ELAPSED_REAL_TIME);
            json.remove(BOOT_COUNT);

            return json;
        } catch (Throwable e) {
          e.printStackTrace();
          LogUtil.e(TAG,"check data is error: " + e.getMessage());
            // If the text was not valid JSON, json is still null and null is returned; if a later
            // step failed, the partly cleaned object is returned.
            return json;
        }
    }

    //If send failed,insert the JSONObject into db
    public void sendFailedInsertHistoricalData(JSONArray array) {
        LogUtil.i(TAG, " insert the previously failed data into the database again.");
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.optJSONObject(i);
                // The "send_fail" key marks rows that are being stored again after a failed
                // upload. A row that checkData could not read is null here and is skipped.
                if (event != null) {
                    // Stored events no longer carry the internal fields. On the next send, optInt
                    // gives data_status 0 and optLong gives elapsed time 0, so the el_time > 0
                    // test fails and their already rebuilt event_time is kept.
                    save("send_fail", event.toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i(TAG, " sendFailedInsertHistoricalData is Exception: " + e.getMessage());
        }

    }
}
