/*
 * Describes one alarm-ring outcome and reports it to analytics at most once, as judged by
 * WakeupRecordManager. The static staticsOnNoExit copies the id, update time and repeat code from
 * an AlarmClock, adds the given ring time, type name and result, and then runs the instance
 * sequence. That sequence checks the manager, sends events, and stores the record. hasWakeup fills
 * the same fields except result and only queries the manager.
 */
package com.snail.clock.bean;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.snail.clock.SnailAppliction;
import com.snail.clock.manager.WakeupRecordManager;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.LogUtil;

/**
 * 唤醒/超时记录
 */
public class WakeupRecord {

    public long dbId;

    /**
     * 闹钟id
     */
    public long alarmId;

    /**
     * 闹钟最后一次更新时间
     */
    public long alarmUpdateTime;
    /**
     * 闹钟app执行时间
     */
    public long wakeupTime;

    /**
     * 闹钟重复码
     */
    public int repeatCode;

    /**
     * 闹钟类型
     */
    public String repeatName;

    /**
     * 执行结果
     */
    public boolean result=false;


    @Override
    public String toString() {
        return "WakeupRecord:[" +
                "alarmId=" + alarmId +
                ",repeatName=" + repeatName +
                ",result=" + result +
                "]";
    }

    /**
     * 在不存在时,进行统计
     */
    private void staticsOnNoExit() {
        // WakeupRecordManager decides whether an equal record already exists; if it does, no event
        // is sent and nothing is stored.
        if (!WakeupRecordManager.sharedIntance().has(this)) {
            LogUtil.d("添加统计唤醒记录" + toString());

            // Both timestamps are converted from milliseconds through
            // AlarmtUtil.newDateByTimeMillis before being attached to the event.
            SnailStaticsAPI.sharedInstance().trackEvent("alarm_result")
                    .put("alarm_id", alarmId)
                    .put("alarm_update_time", AlarmtUtil.newDateByTimeMillis(alarmUpdateTime))
                    .put("wakeup_time", AlarmtUtil.newDateByTimeMillis(wakeupTime))
                    .put("repeat_code", repeatCode)
                    .put("repeat_name", repeatName)
                    .put("wakeup_result", result)
                    .commit();
            // The record is stored right after the first event is committed, so a repeated call
            // with equal values takes the else branch.
            WakeupRecordManager.sharedIntance().add(this);


            // The Firebase event carries only id, repeat code, type name and result; the two
            // timestamps go only to the SnailStaticsAPI event.
            Bundle bundle = new Bundle();
            bundle.putLong("alarm_id", alarmId);
            bundle.putInt("repeat_code", repeatCode);
            bundle.putString("repeat_name", repeatName);
            bundle.putBoolean("wakeup_result", result);
            FirebaseAnalytics.getInstance(SnailAppliction.applictionContext).logEvent("alarm_result", bundle);
        } else {
            LogUtil.d("已统计过，忽略：" + toString());
        }
    }

    /**
     * 根据激活的闹钟构建一个唤醒记录实体，若尚未记录过则进行统计并保存
     *
     * @param cur       激活的闹钟
     * @param alarmTime 闹钟执行时间
     * @param repeatName 闹钟类型
     * @param result    执行结果
     */
    public static WakeupRecord staticsOnNoExit(AlarmClock cur, long alarmTime, String repeatName, boolean result) {

        // The returned record is built and reported even when it was already counted, so callers
        // always get an instance back.
        WakeupRecord bean = new WakeupRecord();
        bean.alarmId = cur.getId();
        bean.alarmUpdateTime = cur.getUpDateTime();
        bean.wakeupTime = alarmTime;
        bean.repeatCode = cur.getRepeat();
        bean.repeatName = repeatName;
        bean.result = result;
        bean.staticsOnNoExit();
        return bean;
    }

    /**
     * Builds its query from the same values the static staticsOnNoExit uses, with result left at
     * its default false, and then asks the manager.
     */
    public static boolean hasWakeup(AlarmClock cur, long alarmTime, String repeatName) {
        WakeupRecord bean = new WakeupRecord();
        bean.alarmId = cur.getId();
        bean.alarmUpdateTime = cur.getUpDateTime();
        bean.wakeupTime = alarmTime;
        bean.repeatCode = cur.getRepeat();
        bean.repeatName = repeatName;
        return WakeupRecordManager.sharedIntance().has(bean);
    }

}
