/*
 * Holds the string type codes for messages sent up to the TCP server and received down from it,
 * along with group-change flag bits and keys for local notifications. A static initializer fills
 * two lookup tables, msgUpTypeClsMap and msgDownTypeClsMap, and each maps a type code to the
 * BaseMessage subclass registered for it. Several codes are the same string in both directions
 * (check_aid, client_heartbeat, chat_message, chat_evaluate, jimi_evaluate, chat_vender_info,
 * event_message, revoke_message), so one string can resolve to two different classes depending on
 * which table is read. Codes that are in neither table, such as group_get, pull or
 * msg_receive_ack, give null from get.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import java.util.HashMap;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownActivityNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatError;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatVenderInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownCheckAid;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownEvent;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownHeartbeat;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSendMessageReadAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSmartSessionLog;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.ChatRevoteMsgAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAuth;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatVenderInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpCheckAid;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpHeartbeat;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpJimiEvaluate;

/**
 * Every member is static, so the class works as a namespace for the codes and as the owner of the
 * two shared tables.
 */
public class MessageType {
    public static final String MESSAGE_UP_AUTH = "auth";
    public static final String MESSAGE_UP_HEARTBEAT = "client_heartbeat";
    public static final String MESSAGE_UP_SEND_READ_STATE = "msg_read_ack"; // 客户端上报消息已读状态
    public static final String MESSAGE_UP_CHECK_AID = "check_aid";
    public static final String MESSAGE_UP_CHAT_VENDER_INFO = "chat_vender_info";
    public static final String MESSAGE_UP_CONFIRM = "msg_receive_ack";
    public static final String MESSAGE_UP_EVALUATE = "chat_evaluate";
    public static final String MESSAGE_UP_JIMI_EVALUATE = "jimi_evaluate";
    public static final String MESSAGE_UP_OFFINE = "out";
    public static final String MESSAGE_UP_PULL_MSG_READ = "pull_msg_read";// 拉新消息，用于实时更新本地的已读状态
    public static final String MESSAGE_UP_PULL_MSG_READ_RESULT = "pull_msg_read_result"; // 拉新消息结果，传输已读状态数据
    public static final String MESSAGE_UP_READ_ALL_ACK = "read_all_msg";// 一键全部已读
    public static final String MESSAGE_UP_READ_VENDER_MSG = "read_vender_msg";
    public static final String MESSAGE_UP_GET_CHAT_INFO = "get_chat_info";
    public static final String MESSAGE_UP_DELETE_SINGLE_MSG = "del_message";
    public static final String MESSAGE_UP_DELETE_ALL_MSG = "del_session";
    public static final String MESSAGE_DOWN_FAILURE = "failure";
    /**
     * Same string as the upstream code, so check_aid is a key in both tables and resolves to
     * TcpUpCheckAid or TcpDownCheckAid depending on which table is read.
     */
    public static final String MESSAGE_DOWN_CHECK_AID = MESSAGE_UP_CHECK_AID;
    public static final String MESSAGE_DOWN_AUTH = "auth_result";
    /**
     * Aliases the upstream heartbeat string, so client_heartbeat maps to TcpUpHeartbeat in the up
     * table and to TcpDownHeartbeat in the down table.
     */
    public static final String MESSAGE_DOWN_HEARTBEAT = MESSAGE_UP_HEARTBEAT;
    public static final String MESSAGE_DOWN_CHATERROR = "server_msg";
    public static final String MESSAGE_DOWN_SYSTEM_INFO = "sys_msg";
    /**
     * Equal to MESSAGE_UP_GET_CHAT_INFO, but only the down table registers it, so looking up
     * get_chat_info in the up table gives null.
     */
    public static final String MESSAGE_DOWN_GET_CHAT_INFO = "get_chat_info";
    /**
     * Used as a key in both tables: chat_message maps to TcpUpAsk going up and to TcpDownAnswer
     * coming down.
     */
    public static final String MESSAGE_CHAT = "chat_message";
    public static final String MESSAGE_JIMI = "jimi_message";
    public static final String MESSAGE_EVENT = "event_message";
    //业务消息
    public static final String MESSAGE_GROUP_GET = "group_get";
    public static final String MESSAGE_GROUP_GET_RESULT = "group_get_result";
    public static final String MESSAGE_GROUP_SET = "group_set";// 修改组
    public static final String MESSAGE_GROUP_MEMBER_IN = "group_member_in";// 组员新加入
    public static final String MESSAGE_GROUP_MEMBER_DELETE = "group_member_delete";// 踢出
    public static final String MESSAGE_GROUP_ADMIN_SET = "group_admin_set";// 修改管理员
    public static final String MESSAGE_GROUP_OUT = "group_out";// 退出群
    public static final String MESSAGE_GROUP_DELETE = "group_delete";// 删除群
    /**
     * The generic strings pull and pull_result are in neither table.
     */
    public static final String MESSAGE_GROUP_PULL_2_REFRESH = "pull";// 下拉刷新
    public static final String MESSAGE_GROUP_PULL_2_REFRESH_RESULT = "pull_result";// 下拉刷新回复
    //除createGroup外，其余为修改group时对应的字段
    public static final int MESSAGE_GROUP_SET_CREATE_GROUP = 0x01;
    public static final int MESSAGE_GROUP_SET_FILED_NAME = 0x10;
    public static final int MESSAGE_GROUP_SET_FILED_AVATAR = 0x200;
    public static final int MESSAGE_GROUP_SET_FILED_NOTICE = 0x80;
    public static final String MESSAGE_REVOKE_MESSAGE = "revoke_message";//撤回消息

    /**
     * Static initializers run in textual order, so both tables must be declared above the static
     * block; otherwise its first put would run on null and throw.
     */
    public static HashMap<String, Class<? extends BaseMessage>> msgUpTypeClsMap = new HashMap<>();
    /**
     * Type code to class for incoming messages. It is filled with 30 distinct keys, so no entry
     * replaces an earlier one.
     */
    public static HashMap<String, Class<? extends BaseMessage>> msgDownTypeClsMap = new HashMap<>();

    public static final String MESSAGE_DOWN_CHAT_INVITE_EVALUATE = "chat_invite_evaluate"; //是否显示邀评价
    public static final String MESSAGE_DOWN_CHAT_TRANSFER_NOTICE = "chat_transfer_notice"; //转接提醒消息
    public static final String MESSAGE_DOWN_ACK = "ack";
    /**
     * Same string as MESSAGE_UP_SEND_READ_STATE. Only the down table registers msg_read_ack,
     * mapped to TcpDownSendMessageReadAck.
     */
    public static final String MESSAGE_DOWN_READ_ACK = "msg_read_ack";
    public static final String MESSAGE_DOWN_EVALUATE = "chat_evaluate";
    public static final String MESSAGE_DOWN_JIMI_EVALUATE = "jimi_evaluate";
    public static final String MESSAGE_DOWN_CHAT_MESSAGE_RESULT = "chat_message_result";
    public static final String MESSAGE_DOWN_CHAT_GUIDE = "chat_guide";    //会话建立进线大灯
    /**
     * Equal to MESSAGE_CHAT. The static block registers chat_message through MESSAGE_CHAT, not
     * through this constant.
     */
    public static final String MESSAGE_DOWN_ANSWER = "chat_message";
    public static final String MESSAGE_DOWN_ACTIVITY_NOTICE = "activity_notice";// 通知群活动系统消息
    public static final String MESSAGE_DOWN_CHAT_VENDER_INFO = "chat_vender_info";
    public static final String MESSAGE_SMART_SESSION_LOG = "smart_session_log";

    static {
        // HashMap.put replaces the value when a key repeats, and many constants share strings.
        // Registering a constant whose value equals an existing key would therefore silently
        // rebind that key instead of adding a new one.
        msgUpTypeClsMap.put(MESSAGE_REVOKE_MESSAGE, ChatRevoteMsgAsk.class);
        msgUpTypeClsMap.put(MESSAGE_CHAT, TcpUpAsk.class);
        msgUpTypeClsMap.put(MESSAGE_UP_AUTH, TcpUpAuth.class);
        msgUpTypeClsMap.put(MESSAGE_UP_HEARTBEAT, TcpUpHeartbeat.class);
        msgUpTypeClsMap.put(MESSAGE_UP_CHECK_AID, TcpUpCheckAid.class);
        msgUpTypeClsMap.put(MESSAGE_UP_EVALUATE, TcpUpChatEvaluate.class);
        msgUpTypeClsMap.put(MESSAGE_UP_JIMI_EVALUATE, TcpUpJimiEvaluate.class);
        // jimi_message uses the same class as chat_message, so outgoing chat and jimi messages
        // share TcpUpAsk.
        msgUpTypeClsMap.put(MESSAGE_JIMI, TcpUpAsk.class);
        msgUpTypeClsMap.put(MESSAGE_UP_CHAT_VENDER_INFO, TcpUpChatVenderInfo.class);
        msgUpTypeClsMap.put(MESSAGE_EVENT, TcpUpEvent.class);

        // Down table: chat_message, jimi_message, pull_msg_read_result and revoke_message all map
        // to TcpDownAnswer, so only the type string tells them apart after lookup.
        msgDownTypeClsMap.put(MESSAGE_CHAT, TcpDownAnswer.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_AUTH, TcpDownAuth.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHATERROR, TcpDownChatError.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_HEARTBEAT, TcpDownHeartbeat.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_TRANSFER_NOTICE, TcpDownChatTransferNotice.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHECK_AID, TcpDownCheckAid.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_INVITE_EVALUATE, TcpDownChatInviteEvaluate.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_ACK, TcpDownAck.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_READ_ACK, TcpDownSendMessageReadAck.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_EVALUATE, TcpDownChatEvaluate.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_JIMI_EVALUATE, TcpDownJimiEvaluate.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_MESSAGE_RESULT, TcpDownChatMessageResult.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_GUIDE, TcpDownChatGuide.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_FAILURE, TcpDownFailure.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_SYSTEM_INFO, TcpDownSystemInfo.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_GET_CHAT_INFO, TcpDownGetChatInfo.class);
        msgDownTypeClsMap.put(MESSAGE_JIMI, TcpDownAnswer.class);
        msgDownTypeClsMap.put(MESSAGE_SMART_SESSION_LOG, TcpDownSmartSessionLog.class);
        msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_VENDER_INFO, TcpDownChatVenderInfo.class);
        msgDownTypeClsMap.put(MESSAGE_EVENT, TcpDownEvent.class);
        // All seven group-change codes map to GroupSystemDownMsg, so the resolved class alone does
        // not say which group change arrived.
        msgDownTypeClsMap.put(MESSAGE_GROUP_DELETE, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_SET, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_MEMBER_IN, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_MEMBER_DELETE, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_ADMIN_SET, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_OUT, GroupSystemDownMsg.class);
        msgDownTypeClsMap.put(MESSAGE_GROUP_GET_RESULT, GroupSystemDownMsg.class);
        // Although the constant is named as an upstream code, it is registered only in the down
        // table.
        msgDownTypeClsMap.put(MESSAGE_UP_PULL_MSG_READ_RESULT, TcpDownAnswer.class); // pull instant
        // revoke_message is in both tables: ChatRevoteMsgAsk when sending and TcpDownAnswer when
        // receiving.
        msgDownTypeClsMap.put(MESSAGE_REVOKE_MESSAGE, TcpDownAnswer.class);//chat message
        msgDownTypeClsMap.put(MESSAGE_DOWN_ACTIVITY_NOTICE, TcpDownActivityNotice.class);// 通知群活动系统消息
    }


    /**
     * The LOCAL_MSG_* strings are in neither lookup table, so a get with any of them returns null.
     */
    public static String LOCAL_MSG_TIMEOUT_VALUE = "timeout_msg";

    public static String LOCAL_MSG_EVENTBUS_KEY = "event_msg";
    /**
     * Key string tcp_packet. Its values, such as timeout_msg and restart_server, come from the
     * other LOCAL_MSG_* fields.
     */
    public static String LOCAL_MSG_KEY = "tcp_packet";
    public static String LOCAL_MSG_RESTART_VALUE = "restart_server";// 重启连接消息通知
    public static String LOCAL_MSG_INPUT_CHANGED = "input_change"; // 输入发生改变方便本地识别处理的通知
}
