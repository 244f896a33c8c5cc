/*
 * Builds the bargain card. bind sets the title from the template data, adds one row holding the
 * description and the formatted price, and adds the bargain action only when the entity is a
 * ChatDownJimiCutEntity. That action opens FragmentCutBottomWindow with the entity and the
 * inherited mChattingState. When template data is missing, only the message is set.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCutTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiCutEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentCutBottomWindow;

/**
 * Robot bargain card (template jimi_cut): its title, description and the current price; the action
 * opens the bargain window, where the wished price and phone number are entered and sent.
 */
public class ChatDownJimiCutView extends JimiCardBaseView {

    public ChatDownJimiCutView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        JimiCutTemplateData data = entity.templateData instanceof JimiCutTemplateData ? (JimiCutTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null) {
            setMessage(entity, null);
            return;
        }
        setMessage(entity, data.tplData.title);
        // The formatted price decides the row: the row is added when either desc or the price text
        // is non-empty, and an empty price is passed as null in the right slot.
        String price = MessageShowUitl.formatPrise(data.tplData.price);
        if (!TextUtils.isEmpty(data.tplData.desc) || !TextUtils.isEmpty(price)) {
            addRow(null, data.tplData.desc, null, TextUtils.isEmpty(price) ? null : price, null);
        }
        // The click handler casts entity to ChatDownJimiCutEntity, so the action is added only
        // when that cast will hold; other entities keep the row but get no action.
        if (!(entity instanceof ChatDownJimiCutEntity)) {
            return;
        }
        setAction(getContext().getString(R.string.jd_ics_card_cut), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window needs a FragmentActivity's fragment manager, so a tap with any other
                // context, or with a finishing activity, does nothing and reports nothing.
                if (mContext instanceof FragmentActivity && !((FragmentActivity) mContext).isFinishing()) {
                    FragmentCutBottomWindow window = FragmentCutBottomWindow.getInstance();
                    window.showBottomWindow(mContext, (ChatDownJimiCutEntity) entity, mChattingState);
                    window.show(((FragmentActivity) mContext).getFragmentManager(), "");
                    reportClick(entity, "cut");
                }
            }
        });
    }
}
