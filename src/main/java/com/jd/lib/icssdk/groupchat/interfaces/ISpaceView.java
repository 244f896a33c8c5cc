package com.jd.lib.icssdk.groupchat.interfaces;

import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.view.IGroupChatView;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * A row of the group space hot point list. The row is filled by update(T); the group chat
 * update(GroupMsgShowBaseEntity) is not used by the list.
 *
 * @param <T> the hot point the row shows
 */
public interface ISpaceView<T extends HotspotEntity> extends IGroupChatView<GroupMsgShowBaseEntity> {

    void update(T entity);

    /**
     * "1" the user may delete hot points (owner or manager), which shows the delete button.
     */
    void setAccountStatus(String accountStatus);

    void setDeleteListener(OnItemDeleteListener listener, int position);
}
