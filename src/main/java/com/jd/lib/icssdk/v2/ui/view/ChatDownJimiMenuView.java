package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;

import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot menu card (template jimi_menu). Its template data carries no fields of its own, so the
 * card shows the text of the message.
 */
public class ChatDownJimiMenuView extends JimiCardBaseView {

    public ChatDownJimiMenuView(Context context) {
        super(context);
    }

    @Override
    void bind(MessageShowBaseEntity entity) {
        setMessage(entity, null);
    }
}
