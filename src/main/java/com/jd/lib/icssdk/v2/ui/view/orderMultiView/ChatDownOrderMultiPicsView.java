/*
 * Floor view for template code 5. init inflates its own layout into this view, and update takes
 * the floor but reads nothing from it, so what shows comes only from the layout.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatDownOrderMultiPicsView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    public ChatDownOrderMultiPicsView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiPicsView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiPicsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ChattingState chattingState)
    {
        // Inflating with this view as root attaches the layout's views as its children.
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_pics_floor,this);
    }

    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
    }
}
