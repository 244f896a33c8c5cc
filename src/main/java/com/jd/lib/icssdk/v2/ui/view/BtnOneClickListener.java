/*
 * Handles a tap on the first button of a JIMI yes/no card in ChatDownJIMIBooleanView, choosing the
 * action from the btnType of button 0 in templateData.tplData.btns. Depending on that type it
 * opens a web page, shows a bottom dialog, or sends a chat message. For type "-1" it reads
 * transfer details from the raw packet JSON and either hands off to a human agent or posts a
 * guide-data ChattingEvent once an order id or product id is known. Every path ends by logging the
 * click and marking the entity's first button as used; order and product ids are cached in the
 * owner's shared chattingState.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIBooleanTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownBooleanEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSkillGroupEntity;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

import org.json.JSONObject;

/**
 * The four fields are fixed at construction, so one instance always acts on the message and
 * template it was built with.
 */
class BtnOneClickListener implements View.OnClickListener {

    private final TcpChatMessageBody chatMessageBody;
    private final ChatDownBooleanEvent entity;
    private final JIMIBooleanTemplateData templateData;
    private final ChatDownJIMIBooleanView owner;

    BtnOneClickListener(ChatDownJIMIBooleanView owner, JIMIBooleanTemplateData templateData, ChatDownBooleanEvent entity, TcpChatMessageBody chatMessageBody) {
        this.owner = owner;
        this.templateData = templateData;
        this.entity = entity;
        this.chatMessageBody = chatMessageBody;
    }

    @Override
    public void onClick(View v) {
        // The button is greyed out before any action runs, so the finished look is applied
        // whichever branch follows.
        owner.btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
        owner.btnOne.setTextColor(owner.getResources().getColor(R.color.c_CCCCCC));
        // The button list needs at least one entry and btnType must be non-null, or this lookup
        // throws; type "4" below shows bottom dialog 0 and needs the context to be
        // ActivityChattingNew.
        if (
                templateData.tplData.btns.get(
                        0).btnType.equals("1")
        ) {
            // Type "1" opens the button's url in a web page; owner.context must be a
            // FragmentActivity for this cast.
            UIHelper.showJdAppActivityWeb(((FragmentActivity) owner.context), templateData.tplData.btns.get(0).url);
        } else if (
                templateData.tplData.btns.get(
                        0).btnType.equals("4")
        ) {
            ((ActivityChattingNew) owner.getContext()).showBottomDialog(0, entity);
        } else if (templateData.tplData.btns.get(0).btnType.equals("7")) {
            // Type "7" sends the button text through sendJimiChatMessage, passing 0 as the button
            // index.
            owner.sendJimiChatMessage(entity, templateData.tplData.btns.get(0).btnText, 0);
        } else if (templateData.tplData.btns.get(0).btnType.equals("-1")) {
            // Type "-1" builds transfer data from the raw packet text: body.chatinfo supplies the
            // skill-group text, the second operation and its source type, and first values for
            // groupId, venderId and appId.
            JimiAutoTransferTemplateData data = new JimiAutoTransferTemplateData();
            data.transferInfo = data.new TransferInfo();
            Chatinfo chatinfo = new Chatinfo();
            try {
                // If the packet is not JSON or lacks body.chatinfo, the catch below leaves
                // chatinfo and transferInfo as freshly built, and the branch still carries on with
                // those values.
                JSONObject chatInfo = new JSONObject(this.entity.packet.packet).getJSONObject("body").getJSONObject("chatinfo");
                chatinfo.skillGroupText = chatInfo.optString("skillGroupText");
                chatinfo.secondOperation = chatInfo.optString("secondOperation");
                chatinfo.secondOperationFromType = chatInfo.optString("secondOperationFromType");
                // sid is forced to empty here, whatever the packet holds.
                chatinfo.sid = "";
                chatinfo.groupId = chatInfo.optString("groupId");
                data.transferInfo.venderId = chatInfo.optString("venderId");
                data.transferInfo.appId = chatInfo.optString("appId");

                // A transInfo object overrides venderId, appId and groupId; if it is missing,
                // getJSONObject throws, the catch logs it, and the chatinfo-level values stay.
                // Example: chatinfo groupId "10" with transInfo groupId "20" ends as "20"; without
                // transInfo it stays "10".
                JSONObject transInfo = chatInfo.getJSONObject("transInfo");
                data.transferInfo.venderId = transInfo.optString("venderId");
                data.transferInfo.appId = transInfo.optString("appId");
                chatinfo.groupId = transInfo.optString("groupId");
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Source type "3" goes straight to transferJimiToHuman with a new
            // ChatDownAutoTransferEntity and the template's nativeId; any other value, including
            // an empty one, takes the skill-group path below.
            if (TextUtils.equals(chatinfo.secondOperationFromType, "3")) {
                owner.transferJimiToHuman(chatinfo.skillGroupText, data.transferInfo, new ChatDownAutoTransferEntity(), chatinfo.secondOperation, chatinfo.groupId, chatMessageBody.template.nativeId, chatinfo.sid);
            } else {
                final ChatDownSkillGroupEntity skillGroupEntity = new ChatDownSkillGroupEntity();
                skillGroupEntity.secondOperation = chatinfo.secondOperation;
                skillGroupEntity.groupId = chatinfo.groupId;
                final String skillGroupText = chatinfo.skillGroupText;
                // dealError marks a secondOperation that is none of "1", "2" or "3"; the
                // guide-data event is then posted at once with nothing added to mNewChatInfo.
                boolean dealError = false;
                // Operation "1" needs an order id: a cached chattingState.mOrderId is copied into
                // mNewChatInfo and the event is posted now; otherwise bottom dialog 5 asks the
                // user and the event waits for onOrderCallback.
                if ("1".equals(skillGroupEntity.secondOperation)) {
                    if (!TextUtils.isEmpty(owner.chattingState.mOrderId)) {
                        owner.chattingState.mNewChatInfo.put("orderId", owner.chattingState.mOrderId);
                        EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                    } else {
                        ((IChattingUi)owner.getContext()).showBottomDialog(5, skillGroupEntity, new FragmentBottomWindow.ClickListener() {
                            @Override
                            public void onOrderCallback(String orderId) {
                                // An empty choice posts nothing, so the guide flow stops; a chosen
                                // id is cached in chattingState so later taps skip the dialog.
                                if (TextUtils.isEmpty(orderId)) return;
                                owner.chattingState.mOrderId = orderId;
                                owner.chattingState.mNewChatInfo.put("orderId", orderId);
                                EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                            }

                            @Override
                            public void onPidCallback(String pid, String skuName){}
                        });
                    }
                } else if ("2".equals(skillGroupEntity.secondOperation)) {
                    // Operation "2" works the same way with the product id mPid, asking through
                    // bottom dialog 6 and continuing only from onPidCallback.
                    if (!TextUtils.isEmpty(owner.chattingState.mPid)) {
                        owner.chattingState.mNewChatInfo.put("pid", owner.chattingState.mPid);
                        EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                    } else {
                        ((IChattingUi)owner.getContext()).showBottomDialog(6, skillGroupEntity, new FragmentBottomWindow.ClickListener() {
                            @Override
                            public void onOrderCallback(String orderId) {
                            }

                            @Override
                            public void onPidCallback(String pid, String skuName) {
                                if (TextUtils.isEmpty(pid)) return;
                                owner.chattingState.mPid = pid;
                                owner.chattingState.mNewChatInfo.put("pid", owner.chattingState.mPid);
                                EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                            }
                        });
                    }
                } else if ("3".equals(skillGroupEntity.secondOperation)) {
                    // Operation "3" also needs mPid but asks through bottom dialog 5; only the pid
                    // callback continues the flow, and the order callback does nothing.
                    if (!TextUtils.isEmpty(owner.chattingState.mPid)) {
                        owner.chattingState.mNewChatInfo.put("pid", owner.chattingState.mPid);
                        EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                    } else {
                        ((IChattingUi)owner.getContext()).showBottomDialog(5, skillGroupEntity, new FragmentBottomWindow.ClickListener() {
                            @Override
                            public void onOrderCallback(String orderId) {
                            }

                            @Override
                            public void onPidCallback(String pid, String skuName) {
                                if (TextUtils.isEmpty(pid)) return;
                                owner.chattingState.mPid = pid;
                                owner.chattingState.mNewChatInfo.put("pid", owner.chattingState.mPid);
                                EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                            }
                        });
                    }
                } else {
                    dealError = true;
                }
                if (dealError) {
                    EventBus.getDefault().post(new ChattingEvent(owner.chattingState.EVENT_ID, "chatDownGuideData", skillGroupEntity.groupId, skillGroupText));
                }
            }
        } else {
            // Any other btnType sends the button text through sendJimiMessage with index 0.
            owner.sendJimiMessage(entity, templateData.tplData.btns.get(0).btnText, 0);
        }
        // Logged on every branch: the label joins nativeId, text and type, e.g. "N1", "Yes", "7"
        // gives "N1_Yes_7"; the value joins vender id, packet id and the owner's sendMsgUUID.
        JDMtaUtils.onClickWithPageId(
                owner.getContext(),
                "DongdongChat_JimiModuleCard",
                ChatDownJIMIBooleanView.class.getSimpleName(),
                chatMessageBody.template.nativeId + "_" + templateData.tplData.btns.get(0).btnText + "_" + templateData.tplData.btns.get(0).btnType,
                owner.chattingState.mVenderId + "_" + entity.packet.id + "_" + owner.sendMsgUUID,
                "DongdongChat_Main");
        // Set last, after the action and logging, recording on the message entity that its first
        // button was used.
        entity.isFristClick = true;

    }


}
