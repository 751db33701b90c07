/*
 * Gathers the string keys and time values the app shares: analytics event names, event property
 * keys, shared-preference file names and keys, and alarm timing. The time values are in
 * milliseconds. ALARM_OFFSET and ALARM_NAP_OFFSET_MIN are 60 * 1000 = 60000, one minute. The
 * default snooze ALARM_NAP_OFFSET is 300000, five minutes. ALARM_NAP_OFFSET_MAX is 1000 * 60 * 60
 * * 3 = 10800000, three hours, which still fits in an int.
 */
package com.snail.clock;

public class Constant {
    /**
     * 时间偏移量 （取整单位 分钟）
     */
    public static final int ALARM_OFFSET = 60 * 1000;

    /**
     * Event names passed to both SnailStaticsAPI.trackEvent and FirebaseAnalytics.logEvent;
     * BaseFragmentActivity sends ALIVE on every creation and ACTIVE only once.
     */
    public static class StatusEventName {
        public static final String ALARM_ADD = "alarm_add";
        public static final String ALARM_DELETE = "alarm_delete";
        public static final String ALARM_RESULT = "alarm_result";
        public static final String ALIVE = "alive";
        public static final String ACTIVE = "active";
    }

    public static class StatusKeys {
        public static final String WAKEUP_TIME = "wakeup_time";
        public static final String WAKEUP_RESULT = "wakeup_result";
        public static final String ALARM_ID = "alarm_id";
        public static final String ALARM_UPDATE_TIME = "alarm_update_time";
        public static final String REPEAT_CODE = "repeat_code";
        public static final String REPEAT_NAME = "repeat_name";
    }

    public static class SpFileName {
        public static final String ICLOCK_SETTING = "iclock_setting";
        public static final String COMMONT = "iclock_sp";
    }

    /**
     * The device stores the string values, not the constant names, so changing a value stops
     * settings saved under the old key from being found.
     */
    public static class SpKeys {
        public static final String USE_SETTING_WALLPAGER_URL = "use_setting_wallpage_url";
        public static final String USE_SETTING_WALLPAGER_NAME = "use_setting_wallpage_name";
        public static final String USE_SETTING_NAP= "use_setting_nap";
        public static final String HAS_ADD_DEFAULT_ALARM_CLOCK = "has_add_default_alarm_clock";
        /**
         * Flag that BaseFragmentActivity.onResume sets the first time it runs, so the ACTIVE event
         * is sent only once per stored preferences.
         */
        public static final String HAS_ACTIVITY = "has_active";
    }

    /**
     * 默认设置稍后提醒的时间 5 分钟
     */
    public static final int ALARM_NAP_OFFSET = 1000 * 60 * 5;

    /**
     * 配置稍后提醒的分钟 1分钟
     */
    public static final int ALARM_NAP_OFFSET_MIN = 1000 * 60;
    /**
     * 配置稍后提醒的分钟  3小时
     */
    public static final int ALARM_NAP_OFFSET_MAX = 1000 * 60 * 60 * 3;

}
