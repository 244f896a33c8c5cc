/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_LIST by overriding getViewType,
 * with no added state.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownJimiProductListEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_LIST;
    }
}
