/*
 * Chat row view that inflates a fixed item layout into itself on init and leaves that content
 * unchanged on update. Every entity shown with it therefore looks the same.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatDownLinkView extends RelativeLayout implements IChatView{

    private TextView tv_link;
    private TextView tv_time;

    public ChatDownLinkView(Context context) {
        super(context);
    }

    public ChatDownLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDownLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the entity, so the row keeps whatever the inflated layout shows.
     */
    @Override
    public void update(MessageShowBaseEntity bean) {
    }
    @Override
    public void init(ChattingState chattingState) {
        // With this view as root, the layout's children are attached directly to it, so calling
        // init twice would add a second copy.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_test, this);
    }
}
