package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot order list card (template order_jimi_list): its question and an action that opens the
 * user's orders page by page in the list window (13), where the order to ask about is chosen.
 */
public class ChatDownOrderListView extends JimiCardBaseView {

    public ChatDownOrderListView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        OrderListJimiTemplateData data = entity.templateData instanceof OrderListJimiTemplateData ? (OrderListJimiTemplateData) entity.templateData : null;
        setMessage(entity, data == null || data.tplData == null ? null : data.tplData.message);
        if (data == null) {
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
