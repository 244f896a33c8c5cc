/*
 * Chat row view that shows an entity's string form in a single text view. init inflates the shared
 * test layout and finds that text view, and update writes String.valueOf of the entity into it.
 * init must come before update. The view type passed to the two-argument constructor is only
 * stored.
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

public class ChatTemplateView extends RelativeLayout implements IChatView{

    private int viewType;
    private TextView tv_text;

    public ChatTemplateView(Context context) {
        super(context);
    }

    public ChatTemplateView(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    public ChatTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity bean) {
        // String.valueOf turns a null entity into the text "null" instead of throwing. Otherwise
        // the entity's toString output is shown.
        tv_text.setText(String.valueOf(bean));
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_test, this);
        // Until this lookup runs, tv_text is null and update would throw.
        tv_text = (TextView) findViewById(R.id.tv_test);
    }
}
