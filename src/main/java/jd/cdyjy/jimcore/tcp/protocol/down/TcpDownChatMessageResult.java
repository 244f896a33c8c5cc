/*
 * Decodes a chat_message_result packet with Gson on three levels: the envelope from BaseMessage; a
 * Body with result code, text, type, vender, waiter, flag and chat info; and a nested Data with
 * routing ids and prompt texts. code is an int here, unlike the String codes in other down
 * packets. A missing code therefore reads as 0, which is none of the listed codes.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;

/**
 * 消息发送结果 chat_message_result: id (or upid) is the sent message. body.code 1 ok, 191 failed,
 * 179/185/186 read, 182/183 session switched; other codes also add a tip.
 */
public class TcpDownChatMessageResult extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatMessageResult() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("code")
        public int code;
        @Expose
        @SerializedName("msg")
        public String msg;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("waiter")
        public String waiter;
        /**
         * An int, so it reads 0 when the key is absent.
         */
        @Expose
        @SerializedName("flag")
        public int flag;
        /**
         * Reuses the shared Chatinfo type, so any field added there is also read from this packet.
         */
        @Expose
        @SerializedName("chatinfo")
        public Chatinfo chatinfo;
        /**
         * Null unless the server sends a data object; inside it, every field missing from the json
         * stays null.
         */
        @Expose
        @SerializedName("data")
        public Data data;

        public Body() {
        }

        /**
         * Where the session goes next, and texts of the appeal / verify prompts.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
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
            @SerializedName("pid")
            public String pid;
            @Expose
            @SerializedName("orderId")
            public String orderId;
            @Expose
            @SerializedName("url")
            public String url;
            @Expose
            @SerializedName("message")
            public String message;
            /**
             * h5Address, appealShowText and contractNum are strings taken as sent; nothing here
             * checks their form.
             */
            @Expose
            @SerializedName("h5Address")
            public String h5Address;
            @Expose
            @SerializedName("appealShowText")
            public String appealShowText;
            @Expose
            @SerializedName("contractNum")
            public String contractNum;

            public Data() {
            }
        }
    }
}
