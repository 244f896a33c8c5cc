/*
 * Gives a message-show entity the weather chat view type by overriding getViewType with a fixed
 * constant from ChatConstants.
 */
package com.jd.lib.icssdk.v2.model.entity;

import com.jd.lib.icssdk.v2.common.ChatConstants;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * 聊天消息体实体类(天气)
 */
public class ChatDownJimiWeatherEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        // The same value is returned on every call, since no instance state is read.
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_jIMI_WEATHER;
    }
}
