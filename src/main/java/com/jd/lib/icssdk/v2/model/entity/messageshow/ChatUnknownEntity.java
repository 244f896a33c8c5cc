/*
 * Returns VIEW_TYPE_UNKNOWN from getViewType, shared with ChatDownParameterEntity.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatUnknownEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_UNKNOWN;
    }
}
