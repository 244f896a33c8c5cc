/*
 * Builds the delivery-first card. bind sets the message, a title made of the order number and
 * submit time, and up to MAX_ROWS goods rows with image, name, stock state and price. The action
 * hands the whole template data to FragmentDeliveryFirstBottomWindow; data is final so that the
 * click handler can pass it on.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiDeliveryFirstTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentDeliveryFirstBottomWindow;

/**
 * Robot delivery-first card (template delivery_first): the order with its submit time and the
 * first goods of it with their stock state; the action opens all goods in the delivery-first
 * window.
 */
public class ChatDownJimiDeliveryFirstView extends JimiCardBaseView {

    public ChatDownJimiDeliveryFirstView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        setMessage(entity, null);
        final JimiDeliveryFirstTemplateData data = entity.templateData instanceof JimiDeliveryFirstTemplateData ? (JimiDeliveryFirstTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null) {
            return;
        }
        String title = getContext().getString(R.string.orderNo) + data.tplData.orderId;
        // The time is appended only when dateSubmit is positive, so a time of 0 leaves just the
        // order number in the title.
        if (data.tplData.dateSubmit > 0) {
            title += "  " + MessageShowUitl.timeLong2Str(data.tplData.dateSubmit);
        }
        setCardTitle(title);
        // The title stays even when there are no goods; the card then ends without rows and
        // without the more action.
        if (data.tplData.data == null || data.tplData.data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.tplData.data.size() && i < MAX_ROWS; i++) {
            JimiDeliveryFirstTemplateData.Data ware = data.tplData.data.get(i);
            addRow(ware.imagePath, ware.wareName, ware.stockState, MessageShowUitl.formatPrise(ware.price), null);
        }
        // Unlike the coupon card, this action is added whenever at least one goods row exists, not
        // only when rows were cut off.
        setAction(getContext().getString(R.string.jd_ics_card_more), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless the context is a FragmentActivity that is not
                // finishing, because the window is shown through its fragment manager.
                if (mContext instanceof FragmentActivity && !((FragmentActivity) mContext).isFinishing()) {
                    FragmentDeliveryFirstBottomWindow window = FragmentDeliveryFirstBottomWindow.getInstance();
                    window.showBottomWindow(mContext, data);
                    window.show(((FragmentActivity) mContext).getFragmentManager(), "");
                    reportClick(entity, "more");
                }
            }
        });
    }
}
