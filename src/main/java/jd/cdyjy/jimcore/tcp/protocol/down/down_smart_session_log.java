/*
 * Holds a reduced session-log item that reads the same JSON keys as TcpDownSmartSessionLog.Item,
 * without venderNameNew, venderImageUrl and pid. The outer class has no fields and only groups
 * Item.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Session-log item under the older name used by jimcore.ics.protocoltool; TcpDownSmartSessionLog
 * is the current packet.
 */
public class down_smart_session_log {

    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("venderName")
        public String venderName;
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
        @SerializedName("label")
        public String label;
        /**
         * Time of the last message, read from the same "time" key; a missing key leaves 0.
         */
        @Expose
        @SerializedName("time")
        public long time;
        @Expose
        @SerializedName("message")
        public String message;

        public Item() {
        }
    }
}
