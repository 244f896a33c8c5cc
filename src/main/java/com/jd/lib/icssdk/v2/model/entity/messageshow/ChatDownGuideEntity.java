/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_CHAT_GUIDE and holds two independent
 * public flags, each starting false.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownGuideEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_CHAT_GUIDE;
    }

    /**
     * The explicit false matches the field default, so a fresh instance reports no first button
     * until a caller sets this.
     */
    public boolean hasGuideBtnOne = false;

    public boolean hasGuideBtnTwo = false;
}
