package com.jd.lib.icssdk.v2.utils;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * JSON helpers of the chat cards.
 */
public class JsonUtils {

    /**
     * data as JSON, written as the given type; null gives "".
     */
    public static String dataToString(Object data, Class<?> type) {
        if (data == null) {
            return "";
        }
        return GsonFactory.getInstance().toJson(data, type);
    }
}
