/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_REPEAK_ASK and holds two separate mutable
 * click flags.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownRepeakAskEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_REPEAK_ASK;
    }

    /**
     * Both flags default to false, and nothing here ties one to the other, so callers must keep
     * them consistent.
     */
    public boolean isFristClick;

    public boolean isSecondClick;
}
