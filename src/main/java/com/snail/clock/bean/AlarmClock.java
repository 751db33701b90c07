/*
 * Holds one alarm's settings: time, repeat code, unlock mode, ring, volume, shock and gradient
 * flags, nap data, timestamps and on/off. It also moves those settings across Android Parcels. The
 * time-series methods ask AlarmtUtil for computed ring times and filter them against the current
 * clock: upcoming ones for a preview, past ones, or the first one within a tolerance of now. The
 * repeat code is read through RepeatCodeUtil to pick a display string resource. The database id
 * combined with a ring time yields a request code.
 */
package com.snail.clock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.utilsdk.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟
 *
 */

public class AlarmClock implements Parcelable {
    /**
     * Passed as the size argument to AlarmtUtil.calculateTimeSeries in all three series methods,
     * and also used as the cap on the preview list.
     */
    private static final int TIME_SERIES_MAX_SIZE = 30;
    /**
     * Takes part in same() and in buildAlarClockRequestCode, and is the first value written to and
     * read from a Parcel.
     */
    private int dbId;
    private int hour;
    private int minute;
    private int repeat;
    private int unLockMode;

    private String name;
    private String ringName;
    private String ringUrl;

    private int ringPager;

    private float volume;
    private boolean isShock;
    private boolean isGradient;

    private int napInterval;

    //小睡唤醒时间
    private long napWakeupTime;

    private long creatTime;
    private long upDateTime;

    private boolean onOff;

    public AlarmClock(int hour, int minute, int repeat, int unLockMode, String name, String ringName, String ringUrl, int ringPager, float volume, boolean shock, boolean gradient,
                      int napInterval, long napWakeupTime, long creatTime, long upDateTime, boolean onOff) {
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.unLockMode = unLockMode;
        this.name = name;
        this.ringName = ringName;
        this.ringUrl = ringUrl;
        this.ringPager = ringPager;
        this.volume = volume;
        isShock = shock;
        isGradient = gradient;
        this.napInterval = napInterval;
        this.napWakeupTime = napWakeupTime;
        this.creatTime = creatTime;
        this.upDateTime = upDateTime;

        this.onOff = onOff;
    }

    /**
     * Stamps creation and update time from a single clock reading, so a fresh alarm starts with
     * both values equal.
     */
    public AlarmClock() {
        super();
        creatTime = System.currentTimeMillis();
        upDateTime = creatTime;
    }

    /**
     * 重复类型名称资源，顺序对应 {@link #mathRepeaNameResIds()} 中的下标
     */
    private int[] repeaNameResIds = new int[]{
            R.string.once,
            R.string.everyday,
            R.string.weekend,
            R.string.working_day
    };

    public void setId(int _id) {
        dbId = _id;
    }

    public int getId() {
        return dbId;
    }

    public int getNapInterval() {
        return napInterval;
    }

    public void setNapInterval(int interval) {
        this.napInterval = interval;
    }

    public long getNapWakeupTime() {
        return napWakeupTime;
    }

    public void setNapWakeupTime(long napWakeupTime) {
        this.napWakeupTime = napWakeupTime;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getUnLockMode() {
        return unLockMode;
    }

    public void setUnLockMode(int unLockMode) {
        this.unLockMode = unLockMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isShock() {
        return isShock;
    }

    public void setShock(boolean shock) {
        isShock = shock;
    }

    public boolean isGradient() {
        return isGradient;
    }

    public void setGradient(boolean gradient) {
        isGradient = gradient;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public long getUpDateTime() {
        return upDateTime;
    }

    public void setUpDateTime(long upDateTime) {
        this.upDateTime = upDateTime;
    }

    /**
     * The checks run in a fixed order, so a repeat code that satisfies more than one predicate
     * gets the first match's string. A code matching none falls back to the same "once" resource
     * as index 0.
     */
    public int mathRepeaNameResIds() {
        if (RepeatCodeUtil.isOnce(repeat)) {
            return repeaNameResIds[0];
        }
        if (RepeatCodeUtil.isEveryday(repeat)) {
            return repeaNameResIds[1];
        }

        if (RepeatCodeUtil.isWeekend(repeat)) {
            return repeaNameResIds[2];
        }

        if (RepeatCodeUtil.isWorkDay(repeat)) {
            return repeaNameResIds[3];
        }

        return repeaNameResIds[0];
    }

    /**
     * Copies all seventeen stored fields, including dbId and both timestamps, so afterwards
     * same(clock) is true. The String fields end up shared by reference.
     */
    public void copyBy(AlarmClock clock) {
        dbId = clock.dbId;
        hour = clock.hour;
        minute = clock.minute;
        repeat = clock.repeat;
        unLockMode = clock.unLockMode;
        name = clock.name;
        ringName = clock.ringName;
        ringUrl = clock.ringUrl;
        ringPager = clock.ringPager;
        volume = clock.volume;
        isShock = clock.isShock;
        isGradient = clock.isGradient;
        napInterval = clock.napInterval;
        napWakeupTime = clock.napWakeupTime;
        creatTime = clock.creatTime;
        upDateTime = clock.upDateTime;
        onOff = clock.onOff;
    }

    /**
     * Refreshes only the update time; creatTime stays as it was.
     */
    public void refreshUpDateTime() {
        setUpDateTime(System.currentTimeMillis());
    }

    /**
     * Covers hours 6 through 19, and isNight is its exact complement for hours 0 to 23. For
     * example, hour 6 counts as day and hour 20 counts as night.
     */
    public boolean isDay() {
        return hour >= 6 && hour < 20;
    }

    public boolean isNight() {
        return hour >= 20 || hour < 6;
    }

    /**
     * 仅从hour {@link #hour},minute {@link #minute},repeat{@link #repeat},dbid{@link #dbId}而言
     * 是否和给定的闹钟相同
     */
    public boolean same(AlarmClock alarmClock) {
        // Name, ring, volume, flags and on/off are not compared, so two alarms that differ only
        // there count as the same.
        return alarmClock.dbId == dbId && alarmClock.hour == hour && alarmClock.minute == minute && alarmClock.repeat == repeat;
    }

    public int buildAlarClockRequestCode(long timeSeries) {
        // Joins the decimal strings before hashing. For example, dbId 5 and timeSeries 1200 hash
        // the string "51200", so the same alarm and ring time always give the same code.
        return (dbId + "" + timeSeries).hashCode();
    }

    public List<Calendar> getPreViewTimeSeries() {
        List<Calendar> preList = new ArrayList<>();
        List<Calendar> timeSeries = AlarmtUtil.calculateTimeSeries(this, AlarmClock.TIME_SERIES_MAX_SIZE);
        long now = System.currentTimeMillis();
        for (Calendar calendar : timeSeries) {
            // Keeps only strictly future times; a time exactly equal to now lands in neither this
            // list nor getAgoTimeSeries.
            if (calendar.getTimeInMillis() > now) {
                // The break stops the scan once the list holds TIME_SERIES_MAX_SIZE entries, even
                // if later future times remain.
                if (preList.size() < AlarmClock.TIME_SERIES_MAX_SIZE) {
                    preList.add(calendar);
                } else {
                    break;
                }
            }
        }
        return preList;
    }

    public List<Calendar> getAgoTimeSeries() {
        List<Calendar> agoList = new ArrayList<>();
        List<Calendar> timeSeries = AlarmtUtil.calculateTimeSeries(this, AlarmClock.TIME_SERIES_MAX_SIZE);
        long now = System.currentTimeMillis();
        for (Calendar calendar : timeSeries) {
            // Keeps strictly past times with no cap, in the order the series was returned.
            if (calendar.getTimeInMillis() < now) {
                agoList.add(calendar);
            }
        }
        return agoList;
    }

    /**
     * @param threshold 时间阈值
     * @return 返回小于时间阈值 threshold 的闹钟执行时间，如果没有则返回0.
     */
    public long mathTimeSeries(long threshold) {
        List<Calendar> timeSeries = AlarmtUtil.calculateTimeSeries(this, AlarmClock.TIME_SERIES_MAX_SIZE);


        // A single clock reading serves both the comparison and the log lines, so every log
        // message in one call shows the same "now".
        Calendar nowC = Calendar.getInstance();
        long now = nowC.getTimeInMillis();

        for (Calendar calendar : timeSeries) {
            // Math.abs makes the window two-sided. With threshold 60000, a ring time 30 seconds
            // before or after now both match. The first match in series order is returned, and the
            // loop stops there.
            if (Math.abs(calendar.getTimeInMillis() - now) < threshold) {
                LogUtil.d("Math：该响:" + AlarmtUtil.calendar2String(calendar) + "，现在:" + AlarmtUtil.calendar2String(nowC));
                return calendar.getTimeInMillis();
            } else {
                LogUtil.d("NoMath：该响:" + AlarmtUtil.calendar2String(calendar) + "，现在:" + AlarmtUtil.calendar2String(nowC));
            }
        }
        // A return of 0 means no computed time fell inside the window, so callers must treat 0 as
        // "no match" rather than as a time.
        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the private Parcel constructor field
        // for field; adding or moving a field in only one place shifts every later value.
        out.writeInt(dbId);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(repeat);
        out.writeInt(unLockMode);
        out.writeString(name);
        out.writeString(ringName);
        out.writeString(ringUrl);
        out.writeInt(ringPager);
        out.writeFloat(volume);
        // Booleans travel as one byte, 1 or 0, and are read back as nonzero.
        out.writeByte((byte) (isShock ? 1 : 0));
        out.writeByte((byte) (isGradient ? 1 : 0));
        out.writeInt(napInterval);
        out.writeLong(napWakeupTime);
        out.writeLong(creatTime);
        out.writeLong(upDateTime);
        out.writeByte((byte) (onOff ? 1 : 0));
    }

    /**
     * Parcelable looks this static field up by name to rebuild instances; createFromParcel
     * delegates to the private constructor below.
     */
    public static final Parcelable.Creator<AlarmClock> CREATOR = new Parcelable
            .Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    /**
     * 从Parcel还原
     */
    private AlarmClock(Parcel in) {
        creatTime = System.currentTimeMillis();
        upDateTime = creatTime;
        // Reads follow exactly the sequence written by writeToParcel, from dbId through onOff.
        dbId = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        repeat = in.readInt();
        unLockMode = in.readInt();
        name = in.readString();
        ringName = in.readString();
        ringUrl = in.readString();
        ringPager = in.readInt();
        volume = in.readFloat();
        isShock = in.readByte() != 0;
        isGradient = in.readByte() != 0;
        napInterval = in.readInt();
        napWakeupTime = in.readLong();
        creatTime = in.readLong();
        upDateTime = in.readLong();
        onOff = in.readByte() != 0;
    }
}
