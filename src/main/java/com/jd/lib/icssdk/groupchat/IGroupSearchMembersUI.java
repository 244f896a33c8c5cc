package com.jd.lib.icssdk.groupchat;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * What GroupSearchMemberPresenter asks of the member search screen.
 */
public interface IGroupSearchMembersUI {

    void showProgress();

    void hideProgress();

    void updateMembers(List<GroupMembers.ChatUsersBean> members);

    void showErrorView(boolean show, boolean isNetworkError);
}
