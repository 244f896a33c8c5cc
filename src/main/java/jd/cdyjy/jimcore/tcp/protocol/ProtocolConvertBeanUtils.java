/*
 * Converts between the app's message forms: stored Msg rows and MsgList session rows, TCP up and
 * down packet objects, and the ChatMsgShow, ChatListShow and CacheMsgDataGetCallback models passed
 * to the H5 side, plus a set of org.json rewrites of packet JSON text. Every method is static, and
 * most copy fields one at a time. Null or wrong-typed input usually gives null, while the MsgList
 * builders hand back an empty MsgList instead. MyInfo.mMy.pin, the current user's pin, decides
 * message direction, the local owner of each row and the group @ test, and several list converters
 * query DaoMsg for unread counts or last messages, so they touch the database. The one mutable
 * field, mDisputeId, is written by setDisputeId and read by rebuildTcpUpPacket, so it must be set
 * before a packet is rebuilt if it is to be sent.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.CacheMsgDataGetCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatListShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.GroupSessionLogEntity;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSmartSessionLog;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpChatMessageBodyH5;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议包实体转换工具
 *
 * Tcp协议包和中转[H5->Native]实体转换
 */
public class ProtocolConvertBeanUtils {

    /**
     * Log tag shared by every method here; it is the simple class name.
     */
    private final static String TAG = ProtocolConvertBeanUtils.class.getSimpleName();

    /**
     * Starts at -1 and changes only through setDisputeId. rebuildTcpUpPacket writes it as
     * "disputeId" into the local chatinfo of each TcpUpAsk that has one, so the last value set is
     * the one sent. Being static, one value is shared by all callers in the process.
     */
    private static int mDisputeId = -1;

    ///////////////////
    /// Msg转换Tcp上行消息
    ///////////////////

    /**
     * 转换 DB Msg --> TcpUpAsk
     *
     * @param msg 转换来源
     * @return 转换结果
     */
    public static Packet Msg_2_up_chat_message(Msg msg) {
        // Copies a stored Msg into a TcpUpAsk; null gives null. id, datetime, timestamp and mid
        // are not copied, and chatinfo is a new empty object, so none of the stored chatinfo
        // values reach the packet.
        LogUtils.d(TAG, "Msg_2_up_chat_message: >>> msg:" + msg);
        TcpUpAsk packet;
        if (msg != null) {
            // All four nested objects are created before any field is written, so the copy below
            // never meets a null to, from, body or chatinfo, whatever the stored row holds.
            packet = new TcpUpAsk();
            packet.to = new BaseMessage.To();
            packet.from = new BaseMessage.From();
            packet.body = new TcpChatMessageBody();
            packet.body.chatinfo = new Chatinfo();
            packet.type = msg.type;
            packet.to.app = msg.to_app;
            packet.to.clientType = msg.to_clienttype;
            packet.to.pin = msg.to_pin;
            packet.from.app = msg.from_app;
            packet.from.clientType = msg.from_clienttype;
            packet.from.pin = msg.from_pin;
            packet.body.content = msg.body_content;
            packet.body.desc = msg.body_desc;
            packet.body.duration = msg.body_duration;
            packet.body.format = msg.body_format;
            packet.body.height = msg.body_height;
            packet.body.width = msg.body_width;
            packet.body.image = msg.body_image;
            packet.body.keyWordPrompt = msg.body_keyWordPrompt;
            packet.body.name = msg.body_name;
            packet.body.size = msg.body_size;
            packet.body.style = msg.body_style;
            packet.body.thumbnail = msg.body_thumbnail;
            packet.body.title = msg.body_title;
            packet.body.type = msg.body_type;
            // originalProtocol goes into the packet's packet field, and up_chat_message_2_Msg
            // reads that same field back into originalProtocol, so a row taken to a packet and
            // back keeps its stored text.
            packet.packet = msg.originalProtocol;
            packet.state = msg.state;
            packet.readed = msg.readed;
            packet.body.url = msg.body_url;
        } else {
            LogUtils.d(TAG, "Msg_2_up_chat_message: >>><<< ,msg == nulll");
            LogUtils.d(TAG, "Msg_2_up_chat_message: <<< ");
            packet = null;
        }
        return packet;
    }

    /**
     * 转换 DB Msg --> TcpUpAsk
     *
     * @param msg 转换来源
     * @return 转换结果
     */
    public static Packet Msg_2_up_jimi_message(Msg msg) {
        // Same mapping as Msg_2_up_chat_message, plus tid, tversion and data.
        LogUtils.d(TAG, "Msg_2_up_jimi_message: >>> msg:" + msg);
        TcpUpAsk packet;
        if (msg != null) {
            // Nested objects are created first, as in Msg_2_up_chat_message, so none of the
            // assignments below can hit a null holder.
            packet = new TcpUpAsk();
            packet.to = new BaseMessage.To();
            packet.from = new BaseMessage.From();
            packet.body = new TcpChatMessageBody();
            packet.body.chatinfo = new Chatinfo();
            packet.type = msg.type;
            packet.to.app = msg.to_app;
            packet.to.clientType = msg.to_clienttype;
            packet.to.pin = msg.to_pin;
            packet.from.app = msg.from_app;
            packet.from.clientType = msg.from_clienttype;
            packet.from.pin = msg.from_pin;
            packet.body.content = msg.body_content;
            packet.body.desc = msg.body_desc;
            packet.body.duration = msg.body_duration;
            packet.body.format = msg.body_format;
            packet.body.height = msg.body_height;
            packet.body.width = msg.body_width;
            packet.body.image = msg.body_image;
            packet.body.keyWordPrompt = msg.body_keyWordPrompt;
            packet.body.name = msg.body_name;
            packet.body.size = msg.body_size;
            packet.body.style = msg.body_style;
            packet.body.thumbnail = msg.body_thumbnail;
            packet.body.title = msg.body_title;
            packet.body.type = msg.body_type;
            packet.packet = msg.originalProtocol;
            packet.state = msg.state;
            packet.readed = msg.readed;
            packet.body.url = msg.body_url;
            // tid, tversion and data are the only additions over the chat mapping.
            // down_chat_message_2_Msg and both down_jimi_message_2_Msg overloads store these same
            // three into body_tid, body_tversion and body_data, so a row saved from a downstream
            // jimi packet can be rebuilt with them.
            packet.body.tid = msg.body_tid;
            packet.body.tversion = msg.body_tversion;
            packet.body.data = msg.body_data;
        } else {
            LogUtils.d(TAG, "Msg_2_up_jimi_message: >>><<< ,msg == nulll");
            LogUtils.d(TAG, "Msg_2_up_jimi_message: <<<");
            packet = null;
        }
        return packet;
    }

    /**
     * 转换 TcpUpAsk --> DB Msg
     * 此方法不设置RESERVED_WORD3的值，保持默认的值
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg up_chat_message_2_Msg(Packet packet) {
        // Builds a Msg row from a TcpUpAsk; null or any other Packet subclass gives null. Unlike
        // the overload that takes to_pin, it copies from and to exactly as the packet has them and
        // always marks the sent message as unread.
        LogUtils.d(TAG, "up_chat_message_2_Msg: >>> packet:" + packet);
        Msg msg;
        if (packet == null || !(packet instanceof TcpUpAsk)) {
            LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet == null");
            msg = null;
            LogUtils.d(TAG, "up_chat_message_2_Msg: <<<");
        } else {
            TcpUpAsk m = (TcpUpAsk) packet;
            msg = new Msg();
            // MyInfo.mMy must be non-null before this runs, since its pin is read directly; every
            // row built here is owned by the current user through localPin.
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            // Fixed at UNREAD here. The two-argument overload derives the same field from the
            // packet's readFlag instead.
            msg.sendMessageReaded = EnumReadAck.UNREAD.value();
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                // Each side is copied only when its object exists; a missing from or to leaves
                // those three columns at the Msg defaults and only logs.
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< ,packet.from == nulll");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet.to == null");
            }

            // The revoke marker is set only when a body is present. For example revokeFlag "1"
            // stores "revoke_message", while "0", null or any other value stores "". With no body
            // the field keeps its Msg default.
            if (m.body != null) {
                if (TextUtils.equals("1", m.revokeFlag)) {
                    msg.revoke = "revoke_message";
                } else {
                    msg.revoke = "";
                }

                //Chatinfo
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    msg.body_chatinfo_venderId = m.body.chatinfo.venderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet.chatinfo == null");
                }

                //Body
                msg.body_type = m.body.type;
                msg.body_content = m.body.content;
                msg.body_url = m.body.url;
                // localPathOriginal comes from the packet-level localUrl, not from the body, but
                // is still copied only inside the body branch.
                msg.localPathOriginal = m.localUrl;
                msg.body_thumbnail = m.body.thumbnail;
                // state and readed are packet fields, yet they are written only when a body
                // exists. A body-less packet leaves both at their Msg defaults. Only this subset
                // of body fields is stored; style, duration, tid, data and the rest are not.
                msg.state = m.state;
                msg.readed = m.readed;
                msg.body_width = m.body.width;
                msg.body_height = m.body.height;

            } else {
                LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet.baody == null");
            }
        }
        return msg;
    }

    /**
     * 转换 TcpUpAsk --> DB Msg
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg up_chat_message_2_Msg(Packet packet, String to_pin) {
        // Same conversion as the one-argument version, except that the given to_pin replaces the
        // pin on whichever side is not the current user, and readFlag sets sendMessageReaded.
        LogUtils.d(TAG, "up_chat_message_2_Msg: >>> packet:" + packet);
        Msg msg;
        if (packet == null || !(packet instanceof TcpUpAsk)) {
            LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet == null");
            msg = null;
            LogUtils.d(TAG, "up_chat_message_2_Msg: <<<");
        } else {
            TcpUpAsk m = (TcpUpAsk) packet;
            msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            //根据返回的readFlag状态显示未读和已读的发送状态
            msg.sendMessageReaded = TextUtils.equals(m.readFlag, "1") ? EnumReadAck.READ.value() : EnumReadAck.UNREAD.value();
            msg.originalProtocol = m.packet;

            //sender, receiver
            if (m.from != null && m.to != null) {
                //发送
                if (m.from.pin.equalsIgnoreCase(MyInfo.mMy.pin)) {  //如果from.pin是自己才认为是发送的消息
                    // Addressing is filled only when both from and to are present; if either is
                    // null, all six from and to columns stay at their defaults. Outgoing case:
                    // with the current pin "u1", from.pin "U1" matches ignoring case, so from
                    // keeps "U1" and to_pin becomes the argument, say "s9", in place of the
                    // packet's to.pin.
                    msg.from_pin = m.from.pin;
                    msg.from_app = m.from.app;
                    msg.from_clienttype = m.from.clientType;
                    msg.to_pin = to_pin;
                    msg.to_app = m.to.app;
                    msg.to_clienttype = m.to.clientType;
                }
                //接收
                else {
                    // Incoming case: the argument takes the sender slot. For example from.pin
                    // "s7", to.pin "u1" and to_pin "s9" store from_pin "s9" and to_pin "u1", with
                    // app and clientType still taken from the packet's own from and to.
                    msg.from_pin = to_pin;
                    msg.from_app = m.from.app;
                    msg.from_clienttype = m.from.clientType;
                    msg.to_pin = m.to.pin;
                    msg.to_app = m.to.app;
                    msg.to_clienttype = m.to.clientType;
                }
            }

            // The body branch matches the one-argument version field for field, including setting
            // revoke only when the body exists.
            if (m.body != null) {
                if (TextUtils.equals("1", m.revokeFlag)) {
                    msg.revoke = "revoke_message";
                } else {
                    msg.revoke = "";
                }

                //Chatinfo
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    msg.body_chatinfo_venderId = m.body.chatinfo.venderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet.chatinfo == null");
                }

                //Body
                msg.body_type = m.body.type;
                msg.body_content = m.body.content;
                msg.body_url = m.body.url;
                msg.localPathOriginal = m.localUrl;
                msg.body_thumbnail = m.body.thumbnail;
                msg.state = m.state;
                msg.readed = m.readed;
                msg.body_width = m.body.width;
                msg.body_height = m.body.height;

            } else {
                LogUtils.d(TAG, "up_chat_message_2_Msg: >>><<< packet.baody == null");
            }
        }
        return msg;
    }

    /**
     * 转换 TcpUpAsk --> DB Msg
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg up_jimi_message_2_Msg(Packet packet) {
        // Same TcpUpAsk mapping as up_chat_message_2_Msg without sendMessageReaded, which stays at
        // its Msg default. A Msg is returned from inside both body branches, so only null or a
        // non-TcpUpAsk input reaches the final return null.
        LogUtils.d(TAG, "up_jimi_message_2_Msg: >>> packet:" + packet);
        if (packet == null) {
            LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< packet == null");
        } else if (packet instanceof TcpUpAsk) {
            TcpUpAsk m = (TcpUpAsk) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< packet.from == null");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< packet.to == null");
            }

            // As in the chat variants, revoke, chatinfo and all body and state fields are skipped
            // when body is null, but the returned Msg still carries ids, times and addressing.
            if (m.body != null) {
                if (TextUtils.equals("1", m.revokeFlag)) {
                    msg.revoke = "revoke_message";
                } else {
                    msg.revoke = "";
                }

                //Chatinfo
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    msg.body_chatinfo_venderId = m.body.chatinfo.venderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< packet.body.chatinfo == null");
                }

                //Body
                msg.body_type = m.body.type;
                msg.body_content = m.body.content;
                msg.body_url = m.body.url;
                msg.localPathOriginal = m.localUrl;
                msg.body_thumbnail = m.body.thumbnail;
                msg.state = m.state;
                msg.readed = m.readed;
                msg.body_width = m.body.width;
                msg.body_height = m.body.height;

                return msg;
            } else {
                LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< packet.body == null");
                return msg;
            }
        } else {
            // A wrong-typed packet is not null here, so reading its type for the log is fine; the
            // method then falls through to return null.
            LogUtils.d(TAG, "up_jimi_message_2_Msg: >>><<< instance TcpUpAsk failure, type:" + packet.type);
        }
        LogUtils.d(TAG, "up_jimi_message_2_Msg: <<<");
        return null;
    }


    ///////////////////
    /// Msg转换Tcp下行消息
    ///////////////////

    /**
     * 转换 TcpDownAnswer --> DB Msg
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg down_chat_message_2_Msg(Packet packet) {
        // Converts a downstream TcpDownAnswer into a Msg row. It copies the widest field set of
        // the converters here: addressing, chatinfo, the visible body fields, tid, tversion and
        // data, state and readed, keyWordPrompt and the transfer block. Null gives null without a
        // log of type, and a packet of another class logs its type and gives null.
        LogUtils.d(TAG, "down_chat_message_2_Msg: >>> packet:" + packet);
        if (packet == null) {
            LogUtils.d(TAG, "down_chat_message_2_Msg: >>><<< packet == null");
        } else if (packet instanceof TcpDownAnswer) {
            TcpDownAnswer m = (TcpDownAnswer) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "down_chat_message_2_Msg: >>><<< packet.from == null");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "down_chat_message_2_Msg: >>><<< packet.to == null");
            }

            if (m.body != null) {
                if (TextUtils.equals("1", m.revokeFlag)) {
                    msg.revoke = "revoke_message";
                } else {
                    msg.revoke = "";
                }

                //Chatinfo
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    msg.body_chatinfo_venderId = m.body.chatinfo.venderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "down_chat_message_2_Msg: >>><<< packet.body.chatinfo == null");
                }

                //Body
                msg.body_type = m.body.type;
                msg.body_content = m.body.content;
                msg.body_url = m.body.url;
                msg.localPathOriginal = m.localUrl;
                msg.body_thumbnail = m.body.thumbnail;

                //TcpDownAnswer_body
                msg.body_tid = m.body.tid;
                msg.body_tversion = m.body.tversion;
                msg.body_data = m.body.data;
                // state and readed again depend on body being present; a packet with no body
                // returns a Msg where both keep their defaults.
                msg.state = m.state;
                msg.readed = m.readed;
                msg.body_width = m.body.width;
                msg.body_height = m.body.height;
                // Copied only when non-empty, so an empty or null prompt leaves the column at its
                // Msg default instead of writing "".
                if (!TextUtils.isEmpty(m.body.keyWordPrompt)) {
                    msg.body_keyWordPrompt = m.body.keyWordPrompt;
                }
                // The transfer block is copied only when trans exists, and its transInfo only when
                // that nested object exists. msg2ListShowResult later reads
                // body_trans_transInfo_appId, groupId, pid and venderId from such rows, so rows
                // without transInfo give nulls there.
                if (m.body.trans != null) {
                    msg.body_trans_code = m.body.trans.code;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_showSubmitArbit = m.body.trans.showSubmitArbit;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_leaveMsg = m.body.trans.leaveMsg;
                    msg.body_trans_telUrl = m.body.trans.telUrl;
                    if (m.body.trans.transInfo != null) {
                        msg.body_trans_transInfo_groupId = m.body.trans.transInfo.groupId;
                        msg.body_trans_transInfo_venderId = m.body.trans.transInfo.venderId;
                        msg.body_trans_transInfo_orderId = m.body.trans.transInfo.orderId;
                        msg.body_trans_transInfo_pid = m.body.trans.transInfo.pid;
                        msg.body_trans_transInfo_entry = m.body.trans.transInfo.entry;
                    }
                }
                return msg;
            } else {
                LogUtils.d(TAG, "down_chat_message_2_Msg: >>><<< packet.body == null");
                return msg;
            }
        } else {
            LogUtils.d(TAG, "down_chat_message_2_Msg: >>> <<< instance TcpDownAnswer fail!!: type:" + packet.type);
        }
        LogUtils.d(TAG, "down_chat_message_2_Msg: <<<");
        return null;
    }

    /**
     * 转换 TcpDownAnswer --> DB Msg
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg down_jimi_message_2_Msg(Packet packet) {
        // Narrower than down_chat_message_2_Msg: it stores type, tid, tversion, data, state,
        // readed, chatinfo and the transfer block, but not content, url, localPathOriginal,
        // thumbnail, width, height or keyWordPrompt. Null or wrong-typed input gives null, as in
        // the chat variant.
        LogUtils.d(TAG, "down_jimi_message_2_Msg: >>> packet:" + packet);
        if (packet == null) {
            LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet == null");
        } else if (packet instanceof TcpDownAnswer) {
            TcpDownAnswer m = (TcpDownAnswer) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.from == null");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.to == null");
            }

            if (m.body != null) {
                if (TextUtils.equals("1", m.revokeFlag)) {
                    msg.revoke = "revoke_message";
                } else {
                    msg.revoke = "";
                }

                //Chatinfo
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    msg.body_chatinfo_venderId = m.body.chatinfo.venderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.body.chatinfo == null");
                }

                //Body
                msg.body_type = m.body.type;

                //TcpDownAnswer_body
                msg.body_tid = m.body.tid;
                msg.body_tversion = m.body.tversion;
                msg.body_data = m.body.data;
                msg.state = m.state;
                msg.readed = m.readed;

                //Body2
                if (m.body.trans != null) {
                    // Same transfer copy as down_chat_message_2_Msg; transInfo fields stay unset
                    // when the packet carries trans without transInfo.
                    msg.body_trans_code = m.body.trans.code;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_showSubmitArbit = m.body.trans.showSubmitArbit;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_leaveMsg = m.body.trans.leaveMsg;
                    msg.body_trans_telUrl = m.body.trans.telUrl;
                    if (m.body.trans.transInfo != null) {
                        msg.body_trans_transInfo_groupId = m.body.trans.transInfo.groupId;
                        msg.body_trans_transInfo_venderId = m.body.trans.transInfo.venderId;
                        msg.body_trans_transInfo_orderId = m.body.trans.transInfo.orderId;
                        msg.body_trans_transInfo_pid = m.body.trans.transInfo.pid;
                        msg.body_trans_transInfo_entry = m.body.trans.transInfo.entry;
                    }
                }
                return msg;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.body == null");
                return msg;
            }
        } else {
            LogUtils.d(TAG, "down_jimi_message_2_Msg: >>> <<< instanceof down_jimi_message fail: type:" + packet.type);
        }
        LogUtils.d(TAG, "down_jimi_message_2_Msg: <<<");
        return null;
    }

    /**
     * 转换 TcpDownAnswer --> DB Msg
     *
     * @param packet 转换来源
     * @return 转换结果
     */
    public static Msg down_jimi_message_2_Msg(Packet packet, String oldVenderId) {
        // Same as the one-argument overload, except that the row's chatinfo venderId always comes
        // from oldVenderId, and content, url, local path, thumbnail and size are stored as well.
        LogUtils.d(TAG, "down_jimi_message_2_Msg: >>> packet:" + packet);
        if (packet == null) {
            LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet == null");
        } else if (packet instanceof TcpDownAnswer) {
            TcpDownAnswer m = (TcpDownAnswer) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;

            // Unlike the other converters, the revoke marker is set before the body check, so even
            // a packet with no body gets "revoke_message" or "".
            if (TextUtils.equals("1", m.revokeFlag)) {
                msg.revoke = "revoke_message";
            } else {
                msg.revoke = "";
            }

            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.from == null");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.to == null");
            }

            if (m.body != null) {
                //Chatinfo, venderId取传入的值
                if (m.body.chatinfo != null) {
                    msg.body_chatinfo_groupId = m.body.chatinfo.groupId;
                    // The packet's own chatinfo venderId is dropped in favour of the argument. For
                    // example chatinfo venderId "v2" with oldVenderId "v1" stores "v1", while
                    // groupId, orderId, pid and entry still come from the packet.
                    msg.body_chatinfo_venderId = oldVenderId;
                    msg.body_chatinfo_orderId = m.body.chatinfo.orderId;
                    msg.body_chatinfo_pid = m.body.chatinfo.pid;
                    msg.body_chatinfo_entry = m.body.chatinfo.entry;
                } else {
                    LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.body.chatinfo == null");
                    // Even without a chatinfo the row gets oldVenderId, so every body-bearing
                    // packet converted here ends with the caller's vender id. A packet with no
                    // body does not reach this line.
                    msg.body_chatinfo_venderId = oldVenderId;
                }

                //Body
                msg.body_type = m.body.type;
                msg.body_content = m.body.content;
                msg.body_url = m.body.url;
                msg.localPathOriginal = m.localUrl;
                msg.body_thumbnail = m.body.thumbnail;
                msg.body_width = m.body.width;
                msg.body_height = m.body.height;

                //TcpDownAnswer_body
                msg.body_tid = m.body.tid;
                msg.body_tversion = m.body.tversion;
                msg.body_data = m.body.data;
                msg.state = m.state;
                msg.readed = m.readed;

                //Body2
                if (m.body.trans != null) {
                    msg.body_trans_code = m.body.trans.code;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_showSubmitArbit = m.body.trans.showSubmitArbit;
                    msg.body_trans_transDdDest = m.body.trans.transDdDest;
                    msg.body_trans_leaveMsg = m.body.trans.leaveMsg;
                    msg.body_trans_telUrl = m.body.trans.telUrl;
                    if (m.body.trans.transInfo != null) {
                        msg.body_trans_transInfo_groupId = m.body.trans.transInfo.groupId;
                        // Only the chatinfo vender id is replaced; the transInfo vender id inside
                        // the transfer block is still the one from the packet.
                        msg.body_trans_transInfo_venderId = m.body.trans.transInfo.venderId;
                        msg.body_trans_transInfo_orderId = m.body.trans.transInfo.orderId;
                        msg.body_trans_transInfo_pid = m.body.trans.transInfo.pid;
                        msg.body_trans_transInfo_entry = m.body.trans.transInfo.entry;
                    }
                }
                return msg;
            } else {
                LogUtils.d(TAG, "down_jimi_message_2_Msg: >>><<< packet.body == null");
                return msg;
            }
        } else {
            LogUtils.d(TAG, "down_jimi_message_2_Msg: >>> <<< instanceof down_jimi_message fail: type:" + packet.type);
        }
        LogUtils.d(TAG, "down_jimi_message_2_Msg: <<<");
        return null;
    }

    ///////////////////
    /// Msg转换ModelSdkBase
    ///////////////////

    /**
     * 转换 ArrayList<Msg> ---> ModelSdkBase
     *
     * @param msgs 转化来源
     * @return
     */
    public static ModelSdkBase msg2MsgShow(ArrayList<Msg> msgs) {
        // Returns null for a null or empty list, otherwise a ChatMsgShow with one Result per
        // convertible Msg. Null elements are skipped because msg2MsgShowResult returns null for
        // them. code and method are left unset here, unlike the single-Msg overload.
        LogUtils.d(TAG, "msg2MsgShow: >>>");
        ChatMsgShow msgshow;
        if (msgs == null || msgs.size() <= 0) {
            LogUtils.d(TAG, "msg2MsgShow: >>><<< msgs == null");
            msgshow = null;
            LogUtils.d(TAG, "msg2MsgShow: <<<");
        } else {
            msgshow = new ChatMsgShow();
            msgshow.result = new ArrayList<ChatMsgShow.Result>();
            for (Msg msg : msgs) {
                ChatMsgShow.Result core = msg2MsgShowResult(msg);
                if (core != null) {
                    msgshow.result.add(core);
                } else {
                    LogUtils.d(TAG, "msg2MsgShow: >>><<< result== null");
                }
            }
        }
        return msgshow;
    }

    /**
     * 转换 Msg --->  ModelSdkBase
     *
     * @param msg 转化来源
     * @return
     */
    public static ModelSdkBase msg2MsgShow(Msg msg) {
        // Single-message form: a non-null Msg always produces a ChatMsgShow with code 200 and
        // method "showMessage" holding one Result.
        LogUtils.d(TAG, "msg2MsgShow: >>>");
        ChatMsgShow msgshow;
        if (msg == null) {
            LogUtils.d(TAG, "msg2MsgShow: >>><<< msgs == null");
            msgshow = null;
            LogUtils.d(TAG, "msg2MsgShow: <<<");
        } else {
            msgshow = new ChatMsgShow();
            msgshow.code = 200;
            msgshow.method = "showMessage";
            msgshow.result = new ArrayList<ChatMsgShow.Result>();

            ChatMsgShow.Result core = msg2MsgShowResult(msg);
            if (core != null) {
                msgshow.result.add(core);
            } else {
                LogUtils.d(TAG, "msg2MsgShow: >>><<< result== null");
            }
        }
        return msgshow;
    }

    /**
     * 转换 Msg --> ModelSdkBase.Result
     *
     * @param msg 转化来源
     * @return
     */
    public static ChatMsgShow.Result msg2MsgShowResult(Msg msg) {
        // Builds one display Result from a stored row; null gives null. data carries
        // originalProtocol, type the row's type, and info holds size, local preview path, read and
        // send state.
        LogUtils.d(TAG, "msg2MsgShowResult: >>>");
        ChatMsgShow.Result result;
        if (msg == null) {
            LogUtils.d(TAG, "msg2MsgShowResult: >>><<< msg== null");
            result = null;
            LogUtils.d(TAG, "msg2MsgShowResult: <<<");
        } else {
            result = new ChatMsgShow.Result();
            // msg.from_pin must be non-null, because its equals is called to set direction, and
            // the match is case-sensitive, unlike the case-insensitive test in
            // up_chat_message_2_Msg. For example from_pin "u1" with current pin "u1" gives
            // direction 0, and "U1" gives 1.
            result.data = msg.originalProtocol;
            result.type = msg.type;
            result.info = new ChatMsgShow.Result.Info();
            result.info.createFrom = msg.createFrom;
            //0: 发送, 1: 接收
            if (msg.from_pin.equals(MyInfo.mMy.pin)) {
                result.info.direction = 0;
            } else {
                result.info.direction = 1;
            }
            // localUrlPath is the preview path, not localPathOriginal, which the packet converters
            // fill.
            result.info.height = msg.body_height;
            result.info.localUrlPath = msg.localPathPreview;
            result.info.readed = msg.readed;
            result.info.state = msg.state;
            result.info.width = msg.body_width;
        }
        return result;
    }

    /**
     *  Tcp上行消息结果 --> ModelSdkBase
     *
     * @param packet
     * @return
     */
    public static ModelSdkBase tcpDownChatResult2MsgShow(Packet packet){
        // A null packet gives null. Any other packet gives a ChatMsgShow with code 200, method
        // "showMessage" and a result list that may be empty when the packet is not a
        // TcpDownChatMessageResult.
        LogUtils.d(TAG, "tcpDownChatResult2MsgShow: >>>");
        ChatMsgShow msgshow;
        if (packet == null) {
            LogUtils.d(TAG, "tcpDownChatResult2MsgShow: >>><<< msgs == null");
            msgshow = null;
            LogUtils.d(TAG, "tcpDownChatResult2MsgShow: <<<");
        } else {
            msgshow = new ChatMsgShow();
            msgshow.result = new ArrayList<ChatMsgShow.Result>();
            msgshow.code = 200;
            msgshow.method = "showMessage";
            ChatMsgShow.Result messageShowResult = tcpDownChatResult2MsgShowResult(packet);
            if (messageShowResult != null) {
                msgshow.result.add(messageShowResult);
            } else {
                LogUtils.d(TAG, "tcpDownChatResult2MsgShow: >>><<< result== null");
            }
        }
        return msgshow;
    }

    /**
     * Tcp上行消息结果 --> ModelSdkBase.Result
     *
     * @param packet
     * @return
     */
    public static ChatMsgShow.Result tcpDownChatResult2MsgShowResult(Packet packet){
        // Builds a Result only from a TcpDownChatMessageResult; other types give null.
        LogUtils.d(TAG, "tcpDownChatResult2MsgShowResult: >>>");
        ChatMsgShow.Result result = null;

        if (packet != null && packet instanceof TcpDownChatMessageResult) {
            TcpDownChatMessageResult m = (TcpDownChatMessageResult) packet;
            if (m != null){
                // Most info values are fixed placeholders: empty createFrom and localUrlPath, zero
                // width and height, and READ. Only type, data and state come from the packet.
                result = new ChatMsgShow.Result();
                result.data = m.packet;
                result.type = m.type;
                result.info = new ChatMsgShow.Result.Info();
                result.info.createFrom = "";
                //0: 发送, 1: 接收
                if (MyInfo.mMy.pin.equals(m.from.pin)) {
                    result.info.direction = 0;
                } else {
                    result.info.direction = 1;
                }
                result.info.height = 0;
                result.info.width = 0;
                result.info.localUrlPath = "";
                result.info.readed = EnumMessageReadStatus.READ.value();
                result.info.state = m.state;
            } else {
                LogUtils.d(TAG, "tcpDownChatResult2MsgShowResult: >>><<< msg== null");
                LogUtils.d(TAG, "tcpDownChatResult2MsgShowResult: <<<");
            }
        }
        return result;
    }

    /**
     * 转换 ArrayList<Msg> --> ModelSdkBase
     *
     * @param msgs 转化来源
     * @return
     */
    public static ModelSdkBase msg2ListShow(ArrayList<Msg> msgs) {
        // Null or an empty list gives null; code and method stay unset, as in the list form of
        // msg2MsgShow. Each Msg goes through msg2ListShowResult, which queries the unread count
        // for it.
        LogUtils.d(TAG, "msg2ListShow: >>>");
        ChatListShow msgshow;
        if (msgs == null || msgs.size() <= 0) {
            LogUtils.d(TAG, "msg2ListShow: >>><<< msg== null");
            msgshow = null;
            LogUtils.d(TAG, "msg2ListShow: <<<");
        } else {
            msgshow = new ChatListShow();
            msgshow.result = new ArrayList<ChatListShow.Result>();
            for (Msg msg : msgs) {
                ChatListShow.Result result = msg2ListShowResult(msg);
                if (result != null) {
                    msgshow.result.add(result);
                } else {
                    LogUtils.d(TAG, "msg2ListShow: >>><<< result== null");
                }
            }
        }
        return msgshow;
    }

    /**
     * 转换 MsgList --> ModelSdkBase
     *
     * @param msg 转化来源
     * @return
     */
    public static ModelSdkBase msgList2ListShow(MsgList msg) {
        // Wraps one MsgList as a "renderList" response with code 200; null input gives null.
        LogUtils.d(TAG, "msgList2ListShow: >>>");
        ChatListShow msgshow;
        if (msg == null) {
            LogUtils.d(TAG, "msgList2ListShow: >>><<< msg== null");
            msgshow = null;
            LogUtils.d(TAG, "msg2ListShow: <<<");
        } else {
            msgshow = new ChatListShow();
            msgshow.code = 200;
            msgshow.method = "renderList";
            msgshow.result = new ArrayList<ChatListShow.Result>();

            ChatListShow.Result result = msgList2ListShowResult(msg);
            if (result != null) {

                if (TextUtils.isEmpty(result.msg)) { //当MsgList中的content字段为空时： 则直接从数据库中查找最后一条消息作为响应内容

                    //直接从Msg数据库中搜索该MsgList对应最后一条消息的originalProtocol
                    String lastMsgOriginal = DaoMsg.findLastMsgOriginal(MyInfo.mMy.pin, msg.venderId);
                    // When the session row's content is empty, the last stored message's original
                    // text for this vender is used instead.
                    if (!TextUtils.isEmpty(lastMsgOriginal)) {
                        result.msg = lastMsgOriginal;
                    }
                    // If both the row and the database lack text, the entry is still shown as
                    // sent: content "" with no stored message leaves msg empty and forces state to
                    // MSG_SUCCESS.
                    if (TextUtils.isEmpty(result.msg)) {
                        result.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    }
                }

                msgshow.result.add(result);
            } else {
                LogUtils.d(TAG, "msgList2ListShow: >>><<< result== null");
            }
        }
        return msgshow;
    }

    /**
     * 转换 MsgList --> ModelSdkBase
     *
     * @param msgs 转化来源
     * @return
     */
    public static ModelSdkBase msgList2ListShow(ArrayList<MsgList> msgs) {
        // Unlike msg2ListShow, an empty list still gives a ChatListShow with code 200 and an empty
        // result, and only null gives null. Each row costs a count query in
        // msgList2ListShowResult, plus a last-message query when its content is empty.
        LogUtils.d(TAG, "msgList2ListShow: >>>");
        ChatListShow msgshow;
        if (msgs == null) {
            LogUtils.d(TAG, "msgList2ListShow: >>><<< msg== null");
            msgshow = null;
            LogUtils.d(TAG, "msg2ListShow: <<<");
        } else {
            msgshow = new ChatListShow();
            msgshow.code = 200;
            msgshow.method = "renderList";
            msgshow.result = new ArrayList<ChatListShow.Result>();
            for (MsgList msg : msgs) {
                ChatListShow.Result result = msgList2ListShowResult(msg);
                if (result != null) {
                    if (TextUtils.isEmpty(result.msg)) { //当MsgList中的content字段为空时： 则直接从数据库中查找最后一条消息作为响应内容

                        // 直接从Msg数据库中搜索该MsgList对应最后一条消息
                        Msg msgLastRecord = DaoMsg.findLastMsg(MyInfo.mMy.pin, msg.venderId);
                        // This fallback copies both the last message's original text and its
                        // state, while the single-row overload takes only the text and keeps the
                        // MsgList state.
                        if (msgLastRecord != null) {
                            result.msg = msgLastRecord.originalProtocol;
                            result.state = msgLastRecord.state;
                        }
                        if (TextUtils.isEmpty(result.msg)) {
                            result.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                        }
                    }
                    msgshow.result.add(result);
                } else {
                    LogUtils.d(TAG, "msgList2ListShow: >>><<< result== null");
                }
            }
        }
        return msgshow;
    }

    /**
     * 转换 MsgList --> ModelSdkBase.Result
     *
     * @param msg 转化来源
     * @return
     */
    public static ChatListShow.Result msgList2ListShowResult(MsgList msg) {
        // Maps a session row to a list Result; null gives null. clientType is always "android" and
        // online always "1". Every call runs DaoMsg.getUnReadMsgCount for the current pin and this
        // vender, so a list of n rows makes n count queries.
        LogUtils.d(TAG, "msgList2ListShowResult: >>> ");
        ChatListShow.Result result;
        if (msg == null) {
            LogUtils.d(TAG, "msgList2ListShowResult: >>><<< msg== null");
            result = null;
            LogUtils.d(TAG, "msgList2ListShowResult: <<<");
        } else {
            result = new ChatListShow.Result();

            result.appId = msg.appId;
            result.clientType = "android";
            result.count = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, msg.venderId);
            result.groupId = msg.message_body_chatinfo_groupId;
            result.msg = msg.content;
            result.online = "1";
            result.pid = msg.message_body_chatinfo_pid;
            result.state = msg.state;
            result.venderId = msg.venderId;
            result.venderName = msg.venderName;
            result.venderLabel = msg.label;
            result.sessionType = msg.sessionType;
            result.avatar = msg.avatar;
        }
        return result;
    }

    /**
     * 转换 Msg --> ModelSdkBase.Result
     *
     * @param msg 转化来源
     * @return
     */
    public static ChatListShow.Result msg2ListShowResult(Msg msg) {
        // Maps a single message row to a list entry. venderName, venderLabel, sessionType and
        // avatar are always empty, and msg carries originalProtocol.
        LogUtils.d(TAG, "msg2ListShowResult: >>> ");
        ChatListShow.Result result;
        if (msg == null) {
            LogUtils.d(TAG, "msg2ListShowResult: >>><<< msg== null");
            result = null;
            LogUtils.d(TAG, "msg2ListShowResult: <<<");
        } else {
            result = new ChatListShow.Result();
            // appId, groupId, pid and venderId come from the transfer transInfo columns, which
            // only the down converters with a trans block fill, while the unread count uses
            // body_chatinfo_venderId. A row without transInfo therefore shows null ids but a real
            // count.
            result.appId = msg.body_trans_transInfo_appId;
            result.clientType = "android";
            result.count = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, msg.body_chatinfo_venderId);
            result.groupId = msg.body_trans_transInfo_groupId;
            result.msg = msg.originalProtocol;
            result.online = "1";
            result.pid = msg.body_trans_transInfo_pid;
            result.state = msg.state;
            result.venderId = msg.body_trans_transInfo_venderId;
            result.venderName = "";
            result.venderLabel = "";
            result.sessionType = "";
            result.avatar = "";
        }
        return result;
    }

    /**
     * 转换 ArrayList<Msg> --> ModelSdkBase
     *
     * @param msgs
     * @return
     */
    public static ModelSdkBase msg2CacheMsgDataGetCallback(ArrayList<Msg> msgs) {
        // Null or an empty list gives null. Otherwise code is 0 and each row goes through
        // msg2CacheMsgResult, with null rows skipped.
        LogUtils.d(TAG, "msg2CacheMsgDataGetCallback: >>> ");
        CacheMsgDataGetCallback obj;
        if (msgs == null || msgs.size() <= 0) {
            LogUtils.d(TAG, "msg2CacheMsgDataGetCallback: >>><<< msg== null");
            obj = null;
            LogUtils.d(TAG, "msg2CacheMsgDataGetCallback: <<<");
        } else {
            obj = new CacheMsgDataGetCallback();
            obj.code = 0;
            obj.result = new ArrayList<CacheMsgDataGetCallback.Result>();
            for (Msg msg : msgs) {
                CacheMsgDataGetCallback.Result result = msg2CacheMsgResult(msg);
                if (result != null) {
                    obj.result.add(result);
                } else {
                    LogUtils.d(TAG, "msg2CacheMsgDataGetCallback: >>><<< result== null");
                }
            }
        }
        return obj;
    }

    /**
     * 转换  Msg --> CacheMsgDataGetCallback.Result
     *
     * @param msg
     * @return
     */
    public static CacheMsgDataGetCallback.Result msg2CacheMsgResult(Msg msg) {
        // Same shape as msg2MsgShowResult, with the same non-null from_pin precondition and
        // case-sensitive direction test.
        LogUtils.d(TAG, "msg2CacheMsgResult: >>> ");
        CacheMsgDataGetCallback.Result result;
        if (msg == null) {
            LogUtils.d(TAG, "msg2CacheMsgResult: >>><<< msg== null");
            result = null;
            LogUtils.d(TAG, "msg2CacheMsgResult: <<<");
        } else {
            result = new CacheMsgDataGetCallback.Result();
            result.data = msg.originalProtocol;
            // type here is the body type, such as "text", not the packet-level type that
            // msg2MsgShowResult uses.
            result.type = msg.body_type;
            result.info = new CacheMsgDataGetCallback.Result.Info();
            result.info.createFrom = msg.createFrom;
            if (msg.from_pin.equals(MyInfo.mMy.pin)) {
                result.info.direction = 0;
            } else {
                result.info.direction = 1;
            }
            result.info.height = msg.body_height;
            result.info.localUrlPath = msg.localPathPreview;
            result.info.readed = msg.readed;
            result.info.state = msg.state;
            result.info.width = msg.body_width;
        }
        return result;
    }


    ///////////////////
    /// Msg转换协议包
    ///////////////////

    /**
     * 处理Tcp下行消息--评价器,下行消息存入db
     *
     * @param chatInvite
     */
    public static void handleTcpDownChatInviteEvaluate(BaseMessage chatInvite){
        // Only a TcpDownChatInviteEvaluate is stored; other messages and null are ignored. Any
        // exception from conversion or the database write is caught and logged, so callers never
        // see a failure.
        LogUtils.d(TAG, "handleTcpDownChatInviteEvaluate: >>>");
        if (chatInvite!=null){
            try{
                if (chatInvite instanceof TcpDownChatInviteEvaluate){
                    Msg msg = chat_invite_2_Msg(chatInvite);
                    // chat_invite_2_Msg cannot return null here, because the type was checked just
                    // above. isShow is set to 1 before the save.
                    msg.isShow = 1;
                    DaoMsg.saveMsg(MyInfo.mMy.pin, msg);
                }
            }catch (Exception e){
                LogUtils.d(TAG, "handleTcpDownChatInviteEvaluate: >>><<< Exception: ",e);
            }
        }
        LogUtils.d(TAG, "handleTcpDownChatInviteEvaluate: <<<");
    }

    /**
     * 转化 packet.body 中的chatinfo为json string
     *
     * @param packetJson
     * @return
     */
    public static String convertPacketChatinfo2Json(String packetJson){
        // Returns the packet's body.chatinfo object as JSON text, or null when the text is not
        // JSON, body is missing or not an object, or chatinfo is missing or not an object. For
        // example {"body":{"chatinfo":{"pid":"1"}}} gives {"pid":"1"}.
        LogUtils.d(TAG, "convertPacketChatinfo2Json: >>>, chatinfo: " + packetJson);
        String chatinfoStr = null;
        JSONObject packetJsonObject = null;
        try{
            packetJsonObject = new JSONObject(packetJson);
        }catch (Exception e) {
            LogUtils.e(TAG, "convertPacketChatinfo2Json: >>><<< rebuild packet json error !!", e);
        }

        if (packetJsonObject!=null){
            JSONObject bodyJsonObject = null;
            JSONObject chatinfoJsonObject = null;
            try{
                bodyJsonObject = packetJsonObject.getJSONObject("body");
            }catch (Exception e) {
                LogUtils.i(TAG, "convertPacketChatinfo2Json: >>><<< parse TcpPacket.body error !!", e);
            }

            if (bodyJsonObject != null){
                try {
                    chatinfoJsonObject = bodyJsonObject.getJSONObject("chatinfo");
                } catch (Exception e) {
                    LogUtils.i(TAG, "convertPacketChatinfo2Json: >>><<< parse TcpPacket.body.chatinfo error !!", e);
                }
                if (chatinfoJsonObject != null){
                    chatinfoStr = chatinfoJsonObject.toString();
                    return chatinfoStr;
                }
            }
        }
        LogUtils.d(TAG, "convertPacketChatinfo2Json: <<<");
        return null;
    }

    /**
     * Stores the dispute id for later rebuildTcpUpPacket calls; it affects only packets rebuilt
     * after this call.
     */
    public static void setDisputeId(int dpId){
        mDisputeId = dpId;
    }

    /**
     * 重建上行TcpUpAsk的json, 修复tcpup消息为{"body":{"chatinfo":{}}}格式
     *
     * @return
     */
    public static String rebuildTcpUpPacket(Object packet){
        // Serialises the object with MessageFactory.toJson and rewrites its body for sending. Null
        // or any non-TcpUpAsk gives null. Without local chatinfo text, the packet's own chatinfo
        // and data are normalised; with it, the local chatinfo, plus fixed keys, replaces
        // body.chatinfo entirely.
        LogUtils.d(TAG, "rebuildTcpUpPacket: >>> , packet" + packet);
        if (packet==null){
            LogUtils.d(TAG, "rebuildTcpUpPacket: <<<");
            return null;
        }
        JSONObject chatinfoJsonObject = null;
        String packetJson = MessageFactory.toJson(packet);
        if (packet instanceof TcpUpAsk) {
            String chatInfoStr = ((TcpUpAsk)packet).local_chat_info;
            // With no local chatinfo, the packet's own body.chatinfo is kept, if it has one.
            // getJSONObject throws when "body" is missing or is not an object. Such a packet ends
            // in the catch below, and the method then returns null.
            if (TextUtils.isEmpty(chatInfoStr)) {
                LogUtils.d(TAG,  "rebuildTcpUpPacket  local_chatinfo is NULL!!!");
                try {
                    JSONObject tcpMsg = new JSONObject(packetJson);
                    JSONObject body = tcpMsg.getJSONObject("body");
                    if(body != null) {
                        // optJSONObject gives null when chatinfo is absent or not an object, in
                        // which case chatinfo is left as it is. Otherwise the same object is put
                        // back under the same key.
                        chatinfoJsonObject = body.optJSONObject("chatinfo");
                        if (chatinfoJsonObject != null) {
                            body.remove("chatinfo");
                            body.put("chatinfo", chatinfoJsonObject);
                        }
                        // optString turns any value into text and gives "" when data is absent.
                        // Empty data is removed; otherwise it is parsed as an object, then as an
                        // array. For example "{\"a\":1}" becomes {"a":1}, "[1,2]" becomes [1,2],
                        // and "abc" stays the string "abc".
                        String data = body.optString("data");
                        LogUtils.d(TAG, "rebuildTcpUpPacket  data-->" + data);
                        if (TextUtils.isEmpty(data)){
                            body.remove("data"); //当数据为空时,删除当前字段，否则显示data:""
                            LogUtils.d(TAG, "rebuildTcpUpPacket  remove data");
                        }else{
                            LogUtils.d(TAG, "rebuildTcpUpPacket  data not null,rebuild");
                            //先尝试Json对象解析，再尝试Json数组解析
                            try {
                                JSONObject dataJsonObject = new JSONObject(data);
                                body.remove("data");
                                body.put("data", dataJsonObject);
                            } catch (Exception e) {
                                try {
                                    JSONArray dataJsonArray = new JSONArray(data);
                                    body.remove("data");
                                    body.put("data", dataJsonArray);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        // This path always returns here once body is read, so the chatinfo checks
                        // further down run only for the local-chatinfo path.
                        packetJson = tcpMsg.toString();
                        return packetJson;
                    }

                } catch (Exception e) {
                    LogUtils.d(TAG, "rebuildTcpUpPacket: >>><<< Exception: ", e);
                    chatinfoJsonObject = null;
                }
            } else {
                LogUtils.d(TAG, "rebuildTcpUpPacket  local_chatinfo not NULL");
                try {
                    //解析本地chatinfo
                    chatinfoJsonObject = new JSONObject(chatInfoStr);
                    // These three keys are added on every rebuild with local chatinfo and
                    // overwrite any same-named keys in the local text; disputeId is -1 until
                    // setDisputeId has run.
                    chatinfoJsonObject.put("distinguishPersonJimi",1);
                    chatinfoJsonObject.put("verification","voice");
                    chatinfoJsonObject.put("disputeId",mDisputeId);

                    //上传表情的参数emoticonMark和emoticonName
                    if (packet!=null && ((TcpUpAsk) packet).body!=null &&  ((TcpUpAsk) packet).body.chatinfo!=null){
                        // Emoticon keys are copied from the packet's own chatinfo only when both
                        // mark and name are non-empty; one without the other copies neither.
                        if (!TextUtils.isEmpty(((TcpUpAsk) packet).body.chatinfo.emoticonMark) && !TextUtils.isEmpty(((TcpUpAsk) packet).body.chatinfo.emoticonName)) {
                            chatinfoJsonObject.put("emoticonMark",((TcpUpAsk) packet).body.chatinfo.emoticonMark);
                            chatinfoJsonObject.put("emoticonName",((TcpUpAsk) packet).body.chatinfo.emoticonName);
                        }
                    }

                } catch (Exception e) {
                    // If the local text is not valid JSON, chatinfoJsonObject stays null and the
                    // method returns null. If parsing worked but a later put failed, the partly
                    // filled object is still used.
                    LogUtils.e(TAG, "rebuildTcpUpPacket: >>><<< rebuild chatinfo json error !!", e);
                }
            }

            if (chatinfoJsonObject!=null) {
                //重建json字符串，替换body中的chatinfo
                try{
                    // The packet text is parsed again and body.chatinfo is swapped for the local
                    // object, so chatinfo fields the packet held but the local text lacks, apart
                    // from the emoticon pair, are not sent.
                    JSONObject packetJsonObject = new JSONObject(packetJson);
                    JSONObject newChatinfo = chatinfoJsonObject;
                    JSONObject bodyJsonObject = null;
                    JSONObject chatinfoJsonObject1 = null;
                    try{
                        // A packet with no body object skips the whole rewrite and ends with a
                        // null return.
                        bodyJsonObject = packetJsonObject.getJSONObject("body");
                    }catch (Exception e) {
                        LogUtils.i(TAG, "rebuildTcpUpPacket: >>><<< parse TcpUpPacket.body error !!", e);
                    }

                    if (bodyJsonObject != null){
                        try {
                            chatinfoJsonObject1 = bodyJsonObject.getJSONObject("chatinfo");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "rebuildTcpUpPacket: >>><<< parse TcpUpPacket.body.chatinfo error !!", e);
                        }
                        // Both branches put the same object; chatinfo is replaced when present and
                        // added when missing.
                        if(chatinfoJsonObject1!=null)   {
                            //替换body中的chatinfo字段
                            bodyJsonObject.remove("chatinfo");
                            bodyJsonObject.put("chatinfo", newChatinfo);
                        }else{  //chatinfo为空时,重新填充chatinfo
                            bodyJsonObject.put("chatinfo", newChatinfo);
                        }

                        //重构data json Start
                        String tipDataStr = bodyJsonObject.optString("data");
                        LogUtils.d(TAG, "rebuildTcpUpPacket  data-->" + tipDataStr);
                        // Same data handling as the other path: empty data is removed, and text
                        // that parses as an object or an array is stored as that JSON value.
                        if (TextUtils.isEmpty(tipDataStr)){
                            bodyJsonObject.remove("data"); //当数据为空时,删除当前字段，否则显示data:""
                            LogUtils.d(TAG, "rebuildTcpUpPacket  remove data");
                        }else{
                            LogUtils.d(TAG, "rebuildTcpUpPacket  data not null,rebuild");
                            //先尝试Json对象解析，再尝试Json数组解析
                            try {
                                JSONObject dataJsonObjectTip = new JSONObject(tipDataStr);
                                bodyJsonObject.remove("data");
                                bodyJsonObject.put("data", dataJsonObjectTip);
                            } catch (Exception e) {
                                try {
                                    JSONArray dataJsonArrayTip = new JSONArray(tipDataStr);
                                    bodyJsonObject.remove("data");
                                    bodyJsonObject.put("data", dataJsonArrayTip);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        //重构data json End
                        LogUtils.d(TAG,"rebuildTcpUpPacket  tcpMsg-->"+packetJsonObject);
                        // Returns the rewritten packet; only a missing body or an exception while
                        // rebuilding reaches the null return below.
                        return packetJsonObject.toString();
                    }
                }catch (Exception e) {
                    LogUtils.e(TAG, "rebuildTcpUpPacket: >>><<< rebuild TcpUpPacket json error !!", e);
                }
            }
        }
        LogUtils.d(TAG, "rebuildTcpUpPacket: <<<");
        return null;
    }

    /**
     * 修复上行Event构建json
     *
     * @param packet
     * @return
     */
    public static String rebuildTcpUpEvent(Object packet){
        // Same two-path rewrite as rebuildTcpUpPacket, but for TcpUpEvent. Local chatinfo is used
        // exactly as given, with no fixed keys, dispute id or emoticon fields, and non-empty data
        // is tried only as a JSON object.
        LogUtils.d(TAG, "rebuildTcpUpEvent: >>> , packet" + packet);
        if (packet==null){
            LogUtils.d(TAG, "rebuildTcpUpEvent: <<<");
            return null;
        }

        JSONObject chatinfoJsonObject = null;
        String packetJson = MessageFactory.toJson(packet);
        if (packet instanceof TcpUpEvent) {
            String chatInfoStr = ((TcpUpEvent)packet).local_chat_info;
            // With no local chatinfo the packet's own body is normalised and returned; a missing
            // body makes getJSONObject throw, and the method then returns null.
            if (TextUtils.isEmpty(chatInfoStr)) {
                LogUtils.d(TAG,  "rebuildTcpUpEvent  local_chatinfo is NULL!!!");
                try {
                    JSONObject tcpMsg = new JSONObject(packetJson);
                    JSONObject body = tcpMsg.getJSONObject("body");
                    if(body != null) {
                        chatinfoJsonObject = body.optJSONObject("chatinfo");
                        if (chatinfoJsonObject != null) {
                            body.remove("chatinfo");
                            body.put("chatinfo", chatinfoJsonObject);
                        }
                        String data = body.optString("data");
                        LogUtils.d(TAG, "rebuildTcpUpEvent  data-->" + data);
                        if (TextUtils.isEmpty(data)){
                            body.remove("data"); //当数据为空时,删除当前字段，否则显示data:""
                            LogUtils.d(TAG, "rebuildTcpUpEvent  remove data");
                        }else{
                            //尝试转换为Json Object数据类型
                            try {
                                LogUtils.d(TAG, "rebuildTcpUpEvent  data not null,rebuild");
                                // Only object text is parsed. An array string such as "[1,2]"
                                // stays a string here, unlike in rebuildTcpUpPacket.
                                JSONObject dataJsonObject = new JSONObject(data);
                                body.remove("data");
                                body.put("data", dataJsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        packetJson = tcpMsg.toString();
                        return packetJson;
                    }

                } catch (Exception e) {
                    LogUtils.d(TAG, "rebuildTcpUpEvent: >>><<< Exception: ", e);
                    chatinfoJsonObject = null;
                }
            } else {
                LogUtils.d(TAG, "rebuildTcpUpEvent  local_chatinfo not NULL");
                try {
                    //解析本地chatinfo
                    chatinfoJsonObject = new JSONObject(chatInfoStr);
                } catch (Exception e) {
                    // Invalid local chatinfo text leaves the object null, so the rewrite below is
                    // skipped and null is returned.
                    LogUtils.e(TAG, "rebuildTcpUpEvent: >>><<< rebuild chatinfo json error !!", e);
                }
            }

            // The local chatinfo replaces or adds body.chatinfo, as in rebuildTcpUpPacket.
            if (chatinfoJsonObject!=null) {
                //重建json字符串，替换body中的chatinfo
                try{
                    JSONObject packetJsonObject = new JSONObject(packetJson);
                    JSONObject newChatinfo = chatinfoJsonObject;
                    JSONObject bodyJsonObject = null;
                    JSONObject chatinfoJsonObject1 = null;
                    try{
                        bodyJsonObject = packetJsonObject.getJSONObject("body");
                    }catch (Exception e) {
                        LogUtils.i(TAG, "rebuildTcpUpEvent: >>><<< parse TcpUpPacket.body error !!", e);
                    }

                    if (bodyJsonObject != null){
                        try {
                            chatinfoJsonObject1 = bodyJsonObject.getJSONObject("chatinfo");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "rebuildTcpUpEvent: >>><<< parse TcpUpPacket.body.chatinfo error !!", e);
                        }
                        if(chatinfoJsonObject1!=null)   {
                            //替换body中的chatinfo字段
                            bodyJsonObject.remove("chatinfo");
                            bodyJsonObject.put("chatinfo", newChatinfo);
                        }else{  //chatinfo为空时,重新填充chatinfo
                            bodyJsonObject.put("chatinfo", newChatinfo);
                        }
                        // Empty data is removed; non-empty data becomes a nested object when it
                        // parses as one and otherwise stays text.
                        String data = bodyJsonObject.optString("data");
                        LogUtils.d(TAG, "rebuildTcpUpEvent  data-->" + data);
                        if (TextUtils.isEmpty(data)){
                            bodyJsonObject.remove("data"); //当数据为空时,删除当前字段，否则显示data:""
                            LogUtils.d(TAG, "rebuildTcpUpEvent  remove data");
                        }else{
                            //尝试转换为Json Object数据类型
                            try {
                                LogUtils.d(TAG, "rebuildTcpUpEvent  data not null,rebuild");
                                JSONObject dataJsonObject = new JSONObject(data);
                                bodyJsonObject.remove("data");
                                bodyJsonObject.put("data", dataJsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        LogUtils.d(TAG,"rebuildTcpUpEvent  tcpMsg-->"+packetJsonObject);
                        return packetJsonObject.toString();
                    }
                }catch (Exception e) {
                    LogUtils.e(TAG, "rebuildTcpUpEvent: >>><<< rebuild TcpUpPacket json error !!", e);
                }
            }
        }
        LogUtils.d(TAG, "rebuildTcpUpEvent: <<<");
        return null;
    }

    /**
     * 转换上行中转的新的chatinfo字符串为jsonobject
     * @param newChatinfoStr
     * @return
     */
    public static String rebuildChatInfo(String newChatinfoStr){
        // Returns "" for null, empty or unparseable input. Otherwise the object is returned as
        // text, after cbData, updata and transInfo have each been turned from string form into a
        // nested object.
        String finnalChatinfoString = "";
        if (!TextUtils.isEmpty(newChatinfoStr)){
            JSONObject newChatinfoObj = null;
            try {
                newChatinfoObj = new JSONObject(newChatinfoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(newChatinfoObj != null){
                //处理cbData, updata, transInfo
                String cbData = newChatinfoObj.optString("cbData");
                String updata = newChatinfoObj.optString("updata");
                String transInfo = newChatinfoObj.optString("transInfo");

                JSONObject cbDataObj = null;
                JSONObject updataObj = null;
                JSONObject transInfoObj = null;

                try{
                    if (!TextUtils.isEmpty(cbData)){
                        cbDataObj = new JSONObject(cbData);
                        newChatinfoObj.remove("cbData");
                        newChatinfoObj.put("cbData",cbDataObj);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    if (!TextUtils.isEmpty(updata)){
                        updataObj = new JSONObject(updata);
                        newChatinfoObj.remove("updata");
                        newChatinfoObj.put("updata",updataObj);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    if (!TextUtils.isEmpty(transInfo)){
                        transInfoObj = new JSONObject(transInfo);
                        newChatinfoObj.remove("transInfo");
                        newChatinfoObj.put("transInfo",transInfoObj);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The object is serialised even when none of the three keys were present, so valid
                // input always comes back as its own JSON text.
                finnalChatinfoString = newChatinfoObj.toString();
            }
        }

        return finnalChatinfoString;
    }


    /**
     * DB 搜索会话--> MsgList
     *
     * @param item
     * @return
     */
    public static MsgList convertSessionLogItem2MsgList(TcpDownSmartSessionLog.Item item) {
        // item must be non-null. The new venderNameNew wins over venderName when non-empty, and
        // venderImageUrl wins over avatar the same way.
        LogUtils.d(TAG, "convertSessionLogItem2MsgList: >>> ");
        MsgList msgList = new MsgList();
        msgList.venderId = item.venderId;
        msgList.appId = item.appId;
        msgList.venderName = !TextUtils.isEmpty(item.venderNameNew) ? item.venderNameNew : item.venderName;
        msgList.label = item.label;

        //item.venderImageUrl不为空时，avatar取该项字段值，否则取avatar字段值
        if (!TextUtils.isEmpty(item.venderImageUrl)) {
            msgList.avatar = item.venderImageUrl;
        } else {
            msgList.avatar = item.avatar;
        }
        msgList.message_datetime = item.time;
        msgList.message_body_chatinfo_groupId = item.groupId;

        // Content starts as the raw message text and is replaced only when parsing succeeds. A
        // message that is not JSON therefore leaves the whole raw text as the row's content.
        msgList.content = item.message;
        //从json中解析消息内容
        LogUtils.d(TAG, "convertSessionLogItem2MsgList: >>> msgListItem, original_protocol: " + item.message);

        JSONObject chatinfoData = null;
        if (TextUtils.isEmpty(item.message)) {
            LogUtils.d(TAG, "convertSessionLogItem2MsgList: >>><<< tiem.message is empty!!");
        } else {
            try {
                // The message is read as a flat object with revokeFlag, from, content, type and
                // chatinfo at its top level, not under a body key.
                JSONObject messageJsonObject = new JSONObject(item.message);

                if (!TextUtils.isEmpty(messageJsonObject.toString())) {
                    try {
                        // 撤回的消息显示撤回提示
                        if (TextUtils.equals(messageJsonObject.optString("revokeFlag"), "1")) {
                            //判断此条撤销操作是对方撤销还是本人撤销
                            String sender = messageJsonObject.optString("from");
                            // from is read as text and parsed again. A missing from gives "",
                            // which fails to parse, and the catch below keeps the raw message as
                            // content.
                            JSONObject fromObject = new JSONObject(sender);
                            String fromPin = fromObject.optString("pin");
                            if (TextUtils.equals(fromPin,MyInfo.mMy.pin)){//本人
                                msgList.content = App.getAppContext().getString(R.string.revoke_by_master);
                            }else{
                                msgList.content = App.getAppContext().getString(R.string.revoke_by_others);
                            }

                        } else {
                            // A non-revoked message shows its content field; if that key is
                            // missing, the raw message text set above remains.
                            msgList.content = messageJsonObject.getString("content");
                        }
                    } catch (Exception e) {
                        LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.content error !!", e);
                    }
                    try {
                        // type is read in its own try, so a bad or missing content does not stop
                        // it.
                        msgList.message_body_type = messageJsonObject.getString("type");
                    } catch (Exception e) {
                        LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.type error !!", e);
                    }
                    // A missing chatinfo makes getJSONObject throw. The outer catch below then
                    // skips the chatinfo columns only, since content and type were already set.
                    chatinfoData = messageJsonObject.getJSONObject("chatinfo");
                    if (chatinfoData != null && !TextUtils.isEmpty(chatinfoData.toString())) {  //从json中解析chatinfo
                        try {
                            // Each chatinfo key is read in its own try, so one missing key leaves
                            // only that column unset.
                            msgList.message_body_chatinfo_entry = chatinfoData.getString("entry");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.entry error !!", e);
                        }
                        try {
                            msgList.message_body_chatinfo_venderId = chatinfoData.getString("venderId");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.venderId error !!", e);
                        }
                        try {
                            msgList.message_body_chatinfo_pid = chatinfoData.getString("pid");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.pid error !!", e);
                        }
                        try {
                            msgList.message_body_chatinfo_orderId = chatinfoData.getString("orderId");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.orderId error !!", e);
                        }
                    } else {
                        LogUtils.d(TAG, "convertSessionLogItem2MsgList: >>><<< chatinfo json string is empty!!!");
                    }
                } else {
                    LogUtils.d(TAG, "convertSessionLogItem2MsgList: >>><<< message's packet json string is empty!!");
                }
            } catch (Exception e) {
                LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< rebuild message object to json error !!", e);
            }
        }

        try {
            // A non-empty item pid overrides the pid read from the message's chatinfo.
            if (!TextUtils.isEmpty(item.pid)) {
                msgList.message_body_chatinfo_pid = item.pid;
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "convertSessionLogItem2MsgList: >>><<< parse message.body.chatinfo.pid error !!", e);
        }

        LogUtils.d(TAG, "convertSessionLogItem2MsgList: <<< ");
        return msgList;
    }

    /**
     * 群会话记录 --> MsgList
     *
     * @param logEntity
     * @return
     */
    public static MsgList convertGroupSessionLog2MsgList(GroupSessionLogEntity.GroupSessionInfo logEntity) {
        // logEntity must be non-null. The fixed fields are set first, then lastMsg is parsed with
        // Gson, and any exception leaves the fields after the failing step unset while those
        // already written are kept.
        MsgList msgList = new MsgList();
        msgList.group_chat_gid = logEntity.gid;
        msgList.group_chat_msgType = "1";
        msgList.group_chat_groupname = logEntity.groupName;
        msgList.group_chat_groupAvatar = logEntity.groupAvatar;
        msgList.isShow = 1;
        msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
        msgList.message_id = logEntity.lastMid;
        String content = logEntity.lastMsg;
        try {
            TcpDownAnswer downAnswer = (TcpDownAnswer) GsonFactory.getInstance().formJson(content, TcpDownAnswer.class);
            msgList.message_datetime = downAnswer.timestamp;
            // content is set only after the parse and the timestamp read succeed, so a failed
            // parse leaves the row without content.
            msgList.content = content;
            if(downAnswer.body!=null){
                if(downAnswer.body.param != null && !TextUtils.isEmpty(downAnswer.body.param.senderNickName)){
                    // RESERVED_WORD3 holds the sender's nickname, or the fixed fallback text when
                    // there is no param or the nickname is empty.
                    msgList.RESERVED_WORD3 = downAnswer.body.param.senderNickName;
                }else{
                    msgList.RESERVED_WORD3 = "商城用户";
                }

                //下行文本消息包含@消息，则设置该会话为@状态
                if(TextUtils.equals(downAnswer.body.type,"text")){
                    // Only text bodies are checked for @ marks. A match stores the message id in
                    // RESERVED_WORD1 and "0" in RESERVED_WORD2; downAnswer.from must be non-null
                    // for the sender test.
                    if (needShowAtTestInMessgaeCenter(downAnswer.body.atUsers,downAnswer.from.pin)) {
                        msgList.RESERVED_WORD1 = downAnswer.id;
                        msgList.RESERVED_WORD2 = "0";
                    }
                }
            }
        }catch (Exception e){
            LogUtils.d("grp","Exception convertGroupSessionLog2MsgList: "+e.toString());
            e.printStackTrace();
        }
        return msgList;
    }
    /**
     * Tcp下行消息 --> MsgList
     *
     * @return
     */
    public static MsgList convertTcpDownPacket2MsgList(BaseMessage obj) {
        // Always returns a MsgList, never null. It is filled only for a TcpDownAnswer whose type
        // is "jimi_message" or "chat_message" and which has a body; every other case returns an
        // empty row.
        LogUtils.d(TAG, "convertTcpDownPacket2MsgList: >>> ");
        MsgList msgList = new MsgList();
        if (obj instanceof TcpDownAnswer) {
            TcpDownAnswer answer = null;
            // Both accepted types fill the same columns: vender and chatinfo ids when chatinfo
            // exists, the full packet as JSON content, the timestamp, and MSG_SUCCESS as state.
            if ("jimi_message".equals(obj.type)) {
                answer = (TcpDownAnswer) obj;
                if (answer.body != null) {
                    if (answer.body.chatinfo != null) {
                        msgList.venderId = answer.body.chatinfo.venderId;
                        msgList.message_body_chatinfo_groupId = answer.body.chatinfo.groupId;
                        msgList.message_body_chatinfo_entry = answer.body.chatinfo.entry;
                        msgList.message_body_chatinfo_orderId = answer.body.chatinfo.orderId;
                        msgList.message_body_chatinfo_pid = answer.body.chatinfo.pid;
                    }
                    // content holds the whole packet serialised by Gson, not just the body text.
                    msgList.content = GsonFactory.getInstance().toJson(obj);
                    msgList.message_datetime = obj.timestamp;
                    msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                }else{
                    return msgList;
                }
            } else if ("chat_message".equals(obj.type)) {
                answer = (TcpDownAnswer) obj;
                if (answer.body != null) {
                    if (answer.body.chatinfo != null) {
                        msgList.venderId = answer.body.chatinfo.venderId;
                        msgList.message_body_chatinfo_groupId = answer.body.chatinfo.groupId;
                        msgList.message_body_chatinfo_entry = answer.body.chatinfo.entry;
                        msgList.message_body_chatinfo_orderId = answer.body.chatinfo.orderId;
                        msgList.message_body_chatinfo_pid = answer.body.chatinfo.pid;
                    }
                    msgList.content = GsonFactory.getInstance().toJson(answer);
                    msgList.message_datetime = obj.timestamp;
                    msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                }else{
                    return msgList;
                }
            } else {
                return msgList;
            }
            LogUtils.d(TAG, "convertTcpDownPacket2MsgList: <<< ");
            return msgList;
        } else {
            return msgList;
        }
    }

    /**
     * 会话列表为群聊，下行消息为群聊消息类型的消息封装msgList   群会话列表刷新用
     * @param obj
     * @return
     */
    public static MsgList groupConvertTcpDownPacket2MsgList(BaseMessage obj){
        // Builds a group session row from one of three message shapes and returns an empty MsgList
        // for anything else. Received chat messages get readState 0, the user's own sent messages
        // readState 1, and group system messages readState 0 with body type "text".
        MsgList msgList = new MsgList();
        if (obj instanceof TcpDownAnswer) {
            TcpDownAnswer answer = null;
            if ("chat_message".equals(obj.type)) {
                answer = (TcpDownAnswer) obj;
                if(answer.body!=null){
                    // The nickname fallback matches convertGroupSessionLog2MsgList, so both
                    // session sources fill RESERVED_WORD3 the same way.
                    if(((TcpDownAnswer) obj).body.param != null && !TextUtils.isEmpty(((TcpDownAnswer) obj).body.param.senderNickName)){
                        msgList.RESERVED_WORD3 = ((TcpDownAnswer) obj).body.param.senderNickName;
                    }else{
                        msgList.RESERVED_WORD3 = "商城用户";
                    }

                    msgList.message_body_type = ((TcpDownAnswer) obj).body.type;
                    // For received messages the group id comes from the packet itself.
                    msgList.group_chat_gid = obj.gid;
                    msgList.group_chat_readState = 0;
                    msgList.group_chat_msgType = "1";
                    // Group name and avatar come from the GroupInfo.cacheGroupInfo entry keyed by
                    // the packet's gid, or are empty strings when no entry is cached.
                    if(GroupInfo.cacheGroupInfo.get(obj.gid) != null){
                        msgList.group_chat_groupname = GroupInfo.cacheGroupInfo.get(obj.gid).name;
                        msgList.group_chat_groupAvatar = GroupInfo.cacheGroupInfo.get(obj.gid).avatar;
                    }else{
                        msgList.group_chat_groupname = "";
                        msgList.group_chat_groupAvatar = "";
                    }
                    msgList.content = GsonFactory.getInstance().toJson(answer);
                    msgList.message_datetime = obj.timestamp;
                    msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    //下行文本消息包含@消息，则设置该会话为@状态
                    if(TextUtils.equals(answer.body.type,"text")){
                        // The @ test runs only for text bodies and needs obj.from to be non-null;
                        // a match stores the message id in RESERVED_WORD1 and "0" in
                        // RESERVED_WORD2.
                        if (needShowAtTestInMessgaeCenter(((TcpDownAnswer) obj).body.atUsers,obj.from.pin)) {
                            msgList.RESERVED_WORD1 = ((TcpDownAnswer) obj).id;
                            msgList.RESERVED_WORD2 = "0";
                        }
                    }
                    LogUtils.d(TAG, "convertTcpDownPacket2MsgList: <<< ");
                }
            }
        }else if (obj instanceof GroupTcpUpAsk) {
            if ("chat_message".equals(obj.type)) {
                GroupTcpUpAsk answer = (GroupTcpUpAsk) obj;
                if(answer.body!=null){
                    if(((GroupTcpUpAsk) obj).body.param != null && !TextUtils.isEmpty(((GroupTcpUpAsk) obj).body.param.senderNickName)){
                        msgList.RESERVED_WORD3 = ((GroupTcpUpAsk) obj).body.param.senderNickName;
                    }else{
                        msgList.RESERVED_WORD3 = "商城用户";
                    }
                    msgList.message_body_type = ((GroupTcpUpAsk) obj).body.type;
                    // For the user's own sent group messages, the gid comes from the static
                    // GroupInfo.gid, not from the packet, and readState is 1.
                    msgList.group_chat_gid = GroupInfo.gid;
                    msgList.group_chat_readState = 1;
                    msgList.group_chat_msgType = "1";
                    if(GroupInfo.cacheGroupInfo.get(obj.gid) != null){
                        msgList.group_chat_groupname = GroupInfo.cacheGroupInfo.get(obj.gid).name;
                        msgList.group_chat_groupAvatar = GroupInfo.cacheGroupInfo.get(obj.gid).avatar;
                    }else{
                        msgList.group_chat_groupname = "";
                        msgList.group_chat_groupAvatar = "";
                    }
                    msgList.content = GsonFactory.getInstance().toJson(answer);
                    msgList.message_datetime = obj.timestamp;
                    msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    LogUtils.d(TAG, "convertTcpDownPacket2MsgList: <<< ");
                }
            }
        }else if(obj instanceof GroupSystemDownMsg){
            GroupSystemDownMsg answer = (GroupSystemDownMsg)obj;
            msgList.message_body_type = "text";
            // type must be non-null here. For "group_member_in" the gid is read from body.group,
            // for any other system type from body.gid; either path needs body to be non-null.
            if(((GroupSystemDownMsg) obj).type.equals("group_member_in")){
                msgList.group_chat_gid = ((GroupSystemDownMsg) obj).body.group.gid;
            }else{
                msgList.group_chat_gid = ((GroupSystemDownMsg) obj).body.gid;
            }
            msgList.group_chat_msgType = "1";
            // The name lookup still uses obj.gid, which may differ from the gid chosen just above.
            if(GroupInfo.cacheGroupInfo.get(obj.gid) != null){
                msgList.group_chat_groupname = GroupInfo.cacheGroupInfo.get(obj.gid).name;
                msgList.group_chat_groupAvatar = GroupInfo.cacheGroupInfo.get(obj.gid).avatar;
            }else{
                msgList.group_chat_groupname = "";
                msgList.group_chat_groupAvatar = "";
            }
            msgList.content = GsonFactory.getInstance().toJson(answer);
            msgList.message_datetime = obj.timestamp;
            msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
            msgList.group_chat_readState = 0;
        }
        return msgList;
    }
    /**
     * Tcp上行消息 --> MsgList
     *
     * @return
     */
    public static MsgList convertTcpUpPacket2MsgList(TcpUpAsk obj) {
        // obj must be non-null. The row is filled only when the packet has a body, and state is
        // taken from the packet rather than fixed to MSG_SUCCESS as in the downstream converters.
        LogUtils.d(TAG, "convertTcpUpPacket2MsgList: >>> ");
        MsgList msgList = new MsgList();
        TcpUpAsk answer;
        answer = obj;
        if (answer.body != null) {
            if (answer.body.chatinfo != null) {
                msgList.venderId = answer.body.chatinfo.venderId;
                msgList.message_body_chatinfo_groupId = answer.body.chatinfo.groupId;
                msgList.message_body_chatinfo_entry = answer.body.chatinfo.entry;
                msgList.message_body_chatinfo_orderId = answer.body.chatinfo.orderId;
                msgList.message_body_chatinfo_pid = answer.body.chatinfo.pid;
            }
            // Like the downstream converters, content is the whole packet as Gson JSON.
            msgList.content = GsonFactory.getInstance().toJson(obj);
            msgList.message_datetime = obj.timestamp;
            msgList.state = obj.state;
            LogUtils.d(TAG, "convertTcpUpPacket2MsgList: <<< ");
            return msgList;
        } else {
            return msgList;
        }
    }


    /**
     * @param jsonStr
     */
    public static HashMap json2Map(String jsonStr) {
        // Parses a JSON object into a String-to-String HashMap; null or empty input gives null
        // without parsing.
        LogUtils.d(TAG, "json2Map: >>> , json:" + jsonStr);
        HashMap<String, String> map;
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.e(TAG, "json2Map: <<< json is null!!! ");
            map = null;
        } else {
            // The anonymous TypeToken subclass keeps the HashMap<String, String> type arguments at
            // runtime, which a plain HashMap.class would lose.
            Type mapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            map = (HashMap<String, String>) GsonFactory.getInstance().formJson(jsonStr, mapType);

            if (map == null) {
                LogUtils.e(TAG, "json2Map: <<< map is null!!! ");
            } else {
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    LogUtils.d(TAG, "json2Map(): >>><<< key:" + key + ", values:" + map.get(key));
                }
                LogUtils.d(TAG, "json2Map: <<< ");
            }
        }
        return map;
    }


    /**
     * Serialises the map with the shared Gson instance; keys and values appear as Gson writes
     * them.
     */
    public static String map2Json(Map map) {
        String jsonStr = GsonFactory.getInstance().toJson(map);
        return jsonStr;
    }


    /**
     * Both null gives null, and exactly one null gives the other map itself, not a copy. Both
     * present gives a new HashMap where map2 wins on shared keys: {a:1,b:2} merged with {b:3}
     * gives {a:1,b:3}.
     */
    public static Map mergeMap(HashMap<String, String> map1, HashMap<String, String> map2) {
        LogUtils.d(TAG, "mergeMap: >>> ");
        HashMap<String, String> map;
        if (map1 == null && map2 == null) {  //两个都为空不处理
            map = null;
        } else if (map2 != null && map1 != null) {  //都不为空时，合并字典
            Map<String, String> map3 = new HashMap<>();

            try {
                // map1 is copied first so that map2's entries overwrite it on duplicate keys.
                map3.putAll(map1);
                map3.putAll(map2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (Map.Entry<String, String> entry : map3.entrySet()) {
                LogUtils.d(TAG, "mergeMap(): end: >>><<< key:" + entry + ", values:" + map3.get(entry));
            }
            LogUtils.d(TAG, "mergeMap: <<< ");
            map = (HashMap<String, String>) map3;
        } else if (map1 == null && map2 != null) {  //map1为空，map2不为空时，取map2
            LogUtils.d(TAG, "mergeMap: <<< ");
            map = map2;
        } else if (map1 != null && map2 == null) {  //map1不为空，map2为空时，取map1
            LogUtils.d(TAG, "mergeMap: <<< ");
            map = map1;
        } else {
            LogUtils.d(TAG, "mergeMap: <<< ");
            map = null;
        }

        return map;
    }

    ////////////////////////
    // JimiBody ---> Json
    ///////////////////////

    /**
     * 转换 Packet body 中的data为 json string
     *
     * @param packetJson 消息包json
     * @return 返回data节点的数据json
     */
    public static String convertBodyData2JsonStr(String packetJson) {
        // Returns body.data as text: an object or array gives its JSON, a string gives itself. A
        // missing data key gives null, as do unparseable input and a missing or non-object body,
        // which make the parse or getJSONObject throw into the catch.
        LogUtils.d(TAG, "convertBodyData2JsonStr: >>>");
        LogUtils.d(TAG, "convertBodyData2JsonStr: >>><<<, packet:" + packetJson);
        Object dataJsonObject = null;

        try {
            JSONObject jimiPacketJsonObject = new JSONObject(packetJson);
            if (jimiPacketJsonObject != null) {
                JSONObject bodyJsonObject = jimiPacketJsonObject.getJSONObject("body");//Body
                if (bodyJsonObject != null) {
                    // opt returns null only when data is absent. For example
                    // {"body":{"data":{"x":1}}} gives {"x":1}.
                    dataJsonObject = bodyJsonObject.opt("data");//BodyData
                    if (dataJsonObject != null) {
                        return dataJsonObject.toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "convertBodyData2JsonStr: >>><<< exception: ", e);
        }

        LogUtils.d(TAG, "convertBodyData2JsonStr: <<<");
        return null;
    }

    /**
     * 在Body中添加componentHtml字段
     *
     * @param packetJson
     * @param componentHtml
     * @return
     */
    public static String addJimiBodyComponentHtml2PacketJson(String packetJson, String componentHtml) {
        // Sets body.componentHtml to the given value and returns the whole packet as JSON text.
        // Text that is not JSON gives null. A missing body leaves the packet unchanged but still
        // returns it, re-serialised.
        LogUtils.d(TAG, "addJimiBodyComponentHtml2PacketJson: >>>");
        String finnalPacketJson = null;
        try {
            JSONObject jimiMessageObject = new JSONObject(packetJson);
            JSONObject jimiBodyObject = null;
            try {
                jimiBodyObject = jimiMessageObject.getJSONObject("body");
            } catch (Exception e) {
                LogUtils.i(TAG, "addJimiBodyComponentHtml2PacketJson: >>><<< packet.getJSONObject(body) exception:", e);
            }
            if (jimiBodyObject != null) {
                JSONObject jimiBodyDataObject = null;
                String jimiBodyComponenthtml = null;
                try {
                    jimiBodyDataObject = jimiBodyObject.getJSONObject("data");
                } catch (Exception e) {
                    LogUtils.i(TAG, "addJimiBodyComponentHtml2PacketJson: >>><<< body.getJSONObject(data) exception:", e);
                }
                try {
                    jimiBodyComponenthtml = jimiBodyObject.getString("componentHtml");
                } catch (Exception e) {
                    LogUtils.i(TAG, "addJimiBodyComponentHtml2PacketJson: >>><<< body.getString(componentHtml) exception:", e);
                }
                // Both branches end with componentHtml holding the argument; with org.json,
                // putting a null value removes the key instead.
                if (!TextUtils.isEmpty(jimiBodyComponenthtml)) {
                    jimiBodyObject.remove("componentHtml");
                    jimiBodyObject.put("componentHtml", componentHtml);

                } else {
                    jimiBodyObject.put("componentHtml", componentHtml);
                }
            }

            // Serialisation happens even when body was missing, so that case returns the input
            // re-serialised rather than null.
            finnalPacketJson = jimiMessageObject.toString();

        } catch (Throwable throwable) {
            LogUtils.e(TAG, "addJimiBodyComponentHtml2PacketJson: >>><<<  exception:", throwable);
            throwable.printStackTrace();
            LogUtils.d(TAG, "addJimiBodyComponentHtml2PacketJson: <<<");
        }

        return finnalPacketJson;
    }


    /**
     * 判断消息包json的body中是否包含componentHtml
     *
     * @param packetJson
     * @return
     */
    public static boolean hasComponentHtml(String packetJson) {
        // True only when body.componentHtml exists and its text is non-empty; getString turns
        // non-string values to text. Invalid JSON, a missing body or a missing key all give false.
        LogUtils.d(TAG, "HasComponentHtml: >>>");
        try {
            JSONObject jimiMessageObject = new JSONObject(packetJson);
            String jimiBodyComponentHtml = null;
            JSONObject jimiBodyObject = null;
            try {
                jimiBodyObject = jimiMessageObject.getJSONObject("body");
            } catch (Exception e) {
                LogUtils.i(TAG, "HasComponentHtml: >>><<< packet.getJSONObject(body) exception:", e);
            }
            if (jimiBodyObject != null) {
                try {
                    jimiBodyComponentHtml = jimiBodyObject.getString("componentHtml");
                } catch (Exception e) {
                    LogUtils.i(TAG, "HasComponentHtml: >>><<< body.getString(componentHtml) exception:", e);
                }
                if (!TextUtils.isEmpty(jimiBodyComponentHtml)) {
                    return true;
                }
            }
        } catch (Exception exception) {
            LogUtils.e(TAG, "HasComponentHtml: >>><<<  exception:", exception);
            exception.printStackTrace();
            LogUtils.d(TAG, "HasComponentHtml: <<<");
            return false;
        }

        return false;
    }

    /**
     * 添加当前时间戳
     *
     * @param packetJson
     * @param timestamp
     * @return
     */
    public static String addTime2PacketJson(String packetJson, long timestamp) {
        // Writes timestamp and datetime into the packet. A timestamp of zero or less returns the
        // input unchanged, and text that is not JSON gives null.
        LogUtils.d(TAG, "updateTime2PacketJson: >>>");
        LogUtils.d(TAG, "updateTime2PacketJson: >>><<<, packet:" + packetJson);
        LogUtils.d(TAG, "updateTime2PacketJson: >>><<<, timestamp:" + timestamp);
        // This guard runs before any parsing, so even invalid JSON comes back unchanged when
        // timestamp is not positive.
        if (timestamp <= 0) {
            LogUtils.d(TAG, "updateTime2PacketJson: >>><<<, timestamp:" + timestamp);
            return packetJson;
        }

        String finnalPacketJson = null;
        try {
            JSONObject jimiMessageObject = new JSONObject(packetJson);

            long timestampOrgin = 0;
            try {
                // A missing or non-numeric timestamp leaves the old value at 0, which selects the
                // plain put branch below.
                timestampOrgin = jimiMessageObject.getLong("timestamp");
            } catch (Exception e) {
                LogUtils.e(TAG, "addTime2PacketJson: >>><<< jsonObject.getString(timestamp) exception:", e);
            }
            // Both branches end with the same two keys, so an existing timestamp is always
            // replaced. For example an input timestamp of 100 with argument 200 yields timestamp
            // 200 and datetime from DateUtils.getDateEN(200).
            if (timestampOrgin > 0) {
                jimiMessageObject.remove("timestamp");
                jimiMessageObject.put("timestamp", timestamp);
                //datetime
                jimiMessageObject.remove("datetime");
                jimiMessageObject.put("datetime", DateUtils.getDateEN(timestamp));

            } else {
                jimiMessageObject.put("timestamp", timestamp);
                //datetime
                jimiMessageObject.put("datetime", DateUtils.getDateEN(timestamp));
            }

            finnalPacketJson = jimiMessageObject.toString();

        } catch (Exception exception) {
            LogUtils.e(TAG, "updateTime2PacketJson: >>><<<  exception:", exception);
            exception.printStackTrace();
            LogUtils.d(TAG, "updateTime2PacketJson: <<<");
            return null;
        }
        return finnalPacketJson;
    }

    /**
     * 将ModelSdk* 的Json格式转换为H5所需要的Json格式
     * 转换的关键是： 将result数组中每项的data字符串解析为json对象
     * 原："result":[{"data":"{}"}]
     * 转换后：{"result":[	{"data":{}  }]}
     */
    public static String convertJsonModel2H5Json(String modelJson) {
        // A missing result array makes the whole call return null. An item without data, or whose
        // data string is empty or not a JSON object, is left as it is, and the other items are
        // still converted.
        LogUtils.d(TAG, "convertJsonModel2H5Json: >>>");
        String finnalJson = null;
        try {
            JSONObject modelJsonObject = new JSONObject(modelJson);
            //Result
            JSONArray resultJsonArray = modelJsonObject.getJSONArray("result");

            // A missing or non-array result makes getJSONArray throw on the line above, so the
            // method returns null before this check.
            if (resultJsonArray != null && resultJsonArray.length() > 0) {
                for (int i = 0; i < resultJsonArray.length(); i++) {
                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                    if (resultJsonObject != null) {
                        //Data
                        String dataJsonStr = resultJsonObject.optString("data");
                        LogUtils.d(TAG, "convertJsonModel2H5Json: >>><<<, data: " + dataJsonStr.toString());
                        // optString turns an existing object into its text, so data that is
                        // already an object is parsed again into an equal object. For example
                        // [{"data":"{\"id\":\"1\"}"}] becomes [{"data":{"id":"1"}}].
                        if (!TextUtils.isEmpty(dataJsonStr)) {
                            JSONObject dataJsonObject = null;
                            try {
                                // A parse failure is ignored on purpose, leaving that item's data
                                // as the original string.
                                dataJsonObject = new JSONObject(dataJsonStr);
                            } catch (Exception e) {
                            }
                            if (dataJsonObject != null) {
                                resultJsonObject.remove("data");
                                resultJsonObject.put("data", dataJsonObject);
                                LogUtils.d(TAG, "convertJsonModel2H5Json: >>><<<, dataJson: " + dataJsonObject.toString());
                            }
                        }
                    }
                }
            }

            LogUtils.d(TAG, "convertJsonModel2H5Json: <<<, jsonObject: " + modelJsonObject.toString());
            finnalJson = modelJsonObject.toString();
        } catch (Exception e) {
            LogUtils.d(TAG, "convertJsonModel2H5Json: >>><<< Exception: ", e);
            LogUtils.d(TAG, "convertJsonModel2H5Json: <<<");
        }

        return finnalJson;
    }

    /**
     * H5的TcpChatMessageBody --> Native的模型TcpChatMessageBody
     *
     * @param tcpChatMessageBodyH5
     * @return
     */
    public static TcpChatMessageBody tcpChatMessageBodyH52TcpChatMessageBody(TcpChatMessageBodyH5 tcpChatMessageBodyH5, Chatinfo chatinfo) {
        // A null H5 body gives null whatever chatinfo is. Otherwise the fields are copied one to
        // one, and the chatinfo argument is attached as the same object, not copied.
        TcpChatMessageBody tcpChatMessageBody = null;
        if (tcpChatMessageBodyH5 == null)   //H5的TcpChatMessageBody
            tcpChatMessageBody = null;
        else {
            tcpChatMessageBody = new TcpChatMessageBody();
            //Body
            tcpChatMessageBody.type = tcpChatMessageBodyH5.type;
            tcpChatMessageBody.chatinfo = chatinfo;
            tcpChatMessageBody.content = tcpChatMessageBodyH5.content;
            tcpChatMessageBody.style = tcpChatMessageBodyH5.style;
            tcpChatMessageBody.url = tcpChatMessageBodyH5.url;
            tcpChatMessageBody.width = tcpChatMessageBodyH5.width;
            tcpChatMessageBody.height = tcpChatMessageBodyH5.height;
            tcpChatMessageBody.thumbnail = tcpChatMessageBodyH5.thumbnail;
            tcpChatMessageBody.duration = tcpChatMessageBodyH5.duration;
            tcpChatMessageBody.format = tcpChatMessageBodyH5.format;
            tcpChatMessageBody.size = tcpChatMessageBodyH5.size;
            tcpChatMessageBody.title = tcpChatMessageBodyH5.title;
            tcpChatMessageBody.image = tcpChatMessageBodyH5.image;
            tcpChatMessageBody.desc = tcpChatMessageBodyH5.desc;

            //Body.KeyPrompt
            tcpChatMessageBody.keyWordPrompt = tcpChatMessageBodyH5.keyWordPrompt;
            tcpChatMessageBody.urlPrompMap = tcpChatMessageBodyH5.urlPrompMap;

            //Body2
            tcpChatMessageBody.code = tcpChatMessageBodyH5.code;
            tcpChatMessageBody.msg = tcpChatMessageBodyH5.msg;
            tcpChatMessageBody.tid = tcpChatMessageBodyH5.tid;
            tcpChatMessageBody.tversion = tcpChatMessageBodyH5.tversion;

            tcpChatMessageBody.data = tcpChatMessageBodyH5.data;
            tcpChatMessageBody.html = tcpChatMessageBodyH5.html;
            //ext
            if (tcpChatMessageBodyH5.ext != null && !TextUtils.isEmpty(tcpChatMessageBodyH5.ext.h5Info)) {
                // ext is created only when the H5 ext exists and its h5Info is non-empty;
                // otherwise the native body keeps its default ext.
                TcpChatMessageBody.ext ext = new TcpChatMessageBody.ext();
                ext.h5Info = tcpChatMessageBodyH5.ext.h5Info;
                tcpChatMessageBody.ext = ext;
            }

            //TcpChatMessageBody.trans
            if (tcpChatMessageBodyH5.trans != null) {
                // trans is rebuilt only when present, and transInfo only when the H5 trans has
                // one, so partial H5 input gives a partial native transfer block.
                tcpChatMessageBody.trans = new TcpChatMessageBody.trans();
                tcpChatMessageBody.trans.code = tcpChatMessageBodyH5.trans.code;
                tcpChatMessageBody.trans.transDdDest = tcpChatMessageBodyH5.trans.transDdDest;
                tcpChatMessageBody.trans.showSubmitArbit = tcpChatMessageBodyH5.trans.showSubmitArbit;
                tcpChatMessageBody.trans.leaveMsg = tcpChatMessageBodyH5.trans.leaveMsg;
                tcpChatMessageBody.trans.telUrl = tcpChatMessageBodyH5.trans.telUrl;

                if (tcpChatMessageBodyH5.trans.transInfo != null) {
                    //transInfo
                    tcpChatMessageBody.trans.transInfo = new TcpChatMessageBody.transInfo();
                    tcpChatMessageBody.trans.transInfo.groupId = tcpChatMessageBodyH5.trans.transInfo.groupId;
                    tcpChatMessageBody.trans.transInfo.appId = tcpChatMessageBodyH5.trans.transInfo.appId;
                    tcpChatMessageBody.trans.transInfo.entry = tcpChatMessageBodyH5.trans.transInfo.entry;
                    tcpChatMessageBody.trans.transInfo.orderId = tcpChatMessageBodyH5.trans.transInfo.orderId;
                    tcpChatMessageBody.trans.transInfo.pid = tcpChatMessageBodyH5.trans.transInfo.pid;
                    tcpChatMessageBody.trans.transInfo.venderId = tcpChatMessageBodyH5.trans.transInfo.venderId;
                }
            }
        }

        return tcpChatMessageBody;
    }

    /**
     * 将ModelSdkBase 解析整理成json,用于发给H5-jsapi
     *
     * @param modelJson
     * @return 整理后的json字符串
     */
    public static String convertModelSdkBase2Json(String modelJson, int mode) {
        // Bad items are skipped one at a time and the rest is still returned. Input that is not a
        // JSON object gives null.
        LogUtils.d(TAG, "convertModelSdkBase2Json: >>>");
        JSONObject modelJsonObject = null;
        try {
            modelJsonObject = new JSONObject(modelJson);
        } catch (Exception e) {
            LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
        }

        String modelJSonFinnal = null;
        if (modelJsonObject == null) {
            LogUtils.d(TAG, "convertModelSdkBase2Json: >>><<< json object == null");
            LogUtils.d(TAG, "convertModelSdkBase2Json: <<<");
            return null;
        } else {
            //Result
            JSONArray resultJsonArray = null;
            try {
                // A missing result array leaves the items untouched; the object is still
                // serialised and returned below.
                resultJsonArray = modelJsonObject.getJSONArray("result");
            } catch (Exception e) {
                LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
            }

            if (resultJsonArray == null) {
                LogUtils.d(TAG, "convertModelSdkBase2Json: >>><<< json array == null");
            } else {
                for (int i = 0; i < resultJsonArray.length(); i++) {
                    JSONObject itemJson = null;
                    try {
                        itemJson = resultJsonArray.getJSONObject(i);
                    } catch (Exception e) {
                        LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
                    }
                    if (itemJson == null) {
                        LogUtils.d(TAG, "convertModelSdkBase2Json: >>><<< itemJson == null");
                    } else {
                        String resultData = null;
                        try {
                            // getString turns non-string data to text; a missing key leaves
                            // resultData null and the item is skipped.
                            resultData = itemJson.getString("data");
                        } catch (Exception e) {
                            LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
                        }
                        if (TextUtils.isEmpty(resultData)) {
                            LogUtils.d(TAG, "convertModelSdkBase2Json: >>><<< itemJson.getString(data) == null");
                        } else {
                            JSONObject resultDataObject = null;
                            try {
                                resultDataObject = new JSONObject(resultData);
                                // In mode 2 each item's data gets a fresh id from
                                // MessageFactory.creatMsgId, replacing any old one, unless that
                                // call returns an empty id. Other modes keep the original id.
                                if (mode == 2) {   //该模式下需要重新设置id
                                    String messageId = MessageFactory.creatMsgId();
                                    if (!TextUtils.isEmpty(messageId)) {
                                        resultDataObject.remove("id");
                                        resultDataObject.put("id", messageId);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
                            }
                            //更新data字段
                            itemJson.remove("data");
                            // If data could not be parsed, resultDataObject is null, and since
                            // org.json removes a key when given null, such an item ends up with no
                            // data key at all, unlike in convertJsonModel2H5Json.
                            try {
                                itemJson.put("data", resultDataObject);
                            } catch (Exception e) {
                                LogUtils.i(TAG, "convertModelSdkBase2Json: >>><<<< Exception:", e);
                            }
                        }
                    }
                }
            }
            modelJSonFinnal = modelJsonObject.toString();
        }
        return modelJSonFinnal;
    }


    /**
     * TcpDown --> Msg 转换
     *
     * @param packet
     */
    public static Msg chat_invite_2_Msg(Packet packet) {
        // Turns an invite-to-evaluate packet into a Msg with body type "eva"; null or another type
        // gives null. From the body only venderId is stored, and state and readed keep their Msg
        // defaults.
        LogUtils.d(TAG, "chat_invite_2_Msg: >>> packet:" + packet);
        if (packet == null || !(packet instanceof TcpDownChatInviteEvaluate)) {
            LogUtils.d(TAG, "chat_invite_2_Msg: >>><<< packet == null");
            LogUtils.d(TAG, "chat_invite_2_Msg: <<<");
            return null;
        } else {
            TcpDownChatInviteEvaluate m = (TcpDownChatInviteEvaluate) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "chat_invite_2_Msg: >>><<< ,packet.from == nulll");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "chat_invite_2_Msg: >>><<< packet.to == null");
            }

            ///body
            if (m.body != null) {

                //Body
                msg.body_type = "eva";   //消息类型[激活评价器]
                // The vender id goes into the chatinfo column so that the row sorts with that
                // vender's conversation.
                msg.body_chatinfo_venderId = m.body.venderId;

            } else {
                LogUtils.d(TAG, "chat_invite_2_Msg: >>><<< packet.baody == null");
            }
            return msg;
        }
    }

    /**
     * TcpDown chat 转移广播 --> Msg 转换
     *
     * @param packet
     */
    public static Msg chat_transferNotice_2_Msg(Packet packet) {
        // Turns a transfer notice into a plain text row whose content is the notice's msg, already
        // marked sent and read. Null or another packet type gives null.
        LogUtils.d(TAG, "chat_transferNotice_2_Msg: >>> packet:" + packet);
        if (packet == null || !(packet instanceof TcpDownChatTransferNotice)) {
            LogUtils.d(TAG, "chat_transferNotice_2_Msg: >>><<< packet == null");
            LogUtils.d(TAG, "chat_transferNotice_2_Msg: <<<");
            return null;
        } else {
            TcpDownChatTransferNotice m = (TcpDownChatTransferNotice) packet;
            Msg msg = new Msg();
            msg.localPin = MyInfo.mMy.pin;
            msg.UUID = m.id;
            msg.type = m.type;
            msg.datetime = m.datetime;
            msg.timestamp = m.timestamp;
            msg.mid = m.mid;
            msg.originalProtocol = m.packet;

            //sender
            if (m.from != null) {
                msg.from_pin = m.from.pin;
                msg.from_app = m.from.app;
                msg.from_clienttype = m.from.clientType;
            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_Msg: >>><<< ,packet.from == nulll");
            }

            //receiver
            if (m.to != null) {
                msg.to_pin = m.to.pin;
                msg.to_app = m.to.app;
                msg.to_clienttype = m.to.clientType;
            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_Msg: >>><<< packet.to == null");
            }

            /// body
            if (m.body != null) {

                //Body
                msg.body_type = "text";    //消息类型 文本
                // The notice carries its text in body.msg, which becomes the row's body_content.
                msg.body_content = m.body.msg;  //正文
                msg.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                msg.readed = EnumMessageReadStatus.READ.value();

                msg.body_chatinfo_venderId = m.body.venderId;

            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_Msg: >>><<< packet.baody == null");
            }
            return msg;
        }
    }

    /**
     * TcpDown chat 转移广播 --> TcpUp Chat 模型, 使用系统消息的id
     *
     * @param packet
     */
    public static TcpUpAsk chat_transferNotice_2_TcpChat(Packet packet) {
        // Builds an upstream chat packet from a transfer notice, reusing its id, datetime,
        // timestamp and mid and turning the direction round. from.pin is always the current user.
        LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: >>> packet:" + packet);
        if (packet == null || !(packet instanceof TcpDownChatTransferNotice)) {
            LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: >>><<< packet == null");
            LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: <<<");
            return null;
        } else {
            TcpDownChatTransferNotice m = (TcpDownChatTransferNotice) packet;
            // from is always created, but to and body are created only when the notice has them,
            // so either can be null in the returned packet.
            TcpUpAsk tcpUpAsk = new TcpUpAsk();
            tcpUpAsk.from = new BaseMessage.From();
            tcpUpAsk.from.pin = MyInfo.mMy.pin;
            tcpUpAsk.id = m.id;
            tcpUpAsk.type = "chat_message";
            tcpUpAsk.datetime = m.datetime;
            tcpUpAsk.timestamp = m.timestamp;
            tcpUpAsk.mid = m.mid;

            //sender,这里是原来消息to和from置换一下
            if (m.from != null) {
                // The new sender takes app and clientType from the notice's receiver side; its pin
                // stays the current user's.
                tcpUpAsk.from.app = m.to.app;
                tcpUpAsk.from.clientType = m.to.clientType;
            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: >>><<< ,packet.from == nulll");
            }

            //receiver
            if (m.to != null) {
                tcpUpAsk.to = new BaseMessage.To();
                // The new receiver is the notice's original sender. For example a notice from "s1"
                // to "u1" yields a packet from the current user to "s1".
                tcpUpAsk.to.pin = m.from.pin;   //这里是原来消息to和from置换一下
                tcpUpAsk.to.app = m.from.app;
                tcpUpAsk.to.clientType = m.from.clientType;
            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: >>><<< packet.to == null");
            }

            /// body
            if (m.body != null) {

                // body type is "text" with the notice's msg as content and a fresh chatinfo
                // holding only venderId; state and readed are fixed to sent and read.
                tcpUpAsk.body = new TcpChatMessageBody();

                //Body
                tcpUpAsk.body.type = "text";    //消息类型 文本
                tcpUpAsk.body.content = m.body.msg;  //正文
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();

                tcpUpAsk.body.chatinfo = new Chatinfo();
                tcpUpAsk.body.chatinfo.venderId = m.body.venderId;

            } else {
                LogUtils.d(TAG, "chat_transferNotice_2_TcpChat: >>><<< packet.baody == null");
            }
            return tcpUpAsk;
        }
    }


    /**
     * TcpDown --> TcpUp Chat 模型, 使用系统消息的id
     *
     * @param packet
     */
    public static TcpUpAsk chat_invite_2_TcpChat(Packet packet) {
        // Same reversed-direction build as chat_transferNotice_2_TcpChat, but for a
        // TcpDownChatInviteEvaluate: its body.msg becomes the text and its venderId the only
        // chatinfo value.
        LogUtils.d(TAG, "chat_invite_2_TcpChat: >>> packet:" + packet);
        if (packet == null || !(packet instanceof TcpDownChatInviteEvaluate)) {
            LogUtils.d(TAG, "chat_invite_2_TcpChat: >>><<< packet == null");
            LogUtils.d(TAG, "chat_invite_2_TcpChat: <<<");
            return null;
        } else {
            TcpDownChatInviteEvaluate m = (TcpDownChatInviteEvaluate) packet;
            TcpUpAsk tcpUpAsk = new TcpUpAsk();
            tcpUpAsk.from = new BaseMessage.From();
            tcpUpAsk.from.pin = MyInfo.mMy.pin;
            // The packet reuses the incoming message's id, not a new one.
            tcpUpAsk.id = m.id;
            tcpUpAsk.type = "chat_message";
            tcpUpAsk.datetime = m.datetime;
            tcpUpAsk.timestamp = m.timestamp;
            tcpUpAsk.mid = m.mid;

            //sender,这里是原来消息to和from置换一下
            if (m.from != null) {
                tcpUpAsk.from.app = m.to.app;
                tcpUpAsk.from.clientType = m.to.clientType;
            } else {
                LogUtils.d(TAG, "chat_invite_2_TcpChat: >>><<< ,packet.from == nulll");
            }

            //receiver
            if (m.to != null) {
                tcpUpAsk.to = new BaseMessage.To();
                tcpUpAsk.to.pin = m.from.pin;   //这里是原来消息to和from置换一下
                tcpUpAsk.to.app = m.from.app;
                tcpUpAsk.to.clientType = m.from.clientType;
            } else {
                LogUtils.d(TAG, "chat_invite_2_TcpChat: >>><<< packet.to == null");
            }

            /// body
            if (m.body != null) {

                tcpUpAsk.body = new TcpChatMessageBody();

                //Body
                tcpUpAsk.body.type = "text";    //消息类型 文本
                tcpUpAsk.body.content = m.body.msg;  //正文
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();

                tcpUpAsk.body.chatinfo = new Chatinfo();
                tcpUpAsk.body.chatinfo.venderId = m.body.venderId;

            } else {
                LogUtils.d(TAG, "chat_invite_2_TcpChat: >>><<< packet.baody == null");
            }
            return tcpUpAsk;
        }
    }

    /**
     * JimiMessage chatinfo H5Json字符串　转换为标准的ChatinfoJson字符串
     * @param chatinfo
     * @return
     */
    public static String convertH5ChatinfoString2ChatinfoJson(String chatinfo){
        // Normalises H5 chatinfo text into JSON text that always has a requestType. Null or empty
        // input and text that still fails to parse give null.
        LogUtils.d(TAG, "convertH5ChatinfoString2ChatinfoJson: >>> , chatinfo:" + chatinfo);
        JSONObject newChatinfoJson = null;
        String newChatinfoStr = null;

        if (!TextUtils.isEmpty(chatinfo)){
            //1.兼容多个"\"
            if (chatinfo.contains("\\\\")){
                // The regex matches two literal backslashes, so each such pair is deleted and
                // single backslashes are kept. For example the text a, two backslashes, b becomes
                // ab.
                chatinfo = chatinfo.replaceAll("\\\\\\\\","");
                LogUtils.d(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< new chatinfo:" + chatinfo);
            }
            //2.判断该字符串是否可以转换为Json对象
            try{
                // A parse failure leaves the object null, which skips the requestType step and
                // makes the method return null.
                newChatinfoJson = new JSONObject(chatinfo);
                LogUtils.d(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< new chatinfo json:" + newChatinfoStr);
            }catch (Exception e){
                LogUtils.e(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< exception:",e);
            }
            //3.没有requestType时设置requestType为1
            if(newChatinfoJson!=null){
                int type = -1;
                try{
                    // getInt also accepts numeric strings, so "2" is read as 2. A missing or
                    // non-numeric value falls back to -1.
                    type = newChatinfoJson.getInt("requestType");
                }catch (Exception e){
                    type = -1;
                    LogUtils.d(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< requestType:" + type);
                }
                // -1 serves as the "missing" marker, so a requestType really equal to -1 is also
                // replaced with 1.
                if (type == -1){
                    try{
                        newChatinfoJson.put("requestType", 1);
                    }catch (Exception e){
                        LogUtils.i(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< requestType exception: ",e);
                    }
                }
            }

            if (newChatinfoJson!=null){
                newChatinfoStr = newChatinfoJson.toString();
            }else{
                LogUtils.i(TAG, "convertH5ChatinfoString2ChatinfoJson: >>><<< json chatinfo is null " );
            }
        }

        LogUtils.d(TAG, "convertH5ChatinfoString2ChatinfoJson: <<<");
        return newChatinfoStr;
    }


    /**
     * upObject must be non-null. The failure object carries the same id with type "failure", so it
     * can be matched to the upstream message it stands for.
     */
    public static TcpDownFailure reBuildGroupUpBean2FailBean(BaseUpMessage upObject){
        TcpDownFailure failObject = new TcpDownFailure();
        failObject.type = "failure";
        failObject.id = upObject.id;
        return failObject;
    }


    /**
     * Returns true when any entry's pin is the current user's or the all-users marker, and the
     * sender pin is not the current user's. A null list gives false, and every element must be
     * non-null.
     */
    public static boolean needShowAtTestInMessgaeCenter(List<GroupAtUserInfo> atUsers, String pin) {
        //step1、判断数组是否有值
        if (atUsers == null)
            return false;
        //step2、判断是否 @我 或 @所有人, 且发送者不是自己
        else {
            for(int i = 0;i < atUsers.size(); i++){
                GroupAtUserInfo groupAtUserInfo = atUsers.get(i);
                // For example, entries ["u2"] with current pin "u2" and sender "u5" give true; the
                // same entries with sender "u2" give false, since the user's own message does not
                // mark itself.
                if(TextUtils.equals(groupAtUserInfo.pin,MyInfo.mMy.pin) || TextUtils.equals(groupAtUserInfo.pin,"dongdong_group_chat_at_all_users")){
                    if(!TextUtils.equals(pin,MyInfo.mMy.pin)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
