package com.jd.lib.icssdk.groupchat.model.entity;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * Settings of a group as the group settings screen shows them. chat_users is the member list as
 * JSON text; setChat_users parses it for getChat_users.
 */
public class GroupSettingStatusEntity implements Serializable {
    public String gid;
    public String groupId;
    public String name;
    public String groupName;
    public String avatar;
    public String twoBarCode;
    public String user_count;
    /** "1" do not disturb. */
    public String flag;
    /** "0" owner. */
    public String role;
    public String mTabIndex;
    /** Members as JSON text. */
    public String chat_users;

    private transient List<ChatUsersBean> chatUsersList;
    private transient List<ChatUsersBean> chatUsersAfterFormat;

    /**
     * Keeps the member JSON and parses it; JSON that does not parse gives an empty list.
     */
    public void setChat_users(String chatUsersJson) {
        chat_users = chatUsersJson;
        List<ChatUsersBean> list = null;
        try {
            list = GsonFactory.getInstance().formJson(chatUsersJson, new TypeToken<List<ChatUsersBean>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e("GroupSettingStatusEntity", "setChat_users: ", e);
        }
        chatUsersList = list != null ? list : new ArrayList<ChatUsersBean>();
    }

    public List<ChatUsersBean> getChat_users() {
        return chatUsersList;
    }

    /**
     * The members shown in the header (the first ones).
     */
    public void setChat_users_after_format(List<ChatUsersBean> chatUsers) {
        chatUsersAfterFormat = chatUsers;
    }

    public static class ChatUsersBean implements Serializable {
        public String pin;
        public String nick;
        public String avatar;
        /** "1" for the local invitation entry. */
        public String isLocal;
    }
}
