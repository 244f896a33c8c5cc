/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_SKILL_GROUP and carries two public
 * string fields.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownSkillGroupEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_SKILL_GROUP;
    }

    /**
     * Both strings start null until a caller assigns them, so readers must allow for null.
     */
    public String groupId;
    public String secondOperation;
}
