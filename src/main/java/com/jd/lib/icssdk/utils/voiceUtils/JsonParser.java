package com.jd.lib.icssdk.utils.voiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Reads the text out of a dictation result in the recognizer's JSON form.
 */
public class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Joins the first candidate word of every "ws" entry. For example,
     * {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello". Text that does not parse
     * gives what was read before the error, "" at worst.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        if (json == null) {
            return ret.toString();
        }
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseIatResult: " + e.toString());
        }
        return ret.toString();
    }
}
