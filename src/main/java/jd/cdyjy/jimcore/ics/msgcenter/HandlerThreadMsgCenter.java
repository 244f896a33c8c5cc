/*
 * Routes chat packets and local events through one background HandlerThread and keeps stored
 * messages and the chat list up to date. A single instance and its HandlerMsgCenterEvent handler
 * are held in static fields; init creates both and subscribes the instance through EventBusUtils,
 * and clear tears them down. Every static send or post helper calls init first if the handler is
 * gone, so callers never have to call init themselves. Events arrive in onEventBackgroundThread,
 * which sends outgoing packets to onServiceSendPacket, incoming ones to onServiceReceivedPacket,
 * and local timeout intents to onHandleSendMsgTimeout. Each path looks up DaoMsg and DaoMsgList
 * rows, updates them, and pushes a JSON chat-list item through
 * MessageCenterConvertUtils.notifyMessageCenter.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashSet;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatVenderInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSmartSessionLog;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread with its own Looper; after start, its looper drives the handler kept in the static
 * field below.
 */
public class HandlerThreadMsgCenter extends HandlerThread {

    /**
     * Used both as the thread name (passed to super) and as the log tag.
     */
    public static final String TAG = HandlerThreadMsgCenter.class.getSimpleName();
    /**
     * The one running instance, or null before init and after clear; it is also the object
     * subscribed through EventBusUtils.
     */
    private static HandlerThreadMsgCenter inst;
    /**
     * Handler bound to inst's looper; every static helper checks this field, not inst, to decide
     * whether init must run.
     */
    private static HandlerMsgCenterEvent handler;
    /**
     * Group ids whose chat-list item had no name or avatar; the set itself becomes the obj of
     * message 3, so ids added before that message is handled join the same batch.
     */
    private static HashSet<String> needGetGroupInfoSet = new HashSet<>();

    /**
     * Id of the last single-chat packet handled by the jimi_message or chat_message branch;
     * written there but not read in this class.
     */
    private String mLastMsgId;

    /**
     * Passing TAG to super gives the thread a readable name.
     */
    public HandlerThreadMsgCenter() {
        super(TAG);
        LogUtils.d(TAG, "HandlerThreadMsgCenter: >>>");
    }

    /**
     * Synchronized, so two threads calling init at once cannot both see inst as null and build two
     * threads.
     */
    public synchronized static void init() {
        LogUtils.d(TAG, "init: >>>");
        // First start: build the thread, then the handler, then the event subscription, in that
        // order.
        if (inst == null) {
            inst = new HandlerThreadMsgCenter();
            // The thread must be started before getLooper, because HandlerThread.getLooper returns
            // null for a thread that has not started and otherwise waits until the looper exists.
            inst.start();
            handler = new HandlerMsgCenterEvent(inst.getLooper());
            try {
                // Unsubscribing first keeps the instance from being registered twice; a failure
                // here is only printed so that registration is still attempted.
                if(EventBusUtils.isRegister(inst)){
                    EventBusUtils.unRegister(inst);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If the first register throws, it is retried once outside any try, so a second
                // failure propagates out of init.
                EventBusUtils.register(inst);
            } catch (Exception e) {
                e.printStackTrace();
                EventBusUtils.register(inst);  //此处可能没注册失败! 这里再加一个注册代码, 没办法.
            }
        }

        // Covers the state where inst is set but handler is null: a fresh thread, handler and
        // subscription are built and replace inst.
        if (handler == null) {
            inst = new HandlerThreadMsgCenter();
            inst.start();
            handler = new HandlerMsgCenterEvent(inst.getLooper());
            try {
                if(EventBusUtils.isRegister(inst)){
                    EventBusUtils.unRegister(inst);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                EventBusUtils.register(inst);
            } catch (Exception e) {
                e.printStackTrace();
                EventBusUtils.register(inst);  //此处可能没注册失败! 这里再加一个注册代码, 没办法.
            }
        }
        LogUtils.d(TAG, "init: <<<");
    }

    /**
     * Enqueues msg on the message-center thread, starting it lazily; msg.what picks the case in
     * HandlerMsgCenterEvent.
     */
    public static void send(Message msg) {
        LogUtils.d(TAG, "send: >>>");
        if (handler == null) {
            init();
        }
        // Handler.sendMessage queues at the back of the looper queue, so messages are handled one
        // at a time in the order sent.
        handler.sendMessage(msg);
        LogUtils.d(TAG, "send: <<<");
    }

    /**
     * Same as send, but msg is delivered after miniseconds milliseconds; zero or a negative value
     * means no delay.
     */
    public static void sendDelay(Message msg, int miniseconds) {
        LogUtils.d(TAG, "sendDelay: >>>");
        if (handler == null) {
            init();
        }
        handler.sendMessageDelayed(msg, miniseconds);
        LogUtils.d(TAG, "sendDelay: <<<");
    }

    /**
     * Runs r on the message-center thread instead of the caller's thread, starting the thread
     * first if needed.
     */
    public static void post(Runnable r) {
        LogUtils.d(TAG, "post: >>>");
        if (handler == null) {
            init();
        }
        handler.post(r);
        LogUtils.d(TAG, "post: <<<");
    }

    /**
     * Delayed form of post; r runs after miniseconds milliseconds on the message-center thread.
     */
    public static void postDelay(Runnable r, int miniseconds) {
        LogUtils.d(TAG, "postDelay: >>>");
        if (handler == null) {
            init();
        }
        handler.postDelayed(r, miniseconds);
        LogUtils.d(TAG, "postDelay: <<<");
    }

    /**
     * Drops every pending message whose what equals msgType; messages already being handled are
     * not affected.
     */
    public static void remove(int msgType) {
        LogUtils.d(TAG, "remove: >>>");
        if (handler == null) {
            init();
        }
        // Runnables posted with post or postDelay are not removed by this call, only Message
        // objects with a matching what.
        handler.removeMessages(msgType);
        LogUtils.d(TAG, "remove: <<<");
    }

    /**
     * Stops the thread and drops both static references, so the next send, post or remove builds
     * everything again through init.
     */
    public static void clear() {
        LogUtils.d(TAG, "clear: >>>");
        if (inst != null) {
            // Unsubscribing before quit stops new events from reaching an instance whose looper is
            // shutting down.
            EventBusUtils.unRegister(inst);
            // HandlerThread.quit makes the looper exit without running messages still queued,
            // including pending delayed ones.
            inst.quit();
            inst = null;
            handler = null;
        }

        // When inst was already null, any remaining handler is dropped too, so the next helper
        // call runs init.
        if(handler != null) {
            handler = null;
        }
        LogUtils.d(TAG, "clear: <<<");
    }

    /**
     * Receives the same IcsEventBusEntity events but only logs them with the class loaders of the
     * event and of this class; dispatching happens in onEventBackgroundThread.
     */
    public void onEvent(IcsEventBusEntity object) {
        LogUtils.d(TAG, "onEvent: >>>, object:" + object);
        try {
            LogUtils.i(TAG, "onEvent: >>>, object.getClass().getClassLoader():" + object.getClass().getClassLoader());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            LogUtils.i(TAG, "onEvent: >>>, HandlerThreadMsgCenter.getClassLoader():" + HandlerThreadMsgCenter.class.getClassLoader());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Main entry for IcsEventBusEntity events; picks one payload from the event and routes it by
     * type.
     */
    public void onEventBackgroundThread(IcsEventBusEntity event) {
        LogUtils.d(TAG, "onEventBackgroundThread: >>>, event:" + event);
        if (event == null) {
            return;
        }

        // Only one payload is taken, in the order intent, modelJsBase, packet, cmd; if several are
        // set, the later ones are ignored.
        Object object = null;
        if (event.intent != null) {
            object = event.intent;
        } else if (event.modelJsBase != null) {
            // A modelJsBase value is chosen ahead of packet, but unless it is a Packet, Intent or
            // String none of the branches below handles it.
            object = event.modelJsBase;
        } else if (event.packet != null) {
            object = event.packet;
        } else if (!TextUtils.isEmpty(event.cmd)) {
            // An empty cmd leaves object null, and a null object matches no instanceof test, so
            // the event is ignored.
            object = event.cmd;
        }


        Packet packet;
        if (object instanceof Packet) {
            packet = (Packet) object;
            LogUtils.d(TAG, "HandlerThreadMsgCenter:onEvent  >>><<< : object: " + object);
            // Up messages are ones this client is sending; any other Packet is treated as received
            // from the server.
            if (packet instanceof BaseUpMessage) {
                onServiceSendPacket((BaseMessage) packet);
            } else {
                onServiceReceivedPacket((BaseMessage) packet);
            }
        } else if (object instanceof Intent) {
            Intent intent = (Intent) object;
            // Only intents whose LOCAL_MSG_EVENTBUS_KEY extra equals LOCAL_MSG_TIMEOUT_VALUE are
            // handled; other intents fall through and nothing happens.
            String localMsgKey = intent.getStringExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY);
            if (!TextUtils.isEmpty(localMsgKey) && MessageType.LOCAL_MSG_TIMEOUT_VALUE.equals(localMsgKey)) {
                // The timed-out packet travels inside the intent as a Serializable under
                // LOCAL_MSG_KEY.
                Packet value = (Packet) intent.getSerializableExtra(MessageType.LOCAL_MSG_KEY);
                if (value != null) {
                    onHandleSendMsgTimeout(value);
                } else {
                    LogUtils.e(TAG, "HandlerThreadMsgCenter:onEvent  >>><<< : packet == null!! ");
                }
            }
        } else if (object instanceof String) {
            String action = (String) object;
            // The cmd string TIMEOUT_SMART_SESSION_LOG rebuilds the chat list from local data; any
            // other cmd is ignored.
            if ("TIMEOUT_SMART_SESSION_LOG".equals(action)) {
                MessageCenterConvertUtils.handleLocalChatList();
            }
        }

        LogUtils.d(TAG, "onEvent: <<<");
    }

    /**
     * 处理发送给ICS核心服务的消息
     */
    public void onServiceSendPacket(BaseMessage object) {

        // For a single-chat TcpUpAsk it reconciles the send state with the stored message, then
        // refreshes that vendor's chat-list item; for a GroupTcpUpAsk it saves the group list row
        // and pushes the group item.
        LogUtils.d(TAG, "onServiceSendPacket() >>> packet:" + object);
        if (object == null || this == null) {
            LogUtils.d(TAG, "onServiceSendPacket() ,packet is null <<<");
            return;
        }

        if (object instanceof TcpUpAsk) {

            if (((TcpUpAsk) object).body != null) {
                LogUtils.d(TAG, "onServiceSendPacket() >>><<<, msg content:" + ((TcpUpAsk) object).body.content);
            } else {
                LogUtils.d(TAG, "onServiceSendPacket() >>><<<, body:");
            }

            LogUtils.d(TAG, "onServiceSendPacket() >>><<<, packet.id:" + object.id);

            // Stored copy of the same message, matched by the packet id used as UUID; it may be
            // null if the message was never saved.
            Msg msg = DaoMsg.findMsgByUUID(object.id);
            // Only a packet marked failed changes storage; other states skip to the UI refresh
            // below.
            if (object.state == EnumMessageSendStatus.MSG_FAILED.value()) {
                // If the stored copy is already marked success, the packet is switched to success,
                // so a late failure cannot overwrite a delivered message.
                if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
                    object.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                } else {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
                    object.state = EnumMessageSendStatus.MSG_FAILED.value();
                }
                //dao
                DaoMsg.updateState(MyInfo.mMy.pin, object.id, object.state);

                //dao
                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) object);
                // MsgList built from the outgoing packet is saved for the current user, keeping
                // the list row's state in line with the message state just written.
                LogUtils.d(TAG, "onHandleSendMsgTimeout: >>><<<<,msgList:" + msgList);
                DaoMsgList.save(MyInfo.mMy.pin, msgList);
            } else {
                LogUtils.d(TAG, "onServiceSendPacket() <<<, packet.state != EnumMessageSendStatus.MSG_FAILED");
            }
            //UI
            MsgList dbMsgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, msg == null ? null : msg.body_chatinfo_venderId);
            // The vendor id comes from the stored message, so when msg is null the lookup runs
            // with a null vendor id; a null result ends the method with no notification.
            if (dbMsgList == null) {
                LogUtils.e(TAG, "onServiceSendPacket()  <<<  msgList is null!!");
                return;
            }
            // The item is built from the stored Msg and the MsgList row read back from the
            // database, not from the packet.
            JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, dbMsgList);
            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
        } else if (object instanceof GroupTcpUpAsk) {
            MsgList groupList = ProtocolConvertBeanUtils.groupConvertTcpDownPacket2MsgList(object);
            DaoMsgList.groupSave(MyInfo.mMy.pin, groupList);

            // The group item is built straight from the packet; checkGroupInfoAndRequest may queue
            // its group id for a later info fetch when the name or avatar is empty.
            JSONObject chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(object);
            checkGroupInfoAndRequest(chatListItem);
            LogUtils.d("dev", "onServiceSendPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter: " + chatListItem.toString());
            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
        }
        LogUtils.d(TAG, "onServiceSendPacket() <<<");
    }


    /**
     * 向ICS核心服务发送消息时, 处理timeout事件
     */
    public void onHandleSendMsgTimeout(Packet object) {
        // Called when a local timeout intent arrives for a sent packet; only TcpUpAsk packets are
        // handled, any other type is just logged.
        LogUtils.d(TAG, "onHandleSendMsgTimeout() >>>, packet:" + object);
        if (object instanceof TcpUpAsk) {

            if (((TcpUpAsk) object).body != null) {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<" + ((TcpUpAsk) object).body.content);
            } else {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<body is null");
            }

            // The stored message decides the outcome: if the database already shows success, the
            // send is treated as delivered.
            Msg msg = DaoMsg.findMsgByUUID(object.id);
            // In the success case the packet's state is left as it arrived, and that same value is
            // written back below.
            if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
            } else {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
                // Any other case, including no stored message, marks the packet failed before
                // storing it.
                object.state = EnumMessageSendStatus.MSG_FAILED.value();
            }

            //db
            DaoMsg.updateState(MyInfo.mMy.pin, object.id, object.state);

            // A null conversion ends the method after the message state was written but before the
            // list row is saved or the UI is told.
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) object);
            if (msgList == null) {
                LogUtils.e(TAG, "onHandleSendMsgTimeout()  <<<  msgList is null!!");
                return;
            }
            LogUtils.d(TAG, "onHandleSendMsgTimeout: >>><<<<,msgList:" + msgList);
            // The list row is saved for the current user under the state just set on the packet.
            DaoMsgList.save(MyInfo.mMy.pin, msgList);

            // Unlike onServiceSendPacket, the item uses the converted msgList directly instead of
            // reading the row back; msg may be null here.
            JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, msgList);
            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
        }
        LogUtils.d(TAG, "onHandleSendMsgTimeout() >>>");
    }

    /**
     * 处理从ICS核心服务收到的Packet
     */
    public void onServiceReceivedPacket(final BaseMessage packet) {
        // Dispatches on packet.type; each branch checks the concrete class before casting, so a
        // type string on an unexpected class does nothing.
        LogUtils.d(TAG, "onServiceReceivedPacket(final BaseMessage packet) >>>");
        // packet.type is read right after this check with equals, so a packet with a null type
        // fails in the first comparison.
        if (packet == null) {
            return;
        }
        LogUtils.d(TAG, ">>> received packet is " + packet.toString());

        //auth, 认证消息提醒
        if (packet.type.equals("auth_result")) {
            // Handles the server's auth result: it may wipe stored messages, saves the session
            // aid, tells the chat list the user is authenticated, and asks for the session list.
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH:" + packet.type);
            if (packet instanceof TcpDownAuth) {
                TcpDownAuth down = (TcpDownAuth) packet;
                if (down != null) {
                    int deviceStatus = down.body.deviceStatus;
                    LogUtils.d(TAG, "onServiceReceivedPacket-> MESSAGE_DOWN_AUTH->deviceStatus:" + deviceStatus);
                    // deviceStatus 0 deletes every stored message for the current user before
                    // anything else happens.
                    if (deviceStatus == 0) {
                        DaoMsg.deleteMsgByUser(MyInfo.mMy.pin);
                    }

                    // The aid from the auth reply is stored on the shared user info for later use.
                    MyInfo.mMy.aid = down.aid;

                    LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH : authed");
                    //发送认证状态消息到聊天列表
                    JSONObject object = new JSONObject();
                    // JSONObject.put is wrapped separately for each key, so a failure on cmd still
                    // lets data be added.
                    try {
                        object.put("cmd", "req_auth_status");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onServiceReceivedPacket() >>><<<:", e);
                    }
                    try {
                        object.put("data", "1");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onServiceReceivedPacket() >>><<<:", e);
                    }
                    // data "1" marks authenticated; the failure branch below sends the same cmd
                    // with data "0".
                    MessageCenterConvertUtils.notifyMessageCenter(object);

                    //认证成功后请求列表
                    MessageCenterReq.requestSmartSessionLog();
                }
            }
        }
        //消息类型 : chat_message, 业务消息
        else if ("jimi_message".equals(packet.type) || "chat_message".equals(packet.type)) {
            // Both message types go down the same path: group messages are pushed straight from
            // the packet, single chats through the stored records.
            LogUtils.d(TAG, "onServiceReceivedPacket()  >>><<<  message type is MESSAGE_JIMI");
            // A non-empty gid marks a group message; it returns here so the single-chat lookups
            // below never run for groups.
            if (!TextUtils.isEmpty(packet.gid)) {
                JSONObject chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                checkGroupInfoAndRequest(chatListItem);
                LogUtils.d("dev", "onServiceReceivedPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter: " + chatListItem.toString());
                MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                return;
            }
            // The incoming message is expected to be already stored under its id; if it is not, no
            // chat-list update is sent.
            Msg message = DaoMsg.findMsgByUUID(packet.id);
            // Set before the null check, so it holds the id even when the message is not found.
            mLastMsgId = packet.id;

            if (message == null) {
                LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  message is null!!");
                return;
            }

            // The chat-list row is found by the stored message's vendor id for the current user; a
            // missing row ends the branch.
            MsgList msgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, message.body_chatinfo_venderId);
            if (msgList == null) {
                LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  msgList is null!!");
                return;
            }

            JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(message, msgList);
            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
        }
        //消息类型 : smart_session_log, 收到后取消超时消息
        else if ("smart_session_log".equals(packet.type)) {
            // A session-log reply also ends the wait started for it elsewhere on this handler.
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< message type is MESSAGE_SMART_SESSION_LOG");
            // Removes pending messages with what == 2 from the shared handler queue, so the
            // pending timeout for this request never fires once the reply arrives.
            remove(2);
            if (packet instanceof TcpDownSmartSessionLog) {
                TcpDownSmartSessionLog smartSessionLog = (TcpDownSmartSessionLog) packet;
                // An empty or null body leaves the stored chat list alone; only a non-empty body
                // triggers handleSmartSessionLog.
                if (smartSessionLog.body != null && smartSessionLog.body != null && !smartSessionLog.body.isEmpty()) {
                    MessageCenterConvertUtils.handleSmartSessionLog();
                }
            }
        }
        //chat_message_result, 业务消息提醒结果,
        else if ("chat_message_result".equals(packet.type)) {
            // A chat message result only refreshes the item from what is already stored; this
            // branch writes nothing to the database.
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< message type is MESSAGE_DOWN_CHAT_MESSAGE_RESULT");
            if (packet instanceof TcpDownChatMessageResult) {
                Msg msg = DaoMsg.findMsgByUUID(packet.id);
                if (msg == null) {
                    LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msg does not exist");
                    return;
                }

                MsgList dbMsgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, msg.body_chatinfo_venderId);
                if (dbMsgList == null) {
                    LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msgList does not exist");
                    return;
                }

                JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, dbMsgList);
                MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
            }
        }
        //chat_guide, 指引消息收到
        else if ("chat_guide".equals(packet.type)) {
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< message type is MESSAGE_DOWN_CHAT_MESSAGE_RESULT");
            if (packet instanceof TcpDownChatGuide) {
                // The guide reply marks the whole vendor row as sent successfully before the item
                // is rebuilt from that updated row.
                Msg msg = DaoMsg.findMsgByUUID(packet.id);
                if (msg == null) {
                    LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msg does not exist");
                    return;
                }
                // The update runs before the row is read back, so the item built below shows the
                // success state.
                DaoMsgList.updateState(MyInfo.mMy.pin, msg.body_chatinfo_venderId, EnumMessageSendStatus.MSG_SUCCESS.value());

                MsgList dbMsgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, msg.body_chatinfo_venderId);
                if (dbMsgList == null) {
                    LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msgList does not exist");
                    return;
                }

                JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, dbMsgList);
                MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
            }
        }
        //收到服务端的ack通知
        else if ("ack".equals(packet.type)) {
            // Server acks for chat or revoke messages refresh the matching chat-list item; acks
            // for other body types are ignored.
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< message type is MESSAGE_DOWN_ACK");
            if (packet instanceof TcpDownAck) {
                TcpDownAck down = (TcpDownAck) packet;
                if (down.body != null && ("jimi_message".equals(down.body.type)
                        || "chat_message".equals(down.body.type)
                        || "revoke_message".equals(down.body.type))) {

                    // For chat acks the message id is the ack's own id, but for a revoke ack the
                    // target id is taken from the body.
                    String uuid = down.id;
                    if ("revoke_message".equals(down.body.type)) {
                        uuid = down.body.uuid;
                        //DB
                        DaoMsg.update_revoke_status(MyInfo.mMy.pin, uuid);
                    }
                    // Messages not stored locally end the branch without notifying the chat list.
                    Msg message = DaoMsg.findMsgByUUID(uuid);

                    if (message == null) {
                        LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  message is null!!");
                        return;
                    }

                    MsgList dbMsgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, message.body_chatinfo_venderId);
                    if (dbMsgList == null) {
                        LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  msgList is null!!");
                        return;
                    }

                    JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(message, dbMsgList);
                    MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                }
            }
        }
        //消息类型: failure
        else if ("failure".equals(packet.type)) {
            // Failure packets are handled in two independent steps: an auth-status notice for
            // certain codes, then a state update for failed chat messages.
            LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<<");
            if (packet instanceof TcpDownFailure) {
                TcpDownFailure failure = (TcpDownFailure) packet;
                if (failure != null && failure.body != null) {

                    // An empty code skips the auth notice but still lets the type check below run.
                    if (!TextUtils.isEmpty(failure.body.code)) {
                        String code = failure.body.code;
                        LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<< code:" + code);
                        // Codes "110" and "111" are the only ones that send the unauthenticated
                        // status, with data "0"; other codes are just logged.
                        if ("110".equals(code) || "111".equals(code)) {
                            //发送未认证状态消息到聊天列表
                            JSONObject object = new JSONObject();
                            try {
                                object.put("cmd", "req_auth_status");
                            } catch (Exception e) {
                                LogUtils.e(TAG, "onServiceReceivedPacket() >>><<<:", e);
                            }
                            try {
                                object.put("data", "0");
                            } catch (Exception e) {
                                LogUtils.e(TAG, "onServiceReceivedPacket() >>><<<:", e);
                            }
                            MessageCenterConvertUtils.notifyMessageCenter(object);
                        }
                    }

                    // Only failures about chat or jimi messages touch stored state; other failure
                    // types stop after the code check.
                    if (!TextUtils.isEmpty(failure.body.type)) {
                        if (failure.body.type.equals("jimi_message") || failure.body.type.equals("chat_message")) {

                            // The failed message is found by the failure packet's id; if it is not
                            // stored, the method returns without any list update.
                            Msg msg = DaoMsg.findMsgByUUID(failure.id);
                            if (msg == null) {
                                LogUtils.e(TAG, "onServiceReceivedPacket() ,failure.body.type not null >>><<<  message is null!!");
                                return;
                            }

                            // The failed state is set on the vendor's chat-list row, not on the
                            // single message.
                            DaoMsgList.updateState(MyInfo.mMy.pin, msg.body_chatinfo_venderId, EnumMessageSendStatus.MSG_FAILED.value());

                            // The same packet is looked up again to build the item, so the
                            // notification reflects the row just marked failed.
                            Msg message = DaoMsg.findMsgByUUID(packet.id);

                            if (message == null) {
                                LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  message is null!!");
                                return;
                            }

                            MsgList msgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, message.body_chatinfo_venderId);
                            if (msgList == null) {
                                LogUtils.e(TAG, "onServiceReceivedPacket()  >>><<<  msgList is null!!");
                                return;
                            }

                            JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(message, msgList);
                            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                        }
                    }
                }
            }
        }
        //更新店铺名称和头像
        else if ("chat_vender_info".equals(packet.type)) {
            // Updates a vendor's display name, avatar and label in stored chat-list rows, then
            // asks for that item to be refreshed.
            LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_VENDER_INFO ------ ");
            if (packet instanceof TcpDownChatVenderInfo) {
                TcpDownChatVenderInfo down = (TcpDownChatVenderInfo) packet;
                if (down.body != null) {
                    String label = "";
                    // body.type picks the label text: 1 and 7 give the shop string, 2 brand, 3
                    // official; any other value leaves the label empty.
                    switch (down.body.type) {
                        case 1:
                            label = App.getAppContext().getString(R.string.shop);
                            break;
                        case 2:
                            label = App.getAppContext().getString(R.string.brand);
                            break;
                        case 3:
                            label = App.getAppContext().getString(R.string.official);
                            break;
                        case 7:
                            label = App.getAppContext().getString(R.string.shop);
                            break;
                    }

                    // Both name and vendor id must be non-empty; otherwise nothing is stored and
                    // no refresh is requested, even if a label was chosen.
                    if (!TextUtils.isEmpty(down.body.venderName) && !TextUtils.isEmpty(down.body.venderId)) {
                        DaoMsgList.updateVenderInfo(MyInfo.mMy.pin, down.body.venderId, down.body.venderName, down.body.avatar, label);
                        //请求更新ChatList
                        MessageCenterReq.updateChatListItem(down.body.venderId);
                    }

                }
            }
        }
        //群聊消息(系统类)(单聊依然读取单聊部分的)
        else if ("group_admin_set".equals(packet.type) ||
                "group_delete".equals(packet.type) ||
                "group_member_delete".equals(packet.type) ||
                "group_member_in".equals(packet.type) ||
                "group_set".equals(packet.type)) {

            // Group system events are pushed to the chat list straight from the packet; the three
            // cases below differ only in which events are skipped and how the item is built.
            if (packet instanceof GroupSystemDownMsg) {
                // A member removal is shown only if it involves the current user, either as the
                // one removing or as one of the removed members.
                if (((GroupSystemDownMsg) packet).type.equals("group_member_delete")) {
                    // The loop stops at the first member that matches, so the item is sent at most
                    // once per packet; if nothing matches, nothing is sent.
                    for (int i = 0; i < ((GroupSystemDownMsg) packet).body.members.size(); i++) {
                        GroupSystemDownMsg.GroupSetInvitees invitees = ((GroupSystemDownMsg) packet).body.members.get(i);
                        // Example: someone else removes members A and B, and neither is the
                        // current user, so both iterations continue and no item is sent.
                        if (!TextUtils.equals(packet.from.pin, MyInfo.mMy.pin) && !TextUtils.equals(invitees.pin, MyInfo.mMy.pin)) {
                            continue;
                        } else {
                            JSONObject chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                            checkGroupInfoAndRequest(chatListItem);
                            LogUtils.d("dev", "onServiceReceivedPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter: " + chatListItem.toString());
                            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                            break;
                        }
                    }
                } else if (((GroupSystemDownMsg) packet).type.equals("group_set")) {
                    // modifyFiled is a decimal string of bit flags; each flag of interest is shown
                    // by building the item with that flag alone.
                    String modifyFliedStr = ((GroupSystemDownMsg) packet).body.modifyFiled;
                    // Integer.valueOf throws NumberFormatException for a null or non-numeric
                    // string, and nothing here catches it.
                    Integer modifyFlied = Integer.valueOf(modifyFliedStr);
                    // This first build covers the case where none of the four flags below is set.
                    JSONObject chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                    // While the item is built, the field holds one flag only, then it is set back
                    // to the original string; the flags are tested in the order 0x200, 0x1, 0x10,
                    // 0x80.
                    if ((modifyFlied & 0x200) == (0x200)) {
                        ((GroupSystemDownMsg) packet).body.modifyFiled = "512";
                        chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                        ((GroupSystemDownMsg) packet).body.modifyFiled = modifyFliedStr;
                    }

                    if ((modifyFlied & 0x1) == (0x1)) {
                        ((GroupSystemDownMsg) packet).body.modifyFiled = "1";
                        chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                        ((GroupSystemDownMsg) packet).body.modifyFiled = modifyFliedStr;
                    }

                    if ((modifyFlied & 0x10) == (0x10)) {
                        ((GroupSystemDownMsg) packet).body.modifyFiled = "16";
                        chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                        ((GroupSystemDownMsg) packet).body.modifyFiled = modifyFliedStr;
                    }

                    if ((modifyFlied & 0x80) == (0x80)) {
                        ((GroupSystemDownMsg) packet).body.modifyFiled = "128";
                        chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                        ((GroupSystemDownMsg) packet).body.modifyFiled = modifyFliedStr;
                    }
                    // Only the last build survives; for example "529" is 512+16+1, so the items
                    // for 512 and 1 are replaced and the one built with "16" is sent.
                    checkGroupInfoAndRequest(chatListItem);
                    LogUtils.d("dev", "onServiceReceivedPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter1: " + chatListItem.toString());
                    MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                } else {
                    // Removing an admin is dropped here, with no chat-list update; every other
                    // admin action and the remaining group types fall through to the push below.
                    if (TextUtils.equals(((GroupSystemDownMsg) packet).type, "group_admin_set")) {
                        if (TextUtils.equals(((GroupSystemDownMsg) packet).body.action, "DELETE_ADMIN")) {
                            return;
                        }
                    }
                    // group_admin_set, group_delete and group_member_in are all built and sent the
                    // same way.
                    JSONObject chatListItem = MessageCenterConvertUtils.groupConvertMsgList2MsgCenterJson(packet);
                    checkGroupInfoAndRequest(chatListItem);
                    LogUtils.d("dev", "onServiceReceivedPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter2: " + chatListItem.toString());
                    MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
                }
            }
        }
        /**
         * 收到撤回消息的回复
         */
        else if ("revoke_message".equals(packet.type)) {
            // The server's reply to a revoke request must be a TcpDownAnswer; any other class on
            // this type is ignored.
            if (!(packet instanceof TcpDownAnswer)) {
                return;
            }

            // The id of the revoked message comes from the reply body, not from the packet id.
            String uuid = ((TcpDownAnswer) packet).body.uuid;
            // The revoke flag is written before the lookup, so the item built below already shows
            // the message as revoked.
            DaoMsg.update_revoke_status(MyInfo.mMy.pin, uuid);

            // No stored message, or no chat-list row for its vendor, ends the branch after the
            // database update but without a notification.
            Msg msg = DaoMsg.findMsgByUUID(uuid);
            if (msg == null) {
                LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msg does not exist");
                return;
            }

            MsgList dbMsgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, msg.body_chatinfo_venderId);
            if (dbMsgList == null) {
                LogUtils.d(TAG, "onServiceReceivedPacket() <<<, msgList does not exist");
                return;
            }

            JSONObject chatListItem = MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, dbMsgList);
            MessageCenterConvertUtils.notifyMessageCenter(chatListItem);
        }

        LogUtils.d(TAG, "onServiceReceivedPacket(final BaseMessage packet) <<<");
    }

    /**
     * Queues a group-info request when a group item lacks a vendor name or avatar, batching
     * requests for five seconds.
     */
    private void checkGroupInfoAndRequest(JSONObject jsonObject) {
        try {
            // getJSONObject and getString throw JSONException when a key is missing; the catch
            // below then just prints it and no group id is queued.
            JSONObject chatListItem = jsonObject.getJSONObject("data");
            String venderName = chatListItem.getString("venderName");
            String venderAvatar = chatListItem.getString("venderAvatar");
            String groupId = chatListItem.getString("groupId");
            // Either value empty is enough; an item with both name and avatar set adds nothing.
            if (TextUtils.isEmpty(venderName) || TextUtils.isEmpty(venderAvatar)) {
                // HashSet ignores duplicates, so the same group seen many times is requested once
                // per batch.
                needGetGroupInfoSet.add(groupId);
                // Only one message 3 is kept pending; groups added while it waits join the same
                // set instead of scheduling another message.
                if (!handler.hasMessages(3)) {
                    Message message = Message.obtain();
                    message.what = 3;
                    // The message carries the shared set itself, so ids added before it is handled
                    // are included in the same message.
                    message.obj = needGetGroupInfoSet;
                    // The five-second delay is what lets several groups gather into one batch;
                    // after that, message 3 is handled on this thread by HandlerMsgCenterEvent.
                    handler.sendMessageDelayed(message, 5 * 1000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
