package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

/**
 * Down message drawn by the host's dynamic layout (JIMIPuppetTemplateData); the chat list has no row type for it.
 */
public class ChatDownPuppetEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_UNKNOWN;
    }
}
