/*
 * Decodes a chat_vender_info packet with Gson into the vender's id, name, avatar and a numeric
 * type.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 商家信息 chat_vender_info.
 */
public class TcpDownChatVenderInfo extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatVenderInfo() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 1/7 店铺, 2 品牌, 3 官方
         */
        @Expose
        @SerializedName("type")
        public int type;
        /**
         * A String like the venderId in the other down packets, so it can be compared with them as
         * text.
         */
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("venderName")
        public String venderName;
        /**
         * venderName and avatar are strings and stay null when the server leaves them out.
         */
        @Expose
        @SerializedName("avatar")
        public String avatar;

        public Body() {
        }
    }
}
