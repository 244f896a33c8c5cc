package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 群系统消息: group_get_result, group_set, group_member_in, group_member_delete, group_admin_set,
 * group_out and group_delete all decode as this class; the type string tells them apart.
 */
public class GroupSystemDownMsg extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public GroupSystemDownMsg() {
    }

    /**
     * The event body; the same shape also describes one group inside "group" and "groups".
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("gid")
        public String gid;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("avatar")
        public String avatar;
        @Expose
        @SerializedName("notice")
        public String notice;
        /**
         * 群人数
         */
        @Expose
        @SerializedName("rosterSize")
        public int rosterSize;
        /**
         * group_set: decimal bit mask of the changed fields (MessageType.MESSAGE_GROUP_SET_*)
         */
        @Expose
        @SerializedName("modifyFiled")
        public String modifyFiled;
        /**
         * group_admin_set: SET_OWNER / ADD_ADMIN / DELETE_ADMIN
         */
        @Expose
        @SerializedName("action")
        public String action;
        /**
         * 操作者昵称
         */
        @Expose
        @SerializedName("nickName")
        public String nickName;
        /**
         * 被操作的成员 (group_admin_set)
         */
        @Expose
        @SerializedName("uid")
        public GroupSetInvitees uid;
        /**
         * group_member_in
         */
        @Expose
        @SerializedName("group")
        public Body group;
        /**
         * group_get_result
         */
        @Expose
        @SerializedName("groups")
        public List<Body> groups;
        @Expose
        @SerializedName("members")
        public List<GroupSetInvitees> members;
        @Expose
        @SerializedName("invitees")
        public List<GroupSetInvitees> invitees;

        public Body() {
        }
    }

    /**
     * A member named by a group event.
     */
    public static class GroupSetInvitees implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("nickName")
        public String nickName;

        public GroupSetInvitees() {
        }
    }
}
