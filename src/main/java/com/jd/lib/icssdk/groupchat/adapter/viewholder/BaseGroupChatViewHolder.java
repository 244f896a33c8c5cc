package com.jd.lib.icssdk.groupchat.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.groupchat.view.IGroupChatView;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * Row of the group chat list. The row view is one of the group chat views; the calls are handed
 * on to it when it is an IGroupChatView.
 */
public class BaseGroupChatViewHolder extends RecyclerView.ViewHolder {

    public BaseGroupChatViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds the row's views; runs once, when the holder is created.
     */
    public void init(GroupChattingState groupChattingState) {
        if (itemView instanceof IGroupChatView) {
            ((IGroupChatView) itemView).init(groupChattingState);
        }
    }

    public void update(GroupMsgShowBaseEntity entity) {
        if (itemView instanceof IGroupChatView) {
            ((IGroupChatView) itemView).update(entity);
        }
    }

    /**
     * Listener told when the row's checkbox is ticked in hot point multi-select.
     */
    public void setGroupHotAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {
        if (itemView instanceof IGroupChatView) {
            ((IGroupChatView) itemView).setOnCheckAction(listener);
        }
    }
}
