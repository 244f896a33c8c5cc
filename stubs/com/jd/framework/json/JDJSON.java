/*
 * Stand-in for the host app's JSON wrapper com.jd.framework.json.JDJSON: static parsing entry
 * points. It hands on to fastjson 1.2.83.
 */
package com.jd.framework.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JDJSON {

    private JDJSON() {
    }

    /**
     * Parses a JSON object. A null or empty text gives null; text that is not a JSON object
     * throws fastjson's JSONException.
     */
    public static JDJSONObject parseObject(String text) {
        JSONObject object = JSON.parseObject(text);
        return object == null ? null : JDJSONObject.wrap(object);
    }

    /** Parses a JSON object into an instance of the given class. */
    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
