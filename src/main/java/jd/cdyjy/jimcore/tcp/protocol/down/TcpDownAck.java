package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 服务端收到上行消息的确认 ack; id is the id of the up packet, mid the server id given to it.
 */
public class TcpDownAck extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownAck() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * type of the acknowledged packet: chat_message, jimi_message, event_message, revoke_message, del_message ...
         */
        @Expose
        @SerializedName("type")
        public String type;
        /**
         * revoke_message: id of the revoked message
         */
        @Expose
        @SerializedName("uuid")
        public String uuid;

        public Body() {
        }
    }
}
