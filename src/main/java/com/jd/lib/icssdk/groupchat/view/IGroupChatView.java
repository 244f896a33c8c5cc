/*
 * Contract for a group chat item view: init binds it to the chat state, setOnCheckAction takes a
 * hot-point check listener, and update shows one entity.
 */
package com.jd.lib.icssdk.groupchat.view;

import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public interface IGroupChatView<T extends GroupMsgShowBaseEntity> {

    void init(GroupChattingState mGroupState);

    void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener onGroupHotPointCheckListener);

    void update(T entity);
}
