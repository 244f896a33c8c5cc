package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;

import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot product card (template product_jimi). Its template data carries no fields of its own, so
 * the card shows the text of the message.
 */
public class ChatDownProductJimiView extends JimiCardBaseView {

    public ChatDownProductJimiView(Context context) {
        super(context);
    }

    @Override
    void bind(MessageShowBaseEntity entity) {
        setMessage(entity, null);
    }
}
