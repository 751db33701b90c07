/*
 * Measures time since a start point taken at construction or set with setStartTime, plus an offset
 * that can be added to, and reports it as text in the chosen TimeUnit.
 */
package com.snail.statics;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimerRecorder{

    private long mStartTime;
    private final TimeUnit mTimeUnit;
    private long mOffsetDuration;

    public TimerRecorder(TimeUnit mTimeUnit) {
        mStartTime = System.currentTimeMillis();
        this.mTimeUnit = mTimeUnit;
        mOffsetDuration=0;
    }

    public String duration() {
        // For example, a start 90,000 ms ago with no offset gives "90.000" in SECONDS and "1.500"
        // in MINUTES. Units not listed stay in milliseconds.
        float duration = System.currentTimeMillis() - mStartTime + mOffsetDuration;
        try {
            if (mTimeUnit == TimeUnit.MILLISECONDS) {
                // already in milliseconds
            } else if (mTimeUnit == TimeUnit.SECONDS) {
                duration = duration / 1000.0F;
            } else if (mTimeUnit == TimeUnit.MINUTES) {
                duration = duration / 1000.0F / 60.0F;
            } else if (mTimeUnit == TimeUnit.HOURS) {
                duration = duration / 1000.0F / 60.0F / 60.0F;
            }
        // A start time set in the future can make the result negative; it is then reported as "0".
        if (duration<0) return String.valueOf(0);
        // A fixed locale keeps the decimal point as '.' whatever the device locale is.
        return String.format(Locale.CHINA,"%.3f",duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(0);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getOffsetDuration() {
        return mOffsetDuration;
    }

    /**
     * Offsets add up across calls, and negative values shorten the reported duration.
     */
    public void appendOffsetDuration(long offsetDuration){
        this.mOffsetDuration += offsetDuration;
    }
}
