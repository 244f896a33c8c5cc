package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

/**
 * Floor view for template code 4: the row of action buttons at the foot of the card. After an
 * action has changed the card's data, the OnClickCallBack set by the card stores that data with
 * the message, so the card shows the same when it is loaded again.
 */
public class ChatDownOrderMultiActionFloorView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    private ChatDownOrderMultiModeView.OnClickCallBack mOnClickCallBack;
    private LinearLayout mActionContainer;

    public ChatDownOrderMultiActionFloorView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiActionFloorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiActionFloorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickCallBack(ChatDownOrderMultiModeView.OnClickCallBack callBack)
    {
        mOnClickCallBack = callBack;
    }

    @Override
    public void init(ChattingState chattingState)
    {
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_action_floor, this);
        mActionContainer = (LinearLayout) findViewById(R.id.multi_action_container);
    }

    /**
     * The base floor carries no buttons, so the row starts empty for it.
     */
    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
        mActionContainer.removeAllViews();
    }
}
