/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_EVALUATE and keeps one mutable flag,
 * hasEvaluate.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownJimiEvaluateEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_EVALUATE;
    }

    /**
     * Not explicitly initialised, so it starts false like the same-named field in
     * ChatDownInviteEvaluateEntity.
     */
    public boolean hasEvaluate;
}
