/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_ORDER_CARD by overriding
 * getViewType, with no added state of its own.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownSingleOrderCardEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_ORDER_CARD;
    }
}
