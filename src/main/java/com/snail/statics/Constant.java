/*
 * Holds string constants shared by the statistics code. These are the endpoint for uploads, the
 * shared-preferences file name, Android permission names, labels for network kinds, meta-data keys
 * for configuration, JSON field names for event payloads, and the connectivity broadcast action.
 * Classes here are only containers of static strings, grouped by what the strings name.
 */
package com.snail.statics;

public final class Constant {

    //当前回传地址

    public final static String URL = "http://api.stats-collector.example/stats/collect";

    public final static String NULL = "";
    public static final String ANDROID = "Android";


    /**
     * The name of the SharedPreferences file that holds the SDK's own stored values.
     */
    public static final class fileName {

        public final static String STATICS_SDK_SP_FILE = "bt_statics_sdk";
    }

    /**
     * These are the standard manifest permission strings for reading phone state, reading network
     * state and opening sockets, which the SDK checks against.
     */
    public static final class permission {
        public final static String PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public final static String NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public final static String NET = "android.permission.INTERNET";
    }

    /**
     * These are text labels for connection kinds. NULL in this class is the literal word, unlike
     * Constant.NULL outside it.
     */
    public static final class networkType {
        public final static String NET_WIFI = "WIFI";
        public final static String NET_2G = "2G";
        public final static String NET_3G = "3G";
        public final static String NET_4G = "4G";
        public final static String NULL = "NULL";
    }

    /**
     * Names of meta-data entries that give configuration, such as the product id, whether to log,
     * whether to register the activity monitor, an upload endpoint, the process that uploads
     * stored data, flush intervals for wifi and mobile networks, and the largest number of records
     * uploaded at once.
     */
    public static final class MetadataKey {

        public final static String SNAIL_PRODUCT_ID = "snail_product_id";

        public final static String SHOW_LOG = "snail_statics_showLog";
        /**
         * The activity monitor only has effect on API 14 and above, because SnailStaticsAPI skips
         * registration below that.
         */
        public final static String ACTIVITY_MONITOR = "snail_statics_activityMonitor";//for 4.0↑

        public final static String URL = "snail_statics_url";
        public final static String UP_DB_DATA_PROCESS_NAME = "snail_statics_upDBDataProcessName";

        public final static String FLUSH_INTERVAL_WIFI = "snail_statics_flushIntervalWifi";
        public final static String FLUSH_INTERVAL_NET = "snail_statics_flushIntervalNet";

        public final static String UP_DATA_MAX_NUMBER = "snail_statics_upDataMaxNumber";//最大上传数
    }

    /**
     * Field names written into event payloads. putCommon stores NET and INSTALL_DAYS in each
     * event's basic map, and createSuperMap stores STATICS_SDK_VERSION as a super property.
     */
    public static final class key {

        public final static String EVENT = "event";
        public final static String LOG_TIME = "event_timestamp";
        public final static String TIMER = "event_duration";

        public final static String BASIC = "basic";
        public final static String STATS = "stats";
        public final static String IS_UPGRADE_USER = "is_upgrade_user";
        public final static String INSTALL_DAYS = "install_days";

        public final static String PRODUCT_ID = "product_id";
        public final static String CHANNEL = "channel";
        public final static String VERSION_CODE = "version_code";
        public final static String VERSION_NAME = "version_name";
        public final static String OS_VERSION = "os_version";
        public final static String OS_LANGUAGE = "os_language";
        public final static String OS = "os";
        public final static String PHONE_MODEL = "phone_model";
        public final static String DPI = "dpi";
        public final static String IMSI = "imsi";
        public final static String IMEI = "imei";
        public final static String ANDROID_ID = "android_id";
        public final static String COUNTRY = "country";
        public final static String NET = "net";
        public final static String SCREEN_WIDTH = "screen_width";
        public final static String SCREEN_HEIGHT = "screen_height";
        public final static String STATICS_SDK_VERSION = "stats_sdk_version";

        public final static String PACKAGE_NAME = "package_name";
        public final static String PROCESS_NAME = "process_name";


        /**
         * These fields describe a tracked activity, and its create and destroy timestamps.
         */
        public final static String ACTIVITY_NAME = "activity_name";
        public final static String ACTIVITY_CANONICAL_NAME = "canonical_name";
        public final static String ACTIVITY_CREATE_TIME = "activity_create_time";
        public final static String ACTIVITY_DESTROYED_TIME = "activity_destroyed_time";

    }

    /**
     * The standard system broadcast action sent when network connectivity changes.
     */
    public static final class action {
        public final static String NET_WORK = "android.net.conn.CONNECTIVITY_CHANGE";
    }
}
