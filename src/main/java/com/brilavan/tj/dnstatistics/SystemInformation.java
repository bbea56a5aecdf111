/*
 * Process-wide holder of device and app identity values used for statistics reporting. init copies
 * values from Utils, DNLogicManager, Build and the default Locale into the public fields, which
 * keep their defaults until it runs. The getters instead query their sources on every call and
 * cache nothing.
 */
package com.brilavan.tj.dnstatistics;

import android.os.Build;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Locale;

public class SystemInformation {
    public String idfa = "";
    public String uuid = "";
    public String isNewUser = "";
    public String appid = "";
    public String channel = "";
    public String sub_channel = "";
    public String pid = "";
    public String ver = "";
    public String os = "Android";
    public String os_version = "";
    public String brand = "";
    public String model = "";
    public String country = "";
    public String is_wifi = "0";
    public String pkn_name = "";
    public int retrytimes = 0;
    private SystemInformation() {
    }
    /**
     * Created on the first call and reused by every later call.
     */
    public static SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    public void init() {
        uuid = Utils.get_uuid();
        isNewUser = DNLogicManager.getInstance().getUserType();
        appid = Utils.get_appid();
        channel = Utils.getChannel();
        sub_channel = Utils.getSubChannel();
        pid = Utils.get_prjid();
        ver = Utils.get_app_ver();
        // Copied straight from the platform's Build constants.
        os_version = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        model = Build.MODEL;
        // The region code of the default locale at init time, empty when that locale has no
        // region.
        country = Locale.getDefault().getCountry();
        pkn_name = Utils.get_package_name();

        // Stores "1" only when the net state is 2; any other state stores "0".
        is_wifi = (Utils.get_net_state() == 2) ? "1" : "0";
    }

    public String getLsn() {
        return Utils.get_c_lsn();
    }

    public String getLsnNew() {
        return Utils.get_dnid();
    }

    public String getLsnModel() {
        return MdidManager.getInstance().getOther();
    }

    public String getOaid() {
        return Utils.get_oaid();
    }

    public String getGaid() {
        // Uses DNLogicManager's context field as it stands at call time.
        return Utils.getAdvertisingId(DNLogicManager.getInstance().mContext);
    }

    public String getImei() {
        return Utils.get_imei();
    }

    public String getCity() {
        return DNDataUtils.getInstance().city;
    }

    public String getIP() {
        return DNDataUtils.getInstance().ip;
    }

    public String getAndroidId() {
        return Utils.get_androidid();
    }

    public String getUserTag() {
        return MmChnlManager.getValueForKey("sid");
    }

    public String getWifissid() {
        return Utils.getWifiSSID();
    }

    public String getCarrier() {
        // The operator type number is returned as its decimal string.
        return String.valueOf(Utils.getMoblieOperatorType());
    }

    public String getMac() {
        return Utils.get_mac();
    }

    public String getBuyId(){
        return Utils.getNormalBuyID();
    }

    public String getBuyAct(){
        return Utils.getNormalBuyAct();
    }

    public String getUMID(){
        return DNDataUtils.getInstance().getUMid(DNLogicManager.getInstance().mContext);
    }

    public int getEnvironment(){
        return Utils.getDB();
    }

    public String getLoginId(){
        return DNDataUtils.getInstance().getLoginId();
    }

    /**
     * Backing field for getInstance, null until its first call.
     */
    private static SystemInformation instance = null;
}
