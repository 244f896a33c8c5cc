/*
 * Builds the up packet that opens a chat. fillEnvelope sets the sender, the aid and an empty
 * receiver, ver is set after it, and the lowercase nested class body carries entry, venderId,
 * groupId, pid, appId and orderId.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 获取会话信息 get_chat_info. The reply (TcpDownGetChatInfo) carries the same id.
 */
public class TcpUpGetChatInfo extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The field and its type share the name body: in declarations the name means the type, and in
     * expressions it means the field.
     */
    @Expose
    @SerializedName("body")
    public body body;

    public TcpUpGetChatInfo() {
    }

    public TcpUpGetChatInfo(String id, String aid, String pin, body body, String ver) {
        fillEnvelope(MessageType.MESSAGE_UP_GET_CHAT_INFO, id, aid, pin, null, null);
        this.body = body;
        // ver is assigned after fillEnvelope, which never sets it.
        this.ver = ver;
    }

    /**
     * 会话入口参数
     */
    public static class body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("entry")
        public String entry;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("orderId")
        public String orderId;

        public body() {
        }

        /**
         * Stores all six strings as given, in the order entry, venderId, groupId, pid, appId,
         * orderId.
         */
        public body(String entry, String venderId, String groupId, String pid, String appId, String orderId) {
            this.entry = entry;
            this.venderId = venderId;
            this.groupId = groupId;
            this.pid = pid;
            this.appId = appId;
            this.orderId = orderId;
        }
    }
}
