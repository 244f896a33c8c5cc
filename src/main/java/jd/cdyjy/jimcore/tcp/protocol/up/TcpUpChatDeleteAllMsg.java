/*
 * Builds the up packet that deletes a whole session. fillEnvelope sets the type, the sender and
 * the receiver app, and Body names the session, the local mid bound and the request time.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 删除整个会话 del_session.
 */
public class TcpUpChatDeleteAllMsg extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpChatDeleteAllMsg() {
    }

    public TcpUpChatDeleteAllMsg(String id, String pin, String toApp, Body body) {
        // Null is passed for aid and receiver pin, so the packet has no aid and "to" holds only
        // toApp.
        fillEnvelope(MessageType.MESSAGE_UP_DELETE_ALL_MSG, id, null, pin, null, toApp);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * This body timestamp is separate from the envelope time set by fillEnvelope; callers
         * supply it, and a long holds millisecond values without overflow.
         */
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
         * 本地最大mid, messages up to it are deleted; null when there is none.
         */
        @Expose
        @SerializedName("maxMid")
        public String maxMid;
        @Expose
        @SerializedName("customerExtend")
        public String customerExtend;
        @Expose
        @SerializedName("version")
        public String version;

        public Body() {
        }

        /**
         * Stores each argument as given, with no checks.
         */
        public Body(long timestamp, String sessionId, String maxMid, String customerExtend, String version) {
            this.timestamp = timestamp;
            this.sessionId = sessionId;
            this.maxMid = maxMid;
            this.customerExtend = customerExtend;
            this.version = version;
        }
    }
}
