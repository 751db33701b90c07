/*
 * Writes to Android's log under one tag, but only when the statistics API singleton exists and its
 * log switch is on. Any message logged before the singleton exists is dropped.
 */
package com.snail.statics;

import android.util.Log;

/**
 * The statistics SDK's log: writes only while SnailStaticsAPI shows its log.
 */
public class sLog {

    private static final String TAG = "SnailStatics";

    private static boolean show() {
        SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
        return api != null && api.isShowLog();
    }

    public static void d(String msg) {
        if (show()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (show()) {
            Log.e(TAG, msg, throwable);
        }
    }
}
