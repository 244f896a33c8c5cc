/*
 * Gson model of the globalParam message, which gives the page one flat Result object of 25 text
 * values about app, device, user, session, group and sender. The constructor pairs a
 * caller-supplied method name with that Result. Each value is written under the key in its
 * @SerializedName, and those snake_case keys are what the page reads, so renaming one breaks the
 * page side.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * globalParam: app, device, user, session and sender parameters for the page.
 */
public class GlobalParamGet extends ModelSdkBase {
    @Expose
    @SerializedName("result")
    public Result result;

    /**
     * method is supplied by the caller, and result is stored as given, without a null check.
     */
    public GlobalParamGet(String method, Result result) {
        super(method);
        this.result = result;
    }

    /**
     * All 25 values are Strings, numbers included, so the page receives each one as JSON text, or
     * without that key when it is null under default Gson settings.
     */
    public static class Result {
        @Expose @SerializedName("app_key") public String app_key;
        @Expose @SerializedName("app_name") public String app_name;
        @Expose @SerializedName("client") public String client;
        @Expose @SerializedName("device_type") public String device_type;
        @Expose @SerializedName("device_model") public String device_model;
        @Expose @SerializedName("device_os") public String device_os;
        @Expose @SerializedName("device_os_version") public String device_os_version;
        @Expose @SerializedName("msg_version") public String msg_version;
        @Expose @SerializedName("msg_device_name_default") public String msg_device_name_default;
        @Expose @SerializedName("msg_device_id") public String msg_device_id;
        @Expose @SerializedName("user_pin") public String user_pin;
        @Expose @SerializedName("user_nick") public String user_nick;
        @Expose @SerializedName("user_photo") public String user_photo;
        @Expose @SerializedName("session_id") public String session_id;
        @Expose @SerializedName("session_expire") public String session_expire;
        @Expose @SerializedName("user_jimkey") public String user_jimkey;
        @Expose @SerializedName("user_roleid") public String user_roleid;
        @Expose @SerializedName("cscode") public String cscode;
        @Expose @SerializedName("group_id") public String group_id;
        @Expose @SerializedName("group_type") public String group_type;
        @Expose @SerializedName("group_scene") public String group_scene;
        @Expose @SerializedName("sale_type") public String sale_type;
        @Expose @SerializedName("sender_type") public String sender_type;
        @Expose @SerializedName("sender_id") public String sender_id;
        @Expose @SerializedName("sender_nick") public String sender_nick;

        /**
         * Positional constructor with 25 String parameters of one type, so swapping two arguments
         * still compiles. Keep call sites in field order, from app_key to sender_nick.
         */
        public Result(String app_key, String app_name, String client, String device_type, String device_model,
                      String device_os, String device_os_version, String msg_version,
                      String msg_device_name_default, String msg_device_id, String user_pin, String user_nick,
                      String user_photo, String session_id, String session_expire, String user_jimkey,
                      String user_roleid, String cscode, String group_id, String group_type,
                      String group_scene, String sale_type, String sender_type, String sender_id,
                      String sender_nick) {
            // Each argument is copied straight into the field of the same name with no defaults or
            // trimming, so null and empty strings reach the page unchanged.
            this.app_key = app_key;
            this.app_name = app_name;
            this.client = client;
            this.device_type = device_type;
            this.device_model = device_model;
            this.device_os = device_os;
            this.device_os_version = device_os_version;
            this.msg_version = msg_version;
            this.msg_device_name_default = msg_device_name_default;
            this.msg_device_id = msg_device_id;
            this.user_pin = user_pin;
            this.user_nick = user_nick;
            this.user_photo = user_photo;
            this.session_id = session_id;
            this.session_expire = session_expire;
            this.user_jimkey = user_jimkey;
            this.user_roleid = user_roleid;
            this.cscode = cscode;
            this.group_id = group_id;
            this.group_type = group_type;
            this.group_scene = group_scene;
            this.sale_type = sale_type;
            this.sender_type = sender_type;
            this.sender_id = sender_id;
            this.sender_nick = sender_nick;
        }
    }
}
