/*
 * Receives the session list for the smart-service screen. Gson fills body with one Item per
 * vender, each holding the vender's display data, its routing ids, and the last message with its
 * time.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 智能客服会话列表 smart_session_log: one item per vender session.
 */
public class TcpDownSmartSessionLog extends BaseMessage {

    private static final long serialVersionUID = 1L;

    /**
     * A JSON array under "body"; if the key is absent the field stays null, so readers must check
     * it before iterating.
     */
    @Expose
    @SerializedName("body")
    public List<Item> body;

    public TcpDownSmartSessionLog() {
    }

    /**
     * Item is a plain Gson bean; being Serializable lets the whole packet, list included, be
     * Java-serialized.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("venderName")
        public String venderName;
        @Expose
        @SerializedName("venderNameNew")
        public String venderNameNew;
        @Expose
        @SerializedName("venderImageUrl")
        public String venderImageUrl;
        @Expose
        @SerializedName("avatar")
        public String avatar;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("label")
        public String label;
        /**
         * time of the last message, ms
         */
        @Expose
        @SerializedName("time")
        public long time;
        /**
         * the last message, as packet json
         */
        @Expose
        @SerializedName("message")
        public String message;

        /**
         * Gson uses this no-argument constructor for each Item, and unset fields stay at null or
         * 0.
         */
        public Item() {
        }
    }
}
