/*
 * Holds the body of a group up packet as Gson-mapped public fields, filled either directly or
 * through the nested builder. The builder writes into one instance it creates up front and returns
 * that same instance from build(). Text and image messages use type, content, url, thumbnail,
 * width and height, plus atUsers. A group_get request sets type and gids instead. The param
 * extension has no builder setter, so it must be assigned on the built object.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 群聊上行消息体 (body of GroupTcpUpAsk).
 */
public class GroupTcpChatMessageBody implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * text / image, or "3" for group_get
     */
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("thumbnail")
    public String thumbnail;

    /**
     * An int, so it is 0 when setWidth is never called, and Gson still writes that 0 because a
     * primitive cannot be absent; height behaves the same.
     */
    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("height")
    public int height;

    /**
     * 被@的群成员
     */
    @Expose
    @SerializedName("atUsers")
    public List<GroupAtUserInfo> atUsers;

    /**
     * 要获取信息的群id (group_get)
     */
    @Expose
    @SerializedName("gids")
    public List<String> gids;

    /**
     * 扩展信息
     */
    @Expose
    @SerializedName("param")
    public ExtendSendInfo param;

    public GroupTcpChatMessageBody() {
    }

    /**
     * 发送者扩展信息
     */
    public static class ExtendSendInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("senderNickName")
        public String senderNickName;

        public ExtendSendInfo() {
        }
    }

    public static class GroupTcpChatMessageBodyBuilder {
        /**
         * Created once per builder. Every setter changes it in place, and build() returns it
         * without copying, so two build() calls give the same object and a setter called after
         * build() still changes the body already handed out.
         */
        private final GroupTcpChatMessageBody body = new GroupTcpChatMessageBody();

        public GroupTcpChatMessageBodyBuilder setType(String type) {
            body.type = type;
            return this;
        }

        public GroupTcpChatMessageBodyBuilder setContent(String content) {
            body.content = content;
            return this;
        }

        public GroupTcpChatMessageBodyBuilder setUrl(String url) {
            body.url = url;
            return this;
        }

        public GroupTcpChatMessageBodyBuilder setThumbnail(String thumbnail) {
            body.thumbnail = thumbnail;
            return this;
        }

        public GroupTcpChatMessageBodyBuilder setWidth(int width) {
            body.width = width;
            return this;
        }

        public GroupTcpChatMessageBodyBuilder setHeight(int height) {
            body.height = height;
            return this;
        }

        /**
         * Stores the list reference as given, so later changes to the caller's list show up in the
         * body.
         */
        public GroupTcpChatMessageBodyBuilder setAtUsers(List<GroupAtUserInfo> atUsers) {
            body.atUsers = atUsers;
            return this;
        }

        /**
         * Only group_get uses gids, paired with type "3"; a text or image body leaves it null.
         */
        public GroupTcpChatMessageBodyBuilder setGids(List<String> gids) {
            body.gids = gids;
            return this;
        }

        public GroupTcpChatMessageBody build() {
            return body;
        }
    }
}
