/*
 * Shows a placeholder row for unsupported messages: init inflates the unknown-message layout and
 * finds two text views. update ignores the entity's content and only hides tv_entity while showing
 * tv_unknown, so update must follow init, and the check listener is ignored.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.weltetia.jdsdk.JdSdk;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public class GroupChatUnknownView extends RelativeLayout implements IGroupChatView {
    /**
     * Evaluated once per instance during construction, before any constructor body runs.
     */
    private boolean debug = JdSdk.getInstance().getBuildConfigDebug();
    private TextView tv_entity;

    public GroupChatUnknownView(Context context) {
        super(context);
    }

    public GroupChatUnknownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatUnknownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView tv_unknown;

    @Override
    public void update(GroupMsgShowBaseEntity entity) {
        // Both visibilities are set on each bind because one view instance can be rebound to
        // different messages.
        tv_entity.setVisibility(View.GONE);
        tv_unknown.setVisibility(View.VISIBLE);

    }

    @Override
    public void init(GroupChattingState chattingState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.chat_item_unknown, this);
        tv_unknown = (TextView) findViewById(R.id.tv_unknown);
        tv_entity = (TextView) findViewById(R.id.tv_entity);
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {
    }

}
