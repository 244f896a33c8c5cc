/*
 * Dismiss callback for a bottom window. It reports the outcome to the chat screen by posting a
 * ChattingEvent on the default EventBus, keyed by the owner's chattingState.EVENT_ID and carrying
 * the entity's groupId and the stored content.
 */
package com.jd.lib.icssdk.v2.ui.view;

import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSkillGroupEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;

import de.greenrobot.event.EventBus;

class ChatDownJIMIBooleanView$2$1 extends FragmentBottomWindow.OnBottomWindowDismiss {
    public void onDismiss() {
        EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", entity.groupId, content));
    }

    /**
     * The session-first dismissal posts under its own tag and appends the marker "1". The plain
     * dismissal carries no marker.
     */
    public void onDismissWithSessionFirst() {
        EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideDataWithSessionFirst", entity.groupId, content, "1"));
    }

    ChatDownJIMIBooleanView$2$1(ChatDownJIMIBooleanView owner, ChatDownSkillGroupEntity entity, String content) {
        super();
        this.owner = owner;
        this.entity = entity;
        this.content = content;
    }

    final ChatDownJIMIBooleanView owner;
    final ChatDownSkillGroupEntity entity;
    final String content;
}
