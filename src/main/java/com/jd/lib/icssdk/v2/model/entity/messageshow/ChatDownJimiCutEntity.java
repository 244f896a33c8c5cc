/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_CUT_JIMI and holds one mutable click flag.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownJimiCutEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_CUT_JIMI;
    }

    /**
     * Defaults to false and is changed only by code outside this class.
     */
    public boolean isFristClick;
}
