/*
 * Chat row view that shows the message text of an outgoing ask packet in the common tip layout.
 * init inflates the layout and finds the title text view. update casts the entity's packet and
 * copies its body message. init must run first, and each entity must carry a TcpUpAsk with a body.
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

import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class ChatUpEvaluateView extends RelativeLayout implements IChatView{

    private TextView commentFinishTitle;

    public ChatUpEvaluateView(Context context) {
        super(context);
    }

    public ChatUpEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUpEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity bean) {
        // A packet of any other type throws ClassCastException here. A null packet casts without
        // error and then fails on the body access below.
        TcpUpAsk message = (TcpUpAsk) bean.packet;
        // A null body throws NullPointerException. Unlike the tip view, there is no null check
        // here.
        String text = message.body.msg;
        commentFinishTitle.setText(text);
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_common_tip, this);
        // Reuses the same title id as the tip view, since both inflate the common tip layout.
        commentFinishTitle = (TextView) findViewById(R.id.comment_finish_title);
    }
}
