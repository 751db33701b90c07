/*
 * Holds one analytics event as a stored row: a type, the JSON payload kept as text, a fail count,
 * a creation time and a database id that stays -1 until setDbId is called. The JSON form is parsed
 * from the text only when first asked for, and then kept.
 */
package com.snail.statics.db;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCell {
    private long dbId = -1;
    private int failCount = 0;
    private int type = 0;
    private long createTime;
    private String data;
    private JSONObject json;

    /**
     * Used when rows are read back from the database; every field is then filled through the
     * setters.
     */
    protected EventCell() {

    }

    public EventCell(int type, String data) {
        this.type = type;
        this.data = data;
        this.createTime = System.currentTimeMillis();
    }

    public EventCell(int type, JSONObject json) {
        this.type = type;
        this.json = json;
        // data is serialized once here, so later edits to the passed JSONObject change what
        // getJson returns but not what getData returns or what gets stored.
        this.data = json.toString();
        this.createTime = System.currentTimeMillis();
    }

    public void setData(String data) {
        this.data = data;
    }


    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public JSONObject getJson() {
        if (json != null) return json;
        if (!TextUtils.isEmpty(data)) {
            try {
                // A successful parse is cached, so later calls return this same object.
                json = new JSONObject(data);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty or unparsable data yields a fresh, uncached object
        return new JSONObject();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }

}
