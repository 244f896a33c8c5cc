/*
 * Floor view for template code 2 that lists key and value rows stacked vertically. init only sets
 * the vertical orientation. update inflates one row layout for each non-null item, fills its key
 * and value labels and appends it, so each call adds rows after any rows already there.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public class ChatDownOrderMultiUserFloorView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    public ChatDownOrderMultiUserFloorView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiUserFloorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiUserFloorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ChattingState chattingState)
    {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
        if(floor instanceof OrderMultiModeTemplateData.BaseOrderMultiFloor)
        {
            OrderMultiModeTemplateData.OrderMultiUserFloorData data = (OrderMultiModeTemplateData.OrderMultiUserFloorData)floor;
            // A null item list adds no rows, and null items are skipped: three items with one null
            // give two rows.
            if(data != null && data.items != null)
            {
                for(int i = 0; i < data.items.size(); i++)
                {
                     OrderMultiModeTemplateData.OrderMultiUserFloorData.UserItem item = data.items.get(i);
                     if(item == null)
                         continue;
                     // Inflated with no parent, so the row is attached only by addView below and
                     // takes its layout params from this view.
                     View layout = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_user_floor, null);
                     TextView keyTextView = layout.findViewById(R.id.multi_user_key);
                     TextView valueTextView = layout.findViewById(R.id.multi_user_value);

                     // A full-width colon is added after the key, so the key "Order" shows as
                     // "Order：".
                     keyTextView.setText(item.key+"：");
                     valueTextView.setText(item.value);
                     addView(layout);
                }
            }
        }

    }
}
