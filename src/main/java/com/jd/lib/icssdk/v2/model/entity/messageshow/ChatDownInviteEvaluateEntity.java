/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_INVITE_EVALUATE and keeps one mutable
 * flag, hasEvaluate.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownInviteEvaluateEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_INVITE_EVALUATE;
    }

    /**
     * Starts false on every new instance and is changed only by outside code.
     */
    public boolean hasEvaluate = false;
}
