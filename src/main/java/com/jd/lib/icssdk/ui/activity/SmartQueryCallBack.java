/*
 * Handles the HTTP reply of a paged chat-history query and always ends by showing a page read back
 * from the local message database through mJSCallback. On failure, or when the reply yields no
 * entity, it shows the local page anchored at the UUID given to the constructor. Otherwise it
 * rebuilds each returned message from the raw "body" JSON as an up or down packet by sender pin,
 * records the server paging cursor, and saves or updates each message through DaoMsg before
 * showing the page. Each page shown moves the activity's mLastUUidToLocal to that page's last
 * local message, so the next query continues from there.
 */
package com.jd.lib.icssdk.ui.activity;

import android.text.TextUtils;

import com.jd.lib.icssdk.ui.entity.SmartQueryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.Template;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import okhttp3.callback.JsonCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

class SmartQueryCallBack extends JsonCallBack<String> {
    final ActivityChatting activity;
    /**
     * UUID of the local message that anchors the page, where empty means the newest page. Only
     * fail and the no-entity branch of success read it; the later steps of success read the
     * activity's mLastUUidToLocal instead.
     */
    final String lastUUidToLocal;
    /**
     * Maximum number of messages per local page, passed to every DaoMsg.findMsgs and
     * findLastMsgToLocal call.
     */
    final int pageSize;

    SmartQueryCallBack( ActivityChatting activity, String lastUUidToLocal, int pageSize) {
        this.activity = activity;
        this.lastUUidToLocal = lastUUidToLocal;
        this.pageSize = pageSize;
    }

    /**
     * Shows cached history instead of server history: the newest pageSize messages of this pin and
     * vender when there is no anchor, otherwise the page relative to the anchor's stored datetime.
     * The page goes to mJSCallback before the cursor moves; then the error is reported and chat
     * info is reloaded with false.
     */
    @Override
    public void fail( Exception e) {
        LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< fail:", e);
        if (TextUtils.isEmpty(this.lastUUidToLocal)) {
            ModelSdkBase createCacheMsgShow = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, this.pageSize));
            String toJson = GsonFactory.getInstance().toJson(createCacheMsgShow);
            ActivityChatting activityChatting = this.activity;
            activityChatting.mJSCallback.actionCallback(toJson);
            // findLastMsgToLocal runs the same query as the page just shown, so its UUID becomes
            // the anchor for the next page; a null result keeps the previous anchor.
            Msg findLastMsgToLocal = DaoMsg.findLastMsgToLocal(activityChatting.mUser.pin, this.activity.mVenderId, this.pageSize);
            if (findLastMsgToLocal != null) {
                this.activity.mLastUUidToLocal = findLastMsgToLocal.UUID;
            }
        } else {
            // The DB pages by time, not by UUID: for example, anchor U stored with datetime T
            // gives the page findMsgs(pin, vender, T, pageSize) and the next anchor from
            // findLastMsgToLocal with the same T.
            long finddateTimeByUUID = DaoMsg.finddateTimeByUUID(this.activity.mUser.pin, this.lastUUidToLocal);
            ModelSdkBase createCacheMsgShow = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, finddateTimeByUUID, this.pageSize));
            String toJson2 = GsonFactory.getInstance().toJson(createCacheMsgShow);
            ActivityChatting activityChatting2 = this.activity;
            activityChatting2.mJSCallback.actionCallback(toJson2);
            Msg findLastMsgToLocal2 = DaoMsg.findLastMsgToLocal(activityChatting2.mUser.pin, this.activity.mVenderId, finddateTimeByUUID, this.pageSize);
            if (findLastMsgToLocal2 != null) {
                this.activity.mLastUUidToLocal = findLastMsgToLocal2.UUID;
            }
        }
        BugReporter.report("ActivityChatting.requestSmartQuery", "http", e.toString(), "requestSmartQuery failure", 1);
        // 提示连接状态
        this.activity.reloadChatInfo(false);
    }

    /**
     * Order matters here. The reply is parsed a second time so that entity messages can be swapped
     * for typed packets, and the server cursor is taken before persisting. The page is shown only
     * after every returned message is in the database, so the JS side sees server history through
     * the local cache.
     */
    @Override
    public void success( String response) {
        ArrayList<BaseMessage> list;
        ModelSdkBase createCacheMsgShow;
        ModelSdkBase createCacheMsgShow2;
        ModelSdkBase createCacheMsgShow3;
        JSONObject responseJson;
        JSONArray bodyArray;
        LogUtils.d("ActivityChatting", "requestSmartQuery: >>><<< success: response:" + response);
        try {
            SmartQueryEntity smartQueryEntity = (SmartQueryEntity) GsonFactory.getInstance().formJson(response, SmartQueryEntity.class);
            LogUtils.d("ActivityChatting", "requestSmartQuery: >>><<< success: iepGetSmartQuery:" + smartQueryEntity);
            // A null entity means nothing usable came back. The local page anchored at the
            // constructor's UUID is shown, and the method returns without touching the server
            // cursor.
            if (smartQueryEntity != null) {
                list = smartQueryEntity.mChatMsgs;
            } else if (TextUtils.isEmpty(this.lastUUidToLocal)) {
                createCacheMsgShow = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, this.pageSize));
                String toJson = GsonFactory.getInstance().toJson(createCacheMsgShow);
                ActivityChatting activityChatting = this.activity;
                activityChatting.mJSCallback.actionCallback(toJson);
                Msg findLastMsgToLocal = DaoMsg.findLastMsgToLocal(activityChatting.mUser.pin, this.activity.mVenderId, this.pageSize);
                if (findLastMsgToLocal != null) {
                    this.activity.mLastUUidToLocal = findLastMsgToLocal.UUID;
                    return;
                }
                return;
            } else {
                long finddateTimeByUUID = DaoMsg.finddateTimeByUUID(this.activity.mUser.pin, this.lastUUidToLocal);
                createCacheMsgShow = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, finddateTimeByUUID, this.pageSize));
                String toJson2 = GsonFactory.getInstance().toJson(createCacheMsgShow);
                ActivityChatting activityChatting2 = this.activity;
                activityChatting2.mJSCallback.actionCallback(toJson2);
                Msg findLastMsgToLocal2 = DaoMsg.findLastMsgToLocal(activityChatting2.mUser.pin, this.activity.mVenderId, finddateTimeByUUID, this.pageSize);
                if (findLastMsgToLocal2 != null) {
                    this.activity.mLastUUidToLocal = findLastMsgToLocal2.UUID;
                    return;
                }
                return;
            }
            // The packet factories below take each message's raw JSON string, so the reply is
            // parsed again as plain JSON. A parse failure only skips the rebuild and leaves the
            // Gson-built list as it is.
            try {
                responseJson = new JSONObject(response);
            } catch ( Exception e) {
                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: convert response to json: ", e);
                responseJson = null;
            }
            try {
                if (responseJson != null) {
                    bodyArray = responseJson.getJSONArray("body");
                } else {
                    bodyArray = null;
                }
            } catch ( Exception e) {
                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: parse a roaming msg from json: ", e);
                bodyArray = null;
            }
            // Without a body array the loop is skipped, and every message stays as the Gson entity
            // built it.
            if (bodyArray == null) {
                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: roaming msg to json is null ");
            } else {
                int length = bodyArray.length();
                // Element i of body is taken to match element i of mChatMsgs. If the list is
                // shorter, list.get(i) throws, and the outer catch logs and reports the whole
                // reply, so nothing is saved or shown.
                for (int i = 0; i < length; i++) {
                    JSONObject msgJson = null;
                    try {
                        msgJson = bodyArray.getJSONObject(i);
                    } catch ( Exception e) {
                        LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: parse a chat msg from a roaming json: ", e);
                    }
                    // fromPin stays null when the element, its from object or its pin is missing.
                    // Each lookup has its own catch, so one bad field only logs.
                    String fromPin = null;
                    if (msgJson != null) {
                        try {
                            JSONObject fromJson = msgJson.getJSONObject("from");
                            if (fromJson != null) {
                                try {
                                    fromPin = fromJson.getString("pin");
                                } catch ( Exception e) {
                                    LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: parse pin from the from json: ", e);
                                }
                            }
                        } catch ( Exception e) {
                            LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: parse a from json from a chat msg json: ", e);
                        }
                    }
                    BaseMessage baseMessage = list.get(i);
                    // A message with no sender pin is reported and kept as the Gson-built entry.
                    if (TextUtils.isEmpty(fromPin)) {
                        LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: roaming msg from pin is null ");
                        BugReporter.report("ActivityChatting.requestSmartQuery", "http", "msg id: " + baseMessage.id, "msg from pin is null", 0);
                    } else {
                        // Messages sent by the current user are up packets, all others are down packets
                        if (fromPin.equals(this.activity.mUser.pin)) {
                            try {
                                // If the factory throws, baseMessage still holds list.get(i), and
                                // the swap below puts the same object back. If the factory returns
                                // null, setting packet throws, baseMessage stays null and the
                                // entry is left unchanged.
                                baseMessage = MessageFactory.toSocketUpMessage(msgJson.toString());
                                baseMessage.packet = msgJson.toString();
                                baseMessage.local_chat_info = ProtocolConvertBeanUtils.convertPacketChatinfo2Json(msgJson.toString());
                            } catch ( Exception e) {
                                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: make a chat msg json to up packet: ", e);
                            }
                        } else {
                            try {
                                baseMessage = MessageFactory.toSocketDownMessage(msgJson.toString());
                                baseMessage.packet = msgJson.toString();
                                baseMessage.local_chat_info = ProtocolConvertBeanUtils.convertPacketChatinfo2Json(msgJson.toString());
                            } catch ( Exception e) {
                                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: make a chat msg json to down packet: ", e);
                            }
                        }
                        // Removing and then adding at the same index replaces the entry in place,
                        // keeping list positions aligned with the body array for later indices.
                        if (baseMessage != null) {
                            list.remove(i);
                            list.add(i, baseMessage);
                        }
                    }
                }
            }
            // An empty or null list falls back to the local page anchored at the activity's
            // current mLastUUidToLocal, not the constructor's value. It returns before the server
            // cursor is set.
            if (list == null || list.isEmpty()) {
                if (TextUtils.isEmpty(this.activity.mLastUUidToLocal)) {
                    createCacheMsgShow2 = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, this.pageSize));
                    String toJson3 = GsonFactory.getInstance().toJson(createCacheMsgShow2);
                    ActivityChatting activityChatting3 = this.activity;
                    activityChatting3.mJSCallback.actionCallback(toJson3);
                    Msg findLastMsgToLocal3 = DaoMsg.findLastMsgToLocal(activityChatting3.mUser.pin, this.activity.mVenderId, this.pageSize);
                    if (findLastMsgToLocal3 != null) {
                        this.activity.mLastUUidToLocal = findLastMsgToLocal3.UUID;
                        return;
                    }
                    return;
                }
                long finddateTimeByUUID2 = DaoMsg.finddateTimeByUUID(this.activity.mUser.pin, this.activity.mLastUUidToLocal);
                createCacheMsgShow3 = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, finddateTimeByUUID2, this.pageSize));
                String toJson4 = GsonFactory.getInstance().toJson(createCacheMsgShow3);
                ActivityChatting activityChatting4 = this.activity;
                activityChatting4.mJSCallback.actionCallback(toJson4);
                Msg findLastMsgToLocal4 = DaoMsg.findLastMsgToLocal(activityChatting4.mUser.pin, this.activity.mVenderId, finddateTimeByUUID2, this.pageSize);
                if (findLastMsgToLocal4 != null) {
                    this.activity.mLastUUidToLocal = findLastMsgToLocal4.UUID;
                    return;
                }
                return;
            }
            // The reversal is in place and also sets the order in which the loop below saves
            // messages. The first entry with an id after reversal, that is the last one in the
            // server's order, sets mLastUUidToServer and mLastTimestamp; for example, server order
            // [a, b, c] with c lacking an id reverses to [c, b, a] and picks b.
            Collections.reverse(list);
            Iterator<BaseMessage> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BaseMessage baseMessage2 = it.next();
                if (!TextUtils.isEmpty(baseMessage2.id)) {
                    this.activity.mLastUUidToServer = baseMessage2.id;
                    this.activity.mLastTimestamp = baseMessage2.timestamp;
                    break;
                }
            }
            // Messages without an id are skipped entirely, as is any type other than TcpUpAsk and
            // TcpDownAnswer.
            for (BaseMessage message : list) {
                if (!TextUtils.isEmpty(message.id)) {
                    if (message instanceof TcpUpAsk) {
                        TcpUpAsk tcpUpAsk = (TcpUpAsk) message;
                        // Any chatinfo from the server is replaced by a fresh one holding only
                        // this activity's vender id. A null body makes this throw, and the
                        // exception is only printed.
                        try {
                            tcpUpAsk.body.chatinfo = new Chatinfo();
                            tcpUpAsk.body.chatinfo.venderId = this.activity.mVenderId;
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                        // The stored protocol is this object re-serialized by Gson with its
                        // timestamp added, not the raw JSON put into packet during the rebuild.
                        tcpUpAsk.packet = GsonFactory.getInstance().toJson(tcpUpAsk);
                        tcpUpAsk.packet = ProtocolConvertBeanUtils.addTime2PacketJson(tcpUpAsk.packet, tcpUpAsk.timestamp);
                        // An existing row, keyed by pin and id, gets its protocol, datetime,
                        // success state and content refreshed. A new row is saved as sent, read
                        // and shown, with datetime formatted from the timestamp.
                        if (DaoMsg.hasMsg(this.activity.mUser.pin, tcpUpAsk.id)) {
                            DaoMsg.updateOriginalProtocol(this.activity.mUser.pin, tcpUpAsk.id, tcpUpAsk.packet);
                            DaoMsg.updateDateTime(this.activity.mUser.pin, tcpUpAsk.id, tcpUpAsk.timestamp);
                            DaoMsg.updateState(this.activity.mUser.pin, tcpUpAsk.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                            DaoMsg.updateContent(this.activity.mUser.pin, tcpUpAsk.id, tcpUpAsk.body.content);
                        } else {
                            tcpUpAsk.body.chatinfo.venderId = this.activity.mVenderId;
                            tcpUpAsk.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                            tcpUpAsk.readed = EnumMessageReadStatus.READ.value();
                            tcpUpAsk.datetime = DateUtils.getDateEN(tcpUpAsk.timestamp);
                            Msg up_chat_message_2_Msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk, this.activity.mVenderId);
                            up_chat_message_2_Msg.isShow = 1;
                            DaoMsg.saveMsg(this.activity.mUser.pin, up_chat_message_2_Msg);
                        }
                    } else if (message instanceof TcpDownAnswer) {
                        TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) message;
                        try {
                            tcpDownAnswer.body.chatinfo = new Chatinfo();
                            tcpDownAnswer.body.chatinfo.venderId = this.activity.mVenderId;
                        } catch ( Exception e2) {
                            e2.printStackTrace();
                        }
                        if (DaoMsg.hasMsg(this.activity.mUser.pin, ((TcpDownAnswer) message).id)) {
                            // The existence check takes the pin, but this lookup is by UUID alone;
                            // when it finds nothing, only a debug line is logged and the message
                            // is left unchanged.
                            Msg findMsgByUUID = DaoMsg.findMsgByUUID(tcpDownAnswer.id);
                            if (findMsgByUUID == null) {
                                LogUtils.d("ActivityChatting", "requestSmartQuery  tcpDownAnswer msg is null");
                            } else {
                                // For a stored template message the packet is not regenerated and
                                // its protocol column is not overwritten. The packet therefore
                                // keeps what it already had, plus the added time.
                                if (!"template".equals(findMsgByUUID.body_type)) {
                                    tcpDownAnswer.packet = GsonFactory.getInstance().toJson(tcpDownAnswer);
                                }
                                tcpDownAnswer.packet = ProtocolConvertBeanUtils.addTime2PacketJson(tcpDownAnswer.packet, tcpDownAnswer.timestamp);
                                if (!"template".equals(findMsgByUUID.body_type)) {
                                    DaoMsg.updateOriginalProtocol(this.activity.mUser.pin, tcpDownAnswer.id, tcpDownAnswer.packet);
                                }
                                DaoMsg.updateDateTime(this.activity.mUser.pin, tcpDownAnswer.id, tcpDownAnswer.timestamp);
                                DaoMsg.updateState(this.activity.mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                DaoMsg.updateContent(this.activity.mUser.pin, tcpDownAnswer.id, tcpDownAnswer.body == null ? null : tcpDownAnswer.body.content);
                                // The template reload check uses the incoming body type, while the
                                // two checks above use the stored body_type. It fires only when
                                // the packet carries no component HTML.
                                if (tcpDownAnswer.body != null && "template".equals(tcpDownAnswer.body.type) && !ProtocolConvertBeanUtils.hasComponentHtml(tcpDownAnswer.packet)) {
                                    this.activity.asincLoadTemplate(tcpDownAnswer);
                                }
                            }
                        } else {
                            // A new down message is serialized and timestamped before conversion
                            // to Msg, so the saved row carries this packet.
                            tcpDownAnswer.packet = GsonFactory.getInstance().toJson(tcpDownAnswer);
                            tcpDownAnswer.packet = ProtocolConvertBeanUtils.addTime2PacketJson(tcpDownAnswer.packet, tcpDownAnswer.timestamp);
                            if (tcpDownAnswer.body != null) {
                                tcpDownAnswer.body.chatinfo.venderId = this.activity.mVenderId;
                            }
                            tcpDownAnswer.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                            tcpDownAnswer.readed = EnumMessageReadStatus.READ.value();
                            tcpDownAnswer.datetime = DateUtils.getDateEN(tcpDownAnswer.timestamp);
                            Msg down_jimi_message_2_Msg = ProtocolConvertBeanUtils.down_jimi_message_2_Msg(tcpDownAnswer, this.activity.mVenderId);
                            down_jimi_message_2_Msg.isShow = 1;
                            DaoMsg.saveMsg(this.activity.mUser.pin, down_jimi_message_2_Msg);
                            if (tcpDownAnswer.body != null) {
                                if ("template".equals(tcpDownAnswer.body.type)) {
                                    // For a new template message that has both tid and tversion, a
                                    // cached Template with non-empty componentHtml is merged into
                                    // the in-memory packet. A missing or empty template is loaded
                                    // through asincLoadTemplate instead. The merge runs after
                                    // saveMsg has already run.
                                    if (!TextUtils.isEmpty(tcpDownAnswer.body.tid) && !TextUtils.isEmpty(tcpDownAnswer.body.tversion)) {
                                        Template findTemplate = DaoTemplate.findTemplate(tcpDownAnswer.body.tid, tcpDownAnswer.body.tversion);
                                        if (findTemplate == null || TextUtils.isEmpty(findTemplate.componentHtml)) {
                                            this.activity.asincLoadTemplate(tcpDownAnswer);
                                        } else {
                                            tcpDownAnswer.packet = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, findTemplate.componentHtml);
                                        }
                                    } else {
                                        // A template message missing tid or tversion is only
                                        // logged and reported; it has already been saved above.
                                        LogUtils.e("ActivityChatting", " requestSmartQuery() :  tid or tverion is null >>><<<");
                                        BugReporter.report("ActivityChatting.requestSmartQuery", "http", "msg id: " + tcpDownAnswer.id, "msg of template : tid or tverion is null", 0);
                                    }
                                }
                            } else {
                                LogUtils.e("ActivityChatting", "requestSmartQuery: >>><<< success: insert down packet.body is null");
                                BugReporter.report("ActivityChatting.requestSmartQuery", "http", "msg id: " + tcpDownAnswer.id, "packet.body is null", 0);
                            }
                        }
                    }
                }
            }
            // With every returned message now in the database, the page is read back using the
            // activity's mLastUUidToLocal. Empty gives the newest pageSize messages; otherwise the
            // page is relative to that UUID's datetime.
            if (TextUtils.isEmpty(this.activity.mLastUUidToLocal)) {
                createCacheMsgShow3 = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, this.pageSize));
                String toJson5 = GsonFactory.getInstance().toJson(createCacheMsgShow3);
                ActivityChatting activityChatting5 = this.activity;
                activityChatting5.mJSCallback.actionCallback(toJson5);
                Msg findLastMsgToLocal5 = DaoMsg.findLastMsgToLocal(activityChatting5.mUser.pin, this.activity.mVenderId, this.pageSize);
                if (findLastMsgToLocal5 != null) {
                    this.activity.mLastUUidToLocal = findLastMsgToLocal5.UUID;
                    return;
                }
                return;
            }
            long finddateTimeByUUID3 = DaoMsg.finddateTimeByUUID(this.activity.mUser.pin, this.activity.mLastUUidToLocal);
            createCacheMsgShow3 = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(this.activity.mUser.pin, this.activity.mVenderId, finddateTimeByUUID3, this.pageSize));
            String cacheJson = GsonFactory.getInstance().toJson(createCacheMsgShow3);
            ActivityChatting activityChatting6 = this.activity;
            activityChatting6.mJSCallback.actionCallback(cacheJson);
            Msg findLastMsgToLocal6 = DaoMsg.findLastMsgToLocal(activityChatting6.mUser.pin, this.activity.mVenderId, finddateTimeByUUID3, this.pageSize);
            // The anchor moves to this page's last local message only when one is found.
            if (findLastMsgToLocal6 != null) {
                this.activity.mLastUUidToLocal = findLastMsgToLocal6.UUID;
            }
        } catch ( Exception e3) {
            // Any exception after the entity was read stops processing at that point. Rows already
            // saved stay saved, no page is shown if the failure comes before the final page step,
            // and the raw response is reported.
            LogUtils.e("ActivityChatting", " requestSmartQuery() :  >>><<<:", e3);
            BugReporter.report("ActivityChatting.requestSmartQuery", "http", e3.toString(), response, 0);
        }
    }
}
