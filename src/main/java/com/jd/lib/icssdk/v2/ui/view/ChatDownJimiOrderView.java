package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot order card (template order_jimi): the message and an action that opens the user's orders
 * in the list window (13), where the order to ask about is chosen.
 */
public class ChatDownJimiOrderView extends JimiCardBaseView {

    public ChatDownJimiOrderView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        setMessage(entity, null);
        if (!(entity.templateData instanceof OrderJimiTemplateData)) {
            return;
        }
        setAction(getContext().getString(R.string.jd_ics_card_select_order), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(13, entity);
                reportClick(entity, "select");
            }
        });
    }
}
