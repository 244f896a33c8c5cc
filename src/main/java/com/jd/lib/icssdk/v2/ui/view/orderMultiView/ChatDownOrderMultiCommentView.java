/*
 * Shows one floor of a multi-part order card as a note. init inflates the floor's layout into this
 * view and keeps its text view; each later update fills that text from the floor it is given, or
 * hides it. init must run once before the first update, because update uses the text view that
 * init looks up.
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
 * Floor view for template code 3: a note in small grey type under a divider. The note is the
 * floor's content when the floor carries one; otherwise only the divider shows.
 */
public class ChatDownOrderMultiCommentView extends LinearLayout implements IMultiModeView<OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    private TextView mCommentTextView;

    public ChatDownOrderMultiCommentView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiCommentView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ChattingState chattingState)
    {
        // Passing this as the root attaches the layout's views as children of this LinearLayout,
        // so the floor view is its own container.
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet_comment_floor, this);
        mCommentTextView = (TextView) findViewById(R.id.multi_comment);
    }

    @Override
    public void update(OrderMultiModeTemplateData.BaseOrderMultiFloor floor)
    {
        // Only title floor data carries content; any other floor type, and null (instanceof is
        // false for null), takes the else branch.
        if (floor instanceof OrderMultiModeTemplateData.OrderMultiTitleFloorData)
        {
            mCommentTextView.setText(((OrderMultiModeTemplateData.OrderMultiTitleFloorData) floor).content);
            mCommentTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so the missing note takes no height; a later update with
            // a title floor makes it visible again.
            mCommentTextView.setVisibility(View.GONE);
        }
    }
}
