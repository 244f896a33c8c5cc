package com.jd.lib.icssdk.groupchat.model.entity;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;

/**
 * A hot point of the group space. type 0: messageContent is a group message (TcpDownAnswer JSON),
 * type 1: plain text. extra is the material JSON, parsed into extraEntity.
 */
public class HotspotEntity extends GroupMsgShowBaseEntity {
    public String id;
    public String indexKey;
    public int type;
    public String messageContent;
    public String messageUserNickname;
    public String messageUserRole;
    public String messageUserAvatar;
    public String timeGap;
    public String materialType;
    public String extra;
    public InventoryTemplateEntity.MaterialBriefInfo extraEntity;
    /** The message shown for this hot point. */
    public GroupMsgShowBaseEntity groupMsg;
}
