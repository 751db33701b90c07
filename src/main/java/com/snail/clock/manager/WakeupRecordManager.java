/*
 * A process-wide singleton over WakeupRecordTable that stores wake-up records and checks whether a
 * matching one already exists. initIntance must run before sharedIntance returns anything but
 * null. destroy releases the table and clears the singleton, so the next initIntance builds a
 * fresh instance.
 */
package com.snail.clock.manager;

import android.content.Context;

import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.db.WakeupRecordTable;

import java.util.List;

public class WakeupRecordManager {
    private static WakeupRecordManager intance;
    private Context context;
    private WakeupRecordTable table;

    private WakeupRecordManager(Context context) {
        this.context = context.getApplicationContext();
        table = WakeupRecordTable.shapeInstance();
    }

    /**
     * Only the first call's context is used, and only as its application context. Later calls
     * return the existing instance and ignore their argument.
     */
    public static WakeupRecordManager initIntance(Context context) {
        if (intance == null) {
            synchronized (WakeupRecordManager.class) {
                if (intance == null) {
                    intance = new WakeupRecordManager(context);
                }
            }
        }
        return intance;
    }

    public static WakeupRecordManager sharedIntance() {
        return intance;
    }

    /**
     * A negative row id from the insert makes this return null, so callers must check for null. On
     * success the same object comes back with dbId set to the new row. Inserts are serialized by
     * synchronized.
     */
    public synchronized WakeupRecord add(WakeupRecord record) {
        int rowID = table.insertData(record);
        if (rowID >= 0) {
            record.dbId = rowID;
        } else {
            record = null;
        }
        return record;
    }

    /**
     * A null result and an empty list from the table lookup both count as no match.
     */
    public boolean has(WakeupRecord newRecord) {
        List<WakeupRecord> list = table.selectOnExit(newRecord);
        if(list != null && list.size() >0 ){
            return true;
        }
        return false;
    }

    public void destroy() {
        table.destroy();
        intance = null;
    }

    public void reviewWakeupResult() {
        List<AlarmClock> alarmClocks = AlarmClockManager.sharedIntance().getAll();
        for(AlarmClock alarmClock : alarmClocks){
            if(alarmClock != null && alarmClock.isOnOff()){

            }
        }
    }
}
