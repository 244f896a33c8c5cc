/*
 * Converts between JSON strings and the TCP protocol's BaseMessage objects, and builds every
 * outgoing request the client sends: auth, heartbeat, chat, events, read receipts, evaluations,
 * deletions, revokes and group requests. Incoming text is parsed twice. The first pass reads the
 * type field, and the type is then looked up in MessageType's up or down type-to-class map to pick
 * the concrete subclass for the second pass. Builders assemble a body object, wrap it in the
 * matching envelope class and stamp it with a fresh id from creatMsgId, except where the caller
 * supplies the id. A few builders read global state (MyInfo.mMy, GroupInfo.cacheMemberInfo, the
 * app context), so that state must be populated before those calls.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.up.ChatRevoteMsgAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.RedPacketData;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAuth;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatDeleteAllMsg;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatDeleteSingleMsg;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatVenderInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpCheckAid;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpConfirm;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpHeartbeat;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpOffLine;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpReadAllAck;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpReadVenderMsg;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSmartSessionLog;

/**
 * Has no fields and no instances. Results depend only on the arguments, a random id, the server
 * clock and the global state that some builders read.
 */
public class MessageFactory {

    /**
     * The private constructor stops instantiation; every member is reached statically.
     */
    private MessageFactory() {

    }

    /**
     * 把json字符串转换为message对象
     *
     * @param json
     * @return
     */
    public static BaseMessage toSocketUpMessage(String json) throws Exception {
        // First pass: parse into the generic BaseMessage only to learn its type. That type selects
        // the concrete class from msgUpTypeClsMap, and the same JSON is parsed again into it.
        // Parse errors are not caught here and reach the caller through the throws clause.
        BaseMessage baseMsg = GsonFactory.getInstance().formJson(json, BaseMessage.class);
        if (baseMsg != null) {
            Class msgCls = MessageType.msgUpTypeClsMap.get(baseMsg.type);
            if (msgCls != null) {
                BaseMessage msg = (BaseMessage) GsonFactory.getInstance().formJson(json, msgCls);
                // If the typed second parse yields null, the generic first-pass message is
                // returned rather than losing the message.
                return msg != null ? msg : baseMsg;
            }
        }
        // Reached when the first parse gives null or the type has no entry in the map. An unmapped
        // type is dropped here, whereas toSocketMessage keeps the generic message in that case.
        return null;
    }

    /**
     * Same two-pass parse as toSocketUpMessage, but it resolves the class through
     * msgDownTypeClsMap, the map for messages arriving from the server.
     */
    public static BaseMessage toSocketDownMessage(String json) throws Exception {
        BaseMessage baseMsg = GsonFactory.getInstance().formJson(json, BaseMessage.class);
        if (baseMsg != null) {
            Class msgCls = MessageType.msgDownTypeClsMap.get(baseMsg.type);
            if (msgCls != null) {
                BaseMessage msg = (BaseMessage) GsonFactory.getInstance().formJson(json, msgCls);
                return msg != null ? msg : baseMsg;
            }
        }
        return null;
    }

    public static BaseMessage createTcpUpAuthMsg(String token) {
        // TextUtils.isEmpty is true for both null and "", so without a token no message is built
        // and the caller receives null to check.
        if (!TextUtils.isEmpty(token)) {
            TcpUpAuth.Body body = new TcpUpAuth.Body();
            LogUtils.d("MessageFactory", "createTcpUpAuthMsg: >>><<< body:" + body.toString());
            // The aid comes from MyInfo.mMy, so this overload expects mMy to be set. An empty aid
            // is sent as null rather than as "".
            TcpUpAuth msg = new TcpUpAuth(
                    creatMsgId(),
                    !TextUtils.isEmpty(MyInfo.mMy.aid) ? MyInfo.mMy.aid : null,
                    token,
                    body
            );
            LogUtils.d("MessageFactory", "createTcpUpAuthMsg: >>><<< msg:" + msg.toString());
            return msg;
        } else return null;
    }

    public static BaseMessage createTcpUpAuthMsg(String token, String xjimAid) {
        if (!TextUtils.isEmpty(token)) {
            // Unlike the one-argument overload, the body carries xjimAid, and a null MyInfo.mMy is
            // tolerated and simply yields a null aid.
            TcpUpAuth.Body body = new TcpUpAuth.Body(xjimAid);
            TcpUpAuth msg = new TcpUpAuth(
                    creatMsgId(),
                    (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.aid)) ? MyInfo.mMy.aid : null,
                    token,
                    body
            );
            return msg;
        } else return null;
    }

    public static BaseMessage createTcpUpAuthMsg(String aid, String token, String xjimAid) {
        if (!TextUtils.isEmpty(token)) {
            TcpUpAuth.Body body = new TcpUpAuth.Body(xjimAid);
            // The aid is normalised: null or "" becomes null, while a value such as "a1" passes
            // through unchanged. The token rule is the same as in the other overloads.
            if (TextUtils.isEmpty(aid)) {
                return new TcpUpAuth(
                        creatMsgId(),
                        null,
                        token,
                        body
                );
            } else {
                return new TcpUpAuth(
                        creatMsgId(),
                        aid,
                        token,
                        body
                );
            }
        } else return null;
    }

    public static BaseMessage createTcpUpHeartbeat(String aid, String pin) {
        // Both aid and pin must be non-empty, otherwise null is returned. The constructor takes
        // pin before aid, the reverse of this method's parameter order.
        if (!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(pin)) {
            return new TcpUpHeartbeat(creatMsgId(), pin, aid);
        } else return null;
    }

    public static BaseMessage createTcpUpOffLine(String aid, String pin) {
        // Same guard and the same pin-then-aid argument order as the heartbeat builder, but
        // producing the offline message.
        if (!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(pin)) {
            return new TcpUpOffLine(creatMsgId(), pin, aid);
        } else return null;
    }

    /**
     * 创建上行消息
     *
     * @param otherInfo 接收方的信息
     * @param msgType   消息内容类型
     * @param content   消息正文
     * @param url       图片全路径
     * @param thumbnail 缩略图
     * @return
     */
    public static BaseMessage createTcpUpAsk(UserInfo otherInfo,
                                             String msgType,
                                             String gType,
                                             int width,
                                             String url,
                                             String thumbnail,
                                             String content,
                                             String text,
                                             int height,
                                             int thumbnailSize,
                                             String name,
                                             String pin,
                                             String app,
                                             String type,
                                             String customerExtension,
                                             String venderApp,
                                             String venderId,
                                             String shopId,
                                             String groupId) {
        // Convenience overload: delegates with an empty cbtNotifyMessage and protocol version
        // "4.1".
        return createTcpUpAsk(otherInfo,
                msgType,
                gType,
                width,
                url,
                thumbnail,
                content,
                text,
                height,
                thumbnailSize,
                name,
                pin,
                app,
                type,
                customerExtension,
                venderApp,
                venderId,
                shopId,
                groupId,
                "",
                "4.1");
    }

    public static BaseMessage createTcpUpAsk(UserInfo otherInfo,
                                             String msgType,
                                             String gType,
                                             int width,
                                             String url,
                                             String thumbnail,
                                             String content,
                                             String text,
                                             int height,
                                             int thumbnailSize,
                                             String name,
                                             String pin,
                                             String app,
                                             String type,
                                             String customerExtension,
                                             String venderApp,
                                             String venderId,
                                             String shopId,
                                             String groupId,
                                             String cbtNotifyMessage) {
        // Passes cbtNotifyMessage through and fixes the version to "4.1". Callers that need
        // another version use the overload that takes ver.
        return createTcpUpAsk(otherInfo,
                msgType,
                gType,
                width,
                url,
                thumbnail,
                content,
                text,
                height,
                thumbnailSize,
                name,
                pin,
                app,
                type,
                customerExtension,
                venderApp,
                venderId,
                shopId,
                groupId,
                cbtNotifyMessage,
                "4.1");
    }

    public static BaseMessage createTcpUpAsk(UserInfo otherInfo,
                                             String msgType,
                                             String gType,
                                             int width,
                                             String url,
                                             String thumbnail,
                                             String content,
                                             String text,
                                             int height,
                                             int thumbnailSize,
                                             String name,
                                             String pin,
                                             String app,
                                             String type,
                                             String customerExtension,
                                             String venderApp,
                                             String venderId,
                                             String shopId,
                                             String groupId,
                                             String cbtNotifyMessage,
                                             String ver) {
        // name, pin, app, type and customerExtension are grouped into the Chatinfo nested in the
        // body. The recipient's aid and pin from otherInfo go to the envelope instead, so
        // otherInfo must be non-null.
        Chatinfo chatinfo = new Chatinfo(name, pin, app, type, customerExtension);
        TcpChatMessageBody chatBody = new TcpChatMessageBody(url,
                thumbnail,
                content,
                text,
                height,
                thumbnailSize,
                width,
                chatinfo,
                venderId,
                shopId,
                groupId,
                cbtNotifyMessage);
        // A new id is generated on every call, so two calls with identical arguments still produce
        // messages with different ids.
        String id = creatMsgId();
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                id,
                otherInfo.aid,
                otherInfo.pin,
                gType,
                chatBody,
                venderApp,
                ver);
        return tcpUpAsk;
    }

    public static BaseMessage createTcpUpAsk(UserInfo otherInfo,
                                             String msgType,
                                             String gType,
                                             int width,
                                             String url,
                                             String thumbnail,
                                             long videoTime,
                                             String content,
                                             String text,
                                             int height,
                                             int thumbnailSize,
                                             String name,
                                             String pin,
                                             String app,
                                             String type,
                                             String customerExtension,
                                             String venderApp,
                                             String venderId,
                                             String ver) {
        Chatinfo chatinfo = new Chatinfo(name, pin, app, type, customerExtension);
        // Video variant built with a different TcpChatMessageBody constructor, one that takes
        // videoTime and places thumbnail after chatinfo. Because neighbouring parameters are all
        // Strings, reordering these arguments would silently swap fields. This variant has no
        // shopId, groupId or cbtNotifyMessage.
        TcpChatMessageBody chatBody = new TcpChatMessageBody(url,
                content,
                text,
                height,
                thumbnailSize,
                width,
                chatinfo,
                thumbnail,
                venderId,
                videoTime);
        String id = creatMsgId();
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                id,
                otherInfo.aid,
                otherInfo.pin,
                gType,
                chatBody,
                venderApp,
                ver);
        return tcpUpAsk;
    }

    /**
     * 创建红包上行消息
     *
     * @param otherInfo
     * @param msgType
     * @param gType
     * @param url
     * @param redPacketId
     * @param title
     * @param state
     * @param venderId
     * @param name
     * @param pin
     * @param app
     * @param type
     * @param customerExtension
     * @param venderApp
     * @return
     */
    public static TcpUpAsk createTcpUpAsk(UserInfo otherInfo,
                                          String msgType,
                                          String gType,
                                          String url,
                                          String redPacketId,
                                          String title,
                                          int state,
                                          String venderId,
                                          String name,
                                          String pin,
                                          String app,
                                          String type,
                                          String customerExtension,
                                          String venderApp) {
        Chatinfo chatinfo = new Chatinfo(name, pin, app, type, customerExtension);

        // Exactly one red packet entry is built. Its app is fixed to "im.customer" and its pin is
        // the recipient's otherInfo.pin, not the pin parameter, which only goes into Chatinfo.
        RedPacketData redPacketData = new RedPacketData.DataBuilder()
                .setApp("im.customer")
                .setPin(otherInfo.pin)
                .setRedPacketId(redPacketId)
                .setState(state)
                .setTitle(title).build();

        List<RedPacketData> list = new ArrayList<>();
        list.add(redPacketData);
        // The one-element list is serialised to a JSON array string and carried in the body as
        // text. A single red packet therefore always travels as an array of length one.
        String cbtMessage = GsonFactory.getInstance().toJson(list);

        TcpChatMessageBody chatBody = new TcpChatMessageBody(
                url,
                chatinfo,
                cbtMessage,
                venderId);
        String id = creatMsgId();
        // The version is fixed at "4.2". The return type is TcpUpAsk rather than BaseMessage, so
        // callers get the subtype without a cast.
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                id,
                otherInfo.aid,
                otherInfo.pin,
                gType,
                chatBody,
                venderApp,
                "4.2");
        return tcpUpAsk;
    }

    public static BaseMessage createTcpUpEvent(UserInfo otherInfo,
                                               String msgType,
                                               String gType,
                                               int width,
                                               String url,
                                               String thumbnail,
                                               String content,
                                               String text,
                                               int height,
                                               int thumbnailSize,
                                               String name,
                                               String pin,
                                               String app,
                                               String type,
                                               String customerExtension,
                                               String venderApp,
                                               String venderId,
                                               String shopId,
                                               String groupId,
                                               String cbtNotifyMessage,
                                               String ver) {
        Chatinfo chatinfo = new Chatinfo(name, pin, app, type, customerExtension);
        // Builds the same body as the full createTcpUpAsk overload but wraps it in TcpUpEvent. The
        // caller must pass ver, because no default is applied here.
        TcpChatMessageBody chatBody = new TcpChatMessageBody(url,
                thumbnail,
                content,
                text,
                height,
                thumbnailSize,
                width,
                chatinfo,
                venderId,
                shopId,
                groupId,
                cbtNotifyMessage);
        TcpUpEvent tcpUpEvent = new TcpUpEvent(
                msgType,
                creatMsgId(),
                otherInfo.aid,
                otherInfo.pin,
                gType,
                chatBody,
                venderApp,
                ver);
        return tcpUpEvent;
    }

    /**
     * 根据数据构造上行消息
     *
     * @param otherInfo 接收方信息
     * @param msgType   创建消息类型
     * @param version   协议版本
     * @param venderApp 接收方应用
     * @param body      消息体
     * @return
     */
    public static BaseMessage createTcpUpChatMsg(UserInfo otherInfo, String msgType, String version,
                                                 String venderApp, TcpChatMessageBody body) {
        // Uses the seven-argument TcpUpAsk constructor, which has no gType parameter; version sits
        // in the fifth position, where the eight-argument form takes gType. The body is prebuilt
        // by the caller and is not inspected.
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                creatMsgId(),
                otherInfo.aid,
                otherInfo.pin,
                version,
                body,
                venderApp);
        return tcpUpAsk;
    }

    /**
     * 创建上行机器人消息
     *
     * @param otherInfo 收信人信息
     * @param msgType   信息类型
     * @param version   版本
     * @param venderApp 接收应用
     * @param body      消息体
     * @return
     */

    public static BaseMessage createTcpUpJimiMsg(UserInfo otherInfo, String msgType, String version,
                                                 String venderApp, TcpChatMessageBody body) {
        // Makes the same constructor call with the same arguments as createTcpUpChatMsg, so both
        // methods produce messages of identical shape.
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                creatMsgId(),
                otherInfo.aid,
                otherInfo.pin,
                version,
                body,
                venderApp);
        return tcpUpAsk;
    }

    /**
     * 根据数据构造上行消息
     *
     * @param id        mid, 消息UUID
     * @param otherInfo 接收方信息
     * @param msgType   创建消息类型
     * @param version   协议版本
     * @param venderApp 接收方应用
     * @param body      消息体
     * @return
     */
    public static BaseMessage createTcpUpChatMsg(String id, UserInfo otherInfo, String msgType, String version,
                                                 String venderApp, TcpChatMessageBody body) {
        // The id comes from the caller instead of creatMsgId, so the message goes out under an id
        // the caller already holds. No uniqueness check is made.
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                id,
                otherInfo.aid,
                otherInfo.pin,
                version,
                body,
                venderApp);
        return tcpUpAsk;
    }

    /**
     * 创建上行机器人消息
     *
     * @param id        mid,消息UUID
     * @param otherInfo 收信人信息
     * @param msgType
     * @param version
     * @param venderApp
     * @param body
     * @return
     */
    public static BaseMessage createTcpUpJimiMsg(String id, UserInfo otherInfo, String msgType, String version,
                                                 String venderApp, TcpChatMessageBody body) {
        // Caller-supplied-id form of createTcpUpJimiMsg, matching the createTcpUpChatMsg overload
        // above it.
        TcpUpAsk tcpUpAsk = new TcpUpAsk(
                msgType,
                id,
                otherInfo.aid,
                otherInfo.pin,
                version,
                body,
                venderApp);
        return tcpUpAsk;

    }

    /**
     * 智能客服会话日志消息上报
     *
     * @param userInfo
     * @param msgType
     * @param body
     * @return
     */

    public static BaseMessage creat_tcp_up_smart_session_log(UserInfo userInfo, String msgType, String body) {
        // The nested body object is created with lastMsg forced to false. The String body
        // parameter does not go into it; it is passed separately as the constructor's last
        // argument.
        TcpUpSmartSessionLog.body body1 = new TcpUpSmartSessionLog.body();
        body1.lastMsg = false;
        String id = creatMsgId();
        TcpUpSmartSessionLog tcpUpSmartSessionLog = new TcpUpSmartSessionLog(id, userInfo.aid, userInfo.pin, msgType, body1, body);
        return tcpUpSmartSessionLog;

    }

    /**
     * 创建uuid
     *
     * @return
     */
    public static String creatMsgId() {
        // UUID.toString gives 36 characters, 32 lowercase hex digits in groups of 8-4-4-4-12 with
        // four hyphens. Removing the hyphens leaves a 32-character hex id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 确认消息已读
     */
    public static BaseMessage creatConfirmMsg(BaseMessage baseMessage) {
        // Confirms one received message. It reads the sender's pin and app plus the mid and gid
        // from the incoming message, so baseMessage.from must be non-null. The confirmer's own aid
        // and pin come from MyInfo.mMy.
        TcpUpConfirm.Body body = new TcpUpConfirm.Body(baseMessage.from.pin, baseMessage.mid, baseMessage.from.app, baseMessage.gid);
        ArrayList<TcpUpConfirm.Body> bodyList = new ArrayList<>();
        bodyList.add(body);
        TcpUpConfirm tcpUpConfirm = new TcpUpConfirm(MessageFactory.creatMsgId(), MyInfo.mMy.aid, MyInfo.mMy.pin, baseMessage.from.pin, 0L, bodyList);
        return tcpUpConfirm;
    }

    /**
     * 创建已读上行消息，上行已读应用信息
     *
     * @param userInfo  自己信息 from
     * @param venderIds 已读上行应用信息
     */
    public static BaseMessage creatUpReadVenderMsg(UserInfo userInfo, ArrayList<String> venderIds, String currentApp) {
        ArrayList<TcpUpReadVenderMsg.Body> bodyList = new ArrayList<>();
        // A null or empty venderIds still produces a message, just with an empty body list.
        // Duplicate ids are kept and their order is preserved.
        if (venderIds != null && venderIds.size() > 0) {
            for (String venderId : venderIds) {
                bodyList.add(new TcpUpReadVenderMsg.Body(venderId));
            }
        }
        return new TcpUpReadVenderMsg(creatMsgId(), userInfo.aid, userInfo.pin, currentApp, 0L, bodyList);
    }

    /**
     * 创建全部已读确认消息
     *
     * @param userInfo 消息来源
     * @return
     */

    public static BaseMessage createUpReadAllAckMsg(UserInfo userInfo) {
        // Carries only the caller's aid and pin with a fresh id; there is no body.
        return new TcpUpReadAllAck(creatMsgId(), userInfo.aid, userInfo.pin);
    }

    /**
     * 上行消息，检测Aid是否正常
     *
     * @param userInfo
     * @return
     */
    public static BaseMessage createTcpUpCheckAid(UserInfo userInfo) {
        // Identity-only message, built the same way as the read-all ack but typed as
        // TcpUpCheckAid.
        return new TcpUpCheckAid(creatMsgId(), userInfo.aid, userInfo.pin);
    }

    public static BaseMessage createTcpUpCheckAid(
            Context context,
            UserInfo userInfo
    ) {
        return new TcpUpCheckAid(creatMsgId(), userInfo.aid, userInfo.pin);
    }

    /**
     * 获取会话状态
     *
     * @param type
     * @param tokenId
     * @param userPin
     * @param userApp
     * @param venderPin
     * @param venderApp
     * @param customerExtend
     * @param source
     */
    public static BaseMessage create_up_get_chat_info(String type, String tokenId, String userPin, String userApp, String venderPin, String venderApp, String customerExtend, String source) {
        // Delegates with an empty cbtNotifyMessage.
        return create_up_get_chat_info(type, tokenId, userPin, userApp, venderPin, venderApp, customerExtend, source, "");
    }

    /**
     * 获取会话状态
     *
     * @param type
     * @param tokenId
     * @param userPin
     * @param userApp
     * @param venderPin
     * @param venderApp
     * @param customerExtend
     * @param source
     * @param cbtNotifyMessage
     */
    public static BaseMessage create_up_get_chat_info(String type, String tokenId, String userPin, String userApp, String venderPin, String venderApp, String customerExtend, String source, String cbtNotifyMessage) {
        // The body gets both the user's and the vendor's pin and app along with customerExtend and
        // source. tokenId, type and cbtNotifyMessage go on the envelope.
        TcpUpGetChatInfo.body body = new TcpUpGetChatInfo.body(userPin, userApp, venderPin, venderApp, customerExtend, source);
        TcpUpGetChatInfo tcpUpGetChatInfo = new TcpUpGetChatInfo(MessageFactory.creatMsgId(), tokenId, type, body, cbtNotifyMessage);
        return tcpUpGetChatInfo;
    }

    /**
     * 评价上行
     *
     * @return
     */
    public static BaseMessage createTcpUpChatEvaluate(String from, String type, String userPin, String userApp, String venderPin, String venderApp, String customerExtend, String source, String value, String isReplay, List<String> tags) {
        // from is used twice: as the third Body argument and as the envelope's sender.
        TcpUpChatEvaluate.Body body = new TcpUpChatEvaluate.Body(userPin, userApp, from, venderPin, venderApp, customerExtend, source, value, isReplay, tags);
        return new TcpUpChatEvaluate(creatMsgId(), from, type, body);
    }

    /**
     * 上行机器人评价
     *
     * @param tokenId
     * @param userPin
     * @param userApp
     * @param value
     * @param cRead
     * @param isReplay
     * @param jimiuserType
     * @return
     */
    public static BaseMessage createTcpUpJimiEvaluate(String tokenId, String userPin, String userApp, String value, String isReplay, String cRead, String jimiuserType, String customerExtend, String type) {
        // userPin appears both inside the body and as the envelope's third argument, next to
        // tokenId.
        TcpUpJimiEvaluate.Body body = new TcpUpJimiEvaluate.Body(userPin, userApp, value, isReplay, cRead, jimiuserType, customerExtend, type);
        return new TcpUpJimiEvaluate(creatMsgId(), tokenId, userPin, body);
    }

    /**
     * 会话删除
     */

    public static BaseMessage createTcpUpChatDeleteSession(
            String tokenId, String from, long timestamp, String fromApp, String gid, String customerExtend,
            String version) {
        // Whole-session delete. The timestamp, fromApp, gid, customerExtend and version all ride
        // in the body, and only tokenId and from go to the envelope.
        TcpUpChatDeleteAllMsg.Body body =
                new TcpUpChatDeleteAllMsg.Body(
                        timestamp, fromApp, gid, customerExtend, version);
        return new TcpUpChatDeleteAllMsg(
                creatMsgId(), tokenId, from, body);
    }

    public static BaseMessage createTcpUpChatSingleDeleteSession(String tokenId, String from,
                                                                 long timestamp, String fromApp, BaseMessage okMessage, String version) {

        //创建消息体
        TcpUpChatDeleteSingleMsg.DeleteSingleMsgBody deleteSingleMsgBody =
                new TcpUpChatDeleteSingleMsg.DeleteSingleMsgBody(okMessage.id, okMessage.timestamp,
                        null, okMessage.mid);
        // The single target is wrapped in a one-element list because the Body constructor takes a
        // list.
        ArrayList<TcpUpChatDeleteSingleMsg.DeleteSingleMsgBody> deleteSingleMsgBodies =
                new ArrayList<>();
        deleteSingleMsgBodies.add(deleteSingleMsgBody);
        TcpUpChatDeleteSingleMsg.Body body =
                new TcpUpChatDeleteSingleMsg.Body(timestamp, fromApp, deleteSingleMsgBodies, version);

        return new TcpUpChatDeleteSingleMsg(
                creatMsgId(), tokenId, from, body);
    }

    /**
     * 上送商家评价
     *
     * @param type
     * @param token
     * @param venderPin
     * @param venderApp
     * @param customerExtend
     * @param isFirstScore
     * @param groupId
     * @param isFirstScoreOld
     * @param groupIdOld
     * @param version
     * @return
     */
    public static BaseMessage createTcpUpChatVenderInfo(String type, String token, String venderPin, String venderApp, String customerExtend, String isFirstScore, String groupId, String isFirstScoreOld, String groupIdOld, String version) {
        // Six values go into the body. type, token, venderPin and venderApp become envelope
        // arguments.
        TcpUpChatVenderInfo.Body body = new TcpUpChatVenderInfo.Body(customerExtend, isFirstScore, groupId, isFirstScoreOld, groupIdOld, version);
        return new TcpUpChatVenderInfo(creatMsgId(), type, token, venderPin, body, venderApp);
    }

    /**
     * 上送商家评价
     *
     * @param type
     * @param token
     * @param app
     * @param context
     * @param customerExtend
     * @return
     */
    public static BaseMessage createTcpUpChatVenderInfo(String type, String token, String app, String context, String customerExtend) {
        // Short form. The context string fills the second Body slot, where the ten-argument
        // overload puts isFirstScore. The remaining Body slots and venderPin are set to "".
        TcpUpChatVenderInfo.Body body = new TcpUpChatVenderInfo.Body(customerExtend, context, "", "", "", "");
        return new TcpUpChatVenderInfo(creatMsgId(), type, token, "", body, app);
    }

    public static String toJson(Object obj) {
        // A null argument yields null without calling the serializer. Serialising uses JsonUtils,
        // while toSocketUpMessage and toSocketDownMessage parse with GsonFactory.
        if (obj != null) {
            return JsonUtils.getInstance().toJson(obj);
        }
        return null;
    }

    /**
     * 把json字符串转化为BaseMessage(确保服务端返回的数据一定是baseMessage类型才调该方法，否则得改下面的类型)
     *
     * @param jsonString
     * @return 不合法的json串，则返回null
     */
    public static BaseMessage toSocketMessage(String jsonString) {
        // A null or empty input skips parsing and returns null. Unlike toSocketDownMessage, an
        // unmapped type keeps the generic BaseMessage, and exceptions are caught here instead of
        // thrown.
        BaseMessage bsMsg = null;
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                //service返回的都封装成BaseMessage
                bsMsg = JsonUtils.getInstance().fromJson(jsonString, BaseMessage.class);
                //按消息类型重新解析为具体的消息类
                Class<?> clazz = MessageType.msgDownTypeClsMap.get(bsMsg.type);
                if (null != clazz) {
                    // If this second parse throws, the catch leaves bsMsg holding the generic
                    // first-pass result, and that is returned. If the first parse gives null,
                    // reading its type throws, and the method returns null.
                    bsMsg = (BaseMessage) JsonUtils.getInstance().fromJson(jsonString, clazz);
                }
            }
        } catch (Exception e) {
            // The full JSON text is written to the error log along with the exception.
            LogUtils.e("TAG", "toSocketMessage.jsonString=" + jsonString + "  #  Exception:" + e.toString());
            e.printStackTrace();
        }
        return bsMsg;
    }


    /**
     * 创建群聊上行消息
     *
     * @param otherInfo 接收方的信息
     * @param content   消息正文
     * @param gid       群id
     * @param gType     消息内容类型
     * @param url       图片全路径
     * @param thumbnail 缩略图
     * @param width
     * @param height
     * @param users     被@的群成员
     * @return
     */
    public static BaseMessage createGroupTcpUpChatMsg(UserInfo otherInfo, String content, String gid,
                                                      String gType, String url,
                                                      String thumbnail, int width, int height, List<GroupMembers.ChatUsersBean> users) {
        // Yields null for a null or empty users list, which the check below treats the same as no
        // mentions.
        List<GroupAtUserInfo> atUserInfoList = createSend2ServerAtUsersList(users);
        GroupTcpChatMessageBody chatMessageBody;
        // Both branches set the same fields; only this one adds atUsers. setAtUsers is therefore
        // never called with an empty list.
        if (atUserInfoList != null && !atUserInfoList.isEmpty()) {
            //@群成员的操作
            GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder builder = new GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder();
            builder.setUrl(url)
                    .setThumbnail(thumbnail)
                    .setWidth(width)
                    .setHeight(height)
                    .setContent(content)
                    .setType(gType)
                    .setAtUsers(atUserInfoList);
            chatMessageBody = builder.build();
        } else {
            GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder builder = new GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder();
            builder.setUrl(url)
                    .setThumbnail(thumbnail)
                    .setWidth(width)
                    .setHeight(height)
                    .setContent(content)
                    .setType(gType);

            chatMessageBody = builder.build();
        }
        // The sender nickname is looked up in the member cache by the caller's own pin alone, not
        // by gid, so MyInfo.mMy must be set. An empty nick falls back to a string resource. With
        // no cache entry, param is left unset.
        GroupMembers.ChatUsersBean bean = GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin);
        if (bean != null) {
            GroupTcpChatMessageBody.ExtendSendInfo sendInfo = new GroupTcpChatMessageBody.ExtendSendInfo();
            if (!TextUtils.isEmpty(bean.nick)) {
                sendInfo.senderNickName = bean.nick;
            } else {
                sendInfo.senderNickName = App.getAppContext().getResources().getString(R.string.group_replace_nickname);
            }
            chatMessageBody.param = sendInfo;
        }
        GroupTcpUpAsk.GroupTcpUpAskBuilder groupTcpUpAskBuilder = new GroupTcpUpAsk.GroupTcpUpAskBuilder();
        // The pin and aid of the passed UserInfo become the envelope's from and aid. The timestamp
        // is server time from DateUtils, mid is 0, and lang, msgType and version "4.3" are fixed.
        return groupTcpUpAskBuilder.setFrom(otherInfo.pin)
                .setAid(otherInfo.aid)
                .setGid(gid)
                .setId(creatMsgId())
                .setTimestamp(DateUtils.getServerTimeLong())
                .setBody(chatMessageBody)
                .setLang("zh_CN")
                .setMid(0)
                .setMsgType("chat_message")
                .setVer("4.3")
                .build();
    }

    /**
     * Converts the selected group members into the @-mention entries sent to the server.
     */
    private static List<GroupAtUserInfo> createSend2ServerAtUsersList(List<GroupMembers.ChatUsersBean> users) {
        List<GroupAtUserInfo> result = null;
        if (users != null && !users.isEmpty()) {
            result = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                GroupMembers.ChatUsersBean bean = users.get(i);
                GroupAtUserInfo userInfo = new GroupAtUserInfo();
                // Every mention is tagged with app "im.customer" and copies the member's nick and
                // pin. Order and duplicates follow the input list.
                userInfo.app = "im.customer";
                userInfo.nickname = bean.nick;
                userInfo.pin = bean.pin;
                result.add(userInfo);
            }
        }
        return result;
    }

    public static BaseMessage createGroupGetTcpUpChatMsg(UserInfo userInfo, List<String> groupIds, String gid) {
        GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder builder = new GroupTcpChatMessageBody.GroupTcpChatMessageBodyBuilder();
        // The body carries only the type "3" and the gids list; there is no content, url or size.
        builder.setType("3").setGids(groupIds);

        GroupTcpChatMessageBody chatMessageBody = builder.build();
        GroupTcpUpAsk.GroupTcpUpAskBuilder groupTcpUpAskBuilder = new GroupTcpUpAsk.GroupTcpUpAskBuilder();
        // Same envelope as createGroupTcpUpChatMsg, including server time, mid 0 and version
        // "4.3", but with msgType "group_get".
        return groupTcpUpAskBuilder.setFrom(userInfo.pin)
                .setAid(userInfo.aid)
                .setGid(gid)
                .setId(creatMsgId())
                .setTimestamp(DateUtils.getServerTimeLong())
                .setBody(chatMessageBody)
                .setLang("zh_CN")
                .setMid(0)
                .setMsgType("group_get")
                .setVer("4.3")
                .build();
    }

    public static BaseMessage createGroupPull2RefreshChatMsg(String startMid,
                                                             String gid,
                                                             int count,
                                                             UserInfo userInfo) {
        //构建Pull To Refresh body
        GroupPull2RefreshBody.GroupPull2RefreshBodyBuilder builder = new GroupPull2RefreshBody.GroupPull2RefreshBodyBuilder();
        // count is turned into text, so 20 becomes "20". The gid fills both gid and sessionId,
        // clientMids and venderId are null, and the uid is built from "im.customer" and the
        // caller's pin.
        builder.setClientMids(null)
                .setCount(String.valueOf(count))
                .setGid(gid)
                .setSessionId(gid)
                .setSessionGroup("1")   //群聊会话固定填写1
                .setStartMid(startMid)
                .setVenderId(null)
                .setUid("im.customer", userInfo.pin);
        GroupPull2RefreshBody body = builder.build();

        //构建pull to refresh message
        GroupPull2RefreshAsk.GroupPull2RefreshAskBuilder askBuilder = new GroupPull2RefreshAsk.GroupPull2RefreshAskBuilder();
        // The ask's type is "pull", and the whole UserInfo is handed to the builder rather than
        // separate pin and aid. Like the other group requests it uses server time and mid 0.
        askBuilder.setBody(body)
                .setUserInfo(userInfo)
                .setType("pull")
                .setGid(gid)
                .setId(creatMsgId())
                .setTimestamp(DateUtils.getServerTimeLong())
                .setLang("zh_CN")
                .setMid(0);

        return askBuilder.build();
    }

    /**
     * 消息是否已读(消息已读未读状态同步协议)
     *
     * @param userInfo
     * @param ids        list of mid
     * @param toAppValue to app value
     * @return
     */
    public static BaseMessage createGetReadStatusMsg(UserInfo userInfo, List<String> ids, String toAppValue) {
        // Only ids is set on an otherwise default body. It is the caller's own list object, so
        // changes made to it before serialisation show up in the request.
        TcpChatMessageBody body = new TcpChatMessageBody();
        body.ids = ids;
        ChatGetReadStatusAsk.ChatGetReadStatusAskBuilder builder = new ChatGetReadStatusAsk.ChatGetReadStatusAskBuilder();
        builder.setBody(body)
                .setUserInfo(userInfo)
                .setType("pull_msg_read")
                .setId(creatMsgId())
                .setTimestamp(DateUtils.getServerTimeLong())
                .setLang("zh_CN")
                .setMid(0)
                .setToAppId(toAppValue);

        return builder.build();
    }

    /**
     * 撤回消息
     *
     * @param tokenId
     * @param type
     * @param from
     * @param msgId
     * @return
     */
    public static BaseMessage createRevokeMsg(String tokenId, String type, String from, String msgId) {
        // The body names the target by tokenId and msgId. The revoke request itself gets a fresh
        // id, distinct from the msgId being revoked.
        TcpChatMessageBody body = new TcpChatMessageBody(tokenId, msgId);
        return new ChatRevoteMsgAsk(
                creatMsgId(),
                type,
                from,
                body
        );
    }

    /**
     * 创建消息已读回执
     *
     * @param type
     * @param from
     * @param toAppValue
     * @param readBody
     * @return
     */
    public static BaseMessage createMessageReadReceipt(String type, String from, String toAppValue, TcpUpSendReadState.BodyRead readBody) {
        // A single receipt is wrapped in a one-element list because the TcpUpSendReadState
        // constructor takes a list.
        ArrayList<TcpUpSendReadState.BodyRead> bodyReadList = new ArrayList<>();
        bodyReadList.add(readBody);

        return new TcpUpSendReadState(creatMsgId(), type, from, toAppValue, bodyReadList);
    }
}
