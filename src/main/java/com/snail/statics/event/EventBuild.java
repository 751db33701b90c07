/*
 * Base for all events. It gathers caller properties in the stats map and default fields in the
 * basic map, and buildJson nests the two under the keys basic and stats. Names listed in
 * KEY_PATTERN cannot be set as stats properties and must be changed through getBasic instead.
 * Subclasses override put only to return their own type for chaining.
 */
package com.snail.statics.event;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventBuild {
    /**
     * matches() needs the whole name to equal one listed key. Without CASE_INSENSITIVE the check
     * is case-sensitive, so os is rejected and OS is accepted.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("\\b(product_id|os|os_version|os_language|channel|country|phone_model|imsi|imei|android_id|package_name|version_name|version_code|dpi|screen_width|screen_height|net|install_days|stats_sdk_version|is_upgrade_user)\\b", Pattern.UNICODE_CASE);


    protected String eventName;
    protected KVMap basic = new KVMap();
    protected KVMap stats = new KVMap();


    public EventBuild(String event) {
        this.eventName = event;
    }

    public EventBuild put(String name, String pro) {
        putObj(name, pro);

        return this;
    }

    public EventBuild put(String name, Boolean pro) {
        putObj(name, pro);
        return this;
    }

    public EventBuild put(String name, Number pro) {
        putObj(name, pro);
        return this;
    }

    public EventBuild put(String name, Date pro) {
        putObj(name, pro);
        return this;
    }

    private void putObj(String name, Object obj) {
        if (matcherKey(name)) {
            throw new UnsupportedOperationException("key:" + name + "是默认的，不能串改，如需改动，使用getBasis().put()方式");
        }
        stats.putObject(name, obj);
    }

    protected boolean matcherKey(String name) {
        return KEY_PATTERN.matcher(name).matches();

    }

    /**
     * Each entry goes through the reserved-key check. A reserved name throws
     * UnsupportedOperationException, which is not caught here, and the entries copied before it
     * stay in stats.
     */
    protected EventBuild put(JSONObject stats) {
        Iterator<String> iterator = stats.keys();
        try {

            while (iterator.hasNext()) {
                String name = iterator.next();
                Object pro = stats.get(name);
                putObj(name, pro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Merges the given map into basic, not into stats.
     */
    public void mergeEventMap2Basis(KVMap stats) {
        basic.mergeEventMap(stats);

    }

    /**
     * 读到的是Basic实体的引用
     */
    public KVMap getBasic() {
        return basic;
    }


    public JSONObject buildJson() {
        // The event name goes into stats, so every output carries it as stats.event.
        put("event", eventName);
        JSONObject json = new JSONObject();
        put(json, "basic", basic.buildJson());
        put(json, "stats", stats.buildJson());
        return json;
    }

    private void put(JSONObject json, String name, JSONObject value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean match(String name) {
        return eventName.equals(name);
    }
}
