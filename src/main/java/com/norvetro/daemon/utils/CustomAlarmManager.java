/*
 * Process-wide singleton that hands out one CustomAlarm per module name, created on first request
 * and cached in a map. It keeps the application context when one exists, so it holds no activity.
 */
package com.norvetro.daemon.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class CustomAlarmManager {

    private static final String ALARM_ACTION_MIDDLE = ".greendaemon.action.alarm.";

    private Context mContext;
    private HashMap<String, CustomAlarm> mAlarms;
    private static CustomAlarmManager sInstance;

    private CustomAlarmManager(Context context) {
        mAlarms = new HashMap<String, CustomAlarm>();
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    public static CustomAlarmManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new CustomAlarmManager(context);
        }
        return sInstance;
    }

    /**
     * 获取指定的Alarm
     *
     * @param moduleName 模块名，这里用这个变量创建另一个action字符串，最好能和这个父模块名相关，
     *                   这样不容易和其它Alarm的action重复。该模块名不能用“.”
     */
    public CustomAlarm getAlarm(String moduleName) {
        // Null or empty names get null instead of an alarm.
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        CustomAlarm alarm = null;
        // Lookup and insert share one lock on the map, so concurrent callers asking for the same
        // name get the same alarm.
        synchronized (mAlarms) {
            alarm = mAlarms.get(moduleName);
            if (null == alarm) {
                // The action joins the package name, the fixed middle part and the module name:
                // package a.b with module sync gives a.b.greendaemon.action.alarm.sync.
                alarm = new CustomAlarm(mContext, mContext.getPackageName() + ALARM_ACTION_MIDDLE + moduleName);
                mAlarms.put(moduleName, alarm);
            }
        }
        return alarm;
    }
}
