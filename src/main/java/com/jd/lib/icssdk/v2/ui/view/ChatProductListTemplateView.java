/*
 * A chat list item view that, when init is called, inflates the product-list template layout as
 * its own children and keeps the chat state.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatProductListTemplateView extends RelativeLayout implements IChatView {
    private Context context;
    private ChattingState chattingState;
    
    public ChatProductListTemplateView(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    public void update(MessageShowBaseEntity entity) {
        
    }
    
    @Override
    public void init(ChattingState state) {
        // Passing this as the parent attaches the layout's views directly to this view, so init
        // must run before the view is displayed.
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_product_list_template_view, this);
        this.chattingState = state;
    }
}
