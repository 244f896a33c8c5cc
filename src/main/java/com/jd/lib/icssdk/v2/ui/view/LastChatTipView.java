/*
 * A static chat list item that shows the last-chat tip layout. It implements the chat view
 * contract without a type argument, ignores every update, and gets its content only when init
 * inflates the layout into it.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class LastChatTipView extends RelativeLayout implements IChatView {

    public LastChatTipView(Context context) {
        super(context);
    }

    public LastChatTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastChatTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity obj) {
        // nothing to do
    }

    @Override
    public void init(ChattingState chattingState) {
        // Each call appends another copy of the layout to this view, so init should run once per
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_last_tip, this);
    }
}
