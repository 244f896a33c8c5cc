/*
 * Renders an incoming chat message that holds a text body and up to two action buttons, and turns
 * a button tap into an outgoing message. init must run before update, because it inflates the
 * layout, binds the child views and stores the ChattingState that every later step reads. update
 * fills the views from a ChatDownBooleanEvent, sends a one-time exposure report and installs the
 * click listeners. A tap reports a click, sends either an event (sendJimiMessage) or a text
 * (sendJimiChatMessage), marks the button as used on the event and re-runs update so the button is
 * redrawn. Outgoing messages are built by ServiceManager and passed on as ChattingEvent posts on
 * EventBus, keyed by chattingState.EVENT_ID.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIBooleanTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownBooleanEvent;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  客服发送的携带卡片的普通文本消息
 */
public class ChatDownJIMIBooleanView extends RelativeLayout implements IChatView<ChatDownBooleanEvent> {
    private static final String TAG = ChatDownJIMIBooleanView.class.getSimpleName();

    private HtmlTextView chatBoolText;
    private TextView chatBoolTime;
    private SimpleDraweeView serviceHeadPortrait;
    private LinearLayout boolMessageContainer;
    private LinearLayout messageContainerPopo;
    private TextView mTvNickName;
    /**
     * Id of the most recent outgoing message built by either send method. It starts as an empty
     * string and is overwritten on each send.
     */
    String sendMsgUUID = "";


    /**
     * btnOne and btnTwo show the first two entries of tplData.btns. chattingState and the view
     * fields stay null until init runs.
     */
    TextView btnOne;
    TextView btnTwo;
    ChattingState chattingState;
    Context context;

    /**
     * The constructor only stores the context. The child views are bound later, in init.
     */
    public ChatDownJIMIBooleanView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * update runs on every bind and again from the click handlers. Each run restyles the views and
     * replaces the listeners. The clicked state is kept on the event (isFristClick,
     * isSecondClick), not on the view.
     */
    @Override
    public void update(ChatDownBooleanEvent data) {

        if (data.localState.need2ShowDownNickName) {
            mTvNickName.setText(data.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        } else {
            mTvNickName.setVisibility(GONE);
        }

        JIMIBooleanTemplateData templateData = (JIMIBooleanTemplateData) data.templateData;

        // The card and time are hidden first. When the template data is missing, the early return
        // then leaves nothing from an earlier call visible.
        boolMessageContainer.setVisibility(View.GONE);
        messageContainerPopo.setVisibility(GONE);
        chatBoolTime.setVisibility(View.GONE);

        if (templateData == null || templateData.tplData == null) {
            return;
        }

        boolMessageContainer.setVisibility(View.VISIBLE);
        messageContainerPopo.setVisibility(View.VISIBLE);
        chatBoolTime.setVisibility(View.VISIBLE);


        // The avatar URL is chosen from chattingState and the sender's clientType. An empty
        // clientType is passed when there is no packet.
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, data.packet == null ? "" : data.packet.from.clientType);

        // The time is shown only when localState asks for it. This overrides the VISIBLE that was
        // set just above.
        if (data.localState != null && data.localState.showTime) {
            chatBoolTime.setVisibility(VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(data.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(GONE);
        }

        // The default head portrait is used both when loading fails and when the URL is empty.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);

        // Tapping the avatar opens the shop page for mShopedVenderId and sends a click report
        // keyed by mVenderId.
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");
            }
        });

        // A null or empty message falls back to the default_message_text string.
        if (TextUtils.isEmpty(templateData.tplData.message)) {
            chatBoolText.setTextSupportHtml(getContext().getString(R.string.default_message_text));
        } else {
            chatBoolText.setTextSupportHtml(templateData.tplData.message);
        }

        // With no buttons, both are hidden and the method returns. The exposure report and
        // listener setup below are skipped.
        if (templateData.tplData.btns == null || templateData.tplData.btns.size() == 0) {
            btnOne.setVisibility(GONE);
            btnTwo.setVisibility(GONE);
            return;
        }

        // One button shows only btnOne. Two or more buttons show the first two, and any further
        // entries are not displayed.
        if (templateData.tplData.btns.size() == 1) {
            btnTwo.setVisibility(GONE);
            btnOne.setVisibility(VISIBLE);
            btnOne.setText(templateData.tplData.btns.get(0).btnText);
        } else if (templateData.tplData.btns.size() >= 2) {
            btnOne.setVisibility(VISIBLE);
            btnTwo.setVisibility(VISIBLE);
            btnOne.setText(templateData.tplData.btns.get(0).btnText);
            btnTwo.setText(templateData.tplData.btns.get(1).btnText);
        } else {
            btnOne.setVisibility(GONE);
            btnTwo.setVisibility(GONE);
        }

        // A used button gets the finish background and grey text. An unused one gets the normal
        // background and red text. Each button reads its own flag.
        if (data.isFristClick) {
            btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
            btnOne.setTextColor(getResources().getColor(R.color.c_CCCCCC));
        } else {
            btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_bg);
            btnOne.setTextColor(getResources().getColor(R.color.c_f23030));
        }


        if (data.isSecondClick) {
            btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
            btnTwo.setTextColor(getResources().getColor(R.color.c_CCCCCC));
        } else {
            btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_bg);
            btnTwo.setTextColor(getResources().getColor(R.color.c_f23030));
        }

        // body comes from the packet cast to TcpDownAnswer. Its template.nativeId identifies the
        // card in both the exposure and click reports.
        final TcpChatMessageBody body = ((TcpDownAnswer) data.packet).body;

        // Exposure is reported once per event. hasExproMta is set before the report, so the update
        // calls made from click handlers do not repeat it. Cached messages are never reported.
        if (!data.localState.hasExproMta && !data.localState.isCacheMessage) {
            data.localState.hasExproMta = true;

            // btnCode joins the button types with underscores. For example, types "1" and "5" give
            // "_1_5", and a single button of type "1" gives "_1".
            String btnCode = "";
            if (data != null && templateData != null && templateData.tplData != null && templateData.tplData.btns != null && !templateData.tplData.btns.isEmpty()) {
                if (templateData.tplData.btns.size() >= 2) {
                    btnCode = "_" + templateData.tplData.btns.get(0).btnType + "_" + templateData.tplData.btns.get(1).btnType;
                } else {
                    btnCode = "_" + templateData.tplData.btns.get(0).btnType;
                }
            }

            // The report key becomes mVenderId + "_" + packet id + "_". For example, vender "v1"
            // and packet "p9" give "v1_p9_".
            String packetID = "";
            if (data != null && data.packet != null) {
                packetID = "_" + data.packet.id;
            }

            JDMtaUtils.sendExposureData(getContext(), ChatDownJIMIBooleanView.class, "DongdongChat_Main", chattingState.mVenderId + packetID + "_", "DongdongChat_JimiModuleCardExpo", body.template.nativeId + btnCode, "", "", "");
        }


        // The click report is sent before the used checks, so every tap is reported. Once either
        // button has been used, neither button sends a message again.
        btnOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 功能按钮文本点击上报 点击的可能是2个按钮 需要同时上报
                String nativeId = body.template.nativeId;
                // The first button reports only its own type, for example "_1".
                String nativeType = "_" + templateData.tplData.btns.get(0).btnType;
                String packetID = "";
                if (data != null && data.packet != null) {
                    packetID = "_" + data.packet.id;
                }
                JDMtaUtils.sendClickData(context, "DongdongChat_Main", chattingState.mVenderId + packetID + "_", "DongdongChat_JimiModuleCardClick", nativeId + nativeType);

                if (data.isFristClick) {
                    return;
                }

                if (data.isSecondClick) {
                    return;
                }
                // When needSendChatMsg is false nothing is sent, but the button is still marked as
                // used below. An empty btnText is sent as empty content.
                if (templateData.tplData.btns.get(0).needSendChatMsg) {
                    String sendMessageText = "";
                    if (!TextUtils.isEmpty(templateData.tplData.btns.get(0).btnText)) {
                        sendMessageText = templateData.tplData.btns.get(0).btnText;
                    }

                    // sendFromOverlay picks the event path (sendJimiMessage). Otherwise the text
                    // path (sendJimiChatMessage) is used. Index 0 selects the first button's
                    // template entry.
                    if (templateData.tplData.btns.get(0).sendFromOverlay) {
                        sendJimiMessage(data, sendMessageText, 0);
                    } else {
                        sendJimiChatMessage(data, sendMessageText, 0);
                    }
                }

                // Setting the flag before re-running update makes this button show the finish
                // style and blocks any later sends from either button.
                data.isFristClick = true;
                update(data);
            }
        });


        // The second listener is installed only when at least two buttons exist. Its report suffix
        // carries both types, for example "_1_5".
        if (templateData.tplData.btns.size() >= 2) {
            btnTwo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 功能按钮文本点击上报 点击的可能是2个按钮 需要同时上报
                    String nativeId = body.template.nativeId;
                    String nativeType = "_" + templateData.tplData.btns.get(0).btnType + "_" + templateData.tplData.btns.get(1).btnType;
                    String packetID = "";
                    if (data != null && data.packet != null) {
                        packetID = "_" + data.packet.id;
                    }
                    JDMtaUtils.sendClickData(context, "DongdongChat_Main", chattingState.mVenderId + packetID + "_", "DongdongChat_JimiModuleCardClick", nativeId + nativeType);

                    if (data.isFristClick) {
                        return;
                    }

                    if (data.isSecondClick) {
                        return;
                    }

                    if (templateData.tplData.btns.get(1).needSendChatMsg) {
                        String sendMessageText = "";
                        if (!TextUtils.isEmpty(templateData.tplData.btns.get(1).btnText)) {
                            sendMessageText = templateData.tplData.btns.get(1).btnText;
                        }

                        if (templateData.tplData.btns.get(1).sendFromOverlay) {
                            sendJimiMessage(data, sendMessageText, 1);
                        } else {
                            sendJimiChatMessage(data, sendMessageText, 1);
                        }
                    }

                    data.isSecondClick = true;
                    update(data);
                }
            });
        }
    }


    /**
     * 发送小蜜功能
     */
    final void sendJimiMessage(ChatDownBooleanEvent data, String content, int index) {
        // Returns without sending when data or chattingState is null, when index is outside 0..1,
        // or when the packet is not a TcpDownAnswer.
        if (data == null ||
                chattingState == null ||
                index < 0 || index >= 2) {
            return;
        }

        TcpDownAnswer tcpDownAnswer;
        if (data.packet == null || !(data.packet instanceof TcpDownAnswer)) {
            return;
        } else {
            tcpDownAnswer = (TcpDownAnswer) data.packet;
        }

        // ServiceManager builds a message of type "config" from the content and the session ids in
        // chattingState. The result is cast to TcpUpEvent and then adjusted before it is posted.
        TcpUpEvent tcpUpEvent = (TcpUpEvent) ServiceManager.getInstance().sendEventMsg(chattingState.mUser,
                content, chattingState.mGroupId,
                chattingState.mVenderId,
                chattingState.mPid,
                chattingState.mOrderId,
                chattingState.mEntry, chattingState.mVenderAppId,
                "config");

        // The id is recorded before the chatinfo is built, so it is updated even if building the
        // chatinfo fails later.
        sendMsgUUID = tcpUpEvent.id;

        // For workbench answers, the addressing is mirrored. The reply goes to the answer's sender
        // app, clientType and pin, and comes from the answer's recipient.
        if (tcpDownAnswer.body != null && tcpDownAnswer.body.chatinfo != null) {
            if (tcpDownAnswer.body.chatinfo.bworktable) {
                // 工作台数据
                tcpUpEvent.to.app = tcpDownAnswer.from.app;
                tcpUpEvent.to.clientType = tcpDownAnswer.from.clientType;
                tcpUpEvent.to.pin = tcpDownAnswer.from.pin;
                tcpUpEvent.from.app = tcpDownAnswer.to.app;
                tcpUpEvent.from.clientType = tcpDownAnswer.to.clientType;
                tcpUpEvent.from.pin = tcpDownAnswer.to.pin;
            }

        }

        JIMIBooleanTemplateData jimiBooleanTemplateData = (JIMIBooleanTemplateData) data.templateData;

        // For btnType "5", the button's own actionCode wins, and otherwise the answer's action
        // code is used. For other types, the answer's code is copied only when it is non-empty. If
        // neither applies, the code ServiceManager set stays in place.
        if ("5".equals(jimiBooleanTemplateData.tplData.btns.get(index).btnType)) {
            if (!TextUtils.isEmpty(jimiBooleanTemplateData.tplData.btns.get(index).actionCode)) {
                tcpUpEvent.body.action.code = jimiBooleanTemplateData.tplData.btns.get(index).actionCode;
            } else {
                if (!TextUtils.isEmpty(tcpDownAnswer.body.action.code)) {
                    tcpUpEvent.body.action.code = tcpDownAnswer.body.action.code;
                }
            }
        } else if (!TextUtils.isEmpty(tcpDownAnswer.body.action.code)) {
            tcpUpEvent.body.action.code = tcpDownAnswer.body.action.code;
        }


        // The callback data starts from the button's defaultData map. Because that map is not
        // copied, the keys added below are written into the template entry itself.
        List<String> cbKeys = null;
        Map<String, String> cbDataMap = null;

        if (jimiBooleanTemplateData.tplData.btns.get(index).cbData != null) {
            cbKeys = jimiBooleanTemplateData.tplData.btns.get(index).cbData.keys;
            cbDataMap = jimiBooleanTemplateData.tplData.btns.get(index).cbData.defaultData;
        }


        // Each key in cbData.keys is added with a null value and replaces any default under the
        // same name. For example, keys ["a"] with defaults {"b":"x"} give {"b":"x","a":null}.
        if (cbDataMap == null) {
            cbDataMap = new LinkedTreeMap<String, String>();
        }

        try {
            if (cbKeys != null) {
                for (int j = 0; j < cbKeys.size(); j++) {
                    cbDataMap.put(cbKeys.get(j), null);
                }
            }

            // chatinfo holds cbData when the map is non-empty, updata when the answer carries a
            // non-empty updata, and always sessionCode "1".
            JSONObject chatinfoJobj = new JSONObject();

            if (!cbDataMap.isEmpty()) {
                chatinfoJobj.put("cbData", new JSONObject(GsonFactory.getInstance().toJson(cbDataMap)));
            }

            if (tcpDownAnswer.body.updata != null && !tcpDownAnswer.body.updata.isEmpty()) {
                chatinfoJobj.put("updata", new JSONObject(GsonFactory.getInstance().toJson(tcpDownAnswer.body.updata)));
            }
            chatinfoJobj.put("sessionCode", "1");
            LogUtils.d(TAG, "result chatinfoJobj:" + chatinfoJobj);

            // The event is not sent here. It is handed, together with the chatinfo string, to
            // EventBus subscribers under the "send_event_message" tag.
            EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_event_message", tcpUpEvent, chatinfoJobj.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送小蜜文本
     */
    final void sendJimiChatMessage(ChatDownBooleanEvent data, String content, int index) {
        // Uses the same guards as sendJimiMessage: null data or state, an index outside 0..1, or a
        // packet that is not a TcpDownAnswer.
        if (data == null ||
                chattingState == null ||
                index < 0 || index >= 2) {
            return;
        }

        TcpDownAnswer tcpDownAnswer;
        if (data.packet == null || !(data.packet instanceof TcpDownAnswer)) {
            return;
        } else {
            tcpDownAnswer = (TcpDownAnswer) data.packet;
        }

        // A plain text message is built with sendChatMsg42 and type "text", using the session ids
        // from chattingState.
        TcpUpAsk tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser,
                content,
                chattingState.mGroupId,
                chattingState.mVenderId,
                chattingState.mPid,
                chattingState.mOrderId,
                chattingState.mEntry, chattingState.mVenderAppId,
                "text");

        sendMsgUUID = tcpUpAsk.id;

        // Workbench answers get the same mirrored addressing as in sendJimiMessage.
        if (tcpDownAnswer.body != null && tcpDownAnswer.body.chatinfo != null) {
            if (tcpDownAnswer.body.chatinfo.bworktable) {
                // 工作台数据
                tcpUpAsk.to.app = tcpDownAnswer.from.app;
                tcpUpAsk.to.clientType = tcpDownAnswer.from.clientType;
                tcpUpAsk.to.pin = tcpDownAnswer.from.pin;
                tcpUpAsk.from.app = tcpDownAnswer.to.app;
                tcpUpAsk.from.clientType = tcpDownAnswer.to.clientType;
                tcpUpAsk.from.pin = tcpDownAnswer.to.pin;
            }

        }

        JIMIBooleanTemplateData jimiBooleanTemplateData = (JIMIBooleanTemplateData) data.templateData;

        // Unlike sendJimiMessage, there is no btnType "5" case here. The answer's action code is
        // copied whenever it is non-empty.
        if (!TextUtils.isEmpty(tcpDownAnswer.body.action.code)) {
            tcpUpAsk.body.action.code = tcpDownAnswer.body.action.code;
        }

        // The callback data merge works as in sendJimiMessage. Keys are added with null values
        // into the button's own defaultData map, or into a new map when there are no defaults.
        List<String> cbKeys = null;
        Map<String, String> cbDataMap = null;

        if (jimiBooleanTemplateData.tplData.btns.get(index).cbData != null) {
            cbKeys = jimiBooleanTemplateData.tplData.btns.get(index).cbData.keys;
            cbDataMap = jimiBooleanTemplateData.tplData.btns.get(index).cbData.defaultData;
        }

        if (cbDataMap == null) {
            cbDataMap = new LinkedTreeMap<String, String>();
        }

        try {
            if (cbKeys != null) {
                for (int j = 0; j < cbKeys.size(); j++) {
                    cbDataMap.put(cbKeys.get(j), null);
                }
            }

            JSONObject chatinfoJobj = new JSONObject();

            if (!cbDataMap.isEmpty()) {
                chatinfoJobj.put("cbData", new JSONObject(GsonFactory.getInstance().toJson(cbDataMap)));
            }

            if (tcpDownAnswer.body.updata != null && !tcpDownAnswer.body.updata.isEmpty()) {
                chatinfoJobj.put("updata", new JSONObject(GsonFactory.getInstance().toJson(tcpDownAnswer.body.updata)));
            }
            chatinfoJobj.put("sessionCode", "1");
            LogUtils.d(TAG, "result chatinfoJobj:" + chatinfoJobj);

            // The message is posted under "send_chat_message_42" for the subscriber that sends it.
            // An exception means nothing is posted.
            EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", tcpUpAsk, chatinfoJobj.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(final ChattingState chattingState) {

        // The layout is inflated into this view. The findViewById calls below depend on it.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.jd_ics_sdk_chat_layout_bool_left_templet, this);
        chatBoolText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);
        boolMessageContainer = (LinearLayout) findViewById(R.id.bool_message_container);
        messageContainerPopo = (LinearLayout) findViewById(R.id.text_message_container);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        btnOne = (TextView) findViewById(R.id.btn_one);
        btnTwo = (TextView) findViewById(R.id.btn_two);
        // The state stored here is read by update, the click listeners and all send methods.
        this.chattingState = chattingState;
    }


    /**
     * Avatar URL computed in update from chattingState and the sender's clientType.
     */
    private String mVenderAvatarNew;

    /**
     * 转人工
     */
    final void transferJimiToHuman(String message, final JimiAutoTransferTemplateData.TransferInfo transferInfo, final ChatDownAutoTransferEntity entity, String secondOperation,
                                   final String groupId, final String nativeId, final String sid) {
        // Sends immediately unless a dialog handles the choice. getContext() must be an
        // ActivityChattingNew, or the cast below throws ClassCastException.
        boolean sendMsg = true;

        // A non-empty secondOperation is copied onto the entity along with groupId, sid and
        // nativeId, so the dialog can read them.
        if (!TextUtils.isEmpty(secondOperation)) {
            entity.secondOperation = secondOperation;
            entity.groupId = groupId;
            entity.sid = sid;
            entity.nativeId = nativeId;
            // For "1" and "2", dialog 5 is shown and the code is swapped on dismissal: "1" is sent
            // as "2", and "2" as "1". The session-first dismissal also sets sessionFirst.
            if ("1".equals(secondOperation) || "2".equals(secondOperation)) {
                sendMsg = false;
                ((ActivityChattingNew) getContext()).showBottomDialog(5, entity, new FragmentBottomWindow.OnBottomWindowDismiss() {
                    @Override
                    public void onDismiss() {
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false, "1".equals(secondOperation) ? "2" : "1", false);
                    }

                    @Override
                    public void onDismissWithSessionFirst() {
                        // sessionFirst设置为1,且skillGroupText自动携带当前用户发送的文案
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false, "1".equals(secondOperation) ? "2" : "1", true);
                    }
                });
            } else if ("3".equals(secondOperation)) {
                // For "3", dialog 6 is shown and the message is sent with an empty secondOperation
                // once the dialog is dismissed.
                sendMsg = false;
                ((ActivityChattingNew) getContext()).showBottomDialog(6, entity, new FragmentBottomWindow.OnBottomWindowDismiss() {
                    @Override
                    public void onDismiss() {
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false, "", false);
                    }

                    @Override
                    public void onDismissWithSessionFirst() {
                        // sessionFirst设置为1,且skillGroupText自动携带当前用户发送的文案
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false, "", true);
                    }
                });
            }
        }

        // An empty value, or a value other than "1", "2" or "3", sends at once with
        // secondOperation unchanged.
        if (sendMsg) {
            sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false, secondOperation, false);
        }
    }


    /**
     * 转人工消息发送
     */
    final void sendAutoTransMsg(String message, JimiAutoTransferTemplateData.TransferInfo transferInfo, String groupId, String nativeId, String sid, boolean skipGuideWindow, String secondOperation, boolean sessionFirst) {
        // The group switch and appId are written to the shared state before the message is built.
        chattingState.mGroupId = groupId;
        if (chattingState.mNewChatInfo != null) {
            chattingState.mNewChatInfo.put("appId", transferInfo.appId);
        }

        // An empty message falls back to the text_transfer string. The vender and app ids come
        // from transferInfo, not from chattingState.
        TcpUpAsk tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, TextUtils.isEmpty(message) ? getContext().getString(R.string.text_transfer) : message,
                groupId, transferInfo.venderId, chattingState.mPid, chattingState.mOrderId, chattingState.mEntry, transferInfo.appId, "text");
        // needTimeout is set to false on the transfer message.
        tcpUpAsk.needTimeout = false;

        JSONObject chatinfoJobj = new JSONObject();
        try {
            // transInfo is transferInfo serialized to JSON, without groupList and auto2Im, plus
            // the groupId, jimiFlag and sessionCode fields.
            JSONObject updataInfoJobj = new JSONObject(GsonFactory.getInstance().toJson(transferInfo));
            updataInfoJobj.remove("groupList");
            updataInfoJobj.remove("auto2Im");
            updataInfoJobj.put("groupId", groupId);
            updataInfoJobj.put("jimiFlag", "true");
            updataInfoJobj.put("sessionCode", "1");
            chatinfoJobj.put("secondOperation", secondOperation);
            // In session-first mode, skillGroupText repeats the text actually sent, which is the
            // message or the default transfer text, and secondOperationFromType is set to "3".
            if (sessionFirst) {
                updataInfoJobj.put("sessionFirst", "1");
                chatinfoJobj.put("skillGroupText", tcpUpAsk.body.content);
                chatinfoJobj.put("secondOperationFromType", "3");
            }
            updataInfoJobj.put("distinguishPersonJimi", "1");
            // Code "1" adds the orderId. Codes "2" and "3" add the pid. Any other code adds
            // neither.
            if ("1".equals(secondOperation)) {
                updataInfoJobj.put("orderId", chattingState.mOrderId);
            } else if ("2".equals(secondOperation) || "3".equals(secondOperation)) {
                updataInfoJobj.put("pid", chattingState.mPid);
            }
            chatinfoJobj.put("transInfo", updataInfoJobj);
            chatinfoJobj.put("jimiFlag", "true");
            chatinfoJobj.put("sessionCode", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("ChatDownAutoTransferView", "result chatinfoJobj:" + chatinfoJobj);

        EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", tcpUpAsk, chatinfoJobj.toString()));
        // ct, mt and requestType are removed from mNewChatInfo after posting.
        chattingState.mNewChatInfo.remove("ct");
        chattingState.mNewChatInfo.remove("mt");
        chattingState.mNewChatInfo.remove("requestType");

        // mVenderId switches to the transfer's vender only when that id is non-empty and different
        // from the current one.
        String venderId = transferInfo.venderId;
        if (!TextUtils.isEmpty(venderId) && !venderId.equals(chattingState.mVenderId)) {
            chattingState.mVenderId = venderId;
        }
    }
}
