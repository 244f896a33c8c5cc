/*
 * Up packet marking vender messages as read: the constructor fills the envelope with
 * MESSAGE_UP_READ_VENDER_MSG and toApp, then sets the inherited timestamp and the body list, one
 * Body per vender id.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 商家消息已读 read_vender_msg: every message of the listed venders has been read.
 */
public class TcpUpReadVenderMsg extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Sent under the key "body"; each entry carries only a venderId.
     */
    @Expose
    @SerializedName("body")
    public ArrayList<Body> body;

    public TcpUpReadVenderMsg() {
    }

    /**
     * @param timestamp sent as given (the factory passes 0)
     */
    public TcpUpReadVenderMsg(String id, String aid, String pin, String toApp, long timestamp, ArrayList<Body> body) {
        fillEnvelope(MessageType.MESSAGE_UP_READ_VENDER_MSG, id, aid, pin, null, toApp);
        // Assigned after fillEnvelope, so the caller's value, including 0, is what goes out.
        this.timestamp = timestamp;
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;

        public Body() {
        }

        public Body(String venderId) {
            this.venderId = venderId;
        }
    }
}
