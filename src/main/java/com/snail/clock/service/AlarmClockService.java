/*
 * Keeps the app's alarms scheduled with the system AlarmManager and reacts when they fire. On
 * creation it registers an inner receiver for the alarm and close-nap actions, then schedules
 * system alarms for every stored alarm that is on, through updateSystemAlarm. When a scheduled
 * broadcast arrives, the receiver re-reads the alarm from AlarmClockManager, checks that it is
 * still on and matches, and opens the on-time activity; a close-nap broadcast cancels that alarm's
 * nap instead. Static helpers start the service, or send it a review command that records past
 * firings at most once per 30 seconds.
 */
package com.snail.clock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.snail.clock.Constant;
import com.snail.clock.activity.AlarmClockOntimeActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.utilsdk.LogUtil;

import java.util.Calendar;
import java.util.List;

public class AlarmClockService extends Service {

    /**
     * 系统闹钟广播
     */
    private static final String ACTION_SYSTEM_ALARM = "com.snail.system_alarm";
    /**
     * 用户关闭打瞌睡
     */
    public static final String ACTION_ALARM_COLSE_NAP = "com.snail_alarm_colse_nap";
    /**
     * 指令
     */
    private static final String COMMAND = "command";
    /**
     * 复审系统休眠时间值
     */
    private static final String ACTION_REVIEW_ALARM_RESULT = "com.snail.review_alarm_result";
    /**
     * 闹铃数据
     */
    public static final String ALARM_CLOCK_DATA = "alarm_clock_data";
    /**
     * 根据ID找出闹钟
     */
    public static final String ALARM_CLOCK_ID = "alarm_clock_id";

    /**
     * Registered in onCreate and unregistered in onDestroy; being registered at runtime, it
     * handles scheduled alarm broadcasts only while this service is alive.
     */
    private AlarmClockReceiver mReceiver;
    /**
     * 复审时间
     */
    private long reviewAlarmTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new AlarmClockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SYSTEM_ALARM);
        filter.addAction(ACTION_ALARM_COLSE_NAP);
        registerReceiver(mReceiver, filter);
        LogUtil.d("onCreate");
        // Reschedules all stored alarms each time the service is created. When a request code and
        // intent match an existing PendingIntent, FLAG_UPDATE_CURRENT reuses it, so the alarm is
        // replaced rather than added twice.
        updateSystemAlarm(this, AlarmClockManager.sharedIntance().getAll());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the command extra, such as the one from startService, only keeps the
        // service running. A restart after a kill can pass a null intent, which this check
        // absorbs.
        if (intent != null && intent.hasExtra(COMMAND)) {
            String command = intent.getStringExtra(COMMAND);
            if (!TextUtils.isEmpty(command) && command.equals(ACTION_REVIEW_ALARM_RESULT)) {
                reviewAlarms();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // re-runs onCreate and its rescheduling.
        return START_STICKY;
    }

    /**
     * 复审闹钟到点但是没有响的闹钟，这肯定是手机系统休眠了
     */
    private void reviewAlarms() {
        //需要再30秒后再复审
        if (System.currentTimeMillis() - reviewAlarmTime >= 30 * 1000) {
            // Throttle example: a review that runs at 10:00:00 sets the stamp; a request at
            // 10:00:20 is ignored (20 s < 30 s) and one at 10:00:31 runs. Each past firing time
            // from getAgoTimeSeries is passed to WakeupRecord.staticsOnNoExit, together with the
            // alarm's repeat label string.
            AlarmClockManager am = AlarmClockManager.sharedIntance();
            List<AlarmClock> all = am.getAll();
            for (AlarmClock alarmClock : all) {
                List<Calendar> timeSeries = alarmClock.getAgoTimeSeries();
                if (timeSeries != null && timeSeries.size() > 0) {
                    for (Calendar timeSery : timeSeries) {
                        WakeupRecord.staticsOnNoExit(alarmClock, timeSery.getTimeInMillis(), getString(alarmClock.mathRepeaNameResIds()), false);
                    }
                }

            }
            // The stamp is set only when a review actually ran, so ignored requests never push the
            // next allowed review later.
            this.reviewAlarmTime = System.currentTimeMillis();
        }
    }

    private void stopSelfSafely() {
        stopSelf();
    }

    /**
     * Starting the service also creates it when needed, so onCreate's rescheduling runs before the
     * review. Any Throwable from the start is caught and logged, not rethrown.
     */
    public static void reviewAlarmResult(Context context) {

        if (context != null) {
            Intent intent = new Intent(context, AlarmClockService.class);
            intent.putExtra(COMMAND, ACTION_REVIEW_ALARM_RESULT);
            try {
                context.startService(intent);
            } catch (Throwable thr) {
                LogUtil.d("startService exception" + thr);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Explicit start with no command, so onStartCommand only keeps the service sticky; start
     * failures are logged and swallowed.
     */
    public static void startService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AlarmClockService.class);
            intent.setPackage(context.getPackageName());
            try {
                context.startService(intent);
            } catch (Throwable thr) {
                LogUtil.d("startService exception" + thr);
            }
        }
    }

    public static void stopService(Context context, long delayMillis) {

        LogUtil.d("发送终止服务的广播");
    }

    /**
     * Returns true when some running app process has exactly the package name, i.e. the app's
     * default process. This says nothing about whether this service itself is running.
     */
    public static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        boolean isRunning = false;
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(context.getPackageName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /*------------------------------------------------------ 设置闹铃 ---------------------------------------------*/

    /**
     * 更新系统闹钟
     *
     * @param context
     * @param list
     */
    public static void updateSystemAlarm(Context context, List<AlarmClock> list) {
        // A null or empty list schedules nothing.
        if (list != null && list.size() != 0) {
            for (AlarmClock alarmClock : list) {
                updateSystemAlarm(context, alarmClock);
            }
        }
    }

    /**
     * 更新单个系统闹钟
     *
     * @param context
     * @param alarmClock
     */
    public static void updateSystemAlarm(Context context, AlarmClock alarmClock) {
        // Switched-off alarms schedule nothing here.
        if (alarmClock.isOnOff()) {
            // One system alarm is set per preview time. Its request code is built from the alarm
            // and that time, so different upcoming firings can be held by separate PendingIntents.
            List<Calendar> preList = alarmClock.getPreViewTimeSeries();
            for (Calendar calendar : preList) {
                Intent intent = new Intent(ACTION_SYSTEM_ALARM);
                // Both the parcel and the plain id are attached, so the receiver can still find
                // the alarm by id when the parcel is missing or has no positive id.
                intent.putExtra(ALARM_CLOCK_DATA, alarmClock);
                intent.putExtra(ALARM_CLOCK_ID, alarmClock.getId());
                intent.setPackage(context.getPackageName());
                long nextTime = calendar.getTimeInMillis();
                PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.buildAlarClockRequestCode(nextTime),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // setExact exists from API 19. From that level a plain set may be batched or
                // deferred by the system, so exact firing needs setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
                }

                if (LogUtil.isLog()) {
                    LogUtil.d("系统闹钟：注册[code:" + alarmClock.buildAlarClockRequestCode(nextTime) + ",响起：" + AlarmtUtil.calendar2String(calendar) + "PI:" +
                            (pi == null ? "null" : "不空"));
                }
            }

        }
    }

    /******************************************************* 广播 ***********************************************************/

    /**
     * 系统闹钟广播接收器
     */
    class AlarmClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lookup order for the fired alarm: the id inside the parcel, then the separate id
            // extra, then, if neither is positive, AlarmtUtil.mathAlarmByNow, which picks an alarm
            // that is due now.
            String action = intent.getAction();
            if (intent != null && !TextUtils.isEmpty(action)
                    && ACTION_SYSTEM_ALARM.equals(action)) {
                LogUtil.d("系统闹钟：收到广播：" + intent.getAction());
                AlarmClock alarmClock = intent.getParcelableExtra(ALARM_CLOCK_DATA);
                int id = intent.getIntExtra(ALARM_CLOCK_ID, -1);

                AlarmClock newAlarm = null;
                if (alarmClock != null && alarmClock.getId() > 0) {
                    newAlarm = AlarmClockManager.sharedIntance().get(alarmClock.getId());
                } else if (id > 0) {
                    newAlarm = AlarmClockManager.sharedIntance().get(id);
                } else {
                    newAlarm = AlarmtUtil.mathAlarmByNow(context);
                }

                LogUtil.d("系统闹钟：找出对应的闹钟：" + (newAlarm == null ? "null" : newAlarm.getId()));
                // The stored copy must still be on and, when a parcel arrived, equal to it by
                // same(). Otherwise the broadcast is only logged and nothing rings.
                if (newAlarm != null && newAlarm.isOnOff()
                        && (alarmClock == null || newAlarm.same(alarmClock))) {
                    // mathTimeSeries with Constant.ALARM_OFFSET yields the matching firing time,
                    // or a value <= 0 when none is close enough. Only a positive time opens the
                    // activity, and that time is passed on to it.
                    long alarmTime = newAlarm.mathTimeSeries(Constant.ALARM_OFFSET);
                    if (alarmTime <= 0) {
                        LogUtil.d("系统闹钟：找不到误差在8秒内的准确闹钟");
                    } else {
                        LogUtil.d("系统闹钟：响起...........");
                        AlarmClockOntimeActivity.startAlarmClock(context, newAlarm, alarmTime, false);
                    }
                } else {
                    LogUtil.d("系统闹钟：匹配：" + (newAlarm == null ? "null" : (newAlarm.same(alarmClock) ? "相同" : "不同")));
                }
            } else if (intent != null && !TextUtils.isEmpty(action)
                    && ACTION_ALARM_COLSE_NAP.equals(action)) {
                //取消打瞌睡
                AlarmClock alarmClock = intent.getParcelableExtra(ALARM_CLOCK_DATA);
                // Unlike the alarm branch, there is no fallback here: without a positive id
                // nothing is looked up. cancelNap runs only when a nap time is set.
                int id = intent.getIntExtra(ALARM_CLOCK_ID, -1);
                AlarmClock newAlarm = null;
                if (alarmClock != null && alarmClock.getId() > 0) {
                    newAlarm = AlarmClockManager.sharedIntance().get(alarmClock.getId());
                } else if (id > 0) {
                    newAlarm = AlarmClockManager.sharedIntance().get(id);
                }

                if (newAlarm != null && newAlarm.getNapWakeupTime() != 0) {
                    AlarmClockManager.sharedIntance().cancelNap(newAlarm);
                }
            }
        }
    }
}
