/*
 * Shows a system tip row: init inflates the tip layout into this view and keeps its text view,
 * then update copies the entity's textContent into it. Calling update before init would
 * dereference a null view, and the check listener is ignored.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public class GroupChatSystemTipView extends RelativeLayout implements IGroupChatView {
    private TextView tv_tip;
    private final String TAG = "ChatSystemTipView";

    public GroupChatSystemTipView(Context context) {
        super(context);
    }

    public GroupChatSystemTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatSystemTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {
        // Sets textContent as plain text with no HTML handling; the entity must be non-null.
        tv_tip.setText(entity.textContent);
    }

    @Override
    public void init(GroupChattingState chattingState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.group_chat_item_system_tip, this);
        // Searches this view, which now holds the inflated tip layout.
        tv_tip = (TextView) findViewById(R.id.comment_finish_title);
        this.chattingState = chattingState;
    }

    private GroupChattingState chattingState;

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {

    }
}
