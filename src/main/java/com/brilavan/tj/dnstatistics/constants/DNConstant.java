/*
 * Holds the string constants the statistics SDK shares: the log tag, the upload and blacklist
 * endpoints, and the key names for stored settings, the upload envelope and each stored event. The
 * database layer reads several of them as JSON keys and as table column names. Their values are
 * therefore part of the stored and uploaded data format, so changing one changes what is written
 * and read.
 */
package com.brilavan.tj.dnstatistics.constants;

/**
 * Only static fields, with no behaviour; every reference reads the value directly from here.
 */
public class DNConstant {

    //TAG
    public static final String TAG = "tj-dnstatistics";

    // report url
    public static String EVENT_REPORT_URL = "https://report.example/v3/postSdkData";
    /**
     * Unlike the constants around them, the two report endpoints are not final, so any code can
     * reassign them at runtime; the plain-HTTP one names its host by a numeric IP rather than a
     * domain.
     */
    public static String EVENT_REPORT_IP_URL = "http://203.0.113.10:6401/v3/postSdkData";

    // 事件黑名单URL
    public static final String EVENT_BLACK_URL = "https://config.example/getBlackSdkEvent?value=";

    // black_time_key
    public static final String SDK_KAFKA_BLACK_TIME = "sdk_kafka_black_time";

    // black_key
    public static final String SDK_KAFKA_BLACK = "sdk_kafka_black";

    // mmkv init time
    public static final String LAUNCH_TIME_KEY = "sdk_kafka_launch_time";

    //key for MMC
    public static final String SDK_MMC_PARSE_SUCC = "sdk_mmc_parse_succ";

    // kafka param key
    public static final String LSN = "lsn";
    public static final String LSN_NEW = "lsn_new";
    public static final String LSN_MODEL = "lsn_model";
    public static final String SDK_B_CH = "sdk_b_ch";
    public static final String CFG = "cfg";
    public static final String APPID = "appid";
    public static final String IS_WIFI = "is_wifi";
    public static final String OS = "os";
    public static final String OS_VERSION = "os_version";
    public static final String VER = "ver";
    public static final String TIME = "time";
    public static final String CHA_ID = "cha_id";
    public static final String SUB_CHANNEL = "sub_channel";
    public static final String PID = "pid";
    /**
     * queryAndSend puts the current UMID and Android ID under UMID and ANDROID_ID on every batch,
     * replacing whatever the base field object already held under those keys.
     */
    public static final String UMID = "umid";
    public static final String USERTAG = "userTag";
    public static final String ANDROID_ID = "android_id";
    /**
     * Key of the event array inside the upload payload. queryAndSend calls getJSONArray on it,
     * which throws if the base field object has no array here; the batch is then dropped before
     * any rows are deleted, and data_states is reset.
     */
    public static final String EVENTS = "events";

    /**
     * Internal per-event fields. DNSQLManager.checkData removes DATA_STATUS, ELAPSED_REAL_TIME and
     * BOOT_COUNT before upload and may overwrite EVENT_TIME.
     */
    public static final String DATA_STATUS = "data_status";
    public static final String ELAPSED_REAL_TIME = "elapsed_real_time";
    public static final String BOOT_COUNT = "boot_count";
    /**
     * Like ID, this value is also the name of a dn_statistics column, looked up by name through
     * getColumnIndex. Renaming it breaks the reading of stored rows.
     */
    public static final String EVENT_VALUES = "event_values";
    public static final String EVENT_TIME = "event_time";

    public static final String RETRYTIMES = "retrytimes";
    public static final String EVENT_NAME = "event_name";
    public static final String DURATION = "duration";


    //events key
    public static final String ID = "id";
    public static final String SID = "sid";
    public static final String WIFISSID = "wifissid";
    /**
     * Batch-level time taken from the calibrated clock at send time, separate from each event's
     * own EVENT_TIME. EVENTSIZE beside it holds the number of rows read into that batch.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String UUID = "uuid";
    public static final String GAID = "gaid";
    public static final String OAID = "oaid";
    public static final String IP = "ip";
    public static final String STR_TIME = "str_time";
    public static final String MAC = "mac";
    public static final String CARRIER = "carrier";
    public static final String PN = "pn";
    public static final String BRAND = "brand";
    public static final String NAMES = "names";
    public static final String EVENTSIZE = "eventsize";
    public static final String MODEL = "model";
    public static final String IDFA = "idfa";
    public static final String IMEI = "imei";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String CHANNEL = "channel";
    public static final String ISNEWUSER = "isNewUser";

    //custom ID
    public static final String _DN_STATISTICS_UMZID = "_DN_STATISTICS_UMZID";
    public static final String _NONE_ID = "_none_id";
    public static final String LOGIN_ID = "login_id";

    // buy key
    public static final String GAME_SCORE = "game_score";
    public static final String GAME_LEVEL = "game_level";
    public static final String GAME_STATUS = "game_status";
    public static final String BUY_ID = "buy_id";
    public static final String BUY_ACT = "buy_act";

    // update level
    public static final String UM_PLUS_GAME_LEVEL = "um_plus_game_level";

    // mmkv
    public static final String MMKV_CUSTOM_PARAMETER = "mmkv_custom_parameter";
    public static final String MMKV_LOGIN_ID = "mmkv_login_id";
    public static final String MMKV_EVENT_LIFE_SESSION_ID = "mmkv_event_life_session_id";
    public static final String MMKV_EVENT_SESSION_ID = "mmkv_event_session_id";
    public static final String _LIFE_SESSION_ID = "_life_session_id";
    public static final String _SESSION_ID = "_session_id";

    public static final String TIME_ERROR = "time_error";

    // ad time
    public static final String AD_TIME_ERROR = "ad_time_error";

    //log status
    public static final String CLICK = "click";
    public static final String SHOW = "show";
    public static final String SHOWED = "showed";
    public static final String LOAD = "load";
    public static final String LOADED = "loaded";
    public static final String LOADFAIL = "loadfail";

    // 缓存域名
    public static final String MMKV_BD_ENABLE = "mmkv_bd_enable";
    public static final String MMKV_BD_URL = "mmkv_bd_url";
    public static final String MMKV_BD_IP = "mmkv_bd_ip";
    public static final String MMKV_BD_MOUNT = "mmkv_bd_mount";
    public static final String MMKV_BD_GAP = "mmkv_bd_gap";

    // 配置域名
    public static final String BD_ENABLE = "bd_enable";
    public static final String BD_URL = "bd_url";
    public static final String BD_IP = "bd_ip";
    public static final String BD_MOUNT = "bd_mount";
    public static final String BD_GAP = "bd_gap";

    public static final String IS_TEST_ENVIRONMENT = "is_test_environment";

    // log level
    public static final String LEVEL_ID_KEY = "_kafka_level_id_";

    public static final String TOKEN_COIN_KEY = "_kafka_token_coin_";

    public static final String TOKEN_POWER_KEY = "_kafka_token_power_";

    public static final String TOKEN_DIAMOND_KEY = "_kafka_token_diamond_";

    public static final String ACTIVITY_KEY = "_kafka_activity_key_";

}
