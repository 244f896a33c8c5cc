package com.jd.lib.icssdk.v2.common;

import android.text.TextUtils;

import com.jd.lib.icssdk.v2.model.entity.Template;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiProductListEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

import de.greenrobot.event.EventBus;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;

/**
 * Sends the chat messages that row views and windows create outside the presenter.
 */
public class MessageSendUtil {

    private static final String TAG = "MessageSendUtil";

    /**
     * Sends a rating of the session. type "chat_evaluate" rates the waiter, "jimi_evaluate" the
     * robot. score is 0 to 100; solve is "1" solved, "0" not solved; tags are the picked labels.
     * Nothing is sent without network or without a logged-in user.
     */
    public static void sendEvaluate(String type, String appId, String groupId, String venderId, String score, String evaluate,
                                    String evaqId, String pid, String proVer, String solve, List<String> tags) {
        if (MyInfo.mMy == null || TextUtils.isEmpty(MyInfo.mMy.pin)) {
            LogUtils.e(TAG, "sendEvaluate: no user");
            return;
        }
        String version = TextUtils.isEmpty(proVer) ? "smart_android_8.0.0" : proVer;
        BaseMessage packet;
        if (MessageType.MESSAGE_UP_JIMI_EVALUATE.equals(type)) {
            packet = MessageFactory.createTcpUpJimiEvaluate(MyInfo.mMy.pin, appId, groupId, MyInfo.mMy.pin, score, evaluate, evaqId, pid, version);
        } else {
            packet = MessageFactory.createTcpUpChatEvaluate(MyInfo.mMy.pin, appId, groupId, venderId, score, evaluate, evaqId, pid, version, solve, tags);
        }
        if (packet != null && NetUtil.isNetworkAvailable()) {
            ServiceManager.getInstance().sendPacket(packet);
        }
    }

    /**
     * Sends a read receipt (msg_read_ack) for one received message from the user myPin. aid is the
     * user's session; sender is who sent the message that was read.
     */
    public static void sendMessageReadReceipt(String aid, String myPin, String sender, TcpUpSendReadState.BodyRead body) {
        if (body == null || TextUtils.isEmpty(myPin)) {
            return;
        }
        LogUtils.d(TAG, "sendMessageReadReceipt: mid:" + body.mid + ", sender:" + sender);
        BaseMessage packet = MessageFactory.createMessageReadReceipt(MessageType.MESSAGE_UP_SEND_READ_STATE, myPin, body.app, body);
        if (packet != null) {
            if (!TextUtils.isEmpty(aid)) {
                packet.aid = aid;
            }
            ServiceManager.getInstance().sendPacket(packet);
        }
    }

    /**
     * Sends text from a robot quick entry of type "action"; the message carries actionCode as its
     * action so the robot runs it.
     */
    public static void sendJimiAutoTransMessage(String actionCode, String text, ChattingState state) {
        if (state == null || state.mUser == null || TextUtils.isEmpty(text)) {
            return;
        }
        TcpUpAsk ask = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(state.mUser, text, state.mGroupId, state.mVenderId,
                state.mPid, state.mOrderId, state.mEntry, state.mVenderAppId, "text");
        if (ask == null) {
            return;
        }
        if (!TextUtils.isEmpty(actionCode) && ask.body != null && ask.body.action != null) {
            ask.body.action.code = actionCode;
        }
        EventBus.getDefault().post(new ChattingEvent(state.EVENT_ID, "send_chat_message_42", ask, null));
    }

    /**
     * The user picked a product of a product-list card: its link is sent, as for a product
     * template tap.
     */
    public static void sendProductMsg(ChatDownJimiProductListEntity entity, ChattingState state,
                                      Template.ProductListTemplateData.TplDataBean.DataBean product) {
        if (state == null || product == null || TextUtils.isEmpty(product.wareUrl)) {
            return;
        }
        ChattingEvent event = new ChattingEvent(state.EVENT_ID, "requestTemplateDataCardJimiProduct_start");
        event.entity = entity;
        event.chattingState = state;
        event.wareUrl = product.wareUrl;
        EventBus.getDefault().post(event);
    }
}
