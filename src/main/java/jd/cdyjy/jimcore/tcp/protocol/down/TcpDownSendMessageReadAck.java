/*
 * Carries a read receipt down from the server. Its only payload is the id of the read message,
 * which the client can match against the messages it sent.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 已读回执 msg_read_ack: the other side has read the message body.id.
 */
public class TcpDownSendMessageReadAck extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownSendMessageReadAck() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * A null body or id means the receipt names no message.
         */
        @Expose
        @SerializedName("id")
        public String id;

        public Body() {
        }
    }
}
