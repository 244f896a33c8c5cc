/*
 * Event object the group screens post on EventBus: a type string plus optional payload fields.
 * Each field stays at its default (null or false) unless the poster assigns it after construction.
 * Receivers read only the fields that go with the type.
 */
package com.jd.lib.icssdk.groupchat.common;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotBarEntity;
import com.jd.lib.icssdk.groupchat.model.entity.ResendMessageEntity;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;
import com.jd.lib.icssdk.groupchat.ui.activity.JoinedGroupStatus;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;

/**
 * Event of the group chat, space and session-log screens, handled by their presenters by type.
 * mObj carries the result of the request the type names.
 */
public class GroupChatEvent extends BaseEvent {
    public String type;
    public Object mObj;
    /**
     * Set only by the three-argument constructor; the other two leave it null.
     */
    public SpaceNextPageInteractor.RequestType mRequestType;
    public JoinedGroupStatus mStatus;

    /** Message the event is about. */
    public GroupMsgShowBaseEntity mEntity;
    public String msgType;
    public String pid;
    public String getProductDetailContent;
    public String inventoryId;
    public String inventoryType;
    public InventoryTemplateEntity.MaterialBriefInfo materialBriefInfo;
    public ResendMessageEntity reSendMessageEntity;

    /**
     * Hot bar state: the newest hot message, plus the id and timestamp of the last hot message.
     * canCheckHotPointState stays false unless the poster sets it.
     */
    public GroupHotBarEntity latestHorBarEntity;
    public String lastHotMsgId;
    public String lastHotMsgTimestamp;
    public boolean canCheckHotPointState;

    /**
     * Pins whose member info is needed, and the member entries that go with them.
     */
    public List<String> needGetMemberInfoPinList;
    public List<GroupMembers.ChatUsersBean> needGetMemberInfoList;

    /**
     * Sets only type; every payload field keeps its default.
     */
    public GroupChatEvent(String type) {
        this.type = type;
    }

    public GroupChatEvent(String type, Object obj) {
        this.type = type;
        this.mObj = obj;
    }

    public GroupChatEvent(String type, SpaceNextPageInteractor.RequestType requestType, Object obj) {
        this.type = type;
        this.mRequestType = requestType;
        this.mObj = obj;
    }
}
