/*
 * Routes each downstream message by its type string, first cancelling pending timeouts and
 * confirming server-numbered messages. It then stores state changes through DaoMsg, DaoMsgList and
 * GroupDaoMsg, and passes the packet either to the core model's incoming-message queue or to the
 * UI through CoreModelTimline.sendPacket2UI. processPacket is the single entry point. Group system
 * types go to handleGroupSystemMsg, which may send a group-info request upstream and stores each
 * change through saveGroupSystemAndSend2Ui. Types no branch matches go to preprocessMessage, whose
 * boolean result decides whether the UI is told. Many branches cast mCoreModel to
 * CoreModelTimline, so the model given to the constructor must be that type for those paths.
 */
package jd.cdyjy.jimcore.tcp;

import android.text.TextUtils;

import com.weltetia.common.runTimeConfig.ConfigUtil;

import java.util.ArrayList;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.msgcenter.GroupChatInfo;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownActivityNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatError;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSendMessageReadAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSmartSessionLog;
import jd.cdyjy.jimcore.tools.DDMtaUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

/**
 * 收到即时通信反馈信息之后的统一处理类
 *
 */
public class ReceivedProcessor {

    /**
     * Log tag used by most log lines in this class.
     */
    private static final String TAG = ReceivedProcessor.class.getSimpleName();

    /**
     * Core model set once at construction; it provides timeout removal, the incoming-message queue
     * and, after a cast, UI delivery.
     */
    private final AbstractCoreModel mCoreModel;

    /**
     * Only stores the model; nothing is processed until processPacket is called.
     */
    public ReceivedProcessor(AbstractCoreModel coreModel) {
        LogUtils.d(TAG, "  ReceivedProcessor >>><<< ");
        mCoreModel = coreModel;
    }

    /**
     * New chat content goes to the model's incoming queue keyed by its type rather than straight
     * to sendPacket2UI; this is the path for newly received messages.
     */
    private void process_chat_message(String type, Packet msg) {
        LogUtils.d(TAG, "process_chat_message: >>><<< , msg:"+msg);
        mCoreModel.putIncomeMsg(type, msg);
    }

    /**
     * Steps run in a fixed order: cancel timeouts, confirm, then dispatch on type. So even a
     * packet that is later dropped, such as a duplicate or a group message with the switch off,
     * still cancels its timer and is confirmed. Types that no branch matches go through
     * preprocessMessage, and reach the UI only when it returns true; a revoke_message that is a
     * TcpDownAnswer is also sent to notifications.
     */
    public void processPacket(BaseMessage message) {
        LogUtils.d("lzy", "processPacket orginalMsg: " +
                message.type + "....mid:" + message.mid);
        LogUtils.d(TAG, "processPacket: >>>, packet:"+message);
        // Everything below depends on a non-null message; a null one is ignored.
        if (message != null) {
            //移除消息
            mCoreModel.removeTimeoutHandleMessage(message.id);
            // Only a positive mid is confirmed back to the server; mid 0 or -1 sends no
            // confirmation.
            if (0 < message.mid) {//服务器确认消息
                ServiceManager.getInstance().sendPacket(MessageFactory.creatConfirmMsg(message));
            }

            //upid 不为空时一并移除其超时处理
            final String idTemp = message.upid;
            // An empty or null upid skips this second cancel.
            if (!TextUtils.isEmpty(idTemp)) {
                LogUtils.d(TAG, "processPacket  >>><<< upid:"+idTemp);
                mCoreModel.removeTimeoutHandleMessage(idTemp);
            }

            // Records the server login time, the local login time and their difference. Example:
            // server timestamp 1000 and local time 1250 give an offset of 250. currentTimeMillis
            // is read twice, so the client time and the offset can differ by a few milliseconds.
            if ("auth_result".equals(message.type)) {
                LogUtils.d(TAG, "processPacket  >>><<< : MESSAGE_DOWN_AUTH event :" + message.type);
                ConstICS.DOWN_AUTH_SERVER_LOGIN_TIME = message.timestamp;
                ConstICS.DOWN_AUTH_CLIENT_LOGIN_TIME = System.currentTimeMillis();
                ConstICS.DOWN_AUTH_SERVER_TIME_OFFSET = System.currentTimeMillis() - message.timestamp;
                ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
            } else if (message.type.equals("chat_message"
            ) || message.type.equals("jimi_message")) {
                // Both chat types share this branch; message.type is dereferenced directly here,
                // unlike the auth check above.
                LogUtils.d(TAG, "processPacket  >>><<< : chat_message or jimi_message event :"+message.type);
                // Only TcpDownAnswer instances get group and sys-reply handling; other classes
                // carrying these types fall straight to the duplicate check below.
                if (message instanceof TcpDownAnswer) {
                    final TcpDownAnswer answer = (TcpDownAnswer) message;
                    String groupId = message.gid;
                    // Any packet with a group id ends in the return below, even when the group
                    // switch is off. In that case the packet is neither stored nor queued.
                    if (!TextUtils.isEmpty(groupId)) {

                            // The preference defaults to "1", so group handling is on when nothing
                            // has been stored.
                            String msgTypeSwitch = ConfigUtil.getStringFromPreference("icssdk_groupchat_switch","1");
                            if (TextUtils.equals(msgTypeSwitch,"1")){
                                // The message is saved only if its id is not already in that
                                // group's store. The save is followed by excuteSaveAndUpdateAction
                                // on the same instance, the pairing used after every GroupDaoMsg
                                // change in this class, and only then is the packet queued.
                                if( !GroupDaoMsg.getIstance(groupId).isRepeatedMsg(((TcpDownAnswer) message).id))
                                {//判断是否重复, 保存明细之前先保存最后一条消息
                                    GroupDaoMsg.getIstance(groupId).saveReceivePacketFromBackGroundThread(message);
                                    GroupDaoMsg.getIstance(groupId).excuteSaveAndUpdateAction();
                                    //xmpp通知通道
                                    process_chat_message(message.type, message);
                                }
                            }
                            return;

                    }
                    //统计接收下行聊天消息的耗时时间
                    if (message != null) {
                        // Reports receive timing for single-chat messages; offline == 1 is
                        // reported as "2" and any other value as "1".
                        DDMtaUtils.sendPerformanceData(App.getAppContext(), false, ((TcpDownAnswer) message).id, "",
                                message.from, message.to, "clientRecChatMsg",
                                ReceivedProcessor.class,
                                ((TcpDownAnswer) message).body == null ? null : ((TcpDownAnswer) message).body.chatinfo,
                                message.offline == 1 ? "2" : "1",
                                null);
                    }
                    //接收到服务器吧返信息之后的(发送聊天消息之后)消息反馈到xmpp协议聊天通道统一对外发送
                    if (!TextUtils.isEmpty(idTemp) && answer.body != null
                            && "sys".equals(answer.body.type)) {//用户分发之后的系统回复
                        // A sys-type body with an upid is a server reply to a sent message. Its
                        // raw packet JSON is re-parsed as a chat_message_result so the same fields
                        // as the dedicated branch can be read.
                        TcpDownChatMessageResult packetResult = null;
                        try {
                            // If parsing throws, or returns null so that setting type throws, the
                            // exception is caught and packetResult stays null. The state updates
                            // are then skipped, but the UI is still told.
                            packetResult = GsonFactory.getInstance().formJson(
                                    answer.packet, TcpDownChatMessageResult.class);
                            packetResult.type = "chat_message_result";
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        // A mid of -1 means the server sent none; otherwise the locally stored row
                        // keyed by upid gets the server mid.
                        if (message.mid != -1) {//避免有时会出现服务器不返回mid
                            try {
                                DaoMsg.updateMid(MyInfo.mMy.pin, idTemp, message.mid);
                            } catch (Exception e) {
                                LogUtils.e("onHandlePacket--->", "synchronize  mid exception---" + e.toString());
                            }
                        }

                        if (packetResult != null && packetResult.body != null) {
                            // The vendor id comes from the body first, then from body.chatinfo
                            // when the body value is empty.
                            String venderId = packetResult.body.venderId;
                            if(TextUtils.isEmpty(venderId) && packetResult.body.chatinfo != null){
                                venderId = packetResult.body.chatinfo.venderId;
                            }
                            //接收红包消息的交易消息和去接收悬浮框;
                            if (MessageCenterConvertUtils.isReceiveRedPacketSystemMessage(packetResult)) {
                                process_chat_message(message.type, message);
                                return;
                            } else {
                                // Code 191 marks both the stored message and the session-list row
                                // as failed; any other code marks them as sent. Example: code 185
                                // marks them sent and also reaches the read update below.
                                if (packetResult.body.code == 191) {//发送失败
                                    DaoMsg.updateState(MyInfo.mMy.pin, idTemp,
                                            EnumMessageSendStatus.MSG_FAILED.value());
                                    // Without a vendor id only the message row is updated; the
                                    // session list is left as is.
                                    if (!TextUtils.isEmpty(venderId)) {
                                        DaoMsgList.updateState(MyInfo.mMy.pin, venderId,
                                                EnumMessageSendStatus.MSG_FAILED.value());
                                    }
                                } else {//发送成功
                                    DaoMsg.updateState(MyInfo.mMy.pin, idTemp,
                                            EnumMessageSendStatus.MSG_SUCCESS.value());
                                    if (!TextUtils.isEmpty(venderId)) {
                                        DaoMsgList.updateState(MyInfo.mMy.pin, venderId,
                                                EnumMessageSendStatus.MSG_SUCCESS.value());
                                    }
                                }
                                // 显示上次回话超限，升级为已读状态
                                if (packetResult.body.code == 179 ||
                                        packetResult.body.code == 185 ||
                                        packetResult.body.code == 186) {
                                    // Uses the same upid key as the state update above.
                                    DaoMsg.update_read_ack(MyInfo.mMy.pin, idTemp,
                                            EnumReadAck.READ.value());
                                }
                            }
                        }

                        //交由UI层处理此结果
                        ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                        // Returning here keeps the reply from also passing the duplicate check and
                        // entering the incoming queue as a new message.
                        return;
                    }
                }

                // Messages whose id is already stored are dropped here without reaching the queue;
                // they were still confirmed above.
                if (!DaoMsg.isRepeatedMsg(message.id)) {//判断是否重复, 保存明细之前先保存最后一条消息
                    //其它下行消息推送
                    process_chat_message(message.type, message);
                }
            } else if (message.type.equals("smart_session_log")) {
                // Session-log items are written into the session list one by one, and the whole
                // packet is then sent to the UI.
                LogUtils.d(TAG, "processPacket  >>><<< : MESSAGE_SMART_SESSION_LOG event :"+message.type);
                if (message instanceof TcpDownSmartSessionLog) {
                    TcpDownSmartSessionLog sessionLog = (TcpDownSmartSessionLog) message;
                    // An empty or missing body skips the loop, but the packet is still sent to the
                    // UI.
                    if (sessionLog != null && sessionLog.body != null && sessionLog.body.size() > 0) {
                        for (TcpDownSmartSessionLog.Item item : sessionLog.body) {
                            final MsgList msgList = ProtocolConvertBeanUtils.convertSessionLogItem2MsgList(item);
                            if (msgList != null) {
                                // Looks up the existing session row for this vendor under the
                                // current user's pin.
                                MsgList savedMsgList = DaoMsgList.findByVenderIdIgnoreShow2(MyInfo.mMy.pin,msgList.venderId);
                                if (savedMsgList != null) {
                                    // When the stored row is at least as new, the converted row's
                                    // time is zeroed and its content emptied before saving.
                                    // Example: item time 500 against stored 800 is blanked, while
                                    // 900 against 800 is kept as converted.
                                    if (item.time <= savedMsgList.message_datetime) {
                                        msgList.message_datetime = 0;
                                        msgList.content = "";
                                    }
                                }
                                // Items that fail to convert to a MsgList are skipped; all others
                                // are saved.
                                DaoMsgList.save2(MyInfo.mMy.pin,msgList);
                            }
                        }
                    }
                    //交由UI层处理此结果
                    ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                }
            } else if ("get_chat_info".equals(message.type)) {
                // Sets the vendor's session type from the reply. CHAT is used only on an exact
                // match; any other non-empty value becomes JIMI.
                LogUtils.d(TAG, "processPacket  >>><<< : MESSAGE_DOWN_GET_CHAT_INFO event :"+message.type);
                if (message instanceof TcpDownGetChatInfo) {
                    TcpDownGetChatInfo info = (TcpDownGetChatInfo) message;
                    // An empty sessionType leaves the stored type unchanged, but the packet is
                    // still sent to the UI.
                    if (info.body != null && !TextUtils.isEmpty(info.body.sessionType)) {
                        if (info.body.sessionType.equals(EnumSessionType.CHAT.value())) {
                            // The vendor id is read from body.cache.vender.id.
                            DaoMsgList.updateSessionType(MyInfo.mMy.pin,((TcpDownGetChatInfo) message).body.cache.vender.id, EnumSessionType.CHAT.value());
                        } else {
                            DaoMsgList.updateSessionType(MyInfo.mMy.pin,((TcpDownGetChatInfo) message).body.cache.vender.id, EnumSessionType.JIMI.value());
                        }
                    }
                    //交由UI层处理此结果
                    ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                }
            } else if (message.type.equals("group_admin_set")
                    || message.type.equals("group_delete")
                    || message.type.equals("group_member_delete")
                    || message.type.equals("group_member_in")
                    || message.type.equals("group_set")
                    || message.type.equals("group_out")) {

                // Group system types are handled only when the switch is "1" and the packet is a
                // GroupSystemDownMsg; otherwise they are dropped.
                String msgTypeSwitch = ConfigUtil.getStringFromPreference("icssdk_groupchat_switch","1");
                if (TextUtils.equals(msgTypeSwitch,"1") && message instanceof GroupSystemDownMsg){
                    handleGroupSystemMsg(message);
                }

            } else if (message.type.equals("group_get_result")) {
                // Only the first group in the result is used.
                String msgTypeSwitch = ConfigUtil.getStringFromPreference("icssdk_groupchat_switch","1");
                if (TextUtils.equals(msgTypeSwitch,"1")){
                    // The cached group entry, if one exists, takes the new avatar and name.
                    GroupChatInfo groupChatInfo = GroupInfo.cacheGroupInfo.get(((GroupSystemDownMsg) message).body.groups.get(0).gid);
                    if (groupChatInfo != null){
                        groupChatInfo.avatar = ((GroupSystemDownMsg) message).body.groups.get(0).avatar;
                        groupChatInfo.name = ((GroupSystemDownMsg) message).body.groups.get(0).name;
                    }

                    // The group count and name statics, and the UI, are updated only when the
                    // result is for the group held in GroupInfo.gid; otherwise only the cache
                    // above changes.
                    if( TextUtils.equals(((GroupSystemDownMsg) message).body.groups.get(0).gid,GroupInfo.gid)) {

                        GroupSystemDownMsg.Body bodyTemp = ((GroupSystemDownMsg) message).body.groups.get(0);

                        // rosterSize becomes the member count shown for the current group.
                        GroupInfo.groupMemberCount = bodyTemp.rosterSize;
                        GroupInfo.groupName = bodyTemp.name;

                        //交由UI层处理此结果
                        ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                    }



                }
            }else if (message.type.equals("activity_notice")) {
                // Logged at error level, then sent to the UI only if the packet is a
                // TcpDownActivityNotice.
                LogUtils.e(TAG, "activity_notice:" + message.toString());
                if (message instanceof TcpDownActivityNotice) {
                    //交由UI层处理此结果
                    ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                }
            } else {
                //1. 先对消息进行预处理, 数据持久化与页面刷新相关内容
                if (preprocessMessage(message)){
                    //2. 消息二次处理, 对UI刷新等进行处理
                    ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
                    // 如果是撤回的对象则，推送到聊天界面
                    if (message.type.equals("revoke_message") &&
                            message instanceof TcpDownAnswer) {
                        ((CoreModelTimline) mCoreModel).sendToNotification((TcpDownAnswer)message,false);
                    }
                }
            }
        }
    }

    /**
     * 处理群系统消息
     * @param message
     */
    private void handleGroupSystemMsg(BaseMessage message) {
        //如果系统群消息为退群、删人、加人，重新拉取当前群信息
        if (message.type.equals("group_out")||message.type.equals("group_member_delete")||message.type.equals("group_member_in")){
            // A refetch is sent when either body.gid or body.group.gid matches the current group.
            // The id sent is body.gid, or body.group.gid when body.gid is empty.
            if (TextUtils.equals(((GroupSystemDownMsg) message).body.gid,GroupInfo.gid)||TextUtils.equals(((GroupSystemDownMsg) message).body.group.gid,GroupInfo.gid)){
                String gid = "";
                if (TextUtils.isEmpty(((GroupSystemDownMsg) message).body.gid)){
                    gid = ((GroupSystemDownMsg) message).body.group.gid;
                }else {
                    gid = ((GroupSystemDownMsg) message).body.gid;
                }
                sendGetGroupInfoPacket(gid);
            }

            // A group_out is only refetched, never stored or sent to the UI from here.
            if (message.type.equals("group_out")){
                return;
            }
        }

        //如果群系统消息为资料、公告类的变更，统一重新拉取群信息
        if (message.type.equals("group_set")){

            // modifyFiled is parsed as a decimal string into a bit mask. Bit 0x1 or 0x10 sends a
            // refetch. Of the bits checked here, only 0x1, 0x10, 0x80 and 0x200 go on past the
            // early return. Example: "129" (0x81) triggers a refetch and is stored; "4" ends here
            // with nothing stored.
            Integer maskModifyTemps = Integer.valueOf(((GroupSystemDownMsg) message).body.modifyFiled);
            if ((maskModifyTemps & 0x00000010) == 0x00000010 ||
                    (maskModifyTemps & 0x00000001) == 0x00000001) {
                // Refetches with body.gid only, unlike the member branch above, which can fall
                // back to body.group.gid.
                sendGetGroupInfoPacket(((GroupSystemDownMsg) message).body.gid);
            }

            //不含以下四种修改时不存数据库
            if ((maskModifyTemps & 0x00000001) != 0x00000001 &&
                    (maskModifyTemps & 0x00000010) != 0x00000010 &&
                    (maskModifyTemps & 0x00000080) != 0x00000080 &&
                    (maskModifyTemps & 0x00000200) != 0x00000200) {
                // None of the four stored bits is set, so nothing is saved and the UI is not told.
                return;
            }
        }


        // A member delete is stored at most once, and only when the current user sent it or is
        // among the removed members; break stops further saves. Otherwise nothing is stored, and
        // the method returns either way.
        if(((GroupSystemDownMsg) message).type.equals("group_member_delete")) {
            for(int i=0;i<((GroupSystemDownMsg) message).body.members.size();i++){
                GroupSystemDownMsg.GroupSetInvitees invitees = ((GroupSystemDownMsg) message).body.members.get(i);
                // Comparing the sender pin is the same on every pass, so a matching sender saves
                // on the first member.
                if(TextUtils.equals(message.from.pin,MyInfo.mMy.pin)||TextUtils.equals(invitees.pin,MyInfo.mMy.pin)){
                    saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.gid, (GroupSystemDownMsg) message,"","");
                    break;
                }
            }
            return;
        }

        if (message.type.equals("group_set")) {
            // The original string is kept so it can be restored after each single-bit save.
            String modifyFiledOld = ((GroupSystemDownMsg) message).body.modifyFiled;
            // Each set bit becomes its own stored record, with modifyFiled set for that save to
            // the bit's decimal value. Example: "145" (0x91) produces three saves with "1", "16"
            // and "128".
            Integer maskModifyTemp = Integer.valueOf(((GroupSystemDownMsg) message).body.modifyFiled);
            //判断是否改名;
            if( (maskModifyTemp & 0x00000001)  == 0x00000001) {
                ((GroupSystemDownMsg) message).body.modifyFiled = "1";
                // Passes the body's name and avatar; saveGroupSystemMsg2MsgListDB applies them to
                // the session row only when both are non-empty.
                saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.gid, (GroupSystemDownMsg) message,
                        ((GroupSystemDownMsg) message).body.name,
                        ((GroupSystemDownMsg) message).body.avatar);
                ((GroupSystemDownMsg) message).body.modifyFiled= modifyFiledOld;
            }
            // Same single-bit save for 0x10, written as "16".
            if( (maskModifyTemp & 0x00000010) == 0x00000010) {
                ((GroupSystemDownMsg) message).body.modifyFiled = "16";
                saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.gid, (GroupSystemDownMsg) message,
                        ((GroupSystemDownMsg) message).body.name,
                        ((GroupSystemDownMsg) message).body.avatar);
                ((GroupSystemDownMsg) message).body.modifyFiled= modifyFiledOld;
            }
            // Same single-bit save for 0x80, written as "128".
            if( (maskModifyTemp & 0x00000080) == 0x00000080) {
                ((GroupSystemDownMsg) message).body.modifyFiled = "128";
                saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.gid, (GroupSystemDownMsg) message,
                        ((GroupSystemDownMsg) message).body.name,
                        ((GroupSystemDownMsg) message).body.avatar);
                ((GroupSystemDownMsg) message).body.modifyFiled= modifyFiledOld;
            }
            // Bit 0x200 stores no message record. It updates the session row's name and avatar
            // directly and sends the message to the UI with its full modifyFiled.
            if( (maskModifyTemp & 0x00000200) == 0x00000200) {
                DaoMsgList.groupUpdateGroupNameAndAvatar(MyInfo.mMy.pin, ((GroupSystemDownMsg) message).body.name, ((GroupSystemDownMsg) message).body.avatar, ((GroupSystemDownMsg) message).body.gid);
                //交由UI层处理此结果
                ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
            }
        } else if (TextUtils.equals(((GroupSystemDownMsg) message).type, "group_admin_set") &&
                TextUtils.equals(((GroupSystemDownMsg) message).body.action, "DELETE_ADMIN")) {
            // 删除管理员不做处理
        } else {
            // group_member_in takes its id from body.group.gid. group_delete, group_admin_set
            // other than DELETE_ADMIN, and a group_set that reaches here use body.gid; all of
            // these pass empty names, so the session row keeps its name and avatar.
            if (((GroupSystemDownMsg) message).type.equals("group_member_in")) {
                saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.group.gid, (GroupSystemDownMsg) message,"","");
            } else {
                saveGroupSystemAndSend2Ui(((GroupSystemDownMsg) message).body.gid, (GroupSystemDownMsg) message,"","");
            }
        }
    }

    /**
     * 先保存明细，后保存msglist
     * @param group_gid 群ID
     * @param message 群系统消息
     * @param group_chat_groupname 与 group_chat_groupAvatar 均不为空时，会更新数据库中的群名与头像
     * @param group_chat_groupAvatar
     */
    private void saveGroupSystemAndSend2Ui(String group_gid, GroupSystemDownMsg message, String group_chat_groupname, String group_chat_groupAvatar) {
        // The message record is saved and flushed before the session list and the UI are touched.
        GroupDaoMsg.getIstance(group_gid).saveReceivePacketFromBackGroundThread(message);
        GroupDaoMsg.getIstance(group_gid).excuteSaveAndUpdateAction();

        // Runs after the record save so the session list follows it; the UI is told afterward
        // whatever this step stores.
        saveGroupSystemMsg2MsgListDB(message, group_gid, group_chat_groupname,group_chat_groupAvatar);
        //交由UI层处理此结果
        ((CoreModelTimline) mCoreModel).sendPacket2UI(message);
    }

    /**
     * Keeps one session-list row per group, updated only by newer system messages.
     */
    private void saveGroupSystemMsg2MsgListDB(GroupSystemDownMsg message, String group_gid, String group_chat_groupname, String group_chat_groupAvatar) {
        // If conversion gives null, nothing is written to the session list; the caller has already
        // saved the record and still tells the UI.
        final MsgList msgList = ProtocolConvertBeanUtils.groupConvertTcpDownPacket2MsgList(message);
        if (msgList != null) {

            // The existing row is looked up by group id under the current user's pin.
            MsgList savedMsgList = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin, group_gid);
            if (savedMsgList != null) {
                //此系统消息较新时才更新
                if (message.timestamp > savedMsgList.message_datetime) {
                    // The row's content becomes the whole message serialized as JSON.
                    String content = GsonFactory.getInstance().toJson(message);
                    // Name and avatar are replaced only when both are non-empty; the empty strings
                    // that most callers pass leave them unchanged.
                    if (!(TextUtils.isEmpty(group_chat_groupname) || TextUtils.isEmpty(group_chat_groupAvatar))){
                        savedMsgList.group_chat_groupname = group_chat_groupname;
                        savedMsgList.group_chat_groupAvatar = group_chat_groupAvatar;
                    }
                    savedMsgList.message_datetime = message.timestamp;
                    savedMsgList.content = content;
                    // The read state comes from the freshly converted row, and the state is forced
                    // to sent.
                    savedMsgList.group_chat_readState = msgList.group_chat_readState;
                    savedMsgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    LogUtils.d("lzy", "processIncomeMsg: >>>>>>>>>>"+savedMsgList.toString());
                    DaoMsgList.groupUpdateContent(MyInfo.mMy.pin, savedMsgList);
                }
            } else {
                LogUtils.d("lzy", "processIncomeMsg: >>>>>>>>>>"+msgList.toString());
                // With no row yet for this group, the converted row is saved as new.
                DaoMsgList.groupSave(MyInfo.mMy.pin, msgList);
            }
        } else {
            LogUtils.e(TAG,"ReceivedProcessor:processPacket: >>><<< chat_jimi or chat_message oonvert msglist is null !!");
        }
    }

    /**
     * 将获取群信息协议发送至服务端
     *
     * @param gid 群ID
     */
    private void sendGetGroupInfoPacket(String gid) {
        // The request carries a one-element id list plus the same id as a separate argument.
        ArrayList<String> gids = new ArrayList<>();
        gids.add(gid);
        BaseMessage tcpUpGetGroupInfo = MessageFactory.createGroupGetTcpUpChatMsg(MyInfo.mMy, gids, gid);
        LogUtils.d("lzy", "sendMsgToServer>>>>>>>>>>>>>>>>>>>>>>>>>>: " +
                GsonFactory.getInstance().toJson(tcpUpGetGroupInfo));
        // Sent through the shared ServiceManager; this method does not wait for any reply.
        ServiceManager.getInstance().sendPacket(tcpUpGetGroupInfo);
    }

    /**
     * 对消息进行预处理
     * @param packet
     * @return 是否还需交由UI层处理
     */
    private  boolean preprocessMessage(Packet packet){
        // Returns true unless a branch clears the flag. server_msg, client_heartbeat and a null
        // packet always return false. chat_transfer_notice can return either value, and every
        // other type returns true.
        LogUtils.d(TAG, "preprocessMessage: >>>");
        boolean isWillNotity = true;
        if (packet != null) {
            // The packet is cast without a type check, so the server_msg type must arrive as a
            // TcpDownChatError.
            if ("server_msg".equals(packet.type)) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_CHATERROR event :" + packet.type);
                final TcpDownChatError tcpDownChatError = (TcpDownChatError) packet;
                if (tcpDownChatError != null && tcpDownChatError.body != null) {
                    LogUtils.i(TAG, "preprocessMessage, ChatError: "+tcpDownChatError);
                    // For code 5 the send state is set to failed through the overload that takes
                    // no message id, and this branch sends the packet to the UI itself; so the
                    // caller gets false.
                    if (tcpDownChatError.body.code == 5) {
                        try {
                            DaoMsg.updateState(MyInfo.mMy.pin,  EnumMessageSendStatus.MSG_FAILED.value());
                        } catch (Exception e1) {
                            LogUtils.e(TAG, "preprocessMessage  >>><<< tcpDownChatError DaoMsg.updateState error "+e1.toString());
                        }

                        ((CoreModelTimline) mCoreModel).sendPacket2UI(packet);

                    }
                } else {
                    LogUtils.e(TAG, "preprocessMessage  >>><<< tcpDownChatError or tcpDownChatError.body is null");
                }
                isWillNotity = false;
            } else if ("failure".equals(packet.type)) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_FAILURE event :" + packet.type);
                final TcpDownFailure tcpDownFailure = (TcpDownFailure) packet;
                if (tcpDownFailure.body != null) {

                    if (!TextUtils.isEmpty(tcpDownFailure.body.code)) {
                        final String code = tcpDownFailure.body.code;

                        // 服务器错误:110, 服务器错误:111
                        if ("110".equals(code) || "111".equals(code)) {
                            // Falls back to the stored account when the in-memory user is null;
                            // with neither, no re-login happens.
                            UserInfo userInfo = MyInfo.mMy;
                            if (userInfo == null) {
                                userInfo = MyAccountInfo.get();
                            }
                            if (userInfo != null) {
                                // 服务器返错时重新登录
                                ServiceManager.getInstance().reLogin(userInfo.pin, "");
                            }

                            return isWillNotity;
                        } else if ("210010".equals(code)) {
                            // Code 210010 sets the limit flag and then continues to the
                            // chat-failure check.
                            ConstICS.isLimitChat = true;
                        }
                    }

                    // Only failures for chat or jimi messages mark a stored message as failed.
                    if (!TextUtils.isEmpty(tcpDownFailure.body.type)
                            && (tcpDownFailure.body.type.equals("jimi_message") ||
                            tcpDownFailure.body.type.equals("chat_message"))) {//聊天消息的判定

                        String gid = tcpDownFailure.gid;
                        // Single chats are keyed by the failure's id in DaoMsg; group chats are
                        // marked through that group's store and then flushed.
                        if (TextUtils.isEmpty(gid)){
                            String id = tcpDownFailure.id;
                            DaoMsg.updateState(MyInfo.mMy.pin,  id, EnumMessageSendStatus.MSG_FAILED.value());
                        }else {
                            GroupDaoMsg.getIstance(gid).updateSendFailStatusAccordingByMsgId(packet.id);
                            GroupDaoMsg.getIstance(gid).excuteSaveAndUpdateAction();
                        }
                    }
                }
            } else if ("client_heartbeat".equals(packet.type)) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_UP_HEARTBEAT event :" + packet.type);
                // Cancels the heartbeat timeout, which is registered under this fixed key rather
                // than the packet id.
                mCoreModel.removeTimeoutHandleMessage("C4A3E5E3-FBAD-4361-89E9-67E492921F74");
                // Records when the heartbeat ack arrived, then resets the heartbeat check, and
                // returns false.
                AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME = System.currentTimeMillis();
                //重置监测心跳请求标志位
                GlobalUtils.rememberHeartbeatAck();
                //心跳上行不需要处理
                isWillNotity = false;
            } else if (packet.type.equals("chat_invite_evaluate")) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_CHAT_INVITE_EVALUATE event :" + packet.type);
                // Handled entirely by the converter; the UI is still told.
                ProtocolConvertBeanUtils.handleTcpDownChatInviteEvaluate((BaseMessage) packet);
            } else if ("chat_transfer_notice".equals(packet.type)) {
                // Non-TcpDownChatTransferNotice packets keep the default true.
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_CHAT_TRANSFER_NOTICE event :" + packet.type);
                if (packet instanceof TcpDownChatTransferNotice) {
                    TcpDownChatTransferNotice tcpDownChatTransferNotice = (TcpDownChatTransferNotice) packet;
                    // 仅分配或超时转接(142)时交由UI层处理
                    isWillNotity = tcpDownChatTransferNotice.body == null || tcpDownChatTransferNotice.body.code == 142;
                }
            } else if ("chat_guide".equals(packet.type)) {//留言系统回复
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_CHAT_GUIDE event :" + packet.type);
                if (packet instanceof TcpDownChatGuide) {
                    // Cancels the timeout by packet id, then marks the stored message sent.
                    mCoreModel.removeTimeoutHandleMessage(packet.id);
                    TcpDownChatGuide tcpDownChatGuide = (TcpDownChatGuide) packet;
                    DaoMsg.updateState(MyInfo.mMy.pin,  tcpDownChatGuide.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                    // The session row is marked sent only when a vendor id is present.
                    if (tcpDownChatGuide.body != null && !TextUtils.isEmpty(tcpDownChatGuide.body.venderId)) {
                        DaoMsgList.updateState(MyInfo.mMy.pin, tcpDownChatGuide.body.venderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    }
                }
            } else if (packet.type.equals("chat_evaluate")) {//评价
                // Codes "1", "161", "162" and "163" delete the vendor's stored
                // chat_invite_evaluate messages; the UI is told in every case.
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_EVALUATE event :" + packet.type);
                if (packet instanceof TcpDownChatEvaluate) {
                    TcpDownChatEvaluate tcpDownChatEvaluate = (TcpDownChatEvaluate) packet;
                    if (tcpDownChatEvaluate != null && tcpDownChatEvaluate.body != null && !TextUtils.isEmpty(tcpDownChatEvaluate.body.venderId) &&
                            ("1".equals(tcpDownChatEvaluate.body.code) || "161".equals(tcpDownChatEvaluate.body.code) || "162".equals(tcpDownChatEvaluate.body.code) || "163".equals(tcpDownChatEvaluate.body.code))) {

                        DaoMsg.deleteMsgByType(MyInfo.mMy.pin,tcpDownChatEvaluate.body.venderId, "chat_invite_evaluate");
                    }
                }
            } else if (packet.type.equals("jimi_evaluate")) {// 小九客评价
                // Uses the same code set as chat_evaluate and deletes the same message type,
                // chat_invite_evaluate.
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_JIMI_EVALUATE event :" + packet.type);
                if (packet instanceof TcpDownJimiEvaluate) {
                    TcpDownJimiEvaluate tcpDownJimiEvaluate = (TcpDownJimiEvaluate) packet;
                    if (tcpDownJimiEvaluate != null && tcpDownJimiEvaluate.body != null && !TextUtils.isEmpty(tcpDownJimiEvaluate.body.venderId) &&
                            ("1".equals(tcpDownJimiEvaluate.body.code) || "161".equals(tcpDownJimiEvaluate.body.code) || "162".equals(tcpDownJimiEvaluate.body.code) || "163".equals(tcpDownJimiEvaluate.body.code))) {

                        DaoMsg.deleteMsgByType(MyInfo.mMy.pin, tcpDownJimiEvaluate.body.venderId, "chat_invite_evaluate");
                    }
                }
            } else if ("ack".equals(packet.type)) {
                // Acks with no body cancel nothing and change nothing, but still reach the UI.
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_ACK event :" + packet.type);
                if (packet instanceof TcpDownAck) {
                    TcpDownAck ack = (TcpDownAck) packet;
                    if (ack.body != null) {
                        mCoreModel.removeTimeoutHandleMessage(packet.id);
                        if ("jimi_message".equals(ack.body.type) ||
                                "chat_message".equals(ack.body.type)) {
                            ((TcpDownAck) packet).state = EnumMessageSendStatus.MSG_SUCCESS.value();
                            String gid = ack.gid;
                            // Single chats are marked sent by packet id.
                            if (TextUtils.isEmpty(gid)){
                                DaoMsg.updateState(MyInfo.mMy.pin,  packet.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                            }else {
                                // A group ack updates the stored message only when mid is
                                // positive, passing along the server mid and timestamp. With mid 0
                                // the group row is not changed.
                                if (0 < ack.mid) {
                                    GroupDaoMsg.getIstance(gid).updateSendSuccessStatusAccordingByMsgId(packet.id, ack.mid, ack.timestamp);
                                    GroupDaoMsg.getIstance(gid).excuteSaveAndUpdateAction();

                                }
                            }
                        }
                    }
                }
            }else if ("chat_message_result".equals(packet.type)) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_CHAT_MESSAGE_RESULT event :" + packet.type);
                // Cancels the timeout before the instance check, so any packet of this type clears
                // its timer.
                mCoreModel.removeTimeoutHandleMessage(packet.id);
                if (packet instanceof TcpDownChatMessageResult) {
                    final TcpDownChatMessageResult cmr = (TcpDownChatMessageResult) packet;
                    // A mid of -1 means the server sent none, so the stored mid is left alone.
                    if (cmr.mid != -1) {//避免有时会出现服务器不返回mid
                        try {
                            DaoMsg.updateMid(MyInfo.mMy.pin, packet.id, ((BaseMessage) packet).mid);
                        } catch (Exception e) {
                            LogUtils.e("onHandlePacket--->", "synchronize  mid exception---" + e.toString());
                        }
                    }

                    // A missing body returns true after the mid update, so the UI is still told.
                    if (cmr.body == null) {
                        return isWillNotity;
                    }

                    // Code 191 marks the message and the vendor's session row as failed; any other
                    // code marks both as sent. Unlike the sys-reply path, the session row is
                    // updated even with an empty vendor id.
                    if (cmr.body.code == 191) {//发送失败
                        DaoMsg.updateState(MyInfo.mMy.pin,  cmr.id, EnumMessageSendStatus.MSG_FAILED.value());
                        DaoMsgList.updateState(MyInfo.mMy.pin, cmr.body.venderId, EnumMessageSendStatus.MSG_FAILED.value());
                    } else {//发送成功
                        DaoMsg.updateState(MyInfo.mMy.pin,  cmr.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                        DaoMsgList.updateState(MyInfo.mMy.pin, cmr.body.venderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    }

                    // Code 183 switches the session type. A vendor id in data sets CHAT for that
                    // vendor; otherwise a url in data sets JIMI for the body's vendor. With
                    // neither, nothing changes.
                    if (cmr.body.code == 183 && cmr.body != null && cmr.body.data != null) {//切换jimi
                        if (!TextUtils.isEmpty(cmr.body.data.venderId)) {
                            DaoMsgList.updateSessionType(MyInfo.mMy.pin,cmr.body.data.venderId, EnumSessionType.CHAT.value());
                        } else if (!TextUtils.isEmpty(cmr.body.data.url)) {
                            DaoMsgList.updateSessionType(MyInfo.mMy.pin,cmr.body.venderId, EnumSessionType.JIMI.value());
                        }
                    }

                    // 显示上次回话超限，升级为已读状态
                    if (cmr.body.code == 179 ||
                            cmr.body.code == 185 || cmr.body.code == 186) {
                        // The read update uses upid when present, otherwise the packet's own id.
                        if(!TextUtils.isEmpty(cmr.upid)) {
                            DaoMsg.update_read_ack(MyInfo.mMy.pin, cmr.upid, EnumReadAck.READ.value());
                        } else{
                            DaoMsg.update_read_ack(MyInfo.mMy.pin, cmr.id, EnumReadAck.READ.value());
                        }
                    }

                }
            } else if (packet.type.equals("msg_read_ack")) {
                LogUtils.d(TAG, "preprocessMessage  >>><<< : MESSAGE_DOWN_READ_ACK event :" + packet.type);
                if (packet instanceof TcpDownSendMessageReadAck) {
                    TcpDownSendMessageReadAck tcpDownSendMessageReadAck = (TcpDownSendMessageReadAck) packet;
                    if (tcpDownSendMessageReadAck.body != null && !TextUtils.isEmpty(tcpDownSendMessageReadAck.body.id)) {
                        // Marks the message named in the body as read; an empty body id changes
                        // nothing.
                        DaoMsg.update_read_ack(MyInfo.mMy.pin, tcpDownSendMessageReadAck.body.id, EnumReadAck.READ.value());
                    }
                }
            }
        } else {
            // A null packet returns false, so the caller sends nothing to the UI.
            isWillNotity = false;
        }
        LogUtils.d(TAG, "preprocessMessage: <<<");
        return isWillNotity;
    }
}
