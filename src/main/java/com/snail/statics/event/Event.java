/*
 * A one-off named event. Properties are added through put overrides that return Event for
 * chaining. commit stamps event_timestamp, saves the built JSON through TackManager's save2db,
 * unregisters the event from SnailStaticsAPI and calls flushAuto. commitNow stamps the same
 * timestamp but passes the JSON to flushNow instead of saving it, then unregisters.
 */
package com.snail.statics.event;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.tack.TackManager;

import java.util.Date;

import org.json.JSONObject;

public class Event extends EventBuild {
    public Event(String event) {
        super(event);
    }

    @Override
    public Event put(String name, String pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public Event put(String name, Boolean pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public Event put(String name, Number pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public Event put(String name, Date pro) {
        super.put(name, pro);
        return this;
    }

    @Override
    public Event put(JSONObject stats) {
        super.put(stats);
        return this;
    }

    @Override
    public JSONObject buildJson() {
        // Puts the event name into the stats properties before the base class nests basic and
        // stats.
        put("event", eventName);
        return super.buildJson();
    }

    public void commit() {
        put("event_timestamp", new Date());
        TackManager.shareIntance().save2db(buildJson());
        // Unregistering happens only after the JSON has been handed off, so the event is still
        // registered while it is built.
        SnailStaticsAPI.sharedInstance().remove(Event.this);
        TackManager.shareIntance().flushAuto();
    }

    public void commitNow() {
        put("event_timestamp", new Date());
        TackManager.shareIntance().flushNow(buildJson());
        SnailStaticsAPI.sharedInstance().remove(Event.this);
    }

}
