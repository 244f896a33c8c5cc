/*
 * Shows a fixed not-supported line for a message no other row can display. When the SDK reports a
 * debug build, a second TextView under it shows the packet's raw protocol text; otherwise that
 * view is hidden. init inflates the layout and must run before update.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.jdsdk.JdSdk;

/**
 * Row for a message this version cannot show: the not-supported tip. Debug builds also show the
 * message's protocol text under it.
 */
public class ChatUnknownView extends RelativeLayout implements IChatView {

    private TextView tv_unknown;
    private TextView tv_entity;

    public ChatUnknownView(Context context) {
        super(context);
    }

    public ChatUnknownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUnknownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        tv_unknown.setText(R.string.notSurportedMessage);
        // The debug text needs the debug flag, an entity and a packet; missing any, the view is
        // hidden so a recycled row does not show stale text.
        if (JdSdk.getInstance().getBuildConfigDebug() && entity != null && entity.packet != null) {
            tv_entity.setText(entity.packet.packet);
            tv_entity.setVisibility(View.VISIBLE);
        } else {
            tv_entity.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_unknown, this);
        tv_unknown = (TextView) findViewById(R.id.tv_unknown);
        tv_entity = (TextView) findViewById(R.id.tv_entity);
    }
}
