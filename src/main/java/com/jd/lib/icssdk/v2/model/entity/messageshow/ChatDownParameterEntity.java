/*
 * Returns VIEW_TYPE_UNKNOWN from getViewType, the same code as ChatUnknownEntity, so the two match
 * on view type.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownParameterEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_UNKNOWN;
    }
}
