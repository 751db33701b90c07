/*
 * A named event that measures elapsed time with a TimerRecorder. timerBegin stamps the start, and
 * onPuse and onResume add up running time between them. timerEnd writes the duration and a
 * timestamp, saves the JSON through TackManager, unregisters the timer from SnailStaticsAPI and
 * calls flushAuto. With timerAppBackGround left true, the app background and foreground callbacks
 * do nothing and the clock keeps running; with false, they pause and resume it.
 */
package com.snail.statics.event;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.TimerRecorder;
import com.snail.statics.sLog;
import com.snail.statics.tack.TackManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventTimer extends EventBuild {


    /**
     * Counts in milliseconds. timerReStart replaces this instance, so anyone holding the result of
     * getTimerRecorder keeps the old one.
     */
    private TimerRecorder recorder = new TimerRecorder(TimeUnit.MILLISECONDS);
    private boolean timerAppBackGround = true;


    public EventTimer(String event) {
        super(event);
    }

    @Override
    public EventTimer put(String name, Number pro) {

        super.put(name, pro);

        return this;
    }

    @Override
    public EventTimer put(String name, String pro) {
        super.put(name, pro);

        return this;
    }

    @Override
    public EventTimer put(String name, Boolean pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public EventTimer put(String name, Date pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public EventTimer put(JSONObject stats) {
        super.put(stats);
        return this;
    }

    public EventTimer timerBegin() {
        recorder.setStartTime(System.currentTimeMillis());
        return this;
    }

    /**
     * 重新计时
     */
    public EventTimer timerReStart() {
        // Drops all time counted so far; only timerBegin or onResume stamps a new start.
        recorder = new TimerRecorder(TimeUnit.MILLISECONDS);
        return this;
    }

    public void onResume() {

        recorder.setStartTime(System.currentTimeMillis());
        sLog.d("计时器" + eventName + "恢复");
    }


    public void onPuse() {
        sLog.d("计时器" + eventName + "暂停");
        // Adds time since the last start and moves the start to now, so a second pause right away
        // adds almost nothing.
        long time = System.currentTimeMillis() - recorder.getStartTime();
        recorder.appendOffsetDuration(time);
        recorder.setStartTime(System.currentTimeMillis());
    }

    public void appEnterBackground() {
        if (!timerAppBackGround) {
            onPuse();
        }
    }

    public void appBecomeActive() {

        if (!timerAppBackGround) {
            onResume();
        }
    }


    public TimerRecorder getTimerRecorder() {
        return recorder;
    }

    public long duration() {
        String stime = recorder.duration();
        // The duration string is parsed and cut toward zero, so 1234.7 becomes 1234; a string that
        // is not a number throws NumberFormatException.
        float time = Float.parseFloat(stime);
        return (long) (time);
    }

    public void timerEnd() {
        // Stored as a Number, unlike EventActivityTimer, which stores the duration as a String.
        put("event_duration", duration());
        put("event_timestamp", new Date());

        TackManager.shareIntance().save2db(buildJson());
        SnailStaticsAPI.sharedInstance().removeTimer(EventTimer.this);
        TackManager.shareIntance().flushAuto();

    }

    @Override
    public JSONObject buildJson() {

        return super.buildJson();
    }


    public EventTimer timerAppBackGround(boolean is) {
        this.timerAppBackGround = is;
        return this;
    }

    public boolean isTimerAppBackGround() {

        return timerAppBackGround;
    }

}
