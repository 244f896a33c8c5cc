/*
 * Builds the up packet for a pull-to-refresh in a group chat. The builder gathers envelope values,
 * the group id and a GroupPull2RefreshBody. build() creates a new packet, fills its envelope with
 * the sender's aid and pin, sets gid, derives datetime from timestamp and attaches the body. The
 * last two fillEnvelope arguments are always null here.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;

/**
 * 群聊下拉刷新 pull; answered by pull_result (read as GroupPullTcpDown).
 */
public class GroupPull2RefreshAsk extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public GroupPull2RefreshBody body;

    public GroupPull2RefreshAsk() {
    }

    public static class GroupPull2RefreshAskBuilder {
        private GroupPull2RefreshBody body;
        private UserInfo userInfo;
        private String type;
        /**
         * This is the envelope gid and is independent of body.gid, so a caller that wants them to
         * match must set both.
         */
        private String gid;
        private String id;
        private long timestamp;
        private String lang;
        private int mid;

        public GroupPull2RefreshAskBuilder setBody(GroupPull2RefreshBody body) {
            this.body = body;
            return this;
        }

        /**
         * The sender: its pin and aid.
         */
        public GroupPull2RefreshAskBuilder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public GroupPull2RefreshAskBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public GroupPull2RefreshAskBuilder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public GroupPull2RefreshAskBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public GroupPull2RefreshAskBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public GroupPull2RefreshAskBuilder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public GroupPull2RefreshAskBuilder setMid(int mid) {
            this.mid = mid;
            return this;
        }

        public BaseMessage build() {
            GroupPull2RefreshAsk ask = new GroupPull2RefreshAsk();
            // aid and pin come from UserInfo and are null when no UserInfo was set.
            ask.fillEnvelope(type, id, userInfo != null ? userInfo.aid : null,
                    userInfo != null ? userInfo.pin : null, null, null);
            // An unset gid stays null; mid stays 0 unless setMid was called, replacing
            // BaseMessage's -1 default.
            ask.gid = gid;
            ask.timestamp = timestamp;
            ask.datetime = DateUtils.getDateEN(timestamp);
            ask.lang = lang;
            ask.mid = mid;
            ask.body = body;
            return ask;
        }
    }
}
