/*
 * Wraps the string map of one ad request and gives typed access to its values. Constructing a
 * param registers it in SDKManager under its id. Status setters store the new status, then log and
 * send a statistics event named after it through track, with up to four error strings. Event
 * methods such as onClicked send an event without changing the status, and splashTrack reuses
 * track for splashes that report only by agent and code.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import java.util.HashMap;

/**
 * One ad request: its values, its status and the events reported for it. Every event and status
 * change is saved as a statistics event named by its status.
 */
public class ADParam {
    private static final String TAG = "ADParam";

    public enum EVENTStatus {LOADDATA, LOADDATAFAIL, LOADSUCC, LOADFAIL, SELFSHOW, SHOW, CLICKED, CLOSE}

    public enum ADStatus {NONE, LOADSUCC, LOADFAIL, OPENING, OPENSUCC, OPENFAIL, CLOSED}

    public interface NativeDataColseListener {
        void nativeClose();
    }

    /**
     * The caller's own map is kept as is, so setValue writes into it.
     */
    private final HashMap<String, String> values;
    private ADStatus status = ADStatus.NONE;
    private NativeAdData nativeData;
    private NativeDataColseListener mNativeDataColseListener;

    public ADParam(HashMap<String, String> values) {
        this.values = values;
        // Registers itself under its id. A later param with the same id replaces it in the
        // manager, and a param without a numeric id registers as 0.
        SDKManager.getInstance().adParams.put(getId(), this);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /** 0 when the value is missing or not a number. */
    public int getIntValue(String key) {
        try {
            // Integer.parseInt also throws NumberFormatException for null. So "12" gives 12, while
            // a missing key or "abc" gives 0.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getId() {
        return getIntValue("id");
    }

    public String getCode() {
        return getValue("code");
    }

    public String getType() {
        return getValue("type");
    }

    public String getAppid() {
        return getValue("appid");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public String getPositionName() {
        return getValue("positionName");
    }

    public String getPlatformName() {
        return getValue("adAgentName");
    }

    public ADStatus getStatus() {
        return status;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    /**
     * Every status change passes through here, so each one is also tracked, with the error strings
     * passed on unchanged.
     */
    private void setStatus(ADStatus status, String... error) {
        this.status = status;
        track(status.name(), getType(), getPlatformName(), getCode(), error);
    }

    public void setStatusLoadSuccess() {
        setStatus(ADStatus.LOADSUCC);
    }

    public void setStatusLoadFail(String code, String msg) {
        setStatus(ADStatus.LOADFAIL, code, msg);
    }

    /**
     * The first two strings are this framework's code and message, and the last two are the
     * platform's. The agents pass -20 and then the vivo error code and message.
     */
    public void setStatusLoadFail(String code, String msg, String platformCode, String platformMsg) {
        setStatus(ADStatus.LOADFAIL, code, msg, platformCode, platformMsg);
    }

    public void openFail(String code, String msg, String platformCode, String platformMsg) {
        setStatus(ADStatus.OPENFAIL, code, msg, platformCode, platformMsg);
    }

    public void openSuccess() {
        setStatus(ADStatus.OPENSUCC);
    }

    public void setStatusOpening() {
        setStatus(ADStatus.OPENING);
    }

    public void setStatusClosed() {
        setStatus(ADStatus.CLOSED);
    }

    /** Keeps the native data for the game that opens the ad, and marks the param loaded. */
    public void setNativeDataLoadSuccess(NativeAdData data) {
        nativeData = data;
        setStatusLoadSuccess();
    }

    /** The agent's close listener first, then the closed status. */
    public void setNativeDataClosedStatus() {
        // The listener runs before the status changes, so it still sees the earlier status.
        if (mNativeDataColseListener != null) {
            mNativeDataColseListener.nativeClose();
        }
        setStatusClosed();
    }

    public void setmNativeDataColseListener(NativeDataColseListener listener) {
        mNativeDataColseListener = listener;
    }

    /**
     * Sends an event only; the status field stays as it is.
     */
    public void onDataLoaded() {
        track(EVENTStatus.LOADDATA.name(), getType(), getPlatformName(), getCode());
    }

    public void onADShow() {
        track(EVENTStatus.SHOW.name(), getType(), getPlatformName(), getCode());
    }

    public void onSelfShow() {
        track(EVENTStatus.SELFSHOW.name(), getType(), getPlatformName(), getCode());
    }

    public void onClicked() {
        track(EVENTStatus.CLICKED.name(), getType(), getPlatformName(), getCode());
    }

    /** Events of a splash that has no ADParam of its own. */
    public static void splashTrack(String agent, EVENTStatus status, String code) {
        // The type is fixed to "splash", and the agent argument fills the agent key that params
        // fill from adAgentName.
        track(status.name(), "splash", agent, code);
    }

    private static void track(String name, String type, String agent, String code, String... error) {
        LogUtil.i(TAG, name + " type=" + type + " agent=" + agent + " code=" + code + " " + TextUtils.join(",", error));
        // Every event gets the code, type and agent keys, then one key per error string.
        HashMap<String, String> event = new HashMap<>();
        event.put("code", code);
        event.put("type", type);
        event.put("agent", agent);
        // Error strings map by position. For example, ("-18", "not ready") gives errCode -18 and
        // errMsg "not ready". More than four strings would run past this array; every caller here
        // passes at most four.
        String[] errorKeys = {"errCode", "errMsg", "platformCode", "platformMsg"};
        for (int i = 0; i < error.length; i++) {
            event.put(errorKeys[i], error[i]);
        }
        DNLogicManager.getInstance().onEvent(name, event);
    }
}
