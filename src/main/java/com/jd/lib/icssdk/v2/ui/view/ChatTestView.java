/*
 * Chat row view that shows the unsupported-message string for any entity. init inflates the shared
 * test layout and finds its text view, and update then sets the fixed string. init must come
 * before update.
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

public class ChatTestView extends RelativeLayout implements IChatView {

    private TextView tv_test;

    public ChatTestView(Context context) {
        super(context);
    }

    public ChatTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity bean) {
        // The entity is not read, so a null entity still produces the same fixed text.
        tv_test.setText(R.string.notSurportedMessage);
    }
    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_test, this);
        // Without this lookup, tv_test stays null and update would throw.
        tv_test = (TextView) findViewById(R.id.tv_test);
    }
}
