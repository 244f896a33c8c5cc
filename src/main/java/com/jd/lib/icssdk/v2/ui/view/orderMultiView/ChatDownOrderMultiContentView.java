/*
 * Shows one floor of a multi-part order card as body text. init inflates the floor's layout as
 * children of this view and keeps its text view. Every update then shows the content of a title
 * floor, or hides the text for any other floor. update needs init to have run first, since it
 * writes to the text view found there.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

/**
 * Floor view for template code 1: a block of body text. The text is the floor's content when the
 * floor carries one; otherwise the floor stays empty.
 */
public class ChatDownOrderMultiContentView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    private TextView mContentTextView;

    public ChatDownOrderMultiContentView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiContentView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ChattingState chattingState)
    {
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_content_floor, this);
        mContentTextView = (TextView) findViewById(R.id.multi_content);
    }

    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
        // A null floor fails instanceof too, so it is hidden like any floor that is not title
        // data.
        if (floor instanceof OrderMultiModeTemplateData.OrderMultiTitleFloorData)
        {
            mContentTextView.setText(((OrderMultiModeTemplateData.OrderMultiTitleFloorData) floor).content);
            mContentTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hidden with GONE so the empty floor adds no height to the card; the next title floor
            // makes the text visible again.
            mContentTextView.setVisibility(View.GONE);
        }
    }
}
