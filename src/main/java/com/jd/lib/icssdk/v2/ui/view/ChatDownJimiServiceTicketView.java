/*
 * Builds the after-sale card. bind sets the message and adds up to MAX_ROWS ticket rows with
 * picture, goods name, ticket number (afsId) and submit time. When the entity is a
 * ChatDownServiceTicketEntity, it also adds an action that opens FragmentServiceTicketBottomWindow
 * with mChattingState and that entity.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiServiceTicketTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownServiceTicketEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentServiceTicketBottomWindow;

/**
 * Robot after-sale card (template service_ticket): the first service tickets with the picture and
 * name of their goods, ticket number and submit time; the action opens the service-ticket window,
 * where the ticket to ask about is chosen and sent.
 */
public class ChatDownJimiServiceTicketView extends JimiCardBaseView {

    public ChatDownJimiServiceTicketView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        // The message is set first, so a card whose template data is missing or has no tickets
        // still shows its text.
        setMessage(entity, null);
        JimiServiceTicketTemplateData data = entity.templateData instanceof JimiServiceTicketTemplateData ? (JimiServiceTicketTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null || data.tplData.data == null || data.tplData.data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.tplData.data.size() && i < MAX_ROWS; i++) {
            JimiServiceTicketTemplateData.Data ticket = data.tplData.data.get(i);
            // dateSubmit of 0 or less leaves the time slot null instead of formatting a zero time.
            addRow(ticket.imagePath, ticket.wareName, getContext().getString(R.string.serviceTicketNo) + ticket.afsId,
                    ticket.dateSubmit > 0 ? MessageShowUitl.timeLong2Str(ticket.dateSubmit) : null, null);
        }
        // Rows are built for any entity, but the action casts to ChatDownServiceTicketEntity, so
        // it is skipped for every other entity type.
        if (!(entity instanceof ChatDownServiceTicketEntity)) {
            return;
        }
        setAction(getContext().getString(R.string.jd_ics_card_select_service_ticket), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a FragmentActivity that is still running, there is no fragment manager
                // to show the window, so the tap is ignored and not reported.
                if (mContext instanceof FragmentActivity && !((FragmentActivity) mContext).isFinishing()) {
                    FragmentServiceTicketBottomWindow window = FragmentServiceTicketBottomWindow.getInstance();
                    window.showBottomWindow(mContext, mChattingState, (ChatDownServiceTicketEntity) entity);
                    window.show(((FragmentActivity) mContext).getFragmentManager(), "");
                    reportClick(entity, "select");
                }
            }
        });
    }
}
