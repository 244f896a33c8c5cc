/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_DELIVERY_FIRST, the only code its
 * getViewType override ever returns.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownJimiDeliveryEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_DELIVERY_FIRST;
    }
}
