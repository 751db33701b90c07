/*
 * Computes alarm firing times and countdown text. calculateTimeSeries builds an ascending list of
 * Calendar firings for an alarm, and calculateNextTime returns the single next firing in
 * milliseconds; both take any pending nap time into account. getCountDown and displayCountDown
 * turn the next firing into remaining time and a colon-separated string through displayTime and
 * formatTime. mathAlarmByNow scans all stored alarms for one due now, which the service's receiver
 * uses when a broadcast carries no usable id.
 */
package com.snail.clock.utils;

import android.content.Context;

import com.snail.clock.Constant;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.utilsdk.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlarmtUtil {

    /**
     * Orders Calendars by epoch milliseconds, earliest first, for sorting firing lists.
     */
    private static Comparator<Calendar> ascTimeComparator = new Comparator<Calendar>() {
        @Override
        public int compare(Calendar o1, Calendar o2) {
            return o1.getTimeInMillis() <= o2.getTimeInMillis() ? -1 : 1;
        }
    };

    /**
     * 决定时间序列
     * 如果关闭则返回空列表
     *
     * @param maxCount
     * @return
     */
    public static List<Calendar> calculateTimeSeries(AlarmClock alarmClock, final int maxCount) {
        // An alarm that is off gets an empty list.
        List<Calendar> list = new ArrayList<>();
        if (!alarmClock.isOnOff()) {
            return list;
        }

        // Ninety days counted as 30-day months: 7,776,000,000 ms. This exceeds the int range, so
        // 1000 is cast to long first and every multiplication is done in long.
        final long threeMoth = (long) 1000 * 60 * 60 * 24 * 30 * 3;
        Calendar now = Calendar.getInstance();
        LogUtil.d("响铃:现在时间" + AlarmtUtil.calendar2String(now));

        //非一次性计算方式
        if (!RepeatCodeUtil.isOnce(alarmClock.getRepeat())) {
            Calendar tempCalendar = null;
            // The loop goes on until at least maxCount times are collected and the last examined
            // day lies at least 90 days ahead of now. With a small maxCount the 90-day rule
            // dominates, so a weekday-only alarm collects roughly 64 entries.
            while (list.size() < maxCount || timeMillisBefore(tempCalendar.getTimeInMillis(), threeMoth)) {
                if (tempCalendar == null) {
                    tempCalendar = Calendar.getInstance();
                    Calendar update = AlarmtUtil.newCalendarByTimeMillis(alarmClock.getUpDateTime());
                    LogUtil.d("响铃:设置时间" + AlarmtUtil.calendar2String(update));
                    // The walk starts on the alarm's update date, not on today, so the list can
                    // hold times before now.
                    tempCalendar.setTimeInMillis(alarmClock.getUpDateTime());
                    tempCalendar.set(Calendar.HOUR_OF_DAY, alarmClock.getHour());
                    tempCalendar.set(Calendar.MINUTE, alarmClock.getMinute());
                    tempCalendar.set(Calendar.SECOND, 0);
                    tempCalendar.set(Calendar.MILLISECOND, 0);
                } else {
                    // A new Calendar is made for each step because earlier ones are already stored
                    // in the list; mutating tempCalendar would change those entries.
                    Calendar calendar = newCalendarByTimeMillis(tempCalendar.getTimeInMillis());
                    //加一天
                    calendar.add(Calendar.DATE, 1);
                    tempCalendar = calendar;
                }
                int week = tempCalendar.get(Calendar.DAY_OF_WEEK);
                if (RepeatCodeUtil.hasDayOfWeek(alarmClock.getRepeat(), week)) {
                    list.add(tempCalendar);
                }
            }
        } else {//一次性计算方式
            // One-time alarm: today's date at the alarm's hour and minute, moved one day later if
            // that is earlier than the update time. For example, set at 22:00 for 07:00 gives
            // tomorrow 07:00; set at 06:00 for 07:00 gives today 07:00.
            Calendar calendar = Calendar.getInstance();
            Calendar update = newCalendarByTimeMillis(alarmClock.getUpDateTime());
            calendar.set(Calendar.HOUR_OF_DAY, alarmClock.getHour());
            calendar.set(Calendar.MINUTE, alarmClock.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            LogUtil.d("响铃:预测" + AlarmtUtil.calendar2String(calendar));
            LogUtil.d("响铃:设置时间" + AlarmtUtil.calendar2String(update));
            if (calendar.getTimeInMillis() < alarmClock.getUpDateTime()) {//很有可能是第二天的时间才是正确的时间
                LogUtil.d("响铃:在设置之前");
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                LogUtil.d("响铃:加一天" + AlarmtUtil.calendar2String(calendar));
            } else {
                LogUtil.d("响铃:在设置之后");
            }
            list.add(calendar);
        }

        // A pending nap is added as an extra firing; the sort then places it in time order among
        // the regular firings.
        if (alarmClock.getNapWakeupTime() > 0) {
            list.add(newCalendarByTimeMillis(alarmClock.getNapWakeupTime()));
        }
        Collections.sort(list, ascTimeComparator);
        return list;
    }


    /**
     * 算出下次响铃的时间
     *
     * @param alarmClock
     * @return
     */
    public static long calculateNextTime(AlarmClock alarmClock) {
        if (!alarmClock.isOnOff()) {
            return 0;
        }

        long nextTime;
        long napTime = alarmClock.getNapWakeupTime();
        long now = System.currentTimeMillis();
        // Today at the alarm's hour and minute. The repeat branch reuses this calendar and only
        // changes its weekday.
        Calendar calendar = newCalendarByTimeMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, alarmClock.getHour());
        calendar.set(Calendar.MINUTE, alarmClock.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        nextTime = calendar.getTimeInMillis();

        if (RepeatCodeUtil.isOnce(alarmClock.getRepeat())) {

            // With no nap (0) and today's time past, the result is tomorrow. Example with now
            // 08:00 and nap 08:05: an alarm at 07:00 gives 08:05, and one at 09:00 gives 08:05,
            // the earlier of the two. If today's time is ahead and the nap is past, today's time
            // stays.
            if (nextTime < now && napTime < now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                nextTime = calendar.getTimeInMillis();
            } else if (nextTime < now) {
                nextTime = napTime;
            } else if (napTime >= now) {
                nextTime = Math.min(napTime, nextTime);
            }
        } else {
            // Repeating: for each weekday in the repeat code (Calendar numbering, Sunday=1 to
            // Saturday=7), the calendar moves to that day of its current week, and the earliest
            // result wins. Example: now Wednesday 08:00, alarm 07:00 on Monday and Wednesday; both
            // are past, so they become next Monday and next Wednesday, and next Monday is
            // returned. If no weekday is set, the result stays 0.
            nextTime = 0L;
            for (int i = 1; i <= 7; i++) {
                int week = 0;
                switch (i) {
                    case 1:
                        week = RepeatCodeUtil.hasSunday(alarmClock.getRepeat()) ? 1 : 0;
                        break;
                    case 2:
                        week = RepeatCodeUtil.hasMonday(alarmClock.getRepeat()) ? 2 : 0;
                        break;
                    case 3:
                        week = RepeatCodeUtil.hasTuesday(alarmClock.getRepeat()) ? 3 : 0;
                        break;
                    case 4:
                        week = RepeatCodeUtil.hasWednesday(alarmClock.getRepeat()) ? 4 : 0;
                        break;
                    case 5:
                        week = RepeatCodeUtil.hasThursday(alarmClock.getRepeat()) ? 5 : 0;
                        break;
                    case 6:
                        week = RepeatCodeUtil.hasFriday(alarmClock.getRepeat()) ? 6 : 0;
                        break;
                    case 7:
                        week = RepeatCodeUtil.hasSaturday(alarmClock.getRepeat()) ? 7 : 0;
                        break;
                }
                //有效天
                if (week != 0) {
                    calendar.set(Calendar.DAY_OF_WEEK, week);
                    long tempTime = calendar.getTimeInMillis();
                    //应该加上一周的时间
                    if (tempTime <= now) {
                        // Adds exactly 604,800,000 ms, i.e. seven 24-hour days.
                        tempTime += 1000L * 60 * 60 * 24 * 7;
                    }
                    //最先响铃的那天
                    if (nextTime == 0) {
                        nextTime = tempTime;
                    } else {
                        nextTime = Math.min(tempTime, nextTime);
                    }
                    //如果是打瞌睡，则与最先响铃的时间那天对比，视其为正确的响铃时间
                    if (napTime > now) {
                        nextTime = Math.min(napTime, nextTime);
                    }
                }
            }
        }
        return nextTime;
    }

    /**
     * 获得距离目前的倒计时
     *
     * @param alarmClock
     * @return
     */
    public static long getCountDown(AlarmClock alarmClock) {
        // Remaining ms until calculateNextTime's result; 0 for an alarm that is off.
        long l;
        if (!alarmClock.isOnOff()) {
            l = 0;
        } else {
            long nextTime = AlarmtUtil.calculateNextTime(alarmClock);
            long now = System.currentTimeMillis();
            l = nextTime - now;
        }
        return l;
    }

    /**
     * 显示倒计时
     *
     * @param alarmClock
     * @param showHour
     * @param showMinute
     * @param showSeconds
     */
    public static String displayCountDown(AlarmClock alarmClock, boolean showHour, boolean showMinute, boolean showSeconds) {
        //间隔的毫秒数
        long ms = AlarmtUtil.getCountDown(alarmClock);
        return displayTime(showHour, showMinute, showSeconds, ms);
    }

    /**
     * 根据小时开关，分钟开关，秒开关处理毫秒，最后显示内容
     *
     * @param showHour    是否展示小时
     * @param showMinute  是否展示分钟
     * @param showSeconds 是否展示秒
     * @param ms          毫秒数
     * @return 返回的是显示用到的字符串
     */
    public static String displayTime(boolean showHour, boolean showMinute, boolean showSeconds, long ms) {
        final int ss = 1000;
        final int mm = ss * 60;
        final int hh = mm * 60;
        //不显示秒时，在毫秒数的基础上再加上一分钟
        if (!showSeconds) {
            ms += mm;
        }
        int remainHour = 0, remainMinute = 0, remainSs = 0;
        if (showHour) {
            // Hidden units stay 0, so their time rolls into the next smaller unit that is shown.
            // Example: 3,725,000 ms with hours hidden gives 62 minutes and 5 seconds, shown as
            // "62:05".
            remainHour = (int) (ms / hh);
        }
        if (showMinute) {
            remainMinute = (int) ((ms - remainHour * hh) / mm);
        }
        //always show seconds
        remainSs = (int) ((ms - remainHour * hh - remainMinute * mm) / ss);


        //组装
        short lenght = 0;

        if (showHour) {
            lenght++;
        }
        if (showMinute) {
            lenght++;
        }
        if (showSeconds) {
            lenght++;
        }

        // The number of shown units picks the format. When no unit is shown, the method falls
        // through to the empty string.
        if (lenght == 1) {
            if (showHour) {
                return formatTime(remainHour);
            } else if (showMinute) {
                return formatTime(remainMinute);
            } else if (showSeconds) {
                return formatTime(remainSs);
            }
        } else if (lenght == 2) {
            if (!showHour) {
                return formatTime(remainMinute, remainSs);
            } else if (!showMinute) {
                return formatTime(remainHour, remainSs);
            } else if (!showSeconds) {
                return formatTime(remainHour, remainMinute);
            }
        } else if (lenght == 3) {
            return formatTime(remainHour, remainMinute, remainSs);
        }
        return "";
    }

    /**
     * Joins up to five numbers with colons, each padded by addZero. Beyond five numbers only the
     * first five are used, and no numbers gives an empty string.
     */
    public static String formatTime(int... number) {
        return number.length == 0 ? "" : (number.length >= 5 ? (addZero(number[0]) + ":" + addZero(number[1])
                + ":" + addZero(number[2]) + ":" + addZero(number[3])
                + ":" + addZero(number[4]))
                : (number.length == 4 ? (addZero(number[0]) + ":" + addZero(number[1])
                + ":" + addZero(number[2]) + ":" + addZero(number[3]))
                : number.length == 3 ? addZero(number[0]) + ":" + addZero(number[1]) + ":" + addZero(number[2])
                : (number.length == 2 ? addZero(number[0]) + ":" + addZero(number[1])
                : (number.length == 1 ? addZero(number[0]) : ""))));
    }

    private static String addZero(int time) {
        // Pads one-character values with a leading zero: 7 becomes "07" and 12 stays "12". A
        // negative such as -5 is already two characters, so it stays "-5".
        return String.valueOf(time).length() == 1 ? "0" + time : String.valueOf(time);
    }

    public static String calendar2String(Calendar calendar) {
        // Calendar months are zero-based, hence the +1. No field is zero-padded, so seven o'clock
        // prints as 7:0:0.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" +
                calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
    }

    public static String calendarDM2String(Calendar calendar) {
        // Hour of day and minute only, unpadded: 7:05 prints as 7:5.
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    public static Date newDateByTimeMillis(long timeMillis) {
        Date date = new Date();
        date.setTime(timeMillis);
        return date;
    }

    public static Calendar newCalendarByTimeMillis(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    /**
     * 判断是否处于某个时间点之后
     *
     * @param timeMillis
     * @param offset
     * @return true 处于之后
     */
    public static boolean timeMillisAfter(long timeMillis, long offset) {
        // True when timeMillis is more than offset ms after now; a negative offset looks back in
        // time.
        return timeMillis > System.currentTimeMillis() + offset;
    }

    /**
     * 判断是否处于某个时间点之前
     *
     * @param timeMillis
     * @return
     */
    public static boolean timeMillisBefore(long timeMillis, long offset) {
        // True when timeMillis is earlier than now plus offset. calculateTimeSeries uses it with a
        // 90-day offset to decide whether to keep walking days.
        return timeMillis < System.currentTimeMillis() + offset;
    }

    /**
     * 根据当前时间配置闹钟
     *
     * @param context
     * @return
     */
    public static AlarmClock mathAlarmByNow(Context context) {
        // Collects the alarms that are on and whose mathTimeSeries within Constant.ALARM_OFFSET
        // gives a positive time. Each time goes into alarmTimes at the same index as its alarm.
        List<AlarmClock> maths = new ArrayList<>();
        List<Long> alarmTimes = new ArrayList<>();
        List<AlarmClock> alarmClocks = AlarmClockManager.sharedIntance().getAll();
        for (AlarmClock clock : alarmClocks) {
            if (clock != null && clock.isOnOff()) {
                long alarmTime = clock.mathTimeSeries(Constant.ALARM_OFFSET);
                if (alarmTime > 0) {
                    maths.add(clock);
                    alarmTimes.add(alarmTime);
                }
            }
        }

        AlarmClock clock;
        // None found gives null, and a single match is returned without checking wake-up records.
        // With several matches, the first one for which WakeupRecord.hasWakeup is false for its
        // due time is returned, or null if all have a record.
        if (maths.size() == 0) {
            clock = null;
        } else if (maths.size() == 1) {
            clock = maths.get(0);
        } else {
            for (int i = 0; i < maths.size(); i++) {
                clock = maths.get(i);
                if (!WakeupRecord.hasWakeup(clock, alarmTimes.get(i), context.getString(clock.mathRepeaNameResIds()))) {
                    return clock;
                }
            }
            clock = null;
        }
        return clock;
    }
}
