/*
 * Keeps an in-memory list of stored event cells in step with EventCellTable. Saving inserts the
 * row first and caches the cell only when it gets a valid id. Each delete removes a cell from the
 * cache and its row from the table, and fail counts are raised on the cached cell and then written
 * to its row. initIntance must run before sharedIntance returns anything. Its readDB flag decides
 * whether the cache starts with every stored row or starts empty, leaving older rows only in the
 * table.
 */
package com.snail.statics.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EventDBManager {

    private static volatile EventDBManager intance;
    private EventCellTable table;
    private List<EventCell> cacherList;

    private EventDBManager(Context mContext, boolean readDB) {
        table = EventCellTable.getInstance(mContext);
        // getAllDatas sorts newest first, while save appends. A preloaded cache is therefore
        // newest-first, followed by new cells in the order they were saved.
        cacherList = readDB ? table.getAllDatas() : new ArrayList<EventCell>();
    }

    public static EventDBManager initIntance(Context mContext, boolean readDB) {
        if (intance == null) {
            synchronized (EventDBManager.class) {
                if (intance == null) {
                    intance = new EventDBManager(mContext, readDB);
                }
            }
        }
        return intance;
    }

    /**
     * Returns null before initIntance and after destroy.
     */
    public static EventDBManager sharedIntance() {
        return intance;
    }

    /**
     * Returns a copy, so callers can iterate or change it without holding this lock.
     */
    public synchronized List<EventCell> getAll() {
        List<EventCell> list = new ArrayList<>();
        list.addAll(cacherList);
        return list;
    }


    /**
     * A negative count gives an empty list. Example: count 5 with 8 cached cells returns the first
     * 5; with 3 cached it returns all 3.
     */
    public synchronized List<EventCell> getList(int count) {
        List<EventCell> list = new ArrayList<>();
        if (count >= 0) {
            if (cacherList.size() > count) {
                list.addAll(cacherList.subList(0, count));

            } else {
                list.addAll(cacherList);
            }
        }
        return list;
    }

    public synchronized void delete(List<EventCell> infoList) {
        if (infoList != null && infoList.size() != 0) {
            for (EventCell info : infoList) {
                // EventCell does not override equals, so the cache loses only this exact object,
                // while the table row is still deleted by id.
                cacherList.remove(info);
                table.deleteData(info.getDbId());
            }
        }
    }

    public synchronized void delete(EventCell info) {
        if (info != null) {
            cacherList.remove(info);
            table.deleteData(info.getDbId());
        }
    }

    public synchronized void delete(long[] deleteIds) {
        if (deleteIds != null) {

            // Removing through the iterator keeps the loop valid while the list shrinks.
            Iterator<EventCell> iterator = cacherList.iterator();
            while (iterator.hasNext()) {
                EventCell cmfInfo = iterator.next();
                if (cmfInfo != null) {
                    for (long delId : deleteIds) {
                        if (delId == cmfInfo.getDbId()) {
                            iterator.remove();
                            table.deleteData(cmfInfo.getDbId());
                            break;
                        }
                    }
                }
            }
        }
    }

    public synchronized void delete(long deleteId) {

        for (EventCell cmfInfo : cacherList) {
            if (cmfInfo != null) {

                if (deleteId == cmfInfo.getDbId()) {
                    // Removing inside the for-each is followed at once by break, so the loop never
                    // advances its iterator over the changed list.
                    cacherList.remove(cmfInfo);
                    table.deleteData(cmfInfo.getDbId());
                    break;
                }
            }
        }
    }

    public synchronized EventCell save(JSONObject json) {

        if (json == null) {
            return null;
        }
        // Every cell saved here gets type 0.
        EventCell info = new EventCell(0, json);

        long id = table.insertData(info);
        // Failed inserts (-1 or -2) are neither cached nor returned.
        if (id >= 0) {
            info.setDbId(id);
            cacherList.add(info);
            return info;
        } else {
            return null;
        }
    }

    /**
     * Counts only cached cells; without readDB this can be lower than getDBCount.
     */
    public int getCount() {
        return cacherList.size();
    }

    public int getDBCount() {
        return table.count();
    }

    /**
     * Synchronized like the delete and save methods; only cells still cached get their fail count
     * raised.
     */
    public synchronized boolean updateFail(long dbID) {

        for (EventCell info : cacherList) {
            if (info != null && info.getDbId() == dbID) {
                info.setFailCount(info.getFailCount() + 1);
                return table.updateFail(dbID, info.getFailCount());
            }
        }
        return false;
    }

    /**
     * Each cell takes the lock separately, so other calls can run between updates.
     */
    public void updateFail(List<EventCell> list) {
        for (EventCell info : list) {
            updateFail(info.getDbId());
        }
    }

    public void destroy() {
        table.destroy();
        cacherList.clear();
        // Clearing the singleton lets initIntance build a new manager.
        intance = null;
    }
}
