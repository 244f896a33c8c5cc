/*
 * Decodes a chat_invite_evaluate packet with Gson into a body holding only the vender id and the
 * prompt text.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 邀请评价 chat_invite_evaluate: the screen shows the evaluation card.
 */
public class TcpDownChatInviteEvaluate extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatInviteEvaluate() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Names the vender whose session is to be rated; null if the key is absent.
         */
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("msg")
        public String msg;

        public Body() {
        }
    }
}
