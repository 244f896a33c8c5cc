package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;

import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot weather card (template jimi_weather). Its template data carries no fields of its own, so
 * the card shows the text of the message.
 */
public class ChatDownJimiWeatherView extends JimiCardBaseView {

    public ChatDownJimiWeatherView(Context context) {
        super(context);
    }

    @Override
    void bind(MessageShowBaseEntity entity) {
        setMessage(entity, null);
    }
}
