/*
 * Registers itself as a receiver for one action when constructed, then schedules one-shot
 * AlarmManager broadcasts of that action, each addressed to this package and tagged with an alarm
 * id. Listeners wait in a map keyed by id. onReceive takes and removes the listener for the id it
 * gets and calls it, so each registration runs at most once.
 */
package com.norvetro.daemon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * One-time AlarmManager alarms on one broadcast action; a fired alarm calls its listener with its
 * id.
 */
public class CustomAlarm extends BroadcastReceiver {

    private static final String EXTRA_ALARM_ID = "alarm_id";

    private final Context mContext;
    private final String mAction;
    private final SparseArray<OnAlarmListener> mListeners = new SparseArray<>();

    public CustomAlarm(Context context, String action) {
        mContext = context;
        mAction = action;
        mContext.registerReceiver(this, new IntentFilter(action));
    }

    /**
     * Setting the same id again replaces the listener. The id is also the PendingIntent request
     * code, so FLAG_UPDATE_CURRENT reuses the same pending intent and AlarmManager replaces the
     * earlier alarm instead of adding a second one.
     */
    public void alarmOneTime(int alarmId, long delayMillis, boolean wakeup, OnAlarmListener listener) {
        synchronized (mListeners) {
            mListeners.put(alarmId, listener);
        }
        Intent intent = new Intent(mAction);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_ALARM_ID, alarmId);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayMillis, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as id 0.
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
        OnAlarmListener listener;
        synchronized (mListeners) {
            listener = mListeners.get(alarmId);
            mListeners.remove(alarmId);
        }
        if (listener != null) {
            listener.onAlarm(alarmId);
        }
    }

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }
}
