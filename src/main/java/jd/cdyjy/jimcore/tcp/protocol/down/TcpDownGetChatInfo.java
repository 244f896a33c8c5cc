/*
 * Decodes the chat-info answer with Gson, both from the get_chat_info packet and from the HTTP
 * request, since the two share one shape. head is filled only by the HTTP form. body holds the
 * session state, mostly as strings, plus a cache that nests the vender, the serving waiter and the
 * robot as their own classes. Each field is read through its SerializedName key, so renaming a
 * Java field leaves decoding unchanged but changing a key string breaks it.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 会话信息 get_chat_info, the answer to TcpUpGetChatInfo (same id). The HTTP chat-info request
 * returns the same json with an extra head.
 */
public class TcpDownGetChatInfo extends BaseMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the answer comes over TCP, because that packet has no head key; code reading it
     * must allow for that.
     */
    @Expose
    @SerializedName("head")
    public Head head;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownGetChatInfo() {
    }

    /**
     * Header of the HTTP variant of the answer.
     */
    public static class Head implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * A primitive boolean, so a missing success key reads as false.
         */
        @Expose
        @SerializedName("success")
        public boolean success;
        @Expose
        @SerializedName("result")
        public String result;

        public Head() {
        }
    }

    /**
     * Most values are strings, including code and sessionType, so they are compared as text; only
     * choseChatSubject is an int and reads 0 when absent.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * "213001" = the session is set up
         */
        @Expose
        @SerializedName("code")
        public String code;
        /**
         * EnumSessionType value
         */
        @Expose
        @SerializedName("sessionType")
        public String sessionType;
        @Expose
        @SerializedName("userType")
        public String userType;
        @Expose
        @SerializedName("userClass")
        public String userClass;
        @Expose
        @SerializedName("sid")
        public String sid;
        @Expose
        @SerializedName("sessionFirst")
        public String sessionFirst;
        @Expose
        @SerializedName("choseChatSubject")
        public int choseChatSubject;
        @Expose
        @SerializedName("venderImageUrl")
        public String venderImageUrl;
        @Expose
        @SerializedName("venderNameNew")
        public String venderNameNew;
        @Expose
        @SerializedName("jimiImageUrl")
        public String jimiImageUrl;
        @Expose
        @SerializedName("userImageUrl")
        public String userImageUrl;
        /**
         * Null when the server sends no cache, and vender, waiter and jimi inside it can each be
         * null on their own, so every level needs its own check.
         */
        @Expose
        @SerializedName("cache")
        public Cache cache;

        public Body() {
        }

        public static class Cache implements Serializable {
            private static final long serialVersionUID = 1L;
            @Expose
            @SerializedName("vender")
            public Vender vender;
            @Expose
            @SerializedName("waiter")
            public Waiter waiter;
            @Expose
            @SerializedName("jimi")
            public Jimi jimi;

            public Cache() {
            }

            /**
             * type is the only int field here and reads 0 if missing, which is none of the listed
             * values.
             */
            public static class Vender implements Serializable {
                private static final long serialVersionUID = 1L;
                @Expose
                @SerializedName("id")
                public String id;
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("appId")
                public String appId;
                @Expose
                @SerializedName("avatar")
                public String avatar;
                @Expose
                @SerializedName("label")
                public String label;
                @Expose
                @SerializedName("mshop")
                public String mshop;
                @Expose
                @SerializedName("shopedVenderId")
                public String shopedVenderId;
                /**
                 * 1/7 店铺, 2 品牌, 3 官方
                 */
                @Expose
                @SerializedName("type")
                public int type;

                public Vender() {
                }
            }

            /**
             * 接待的客服
             */
            public static class Waiter implements Serializable {
                private static final long serialVersionUID = 1L;
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("avatar")
                public String avatar;
                /**
                 * star and served are strings, not numbers, so any arithmetic on them needs
                 * parsing first.
                 */
                @Expose
                @SerializedName("star")
                public String star;
                @Expose
                @SerializedName("served")
                public String served;

                public Waiter() {
                }
            }

            /**
             * 机器人
             */
            public static class Jimi implements Serializable {
                private static final long serialVersionUID = 1L;
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("avatar")
                public String avatar;
                /**
                 * source is a free string; nothing here limits its values.
                 */
                @Expose
                @SerializedName("source")
                public String source;

                public Jimi() {
                }
            }
        }
    }
}
