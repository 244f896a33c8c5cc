package com.jd.lib.icssdk.v2.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.IChattingUi;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * Sends the reply to a tap on an item of a card list.
 */
public class ChatMessageSender {

    private static final String TAG = "ChatMessageSender";

    /**
     * Sends text as a chat message of the chat screen activity. The chat info carries the card
     * (tid, bizId, msgType, source, visitor) and the picked item as cbData (data, JSON). Does
     * nothing when activity is no chat screen.
     */
    public static void sendMsgCardClickMsgByH5Interface(Activity activity, String clientVisitor, String bizId, String msgType,
                                                        String source, String tid, String text, String data) {
        if (!(activity instanceof IChattingUi)) {
            return;
        }
        ChattingState state = ((IChattingUi) activity).getChattingState();
        if (state == null || state.mUser == null || TextUtils.isEmpty(text)) {
            return;
        }
        TcpUpAsk ask = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(state.mUser, text, state.mGroupId, state.mVenderId,
                state.mPid, state.mOrderId, state.mEntry, state.mVenderAppId, "text");
        if (ask == null) {
            return;
        }
        JSONObject chatInfo = new JSONObject();
        try {
            chatInfo.put("tid", tid);
            chatInfo.put("bizId", bizId);
            chatInfo.put("msgType", msgType);
            chatInfo.put("source", source);
            chatInfo.put("clientVisitor", clientVisitor);
            if (!TextUtils.isEmpty(data)) {
                chatInfo.put("cbData", new JSONObject(data));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "sendMsgCardClickMsgByH5Interface: ", e);
        }
        EventBus.getDefault().post(new ChattingEvent(state.EVENT_ID, "send_chat_message_42", ask, chatInfo.toString()));
    }
}
