package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 消息送达确认 msg_receive_ack, sent for every down packet that carries a server mid.
 */
public class TcpUpConfirm extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public ArrayList<Body> body;

    public TcpUpConfirm() {
    }

    /**
     * @param toPin     sender of the confirmed message
     * @param timestamp sent as given (the factory passes 0)
     */
    public TcpUpConfirm(String id, String aid, String pin, String toPin, long timestamp, ArrayList<Body> body) {
        fillEnvelope(MessageType.MESSAGE_UP_CONFIRM, id, aid, pin, toPin, null);
        this.timestamp = timestamp;
        this.body = body;
    }

    /**
     * One confirmed message: who sent it and its server mid.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("mid")
        public int mid;
        @Expose
        @SerializedName("app")
        public String app;
        @Expose
        @SerializedName("gid")
        public String gid;

        public Body() {
        }

        public Body(String pin, int mid, String app, String gid) {
            this.pin = pin;
            this.mid = mid;
            this.app = app;
            this.gid = gid;
        }
    }
}
