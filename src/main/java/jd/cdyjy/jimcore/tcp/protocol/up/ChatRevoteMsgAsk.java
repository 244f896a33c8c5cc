/*
 * Builds the up packet that asks the server to revoke a sent message, reusing the chat message
 * body to name that message.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

/**
 * 撤回消息 revoke_message; body.uuid is the id of the message to revoke, body.venderId its vender.
 */
public class ChatRevoteMsgAsk extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public TcpChatMessageBody body;

    public ChatRevoteMsgAsk() {
    }

    public ChatRevoteMsgAsk(String id, String pin, String toApp, TcpChatMessageBody body) {
        // No aid or receiver pin is set; fillEnvelope still creates the receiver, holding only
        // toApp.
        fillEnvelope(MessageType.MESSAGE_REVOKE_MESSAGE, id, null, pin, null, toApp);
        this.body = body;
    }
}
