/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_UP_CARD_ORDER and keeps one mutable flag,
 * showReselect.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatUpOrderEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_CARD_ORDER;
    }

    /**
     * Starts false on every new instance and is changed only by outside code.
     */
    public boolean showReselect = false;
}
