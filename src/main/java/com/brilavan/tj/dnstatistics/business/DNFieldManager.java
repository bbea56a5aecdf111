/*
 * Builds the common header of a statistics upload as a fresh JSON object. It copies device, user
 * and app values from the SystemInformation singleton under the key names of DNConstant. Some
 * values are read as public fields and others through getters. Each call reads SystemInformation
 * again, so the header reflects its state at the moment of the call.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.tj.dnstatistics.SystemInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.*;

/**
 * The device and app fields that head every upload.
 */
public class DNFieldManager {
    private static final DNFieldManager instance = new DNFieldManager();

    public static DNFieldManager getInstance() {
        return instance;
    }

    /** A new object of the fields with an empty events array. */
    public JSONObject getSDKField() throws JSONException {
        SystemInformation info = SystemInformation.getInstance();
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so any field that is null is absent
        // from the header rather than written as null.
        json.put(LSN, info.getLsn());
        json.put(LSN_NEW, info.getLsnNew());
        json.put(LSN_MODEL, info.getLsnModel());
        json.put(UUID, info.uuid);
        json.put(ISNEWUSER, info.isNewUser);
        json.put(APPID, info.appid);
        json.put(CHANNEL, info.channel);
        json.put(SUB_CHANNEL, info.sub_channel);
        json.put(PID, info.pid);
        json.put(VER, info.ver);
        json.put(OS, info.os);
        json.put(OS_VERSION, info.os_version);
        json.put(BRAND, info.brand);
        json.put(MODEL, info.model);
        json.put(COUNTRY, info.country);
        json.put(IS_WIFI, info.is_wifi);
        json.put(PN, info.pkn_name);
        json.put(RETRYTIMES, info.retrytimes);
        json.put(IDFA, info.idfa);
        json.put(OAID, info.getOaid());
        json.put(GAID, info.getGaid());
        json.put(IMEI, info.getImei());
        json.put(CITY, info.getCity());
        json.put(IP, info.getIP());
        json.put(USERTAG, info.getUserTag());
        json.put(WIFISSID, info.getWifissid());
        json.put(CARRIER, info.getCarrier());
        json.put(MAC, info.getMac());
        json.put(BUY_ID, info.getBuyId());
        json.put(BUY_ACT, info.getBuyAct());
        json.put(IS_TEST_ENVIRONMENT, info.getEnvironment());
        json.put(LOGIN_ID, info.getLoginId());
        // A new array is made on every call, so headers from two calls never share an events list.
        json.put(EVENTS, new JSONArray());
        return json;
    }
}
