/*
 * Retry listener for a failed red packet message: a click sends the entity's packet again through
 * the ServiceManager for the view's context.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpRedPacketEntity;

import jd.cdyjy.jimcore.tcp.ServiceManager;

class ChatUpRedPacketViewRetryClickListener implements View.OnClickListener {
    final ChatUpRedPacketView chatUpRedPacketView;
    final ChatUpRedPacketEntity entity;

    ChatUpRedPacketViewRetryClickListener(ChatUpRedPacketView chatUpRedPacketView, ChatUpRedPacketEntity entity) {
        this.chatUpRedPacketView = chatUpRedPacketView;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // The entity is fixed when update creates this listener, and nothing here changes the
        // view's own state.
        ServiceManager.create(chatUpRedPacketView.getContext()).sendPacket(entity.packet);
    }
}
