package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.core.Packet;

/**
 * 协议包的公共信封. id, type and aid come from Packet. Every field that travels on the wire carries
 * @Expose; the fields without it (packet, local_chat_info, readed) stay on the client and are kept
 * non-transient so that they survive the Intent hop to the service.
 * There is no body here: each subclass declares its own "body" with its own type.
 */
public class BaseMessage extends Packet {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("from")
    public From from;

    @Expose
    @SerializedName("to")
    public To to;

    /**
     * 毫秒
     */
    @Expose
    @SerializedName("timestamp")
    public long timestamp;

    @Expose
    @SerializedName("datetime")
    public String datetime;

    /**
     * 服务端消息id. -1 means the server sent none: a missing "mid" keeps this default.
     */
    @Expose
    @SerializedName("mid")
    public int mid = -1;

    /**
     * id of the up packet that this down packet answers.
     */
    @Expose
    @SerializedName("upid")
    public String upid;

    /**
     * 群id, empty for a one-to-one chat.
     */
    @Expose
    @SerializedName("gid")
    public String gid;

    @Expose
    @SerializedName("ver")
    public String ver;

    @Expose
    @SerializedName("lang")
    public String lang;

    /**
     * 1 = offline message.
     */
    @Expose
    @SerializedName("offline")
    public int offline;

    /**
     * "1" = read by the other side.
     */
    @Expose
    @SerializedName("readFlag")
    public String readFlag;

    /**
     * "1" = revoked.
     */
    @Expose
    @SerializedName("revokeFlag")
    public String revokeFlag;

    /**
     * 原始协议json (local)
     */
    public String packet;

    /**
     * json of the chatinfo the packet belongs to (local)
     */
    public String local_chat_info;

    /**
     * 已读状态 (local)
     */
    public int readed;

    public BaseMessage() {
    }

    public static class From implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("app")
        public String app;
        @Expose
        @SerializedName("clientType")
        public String clientType;

        public From() {
        }

        @Override
        public String toString() {
            return "From{pin='" + pin + "', app='" + app + "', clientType='" + clientType + "'}";
        }
    }

    public static class To implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("app")
        public String app;
        @Expose
        @SerializedName("clientType")
        public String clientType;

        public To() {
        }

        @Override
        public String toString() {
            return "To{pin='" + pin + "', app='" + app + "', clientType='" + clientType + "'}";
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", aid='" + aid + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", timestamp=" + timestamp +
                ", mid=" + mid +
                ", upid='" + upid + '\'' +
                ", gid='" + gid + '\'' +
                ", state=" + state +
                '}';
    }
}
