/*
 * Runs the customer-service chat screen: it keeps session values in a shared ChattingState, builds
 * outgoing text, image, file, red-packet, greeting and event packets through ServiceManager,
 * stores sent messages and drafts in the local Msg and MsgList tables, and tells the IChattingUi
 * what to show. Network work is split between TCP packets sent directly and a ChattingInteractor,
 * and results return as ChattingEvent posts that onEventMainThread dispatches by their type
 * string. init must run first, because it supplies the state and the MyHandler that delayed jobs
 * and timeouts go to; onAttach then runs firstInit. Chat info, whether bundled with the screen,
 * fetched over HTTP or answered by a TCP get_chat_info, ends in init_get_chat_info, which fills
 * the state, loads local history once and may send the greeting.
 */
package com.jd.lib.icssdk.v2.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.ui.entity.EvaluationConditionEntity;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageSendUtil;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.common.UpdateViewEvent;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetCartInfoData;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.Template.BaseMsgShowTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownMsgResultEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpSendOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.presenter.interactor.ChattingInteractor;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.jd.lib.icssdk.v2.ui.activity.MyHandler;
import com.weltetia.common.lbs.LocManager;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;
import com.weltetia.sdk.oklog.OKLog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.bugreport.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.ics.utils.TabObject;
import jd.cdyjy.jimcore.tcp.CoreModelTimline;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method assumes init has already supplied mChattingState and mMyHandler. The UI
 * returned by getUI can be null at any time, which is why most UI calls below are guarded one by
 * one instead of once at the top.
 */
public class ChattingPresenter extends BasePresenter<IChattingUi> {

    /**
     * Built in the constructor with a reference to this presenter; it gets the same ChattingState
     * object in init, so the state both sides change is a single shared instance.
     */
    private ChattingInteractor mInteractor;

    private final String TAG = "ChattingPresenter";

    /**
     * Handler supplied by init. Delayed and timed work is posted to it under numeric what codes: 1
     * for smileys, 3 after login, 8 for page requests, 16 for the chat-info timeout, 17 after chat
     * info, 36 and 37 for revoke and delete timeouts.
     */
    MyHandler mMyHandler;

    /**
     * Used as the limit for initData on first entry and after chat info, and as the page size for
     * getMoreRecord and initCacheMessage; an empty local store makes initData pull a first page of
     * 10 instead.
     */
    private static final int INCREMENTAL = 20;  //每次增量加载条数

    /**
     * Null until init. firstInit, the send methods and most event cases read it without a null
     * check.
     */
    ChattingState mChattingState;

    /**
     * Only the interactor is created here; it has no state until init calls setChattingState, so
     * no request should be made before init.
     */
    public ChattingPresenter() {
        mInteractor = new ChattingInteractor(this);
    }

    /**
     * A smiley map that already has entries needs nothing. Otherwise loading is deferred by one
     * second through handler job 1 rather than done on the calling thread.
     */
    public void initSmileyMap() {
        if (SmileManager.mSmileyMap == null || SmileManager.mSmileyMap.isEmpty()) {
            mMyHandler.sendEmptyMessageDelayed(1, 1000);     //懒加载
        }
    }

    /**
     * Runs from onAttach and only acts on the first entry. Without a network, requestChatInfo
     * sends nothing, so the chat-info path that normally calls initData cannot start it; the
     * loading indicator is closed here and local history is shown at once. mIsInitData stops a
     * second load if chat info arrives later.
     */
    private void firstInit() {
        if (mChattingState.mIsFirstEntry) {
            initSmileyMap();
            if (!NetUtil.isNetworkAvailable()) {
                if (getUI() != null) {
                    getUI().dismissLoading();
                }
                if (!mChattingState.mIsInitData)
                    initData(INCREMENTAL);
            }
        }
    }

    /**
     * 判定是否是新会话，如果是的话调用欢迎语
     */
    public void judgeNewChatSession(TcpDownChatMessageResult chatMessageResult) {
        // A null result or a missing state makes the whole call a no-op.
        if (chatMessageResult != null) {
            if (mChattingState != null) {
                //只有人工聊天的欢迎语和客服在线响应才需要判断
                if (EnumSessionType.CHAT.value().equals(mChattingState.mSessionType) && !"1".equals(mChattingState.mVenderId)) {
                    // Starts as not new; only the time and id test below can make it true.
                    boolean newChatSession = false;
                    // The newest message this user sent to the vender decides everything below.
                    // Without one the session counts as not new, and no welcome request is made
                    // because the later block needs that message's text.
                    Msg lastUpMsg = DaoMsg.findLastUpMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, 2);
                    if (lastUpMsg != null) { //数据库有用户自己问客服的最近一条消息
                        LogUtils.d(TAG, "judgeNewChatSession  msg:" + lastUpMsg.originalProtocol);
                        //离上次聊天超过10分钟，认为是新会话
                        if (System.currentTimeMillis() - lastUpMsg.timestamp <= 10 * 60 * 1000
                                && (chatMessageResult.upid == null || !chatMessageResult.upid.equals(lastUpMsg.UUID))) {  //还有判定是不是同一个会话
                            // Example: the last upward message was 4 minutes ago (240000 ms,
                            // within the 600000 ms window) and the result's upid is absent or
                            // differs from that message's UUID, so this is the same session. More
                            // than 10 minutes, or an upid equal to the stored UUID, takes the
                            // branch below and marks a new session.
                            newChatSession = false;
                            LogUtils.d(TAG, "judgeNewChatSession not newChat");
                        } else {
                            newChatSession = true;
                            LogUtils.d(TAG, "judgeNewChatSession  newChat");
                        }
                    } else {
                        newChatSession = false;
                    }

                    // A welcome request needs the last upward text, so both the result body and
                    // lastUpMsg must exist. Result codes other than 182, 188 and 1 change nothing.
                    if (chatMessageResult.body != null && lastUpMsg != null) {
                        if (182 == chatMessageResult.body.code || 188 == chatMessageResult.body.code) {
                            //客服已下线
                            LogUtils.d(TAG, "judgeNewChatSession  waiter not online");
                            // Waiter status and pin are kept in the first-ack state, which
                            // sendQuestion later passes to the interactor.
                            mChattingState.mFirstChatMessageAck.waiter_status = "0";
                            mChattingState.mFirstChatMessageAck.waiter_pin = chatMessageResult.body.waiter;
                            // Debug builds only: a toast shows the new-session decision and the
                            // online state.
                            if (JdSdk.getInstance().getBuildConfigDebug()) {
                                ToastUtil.showShortToast("new chat:" + newChatSession + "  online:false");
                            }

                            // The welcome is asked for once per first ack, because the flag is
                            // cleared right after, or whenever a new session is detected. Action
                            // type "0" carries the offline state, and the last upward text goes
                            // along as content.
                            if (mChattingState.mFirstChatMessageAck.flag || newChatSession) {
                                getChatWelcomeMsg(mChattingState.mVenderId, chatMessageResult.body.waiter, "0", lastUpMsg.body_content);
                                mChattingState.mFirstChatMessageAck.flag = false;
                            }
                        } else if (1 == chatMessageResult.body.code) {
                            //拿到第一条响应
                            LogUtils.d(TAG, "judgeNewChatSession  waiter online");
                            // Same bookkeeping as the offline branch with status "1"; the welcome
                            // request then uses action type "1".
                            mChattingState.mFirstChatMessageAck.waiter_status = "1";
                            mChattingState.mFirstChatMessageAck.waiter_pin = chatMessageResult.body.waiter;

                            if (JdSdk.getInstance().getBuildConfigDebug()) {
                                ToastUtil.showShortToast("new chat:" + newChatSession + "  online:true");
                            }

                            if (mChattingState.mFirstChatMessageAck.flag || newChatSession) {
                                getChatWelcomeMsg(mChattingState.mVenderId, chatMessageResult.body.waiter, "1", lastUpMsg.body_content);
                                mChattingState.mFirstChatMessageAck.flag = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the vender, waiter, action type and last upward text chosen by judgeNewChatSession.
     */
    public void getChatWelcomeMsg(String vender, String waiter, String actionType, String content) {
        mInteractor.getChatWelcomeMsg(vender, waiter, actionType, content);
    }

    /**
     * The first-ack state goes along, so the question carries the waiter and the online status
     * that judgeNewChatSession recorded.
     */
    public void sendQuestion(String questionId) {
        mInteractor.sendQuestion(questionId, mChattingState.mVenderId, mChattingState.mFirstChatMessageAck);
    }

    /**
     * 发送文本消息
     */
    public void sendText(String content) {
        // Plain text with no extra payload and the normal send timeout.
        sendTextMessage(content, null, true);
    }

    /**
     * 发送文本消息
     */
    public void sendTextMessage(String content, String extra, boolean needTimeout) {
        // Without a UI nothing is sent, since later steps need the activity for strings and the
        // list for the new bubble.
        if (getUI() == null) return;
        LogUtils.d(TAG, "sendTextMessage: ------,content:" + content);
        // Empty and whitespace-only input is dropped; for example "   " passes the isEmpty test
        // but trims to length 0 and returns here.
        if (TextUtils.isEmpty(content)) {
            LogUtils.d(TAG, "sendText: ------,content is null");
            return;
        } else if (content.trim().length() <= 0) {
            LogUtils.d(TAG, "sendText: ------,content is  '' ");
            return;
        } else if (mChattingState.mUser != null && !TextUtils.isEmpty(mChattingState.mUser.pin)) {

            LogUtils.d(TAG, "sendText: ------,get_chat_info:" + mChattingState.mGetChatInfo);
            // A few exact inputs act as commands and are never sent as messages: the database copy
            // runs only in debug builds but the command returns in all builds, the vender-info
            // command starts a vender info call, and the version command shows a fixed toast.
            if ("*#cpdb#*".equals(content)) {
                if (JdSdk.getInstance().getBuildConfigDebug()) {
                    ToastUtil.showShortToast("Copy DB to sdcard");
                    DbHelper.getInstance().copyDBToSDcrad();
                }
                return;
            } else if ("*#chat_vender_info#*".equals(content)) {
                MessageCenterConvertUtils.chat_vender_info_http(mChattingState.mVenderId, mChattingState.mPid);
                return;
            } else if ("*#versioncode#*".equals(content)) {
                ToastUtil.showShortToast("55");
                return;
            }

            // Script tags are swapped for two smiley strings from resources, and the two exact
            // spellings of the javascript type for fixed tokens. Example: "<script
            // type=text/javascript>" becomes the second smiley text followed by " type=", the
            // first token and ">". The type strings are only checked when a script tag was
            // present.
            if (content.contains("</script>") || content.contains("<script")) {
                content = content.replace("</script>", getUI().getActivity().getString(R.string.smiley_13)).replace("<script", getUI().getActivity().getString(R.string.smiley_15));
                if (content.contains("javascript") || content.contains("JavaScript")) {
                    content = content.replace("text/javascript", "#E-s57").replace("text/JavaScript", "#E-s68");
                }
            }

            LogUtils.d(TAG, "sendText: ------,after filter content:" + content);

            // A vender id, a vender app id and a session type are all needed to address the
            // message; if any is empty the user sees the no-service tip and nothing is sent or
            // stored.
            if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mVenderAppId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
                return;
            }

            // The outgoing message is created from the session values with type "text" and the
            // extra payload; the actual network send happens below through sendPacket.
            BaseMessage msg = ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, content,
                    mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                    mChattingState.mVenderAppId, "text", extra);


            // Only chat_message and jimi_message types go on; a null result or any other type ends
            // the call without sending, storing or showing anything.
            if (msg != null && ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type))) {
                // false clears the timeout flag; true leaves the value the factory gave the
                // message.
                if (!needTimeout) {
                    msg.needTimeout = false;
                }

                int direction;
                // SEND when the sender pin is the current user's, RECEIVER otherwise; used only
                // for the bubble state below.
                if (msg.from.pin.equals(mChattingState.mUser.pin)) {
                    direction = EnumMessageDirection.SEND.value();
                } else {
                    direction = EnumMessageDirection.RECEIVER.value();
                }
                LogUtils.d(TAG, "sendText: >>><<<<,direction:" + direction);

                // The chat info map is serialised onto the message before the packet text is
                // rebuilt from it. The stored copy below is parsed from this rebuilt packet, so
                // the order of these steps decides what is saved.
                msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
                msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
                msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                msg.readed = EnumMessageReadStatus.READ.value();

                // The monitor command is not sent: the content gets the current time appended, a
                // tracking point carrying the message JSON is uploaded and a connection failure
                // report is made. The message still goes through the storing and display steps
                // below.
                if ("*#monitor#*".equals(content)) {
                    // 监控指令：只上报埋点，不发送消息
                    ((TcpUpAsk) msg).body.content = content + ", time: " + System.currentTimeMillis();
                    BugReporter.uploadTrackPoint("ChattingPresenter.sendText.",
                                    "测试埋点", MessageFactory.toJson(msg), "发送消息超时埋点",
                                    msg.id, msg.aid);
                    CoreModelTimline.uploadConnectFailed(null);
                } else {
                    ServiceManager.getInstance().sendPacket(msg);
                }

                // Only chat_message is written to the database here; a jimi_message is sent and
                // shown but not stored by this method.
                if ("chat_message".equals(msg.type)) {
                    LogUtils.d(TAG, "sendText: >>><<<<,msg:" + msg);
                    // The stored copy is parsed again from the rebuilt packet instead of reusing
                    // msg, then given the sending and read states and the same chat info, so the
                    // row matches the packet text exactly.
                    BaseMessage baseMessage = GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
                    baseMessage.packet = msg.packet;
                    baseMessage.state = EnumMessageSendStatus.MSG_SENDING.value();
                    baseMessage.readed = EnumMessageReadStatus.READ.value();
                    baseMessage.local_chat_info = msg.local_chat_info;
                    LogUtils.d(TAG, "sendText: >>><<<<,packet:" + baseMessage);
                    // The Msg row keeps the raw packet as originalProtocol and isShow 1; a MsgList
                    // row is saved for the same user pin next to it.
                    Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(baseMessage);
                    dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
                    dbMsg.readed = EnumMessageReadStatus.READ.value();
                    dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
                    dbMsg.isShow = 1;
                    LogUtils.d(TAG, "sendText: >>><<<<,dbMsg:" + dbMsg);
                    DaoMsg.saveMsg(mChattingState.mUser.pin, dbMsg);

                    MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
                    LogUtils.d(TAG, "sendText: >>><<<<,msgList:" + msgList);
                    DaoMsgList.save(mChattingState.mUser.pin, msgList);
                }

                //发消息时处理 begin
                TcpUpAsk upMessage = (TcpUpAsk) msg;
                // The bubble appears at once in the sending state with an UNREAD ack, using the
                // body's url, thumbnail and size fields.
                MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_SENDING.value(),
                        "", direction, EnumMessageReadStatus.READ.value(), upMessage.body.url, upMessage.body.thumbnail, upMessage.body.width, upMessage.body.height, EnumReadAck.UNREAD.value());
                LogUtils.d(TAG, "sendText: >>><<<<,msgState:" + msgState);
                getUI().addNewMessageShow(upMessage, msgState);
                //发消息时处理end
            }
        } else {
            // A missing user or pin is reported and the activity is closed, because no message can
            // be addressed without it.
            BugReporter.reportError(getUI().getActivity().getApplicationContext(),
                            "ChattingPresenter.sendText", "", "mUser == null or mUser.pin == null", "intent");
            getUI().getActivity().finish();
        }
    }


    /**
     * Prepares an image message and returns it without sending it. Returns null without a UI or
     * with an incomplete session address, and passes a null factory result through unchanged.
     */
    public Packet sendImageMessage(String localOriginalPicturePath, String localThumbnailPath, int imgWidth, int imgHeight) {
        LogUtils.d(TAG, "sendImageMessage: ------>");
        LogUtils.d(TAG, "sendImageMessage: ------,localOriginalPicturePath:" + localOriginalPicturePath);
        LogUtils.d(TAG, "sendImageMessage: ------,localThumbnailPath:" + localThumbnailPath);
        if (getUI() == null) return null;
        if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mVenderAppId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
            ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
            return null;
        }

        // The protocol version "4.2" is passed as a string, the same value requestChatInfo uses.
        TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendImageMsg2Chat(mChattingState.mUser, mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId,
                mChattingState.mEntry, mChattingState.mVenderAppId, localOriginalPicturePath, localThumbnailPath, imgWidth, imgHeight, "4.2");

        // Sending state and read flag are set here and again after the packet rebuild below.
        if (msg != null) {
            msg.state = EnumMessageSendStatus.MSG_SENDING.value();
            msg.readed = EnumMessageReadStatus.READ.value();
            if ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type)) {
                // The direction is worked out only for the log line.
                int direction;
                if (msg.from.pin.equals(mChattingState.mUser.pin)) {
                    direction = EnumMessageDirection.SEND.value();
                } else {
                    direction = EnumMessageDirection.RECEIVER.value();
                }
                LogUtils.d(TAG, "sendImageMessage: >>><<<<,direction:" + direction);
            }

            // The local picture path, thumbnail path and size are kept on the message together
            // with the chat info, and the packet text is rebuilt after all of them are set.
            msg.localUrl = localOriginalPicturePath;
            msg.localThumbnail = localThumbnailPath;
            msg.localThumbnailWidth = imgWidth;
            msg.localThumbnailHeight = imgHeight;
            msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
            msg.state = EnumMessageSendStatus.MSG_SENDING.value();
            msg.readed = EnumMessageReadStatus.READ.value();
        }
        return msg;
    }

    /**
     * Same flow as sendImageMessage through the file factory, adding the file name, size and
     * duration; sendVideoMsg passes File.length, so the size is in bytes there.
     */
    public Packet sendFileMessage(String localOriginalPicturePath, String localThumbnailPath, int imgWidth, int imgHeight, String fileName, long fileSize, int fileDurationS) {
        LogUtils.d(TAG, "sendImageMessage: ------>");
        LogUtils.d(TAG, "sendImageMessage: ------,url:" + localOriginalPicturePath);
        LogUtils.d(TAG, "sendImageMessage: ------,thumbnailPath:" + localThumbnailPath);
        if (getUI() == null) return null;
        if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mVenderAppId) || TextUtils.isEmpty(
                mChattingState.mSessionType)) {
            ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
            return null;
        }

        // Note the factory's argument order: duration, then name, then size, after the version
        // string, unlike this method's own order.
        TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendFileMsg2Chat(mChattingState.mUser, mChattingState.mGroupId,
                mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry, mChattingState.mVenderAppId,
                localOriginalPicturePath, localThumbnailPath, imgWidth, imgHeight, "4.2", fileDurationS, fileName, fileSize);

        if (msg != null) {
            msg.state = EnumMessageSendStatus.MSG_SENDING.value();
            msg.readed = EnumMessageReadStatus.READ.value();
            if ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type)) {
                int direction;
                if (msg.from.pin.equals(mChattingState.mUser.pin)) {
                    direction = EnumMessageDirection.SEND.value();
                } else {
                    direction = EnumMessageDirection.RECEIVER.value();
                }
                LogUtils.d(TAG, "sendImageMessage: >>><<<<,direction:" + direction);
            }

            msg.localUrl = localOriginalPicturePath;
            msg.localThumbnail = localThumbnailPath;
            msg.localThumbnailWidth = imgWidth;
            msg.localThumbnailHeight = imgHeight;
            msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
            msg.state = EnumMessageSendStatus.MSG_SENDING.value();
            msg.readed = EnumMessageReadStatus.READ.value();
        }

        return msg;
    }


    /**
     * Forwards the rating fields to MessageSendUtil with an empty string and null for its last two
     * arguments.
     */
    public void sendEvaluate(String score, String scorePos, String scoreId, String evaluateContent, String venderId, String pin, String chatId, String mdate, String mextra) {
        MessageSendUtil.sendEvaluate(score, scorePos, scoreId, evaluateContent, venderId, pin, chatId, mdate, mextra, "", null);
    }

    /**
     * The order is serialised to JSON and parsed as an order_card template; a null template shows
     * the send-order error toast and nothing is sent.
     */
    public void sendOrderInfo(GetOrderListData.Result result) {
        String content = GsonFactory.getInstance().toJson(result, GetOrderListData.Result.class);
        BaseMsgShowTemplateData baseMsgShowTemplateData =
                MessageShowUitl.processTemplateData(content, "order_card");
        if (baseMsgShowTemplateData == null) {
            ToastUtil.showShortToast(R.string.sendOrderDataError);
        } else {
            // The card JSON becomes the extra payload, while the visible text is formatted from
            // the order id and the pid of the first product in the card.
            OrderCardTemplateData orderCardTemplateData = (OrderCardTemplateData) baseMsgShowTemplateData;
            String tipText = GsonFactory.getInstance().toJson(orderCardTemplateData, OrderCardTemplateData.class);
            String msg = "";
            // Without a UI the text stays empty, and sendTextMessage then returns at once, since
            // it needs a UI as well.
            if (getUI() != null) {
                msg = getUI().getActivity().getString(R.string.sendOrderInfo, orderCardTemplateData.orderId, orderCardTemplateData.products.get(0).pid);
            }

            sendTextMessage(msg, tipText, true);
        }
    }

    /**
     * The chosen group id is written to the state first, so every later message built from the
     * state is addressed to that group too.
     */
    public void sendChatGuideMsg(String content, String groupId, Boolean isSessionFirst, String secondOperation) {
        LogUtils.d(TAG, "sendChatGuideMsg: ------,content:" + content + " groupId:" + groupId);
        mChattingState.mGroupId = groupId;
        TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, content,
                groupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                mChattingState.mVenderAppId, "text");
        // Guide messages are sent without a timeout.
        msg.needTimeout = false;
        // The local chat info carries the group id; for the first message of a session it also
        // gets the session-first marker, secondOperationFromType "0", the second-operation value
        // and the group text taken from the message body.
        JSONObject chatinfoJobj = new JSONObject();
        try {
            chatinfoJobj.put("groupId", groupId);
            if (isSessionFirst) {
                chatinfoJobj.put("sessionFirst", "1");
                chatinfoJobj.put("secondOperationFromType", "0");
                chatinfoJobj.put("sessionFirst", "1");
                chatinfoJobj.put("secondOperation", secondOperation);
                if (msg != null && msg.body != null) {
                    chatinfoJobj.put("skillGroupText", msg.body.content);
                }
            }

        } catch (JSONException e) {
            // A JSONException is only printed; whatever the object already holds is still sent.
            e.printStackTrace();
        }

        LogUtils.d(TAG, "sendChatGuideMsg result chatinfoJobj:" + chatinfoJobj);

       // The JSON string goes to sendChatMessage42, which merges it with the state's chat info,
       // sends, stores and shows the message.
       sendChatMessage42(msg, chatinfoJobj.toString());
    }

    /**
     * Sends a prepared message with optional extra chat info, then stores and shows it unless it
     * is a welcome or a hidden transfer message.
     */
    public void sendChatMessage42(TcpUpAsk msg, String localChatInfo) {
        LogUtils.d(TAG, "sendChatMessage42: >>><<<<,msg:" + msg);

        // No UI or no message means nothing happens, not even the network send.
        if (getUI() == null || msg == null) return;

        int direction = EnumMessageDirection.SEND.value();

        boolean isShow = true;
        // With extra chat info, the message is hidden when that info has a transInfo key and the
        // body text equals the transfer string. The info is then merged with the state's map,
        // turned into JSON and passed through rebuildChatInfo before it is attached.
        if (!TextUtils.isEmpty(localChatInfo)) {
            HashMap<String, String> local_group_chat_info = ProtocolConvertBeanUtils.json2Map(localChatInfo);
            if (local_group_chat_info != null && msg.body != null && getUI() != null && getUI().getActivity() != null &&
                    local_group_chat_info.containsKey("transInfo") && TextUtils.equals(getUI().getActivity().getString(R.string.text_transfer), msg.body.content)) {
                isShow = false;
            }

            HashMap<String, String> mMergeInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, local_group_chat_info);
            localChatInfo = ProtocolConvertBeanUtils.map2Json(mMergeInfo);
            localChatInfo = ProtocolConvertBeanUtils.rebuildChatInfo(localChatInfo);

            msg.local_chat_info = localChatInfo;
        } else {
            // Without extra info the state's map is attached as it is, and the message is shown.
            isShow = true;
            String chatInfo = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            msg.local_chat_info = chatInfo;
        }

        // The packet is rebuilt after the chat info is attached; the stored row and the bubble
        // both use this rebuilt packet.
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();

        // The send comes before the visibility checks, so hidden transfer messages and welcome
        // messages still reach the server.
        ServiceManager.getInstance().sendPacket(msg);
        //欢迎语不显示
        if((msg.body == null || null == msg.body.action) || !"cfg.welcome".equals(msg.body.action.code)){
            // Visible messages are saved as a Msg row with the raw packet and isShow 1 plus a
            // MsgList row, then added to the list in the sending state with an UNREAD ack.
            if (isShow) {
                Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(msg);
                dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
                dbMsg.readed = EnumMessageReadStatus.READ.value();
                dbMsg.originalProtocol = msg.packet;
                dbMsg.isShow = 1;
                LogUtils.d(TAG, "sendChatMessage42: >>><<<<,dbMsg:" + dbMsg);
                DaoMsg.saveMsg(mChattingState.mUser.pin, dbMsg);

                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(msg);
                LogUtils.d(TAG, "sendChatMessage42: >>><<<<,msgList:" + msgList);
                DaoMsgList.save(mChattingState.mUser.pin, msgList);

                MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_SENDING.value(),
                        "", direction, EnumMessageReadStatus.READ.value(), msg.body.url, msg.body.thumbnail, msg.body.width, msg.body.height, EnumReadAck.UNREAD.value());
                LogUtils.d(TAG, "sendChatMessage42: >>><<<<,msgState:" + msgState);
                getUI().addNewMessageShow(msg, msgState);
            }
        }
    }

    /**
     * Event packets get their chat info the same way as sendChatMessage42: merged and rebuilt when
     * extra JSON is given, the plain state map otherwise. They are then only sent, with no storage
     * or display, and no UI is needed; a null message does nothing.
     */
    public void sendEventMsg(TcpUpEvent msg, String localChatInfo) {
        LogUtils.d(TAG, "sendEventMsg: >>><<<<,msg:" + msg);
        if (msg != null) {

            if(localChatInfo != null){
                HashMap<String,String> local_group_chat_info = ProtocolConvertBeanUtils.json2Map(localChatInfo);
                HashMap<String, String> mMergeInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, local_group_chat_info);
                localChatInfo =ProtocolConvertBeanUtils.map2Json(mMergeInfo);
                localChatInfo = ProtocolConvertBeanUtils.rebuildChatInfo(localChatInfo);
                msg.local_chat_info = localChatInfo;
            }else{
                msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            }
            ServiceManager.getInstance().sendPacket(msg);
        }

    }

    /**
     * 保存草稿
     */
    public void saveDraft(String content) {
        // Stores unsent text as a draft: the message is built like a normal send but never passed
        // to sendPacket, and both tables receive it in the draft state.
        LogUtils.d(TAG, "saveDraft: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d(TAG, "saveDraft: ------,content is null");
            return;
        } else if (content.trim().length() <= 0) {
            LogUtils.d(TAG, "saveDraft: ------,content is  '' ");
            return;
        }

        BaseMessage msg = ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, content,
                mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                mChattingState.mVenderAppId, "text");

        // Direction is computed only for the log.
        if (msg != null && ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type))) {
            int direction;
            if (msg.from.pin.equals(mChattingState.mUser.pin)) {
                direction = EnumMessageDirection.SEND.value();
            } else {
                direction = EnumMessageDirection.RECEIVER.value();
            }
            LogUtils.d(TAG, "saveDraft: >>><<<<,direction:" + direction);
            msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);

            // Chat drafts use the chat converter and JIMI drafts up_jimi_message_2_Msg; otherwise
            // both branches store the same fields with the draft state and isShow 1.
            if ("chat_message".equals(msg.type)) {
                LogUtils.d(TAG, "saveDraft: >>><<<<,msg:" + msg);
                BaseMessage baseMessage = GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
                baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
                baseMessage.packet = msg.packet;
                baseMessage.readed = EnumMessageReadStatus.READ.value();
                baseMessage.local_chat_info = msg.local_chat_info;
                LogUtils.d(TAG, "saveDraft: >>><<<<,packet:" + baseMessage);
                Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(baseMessage);
                dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
                dbMsg.readed = EnumMessageReadStatus.READ.value();
                dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
                dbMsg.isShow = 1;
                LogUtils.d(TAG, "saveDraft: >>><<<<,dbMsg:" + dbMsg);
                DaoMsg.saveMsg(mChattingState.mUser.pin, dbMsg);

                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
                LogUtils.d(TAG, "saveDraft: >>><<<<,msgList:" + msgList);
                DaoMsgList.save(mChattingState.mUser.pin, msgList);
            }

            if ("jimi_message".equals(msg.type)) {
                LogUtils.d(TAG, "saveDraft: >>><<<<,msg:" + msg);
                BaseMessage baseMessage = GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
                baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
                baseMessage.packet = msg.packet;
                baseMessage.readed = EnumMessageReadStatus.READ.value();
                baseMessage.local_chat_info = msg.local_chat_info;
                LogUtils.d(TAG, "saveDraft: >>><<<<,packet:" + baseMessage);
                Msg dbMsg = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(baseMessage);
                LogUtils.d(TAG, "saveDraft: >>><<<<,dbMsg:" + msg);
                dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
                dbMsg.readed = EnumMessageReadStatus.READ.value();
                dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
                dbMsg.isShow = 1;
                DaoMsg.saveMsg(mChattingState.mUser.pin, dbMsg);

                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
                LogUtils.d(TAG, "saveDraft: >>><<<<,msgList:" + msgList);
                DaoMsgList.save(mChattingState.mUser.pin, msgList);
            }
        }
    }

    /**
     * 初始加载本地数据，本地无数据时拉取刷新
     */
    public void initData(int limit) {
        LogUtils.d(TAG, "initData");
        // Needs a UI, a pin and a vender id. mIsInitData is set only after these checks pass, so a
        // call that returned early can be made again later.
        if (getUI() == null) return;
        if (TextUtils.isEmpty(mChattingState.mUser.pin) || TextUtils.isEmpty(mChattingState.mVenderId)) {
            LogUtils.d(TAG, "initData -------- pin or venderId is null");
            return;
        }
        mChattingState.mIsInitData = true;

        if (getUI() != null) {
            // The UI's list is initialised before any rows are added to it.
            getUI().initChatInfoList();
        }

        // Up to limit stored messages are loaded and split by read flag: read ones are added as
        // history, unread ones are reversed and handed over together with their count.
        ArrayList<Msg> allMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, limit);
        ArrayList<Msg> unreadMsgs = new ArrayList<>();
        ArrayList<Msg> readedMsgs = new ArrayList<>();
        if (allMsgs != null && !allMsgs.isEmpty()) {
            for (Msg msg : allMsgs) {
                if (msg.readed == EnumMessageReadStatus.READ.value()) {
                    readedMsgs.add(msg);
                } else {
                    unreadMsgs.add(msg);
                }
            }

            if (!readedMsgs.isEmpty()) {
                if (getUI() != null) {
                    getUI().addCacheMessage(readedMsgs);
                }
            }

            if (!unreadMsgs.isEmpty()) {
                Collections.reverse(unreadMsgs);
                if (getUI() != null) {
                    getUI().addUnreadMessage(unreadMsgs, unreadMsgs.size());
                }
            }


            // mLastUUidToLocal becomes the anchor pullRefreshData uses to read older local pages.
            Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, limit);
            if (lastMsg != null) {
                mChattingState.mLastUUidToLocal = lastMsg.UUID;
            }

            // After reversing, the first message that came from someone else, or was sent
            // successfully, supplies the server anchor (its UUID and timestamp). The user's own
            // messages that are still sending or failed are skipped, so they never serve as that
            // anchor.
            Collections.reverse(allMsgs);  //逆序获取距上次同步消息的UUID和TIME
            for (Msg msg : allMsgs) {
                if (!msg.from_pin.equals(mChattingState.mUser.pin) || msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
                    mChattingState.mLastUUidToServer = msg.UUID;
                    mChattingState.mLastTimestamp = msg.timestamp;
                    break;
                }
            }

            // The loaded messages and the shared state go to the interactor's read-status check.
            ChattingInteractor.messageReadStatusVerify(mChattingState, allMsgs);
        } else {
            // With no stored messages an empty list is shown and a first page of 10 is pulled,
            // from the server when online or from the store when offline, using the anchors the
            // state already holds.
            ArrayList<Msg> allMsgs2 = new ArrayList<>();
            if (getUI() != null) {
                getUI().addCacheMessage(allMsgs2);
            }
            Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, limit);
            if (lastMsg != null) {
                mChattingState.mLastUUidToLocal = lastMsg.UUID;
            }
            pullRefreshData(mChattingState.mLastUUidToLocal, mChattingState.mLastUUidToServer, mChattingState.mLastTimestamp, 10);
        }

        // An order id adds an order-sending card to the list; otherwise a product id produces a
        // product link message. A state with neither adds nothing.
        if (!TextUtils.isEmpty(mChattingState.mOrderId)) {
            ChatUpSendOrderEntity chatUpSendData = new ChatUpSendOrderEntity();
            List<MessageShowBaseEntity> messageShowEntities = new ArrayList<>();
            messageShowEntities.add(chatUpSendData);
            if (getUI() != null) {
                getUI().addMessageShowEntityList(messageShowEntities, false);
            }
        } else if (!TextUtils.isEmpty(mChattingState.mPid)) {
            // The link is formatted from the product id into a fixed product page pattern.
            String url = String.format("http://item.store.example/%s.html", mChattingState.mPid);

            BaseMessage msg = ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, url,
                    mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                    mChattingState.mVenderAppId, "text");
            if (msg != null) {

                // Entries with entry "sdk_recent" get no product link bubble.
                if (mChattingState.mEntry != null && TextUtils.equals(mChattingState.mEntry, "sdk_recent")) {
                    return;
                }

                if ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type)) {
                    int direction = EnumMessageDirection.SEND.value();
                    msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
                    // The link is given the waiting-to-send state and a NONE read ack; it is
                    // neither sent nor stored here, only shown.
                    msg.state = EnumMessageSendStatus.MSG_WAITING_TO_SEND.value();
                    TcpUpAsk upMessage = (TcpUpAsk) msg;
                    MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_WAITING_TO_SEND.value(),
                            "", direction, EnumMessageReadStatus.READ.value(), upMessage.body.url, upMessage.body.thumbnail, upMessage.body.width, upMessage.body.height, EnumReadAck.NONE.value());
                    if (getUI() != null) {
                        getUI().addNewMessageShow(upMessage, msgState);
                    }
                }
            }
        }
    }

    /**
     * 拉下或者是翻页获取最新数据
     */
    public void pullRefreshData(String lastUuidToLocal, String lastUuidToServer, long lastTimestamp, int pageSize) {
        // Online, the anchors and page size go to the handler as a Bundle under job 8. Offline,
        // the next page is read from the local store right here.
        if (NetUtil.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("lastUUidToServer", lastUuidToServer);
            bundle.putString("lastUUidToLocal", lastUuidToLocal);
            bundle.putLong("lastTimestamp", lastTimestamp);
            bundle.putInt("pageSize", pageSize);

            Message msg = Message.obtain();
            msg.obj = bundle;
            msg.what = 8;
            mMyHandler.sendMessage(msg);
        } else {
            // The offline path needs the UI to show the page and end the refresh.
            if (null == getUI()) {
                return;
            }

            ArrayList<Msg> cacheMessageData;
            // Without a local anchor the newest pageSize rows are read; with one, the anchor's
            // timestamp is looked up and the page is read relative to that time. Either way
            // mLastUUidToLocal moves to the last row found, so the next pull-down continues from
            // there.
            if (TextUtils.isEmpty(lastUuidToLocal)) {
                cacheMessageData = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId,
                        pageSize);
                Msg lastLocalMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, pageSize);
                if (lastLocalMsg != null) {
                    mChattingState.mLastUUidToLocal = lastLocalMsg.UUID;
                }
            } else {
                long timestamp = DaoMsg.finddateTimeByUUID(mChattingState.mUser.pin, lastUuidToLocal);
                cacheMessageData = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, timestamp,
                        pageSize);
                Msg lastLocalMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, timestamp, pageSize);
                if (lastLocalMsg != null) {
                    mChattingState.mLastUUidToLocal = lastLocalMsg.UUID;
                }
            }

            // A null page becomes an empty list, and completeRefresh ends the pull-down in both
            // cases.
            if (cacheMessageData != null) {
                getUI().addCacheMessage(cacheMessageData);
            } else {
                ArrayList<Msg> list = new ArrayList<>();
                getUI().addCacheMessage(list);
            }

            getUI().completeRefresh();
        }
    }

    /**
     * Default greeting without the JIMI flag.
     */
    public void sayHello() {
        sayHello(false);
    }

    /**
     * The greeting is the say_hello string with the pin, plus the order id text or else the
     * product id text, sent as a config-type welcome.
     */
    public void sayHello(boolean isJimiFlag) {
        LogUtils.d("ChattingPresenter", "sayHello");
        if (getUI() == null) return;

        String hello = getUI().getActivity().getString(R.string.say_hello, mChattingState.mUser.pin);
        if (!TextUtils.isEmpty(mChattingState.mOrderId)) {
            hello += " " + getUI().getActivity().getString(R.string.say_hello_orderid, mChattingState.mOrderId);
        } else if (!TextUtils.isEmpty(mChattingState.mPid)) {
            hello += " " + getUI().getActivity().getString(R.string.say_hello_pid, mChattingState.mPid);
        }
        sendHelloMessage(hello, true, isJimiFlag);
    }

    /**
     * Sends the opening text at most once per state: mIsSendHello is set before anything is sent,
     * so later chat-info answers do not repeat it, even when this call sent nothing.
     */
    public void sendContent() {
        LogUtils.d("ChattingPresenter", "sendContent");
        if (getUI() == null) return;
        if (!mChattingState.mIsSendHello) {
            LogUtils.d("ChattingPresenter", "realSendContent");
            mChattingState.mIsSendHello = true;
            // Content prepared in the state gets the order or product suffix, is sent as a
            // text-type welcome and is cleared. With no content, JIMI sessions send the default
            // greeting as a config message, and CHAT sessions send nothing.
            if (!TextUtils.isEmpty(mChattingState.mContent)) {
                if (!TextUtils.isEmpty(mChattingState.mOrderId)) {
                    mChattingState.mContent
                            += " " + getUI().getActivity().getString(R.string.say_hello_orderid, mChattingState.mOrderId);
                } else if (!TextUtils.isEmpty(mChattingState.mPid)) {
                    mChattingState.mContent += " " + getUI().getActivity().getString(R.string.say_hello_pid, mChattingState.mPid);
                }
                sendHelloMessage(mChattingState.mContent, false,false);
                mChattingState.mContent = "";
            } else if (EnumSessionType.JIMI.value().equals(mChattingState.mSessionType)) {
                mChattingState.mContent = getUI().getActivity().getString(R.string.say_hello, mChattingState.mUser.pin);
                if (!TextUtils.isEmpty(mChattingState.mOrderId)) {
                    mChattingState.mContent
                            += " " + getUI().getActivity().getString(R.string.say_hello_orderid, mChattingState.mOrderId);
                } else if (!TextUtils.isEmpty(mChattingState.mPid)) {
                    mChattingState.mContent += " " + getUI().getActivity().getString(R.string.say_hello_pid, mChattingState.mPid);
                }
                sendHelloMessage(mChattingState.mContent, true,false);
                mChattingState.mContent = "";
            }
        }
    }

    /**
     * Sends a welcome message marked cfg.welcome, which sendChatMessage42 never stores or shows.
     * The UI must exist.
     */
    public void sendHelloMessage(String content, boolean isHelloConfig, boolean isJimiFlag) {
        if (getUI() == null)
            return;

        // A choseChatSubject of 1 puts issue "check" into the shared chat info map, so later
        // messages built from it carry the entry as well.
        if(mChattingState.mGetChatInfo != null && mChattingState.mGetChatInfo.body != null
                && 1 == mChattingState.mGetChatInfo.body.choseChatSubject) {
            mChattingState.mNewChatInfo.put("issue", "check");
        }

        LogUtils.d(TAG, "sendHello: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d(TAG, "sendHello: ------,content is null");
            return;
        } else if (content.trim().length() <= 0) {
            LogUtils.d(TAG, "sendHello: ------,content is  '' ");
            return;
        }


        LogUtils.d(TAG, "sendHello: ------,get_chat_info:" + mChattingState.mGetChatInfo);
        if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mVenderAppId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
            ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
            return;
        }

        // A config greeting and typed content are sent with different message types.
        String messageType = isHelloConfig ? "config" : "text";

        BaseMessage msg = ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, content,
                mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                mChattingState.mVenderAppId, messageType);

        ((TcpUpAsk) msg).body.action.code = "cfg.welcome";
        if (msg != null) {
            //组装欢迎语的 local_chat_info 参数
            HashMap<String, String> localChatInfo = new HashMap<>();
            if (mChattingState.mNewChatInfo != null) {
                localChatInfo.putAll(mChattingState.mNewChatInfo);
            }

            // Each remove-then-put sits in its own try, so a failure on one key is logged and the
            // remaining keys are still set.
            try {
                localChatInfo.remove("ct");
                localChatInfo.put("ct", "3");
            } catch (Exception e) {
                LogUtils.d("ChattingPresenter", e.toString());
            }

            try {
                localChatInfo.remove("mt");
                localChatInfo.put("mt", "51");
            } catch (Exception e) {
                LogUtils.d("ChattingPresenter", e.toString());
            }

            try {
                localChatInfo.remove("requestType");
                localChatInfo.put("requestType", "0");
            } catch (Exception e) {
                LogUtils.d("ChattingPresenter", e.toString());
            }

            if (isJimiFlag) {
                try {
                    localChatInfo.remove("jimiFlag");
                    localChatInfo.put("jimiFlag", "true");
                } catch (Exception e) {
                    LogUtils.d("ChattingPresenter", e.toString());
                }
            }

            try {
                localChatInfo.remove("sessionFirst");
                if (TextUtils.isEmpty(mChattingState.mSessionFirst)) {
                    localChatInfo.put("sessionFirst", "1");//自己写死传1
                } else {
                    localChatInfo.put("sessionFirst", mChattingState.mSessionFirst);
                }
            } catch (Exception e) {
                LogUtils.d("ChattingPresenter", e.toString());
            }

            msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(localChatInfo);


            // When a location string is available, the chat info JSON gets an "updata" object
            // holding it under "address"; the location is read a second time for that value. A
            // JSON failure keeps the chat info without it.
            String addressInfo = LocManager.getCommonLbsParameter();
            LogUtils.d(TAG, "sendHello: ------addressInfo:" + addressInfo);

            if(!TextUtils.isEmpty(msg.local_chat_info) && !TextUtils.isEmpty(addressInfo)){
                try {
                    JSONObject jsonObject = new JSONObject(msg.local_chat_info);
                    JSONObject json2 = new JSONObject();
                    json2.put("address",LocManager.getCommonLbsParameter());
                    jsonObject.put("updata",json2);
                    msg.local_chat_info = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The packet is rebuilt after all chat info changes. The greeting is then only sent:
            // this method neither stores it nor adds a bubble.
            msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
            msg.state = EnumMessageSendStatus.MSG_SENDING.value();
            msg.readed = EnumMessageReadStatus.READ.value();
            ServiceManager.getInstance().sendPacket(msg);
        }
    }

    /**
     * Nothing is done when the core state is 6 and the user has both a pin and an aid. Otherwise
     * the session is re-established and handler job 3 follows 500 ms later.
     */
    public void reLogin() {
        LogUtils.d(TAG, "reLogin() >>>");
        if (BinderProxyClient.proxyUpdateCoreState() == 6 && mChattingState.mUser != null && !TextUtils.isEmpty(mChattingState.mUser.pin) && !TextUtils.isEmpty(mChattingState.mUser.aid)) {
            LogUtils.d(TAG, "reLogin() >>><<<, pin, aid not null!!");
        } else {
            // A missing pin is taken, with the aid, from MyInfo.mMy; if that has no pin either,
            // the call ends with an error log.
            if (TextUtils.isEmpty(mChattingState.mUser.pin)) {
                if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                    mChattingState.mUser.pin = MyInfo.mMy.pin;
                    mChattingState.mUser.aid = MyInfo.mMy.aid;
                } else {
                    LogUtils.e(TAG, "reLogin() >>><<< user = null");
                    return;
                }
            }

            // With an aid a reLogin is requested; without one a fresh login is made with an empty
            // second argument.
            if (!TextUtils.isEmpty(mChattingState.mUser.pin)) {
                if (!TextUtils.isEmpty(mChattingState.mUser.aid)) {
                    LogUtils.e(TAG, "reLogin() >>><<< aid != null, reLogin");
                    ServiceManager.getInstance().reLogin(mChattingState.mUser.pin, mChattingState.mUser.aid);
                } else {
                    LogUtils.e(TAG, "reLogin() >>><<< aid == null, login");
                    ServiceManager.getInstance().login(mChattingState.mUser.pin, "");
                }
                mMyHandler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }

    /**
     * 处理未读消息,发送分组读取协议
     */
    public void handleUnReadMsg(String venderId) {
        // Sends a read packet for this one vender and marks its stored chat messages as read. Any
        // exception is printed and swallowed, so callers never see a failure.
        LogUtils.d(TAG, "handleUnReadMsg: >>> ,venderId" + venderId);
        try {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(venderId);
            BaseMessage msg = MessageFactory.creatUpReadVenderMsg(mChattingState.mUser, ids, venderId);
            ServiceManager.getInstance().sendPacket(msg);

            DaoMsg.updateChatMsgUnreadStatetoReadState(mChattingState.mUser.pin, venderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadChatInfo(final boolean sayHello, final boolean isSayHelloValid) {
        LogUtils.d(TAG, "reloadChatInfo---->sayHello：" + sayHello + "   sayHelloValid：" + isSayHelloValid);
        // Skipped when the UI is gone or destroyed. The greeting step runs through the UI's
        // main-thread runner: with a valid flag, true greets and false sends prepared content;
        // without a valid flag only content is sent.
        if (getUI() == null || getUI().getIsDestroyed()) return;

        getUI().dismissLoading();

        getUI().runMainThread(new Runnable() {
            @Override
            public void run() {
                if (isSayHelloValid) {
                    if (sayHello) {
                        sayHello();
                    } else {
                        sendContent();
                    }

                } else {
                    sendContent();
                }
            }
        });
    }


    /**
     * No greeting preference: only prepared content is sent, and sendContent keeps it to once per
     * state.
     */
    public void reloadChatInfo() {
        reloadChatInfo(false, false);
    }

    public void reloadChatInfo(final boolean sayHello) {
        reloadChatInfo(sayHello, true);
    }

    /**
     * 发送搜索询问
     */
    public void requestSmartQuery(String content, String vertify, long customerType, int waiterStatus) {
        // A read-status switch of "0" selects the older query call; any other value, including an
        // unset one, selects the new call.
        if (mInteractor == null) return;
        if (TextUtils.equals("0", AppSetting.getInst().getReadStatusSwitch())) {
            mInteractor.requestSmartQuery(content, vertify, customerType, waiterStatus);
        } else
            mInteractor.requestSmartQueryNew(content, vertify, customerType, waiterStatus);

    }

    /**
     * The counter makes the bundled answer count only on the first call. Example: on the first
     * call with a TcpDownGetChatInfo stored under getChatInfoResponse, the count is 1 and the
     * answer is applied with no request; on the second call the count is 2 and the interactor asks
     * over HTTP.
     */
    public void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatinfo) {
        mChattingState.requestChatInfoHttpCount++;
        //这里判断一下是进来是否带了mbundle,带了的话就说明已经请求获取了chatinfo的http接口
        if (mChattingState.requestChatInfoHttpCount == 1 && mChattingState.mBundle != null) {
            Serializable serializable = mChattingState.mBundle.getSerializable("getChatInfoResponse");
            if (serializable != null && serializable instanceof TcpDownGetChatInfo) {
                TcpDownGetChatInfo response = (TcpDownGetChatInfo) serializable;
                mChattingState.mIsFailHttpGetChatInfo = false;
                // New-style avatars and the vender name come from the answer body. The
                // three-argument overload used next does not greet and sends prepared content
                // instead.
                mChattingState.mVenderAvatarNew = response.body.venderImageUrl;
                mChattingState.mVenderNameNew = response.body.venderNameNew;
                mChattingState.mJimiAvatarNew = response.body.jimiImageUrl;
                mChattingState.mUserAvatar = response.body.userImageUrl;
                init_get_chat_info(response, replaceSessionType, replaceChatinfo);
                // The flag is raised only after the answer has been applied.
                mChattingState.mIsHttpMobileGatewa = true;
                return;
            }
        }
        mInteractor.requestChatInfoHttp(replaceSessionType, replaceChatinfo);
    }

    /**
     * Same as the two-flag form, but the answer goes to the four-argument overload, where sayHello
     * selects greeting or content.
     */
    public void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatinfo, boolean sayHello) {
        mChattingState.requestChatInfoHttpCount++;
        //这里判断一下是进来是否带了mbundle,带了的话就说明已经请求获取了chatinfo的http接口
        if (mChattingState.requestChatInfoHttpCount == 1 && mChattingState.mBundle != null) {
            Serializable serializable = mChattingState.mBundle.getSerializable("getChatInfoResponse");
            if (serializable != null && serializable instanceof TcpDownGetChatInfo) {
                TcpDownGetChatInfo response = (TcpDownGetChatInfo) serializable;
                mChattingState.mIsFailHttpGetChatInfo = false;
                mChattingState.mVenderAvatarNew = response.body.venderImageUrl;
                mChattingState.mVenderNameNew = response.body.venderNameNew;
                mChattingState.mUserAvatar = response.body.userImageUrl;
                mChattingState.mJimiAvatarNew = response.body.jimiImageUrl;
                init_get_chat_info(response, replaceSessionType, replaceChatinfo, sayHello);
                mChattingState.mIsHttpMobileGatewa = true;
                return;
            }
        }
        mInteractor.requestChatInfoHttp(replaceSessionType, replaceChatinfo, sayHello);
    }

    /**
     * No greeting preference is recorded for this request.
     */
    public void requestChatInfo() {
        requestChatInfo(false, false);
    }

    public void requestChatInfo(final boolean sayHello) {
        requestChatInfo(sayHello, true);
    }


    /**
     * Builds a TCP get_chat_info packet from the state and keeps its id in mChatInfoUuid. When
     * sayHelloValid is true, sayHello is stored under that id in mChatinfoIdSayHello, so the
     * greeting choice stays paired with this request.
     */
    public void requestChatInfo(final boolean sayHello, final boolean sayHelloValid) {
        LogUtils.d(TAG, "requestChatInfo() >>>sayHello :" + sayHello);

        TcpUpGetChatInfo packet = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mChattingState.mUser.pin, mChattingState.mUser.aid,
                mChattingState.mEntry, mChattingState.mVenderId, mChattingState.mGroupId, mChattingState.mPid, mChattingState.mVenderAppId,
                mChattingState.mOrderId, "4.2");

        mChattingState.mChatInfoUuid = packet.id;

        if (sayHelloValid) {
            if (!TextUtils.isEmpty(mChattingState.mChatInfoUuid)) {
                mChattingState.mChatinfoIdSayHello.put(mChattingState.mChatInfoUuid, sayHello);
            } else {
                LogUtils.d(TAG, "requestChatInfo() >>>sayHello :" + sayHello + " mChatInfoUuid is null");
            }
        }

        // Online, a timeout job (16, carrying the packet) is queued for 10 seconds before the
        // packet is sent. Offline, only the loading indicator is closed and nothing is retried
        // here.
        if (NetUtil.isNetworkAvailable()) {
            Message message = Message.obtain();
            message.what = 16;
            message.obj = packet;
            mMyHandler.sendMessageDelayed(message, 10 * 1000L);
            ServiceManager.getInstance().sendPacket(packet);
        } else {
            if (getUI() != null) {
                getUI().dismissLoading();
            }
        }
        LogUtils.d(TAG, "requestChatInfo() <<<");
    }


    /**
     * Greeting chosen by sayHello, with the flag treated as valid.
     */
    public void init_get_chat_info(TcpDownGetChatInfo packet, boolean replaceSessionType, boolean replaceChatinfo, boolean sayHello) {
        init_get_chat_info(packet, replaceSessionType, replaceChatinfo, sayHello, true, true);
    }

    /**
     * No greeting: once the answer is applied, prepared content is sent.
     */
    public void init_get_chat_info(TcpDownGetChatInfo packet, boolean replaceSessionType, boolean replaceChatinfo) {
        init_get_chat_info(packet, replaceSessionType, replaceChatinfo, false, true, false);
    }

    /**
     * Only the session type flag is given; the other flags are false, so prepared content is sent.
     */
    public void init_get_chat_info(TcpDownGetChatInfo packet, boolean replaceSessionType) {
        init_get_chat_info(packet, replaceSessionType, false, false, false, false);
    }

    /**
     * Applies a chat-info answer to the state: ids and user data go into the chat info map,
     * vender, JIMI and waiter details are copied from body.cache, the session type is saved, quick
     * entries and the shop entrance are requested, history is loaded once, and a greeting or
     * content is sent when the user has an aid. If the vender id or session type is still empty at
     * the end, reloadChatInfo runs and a failure is reported.
     */
    private void init_get_chat_info(TcpDownGetChatInfo packet, boolean replaceSessionType, boolean replaceChatinfo, boolean sayHello, boolean isUseCache, boolean isSayHelloValid) {
        LogUtils.d(TAG, "init_get_chat_info() >>>,replaceSessionType:" + replaceSessionType + ", replaceChatinfo:" + replaceChatinfo
                + ", sayHello:" + sayHello + ", packet:" + packet);
        if (packet == null) {
            return;
        }

        if (getUI() != null) {
            getUI().dismissLoading();
        }
        // The answer stays on the state; sendHelloMessage later reads its choseChatSubject.
        mChattingState.mGetChatInfo = packet;
        if (mChattingState.mGetChatInfo != null) {
            if (mChattingState.mGetChatInfo.body != null) {
                // Any answer with a body queues handler job 17 one second later.
                mMyHandler.sendEmptyMessageDelayed(17, 1000);

                // A missing sessionType is reported, and processing continues anyway.
                if (TextUtils.isEmpty(mChattingState.mGetChatInfo.body.sessionType)) {
                    BugReporter.reportError(getUI().getActivity().getApplicationContext(),
                                    "ChattingPresenter.init_get_chat_info.", "get_chat_info", MessageFactory.toJson(packet), "sessionType is null");
                }

                // With replaceSessionType the server's session type replaces the caller's; without
                // it the caller's value stays.
                if (replaceSessionType) {
                    mChattingState.mSessionType = mChattingState.mGetChatInfo.body.sessionType;
                }
                // userType, userClass and sid go into the chat info map that outgoing messages
                // carry.
                mChattingState.mUserType = mChattingState.mGetChatInfo.body.userType;
                mChattingState.mNewChatInfo.put("userType", mChattingState.mUserType);
                mChattingState.mUserClass = mChattingState.mGetChatInfo.body.userClass;
                mChattingState.mNewChatInfo.put("userClass", mChattingState.mUserClass);
                mChattingState.mNewChatInfo.put("sid", mChattingState.mGetChatInfo.body.sid);

                mChattingState.mSessionFirst = mChattingState.mGetChatInfo.body.sessionFirst;

                if (mChattingState.mGetChatInfo.body.cache != null) {
                    if (mChattingState.mGetChatInfo.body.cache.vender != null) {

                        // A vender id that differs from the current one triggers a new
                        // switch-config request for it. The state then takes the server's id even
                        // when it is empty, but the bottom fragment is set up only for a non-empty
                        // id.
                        if (!TextUtils.equals(mChattingState.mVenderId, mChattingState.mGetChatInfo.body.cache.vender.id) && !TextUtils.isEmpty(mChattingState.mGetChatInfo.body.cache.vender.id)) {
                            mInteractor.getDDAppSwitchConfig(mChattingState.mGetChatInfo.body.cache.vender.id);
                        }
                        mChattingState.mVenderId = mChattingState.mGetChatInfo.body.cache.vender.id;
                        if (!TextUtils.isEmpty(mChattingState.mVenderId) && getUI() != null) {
                            getUI().initFragmentBottom(mChattingState.mUser.pin, mChattingState.mVenderId);
                        }

                        mChattingState.mVenderName = mChattingState.mGetChatInfo.body.cache.vender.name;
                        mChattingState.mVenderAppId = mChattingState.mGetChatInfo.body.cache.vender.appId;
                        mChattingState.mVenderAvatar = mChattingState.mGetChatInfo.body.cache.vender.avatar;
                        mChattingState.mVenderShop = mChattingState.mGetChatInfo.body.cache.vender.mshop;
                        mChattingState.mVenderType = mChattingState.mGetChatInfo.body.cache.vender.type;

                        mChattingState.mVenderLabel = mChattingState.mGetChatInfo.body.cache.vender.label;
                        mChattingState.mShop = mChattingState.mGetChatInfo.body.cache.vender.mshop;
                        mChattingState.mShopedVenderId = mChattingState.mGetChatInfo.body.cache.vender.shopedVenderId;

                        // After the vender id and app id are put in, the old chat info map is
                        // merged with the new one and the result replaces mNewChatInfo.
                        mChattingState.mNewChatInfo.put("venderId", mChattingState.mVenderId);
                        mChattingState.mNewChatInfo.put("appId", mChattingState.mVenderAppId);
                        mChattingState.mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mOldChatInfo, mChattingState.mNewChatInfo);

                    } else {
                        LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.vender");
                    }

                    // The JIMI source is also added to the chat info; the waiter data below only
                    // fills the state.
                    if (mChattingState.mGetChatInfo.body.cache.jimi != null) {
                        mChattingState.mJimiAvatar = mChattingState.mGetChatInfo.body.cache.jimi.avatar;
                        mChattingState.mJimiName = mChattingState.mGetChatInfo.body.cache.jimi.name;
                        mChattingState.mJimiSource = mChattingState.mGetChatInfo.body.cache.jimi.source;
                        mChattingState.mNewChatInfo.put("source", mChattingState.mJimiSource);
                    } else {
                        LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.jimi");
                    }


                    if (mChattingState.mGetChatInfo.body.cache.waiter != null) {
                        mChattingState.mWaiterAvatar = mChattingState.mGetChatInfo.body.cache.waiter.avatar;
                        mChattingState.mWaiterName = mChattingState.mGetChatInfo.body.cache.waiter.name;
                        mChattingState.mWaiterStar = mChattingState.mGetChatInfo.body.cache.waiter.star;
                        mChattingState.mWaiterServed = mChattingState.mGetChatInfo.body.cache.waiter.served;
                    } else {
                        LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.waiter");
                    }

                    // The stored session list entry follows the session type: CHAT stays CHAT and
                    // any other non-empty value is saved as JIMI. Database errors are logged and
                    // ignored.
                    if (!TextUtils.isEmpty(mChattingState.mSessionType)) {
                        try {
                            if (mChattingState.mSessionType.equals(EnumSessionType.CHAT.value())) {
                                DaoMsgList.updateSessionType(mChattingState.mUser.pin, mChattingState.mVenderId, EnumSessionType.CHAT.value());
                            } else {
                                DaoMsgList.updateSessionType(mChattingState.mUser.pin, mChattingState.mVenderId, EnumSessionType.JIMI.value());
                            }
                        } catch (Throwable e) {
                            LogUtils.e(TAG, "init_get_chat_info: >>><<< exception:", e);
                        }
                    }

                    dealShopEntranceVisible();

                    //人工会话或商家类型为1时请求店铺快捷入口，否则请求机器人快捷入口
                    if (EnumSessionType.CHAT.value().equals(mChattingState.mSessionType) || 1 == mChattingState.mVenderType) {
                        requestQuickEntry(mChattingState.mVenderId);
                    } else {
                        requestJimiQuickEntry("");
                    }

                    // History is loaded only once per state, and the first-ack state is cleared
                    // right after that first load.
                    if (!mChattingState.mIsInitData) {
                        initData(INCREMENTAL);
                        mChattingState.mFirstChatMessageAck.clearState();
                    }

                    //人工模式下需选择咨询主题时直接发送欢迎语
                    if (1 == mChattingState.mGetChatInfo.body.choseChatSubject && EnumSessionType.CHAT.value().equals(mChattingState.mSessionType)) {
                        sayHello();
                    }

                    if (getUI() != null) {
                        getUI().initTitleBarData();
                        getUI().refreshChattingView();
                    }

                    LogUtils.d(TAG, "init_get_chat_info >>><<<mUser.aid:" + mChattingState.mUser.aid);
                    // A greeting or content is sent only when the user has an aid; the flag logic
                    // matches reloadChatInfo.
                    if (!TextUtils.isEmpty(mChattingState.mUser.aid)) {
                        if (isSayHelloValid) { // 有的tcp get_chat_info 的sayhello 是在requestChatInfo发送时获取的，所以要处理
                            if (sayHello) {
                                sayHello();
                            } else {
                                sendContent();
                            }
                        } else {
                            sendContent();
                        }
                    }
                } else {
                    // Without a cache block, the ids already in the state decide: if the vender id
                    // or session type is empty, reloadChatInfo closes loading and sends content,
                    // and the failure is reported.
                    LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache");
                    if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                        reloadChatInfo();
                        BugReporter.reportFailure("ChattingPresenter.init_get_chat_info." + packet.type,
                                        "tcp", "mVenderId is null or mSessionType is null", "", 0);
                        return;
                    }
                }
                // This check also runs after a cache block was applied, since the server's values
                // may have left the vender id or session type empty.
                if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                    reloadChatInfo();
                    BugReporter.reportFailure("ChattingPresenter.init_get_chat_info." + packet.type,
                                    "tcp", "mVenderId is null or mSessionType is null", "", 0);
                    return;
                }
            } else {
                LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo.body");
                if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                    reloadChatInfo();
                    BugReporter.reportFailure("ChattingPresenter.init_get_chat_info." + packet.type,
                                    "tcp", "mVenderId is null or mSessionType is null", "", 0);
                    return;
                }
            }
        } else {
            LogUtils.d(TAG, "init_get_chat_info >>><<<: null == mGetChatInfo");
            if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                reloadChatInfo();
                BugReporter.reportFailure("ChattingPresenter.init_get_chat_info." + packet.type,
                                "tcp", "mVenderId is null or mSessionType is null", "", 0);
                return;
            }
        }

        LogUtils.d(TAG, "init_get_chat_info() <<<");
    }

    /**
     * With a shop-linked vender id the entrance is shown and its info is requested with "0".
     * Without one it is hidden and requested with "1"; the requestShopEntranceInfo_sucesss case
     * shows it again when a shopId comes back.
     */
    private void dealShopEntranceVisible() {
        if(getUI() != null) {
            if (!TextUtils.isEmpty(mChattingState.mShopedVenderId)) {
                getUI().setShopEntrenceVisible(View.VISIBLE);
                mInteractor.requestShopEntranceInfo(mChattingState.mShopedVenderId, mChattingState.mVenderId, "0");
            } else {
                getUI().setShopEntrenceVisible(View.GONE);
                mInteractor.requestShopEntranceInfo(mChattingState.mShopedVenderId, mChattingState.mVenderId, "1");
            }
        }
    }


    /**
     * Vender quick entries, requested for CHAT sessions and for vender type 1.
     */
    public void requestQuickEntry(String venderId) {
        mInteractor.requestQuickEntry(venderId);
    }


    /**
     * Empty content asks for the JIMI quick entry list with a config event packet. Non-empty
     * content is sent as a text message marked cfg.quickEntry through sendChatMessage42, so it is
     * stored and shown like other sent text.
     */
    public void requestJimiQuickEntry(String content) {
        if (TextUtils.isEmpty(content)) {
            TcpUpEvent event_msg = (TcpUpEvent) ServiceManager.getInstance().sendQuickEntryMsg(mChattingState.mUser, "", mChattingState.mGroupId,
                    mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry, mChattingState.mVenderAppId,
                    "config", "4.2");
            ServiceManager.getInstance().sendPacket(event_msg);
        } else {
            TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, content,
                    mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                    mChattingState.mVenderAppId, "text");

            msg.body.action.code = "cfg.quickEntry";

            sendChatMessage42(msg, null);
        }

    }


    /**
     * Empty input clears the suggestions at once without a request.
     */
    public void getAssociateInputMsg(String content) {
        if (getUI() == null)
            return;
        if (TextUtils.isEmpty(content)) {
            getUI().refreshAssociateChattingContainer(null, "");
        } else {
            mInteractor.getAssociateInputMsg(content);
        }
    }

    /**
     * No null-object UI is provided.
     */
    @Override
    protected IChattingUi createNullObject() {
        return null;
    }

    /**
     * BaseEvent deliveries on the posting thread are ignored; ChattingEvents are handled in
     * onEventMainThread.
     */
    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Only a ChattingEvent with a type is handled, and an event that carries an event id must
        // match the state's EVENT_ID, so events posted for another EVENT_ID are dropped.
        IChattingUi ui = getUI();
        if (ui == null || event == null || !(event instanceof ChattingEvent))
            return;
        ChattingEvent chattingEvent = (ChattingEvent) event;
        if (chattingEvent.type == null)
            return;

        if (mChattingState != null && chattingEvent.event_id != null && !chattingEvent.event_id.equals(mChattingState.EVENT_ID)) {
            LogUtils.d(TAG, "onEventMainThread event_id  NOT equal");
            return;
        }

        switch (chattingEvent.type) {
            // Both HTTP success types copy the new-style avatars and vender name before applying
            // the answer; only the second passes the event's sayHello on.
            case "getchatinfo_http_success1": {
                TcpDownGetChatInfo chatInfo = chattingEvent.chatInfo;
                mChattingState.mIsFailHttpGetChatInfo = false;
                mChattingState.mVenderAvatarNew = chatInfo.body.venderImageUrl;
                mChattingState.mVenderNameNew = chatInfo.body.venderNameNew;
                mChattingState.mUserAvatar = chatInfo.body.userImageUrl;
                mChattingState.mJimiAvatarNew = chatInfo.body.jimiImageUrl;
                init_get_chat_info(chatInfo, chattingEvent.replaceSessionType, chattingEvent.replaceChatinfo);
                mChattingState.mIsHttpMobileGatewa = true;
                break;
            }

            case "getchatinfo_http_success2": {
                TcpDownGetChatInfo chatInfo = chattingEvent.chatInfo;
                mChattingState.mIsFailHttpGetChatInfo = false;
                mChattingState.mVenderAvatarNew = chatInfo.body.venderImageUrl;
                mChattingState.mVenderNameNew = chatInfo.body.venderNameNew;
                mChattingState.mUserAvatar = chatInfo.body.userImageUrl;
                mChattingState.mJimiAvatarNew = chatInfo.body.jimiImageUrl;
                init_get_chat_info(chatInfo, chattingEvent.replaceSessionType, chattingEvent.replaceChatinfo, chattingEvent.sayHello);
                mChattingState.mIsHttpMobileGatewa = true;
                break;
            }

            // An empty or missing shopId leaves the entrance the way dealShopEntranceVisible set
            // it.
            case "requestShopEntranceInfo_sucesss":
                if (chattingEvent.rsp != null) {
                    String shopId = chattingEvent.rsp.optString("shopId", "");
                    if (!TextUtils.isEmpty(shopId)) {
                        mChattingState.mShopedVenderId = shopId;
                        getUI().setShopEntrenceVisible(View.VISIBLE);
                    }
                }
                break;

            // The row id is kept so verityCodeResultCallBack can route the answer back to this
            // row; only the most recent request's row is remembered.
            case "verify_code_request":
                mVerifyCodeEntityId = chattingEvent.entityId;
                mInteractor.requestVerifyCode(chattingEvent.requestParamMap, chattingEvent.entityId);
                break;

            case "verify_code_success": //给发送校验码用
                getUI().updateTemplateSuccess(chattingEvent.entityId, chattingEvent.templateRespone, "verify_code");
                break;
            case "verify_code_fail":
                break;

            case "get_coupon_success":
                getUI().updateTemplateSuccess(chattingEvent.entityId, chattingEvent.templateRespone, "jimi_coupon");
                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "get_coupon_refreshdialog"));  //刷新弹出框的优惠券
                break;

            case "get_coupon_fail":
                if (!TextUtils.isEmpty(chattingEvent.message)) {
                    ToastUtil.showShortToast(chattingEvent.message);
                }
                break;

            // A missing parameter map sends an empty question id.
            case "send_question":
                sendQuestion(chattingEvent.requestParamMap != null ? (String) chattingEvent.requestParamMap.get("questionId") : "");
                break;

            case "get_associate_input_success":
                if (chattingEvent.mPromptLists == null || chattingEvent.mPromptLists.size() == 0) {
                    getUI().refreshAssociateChattingContainer(null, "");
                } else {
                    mChattingState.userInputAssociateContent = chattingEvent.userInputAssociateContent;
                    // The summary string is the typed text, an underscore, then each prompt's
                    // getString("1") value joined with "@". Example: typed "ab" with two prompts
                    // whose values are X and Y gives "ab_X@Y".
                    StringBuffer associer = new StringBuffer();
                    associer.append(mChattingState.userInputAssociateContent + "_");
                    for (int i = 0; i < chattingEvent.mPromptLists.size(); i++) {
                        // replaceFirst takes the first highlight as plain text and wraps only its
                        // first occurrence in a red font tag. Each item needs a non-empty
                        // highlight list.
                        AssociateInputEntity.PromptList promptListsItem = chattingEvent.mPromptLists.get(i);
                        // 将关联语里面的关键字用红色字体表示
                        promptListsItem.replaceHtmlContent = promptListsItem.text.replaceFirst(Pattern.quote(promptListsItem.highlight.get(0)),
                                        Matcher.quoteReplacement("<font color=\"#F23030\">" + promptListsItem.highlight.get(0) + "</font>"));

                        associer.append(promptListsItem.getString("1"));
                        if (i != chattingEvent.mPromptLists.size() - 1)
                            associer.append("@");
                    }

                    getUI().refreshAssociateChattingContainer(chattingEvent.mPromptLists, associer.toString());
                }
                break;

            // A failed lookup clears the suggestions and still sends the question id carried by
            // the event.
            case "get_associate_input_fail":
                getUI().refreshAssociateChattingContainer(null, "");
                sendQuestion(chattingEvent.requestParamMap != null ? (String) chattingEvent.requestParamMap.get("questionId") : "");
                break;
            // Content "0" turns suggestions off and anything else turns them on; the choice is
            // saved in shared preferences under the pin followed by "associateInputState".
            case "query_associate_status_success":
                if (TextUtils.equals(chattingEvent.content, "0")) {
                    mChattingState.isAssociateInputOpen = false;
                    SharedPreferencesUtil.putBoolean(mChattingState.mUser.pin + "associateInputState", mChattingState.isAssociateInputOpen);
                } else {
                    mChattingState.isAssociateInputOpen = true;
                    SharedPreferencesUtil.putBoolean(mChattingState.mUser.pin + "associateInputState", mChattingState.isAssociateInputOpen);
                }
                break;

            case "toogle_associate_status_fail":
                // Example: turning suggestions on fails, so isOpen was true,
                // restoreAssociateStatus is false and the flag is "1_0". The switch then goes back
                // to off, is saved, and the server state is asked for again.
                String switchFailFlag = !chattingEvent.restoreAssociateStatus ? "1_0" : "0_0";
                JDMtaUtils.onClickWithPageId(getUI().getActivity(), "DongdongChat_InputSwitch", null, switchFailFlag, mChattingState.mVenderId, "DongdongChat_Main");
                mChattingState.isAssociateInputOpen = chattingEvent.restoreAssociateStatus;
                SharedPreferencesUtil.putBoolean(mChattingState.mUser.pin + "associateInputState", chattingEvent.restoreAssociateStatus);
                mInteractor.getAssocaiteInputState();
                break;

            case "new_evaluated_fail":
            case "toogle_associate_status_success":
                // Success flags keep the same first digit with 1 after the underscore; turning
                // suggestions on gives "1_1".
                String switchSucessFlag = !chattingEvent.restoreAssociateStatus ? "1_1" : "0_1";
                JDMtaUtils.onClickWithPageId(getUI().getActivity(), "DongdongChat_InputSwitch", null, switchSucessFlag, mChattingState.mVenderId, "DongdongChat_Main");
                break;

            case "new_evaluated_request":
                mInteractor.requestEvaluateData(chattingEvent.requestParamMap);
                break;

            case "new_evaluated_success":
                // Only code "0" with subCode "0" updates the comment view; any other answer is
                // ignored.
                EvaluationConditionEntity evaluationConditionEntity = GsonFactory.getInstance().formJson(chattingEvent.rsp.toString(), EvaluationConditionEntity.class);
                if (TextUtils.equals(evaluationConditionEntity.code, "0") && TextUtils.equals(evaluationConditionEntity.subCode, "0")) {
                    getUI().updateCommentSuccess(evaluationConditionEntity);
                }
                break;
            case "get_ics_app_switch_config":
                mChattingState.switchConfig = chattingEvent.switchConfig;
                // Suggestions are queried only when the vender enables input prompts and the
                // vender id is not "1". The global switches written below are read later
                // elsewhere, for example by requestSmartQuery and callBackAllocateInfo.
                if (TextUtils.equals(chattingEvent.switchConfig.getShowInputPrompt(), "1") && !TextUtils.equals(mChattingState.mVenderId, "1")) {
                    mInteractor.getAssocaiteInputState();  // 联想输入状态开关
                }


                //设置已读状态、短视频、推送时限开关
                AppSetting.getInst().setReadStatusSwitch(chattingEvent.switchConfig.msgReadStatusSwitch);
                AppSetting.getInst().setVideoSwitch(chattingEvent.switchConfig.shortVideoSwitch);
                AppSetting.getInst().setMsgPushTimeLimit(chattingEvent.switchConfig.msgPushTimeLimit);

                //设置消息撤回、单条消息删除的开关
                AppSetting.getInst().setRevokeStatusSwitch(chattingEvent.switchConfig.msgWithdrawSwitch);
                AppSetting.getInst().setSingleMsgDeleteSwitch(chattingEvent.switchConfig.msgSingleDeletionSwitch);

                AppSetting.getInst().setRedPacketSwitch(chattingEvent.switchConfig.redPacketSwitch);


                //控制是否显示删除全部聊天记录的入口
                if(getUI() != null){
                    // The delete-all entry is shown only for shopMsgCleanSwitch "1".
                    boolean isDeleteAll = "1".equals(chattingEvent.switchConfig.shopMsgCleanSwitch);
                    getUI().showDeleteAllMessageSetting(isDeleteAll);
                }

                break;

            case "refresh_complete":
                getUI().completeRefresh();
                break;
            case "EVENT_TYPE_REQUEST_TARGET_FUNCTIONID":
                mInteractor.requstCustomFounction(chattingEvent.rsp);
                break;
            case "add_cache_message":
                ((IChattingUi) getUI()).addCacheMessage(chattingEvent.msgList);
                break;
            // jumpCall opens the dialer with the number filled in.
            case "call_phone":
                callPhone(chattingEvent.wannaCallPhone);
                break;
            // Clearing history re-initialises and redraws the list; stored rows are not touched
            // here.
            case "clear_all_msg":
                if (getUI() != null) {
                    getUI().initChatInfoList();
                    getUI().refreshChattingView();
                }
                break;
            case "invite_evaluate":
                if(getUI() != null) {
                    getUI().scrollChatRecyclerView();
                }
                break;

            // These cases let other components reach the draft and send methods by posting events,
            // which are then handled on the main thread.
            case "save_draft":
                saveDraft(chattingEvent.draft);
                break;

            case "send_text":
                sendText(chattingEvent.draft);
                break;

            case "send_chat_message_42":
                sendChatMessage42(chattingEvent.jimiMsg, chattingEvent.chatInfoJson);
                break;

            case "send_event_message":
                sendEventMsg(chattingEvent.eventMsg, chattingEvent.chatInfoJson);
                break;

            case "get_coupon":
                mInteractor.getCoupon(chattingEvent.requestParamMap);
                break;
            case "requestQuickEntry_sucesss":
                ((IChattingUi) getUI()).updatePersonnalQuickEntryView(chattingEvent.quickEntryItemList);
                break;
            // null empties the personal quick entry view.
            case "requestQuickEntry_fail":
                ((IChattingUi) getUI()).updatePersonnalQuickEntryView(null);
                break;

            case "scroll_end":
                getUI().scrollToEnd();
                break;

            case "scroll_start":
                getUI().scrollToStart();
                break;

            case "notify_item_change":
                getUI().notifyItemChanged(chattingEvent.itemChangeStart, chattingEvent.itemChangeCount);
                break;

            case "black_list_shensu":
                mInteractor.blackListShensu();
                break;

            case "black_list_shensu_fail":
                ToastUtil.showShortToast(getUI().getActivity().getString(R.string.ics_sdk_shensu_fail));
                break;

            case "black_list_shensu_success":
                // The appeal success is shown as a locally built result row carrying the success
                // string; nothing is stored or sent.
                ChatDownMsgResultEntity entity = new ChatDownMsgResultEntity();
                TcpDownChatMessageResult chatMessageResult = new TcpDownChatMessageResult();
                TcpDownChatMessageResult.Body body = new TcpDownChatMessageResult.Body();
                body.msg = getUI().getActivity().getString(R.string.ics_sdk_shensu_success);
                chatMessageResult.body = body;
                entity.packet = chatMessageResult;
                List<MessageShowBaseEntity> messageShowEntities = new ArrayList<>();
                messageShowEntities.add(entity);
                if (getUI() != null) {
                    getUI().addMessageShowEntityList(messageShowEntities, false);
                }

                break;

            case "show_unread_message_number":   // 进入聊天下方有几条未读消息
                getUI().showUnreadMsgNumber();
                break;

            case "order_modify_request":    // 请求修改订单
                Map<String, String> required_modify_param = chattingEvent.requestParamMap;
                mInteractor.modifyOrderCard(required_modify_param);
                break;

            case "order_modify_success":   //  修改订单成功
                JDJSONObject rsp = chattingEvent.rsp;
                String code = rsp.optString("code", "");
                String subCode = rsp.optString("subCode", "");
                String msg = rsp.optString("msg");
                // Success sends the order_modify text as a normal message; other codes show the
                // server's msg when there is one.
                if ("0".equals(code) && "0".equals(subCode)) {
                    sendText(getUI().getActivity().getString(R.string.order_modify));
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showShortToast(msg);
                    }
                }
                break;


            case "order_modify_fail":       //修改订单失败
                ToastUtil.showShortToast(R.string.http_request_fail);
                break;

            case "order_confirm_request":   //请求确认订单
                Map<String, String> required_confirm_param = chattingEvent.requestParamMap;
                mInteractor.confirmOrderCard(required_confirm_param);
                break;

            case "order_confirm_success":    //确认订单成功
                JDJSONObject rsp_confirm = chattingEvent.rsp;
                String confrim_code = rsp_confirm.optString("code", "");
                String confrim_subCode = rsp_confirm.optString("subCode", "");
                String confrim_msg = rsp_confirm.optString("msg");
                // Success needs no action; a failure shows the server's msg when there is one.
                if (!"0".equals(confrim_code) || !"0".equals(confrim_subCode)) {
                    if (!TextUtils.isEmpty(confrim_msg)) {
                        ToastUtil.showShortToast(confrim_msg);
                    }
                }
                break;

            case "order_confirm_fail":      // 确认订单失败
                ToastUtil.showShortToast(R.string.http_request_fail);
                break;
            case "requestTemplateProductData_sucesss":   //获取商品模板的数据回来
                if (chattingEvent.templateRespone != null) {
                    getUI().updateTemplateSuccess(chattingEvent.entityId, chattingEvent.templateRespone, "product");
                }
                break;
            case "requestTemplateProductData_fail":
                getUI().updateTemplateFail(chattingEvent.entityId, "product");
                break;
            case "requestTemplateProductData_start":
                mInteractor.requestProductTemplateInfo(chattingEvent.entity, chattingEvent.chattingState, chattingEvent.pid);
                break;
            case "requestTemplateDataCardOrder_sucesss":
                if (chattingEvent.templateRespone != null) {
                    getUI().updateTemplateSuccess(chattingEvent.entityId, chattingEvent.templateRespone, "order_enter");
                }
                break;
            case "requestTemplateDataCardOrder_fail":
                if (chattingEvent.templateRespone != null) {
                    getUI().updateTemplateFail(chattingEvent.entityId, "order_enter");
                }
                break;

            case "requestTemplateDataCardOrder_start":
                mInteractor.requestCardOrderTemplateOrderInfo(chattingEvent.entity, chattingEvent.chattingState, chattingEvent.orderId);
                break;


            // The product template click sends its ware URL as plain text when there is one.
            case "requestTemplateDataCardJimiProduct_start":  //执行用户点击商品信息模板
                if (chattingEvent.wareUrl != null) {
                    sendText(chattingEvent.wareUrl);
                }
                break;

            // Guide data without the session-first flag; the next case adds the flag with its
            // second operation.
            case "chatDownGuideData":
                sendChatGuideMsg(chattingEvent.content, chattingEvent.groudId, false, "");
                break;
            case "chatDownGuideDataWithSessionFirst":
                sendChatGuideMsg(chattingEvent.content, chattingEvent.groudId, true, chattingEvent.secondOperation);
                break;
            case "sendTemplateOrderData":
                if (chattingEvent.orderData != null) {
                    sendOrderInfo(chattingEvent.orderData);
                }
                break;

            // The 6-second timeout (job 36) is restarted before the revoke packet goes out, which
            // replaces any pending one, so only the latest revoke is timed.
            case "revoke_msg":
                getUI().showRevokeLoading(0);
                if (mMyHandler != null) {
                    mMyHandler.removeMessages(36);
                    mMyHandler.sendEmptyMessageDelayed(36, 6 * 1000L);
                }
                String uuid = chattingEvent.uuid;
                BaseMessage message = ServiceManager.getInstance().sendMsgRevokeMsg(mChattingState.mVenderId,
                        mChattingState.mUser.pin, mChattingState.mVenderAppId, uuid);
                ServiceManager.getInstance().sendPacket(message);
                break;

            // Deleting one message shows loading, restarts the 6-second timeout (job 37), keeps
            // the packet id in tempDeleteMsgUUid and sends a delete packet for the session id
            // pin:im.customer:venderId, for example "u1:im.customer:123".
            case "event_delete_single_msg":
                if (chattingEvent.packet != null) {
                    if (getUI() != null) {
                        getUI().showRevokeLoading(1);
                        if (mMyHandler != null) {
                            mMyHandler.removeMessages(37);
                            mMyHandler.sendEmptyMessageDelayed(37, 6 * 1000L);
                        }
                        mChattingState.tempDeleteMsgUUid = chattingEvent.packet.id;
                        String vId = MyInfo.mMy.pin + ":im.customer:" + mChattingState.mVenderId;

                        BaseMessage sendMessage = MessageFactory.createTcpUpChatSingleDeleteSession(MyInfo.mMy.pin, mChattingState.mVenderAppId,
                                1L, vId, chattingEvent.packet, mChattingState.mVenderId);
                        ServiceManager.getInstance().sendPacket(sendMessage);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The local state and preferences change before the server call; the
     * toogle_associate_status_fail case restores the previous value if the server rejects it.
     */
    public void toogleAssociateSwitch(boolean isAssociate) {
        mChattingState.isAssociateInputOpen = isAssociate;
        SharedPreferencesUtil.putBoolean(mChattingState.mUser.pin + "associateInputState", isAssociate);
        mInteractor.toggleAssociateInputState(isAssociate);
    }

    /**
     * Must run before onAttach and any other call. It supplies the state and handler, shares the
     * state with the interactor and starts the vender switch-config request, with an empty id when
     * the state is null.
     */
    public void init(ChattingState chattingState, MyHandler myHandler) {
        this.mChattingState = chattingState;
        this.mMyHandler = myHandler;
        mInteractor.setChattingState(mChattingState);
        String venderId = mChattingState == null ? "" : mChattingState.mVenderId;
        mInteractor.getDDAppSwitchConfig(venderId);
    }

    @Override
    protected void onAttach(IChattingUi ui) {
        // firstInit reads the state and the handler, so init has to have run before the UI
        // attaches.
        firstInit();
    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected void onDetach(IChattingUi ui) {

    }

    /**
     * Bottom-panel picks are sent only when the core state is 6: tag 1 sends the order URL, tags 2
     * and 3 the product's sku link, and any other tag a full order card. In any other core state a
     * network toast appears instead.
     */
    public void onEvent(final TabObject t) {
        if (BinderProxyClient.proxyUpdateCoreState() == 6) {
            if (t.tag == 1) {
                sendText(((GetOrderListData.Result) t.obj).url);
            } else if (t.tag == 2 || t.tag == 3) {
                sendText(((GetCartInfoData.ProductInfos) t.obj).skuLink);
            } else {
                sendOrderInfo((GetOrderListData.Result) t.obj);
            }
            if (getUI() != null) {
                getUI().hideBottomToolContent();
            }
        } else {
            ToastUtil.showShortToast(R.string.networkWrong);
        }
    }

    public void onEvent(final UpdateViewEvent t) {
        // flag 1 hands the event to transferH5, flag 3 passes the number to transferTel; other
        // flags are ignored.
        if (t.flag == 1) {
            if (getUI() != null) {
                getUI().transferH5(t);
            }
        } else if (t.flag == 3) {
            getUI().transferTel(t.number);
        }
    }

    /**
     * 发送自动化数据
     */
    public void doAutoChatRequst(int result, String raw) {
        // Passes the current vender id along with the result and the raw data.
        mInteractor.requestLaunchAutoChat(mChattingState.mVenderId, result, raw);
    }

    public void callPhone(String wannaCallPhone) {
        jumpCall(wannaCallPhone);
    }

    /**
     * 拨打电话
     *
     * @param number
     */
    public void jumpCall(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // it needs no call permission; nothing happens without an activity.
        Intent intent;
        if (getUI().getActivity() != null) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            getUI().getActivity().startActivity(intent);
        }
    }

    /**
     * Same flow as sendTextMessage for a red packet with wish, title and amount: the packet is
     * sent immediately, stored for chat messages, and shown with a state made by the builder.
     */
    public void sendRedPacketMessage(String wish, String title, int redAmount) {
        if (mChattingState.mUser != null && !TextUtils.isEmpty(mChattingState.mUser.pin)) {

            if (TextUtils.isEmpty(mChattingState.mVenderId) || TextUtils.isEmpty(mChattingState.mVenderAppId) || TextUtils.isEmpty(mChattingState.mSessionType)) {
                ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
                return;
            }

            TcpUpAsk msg = ServiceManager.getInstance().sendRedPacketMessage(mChattingState.mUser, wish, title, "red_packet", redAmount, mChattingState.mGroupId, mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry, mChattingState.mVenderAppId);

            if (msg != null && ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type))) {
                int direction;
                if (msg.from.pin.equals(mChattingState.mUser.pin)) {
                    direction = EnumMessageDirection.SEND.value();
                } else {
                    direction = EnumMessageDirection.RECEIVER.value();
                }
                OKLog.d(TAG, "sendRedPacketMessage: >>><<<<,direction:" + direction);

                msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
                msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);

                ServiceManager.getInstance().sendPacket(msg);

                if ("chat_message".equals(msg.type)) {
                    OKLog.d(TAG, "sendRedPacketMessage: >>><<<<,msg:" + msg);
                    BaseMessage baseMessage = GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
                    baseMessage.packet = msg.packet;
                    baseMessage.state = EnumMessageSendStatus.MSG_SENDING.value();
                    baseMessage.readed = EnumMessageReadStatus.READ.value();
                    baseMessage.local_chat_info = msg.local_chat_info;
                    OKLog.d(TAG, "sendRedPacketMessage: >>><<<<,packet:" + baseMessage);
                    Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(baseMessage);
                    // A null conversion result skips the Msg row, but the MsgList row is still
                    // saved.
                    if (dbMsg != null) {
                        dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        dbMsg.readed = EnumMessageReadStatus.READ.value();
                        dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
                        dbMsg.isShow = 1;
                        LogUtils.d(TAG, "sendRedPacketMessage: >>><<<<,dbMsg:" + dbMsg);
                        DaoMsg.saveMsg(mChattingState.mUser.pin, dbMsg);
                    }

                    MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
                    OKLog.d(TAG, "sendRedPacketMessage: >>><<<<,msgList:" + msgList);
                    DaoMsgList.save(mChattingState.mUser.pin, msgList);
                }

                // The display state sets only the sending state, an empty origin, the direction
                // and an UNREAD ack, with no media fields.
                MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState.Builder()
                        .state(EnumMessageSendStatus.MSG_SENDING.value()).createFrom("")
                        .direction(direction).readAck(EnumReadAck.UNREAD.value())
                        .build();
                getUI().addNewMessageShow(msg, msgState);
            }
        } else {
            BugReporter.reportError(getUI().getActivity().getApplicationContext(), "ChattingPresenter.sendRedPacketMessage",
                            "", "mUser == null or mUser.pin == null", "intent");
            getUI().getActivity().finish();
        }
    }

    /**
     * 获取分流类型等数据
     *
     * @param Id venderId
     */
    public void getAllocateInfo(String Id) {
        mInteractor.getAllocateInfoByVender(Id);
    }

    /**
     * A receipt is sent only for a body with a positive mid; a null body or a mid of 0 sends
     * nothing.
     */
    public void sendMessageReadState(String venderId, String myPin, TcpUpSendReadState.BodyRead body) {
        if (body != null && body.mid > 0) {
            MessageSendUtil.sendMessageReadReceipt(venderId, myPin, body.sender, body);
        }
    }

    /**
     * Row of the verify-code request in progress; its answer updates that row.
     */
    private int mVerifyCodeEntityId;

    /**
     * The chat info came over HTTP (getChatInfo or its fallback): the ids it settled are kept and
     * the session is opened with the TCP get_chat_info, whose answer sets up the chat. sayHello
     * sends the greeting when that answer comes.
     */
    public void connectTcpByHttp(String pin, String aid, String groupId, String pid, String venderId, String entry,
                                 String venderAppId, String orderId, com.jd.lib.icssdk.v2.model.state.FirstChatMessageAck ack, boolean sayHello) {
        // The HTTP ids overwrite the state before requestChatInfo reads them to build the TCP
        // packet. Only the avatars, vender name and vender id of the ack are copied; its other
        // fields keep their current values.
        LogUtils.d(TAG, "connectTcpByHttp: venderId:" + venderId + ", sayHello:" + sayHello);
        mChattingState.mGroupId = groupId;
        mChattingState.mPid = pid;
        mChattingState.mVenderId = venderId;
        mChattingState.mEntry = entry;
        mChattingState.mVenderAppId = venderAppId;
        mChattingState.mOrderId = orderId;
        if (ack != null) {
            mChattingState.mFirstChatMessageAck.jimi_avatar = ack.jimi_avatar;
            mChattingState.mFirstChatMessageAck.user_avatar = ack.user_avatar;
            mChattingState.mFirstChatMessageAck.vender_avatar = ack.vender_avatar;
            mChattingState.mFirstChatMessageAck.vender_name = ack.vender_name;
            mChattingState.mFirstChatMessageAck.vender_id = ack.vender_id;
        }
        // The HTTP failure flag is cleared before the TCP request goes out.
        mChattingState.mIsFailHttpGetChatInfo = false;
        requestChatInfo(sayHello);
    }

    /**
     * Function switches of the vender ({"result": {switches}}), applied through
     * get_ics_app_switch_config.
     */
    public void ddAppSwitchConfig(JDJSONObject response) {
        // A missing response or result is only logged. A parse that yields null posts nothing, so
        // the switches already in AppSetting stay as they are.
        JDJSONObject result = response == null ? null : response.optJSONObject("result");
        if (result == null) {
            LogUtils.d(TAG, "ddAppSwitchConfig: no result");
            return;
        }
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "get_ics_app_switch_config");
        event.switchConfig = GsonFactory.getInstance().formJson(result.toString(), ChattingEvent.SwitchConfig.class);
        if (event.switchConfig != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Suggestions for the typed text a_text (getInputPrompt: code 0 and "promptList"). No
     * suggestions clear the list.
     */
    public void callBackGetAssociateInputMsg(JDJSONObject response, String text) {
        // The event is posted even when the answer fails or has no prompts; the handler treats a
        // missing list as clearing the suggestions.
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "get_associate_input_success");
        event.userInputAssociateContent = text;
        if (response != null && "0".equals(response.optString("code"))) {
            AssociateInputEntity entity = GsonFactory.getInstance().formJson(response.toString(), AssociateInputEntity.class);
            if (entity != null) {
                event.mPromptLists = entity.promptList;
            }
        }
        EventBus.getDefault().post(event);
    }

    /**
     * The user's suggestion switch on the server (queryInputPromptSwitch): on only for code 0 with
     * switchOn 1.
     */
    public void callBackGetAssociateInputState(JDJSONObject response) {
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "query_associate_status_success");
        // Example: code "0" with switchOn 1 gives "1"; code "0" with switchOn 0, any other code or
        // a null response gives "0", which turns suggestions off.
        boolean on = response != null && "0".equals(response.optString("code")) && response.optInt("switchOn") == 1;
        event.content = on ? "1" : "0";
        EventBus.getDefault().post(event);
    }

    /**
     * Answer of updateInputPromptSwitch; code 0 is success. On failure the switch goes back to the
     * value before isOpen.
     */
    public void callBackToggleAssociateInputState(JDJSONObject response, boolean isOpen) {
        // restoreAssociateStatus is the opposite of the requested value; the fail case rolls back
        // to it, and both cases use it to pick the tracking flag.
        boolean success = response != null && "0".equals(response.optString("code"));
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, success ? "toogle_associate_status_success" : "toogle_associate_status_fail");
        event.restoreAssociateStatus = !isOpen;
        EventBus.getDefault().post(event);
    }

    /**
     * The raw answer is passed on; the new_evaluated_success case parses it.
     */
    public void callBackGetEvaluationCondition(JDJSONObject response) {
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "new_evaluated_success");
        event.rsp = response;
        EventBus.getDefault().post(event);
    }

    /**
     * The welcome message itself comes from the server as a chat message; the answer is only logged.
     */
    public void callBackGetChatWelcomeMsg(JDJSONObject response) {
        LogUtils.d(TAG, "callBackGetChatWelcomeMsg: " + response);
    }

    /**
     * The answer to the question comes from the server as a chat message; the answer is only logged.
     */
    public void callBackSendQuestionCallBack(JDJSONObject response) {
        LogUtils.d(TAG, "callBackSendQuestionCallBack: " + response);
    }

    /**
     * Allocation of the vender, asked for by the red packet button: a red packet can be given when
     * the allocation came and the red packet switch is "1". The answer goes to the bottom bar as
     * ChattingEvent.sendRedPacket.
     */
    public void callBackAllocateInfo(JDJSONObject result) {
        LogUtils.d(TAG, "callBackAllocateInfo: " + result);
        // Example: a non-null result with red packet switch "1" gives sendRedPacket 1; a null
        // result or any other switch value gives 0.
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "send_red_packet");
        event.sendRedPacket = result != null && TextUtils.equals("1", AppSetting.getInst().getRedPacketSwitch()) ? 1 : 0;
        EventBus.getDefault().post(event);
    }

    /**
     * Answer of the verify-code request: the row that asked gets the verify-code data.
     */
    public void verityCodeResultCallBack(JDJSONObject response) {
        // A null answer posts nothing.
        if (response == null) {
            return;
        }
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "verify_code_success");
        // The row id comes from the last verify_code_request case handled.
        event.entityId = mVerifyCodeEntityId;
        event.templateRespone = response.toString();
        EventBus.getDefault().post(event);
    }

    /**
     * The product or order detail a row asked for has arrived (success) or not; the row is drawn
     * again, with the plain link when it failed.
     */
    public void isSendMessage(boolean success, MessageShowBaseEntity entity) {
        if (entity == null) {
            return;
        }
        // The fail flag is set on the entity itself, so the row sees it when it is drawn again.
        entity.requestTemplateDataFail = !success;
        ChattingEvent event = new ChattingEvent(mChattingState.EVENT_ID, "notify_item_change");
        event.itemChangeStart = entity.localState.position;
        event.itemChangeCount = 1;
        // A known position redraws one item through notify_item_change; a negative position
        // redraws the whole list instead.
        if (event.itemChangeStart >= 0) {
            EventBus.getDefault().post(event);
        } else if (getUI() != null) {
            getUI().refreshChattingView();
        }
    }

    /**
     * Pull-down on the list: the next older page.
     */
    public void getMoreRecord(String venderId) {
        // Uses the anchors kept by initData and earlier pages, with INCREMENTAL as the page size.
        pullRefreshData(mChattingState.mLastUUidToLocal, mChattingState.mLastUUidToServer, mChattingState.mLastTimestamp, INCREMENTAL);
    }

    /**
     * Back on the screen: the stored messages are shown again. It is called from the list's
     * initialisation (initChatInfoList), which initData itself starts, so it reads the store only.
     */
    public void initCacheMessage() {
        if (getUI() != null) {
            // Reads up to INCREMENTAL stored rows without the read and unread split that initData
            // makes.
            getUI().addCacheMessage(DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, INCREMENTAL));
        }
    }

    /**
     * Builds the video message of msgState (local video, cover, size, length) like a file
     * message; the caller sends it after the upload.
     */
    public Packet sendVideoMsg(MessageShowBaseEntity.MsgState msgState) {
        if (msgState == null || TextUtils.isEmpty(msgState.localVideoPath)) {
            return null;
        }
        // Name and length come from the file itself; File.length gives 0 for a missing file, and
        // the duration is cast to int.
        java.io.File video = new java.io.File(msgState.localVideoPath);
        return sendFileMessage(msgState.localVideoPath, msgState.coverPath, msgState.videoWidth, msgState.videoHeight,
                video.getName(), video.length(), (int) msgState.videoDuration);
    }
}
