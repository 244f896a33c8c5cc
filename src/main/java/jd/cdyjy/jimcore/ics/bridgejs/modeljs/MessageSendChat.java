package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.up.TcpChatMessageBodyH5;

/**
 * sendMessage: a message typed on the page. data.type is chat_message, jimi_message,
 * chat_evaluate or jimi_evaluate (empty: taken from the session type); data.id is set when an
 * earlier message is sent again.
 */
public class MessageSendChat extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("chatMsgBody")
        public TcpChatMessageBodyH5 chatMsgBody;
    }
}
