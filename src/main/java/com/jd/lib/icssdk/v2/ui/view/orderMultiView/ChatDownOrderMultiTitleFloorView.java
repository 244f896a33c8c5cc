/*
 * Floor view for template code 0 that shows the text of a title floor. init inflates the layout
 * and keeps its title label, and update then fills that label, so init must run first.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatDownOrderMultiTitleFloorView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    /**
     * Set in init and null until then.
     */
    private TextView mTitleTextView;
    public ChatDownOrderMultiTitleFloorView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiTitleFloorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiTitleFloorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
        // A null floor, or a floor of any other type, leaves the label unchanged and is never
        // cast.
        if(floor != null && floor instanceof OrderMultiModeTemplateData.OrderMultiTitleFloorData)
            mTitleTextView.setText(((OrderMultiModeTemplateData.OrderMultiTitleFloorData) floor).content);
    }

    @Override
    public void init(ChattingState chattingState)
    {
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_title_floor,this);
        // Searched within this view only, so every title floor keeps its own label.
        mTitleTextView = this.findViewById(R.id.multi_title);
    }
}
