/*
 * Measures how long one Activity instance lives and how long it is in the foreground, and reports
 * it as an activity_monitor event. The lifecycle calls need a fixed order. onCreate records the
 * create time and makes the TimerRecorder; onResume and onPause then add up foreground time;
 * onDestroy writes names, times and duration into the stats and saves them through TackManager.
 * The timer exists only after onCreate, so the other three need it to have run first.
 */
package com.snail.statics.event;

import android.app.Activity;

import com.snail.statics.TimerRecorder;
import com.snail.statics.tack.TackManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventActivityTimer extends EventBuild {
    private static final String ENVNT_NAME = "activity_monitor";

    protected Date createTime;
    protected String activityName;
    protected String canonicalName;
    protected Date destroyedTime;

    private int mHashCode;
    private String processName;

    private TimerRecorder timer;

    public EventActivityTimer(Activity activity) {
        super(ENVNT_NAME);

        // Keeps only the hash code, not the Activity, so match(int) can later find the tracker for
        // the same instance.
        mHashCode = activity.hashCode();
        activityName = activity.getClass().getSimpleName();
        canonicalName = activity.getClass().getCanonicalName();
    }

    /**
     * 因为是计时的事件，所以Number类型的属性，只支持Integer、Double、Float、Long、Short、Byte。
     * 否则打印异常并忽略该属性
     */
    @Override
    public EventActivityTimer put(String key, Number value) {
        if ((value instanceof Integer) || (value instanceof Double) || (value instanceof Float) || (value instanceof Long) || (value instanceof Short)
                || (value instanceof Byte)) {
            super.put(key, value);
        } else {
            new NumberFormatException("Number:" + value + "not support,[Integer,Double,Float,Long,ShortByte]").printStackTrace();
        }

        return this;
    }

    @Override
    public EventActivityTimer put(String key, String value) {
        super.put(key, value);
        return this;
    }

    @Override
    public EventActivityTimer put(String key, Boolean value) {
        super.put(key, value);
        return this;
    }

    @Override
    public EventActivityTimer put(String key, Date value) {
        super.put(key, value);
        return this;
    }

    @Override
    public EventActivityTimer put(JSONObject jsonObject) {
        super.put(jsonObject);
        return this;
    }

    public EventActivityTimer onCreate() {
        createTime = new Date();
        timer = new TimerRecorder(TimeUnit.MILLISECONDS);
        return this;
    }

    public void onResume() {
        timer.setStartTime(System.currentTimeMillis());
    }

    public void onPause() {
        // Example: resumed at 1,000 and paused at 4,500, so 3,500 ms is added; the start is then
        // reset to now.
        long appendTime = System.currentTimeMillis() - timer.getStartTime();
        timer.appendOffsetDuration(appendTime);
        timer.setStartTime(System.currentTimeMillis());
    }

    public void onDestroy() {
        // This overwrites any value given earlier through setDestroyedTime, while a createTime
        // from setCreateTime is kept.
        destroyedTime = new Date();
        put("event_timestamp", new Date());
        put("process_name", processName);
        put("activity_name", activityName);
        put("canonical_name", canonicalName);
        put("activity_create_time", createTime);
        put("activity_destroyed_time", destroyedTime);
        // The recorder's duration string is stored as a String property, not as a number.
        String duration = timer.duration();
        put("event_duration", duration);
        TackManager.shareIntance().save2db(buildJson());
        // Unlike Event and EventTimer, this does not unregister itself from SnailStaticsAPI.
        TackManager.shareIntance().flushAuto();
    }

    @Override
    public JSONObject buildJson() {
        return super.buildJson();
    }

    public EventActivityTimer setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public EventActivityTimer setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public EventActivityTimer setDestroyedTime(Date destroyedTime) {
        this.destroyedTime = destroyedTime;
        return this;
    }

    public boolean match(int hashcode) {
        return mHashCode == hashcode;
    }


}
