/*
 * Decodes a chat_transfer_notice packet with Gson: body names the old vender, the new vender with
 * its group and app ids, the waiter, and a numeric code with a text.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 转接提醒 chat_transfer_notice: the session moves from fromVenderId to venderId (code 142).
 */
public class TcpDownChatTransferNotice extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatTransferNotice() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * An int, so a missing code reads as 0 rather than null.
         */
        @Expose
        @SerializedName("code")
        public int code;
        @Expose
        @SerializedName("msg")
        public String msg;
        /**
         * fromVenderId and venderId together describe the move; both are strings and null when
         * absent.
         */
        @Expose
        @SerializedName("fromVenderId")
        public String fromVenderId;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("waiter")
        public String waiter;

        public Body() {
        }
    }
}
