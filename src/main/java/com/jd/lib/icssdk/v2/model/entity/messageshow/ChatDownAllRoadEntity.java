/*
 * Tags a message entry with the fixed view-type code VIEW_TYPE_CHAT_MESSAGE_DOWN_ALL_ROAD by
 * overriding getViewType, and adds no state.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownAllRoadEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ALL_ROAD;
    }
}
