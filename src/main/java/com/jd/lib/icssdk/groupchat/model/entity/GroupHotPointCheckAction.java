package com.jd.lib.icssdk.groupchat.model.entity;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * A message ticked or unticked while picking messages for a hot point.
 */
public class GroupHotPointCheckAction {
    public boolean checkOrNot;
    public String msgId;
    public GroupMsgShowBaseEntity mGroupMsgShowBaseEntity;
}
