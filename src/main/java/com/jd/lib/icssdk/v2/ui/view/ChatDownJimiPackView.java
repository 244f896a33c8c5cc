/*
 * Builds the package card. bind uses tplData.message as the text and adds up to MAX_ROWS rows
 * showing picture, goods name, order number and submit time. It then adds an action that opens
 * list window 14 for this entity. Without template data, only the message is set.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.PackListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot package card (template pack_jimi_list): the first packages with the picture and name of
 * their goods and their order; the action opens the list window (14), where the package to ask
 * about is chosen.
 */
public class ChatDownJimiPackView extends JimiCardBaseView {

    public ChatDownJimiPackView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        PackListJimiTemplateData data = entity.templateData instanceof PackListJimiTemplateData ? (PackListJimiTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null) {
            setMessage(entity, null);
            return;
        }
        setMessage(entity, data.tplData.message);
        if (data.tplData.data == null || data.tplData.data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.tplData.data.size() && i < MAX_ROWS; i++) {
            PackListJimiTemplateData.TplDataBean.DataBean pack = data.tplData.data.get(i);
            // The submit time is formatted only when dateSubmit is positive; a time of 0 leaves
            // the right slot null.
            addRow(pack.imagePath, pack.wareName, getContext().getString(R.string.orderNo) + pack.orderId,
                    pack.dateSubmit > 0 ? MessageShowUitl.timeLong2Str(pack.dateSubmit) : null, null);
        }
        // This line is reached only when at least one package exists, so an empty list gives a
        // card with a message but no action.
        setAction(getContext().getString(R.string.jd_ics_card_select_package), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(14, entity);
                reportClick(entity, "select");
            }
        });
    }
}
