/*
 * Builds the logistics card. bind uses tplData.message as the text and desc as the title, then
 * adds up to MAX_ROWS delivery steps with their times. An action opens all steps in list window
 * 11. Without template data, only the message is set.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.RoadCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot logistics card (template road): the order line, the latest steps of the delivery with
 * their times, and an action that opens all steps in the list window (11).
 */
public class ChatDownRoadView extends JimiCardBaseView {

    public ChatDownRoadView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        RoadCardTemplateData data = entity.templateData instanceof RoadCardTemplateData ? (RoadCardTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null) {
            setMessage(entity, null);
            return;
        }
        setMessage(entity, data.tplData.message);
        // The title is set before the flows check, so a card with no steps still shows its order
        // line.
        setCardTitle(data.tplData.desc);
        if (data.tplData.flows == null || data.tplData.flows.isEmpty()) {
            return;
        }
        // Steps are shown in list order; only the first MAX_ROWS appear here, and the rest only
        // through the action.
        for (int i = 0; i < data.tplData.flows.size() && i < MAX_ROWS; i++) {
            RoadCardTemplateData.TplDataBean.FlowsBean flow = data.tplData.flows.get(i);
            addRow(null, flow.nodeDesc, flow.nodeTime, null, null);
        }
        setAction(getContext().getString(R.string.jd_ics_card_road_all), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(11, entity);
                reportClick(entity, "road");
            }
        });
    }
}
