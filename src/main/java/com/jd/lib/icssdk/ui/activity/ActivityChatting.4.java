package com.jd.lib.icssdk.ui.activity;
import android.text.TextUtils;
import android.view.View;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import java.util.HashMap;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.CoreModelTimline;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * ChatActivity
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are passed to every send call in the same order. The three send methods and
     * sendImageMessage refuse to build a message unless mVenderId, mVenderAppId and mSessionType
     * are all non-empty.
     */
    public String mEntry;
    private TcpDownGetChatInfo mGetChatInfo;
    public String mGroupId;
    public String mOrderId;
    public String mPid;
    public String mSessionFirst;
    public String mSessionType;
    public String mVenderAppId;
    public String mVenderId;
    /**
     * Serialized into local_chat_info of every outgoing message. The hello methods work on a copy,
     * so their overrides never reach this shared map.
     */
    private HashMap<String, String> mNewChatInfo = new HashMap<String, String>();
    public JSCallback mJSCallback = null;

    /**
     * send text msg
     *
     * @param content chat text
     */
    public void sendText(String content) {
        LogUtils.d("ActivityChatting", "sendText: ------,content:" + content);
        // Null or empty content is dropped before anything is logged as sent. Whitespace-only
        // content is dropped by the next check.
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendText: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendText: ------,content is  '' ");
            return;
        }
        // A missing user or pin closes the screen, because every later step keys the send and the
        // database rows by mUser.pin.
        if (mUser == null || TextUtils.isEmpty(mUser.pin)) {
            BugReporter.report(getApplicationContext(), "ActivityChatting.sendText", "", "mUser == null or mUser.pin == null", "intent");
            finish();
            return;
        }

        LogUtils.d("ActivityChatting", "sendText: ------,get_chat_info:" + mGetChatInfo);

        // These debug commands are matched before the script filter and the vendor check, so they
        // work without vendor data and are never sent as chat text.
        if ("*#cpdb#*".equals(content)) {
            ToastUtil.showShortToast("Copy DB to sdcard");
            DbHelper.getInstance().copyDBToSDcrad();
            return;
        }
        if ("*#chat_vender_info#*".equals(content)) {
            MessageCenterConvertUtils.chat_vender_info_http(mVenderId, mPid);
            return;
        }
        if ("*#versioncode#*".equals(content)) {
            ToastUtil.showShortToast("55");
            return;
        }
        //------------------------------------------------------------ 过滤输入的js脚本 -----
        if (content.contains("</script>") || content.contains("<script")) {
            String Scripttag = getString(R.string.smiley_13);
            String Scripttag2 = getString(R.string.smiley_15);
            content = content.replace("</script>", Scripttag);
            content = content.replace("<script", Scripttag2);
            // The javascript type names are only rewritten when a script tag was found. Only these
            // two exact spellings are replaced.
            if ((content.contains("javascript") || content.contains("JavaScript"))) {
                content = content.replace("text/javascript", "#E-s57");
                content = content.replace("text/JavaScript", "#E-s68");
            }
        }
        //--------------------------------------------------------------------------------------
        LogUtils.d("ActivityChatting", "sendText: ------,after filter content:" + content);
        // Without vendor and session data there is no service to send to, so the user only gets a
        // toast.
        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        // The JIMI session type has its own send call. Every other value uses the chat message
        // path.
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        // Only these two message types are stored and echoed to the page. Any other result ends
        // the method here.
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        // A message counts as sent when its sender pin matches the current user. msg.from must be
        // set by the send call.
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,direction:" + direction);
        // Chat info is attached before the packet is rebuilt. The stored copies below are parsed
        // from msg.packet, so msg fields set after the rebuild do not reach them.
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        //打点统计
        if ("*#monitor#*".equals(content)) {
            ((TcpUpAsk) msg).body.content = content + ", time: " + System.currentTimeMillis();
            BugReporter.reportTrace("ActivityChatting.sendText.", "测试埋点", MessageFactory.toJson(msg), "发送消息超时埋点", msg.id, msg.aid);
            CoreModelTimline.uploadConnectFailed(null);
        } else {
            ServiceManager.getInstance().sendPacket(msg);
        }
        if ("chat_message".equals(msg.type)) {
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msg:" + msg);
            // The parsed copy gets sending state, read flag and chat info again, so the stored row
            // starts as sending and read whatever the JSON carries.
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            // isShow 1 makes the row visible in the chat. sendHello stores 0 instead.
            dbMsg.isShow = 1;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,dbMsg:" + dbMsg);
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            // 插入会话表
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msgList:" + msgList);
            DaoMsgList.save(mUser.pin, msgList);
        }
        if ("jimi_message".equals(msg.type)) {
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msg:" + msg);
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,dbMsg:" + msg);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            dbMsg.isShow = 1;
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            // 插入会话表
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msgList:" + msgList);

            DaoMsgList.save(mUser.pin, msgList);
        }
        //通过H5SDK JS接口将该消息回调js。
        TcpUpAsk msgTcp = (TcpUpAsk) msg;
        String packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msgTcp);
        // The page gets UNREAD while the stored row is READ. Direction comes from the sender check
        // above.
        ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(), "", direction, EnumMessageReadStatus.UNREAD.value(), msgTcp.body.url, msgTcp.body.thumbnail, msgTcp.body.width, msgTcp.body.height);
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,info:" + info);
        ModelSdkBase base = ProtocolFactory.createChatMsgShow(packet, msg.type, info);
        String json = JsonUtils.getInstance().toJson(base);
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,jsonModel:" + json);
        // Every message that reaches this point is echoed to the page, including the monitor one
        // that was not sent.
        mJSCallback.callJs(json);
    }

    /**
     * send text msg
     *
     * @param content chat text
     */
    public void sendHello(String content, String sessionType) {
        LogUtils.d("ActivityChatting", "sendHello: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendHello: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendHello: ------,content is  '' ");
            return;
        }

        LogUtils.d("ActivityChatting", "sendHello: ------,get_chat_info:" + mGetChatInfo);

        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendHello: >>><<<<,direction:" + direction);
        // This copy of the chat info is changed, so mNewChatInfo keeps its values for later text
        // and image messages.
        HashMap<String, String> map = new HashMap<>();
        if (mNewChatInfo != null) {
            map.putAll(mNewChatInfo);
        }
        // override the request parameters of the chat info
        try {
            map.remove("ct");
            map.put("ct", "3");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("mt");
            map.put("mt", "51");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("requestType");
            map.put("requestType", "0");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("sessionFirst");
            // An empty mSessionFirst defaults to "1". Any other value is passed through unchanged.
            if (TextUtils.isEmpty(mSessionFirst)) {
                map.put("sessionFirst", "1");
            } else {
                map.put("sessionFirst", mSessionFirst);
            }
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(map);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        // A hello is always sent. Storage and the page echo depend on the sessionType argument
        // below.
        ServiceManager.getInstance().sendPacket(msg);

        // This uses the sessionType argument, while the send call above was chosen by
        // mSessionType. For JIMI the hello is sent but not stored and not shown on the page.
        if (!EnumSessionType.JIMI.value().equals(sessionType)) {
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,msg:" + msg);
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            // Hello rows are stored hidden (isShow 0), and no session list entry is written for
            // them.
            dbMsg.isShow = 0;
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,dbMsg:" + dbMsg);
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            //通过H5SDK JS接口将该消息回调js。
            TcpUpAsk msgTcp = (TcpUpAsk) msg;
            String packet1 = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msgTcp);
            ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(), "", direction, EnumMessageReadStatus.UNREAD.value(), msgTcp.body.url, msgTcp.body.thumbnail, msgTcp.body.width, msgTcp.body.height);
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,info:" + info);
            ModelSdkBase base = ProtocolFactory.createChatMsgShow(packet1, msg.type, info);
            String json = JsonUtils.getInstance().toJson(base);
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,jsonModel:" + json);
            mJSCallback.callJs(json);
        }
    }

    /**
     * send text msg without saving or showing it
     *
     * @param content chat text
     */
    public void sendHelloNotSaveAndShow(String content, String sessionType) {
        // Same checks and chat info overrides as sendHello, but the message is only sent. No row
        // is stored and the page is not called.
        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content is  '' ");
            return;
        }

        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,get_chat_info:" + mGetChatInfo);

        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: >>><<<<,direction:" + direction);
        HashMap<String, String> map = new HashMap<>();
        // This copy keeps the overrides out of mNewChatInfo, as in sendHello.
        if (mNewChatInfo != null) {
            map.putAll(mNewChatInfo);
        }
        // override the request parameters of the chat info
        try {
            map.remove("ct");
            map.put("ct", "3");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("mt");
            map.put("mt", "51");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("requestType");
            map.put("requestType", "0");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("sessionFirst");
            if (TextUtils.isEmpty(mSessionFirst)) {
                map.put("sessionFirst", "1");
            } else {
                map.put("sessionFirst", mSessionFirst);
            }
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(map);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        ServiceManager.getInstance().sendPacket(msg);
    }

    /**
     * Builds an image message but does not call sendPacket and stores nothing. It returns null
     * when vendor data is missing or the send call gives no message.
     */
    public Packet sendImageMessage(String localOriginalPicturePath, String localThumbnailPath, int localThumbnailWidth, int localThumbnailHeight) {
        TcpUpAsk tcpUpAsk = null;
        LogUtils.d("ActivityChatting", "sendImageMessage: ------>");
        LogUtils.d("ActivityChatting", "sendImageMessage: ------,localOriginalPicturePath:" + localOriginalPicturePath);
        LogUtils.d("ActivityChatting", "sendImageMessage: ------,localThumbnailPath:" + localThumbnailPath);
        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
        } else {
            if (EnumSessionType.JIMI.value().equals(mSessionType)) {
                tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendImageMsg2Jimi(mUser, mGroupId, mVenderId, mPid, mOrderId, mEntry,
                        mVenderAppId, localOriginalPicturePath, localThumbnailPath, localThumbnailWidth, localThumbnailHeight);
            } else {
                // Only the chat path passes the extra "4.1" argument. The JIMI path has no such
                // parameter.
                tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendImageMsg2Chat(mUser, mGroupId, mVenderId, mPid, mOrderId, mEntry,
                        mVenderAppId, localOriginalPicturePath, localThumbnailPath, localThumbnailWidth, localThumbnailHeight, "4.1");
            }
            if (tcpUpAsk != null) {
                // 将状态设置为发送中
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SENDING.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();
                if ("chat_message".equals(tcpUpAsk.type) || "jimi_message".equals(tcpUpAsk.type)) {
                    // Direction is computed for the log only. Image messages do not call the page
                    // here.
                    int direction = tcpUpAsk.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                            : EnumMessageDirection.RECEIVER.value();
                    LogUtils.d("ActivityChatting", "sendImageMessage: >>><<<<,direction:" + direction);
                }
                // The local paths and thumbnail size are set before the rebuild so the rebuilt
                // packet is made from the final message fields.
                tcpUpAsk.localUrl = localOriginalPicturePath;
                tcpUpAsk.localThumbnail = localThumbnailPath;
                tcpUpAsk.localThumbnailWidth = localThumbnailWidth;
                tcpUpAsk.localThumbnailHeight = localThumbnailHeight;
                tcpUpAsk.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
                // 重新构建tcp报文
                tcpUpAsk.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(tcpUpAsk);
                // 将状态设置为发送中
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SENDING.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();
            }
        }
        return tcpUpAsk;
    }

    /**
     * Uploads the image of an existing message again, with the page callback handed to the
     * uploader. Any failure, including a message that is not a TcpUpAsk, is only logged.
     */
    public void recendImageMsg(BaseMessage msg) {
        LogUtils.d("ActivityChatting", "recendImageMsg");
        try {
            UploadImageUtils utils = new UploadImageUtils((TcpUpAsk) msg, mJSCallback);
            // asset urls are uploaded as they are, other urls lose the file scheme
            String filepath;
            if (((TcpUpAsk) msg).body.url.startsWith("file:///android_asset/")) {
                filepath = ((TcpUpAsk) msg).body.url;
            } else {
                filepath = ((TcpUpAsk) msg).body.url.replace("file:///", "");
            }
            LogUtils.d("ActivityChatting", "resend of img：" + filepath);
            utils.upload(filepath);
        } catch (Exception e) {
            LogUtils.e("ActivityChatting", "recendImageMsg");
        }
    }

}
