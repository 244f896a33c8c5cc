/*
 * Builds the up packet that deletes chosen messages from a session. fillEnvelope fills the
 * envelope, Body names the session and vender, and msgs lists each message by id, gid, mid and
 * timestamp.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 删除单条消息 del_message; acknowledged with an ack whose body.type is del_message.
 */
public class TcpUpChatDeleteSingleMsg extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpChatDeleteSingleMsg() {
    }

    public TcpUpChatDeleteSingleMsg(String id, String pin, String toApp, Body body) {
        // Sets no aid and no receiver pin; only toApp goes into "to".
        fillEnvelope(MessageType.MESSAGE_UP_DELETE_SINGLE_MSG, id, null, pin, null, toApp);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("timestamp")
        public long timestamp;
        /**
         * pin + ":im.customer:" + venderId
         */
        @Expose
        @SerializedName("sessionId")
        public String sessionId;
        /**
         * Holds the list object the caller passes, not a copy, so changes made before sending
         * reach the packet. Under Gson's default settings a null list leaves the key out.
         */
        @Expose
        @SerializedName("msgs")
        public ArrayList<DeleteSingleMsgBody> msgs;
        @Expose
        @SerializedName("venderId")
        public String venderId;

        public Body() {
        }

        /**
         * Assigns all four fields as given, without checks.
         */
        public Body(long timestamp, String sessionId, ArrayList<DeleteSingleMsgBody> msgs, String venderId) {
            this.timestamp = timestamp;
            this.sessionId = sessionId;
            this.msgs = msgs;
            this.venderId = venderId;
        }
    }

    /**
     * The message to delete.
     */
    public static class DeleteSingleMsgBody implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("timestamp")
        public long timestamp;
        @Expose
        @SerializedName("gid")
        public String gid;
        /**
         * mid is an int here, while TcpUpChatDeleteAllMsg carries maxMid as a string, so mids sent
         * this way must fit in int range.
         */
        @Expose
        @SerializedName("mid")
        public int mid;

        public DeleteSingleMsgBody() {
        }

        /**
         * Copies the four values as given; this timestamp belongs to one message and is separate
         * from Body.timestamp.
         */
        public DeleteSingleMsgBody(String id, long timestamp, String gid, int mid) {
            this.id = id;
            this.timestamp = timestamp;
            this.gid = gid;
            this.mid = mid;
        }
    }
}
