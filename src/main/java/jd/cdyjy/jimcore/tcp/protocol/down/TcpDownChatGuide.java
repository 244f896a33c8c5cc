/*
 * Decodes a chat_guide packet with Gson: body holds the vender id, the guide text and a list of
 * skill groups, each with an id and a display name.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 会话建立进线引导 chat_guide: msg and the skill groups to choose from.
 */
public class TcpDownChatGuide extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatGuide() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("msg")
        public String msg;
        /**
         * Declared as ArrayList, so Gson fills an ArrayList directly; it is null when the packet
         * has no data key and empty when the server sends an empty array.
         */
        @Expose
        @SerializedName("data")
        public ArrayList<Data> data;

        public Body() {
        }

        /**
         * 技能组
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * id and name are both strings and stay null if the server leaves them out.
             */
            @Expose
            @SerializedName("id")
            public String id;
            @Expose
            @SerializedName("name")
            public String name;

            public Data() {
            }
        }
    }
}
