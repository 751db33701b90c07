/*
 * Encodes a weekly repeat set as a bit mask with one bit per day, Sunday in bit 0 through Saturday
 * in bit 6, and answers questions about such masks. A mask of 0 means the alarm fires once, and
 * all seven bits (127) mean every day. The calculate methods build masks by OR-ing in one day at a
 * time.
 */
package com.snail.clock.utils;

import android.support.annotation.IntRange;

public class RepeatCodeUtil {
    /**
     * Bit order follows Calendar.DAY_OF_WEEK minus one, which hasDayOfWeek relies on: Sunday 1
     * maps to 1 << 0 and Saturday 7 to 1 << 6.
     */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 1 << 1;
    public static final int TUESDAY = 1 << 2;
    public static final int WEDNESDAY = 1 << 3;
    public static final int THURSDAY = 1 << 4;
    public static final int FRIDAY = 1 << 5;
    public static final int SATURDAY = 1 << 6;

    /**
     * 判断是否只提醒一次
     */
    public static boolean isOnce(int action) {
        return action == 0;
    }

    /**
     * 判断是否是每一天.
     */
    public static boolean isEveryday(int action) {
        // Only bits 0 to 6 are tested, so 127 is every day, while 62 (Monday to Friday) is not.
        return hasSunday(action) && hasSaturday(action) && hasMonday(action) && hasThursday(action)
                && hasTuesday(action) && hasWednesday(action) && hasFriday(action);
    }

    /**
     * 判断是否是周末.
     */
    public static boolean isWeekend(int action) {
        // True when Saturday or Sunday is set and no weekday is, so Saturday alone (64) or both
        // weekend days (65) count as weekend.
        return (hasSunday(action) || hasSaturday(action)) && !hasMonday(action) && !hasThursday(action)
                && !hasTuesday(action) && !hasWednesday(action) && !hasFriday(action);
    }

    /**
     * 是否为自定义重复(非单次、非每天、非周末)
     */
    public static boolean isWorkDay(int action) {
        // Any other non-zero mask lands here, for example the Monday to Friday mask 62, or Monday
        // plus Saturday, 66.
        return !isOnce(action) && !isEveryday(action) && !isWeekend(action);
    }

    /**
     * 是否包括周日
     */
    public static boolean hasSunday(int action) {
        return (action & SUNDAY) != 0;
    }

    /**
     * 是否包括周六
     */
    public static boolean hasSaturday(int action) {
        return (action & SATURDAY) != 0;
    }

    /**
     * 是否周一
     */
    public static boolean hasMonday(int action) {
        return (action & MONDAY) != 0;
    }


    /**
     * 是否周4
     */
    public static boolean hasThursday(int action) {
        return (action & THURSDAY) != 0;
    }

    /**
     * 是否周2
     */
    public static boolean hasTuesday(int action) {
        return (action & TUESDAY) != 0;
    }

    /**
     * 是否周3
     */
    public static boolean hasWednesday(int action) {
        return (action & WEDNESDAY) != 0;
    }

    /**
     * 是否周5
     */
    public static boolean hasFriday(int action) {
        return (action & FRIDAY) != 0;
    }

    /**
     * dayOfWeek uses Calendar.DAY_OF_WEEK numbering, 1 = Sunday to 7 = Saturday; a value outside 1
     * to 7 matches no case and returns false.
     */
    public static boolean hasDayOfWeek(int action, @IntRange(from = 1, to = 7) int dayOfWeek) {
        boolean result = false;
        switch (dayOfWeek) {
            case 1:
                result = RepeatCodeUtil.hasSunday(action);
                break;
            case 2:
                result = RepeatCodeUtil.hasMonday(action);
                break;
            case 3:
                result = RepeatCodeUtil.hasTuesday(action);
                break;
            case 4:
                result = RepeatCodeUtil.hasWednesday(action);
                break;
            case 5:
                result = RepeatCodeUtil.hasThursday(action);
                break;
            case 6:
                result = RepeatCodeUtil.hasFriday(action);
                break;
            case 7:
                result = RepeatCodeUtil.hasSaturday(action);
                break;
        }
        return result;
    }

    /**
     * 计算重复码.
     */
    public static int calculateRepeatCodeSunday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        // Only ever sets the bit: passing false returns the old code unchanged and never clears a
        // day already set; for example, (true, 2) gives 3.
        repeatCode = (action ? RepeatCodeUtil.SUNDAY : 0) | repeatCode;
        return repeatCode;
    }

    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeMonday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        repeatCode = (action ? RepeatCodeUtil.MONDAY : 0) | repeatCode;
        return repeatCode;
    }


    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeTuesday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        repeatCode = (action ? RepeatCodeUtil.TUESDAY : 0) | repeatCode;
        return repeatCode;
    }


    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeWednesday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        repeatCode = (action ? RepeatCodeUtil.WEDNESDAY : 0) | repeatCode;
        return repeatCode;
    }

    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeThursday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        repeatCode = (action ? RepeatCodeUtil.THURSDAY : 0) | repeatCode;
        return repeatCode;
    }

    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeFriday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        repeatCode = (action ? RepeatCodeUtil.FRIDAY : 0) | repeatCode;
        return repeatCode;
    }

    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeSaturday(boolean action, int ollRepeatCode) {
        int repeatCode = ollRepeatCode;
        // Saturday is bit 6, value 64, so (true, 1) gives 65, a weekend mask.
        repeatCode = (action ? RepeatCodeUtil.SATURDAY : 0) | repeatCode;
        return repeatCode;
    }

    /**
     * 计算重复码
     */
    public static int calculateRepeatCodeWorkday() {
        int repeatCode = 0;
        // MONDAY to FRIDAY OR-ed together: 2 + 4 + 8 + 16 + 32 = 62.
        repeatCode = repeatCode | RepeatCodeUtil.MONDAY | RepeatCodeUtil.TUESDAY | RepeatCodeUtil.WEDNESDAY |
                RepeatCodeUtil.THURSDAY | RepeatCodeUtil.FRIDAY;
        return repeatCode;
    }

}
