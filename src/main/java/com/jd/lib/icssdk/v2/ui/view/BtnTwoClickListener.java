/*
 * Handles a tap on the second button of a JIMI yes/no card, reading the button at index 1 and
 * passing 1 as the button index. It greys the button out, runs the action chosen by btnType (web
 * page for "1", bottom dialog 0 for "4", sendJimiChatMessage for "7", sendJimiMessage otherwise),
 * logs the click and sets isSecondClick on the entity. There is no "-1" transfer branch, so that
 * type falls through to sendJimiMessage.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIBooleanTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownBooleanEvent;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

class BtnTwoClickListener implements View.OnClickListener {

    private final TcpChatMessageBody chatMessageBody;
    private final ChatDownBooleanEvent entity;
    private final JIMIBooleanTemplateData templateData;
    private final ChatDownJIMIBooleanView owner;

    BtnTwoClickListener(ChatDownJIMIBooleanView owner, JIMIBooleanTemplateData templateData, ChatDownBooleanEvent entity, TcpChatMessageBody chatMessageBody) {
        this.owner = owner;
        this.templateData = templateData;
        this.entity = entity;
        this.chatMessageBody = chatMessageBody;
    }

    @Override
    public void onClick(View v) {
        owner.btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
        owner.btnTwo.setTextColor(owner.getResources().getColor(R.color.c_CCCCCC));
        // The template must hold at least two buttons with a non-null btnType, or this lookup
        // throws.
        if (templateData.tplData.btns.get(1).btnType.equals("1")) {
            UIHelper.showJdAppActivityWeb(((FragmentActivity) owner.context), templateData.tplData.btns.get(1).url);
        } else if (
                templateData.tplData.btns.get(1).btnType.equals("4")
        ) {
            ((ActivityChattingNew) owner.getContext()).showBottomDialog(0, entity);
        } else if (templateData.tplData.btns.get(1).btnType.equals("7")) {
            owner.sendJimiChatMessage(entity, templateData.tplData.btns.get(1).btnText, 1);
        } else {
            owner.sendJimiMessage(entity, templateData.tplData.btns.get(1).btnText, 1);
        }
        // The label is nativeId, text and type of the second button joined by underscores, e.g.
        // "N1_No_1".
        JDMtaUtils.onClickWithPageId(
                owner.getContext(),
                "DongdongChat_JimiModuleCard",
                ChatDownJIMIBooleanView.class.getSimpleName(),
                chatMessageBody.template.nativeId+ "_" + templateData.tplData.btns.get(1).btnText + "_" + templateData.tplData.btns.get(1).btnType,
                owner.chattingState.mVenderId + "_" + entity.packet.id + "_" + owner.sendMsgUUID,
                "DongdongChat_Main");
        // Recorded after the action has run, marking on the entity that the second button was
        // used.
        entity.isSecondClick = true;

    }


}
