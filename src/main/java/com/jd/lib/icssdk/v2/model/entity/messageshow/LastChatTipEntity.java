package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

/**
 * Separator row after the history loaded on entry.
 */
public class LastChatTipEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_LAST_CHAT_TIP;
    }
}
