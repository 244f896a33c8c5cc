/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_BOOLEAN and holds two mutable click flags.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownBooleanEvent extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_BOOLEAN;
    }

    /**
     * Both flags start false as Java field defaults and are changed only by code outside this
     * class.
     */
    public boolean isFristClick;
    public boolean isSecondClick;
}
