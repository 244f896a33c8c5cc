package com.jd.lib.icssdk.groupchat;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * What GroupChatSessionPresenter asks of the group chat record page.
 */
public interface IGroupChatSessionUI {

    void refreshShowList(List<GroupMsgShowBaseEntity> showList);

    void refreshShowListItem(GroupMsgShowBaseEntity entity);
}
