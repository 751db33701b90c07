/*
 * Holds event properties in four typed hash maps, one each for strings, numbers, booleans and
 * dates. They are filled by the typed put overloads, from a JSONObject, or by merging another
 * instance. Each put writes only to its own typed map, so one key can live in several maps at
 * once. get looks a key up in string, number, boolean, date order, and buildJson writes through
 * the inherited put helpers in string, boolean, number, date order. The null and empty checks only
 * print a stack trace, so bad keys and values are still stored.
 */
package com.snail.statics.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KVMap extends KVMap4Json {
    /**
     * Typed stores. HashMap iteration order is unspecified, so the order in which buildJson and
     * mergeEventMap visit keys is not fixed.
     */
    HashMap<String, String> mapStr = new HashMap<>();
    HashMap<String, Number> mapNumb = new HashMap<>();
    HashMap<String, Boolean> mapBoolean = new HashMap<>();
    HashMap<String, Date> mapDate = new HashMap<>();

    /**
     * Returns this so calls can chain. The warnings never stop the insert, so a null value is
     * stored as a null entry, which buildJson later skips.
     */
    public KVMap put(String key, String value) {
        keyNUllWarning(key);
        valueNUllWarning(value);
        mapStr.put(key, value);
        return this;
    }

    public KVMap put(String key, Boolean value) {
        keyNUllWarning(key);
        valueNUllWarning(value);
        mapBoolean.put(key, value);
        return this;
    }

    public KVMap put(String key, Number value) {
        keyNUllWarning(key);
        valueNUllWarning(value);
        mapNumb.put(key, value);
        return this;
    }

    public KVMap put(String key, Date date) {
        keyNUllWarning(key);
        valueNUllWarning(date);
        mapDate.put(key, date);
        return this;
    }

    /**
     * Copies every key of the JSON object through putObject. A JSONException stops the loop and
     * leaves the keys already copied in place.
     */
    public KVMap put(JSONObject json) {
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object o = json.get(key);
                putObject(key, o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Dispatches on runtime type to the matching typed put, so Integer, Long and Double all land
     * in the number map. Null and any other type, such as a nested object, an array or
     * JSONObject.NULL, are silently dropped.
     */
    protected void putObject(String key, Object valueObject) {
        if (valueObject != null) {
            if (valueObject instanceof String) {
                put(key, (String) valueObject);
            } else if (valueObject instanceof Number) {
                put(key, (Number) valueObject);
            } else if (valueObject instanceof Boolean) {
                put(key, (Boolean) valueObject);
            } else if (valueObject instanceof Date) {
                put(key, (Date) valueObject);
            }
        }
    }

    public String getString(String key) {
        return mapStr.get(key);
    }

    /**
     * Falls back to df for a missing key and also for an empty string: after put("a", "") the call
     * getString("a", "x") returns "x".
     */
    public String getString(String key, String df) {
        String value = getString(key);
        return !TextUtils.isEmpty(value) ? value : df;
    }

    public Number getNumber(String key) {
        return mapNumb.get(key);
    }

    /**
     * Only an Integer instance counts, with no narrowing of other numbers. After put("n", 5L) the
     * call getInt("n", 0) returns 0, and a Double behaves the same way.
     */
    public int getInt(String key, int df) {
        Number number = getNumber(key);
        return number != null && number instanceof Integer ? ((Integer) number).intValue() : df;
    }

    public Boolean getBoolean(String key) {
        return mapBoolean.get(key);
    }

    /**
     * Unboxes df only when no non-null entry is stored for the key.
     */
    public Boolean getBoolean(String key, boolean df) {
        Boolean value = getBoolean(key);
        return value != null ? value : df;
    }

    public Date getDate(String key) {
        return mapDate.get(key);
    }

    /**
     * When one key is held in several typed maps, the string entry wins, then number, boolean and
     * date. containsKey is used, so a stored null still ends the search and null is returned.
     */
    public Object get(String key) {
        return mapStr.containsKey(key) ? mapStr.get(key) : mapNumb.containsKey(key) ? mapNumb.get(key) : mapBoolean.containsKey(key) ? mapBoolean.get(key) : mapDate.containsKey(key) ? mapDate.get(key) : null;
    }

    /**
     * Copies every entry of map through the typed puts. For a key in the same typed map the
     * incoming value replaces the current one, while entries under that key in other typed maps
     * stay. A null map does nothing.
     */
    public void mergeEventMap(KVMap map) {
        if (map != null) {
            Iterator<String> itString = map.mapStr.keySet().iterator();
            while (itString.hasNext()) {
                String key = itString.next();
                String value = map.mapStr.get(key);
                put(key, value);
            }

            Iterator<String> itBoolean = map.mapBoolean.keySet().iterator();
            while (itBoolean.hasNext()) {
                String key = itBoolean.next();
                Boolean value = map.mapBoolean.get(key);
                put(key, value);
            }

            Iterator<String> itNumb = map.mapNumb.keySet().iterator();
            while (itNumb.hasNext()) {
                String key = itNumb.next();
                Number value = map.mapNumb.get(key);
                put(key, value);
            }
            Iterator<String> itDate = map.mapDate.keySet().iterator();
            while (itDate.hasNext()) {
                String key = itDate.next();
                Date date = map.mapDate.get(key);
                put(key, date);
            }
        }
    }

    /**
     * Skips null values. A key held in several typed maps is written once per map to the same JSON
     * key, in string, boolean, number, date order.
     */
    @Override
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        Iterator<String> itString = mapStr.keySet().iterator();
        while (itString.hasNext()) {
            String key = itString.next();
            String value = mapStr.get(key);
            if (value != null) {
                put(object, key, value);
            }
        }

        Iterator<String> itBoolean = mapBoolean.keySet().iterator();
        while (itBoolean.hasNext()) {
            String key = itBoolean.next();
            Boolean value = mapBoolean.get(key);
            if (value != null) {
                put(object, key, value);
            }
        }

        Iterator<String> itNumb = mapNumb.keySet().iterator();
        while (itNumb.hasNext()) {
            String key = itNumb.next();
            Number value = mapNumb.get(key);
            if (value != null) {
                put(object, key, value);
            }
        }
        Iterator<String> itDate = mapDate.keySet().iterator();
        while (itDate.hasNext()) {
            String key = itDate.next();
            Date date = mapDate.get(key);
            if (date != null) {
                put(object, key, date);
            }
        }
        return object;
    }

    /**
     * A null or empty key returns null without touching the map; otherwise returns the removed
     * value, or null when the key is absent.
     */
    public String removeString(String key) {
        return keyNUllWarning(key) && mapStr.containsKey(key) ? mapStr.remove(key) : null;
    }

    public Boolean removeBoolean(String key) {
        return keyNUllWarning(key) && mapBoolean.containsKey(key) ? mapBoolean.remove(key) : null;
    }

    public Number removeNumber(String key) {
        return keyNUllWarning(key) && mapNumb.containsKey(key) ? mapNumb.remove(key) : null;
    }

    public Date removeDate(String key) {
        return keyNUllWarning(key) && mapDate.containsKey(key) ? mapDate.remove(key) : null;
    }

    /**
     * Removes the key from all four maps and returns the removed non-null values in string,
     * boolean, number, date order. It returns null instead of an empty list when nothing was
     * removed, which is also the result for an empty key.
     */
    public ArrayList<Object> remove(String key) {
        ArrayList<Object> list = new ArrayList<>();
        String so = removeString(key);
        Boolean bo = removeBoolean(key);
        Number no = removeNumber(key);
        Date doj = removeDate(key);
        if (so != null) list.add(so);
        if (bo != null) list.add(bo);
        if (no != null) list.add(no);
        if (doj != null) list.add(doj);

        if (list.size() == 0) list = null;
        return list;
    }

    /**
     * Empties all four typed maps in one call, so size() is 0 afterwards.
     */
    public void clear() {
        mapStr.clear();
        mapNumb.clear();
        mapBoolean.clear();
        mapDate.clear();
    }

    /**
     * Returns false for a null or empty key after printing the stack trace of a
     * NullPointerException that is never thrown. The puts ignore this result, while the removes
     * use it to skip the lookup.
     */
    public boolean keyNUllWarning(String key) {
        boolean b = true;
        if (TextUtils.isEmpty(key)) {
            b = false;
            new NullPointerException("key不能为null").printStackTrace();
        }
        return b;
    }

    /**
     * Like the key check, but only null fails, so an empty string is accepted as a value.
     */
    public boolean valueNUllWarning(Object value){
        boolean b = true;
        if (value == null) {
            new NullPointerException("value不能为null").printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Sums the entries across the four maps, so a key held in two typed maps counts twice.
     */
    public int size(){
        int size = 0;
        size  += mapStr.size();
        size+= mapNumb.size();
        size += mapBoolean.size();
        size += mapDate.size();
        return size;
    }
}
