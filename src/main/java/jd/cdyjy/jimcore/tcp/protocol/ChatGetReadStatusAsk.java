/*
 * Builds the up packet that asks the server which sent messages are still unread. The builder only
 * stores the values it is given. Each build() call creates a new ChatGetReadStatusAsk, fills the
 * envelope, derives datetime from timestamp and attaches the body. One builder can therefore
 * produce several packets, and they all share the same body object.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;

/**
 * 拉取消息已读状态 pull_msg_read: body.ids lists the sent messages to check; the server answers with
 * pull_msg_read_result whose body.ids are the ones still unread.
 */
public class ChatGetReadStatusAsk extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public TcpChatMessageBody body;

    public ChatGetReadStatusAsk() {
    }

    public static class ChatGetReadStatusAskBuilder {
        private TcpChatMessageBody body;
        private UserInfo userInfo;
        private String type;
        private String id;
        private long timestamp;
        private String lang;
        /**
         * Defaults to 0, not to BaseMessage's -1, when setMid is never called, because build()
         * always writes this value over the packet's mid.
         */
        private int mid;
        /**
         * Passed as the last fillEnvelope argument; the argument just before it is always null in
         * this builder.
         */
        private String toAppId;

        public ChatGetReadStatusAskBuilder setBody(TcpChatMessageBody body) {
            this.body = body;
            return this;
        }

        /**
         * The sender: its pin and aid.
         */
        public ChatGetReadStatusAskBuilder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public ChatGetReadStatusAskBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public ChatGetReadStatusAskBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public ChatGetReadStatusAskBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ChatGetReadStatusAskBuilder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public ChatGetReadStatusAskBuilder setMid(int mid) {
            this.mid = mid;
            return this;
        }

        public ChatGetReadStatusAskBuilder setToAppId(String toAppId) {
            this.toAppId = toAppId;
            return this;
        }

        public BaseMessage build() {
            ChatGetReadStatusAsk ask = new ChatGetReadStatusAsk();
            // With no UserInfo set, the aid and pin arguments become null instead of throwing.
            ask.fillEnvelope(type, id, userInfo != null ? userInfo.aid : null,
                    userInfo != null ? userInfo.pin : null, null, toAppId);
            ask.timestamp = timestamp;
            // Derived from the same timestamp given to setTimestamp (0 when none was set), so the
            // two fields always come from one value.
            ask.datetime = DateUtils.getDateEN(timestamp);
            ask.lang = lang;
            ask.mid = mid;
            ask.body = body;
            return ask;
        }
    }
}
