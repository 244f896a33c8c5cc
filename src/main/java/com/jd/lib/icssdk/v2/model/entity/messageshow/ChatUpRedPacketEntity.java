/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_UP_RED_PACKET and carries two public string
 * fields set by callers.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatUpRedPacketEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_RED_PACKET;
    }

    /**
     * Both strings start null until assigned, so readers must allow for null.
     */
    public String title;
    public String redPacketId;
}
