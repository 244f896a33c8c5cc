/*
 * Builds the org.json objects that are handed to the hybrid JavaScript layer. Every put has its
 * own try block, so a failure on one key is printed and the remaining keys are still added;
 * neither method throws to its caller. Per JSONObject.put, a null value removes the key instead of
 * storing it, so a null argument simply leaves that key out of the result.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装数据
 *
 */

public class MakeJSJsonUtils {
    private static final String TAG = MakeJSJsonUtils.class.getSimpleName();

    /**
     * Produces a fixed reply of the form {code:"200", msg:..., method:"showMessage", result:[]}.
     * Here code is the string "200", not a number, and result is an empty array.
     */
    public static JSONObject makeJsShowMessageJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", "200");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("msg", "处理情况");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("method", "showMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray result = new JSONArray();
        try {
            json.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 组装hybrid js全局参数
     */
    public static JSONObject makeJsGlobalParamJson(String entry, String appId, String customerAppId, String venderId,
                                                   String venderName, String pid, String orderId,
                                                   String orderImg, String orderTime, String orderPrice,
                                                   String sessionType, String groupId, String wid,
                                                   String pin, String clientType, String source,
                                                   String userType, String proVer, String sid, String aid) {
        // Each of the twenty parameters is stored under a key spelled like the parameter, for
        // example orderId under "orderId". The keys are string literals, so renaming a parameter
        // leaves the JSON unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("entry", entry);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("appId", appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("customerAppId", customerAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("venderId", venderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("venderName", venderName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("pid", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("orderId", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("orderImg", orderImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("orderTime", orderTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("orderPrice", orderPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("sessionType", sessionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("groupId", groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("wid", wid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("pin", pin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("clientType", clientType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("source", source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("userType", userType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("proVer", proVer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("sid", sid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.put("aid", aid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If every argument is null the result is an empty object, since each null put drops its
        // key.
        return json;
    }

}
