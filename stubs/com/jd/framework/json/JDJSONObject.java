/*
 * Stand-in for the host app's JSON wrapper com.jd.framework.json.JDJSONObject. It is a fastjson
 * 1.2.83 JSONObject (sharing the map it wraps) that hands nested objects and arrays back as
 * JDJSONObject / JDJSONArray and adds the org.json-style opt* readers the callers use.
 */
package com.jd.framework.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class JDJSONObject extends JSONObject {

    public JDJSONObject() {
        super();
    }

    JDJSONObject(Map<String, Object> map) {
        super(map);
    }

    static JDJSONObject wrap(JSONObject object) {
        return object instanceof JDJSONObject ? (JDJSONObject) object : new JDJSONObject(object.getInnerMap());
    }

    @Override
    public JDJSONObject getJSONObject(String key) {
        JSONObject object = super.getJSONObject(key);
        return object == null ? null : wrap(object);
    }

    @Override
    public JDJSONArray getJSONArray(String key) {
        JSONArray array = super.getJSONArray(key);
        return array == null ? null : JDJSONArray.wrap(array);
    }

    /** The object under key, or null when the key is missing or holds no JSON object. */
    public JDJSONObject optJSONObject(String key) {
        try {
            return getJSONObject(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The array under key, or null when the key is missing or holds no JSON array. */
    public JDJSONArray optJSONArray(String key) {
        try {
            return getJSONArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The value under key as text, or "" when it is missing. */
    public String optString(String key) {
        return optString(key, "");
    }

    /** The value under key as text, or fallback when it is missing. */
    public String optString(String key, String fallback) {
        Object value = get(key);
        return value == null ? fallback : getString(key);
    }

    /** The value under key as an int, or 0 when it is missing or not a number. */
    public int optInt(String key) {
        return optInt(key, 0);
    }

    /** The value under key as an int, or fallback when it is missing or not a number. */
    public int optInt(String key, int fallback) {
        if (get(key) == null) {
            return fallback;
        }
        try {
            return getIntValue(key);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The value under key as a boolean, or false when it is missing or not a boolean. */
    public boolean optBoolean(String key) {
        try {
            return getBooleanValue(key);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
