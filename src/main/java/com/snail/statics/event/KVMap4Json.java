package com.snail.statics.event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject from its values; dates are written in one fixed format.
 */
public abstract class KVMap4Json {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public abstract JSONObject buildJson();

    protected void put(JSONObject json, String key, Object value) {
        try {
            // A formatter is made for each call, so no SimpleDateFormat instance is shared between
            // threads. Locale.US keeps the digits ASCII on any device, and the default time zone
            // applies.
            json.put(key, value instanceof Date ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value) : value);
        } catch (JSONException e) {
            // A rejected value is logged and its key is left out of the object.
            e.printStackTrace();
        }
    }
}
