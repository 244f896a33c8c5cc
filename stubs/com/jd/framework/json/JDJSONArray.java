/*
 * Stand-in for the host app's JSON wrapper com.jd.framework.json.JDJSONArray. It is a fastjson
 * 1.2.83 JSONArray (sharing the list it wraps) that hands its elements back as JDJSONObject.
 */
package com.jd.framework.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JDJSONArray extends JSONArray {

    JDJSONArray(List<Object> list) {
        super(list);
    }

    static JDJSONArray wrap(JSONArray array) {
        return array instanceof JDJSONArray ? (JDJSONArray) array : new JDJSONArray(array);
    }

    @Override
    public JDJSONObject getJSONObject(int index) {
        JSONObject object = super.getJSONObject(index);
        return object == null ? null : JDJSONObject.wrap(object);
    }
}
