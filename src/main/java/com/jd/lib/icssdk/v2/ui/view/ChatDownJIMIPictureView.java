/*
 * Shows a fixed picture layout in the chat: init inflates it into this view, and update ignores
 * the message entity, so the content never changes per message.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatDownJIMIPictureView extends RelativeLayout implements IChatView{

    private Context context;

    public ChatDownJIMIPictureView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void update(MessageShowBaseEntity messageShowEntity) {

    }

    @Override
    public void init(ChattingState chattingState) {
        // Nothing is shown until init runs; chattingState is not used.
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_down_picture_view, this);
    }
}
