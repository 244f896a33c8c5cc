/*
 * Builds a group up packet. GroupTcpUpAskBuilder keeps envelope and body values in its own fields,
 * and only build() creates a GroupTcpUpAsk and copies them in. build() passes msgType, id, aid and
 * from to the inherited fillEnvelope, then assigns gid, timestamp, datetime, body, lang, mid and
 * ver directly. The builder keeps no reference to what it returns, so each build() call makes a
 * new packet from the current values, although the body object itself is shared.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;

/**
 * 群聊上行消息: chat_message with a gid, and group_get.
 */
public class GroupTcpUpAsk extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public GroupTcpChatMessageBody body;

    public GroupTcpUpAsk() {
    }

    public static class GroupTcpUpAskBuilder {
        private String from;
        private String aid;
        private String gid;
        private String id;
        /**
         * A long because build() passes it to DateUtils.getDateEN to derive datetime; if
         * setTimestamp is never called it stays 0 and that 0 is what gets formatted.
         */
        private long timestamp;
        private GroupTcpChatMessageBody body;
        private String lang;
        private int mid;
        private String msgType;
        private String ver;

        /**
         * @param from pin of the sender
         */
        public GroupTcpUpAskBuilder setFrom(String from) {
            this.from = from;
            return this;
        }

        public GroupTcpUpAskBuilder setAid(String aid) {
            this.aid = aid;
            return this;
        }

        public GroupTcpUpAskBuilder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public GroupTcpUpAskBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public GroupTcpUpAskBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public GroupTcpUpAskBuilder setBody(GroupTcpChatMessageBody body) {
            this.body = body;
            return this;
        }

        public GroupTcpUpAskBuilder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public GroupTcpUpAskBuilder setMid(int mid) {
            this.mid = mid;
            return this;
        }

        /**
         * @param msgType the packet type: chat_message / group_get
         */
        public GroupTcpUpAskBuilder setMsgType(String msgType) {
            this.msgType = msgType;
            return this;
        }

        public GroupTcpUpAskBuilder setVer(String ver) {
            this.ver = ver;
            return this;
        }

        /**
         * Declared to return BaseMessage, so a caller that needs body or gid must cast the result
         * to GroupTcpUpAsk.
         */
        public BaseMessage build() {
            GroupTcpUpAsk ask = new GroupTcpUpAsk();
            // msgType, id, aid and from go through fillEnvelope with null for its last two
            // arguments, while the remaining fields are set one by one below.
            ask.fillEnvelope(msgType, id, aid, from, null, null);
            ask.gid = gid;
            ask.timestamp = timestamp;
            // datetime is computed from the same timestamp at build time, so the two agree in the
            // built packet; a later setTimestamp on the builder does not touch a packet already
            // built.
            ask.datetime = DateUtils.getDateEN(timestamp);
            ask.body = body;
            ask.lang = lang;
            ask.mid = mid;
            ask.ver = ver;
            return ask;
        }
    }
}
