/*
 * Gson model of the renderList message that hands the page its chat list: a code plus a list of
 * Result rows, one per chat item, each with vender or group keys, display text and counters. There
 * is only a no-argument constructor, so callers fill in method, code and result themselves.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * renderList: the chat list for the page.
 */
public class ChatListShow extends ModelSdkBase {
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public ArrayList<Result> result;

    public ChatListShow() {
    }

    /**
     * Fields are plain and unchecked. online is text, while count and state are ints that
     * serialize as 0 when unset.
     */
    public static class Result {
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("venderName")
        public String venderName;
        @Expose
        @SerializedName("venderLabel")
        public String venderLabel;
        @Expose
        @SerializedName("avatar")
        public String avatar;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("clientType")
        public String clientType;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("sessionType")
        public String sessionType;
        @Expose
        @SerializedName("online")
        public String online;
        @Expose
        @SerializedName("msg")
        public String msg;
        @Expose
        @SerializedName("count")
        public int count;
        @Expose
        @SerializedName("state")
        public int state;

        public Result() {
        }
    }
}
