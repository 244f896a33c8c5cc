package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 群成员接口(getChatMembers)的结果. The server sends "chat_users" as a JSON string, so it is not
 * parsed with the rest: the caller hands that string to setChat_users.
 */
public class GroupMembers implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "GroupMembers";

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("shopId")
    public String shopId;

    @Expose
    @SerializedName("groupId")
    public String groupId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("group")
    public GroupBean group;

    /**
     * "1": no member has an initial letter, so the list has no index (local).
     */
    public String noWord;

    /**
     * Members sorted and grouped for the member list (local).
     */
    public List<ChatUsersBean> chat_users_after_format;

    /**
     * Parsed from the chat_users string (local).
     */
    private List<ChatUsersBean> chatUsers;

    public GroupMembers() {
    }

    public List<ChatUsersBean> getChat_users() {
        return chatUsers;
    }

    /**
     * @param chatUsersJson JSON array of members; text that does not parse leaves the list null
     */
    public void setChat_users(String chatUsersJson) {
        try {
            chatUsers = new Gson().fromJson(chatUsersJson, new TypeToken<List<ChatUsersBean>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(TAG, "setChat_users: >>><<< parse chat_users error", e);
            chatUsers = null;
        }
    }

    public void setChat_users_after_format(List<ChatUsersBean> list) {
        chat_users_after_format = list;
    }

    /**
     * 群成员
     */
    public static class ChatUsersBean implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("nick")
        public String nick;
        @Expose
        @SerializedName("avatar")
        public String avatar;
        /**
         * "0" 群主, "1" 管理员, "2" 成员
         */
        @Expose
        @SerializedName("role")
        public String role;
        /**
         * 昵称首字母, for the index of the member list
         */
        @Expose
        @SerializedName("initials")
        public String initials;
        /**
         * "1" = ticked in the member list (local)
         */
        public String isCheckBoxBeenChoosed;

        public ChatUsersBean() {
        }
    }

    /**
     * 群信息
     */
    public static class GroupBean implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("gid")
        public String gid;
        @Expose
        @SerializedName("name")
        public String name;
        /**
         * 1 = the user manages this group
         */
        @Expose
        @SerializedName("isManager")
        public int isManager;
        @Expose
        @SerializedName("users")
        public List<ChatUsersBean> users;

        public GroupBean() {
        }
    }
}
