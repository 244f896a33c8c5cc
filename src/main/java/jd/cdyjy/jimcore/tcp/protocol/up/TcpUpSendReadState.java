/*
 * Up read receipt: the constructor fills the envelope with MESSAGE_UP_SEND_READ_STATE and toApp
 * and keeps the caller's list of BodyRead entries. Each entry describes one read message and is
 * serialized through Gson under the names in its @SerializedName annotations.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 消息已读回执 msg_read_ack: tells the sender which of its messages the user has read.
 */
public class TcpUpSendReadState extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The caller's list is stored as given, so changes to it before sending show up in the packet.
     */
    @Expose
    @SerializedName("body")
    public ArrayList<BodyRead> body;

    public TcpUpSendReadState() {
    }

    public TcpUpSendReadState(String id, String aid, String pin, String toApp, ArrayList<BodyRead> body) {
        // The fourth envelope argument is null and toApp goes sixth, as in the other read packets.
        fillEnvelope(MessageType.MESSAGE_UP_SEND_READ_STATE, id, aid, pin, null, toApp);
        this.body = body;
    }

    /**
     * One read message.
     */
    public static class BodyRead implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * A long, so it is written as a JSON number; the string ids beside it stay strings.
         */
        @Expose
        @SerializedName("mid")
        public long mid;
        @Expose
        @SerializedName("sid")
        public String sid;
        /**
         * 消息的 uuid
         */
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("gid")
        public String gid;
        /**
         * 消息时间, ms
         */
        @Expose
        @SerializedName("datetime")
        public long datetime;
        /**
         * app of the message sender
         */
        @Expose
        @SerializedName("app")
        public String app;
        @Expose
        @SerializedName("sender")
        public String sender;
        /**
         * pin + ":im.customer:" + venderId
         */
        @Expose
        @SerializedName("sessionId")
        public String sessionId;

        public BodyRead() {
        }
    }
}
