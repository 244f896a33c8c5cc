/*
 * Maps a user-sent video message to its row view type and adds no fields of its own.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

/**
 * Video sent by the user.
 */
public class ChatUpVideoEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        // Every instance gets this constant, whatever its packet or msgState holds.
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_VIDEO;
    }
}
