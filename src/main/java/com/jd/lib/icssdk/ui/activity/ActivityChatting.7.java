package com.jd.lib.icssdk.ui.activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.Template;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;

import okhttp3.Http;
import okhttp3.callback.IHttpCallback;
import okhttp3.request.GetRequest;

/**
 * Chat screen that turns packets from the TCP service into H5 updates through mJSCallback and
 * keeps the local message tables in step.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {

    /**
     * Queues the deferred steps used here: message 3 after auth and on failure codes 110 and 111,
     * message 16 removed on get_chat_info, and message 19 when content cannot be sent yet.
     */
    public MyHandler mMyHandler;

    /**
     * Only a get_chat_info reply whose id equals this value is applied.
     */
    private String mChatInfoUuid;

    boolean mIsInitData;
    public String mVenderId;
    public String mGroupId;
    public String mOrderId;
    public String mPid;
    public String mVenderAppId;
    public String mSessionType;
    /**
     * Gates read marking and chat list refresh for incoming messages.
     */
    private boolean mIsForeground;
    boolean mIsHttpMobileGatewa = false;
    /**
     * Must be set before packets that render arrive. While it is null, callJs throws, and the
     * surrounding catch then skips the rest of that packet's handling.
     */
    public JSCallback mJSCallback = null;

    /**
     * Dispatches one downstream packet by its type string. Most branches drop packets whose vendor
     * differs from mVenderId, but each type checks this differently.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage tcpDownBaseMessage) {
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>> , packet:" + tcpDownBaseMessage);
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>> , original packet:" + tcpDownBaseMessage.packet);

        if (tcpDownBaseMessage == null || null == this) {
            return;
        }

        try {
            if (tcpDownBaseMessage.type.equals("auth_result")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH:" + tcpDownBaseMessage.type);
                if (tcpDownBaseMessage instanceof TcpDownAuth) {
                    TcpDownAuth tcpDown = (TcpDownAuth) tcpDownBaseMessage;
                    if (tcpDown != null) {
                        // The aid from the auth result is copied onto mUser, and mUser is
                        // published as MyInfo.mMy before message 3 is queued and globalParam runs.
                        mUser.aid = tcpDown.aid;
                        MyInfo.mMy = mUser;
                        LogUtils.i("ActivityChatting", "MESSAGE_DOWN_AUTH----> aid :" + mUser.aid);
                        // Message 3 is queued 500 ms after a successful auth. The failure branch
                        // sends the same message at once for codes 110 and 111.
                        mMyHandler.sendEmptyMessageDelayed(3, 500L);
                        globalParam();
                        LogUtils.d("ActivityChatting", "onServiceReceivedPacket >>><<<mUser.aid:" + mUser.aid);
                        // sendContent runs only when the page has finished loading and venderId,
                        // venderAppId and sessionType are all non-empty. In every other case
                        // message 19 is queued after 100 ms instead.
                        if (mIsOnPageFinished) {
                            if (!TextUtils.isEmpty(mVenderId) && !TextUtils.isEmpty(mVenderAppId) && !TextUtils.isEmpty(mSessionType)) {
                                LogUtils.d("ActivityChatting", "onServiceReceivedPacket >>><<<sendContent");
                                sendContent();
                            } else {

                                mMyHandler.sendEmptyMessageDelayed(19, 100L);

                            }

                        } else {
                            mMyHandler.sendEmptyMessageDelayed(19, 100L);

                        }
                    }

                }

            } else if (tcpDownBaseMessage.type.equals("get_chat_info")) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<");
                // Message 16 is removed for any get_chat_info packet, before the type and id
                // checks below.
                mMyHandler.removeMessages(16);
                if (tcpDownBaseMessage instanceof TcpDownGetChatInfo) {
                    //检测chat_info对应id是否正确
                    if (!((TcpDownGetChatInfo) tcpDownBaseMessage).id.equals(mChatInfoUuid)) {
                        return;
                    }

                    // Cleared only after the id matches, so a reply for another request cannot
                    // reset it.
                    mIsFailHttpGetChatInfo = false;
                    if (((TcpDownGetChatInfo) tcpDownBaseMessage).body != null) {

                        //code = 213001时，从mChatinfoIdSayHello中按chat_info的id取出是否需要打招呼
                        if ("213001".equals(((TcpDownGetChatInfo) tcpDownBaseMessage).body.code)) {
                            boolean isSayHello = false;
                            try {
                                // An id with no entry in mChatinfoIdSayHello makes get return
                                // null. Unboxing that into the boolean throws, the catch logs it,
                                // and isSayHello stays false, so the plain init path runs.
                                isSayHello = mChatinfoIdSayHello.get(((TcpDownGetChatInfo) tcpDownBaseMessage).id);
                            } catch (Exception e) {
                                LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<" + e.toString());
                            }

                            if (isSayHello) {

                                init_get_chat_info((TcpDownGetChatInfo) tcpDownBaseMessage, true, true, true);
                            } else {
                                init_get_chat_info((TcpDownGetChatInfo) tcpDownBaseMessage, true);
                            }

                            // Cleared only on an accepted 213001 reply. Other codes and a null
                            // body leave it unchanged and call reloadChatInfo(false) instead.
                            mIsHttpMobileGatewa = false;
                        } else {
                            reloadChatInfo(false);
                            dismissLoading();
                        }
                    } else {
                        reloadChatInfo(false);
                        BugReporter.report("ActivityChatting.onServiceReceivedPacket." + tcpDownBaseMessage.type, "tcp", "body is null", "", 0);
                    }
                }

            } else if (tcpDownBaseMessage.type.equals("jimi_message") && tcpDownBaseMessage instanceof TcpDownAnswer) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI >>><<<");
                ((TcpDownAnswer) tcpDownBaseMessage).readed = EnumMessageReadStatus.READ.value();
                ((TcpDownAnswer) tcpDownBaseMessage).state = EnumMessageSendStatus.MSG_SUCCESS.value();
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) tcpDownBaseMessage;
                // Jimi messages for another vendor, or lacking body, chatinfo, venderId or type,
                // are dropped before anything is merged or marked read.
                if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId)
                        || TextUtils.isEmpty(tcpDownAnswer.body.type) || !tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId)) {
                    return;
                }
                // The packet's local_chat_info is merged for every accepted jimi message,
                // including template messages whose rendering is deferred to an HTTP callback.
                HashMap<String, String> map = ProtocolConvertBeanUtils.json2Map(tcpDownAnswer.local_chat_info);
                mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, map);
                // Read bookkeeping runs only while this activity is in the foreground, keyed here
                // by the message id.
                if (mIsForeground) {
                    handleUnReadMsg(mVenderId);
                    DaoMsg.update_readed(mUser.pin, tcpDownAnswer.id, EnumMessageReadStatus.READ.value());
                }


                // A template message needs its componentHtml. A cached template with non-empty
                // html renders at once; otherwise the template is fetched over HTTP and rendered
                // in the callback. With no tid or tversion, the message is only logged and
                // reported, never shown.
                if ("template".equals(tcpDownAnswer.body.type)) {
                    final String tid = tcpDownAnswer.body.tid;
                    final String tversion = tcpDownAnswer.body.tversion;
                    if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(tversion)) {
                        Template template = DaoTemplate.findTemplate(tid, tversion);
                        if (template != null && !TextUtils.isEmpty(template.componentHtml)) {
                            tcpDownAnswer.body.componentHtml = template.componentHtml;

                            // The html is injected into the raw packet JSON and the result
                            // reparsed, so the H5 model and the stored original protocol both
                            // carry it. The packet and local_chat_info are set on the new object
                            // so it keeps the rebuilt JSON and the incoming chat info.
                            String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                            BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                            baseMessage.packet = json;
                            baseMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                            // 1 转换成modelSDKBase
                            ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(baseMessage));
                            String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                            // 2 更改H5中状态
                            mJSCallback.callJs(mainJson);
                            // 3 更改db状态
                            DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                            // Storing the rebuilt JSON lets a later re-render from the database,
                            // such as the failure path, use the html without another fetch.
                            DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                        } else {
                            GetRequest httpRequest = Http.get();
                            httpRequest.param("componentCode", tid);
                            httpRequest.param("version", tversion);
                            httpRequest.param("source", "jimitwo_service_smart_sdk");
                            httpRequest.tag("getTemplate.action");
                            httpRequest.url("https://templates.example/proxy/jimiTemplate/template/getTemplate.action")
                                    .build().call(new IHttpCallback() {
                                @Override
                                public void onSucess(Object result) {
                                    if (result instanceof String) {
                                        LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI result: >>><<<" + result);
                                        Template template = null;
                                        try {
                                            template = JsonUtils.getInstance().fromJson((String) result, Template.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (null != template) {
                                            // update template info
                                            template.tid = tid;
                                            template.tversion = tversion;
                                            DaoTemplate.updateTemplate(template);

                                            String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                            BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                            blankMessage.packet = json;
                                            blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                            // 1 转换成modelSDKBase
                                            ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(blankMessage));
                                            String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                            // 2 更改H5中状态
                                            mJSCallback.callJs(mainJson);
                                            // 3 更改db状态
                                            DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                            DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // On error, or when the result does not parse into a template,
                                    // the message is never pushed to H5 and its stored state is
                                    // left as it was.
                                    LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI failed to download template !");
                                }
                            });
                        }

                    } else {
                        LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI  tid or tverion is null>>><<<");
                        BugReporter.report("ActivityChatting.onServiceReceivedPacket", "tcp", "msg id: " + tcpDownAnswer.id, "msg of template : tid or tverion is null", 0);
                    }
                } else {
                    ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(tcpDownAnswer));
                    String json = ProtocolConvertBeanUtils.convertJsonModel2H5Json(JsonUtils.getInstance().toJson(modelSdkBase));
                    mJSCallback.callJs(json);
                    //更改状态
                    DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                }
                // Past the vendor guard above, venderId already equals mVenderId, so in effect
                // this refreshes the chat list item only while in the foreground.
                if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {
                    MessageCenterReq.updateChatListItem(mVenderId);
                }


            } else if (tcpDownBaseMessage.type.equals("chat_message") && tcpDownBaseMessage instanceof TcpDownAnswer) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<<");
                try {
                    ((TcpDownAnswer) tcpDownBaseMessage).state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    ((TcpDownAnswer) tcpDownBaseMessage).readed = EnumMessageReadStatus.READ.value();
                    // Stored as unread unless the message is for the open vendor while in the
                    // foreground.
                    int is_readed = EnumMessageReadStatus.UNREAD.value();//默认数据库存为未读
                    TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) tcpDownBaseMessage;

                    if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId) || TextUtils.isEmpty(tcpDownAnswer.body.type)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.type or venderId or chatinfo is null ");
                        return;
                    }
                    // A message with neither content nor url is dropped, whatever its type.
                    if (TextUtils.isEmpty(tcpDownAnswer.body.content) && TextUtils.isEmpty(tcpDownAnswer.body.url)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.url and tcpDownAnswer.body.content all null ");
                        return;
                    }
                    if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {

                        is_readed = EnumMessageReadStatus.READ.value();
                        handleUnReadMsg(mVenderId);
                        DaoMsg.update_readed(mUser.pin, tcpDownAnswer.body.chatinfo.venderId, EnumMessageReadStatus.READ.value());

                    }

                    // Messages for other vendors stop here, after the empty checks but before any
                    // session switch or rendering. The read block above never runs for them.
                    if (!tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.chatinfo.venderId != mVenderId ");
                        return;
                    }
                    //当前为JIMI ，切到客服
                    if (EnumSessionType.JIMI.value().equals(mSessionType) && "1".equals(mVenderId)) {
                        mSessionType = EnumSessionType.CHAT.value();
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            initTitleBarData();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initTitleBarData();
                                }

                            });
                        }
                        globalParam();
                    }

                    if ("template".equals(tcpDownAnswer.body.type)) {
                        final String tid = tcpDownAnswer.body.tid;
                        final String tversion = tcpDownAnswer.body.tversion;
                        if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(tversion)) {
                            Template template = DaoTemplate.findTemplate(tid, tversion);
                            if (template != null && !TextUtils.isEmpty(template.componentHtml)) {
                                tcpDownAnswer.body.componentHtml = template.componentHtml;

                                String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                blankMessage.packet = json;
                                blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                // 1 转换成modelSDKBase
                                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_chat_message_2_Msg(blankMessage));
                                String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                // 2 更改H5中状态
                                mJSCallback.callJs(mainJson);
                                // 3 更改db状态
                                DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                            } else {
                                GetRequest httpRequest = Http.get();
                                httpRequest.param("componentCode", tid);
                                httpRequest.param("version", tversion);
                                httpRequest.param("source", "jimitwo_service_smart_sdk");
                                httpRequest.tag("getTemplate.action");
                                httpRequest.url("https://templates.example/proxy/jimiTemplate/template/getTemplate.action")
                                        .build().call(new IHttpCallback() {
                                    @Override
                                    public void onSucess(Object result) {
                                        if (result instanceof String) {
                                            LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT result: >>><<<" + result);
                                            Template template = null;
                                            try {
                                                template = JsonUtils.getInstance().fromJson((String) result, Template.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (null != template) {
                                                // update template info
                                                template.tid = tid;
                                                template.tversion = tversion;
                                                DaoTemplate.updateTemplate(template);

                                                String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                                BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                                blankMessage.packet = json;
                                                blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                                // 1 转换成modelSDKBase
                                                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_chat_message_2_Msg(blankMessage));
                                                String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                                // 2 更改H5中状态
                                                mJSCallback.callJs(mainJson);
                                                // 3 更改db状态
                                                DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                                DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT failed to download template");
                                    }
                                });
                            }
                        } else {
                            LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT  tid or tverion is null>>><<<");
                            BugReporter.report("ActivityChatting.onServiceReceivedPacket", "tcp", "msg id: " + tcpDownAnswer.id, "msg of template : tid or tverion is null", 0);
                        }
                    } else {
                        // Messages from the user's own pin are marked SEND; all others are marked
                        // RECEIVER.
                        int fromType = tcpDownBaseMessage.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                                : EnumMessageDirection.RECEIVER.value();

                        String tcpDownAnswerJson = JsonUtils.getInstance().toJson(tcpDownAnswer);
                        final ChatMsgShow.Result.Info info =
                                new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SUCCESS.value(), "",
                                        fromType,
                                        is_readed,
                                        tcpDownAnswer.body.url, tcpDownAnswer.body.thumbnail,
                                        tcpDownAnswer.body.width, tcpDownAnswer.body.height
                                );
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(tcpDownAnswerJson, tcpDownAnswer.body.type, info);
                        String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(jsonModel);
                        //改为成功
                        DaoMsg.updateState(mUser.pin, tcpDownAnswer.body.chatinfo.venderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    }

                    if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {
                        MessageCenterReq.updateChatListItem(mVenderId);
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (tcpDownBaseMessage.type.equals("chat_guide")) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatGuide) {
                    //接收到数据直接更改发送状态为成功
                    DaoMsgList.updateState(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    TcpDownChatGuide tcpDownChatGuide = (TcpDownChatGuide) tcpDownBaseMessage;
                    if (tcpDownChatGuide.body == null || TextUtils.isEmpty(tcpDownChatGuide.body.venderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : body is null or venderId is empty");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_GUIDE." + tcpDownBaseMessage.type, "tcp", "body is null or venderId is empty", "", 0);
                        return;
                    }
                    // Guides for other vendors and guides with an empty or null data list are
                    // logged and not shown.
                    if (mVenderId.equals(tcpDownChatGuide.body.venderId)) {
                        ArrayList<TcpDownChatGuide.Body.Data> group = tcpDownChatGuide.body.data;
                        if (group != null && group.size() > 0) {

                            LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
                            final ChatMsgShow.Result.Info info =
                                    new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SUCCESS.value(), "", 1,
                                            EnumMessageReadStatus.READ.value(), "", "", 0, 0);
                            ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(tcpDownBaseMessage.packet, "", info);
                            String jsonModel = ProtocolConvertBeanUtils.convertModelSdkBase2Json(JsonUtils.getInstance().toJson(modelSdkBase), 1);

                            mJSCallback.callJs(jsonModel);
                        } else {
                            LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : group is empty");
                        }
                    } else {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : mVenderId is not equal to venderId ");
                    }

                } else {
                    LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : TcpDownChatGuide ERROR!!");

                }
                /**
                 * 发送消息结果
                 */
            } else if (tcpDownBaseMessage.type.equals("chat_message_result")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<");
                //判断只有成功才能修改状态
                boolean isSuccess = true;
                // A packet of this type that is not a TcpDownChatMessageResult skips these checks
                // and is still reported as a success below.
                if (tcpDownBaseMessage instanceof TcpDownChatMessageResult) {
                    TcpDownChatMessageResult tcpDownChatMessageResult = (TcpDownChatMessageResult) tcpDownBaseMessage;
                    if (tcpDownChatMessageResult.body == null) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : body is null ");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_MESSAGE_RESULT." + tcpDownBaseMessage.type, "tcp", "body is null ", "", 0);
                        return;
                    }
                    // Every listed code except 191 leaves isSuccess true, and so does any code not
                    // listed. Code 191 is the only one that marks the message failed.
                    switch (tcpDownChatMessageResult.body.code) {
                        case 1:
                            break;
                        case 179:
                            break;
                        case 180:
                            break;
                        case 182:
                            break;
                        case 183:
                            // Only code 183 with data changes session state. A non-empty venderId
                            // wins over url: the agent branch breaks out of the switch, so the url
                            // branch is never reached.
                            if (null != tcpDownChatMessageResult.body.data) {
                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                // 跳转到人工,venderId存在,说明此次使用人工坐席
                                if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.venderId)) {
                                    mSessionType = EnumSessionType.CHAT.value();
                                    // initTitleBarData is kept on the main thread: it is called
                                    // directly on the main looper and posted otherwise. The same
                                    // pattern is used in each session switch.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        initTitleBarData();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initTitleBarData();
                                            }

                                        });
                                    }
                                    globalParam();

                                    boolean isHttpGetJimiInfo = false;
                                    // This comparison must run before mVenderId is overwritten
                                    // below. After that the two ids are always equal, and a vendor
                                    // change could no longer be detected.
                                    if (!mVenderId.equals(tcpDownChatMessageResult.body.data.venderId)) {
                                        LogUtils.d("ActivityChatting", "分流不同商家");
                                        //分流的商家和上一个商家不一样的时候将其余几个参数置空清除
                                        mNewChatInfo.remove("groupId");
                                        mNewChatInfo.remove("pid");
                                        mNewChatInfo.remove("orderId");
                                        isHttpGetJimiInfo = true;
                                    } else {
                                        LogUtils.d("ActivityChatting", "分流同一商家");
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                                        mGroupId = tcpDownChatMessageResult.body.data.groupId;
                                        paramMap.put("groupId", mGroupId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                                        mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                                        paramMap.put("appId", mVenderAppId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                                        mPid = tcpDownChatMessageResult.body.data.pid;
                                        paramMap.put("pid", mPid);
                                    }

                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                                        mOrderId = tcpDownChatMessageResult.body.data.orderId;
                                        paramMap.put("orderId", mOrderId);
                                    }
                                    mVenderId = tcpDownChatMessageResult.body.data.venderId;
                                    paramMap.put("venderId", mVenderId);
                                    mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, paramMap);
                                    // A changed vendor has its chat info requested again with all
                                    // three flags set. The same vendor only gets the greeting.
                                    if (isHttpGetJimiInfo) {
                                        requestChatInfoHttp(true, true, true);
                                    } else {
                                        sayHello();
                                    }
                                    break;

                                } else if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.url)) {

                                    LogUtils.d("ActivityChatting", "分流JIMI");
                                    // A url without a venderId switches the session to JIMI.
                                    // groupId, appId, pid and orderId are taken only when
                                    // non-empty, and mVenderId stays as it was.
                                    mSessionType = EnumSessionType.JIMI.value();
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        initTitleBarData();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initTitleBarData();
                                            }

                                        });
                                    }
                                    globalParam();
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                                        mGroupId = tcpDownChatMessageResult.body.data.groupId;
                                        paramMap.put("groupId", mGroupId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                                        mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                                        paramMap.put("appId", mVenderAppId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                                        mPid = tcpDownChatMessageResult.body.data.pid;
                                        paramMap.put("pid", mPid);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                                        mOrderId = tcpDownChatMessageResult.body.data.orderId;
                                        paramMap.put("orderId", mOrderId);
                                    }

                                    // 在跳转到jimi之前需要先打招呼语
                                    sayHello();
                                }

                            }
                            break;
                        case 184:
                            break;
                        case 185:
                            break;
                        case 186:
                            break;
                        case 187:
                            break;
                        case 188:
                            break;
                        case 189:
                            break;
                        case 191:
                            isSuccess = false;
                            break;

                    }
                }
                if (isSuccess) {
                    tcpDownBaseMessage.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                } else {

                    tcpDownBaseMessage.state = EnumMessageSendStatus.MSG_FAILED.value();
                }
                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.tcpDownChatResult2MsgShow(tcpDownBaseMessage);
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<,modelSdkBase:" + modelSdkBase);
                String msg_c_b_i = GsonFactory.getInstance().toJson(modelSdkBase);
                // When this activity is on top, every result goes to H5 whatever its vendor.
                // Otherwise only results whose body.venderId equals mVenderId are forwarded. In
                // both cases the conversion with argument 1 is sent first, then the one with
                // argument 2.
                if (ActivityManagerUtil.getInstance().currentActivity().equals(this)) {
                    LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<this is the top activity");
                    String json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 1);
                    mJSCallback.callJs(json);
                    String option_toast_info_json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 2);
                    mJSCallback.callJs(option_toast_info_json);
                } else {
                    LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<this is not the top activity");
                    TcpDownChatMessageResult tcpDownChatMessageResult = (TcpDownChatMessageResult) tcpDownBaseMessage;
                    if (mVenderId.equals(tcpDownChatMessageResult.body.venderId)) {
                        LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<mVenderId equals packet.body.venderId");
                        String json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 1);
                        mJSCallback.callJs(json);
                        String option_toast_info_json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 2);
                        mJSCallback.callJs(option_toast_info_json);
                    }
                }
            } else if (tcpDownBaseMessage.type.equals("chat_transfer_notice")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatTransferNotice) {
                    TcpDownChatTransferNotice tcpDownChatTransferNotice = (TcpDownChatTransferNotice) tcpDownBaseMessage;
                    if (tcpDownChatTransferNotice.body == null || TextUtils.isEmpty(tcpDownChatTransferNotice.body.fromVenderId) || TextUtils.isEmpty(tcpDownChatTransferNotice.body.venderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : body is null or fromVenderId is null or venderId is null");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + tcpDownBaseMessage.type, "tcp", "body is null or fromVenderId is null or venderId is null ", "", 0);
                        return;
                    }
                    // A notice is applied only when it moves the chat away from the current
                    // vendor. An empty mVenderId or a different fromVenderId is reported and
                    // ignored.
                    if ((TextUtils.isEmpty(mVenderId) || !mVenderId.equals(tcpDownChatTransferNotice.body.fromVenderId))) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : mVenderId is null or mVenderId is not equals fromVenderId");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + tcpDownBaseMessage.type, "tcp", "mVenderId is null or mVenderId is not equals fromVenderId ", "", 0);
                        return;
                    }

                    // The notice is shown in H5 before any switch. If the target vendor equals the
                    // current one, nothing else changes.
                    ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownBaseMessage), "chat_transfer_notice", null);
                    String json = GsonFactory.getInstance().toJson(modelSdkBase);
                    mJSCallback.callJs(json);
                    // On a switch, venderId is always replaced, while groupId and appId change
                    // only when present, and orderId and pid keep their previous values.
                    // mIsInitData is cleared before requestChatInfo is called.
                    if (!mVenderId.equals(tcpDownChatTransferNotice.body.venderId)) {
                        mVenderId = tcpDownChatTransferNotice.body.venderId;
                        if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.groupId)) {
                            mGroupId = tcpDownChatTransferNotice.body.groupId;

                        }
                        if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.appId)) {
                            mVenderAppId = tcpDownChatTransferNotice.body.appId;
                        }
                        mIsInitData = false;
                        requestChatInfo();
                    }
                }

            } else if (tcpDownBaseMessage.type.equals("chat_evaluate")) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatEvaluate) {
                    TcpDownChatEvaluate tcpDownEvaluate = (TcpDownChatEvaluate) tcpDownBaseMessage;
                    if (tcpDownEvaluate != null && tcpDownEvaluate.body != null && !TextUtils.isEmpty(tcpDownEvaluate.body.venderId) && tcpDownEvaluate.body.venderId.equals(mVenderId)) {
                        // Codes 1, 161, 162 and 163 also delete the stored invite-evaluate
                        // messages for this vendor. Every code is still forwarded to H5.
                        if ("1".equals(tcpDownEvaluate.body.code) || "161".equals(tcpDownEvaluate.body.code) || "162".equals(tcpDownEvaluate.body.code) || "163".equals(tcpDownEvaluate.body.code)) {
                            //删除评价邀请消息
                            DaoMsg.deleteMsgByType(mUser.pin, mVenderId, "chat_invite_evaluate");
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownEvaluate), "chat_evaluate", null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if (tcpDownBaseMessage.type.equals("jimi_evaluate")) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_JIMI_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownJimiEvaluate) {
                    TcpDownJimiEvaluate tcpDownJimiEvaluate = (TcpDownJimiEvaluate) tcpDownBaseMessage;
                    if (tcpDownJimiEvaluate != null && tcpDownJimiEvaluate.body != null && !TextUtils.isEmpty(tcpDownJimiEvaluate.body.venderId) && tcpDownJimiEvaluate.body.venderId.equals(mVenderId)) {
                        // Same rule as for chat_evaluate: these four codes delete the stored
                        // invites, and the evaluation is forwarded either way.
                        if ("1".equals(tcpDownJimiEvaluate.body.code) || "161".equals(tcpDownJimiEvaluate.body.code) || "162".equals(tcpDownJimiEvaluate.body.code) || "163".equals(tcpDownJimiEvaluate.body.code)) {
                            //删除评价邀请消息
                            DaoMsg.deleteMsgByType(mUser.pin, mVenderId, "chat_invite_evaluate");
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownJimiEvaluate), "jimi_evaluate", null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if ("failure".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownFailure) {
                    TcpDownFailure tcpDownFailure = (TcpDownFailure) tcpDownBaseMessage;
                    if (tcpDownFailure != null && tcpDownFailure.body != null) {
                        if (!TextUtils.isEmpty(tcpDownFailure.body.code)) {
                            String code = tcpDownFailure.body.code;
                            LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<< code:" + code);
                            // Codes 110 and 111 queue message 3 at once, the same message sent 500
                            // ms after auth.
                            if ("110".equals(code) || "111".equals(code)) {
                                LogUtils.d("ActivityChatting", "onServiceReceivedPacket: >>><<< MESSAGE_DOWN_FAILURE , MSG_REQUEST_AUTH_STATUS ");
                                mMyHandler.sendEmptyMessage(3);
                            }
                        }

                        // Only failures of jimi_message or chat_message packets change stored
                        // state. The code check above runs independently of this one.
                        if (!TextUtils.isEmpty(tcpDownFailure.body.type)
                                && (tcpDownFailure.body.type.equals("jimi_message")
                                || tcpDownFailure.body.type.equals("chat_message"))) {
                            // The state is written by uuid before the lookup, so a message missing
                            // from the database is still marked failed but is never re-rendered.
                            DaoMsg.updateState(mUser.pin, tcpDownFailure.id, EnumMessageSendStatus.MSG_FAILED.value());
                            Msg failBodyMsg = DaoMsg.findMsgByUUID(tcpDownFailure.id);
                            if (failBodyMsg == null) {
                                return;
                            }

                            // The list entry of the failed message's own vendor is marked failed,
                            // which can differ from mVenderId.
                            DaoMsgList.updateState(mUser.pin, failBodyMsg.body_chatinfo_venderId, EnumMessageSendStatus.MSG_FAILED.value());

                            final ChatMsgShow.Result.Info info =
                                    new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_FAILED.value(), "",
                                            failBodyMsg.from_pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection
                                                    .RECEIVER.value(),
                                            EnumMessageReadStatus.UNREAD.value(),
                                            failBodyMsg.body_url, failBodyMsg.body_thumbnail,
                                            failBodyMsg.body_width, failBodyMsg.body_height
                            );
                            // Re-rendered from the stored original protocol with failed state and
                            // unread status, with the direction taken from the stored sender pin.
                            ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(failBodyMsg.originalProtocol, failBodyMsg.type, info);
                            String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
                            LogUtils.d("ActivityChatting", "failure of send msg: >>><<<<,jsonModel:" + jsonModel);
                            mJSCallback.callJs(jsonModel);
                        }
                    }
                }
            } else if ("sys_msg".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_SYSTEM_INFO >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownSystemInfo) {
                    TcpDownSystemInfo tcpDownSystemInfo = (TcpDownSystemInfo) tcpDownBaseMessage;
                    if (tcpDownSystemInfo.body != null) {
                        // System info for other vendors is dropped.
                        if (!mVenderId.equals(tcpDownSystemInfo.body.venderId)) {
                            return;
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(JsonUtils.getInstance().toJson(tcpDownSystemInfo), "", null);
                        String json = JsonUtils.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if ("chat_invite_evaluate".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_INVITE_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatInviteEvaluate) {
                    TcpDownChatInviteEvaluate tcpDownChatInviteEvaluate = (TcpDownChatInviteEvaluate) tcpDownBaseMessage;
                    if (tcpDownChatInviteEvaluate.body != null) {
                        // Invites are shown only for the open vendor; an empty mVenderId drops
                        // them all.
                        if (TextUtils.isEmpty(mVenderId) || !mVenderId.equals(tcpDownChatInviteEvaluate.body.venderId)) {
                            return;
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownChatInviteEvaluate), ((TcpDownChatInviteEvaluate) tcpDownBaseMessage).type, null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }

            } else if ("ack".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK >>><<<");
                // Only jimi_message acks act: the list entry for mVenderId is marked successful,
                // and the stored message with the ack id is re-rendered from the database. Other
                // ack types are only logged.
                TcpDownAck json = (TcpDownAck) tcpDownBaseMessage;
                if (json.body != null) {
                    if ("jimi_message".equals(json.body.type)) {
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK, MESSAGE_JIMI >>><<<");
                        //接收到数据直接更改发送状态为成功
                        DaoMsgList.updateState(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                        Msg msg = DaoMsg.findMsgByUUID(json.id);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< msg:" + msg);
                        ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(msg);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< modelSdkBase:" + modelSdkBase);
                        String modelSdkBaseJson = GsonFactory.getInstance().toJson(modelSdkBase);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< modelSdkBaseJson:" + modelSdkBaseJson);
                        mJSCallback.callJs(modelSdkBaseJson);
                    } else {
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< msg of other:" + json.body.type);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch are logged and swallowed. The rest of that packet's
            // handling is skipped, but later packets are still processed.
            e.printStackTrace();
            LogUtils.e("ActivityChatting", "onServiceReceivedPacket(): >>><<< exception: ", e);
        }
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() <<<");

    }

    /**
     * Cleared when a get_chat_info reply with the expected id arrives.
     */
    boolean mIsFailHttpGetChatInfo = false;

    /**
     * Built up by merging the local_chat_info of jimi messages and the routing data of result code
     * 183.
     */
    private HashMap<String, String> mNewChatInfo = new HashMap<String, String>();
    /**
     * chat_info 的 id 对应是否需要打招呼
     */
    private HashMap<String, Boolean> mChatinfoIdSayHello = new HashMap<String, Boolean>();

    /**
     * Until this is set, an auth result queues message 19 instead of calling sendContent.
     */
    boolean mIsOnPageFinished = false;

}
