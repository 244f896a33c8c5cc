/*
 * Builds a robot coupon card from the entity's template data. bind writes the message, then adds
 * one row per coupon up to MAX_ROWS; each row's extra view posts a get_coupon ChattingEvent on the
 * EventBus. A more action is added only when there are more coupons than rows. Everything comes
 * from the entity and the inherited mChattingState, and nothing is kept between binds.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCouponTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Robot coupon card (template jimi_coupon): the first coupons, each with a take action that asks
 * the server for it (get_coupon, answered to this row through entityId); with more coupons the
 * action opens all of them in the coupon window (4).
 */
public class ChatDownJimiCouponListView extends JimiCardBaseView {

    public ChatDownJimiCouponListView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        // The message is set before any check, so a card with missing or empty coupon data still
        // shows its text and then returns with no rows and no action.
        setMessage(entity, null);
        JimiCouponTemplateData data = entity.templateData instanceof JimiCouponTemplateData ? (JimiCouponTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null || data.tplData.data == null || data.tplData.data.isEmpty()) {
            return;
        }
        // Both bounds apply: with a limit of 3, two coupons give two rows, and five coupons give
        // three rows plus the more action below.
        for (int i = 0; i < data.tplData.data.size() && i < MAX_ROWS; i++) {
            final JimiCouponTemplateData.Data coupon = data.tplData.data.get(i);
            // Rows are labelled by position (i + 1), so the first one reads as coupon 1; none of
            // the coupon's own fields appear in the row.
            View row = addRow(null, getContext().getString(R.string.jd_ics_card_coupon) + (i + 1), null,
                    getContext().getString(R.string.jd_ics_card_get_coupon), null);
            // coupon and entity are final captures, so each row's listener sends its own coupon
            // together with the entityId that routes the answer back to this row.
            row.findViewById(R.id.item_extra).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("entityId", entity.entityId);
                    params.put("entity", coupon);
                    ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "get_coupon");
                    event.requestParamMap = params;
                    EventBus.getDefault().post(event);
                    reportClick(entity, "coupon");
                }
            });
        }
        // The test is strictly greater: with exactly MAX_ROWS coupons, every coupon already has a
        // row, so no more action is added.
        if (data.tplData.data.size() > MAX_ROWS) {
            setAction(getContext().getString(R.string.jd_ics_card_more), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomDialog(4, entity);
                    reportClick(entity, "more");
                }
            });
        }
    }
}
