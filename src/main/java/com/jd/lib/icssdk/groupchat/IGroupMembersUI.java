package com.jd.lib.icssdk.groupchat;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * What GroupMemberPresenter asks of the group member list screen.
 */
public interface IGroupMembersUI {

    void showProgress();

    void hideProgress();

    void showErrorView(boolean show, boolean isNetworkError);

    /**
     * The loaded members; the rows to show (section rows included) are in chat_users_after_format.
     */
    void updateMembers(GroupMembers members);

    /**
     * The chosen members were removed from the group.
     */
    void updateDeleteMembers();

    /**
     * Removing members failed; msg is the server's message, or null.
     */
    void deleteMembersError(String msg);
}
