/*
 * Stand-in for the host app's JSON wrapper com.jd.framework.json.TypeToken: captures a generic
 * type through an anonymous subclass, e.g. new TypeToken<List<Item>>() {}.getType(). It hands on
 * to fastjson 1.2.83's TypeReference, which does the capturing.
 */
package com.jd.framework.json;

import com.alibaba.fastjson.TypeReference;

public abstract class TypeToken<T> extends TypeReference<T> {

    protected TypeToken() {
        super();
    }
}
