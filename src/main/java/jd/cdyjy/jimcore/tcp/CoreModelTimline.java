/*
 * Configures the shared TCP core for the "smart_android" client and supplies the callbacks that
 * AbstractCoreModel drives: which packets may be resent, time out or need failure handling, how
 * raw strings become BaseMessage objects and back, and how heartbeat and auth packets are built
 * and checked. Incoming chat packets go through putIncomeMsg into mUtilsIncomePacket, and
 * processIncomeMsg then saves them through DaoMsg and DaoMsgList, posts them on the event bus and
 * raises notifications. Image messages are held back until doWaitForAction has loaded their
 * thumbnail through Glide on the main looper and notifyActionWasEnd restarts income processing.
 * Outgoing and received packets are handed to the SendProcessor and ReceivedProcessor built in
 * init, which the constructor runs before any packet work. Many steps read MyInfo.mMy, which
 * doActionAuth sets before the auth packet goes out.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.ICoreContext;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.tcp.core.PacketCollector;
import jd.cdyjy.jimcore.core.tcp.core.PacketFilter;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.db.bean.MonitorEntity;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.db.dao.MonitorDao;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDownloadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAuth;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpHeartbeat;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * Core model for one TCP connection; the base class calls its overrides for auth, heartbeat,
 * serialization, timeouts and queued income processing.
 */
public class CoreModelTimline extends AbstractCoreModel {

    /**
     * Used as the log tag and as the prefix of every BugReporter key raised from this class.
     */
    public static final String TAG = CoreModelTimline.class.getSimpleName();
    /**
     * Created in init; processReceivedPacket forwards every received BaseMessage to it.
     */
    ReceivedProcessor mReceivedProcessor;
    /**
     * Created in init; processSendPacket forwards every outgoing BaseMessage to it.
     */
    SendProcessor mSendProcessor;

    /**
     * Static and bound to the main looper, so thumbnail loads posted from any thread start on the
     * main thread, where Glide's into() has to be called.
     */
    static Handler sGlideHandler = new Handler(Looper.getMainLooper());

    /**
     * The super constructor runs first, then init sets the protocol constants and builds the
     * processors, so both exist before the object is returned.
     */
    public CoreModelTimline(ICoreContext context) {
        super(context);
        LogUtils.d(TAG, "CoreModelTimline: CoreModelTimline() >>><<< ");
        init();
    }

    /**
     * Writes process-wide static settings in TcpConstant and NetworkConstantEvn, so building a
     * second instance rewrites them for every user of those classes. The heartbeat goes out every
     * 60000 * 2 = 120000 ms, a sent packet times out after 60000 * 6 = 360000 ms, and a blocked
     * socket read gives up after twice the heartbeat interval, 240000 ms.
     */
    public void init() {
        LogUtils.d(TAG, "CoreModelTimline: init() >>><<< ");

        // tcp param setting-----------------------------------------------------------
        // set tcp link
        TcpConstant.HTTP_DEFAULT = "";
        TcpConstant.PORT_DEFAULT = 443;
        // set client type-----------------
        TcpConstant.CLIENT_TYPE = "smart_android";
        // set run mode-----------------
        TcpConstant.CORE_MODE = 6;

        /**
         * 该模式下请求tracker
         */
        TcpConstant.DO_ACTION_REQUEST_TRACKER = true;
        // Tracker lookup is on and token login is off; the tracker flag is set again further down
        // with the same value.
        TcpConstant.DO_ACTION_LOGIN_TOKEN = false;
        CHARSET = "utf-8";
        // Read buffer of 1024 * 4 = 4096 bytes.
        BUFFER_SIZE = 1024 * 4;
        PACKET_BEGIN = 0;
        PACKET_END = 10;

        // model processor instance-----------------
        mReceivedProcessor = new ReceivedProcessor(this);
        // Both processors receive this model so they can call back into it; they must exist before
        // processSendPacket or processReceivedPacket runs.
        mSendProcessor = new SendProcessor(this);

        //set heartbeat interval-----------------------------------------------------
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 60000 * 2;
        //set send packet timeout -----------------------------------------------------
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = 60000 * 6;
        //set socket soTimeout -----------------------------------------------------
        //set client read O.S operate blocked timeout---作用时间：stream.read()，默认值：心跳间隔*2
        NetworkConstantEvn.TCP_SOCKET_SO_TIMEOUT = NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND * 2;

         //每次连接前都从服务器端获取IP
        TcpConstant.DO_ACTION_REQUEST_TRACKER = true;

        // notification
        NotificationManager.getInstance().initNotificationManager(getCoreContext().getContext());
    }

    /**
     * Decides whether a packet goes into the resend list. It returns false for a null packet, a
     * packet with an empty id, an "auth" packet or a "client_heartbeat" packet, and true for
     * everything else; a chat_message with id "m1", for example, is accepted.
     */
    @Override
    public boolean acceptResendPacket(Packet packet) {
        LogUtils.d(TAG, "acceptResendPacket: >>><<< packet:" + packet);
        boolean need = true;
        // The null check comes first so packet.id is never read on null; packet.type is compared
        // directly, so it is expected to be non-null.
        if(packet == null || TextUtils.isEmpty(packet.id) || packet.type.equals("auth") || packet.type.equals("client_heartbeat")) {
            need = false;
        }
        return need;
    }

    /**
     * An "auth" packet is always allowed because it is the packet that establishes authentication;
     * every other type is sent only while mCoreContext reports the session as authenticated.
     */
    @Override
    public boolean checkBeforeSendPacketAuthority(Packet packet) {

        LogUtils.d(TAG, "checkBeforeSendPacketAuthority: >>><<< packet:" + packet);

        boolean auth = true;
        if(packet.type.equals("auth")) {
            auth = true;
        }else {
            auth = mCoreContext.isAuth();
        }
        return auth;
    }

    /**
     * A packet is tracked for timeout only when its needTimeout flag is set and its type is
     * chat_message, jimi_message or client_heartbeat; every other type returns false even with the
     * flag set.
     */
    @Override
    public boolean acceptTimeoutPacket(Packet packet) {
        LogUtils.d(TAG, "acceptTimeoutPacket: >>><<< packet:" + packet);
        boolean timeout = false;
        if(packet.needTimeout) {
            if(packet.type.equals("chat_message") || packet.type.equals("jimi_message") || packet.type.equals("client_heartbeat")) {
                timeout = true;
            }
        }
        return timeout;
    }

    /**
     * Returns true when this model has handled a failed send. With no logged-in pin nothing is
     * handled and false is returned. Chat and jimi messages are marked failed in storage and
     * reported to the UI, heartbeats are accepted silently, revoke_message is only reported to the
     * UI, and any other type returns false.
     */
    @Override
    public boolean acceptProcessSendFailedPacket(Packet packet) {
        LogUtils.d(TAG, "acceptProcessSendFailedPacket: >>><<< packet:" + packet);
        boolean need = false;
        if(MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
            if(packet.type.equals("chat_message") || packet.type.equals("jimi_message")) {
                // Group messages are kept in a per-group store chosen by gid, while one-to-one
                // messages are updated in DaoMsg under the user's pin.
                if (packet instanceof GroupTcpUpAsk) {
                    String gid = ((GroupTcpUpAsk) packet).gid;
                    GroupDaoMsg.getIstance(gid).updateSendFailStatusAccordingByMsgId(packet.id);
                } else {
                    DaoMsg.updateState(MyInfo.mMy.pin, packet.id, EnumMessageSendStatus.MSG_FAILED.value());
                }
                sendTimeoutPacket2UI(packet);
                need = true;
            } else if(packet.type.equals("client_heartbeat")) {
                //心跳数据包发送失败，不需要提醒用户
                need = true;
            } else if(packet.type.equals("revoke_message")) {
                sendTimeoutPacket2UI(packet);
                need = true;
            }
        } else {
            LogUtils.e(TAG, "acceptProcessSendFailedPacket: >>><<< mypin is null:");
        }
        return need;
    }

    /**
     * Handles a packet whose reply did not arrive in time. A heartbeat timeout restarts the core
     * service; a TcpUpAsk is retried, parked or failed depending on its resend count and the
     * network; a GroupTcpUpAsk is failed at once without a retry. Any other packet type is
     * ignored.
     */
    @Override
    public void onTimeoutEvent(Packet timeoutPacket) {
        LogUtils.d(TAG, "onTimeoutEvent: >>><<< timeoutMsg:" + timeoutPacket);

        // The restart uses the pin and aid taken from the timed-out packet, so the new session
        // authenticates as the user who sent it.
        UserInfo loginInfo = new UserInfo();
        if(timeoutPacket instanceof TcpUpHeartbeat) {
            LogUtils.d(TAG, "onTimeoutEvent: >>><<< hb->MESSAGE_HEARTBEAT timeout restart the core service");
            TcpUpHeartbeat hb = ((TcpUpHeartbeat) timeoutPacket);
            // Any exception while reading the heartbeat's sender or while restarting is printed
            // and swallowed, so the timeout handler never throws.
            try {
                loginInfo.pin = hb.from.pin;
                loginInfo.aid = hb.aid;
                //switch service
                mCoreContext.restart(loginInfo);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else if(timeoutPacket instanceof TcpUpAsk) {
            boolean sendMessageFail = false;
            TcpUpAsk tcpUpAsk = ((TcpUpAsk) timeoutPacket);
            loginInfo.pin = tcpUpAsk.from.pin;
            loginInfo.aid = tcpUpAsk.aid;
            // The counter goes up before the check: the first timeout makes resendTime 1 and the
            // packet is sent again at once; the second makes it 2, which parks the packet and
            // restarts the service.
            timeoutPacket.resendTime += 1;

            LogUtils.d(TAG, "onTimeoutEvent: >>><<< timeoutMsg.aid:" + timeoutPacket.aid);
            if(MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.aid)) {
                LogUtils.d(TAG, "onTimeoutEvent: >>><<< MyInfo.mMy.aid:" + MyInfo.mMy.aid);
            }else {
                LogUtils.d(TAG, "onTimeoutEvent: >>><<< MyInfo.mMy.aid: null");
            }

            // 重发次数达到2次，放入重发列表并重启服务
            if (timeoutPacket.resendTime >= 2) {
                // At two or more timeouts the packet waits in the resend list while the connection
                // is rebuilt, and the send counts as failed.
                addResendPacket(timeoutPacket);
                //switch service
                mCoreContext.restart(loginInfo);
                sendMessageFail = true;
            } else {
                // 在连接状态下超时的消息（或在连接状态下socket断开的消息）需要从头开始重新发送
                if (NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                    // With a network available the same packet object is sent again straight away,
                    // keeping its incremented resendTime.
                    mCoreContext.sendPacket(timeoutPacket);
                    // 网络已经断开,避免进入死循环
                } else {
                    // Without a network an immediate resend would time out again, so the packet
                    // waits in the resend list and is treated as failed.
                    addResendPacket(timeoutPacket);
                    sendMessageFail = true;
                }
            }
            LogUtils.d(TAG, "onTimeoutEvent: >>><<< : msgid=" + timeoutPacket.id + " # resendTime=" + timeoutPacket.resendTime + " # type=" + timeoutPacket.type + " # state=" + timeoutPacket.state + " # notify=" + sendMessageFail);

            // Only a failed send changes the packet state; chat and jimi messages are also marked
            // MSG_FAILED in DaoMsg (when a user is logged in) and reported to the UI, while other
            // TcpUpAsk types get only the state change.
            if (sendMessageFail) {
                timeoutPacket.state = 2;

                if("chat_message".equals(timeoutPacket.type) || "jimi_message".equals(timeoutPacket.type)) {
                    if (MyInfo.mMy != null) {
                        DaoMsg.updateState(MyInfo.mMy.pin, timeoutPacket.id, EnumMessageSendStatus.MSG_FAILED.value());
                    }
                    sendTimeoutPacket2UI(timeoutPacket);
                }
            }
        } else if(timeoutPacket instanceof GroupTcpUpAsk) {
            // Group messages are not retried: the first timeout marks the stored message as failed
            // by id and notifies the UI.
            GroupTcpUpAsk group_tcp_ask = ((GroupTcpUpAsk) timeoutPacket);
            GroupDaoMsg.getIstance(group_tcp_ask.gid).updateSendFailStatusAccordingByMsgId(group_tcp_ask.id);
            sendTimeoutPacket2UI(timeoutPacket);
        }
    }

    /**
     * Returns true only for an image message whose thumbnail is not yet downloaded; such a packet
     * is held until its download ends. The cast assumes obj is a Packet.
     */
    @Override
    public boolean checkWaitForAction(Object obj) {
        LogUtils.d(TAG, "checkWaitForAction: >>><<< obj:" + obj);
        Packet packet = (Packet) obj;
        boolean need = false;
        if(CoreCommonUtils.isImgMsg(packet) && CoreCommonUtils.isImgMsgDownloadFinished(packet) == false) {
            need = true;
        } else {
            need = false;
        }
        return need;
    }

    /**
     * For an image message it starts a thumbnail load whose callbacks mark the packet finished and
     * call notifyActionWasEnd; any other packet is released at once through notifyActionWasEnd.
     */
    @Override
    public void doWaitForAction(Object msg) {
        LogUtils.d(TAG, "doWaitForAction: >>><<< obj:" + msg);
        final Packet packet = (Packet) msg;
        if(CoreCommonUtils.isImgMsg(packet)) {
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    LogUtils.d(TAG, "downloadThumbnail#onResourceReady(Bitmap ): >>> ");

                    // A null bitmap is handled the same as a loaded one and marked COMPLETE, so
                    // notifyActionWasEnd still runs the image size calculation for it.
                    if(resource != null) {
                        if(packet instanceof TcpDownAnswer) {
                            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
                            tcpDownAnswer.waitForAction = false;
                            tcpDownAnswer.waitForActionState = EnumMessageDownloadStatus.COMPLETE.value();
                            tcpDownAnswer.state = EnumMessageDownloadStatus.COMPLETE.value();
                            notifyActionWasEnd(packet);
                        }else if(packet instanceof TcpUpAsk) {
                            TcpUpAsk tcpUpAsk = (TcpUpAsk) packet;
                            tcpUpAsk.waitForAction = false;
                            tcpUpAsk.waitForActionState = EnumMessageDownloadStatus.COMPLETE.value();
                            tcpUpAsk.state = EnumMessageDownloadStatus.COMPLETE.value();
                            notifyActionWasEnd(packet);
                        }
                    } else {
                        if(packet instanceof TcpDownAnswer) {
                            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
                            tcpDownAnswer.waitForAction = false;
                            tcpDownAnswer.waitForActionState = EnumMessageDownloadStatus.COMPLETE.value();
                            tcpDownAnswer.state = EnumMessageDownloadStatus.COMPLETE.value();
                            notifyActionWasEnd(packet);
                        } else if(packet instanceof TcpUpAsk) {
                            TcpUpAsk tcpUpAsk = (TcpUpAsk) packet;
                            tcpUpAsk.waitForAction = false;
                            tcpUpAsk.waitForActionState = EnumMessageDownloadStatus.COMPLETE.value();
                            tcpUpAsk.state = EnumMessageDownloadStatus.COMPLETE.value();
                            notifyActionWasEnd(packet);
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Marks ERROR and calls notifyActionWasEnd, so the message is released without
                    // its thumbnail. isWaitForActionEnd also counts ERROR as finished.
                    super.onLoadFailed(e, errorDrawable);
                    LogUtils.e(TAG, "downloadThumbnail#onLoadFailed Glide Exception: >>><<< e:" + e);
                    if(packet instanceof TcpDownAnswer) {
                        TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
                        tcpDownAnswer.waitForAction = false;
                        tcpDownAnswer.waitForActionState = EnumMessageDownloadStatus.ERROR.value();
                        tcpDownAnswer.state = EnumMessageDownloadStatus.ERROR.value();
                        notifyActionWasEnd(packet);
                    } else if(packet instanceof TcpUpAsk) {
                        TcpUpAsk tcpUpAsk = (TcpUpAsk) packet;
                        tcpUpAsk.waitForAction = false;
                        tcpUpAsk.waitForActionState = EnumMessageDownloadStatus.ERROR.value();
                        tcpUpAsk.state = EnumMessageDownloadStatus.ERROR.value();
                        notifyActionWasEnd(packet);
                    }
                }
            };

            downloadThumbnail(packet, target);
        } else {
            notifyActionWasEnd(packet);
        }
    }

    /**
     * Marks the packet DOWNLOADING in both waitForActionState and state before posting the load,
     * so isWaitForActionEnd reports false until a callback sets COMPLETE or ERROR. Only
     * TcpDownAnswer and TcpUpAsk packets are loaded, and the request uses body.thumbnail while
     * body.url is only logged. For a null packet or any other type nothing is posted and the
     * target is never called.
     */
    public static void downloadThumbnail(Packet packet, SimpleTarget target) {
        LogUtils.d(TAG, "downloadThumbnail(): >>> ");
        if(packet != null) {
            if(packet instanceof TcpDownAnswer) {
                final TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;

                tcpDownAnswer.waitForActionState = EnumMessageDownloadStatus.DOWNLOADING.value();
                tcpDownAnswer.state = EnumMessageDownloadStatus.DOWNLOADING.value();
                LogUtils.d(TAG, "downloadThumbnail(): >>><<< downloadThumbnail#url:" + tcpDownAnswer.body.url);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(App.getAppContext())   //上下文
                                .load(tcpDownAnswer.body.thumbnail) // 网络路径
                                .asBitmap()
                                .into(target);
                    }
                };
                // Posting rather than loading directly makes the Glide call run on the main looper
                // no matter which thread called this.
                sGlideHandler.post(task);
            } else if(packet instanceof TcpUpAsk) {
                final TcpUpAsk tcpUpAsk = (TcpUpAsk) packet;
                tcpUpAsk.waitForActionState = EnumMessageDownloadStatus.DOWNLOADING.value();
                tcpUpAsk.state = EnumMessageDownloadStatus.DOWNLOADING.value();
                LogUtils.d(TAG, "downloadThumbnail(): >>><<< downloadThumbnail#url:" + tcpUpAsk.body.url);

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(App.getAppContext())   //上下文
                                .load(tcpUpAsk.body.thumbnail) // 网络路径
                                .asBitmap()
                                .into(target);
                    }
                };
                sGlideHandler.post(task);
            }
        }
        LogUtils.d(TAG, "downloadThumbnail(): <<< ");
    }


    /**
     * After a finished download it computes the image view size when the state is COMPLETE and
     * only logs on ERROR. It then always calls notifyStart on the income utility, even for a null
     * packet, so queued income processing resumes.
     */
    final void notifyActionWasEnd(Packet packet) {
        LogUtils.d(TAG, "notifyActionWasEnd: >>> ");

        if(packet != null) {
            if(packet instanceof TcpDownAnswer) {
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
                LogUtils.d(TAG, "notifyActionWasEnd: >>> image message->notifyActionWasEnd.url->" + tcpDownAnswer.localThumbnail);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg url:" + tcpDownAnswer.body.url);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg thumbnail:" + tcpDownAnswer.body.thumbnail);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg fail !!!");

                if(tcpDownAnswer.waitForActionState == EnumMessageDownloadStatus.COMPLETE.value()) {
                    CoreCommonUtils.computerImageViewSize(tcpDownAnswer);
                } else {
                    //download fail
                    LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg fail !!!");
                }
            } else if(packet instanceof TcpUpAsk) {
                TcpUpAsk tcpUpAsk = (TcpUpAsk) packet;
                LogUtils.d(TAG, "notifyActionWasEnd: >>> image message->notifyActionWasEnd.url->" + tcpUpAsk.localThumbnail);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg url:" + tcpUpAsk.body.url);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg thumbnail:" + tcpUpAsk.body.thumbnail);
                LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg fail !!!");

                if(tcpUpAsk.waitForActionState == EnumMessageDownloadStatus.COMPLETE.value()) {
                    CoreCommonUtils.computerImageViewSize(tcpUpAsk);
                } else {
                    //download fail
                    LogUtils.d(TAG, "notifyActionWasEnd: >>><<< download image msg fail !!!");
                }
            }
        }

        // This restart is what lets a packet held in the wait list be processed after its
        // thumbnail step ends.
        mUtilsIncomePacket.notifyStart();
    }

    /**
     * The wait ends when waitForActionState is COMPLETE or ERROR; DOWNLOADING or any other value
     * keeps the packet waiting. A null object or any type other than TcpDownAnswer and TcpUpAsk
     * returns false.
     */
    @Override
    public boolean isWaitForActionEnd(Object obj) {
        LogUtils.d(TAG, "isWaitForActionEnd: >>><<< obj:" + obj);

        boolean end = false;

        if(obj != null) {
            if(obj instanceof TcpDownAnswer) {
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) obj;
                if(EnumMessageDownloadStatus.COMPLETE.value() == tcpDownAnswer.waitForActionState ||
                        EnumMessageDownloadStatus.ERROR.value() == tcpDownAnswer.waitForActionState) {
                    end = true;
                }
            }else if(obj instanceof TcpUpAsk) {
                TcpUpAsk tcpUpAsk = (TcpUpAsk) obj;
                if(EnumMessageDownloadStatus.COMPLETE.value() == tcpUpAsk.waitForActionState ||
                        EnumMessageDownloadStatus.ERROR.value() == tcpUpAsk.waitForActionState) {
                    end = true;
                }
            }
        }
        return end;
    }

    /**
     * Classifies an income type: 1 for chat_message and jimi_message, 2 for every other type. The
     * type must be non-null.
     */
    @Override
    public int incomeMsgType(String type) {
        LogUtils.d(TAG, "incomeMsgType: >>><<< type:" + type);

        if(!type.equals("chat_message") && !type.equals("jimi_message")) {
            return 2;
        }
        return 1;
    }

    /**
     * Only type-1 messages are queued in mUtilsIncomePacket for processIncomeMsg; type-2 messages
     * are logged here and go no further.
     */
    @Override
    public void putIncomeMsg(String type, Object msg) {
        LogUtils.d(TAG, "putIncomeMsg: >>><<< packet:" + msg);

        int msgType = incomeMsgType(type);
        if(1 == msgType) {
            //typeMsg
            LogUtils.d(TAG, "putIncomeMsg: >>><<< TYPE_MSG:" + msgType);
            mUtilsIncomePacket.putMsg(type, msg);
        }else {
            LogUtils.d(TAG, "putIncomeMsg: >>><<< TYPE_GLOBAL:" + msgType);
            // globalMsg
        }
    }

    /**
     *
     * @param typePacketCollector typeMsg msg queue
     * @param waitActionMsgCollector collect msg which need wait for action
     */
    @Override
    public void processIncomeMsg(Queue<Object> typePacketCollector, List<Object> waitActionMsgCollector) {
        // Drains the queue one object at a time and handles only TcpDownAnswer packets; any other
        // object is polled and dropped. One-to-one and group messages take separate paths keyed on
        // whether gid is empty.
        LogUtils.d(TAG, "processIncomeMsg: >>><<< waitActionMsgCollector:" + waitActionMsgCollector);

        Object packet = null;

        try {

            //Circulation get message,exit loop when null
            while ((packet = typePacketCollector.poll()) != null) {
                // Objects of any other class are removed from the queue with no further handling.
                if (packet instanceof TcpDownAnswer) {
                    final TcpDownAnswer down_packet = (TcpDownAnswer)packet;
                    LogUtils.d(TAG, "processIncomeMsg.process.entity=" + down_packet.toString());

                    // single chat-------------------------------------
                    if (TextUtils.isEmpty(down_packet.gid)) {
                        //wait image msg download complete
                        if (down_packet.waitForAction && down_packet.waitForActionState != EnumMessageDownloadStatus.COMPLETE.value()) {
                            // The packet is moved to the wait list and the loop stops, so packets
                            // behind it stay in the queue until a later pass after
                            // notifyActionWasEnd.
                            waitActionMsgCollector.add((TcpDownAnswer)packet);
                            break;
                        }

                        Msg msg = null;

                        //convert packet->msg
                        if ("jimi_message".equals(down_packet.type)) {
                            // Only jimi_message and chat_message convert to a Msg; any other type
                            // leaves msg null and the packet is skipped without a UI event.
                            msg = ProtocolConvertBeanUtils.down_jimi_message_2_Msg((TcpDownAnswer)packet);
                        }else if("chat_message".equals(down_packet.type)) {
                            msg = ProtocolConvertBeanUtils.down_chat_message_2_Msg((TcpDownAnswer)packet);
                        }

                        // process data
                        if (msg != null) {
                            // A message from the user's own pin starts with its read receipt
                            // unread; a "sys" body is stored as already read; any other incoming
                            // message is stored unread. MyInfo.mMy must be set, since an exception
                            // here ends the whole loop in the outer catch.
                            if(down_packet.from.pin.equalsIgnoreCase(MyInfo.mMy.pin)) {
                                msg.sendMessageReaded = EnumReadAck.UNREAD.value();
                            }else if(TextUtils.equals(msg.body_type, "sys")){
                                msg.readed = EnumMessageReadStatus.READ.value();
                            }else {
                                msg.readed = EnumMessageReadStatus.UNREAD.value();
                            }

                            // A "template" body is stored as still sending, while every other body
                            // is stored as sent successfully.
                            if("template".equals(msg.body_type)) {
                                msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                            }else {
                                msg.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                            }

                            msg.isShow = 1;
                            // The message is saved with isShow set to 1 under the current user's
                            // pin before the conversation list is touched.
                            DaoMsg.saveMsg(MyInfo.mMy.pin, msg);

                            //set chat list process show tag
                            final MsgList msgList = ProtocolConvertBeanUtils.convertTcpDownPacket2MsgList(down_packet);
                            if (msgList != null) {
                                // The existing conversation row is looked up by the vendor id in
                                // the packet's chatinfo, whatever its show flag.
                                MsgList orignMsgList = DaoMsgList.findByVenderIdIgnoreShow2(MyInfo.mMy.pin, down_packet.body.chatinfo.venderId);
                                if (orignMsgList != null) {
                                    long timestamp = down_packet.timestamp;
                                    // Only a newer packet replaces the row: with message_datetime
                                    // 1000, a packet stamped 1200 rewrites content, time and
                                    // state, while one stamped 900 leaves the row unchanged.
                                    if (timestamp > orignMsgList.message_datetime) {
                                        String content = GsonFactory.getInstance().toJson(down_packet);
                                        orignMsgList.message_datetime = timestamp;
                                        orignMsgList.content = content;
                                        orignMsgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                                        DaoMsgList.updateIsShow(MyInfo.mMy.pin, down_packet.body.chatinfo.venderId);
                                        DaoMsgList.updateContent(MyInfo.mMy.pin, orignMsgList);
                                    }
                                } else {
                                    // No row exists for this vendor yet, so the converted list
                                    // entry is saved as a new conversation.
                                    DaoMsgList.save(MyInfo.mMy.pin, msgList);
                                }

                                // Runs only when the list entry converted; a null conversion skips
                                // the notification and logs an error.
                                sendToNotification(down_packet, true);

                            }else {

                                LogUtils.e(TAG, "ReceivedProcessor:processPacket: >>><<< chat_jimi or chat_message oonvert msglist is null !!");
                            }

                            // notify ui
                            sendPacket2UI((Packet)packet);

                            // For a message sent from the user's own pin, a read-status query for
                            // its UUID is sent to the receiving app so the receipt can be updated.
                            if (down_packet.from.pin.equalsIgnoreCase(MyInfo.mMy.pin)) {
                                List<String> uuids = new ArrayList<>();
                                uuids.add(msg.UUID);
                                BaseMessage baseMessage = ServiceManager.getInstance().sendGetMsgReadStatusMsg(MyInfo.mMy, uuids, down_packet.to.app);
                                ServiceManager.getInstance().sendPacket(baseMessage);
                            }
                        }
                    }else {
                        //wait image msg download complete
                        if (down_packet.waitForAction && down_packet.waitForActionState != EnumMessageDownloadStatus.COMPLETE.value()) {
                            // Group messages wait for their thumbnail the same way, and the loop
                            // stops here as well.
                            waitActionMsgCollector.add((TcpDownAnswer)packet);
                            break;
                        }

                        //convert packet->group msg
                        /**
                         *该步的groupConvert就是把packet对象转化为对应的MsgList类型
                         * */
                        MsgList msgList = ProtocolConvertBeanUtils.groupConvertTcpDownPacket2MsgList(down_packet);
                        // A null conversion only logs an error; the packet is still posted to the
                        // UI below.
                        if (msgList != null) {
                             /**
                             *如果数据库本地并没有存储该组记录，则先存入该组信息；如果本地已经存在，则比较
                              * 消息的时间，更新该组的状态；
                             * */
                            MsgList orignMsgList_gruop = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin, down_packet.gid);
                            // The group row is found by gid under the current pin, whatever its
                            // show flag.
                            if (orignMsgList_gruop != null) {
                                long timestamp = down_packet.timestamp;
                                // As in the one-to-one path, only a packet with a later timestamp
                                // overwrites the stored content, time, read state and status.
                                if (timestamp > orignMsgList_gruop.message_datetime) {
                                    String content = GsonFactory.getInstance().toJson(down_packet);
                                    orignMsgList_gruop.message_datetime = timestamp;
                                    orignMsgList_gruop.content = content;
                                    orignMsgList_gruop.group_chat_readState = msgList.group_chat_readState;
                                    orignMsgList_gruop.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                                    // RESERVED_WORD1 and RESERVED_WORD2 are replaced together, and
                                    // only when the new RESERVED_WORD1 is non-empty and differs
                                    // from the stored one; RESERVED_WORD3 is always overwritten.
                                    if(!TextUtils.isEmpty(msgList.RESERVED_WORD1) && !(TextUtils.equals(msgList.RESERVED_WORD1,orignMsgList_gruop.RESERVED_WORD1))){
                                        orignMsgList_gruop.RESERVED_WORD1 = msgList.RESERVED_WORD1;
                                        orignMsgList_gruop.RESERVED_WORD2 = msgList.RESERVED_WORD2;
                                    }
                                    orignMsgList_gruop.RESERVED_WORD3 = msgList.RESERVED_WORD3;
                                    LogUtils.d("dev", "processIncomeMsg: >>>>>>>>>>" + orignMsgList_gruop.toString());
                                    DaoMsgList.groupUpdateContent(MyInfo.mMy.pin, orignMsgList_gruop);
                                }
                            } else {
                                LogUtils.d("dev", "processIncomeMsg: >>>>>>>>>>" + msgList.toString());
                                // First message for this gid: the converted entry is stored as a
                                // new group row.
                                DaoMsgList.groupSave(MyInfo.mMy.pin, msgList);
                            }


                        } else {
                            LogUtils.e(TAG, "ReceivedProcessor:processPacket: >>><<< chat_jimi or chat_message oonvert msglist is null !!");
                        }

                        // notify ui
                        sendPacket2UI((Packet) packet);
                    }
                }
            }


        }catch (Exception e) {
            // Any exception is printed and the method returns; packets not yet polled stay in the
            // queue.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the app is in the foreground. Otherwise it optionally updates the show
     * flag for the vendor's conversation, then re-reads the raw packet JSON to detect red-packet
     * system messages. A notification goes to NotificationManager unless the message is the user's
     * own or such a system message; a JSON parse failure leaves the flag false, so the
     * notification is still raised.
     */
    public void sendToNotification(TcpDownAnswer packet, boolean needAudio) {
        // notification
        if(!ActivityManagerUtil.getInstance().isForeground()) {
            //未接收到消息，红点值累计
            if(needAudio) {
                DaoMsgList.updateIsShow(MyInfo.mMy.pin, packet.body.chatinfo.venderId);
            }

            boolean msg = false;
            try {
                GsonFactory instance = GsonFactory.getInstance();
                TcpDownChatMessageResult entity = (TcpDownChatMessageResult) instance.formJson(packet.packet, TcpDownChatMessageResult.class);
                msg = MessageCenterConvertUtils.isReceiveRedPacketSystemMessage(entity) ? true : false;
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(!packet.from.pin.equalsIgnoreCase(MyInfo.mMy.pin) && !msg) {//自己发的消息不提示
                // 站内推送 或 msg_center发送Activity
                NotificationManager.getInstance().receiveMessage(packet);
            }
        }
    }

    /**
     * Global messages are only logged.
     */
    @Override
    public void processIncomeGlobalMsg(Map<String, Object> globalMessages) {
        LogUtils.d(TAG, "processIncomeGlobalMsg: >>><<< globalMessages:" + globalMessages);
    }


    /**
     * Recv the data stream that server return,after parse to local object.
     */
    @Override
    public BaseMessage castToLocalObject(String recv) {
        // Parses the received string with MessageFactory; a null result is returned unchanged. The
        // raw string is kept in msg.packet, which sendToNotification later parses again.
        LogUtils.w(TAG, "castToLocalObject: >>><<< recv:" + recv);

        /*
        set packet->local_chatinfo tag
        */
        BaseMessage msg = MessageFactory.toSocketMessage(recv);
        LogUtils.w(TAG, "castToLocalObject: >>><<< msg:" + msg);
        if(msg != null) {
            //set packet
            msg.packet  = recv;

            if (msg instanceof TcpDownAnswer) {
                //set down-packet's chatinfo
                msg.local_chat_info = ProtocolConvertBeanUtils.convertPacketChatinfo2Json(recv);
                TcpDownAnswer answer = (TcpDownAnswer) msg;
                if (answer.body != null) {
                    // Body data is filled in only when the parsed answer has a body.
                    answer.body.data = ProtocolConvertBeanUtils.convertBodyData2JsonStr(recv);
                }

                LogUtils.e(TAG, "castToLocalObject: >>><<< local_chatinfo:" + recv);
            }
        }
        return msg;
    }

    /**
     * Packet object to data stream that socket channel transfer data to the server.
     * @param msg
     * @return
     */
    @Override
    public String castToSocketStream(Object msg) {
        // Serializes any outgoing object with MessageFactory.toJson; TcpUpAsk and TcpUpEvent
        // packets are then rebuilt, and the rebuilt text replaces the default JSON only when it is
        // non-empty.
        LogUtils.d(TAG, "castToSocketStream: >>><<< msg:" + msg);
        String recv = null;

        if(msg instanceof TcpUpEvent) {
            recv = MessageFactory.toJson(msg);
        }else {
            recv = MessageFactory.toJson(msg);
        }

        /* local_chatinfo tag: chat_message and event packets are rebuilt */
        if(msg instanceof TcpUpAsk) {
            // A null or empty rebuild keeps the plain JSON produced above.
            String newPacket = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
            if(!TextUtils.isEmpty(newPacket)) {
                //override send data
                recv = newPacket;
            }
            LogUtils.e(TAG, "castToSocketStream: >>><<< ,local_chatinfo new packet:" + newPacket);
        }else if(msg instanceof TcpUpEvent) {
            String newPacket = ProtocolConvertBeanUtils.rebuildTcpUpEvent(msg);
            if(!TextUtils.isEmpty(newPacket)) {
                //override send data
                recv = newPacket;
            }
            LogUtils.e(TAG, "castToSocketStream: >>><<< ,local_chatinfo new packet:" + newPacket);
        }
        return recv;
    }

    /**
     * Create heartbeat object
     * @param uInfo
     * @return
     */
    @Override
    public BaseMessage createHeartbeatObject(UserInfo uInfo) {
        // Builds a heartbeat carrying the user's pin and aid; with no user info it files a bug
        // report and returns null.
        LogUtils.d(TAG, "createHeartbeatObject: >>><<< uInfo:" + uInfo);
        BaseMessage heartbeat = null;
        if(uInfo != null) {
            heartbeat = MessageFactory.createTcpUpHeartbeat(uInfo.pin, uInfo.aid);
        }else {
            BugReporter.report(App.getAppContext(), TAG + ".createHeartbeatObject().", "", "MyInfo.mMy == null", "MyInfo.mMy == null");
        }
        return heartbeat;
    }

    /**
     * 获取心跳包数据
     * @return
     */
    @Override
    public Object getHeartbeatObject() {
        // Both branches rebuild the heartbeat from the current MyInfo.mMy, so the stored object
        // always reflects the latest pin and aid; it is null while no user is logged in.
        LogUtils.i(TAG, "getHeartbeatObject: >>>");

        if(mHeartbeatObject == null) {
            // create new HeartbeatObject
            LogUtils.i(TAG, "getHeartbeatObject: >>><<< : create heartbeat object MyInfo.mMy:" + MyInfo.mMy);
            mHeartbeatObject = createHeartbeatObject(MyInfo.mMy);
        }else {
            // use old HeartbeatObject
            LogUtils.i(TAG, "getHeartbeatObject: >>><<< : use old heartbeat object MyInfo.mMy:" + MyInfo.mMy);
            mHeartbeatObject = createHeartbeatObject(MyInfo.mMy);
        }
        return mHeartbeatObject;
    }

    /**
     *
     * process send packet
     */
    @Override
    public void processSendPacket(Object msg) {
        //submit sendQueue
        LogUtils.d(TAG, "CoreModelTimline: processSendPacket() >>>, msg:" + msg);
        // The object must be a BaseMessage; the cast throws for any other type.
        BaseMessage b = (BaseMessage) msg;
        mSendProcessor.processPacket(b);
    }

    /**
     *
     * process received packet
     */
    @Override
    public void processReceivedPacket(Object msg) {
        //submit receivedQueue
        LogUtils.d(TAG, "CoreModelTimline: processReceivedPacket() >>>, msg:" + msg);
        // Received objects must likewise be BaseMessage instances before being handed to the
        // processor.
        BaseMessage b = (BaseMessage) msg;
        mReceivedProcessor.processPacket(b);
    }

    @Override
    public boolean doActionCheckAuthResult(UserInfo loginInfo, Object enity) {
        // On TcpDownAuth it copies the server's aid and the recipient pin into loginInfo, syncs
        // the server clock from the packet timestamp, marks the core authenticated and returns
        // true. On TcpDownFailure it marks authentication failed and files a report. Any other
        // object leaves CoreState unchanged and returns false.
        LogUtils.d(TAG, "CoreModelTimline: doActionCheckAuthResult() >>>");
        boolean isAuthenticated = false;
        //check auth result
        if(enity instanceof TcpDownAuth) {
            TcpDownAuth downAuth = (TcpDownAuth) enity;

            //set heartbeat's aid
            loginInfo.aid = downAuth.aid;

            //set sender's paramater
            loginInfo.pin = downAuth.to.pin;

            // synchrosized server time
            DateUtils.synchrosizedServerTime(downAuth.timestamp);

            CoreState.Authenticated();
            //auth success
            isAuthenticated = true;
        }else if(enity instanceof TcpDownFailure) {
            TcpDownFailure f = (TcpDownFailure) enity;
            CoreState.AuthenticatedFailed();
            //登陆日志
            BugReporter.report(App.getAppContext(), TAG + ".AuthTask.run.auth", "tcp", f.toString(), "");
        }

        // The restart event is posted after every auth result, success or not, and a failure while
        // posting is printed and ignored.
        try {
            LogUtils.d(TAG, "doActionCheckAuthResult()  >>><<< : notify UI user: ");
            Intent msg = new Intent();
            msg.putExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY, MessageType.LOCAL_MSG_RESTART_VALUE);
            IcsEventBusEntity entity = new IcsEventBusEntity();
            entity.intent = msg;
            EventBusUtils.postEvent(entity);
        }catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "CoreModelTimline: doActionCheckAuthResult() <<<");
        return isAuthenticated;
    }

    /**
     * TCP 发送AUTH消息。
     * @param loginInfo 登陆所用到的信息，例如token等
     * @return TcpDownAuth / TcpDownFailure
     */
    @Override
    public Object doActionAuth(UserInfo loginInfo, int timeout) throws InterruptedException {
        // Builds an auth packet, sends it and blocks up to timeout for a TcpDownAuth or
        // TcpDownFailure. With a stored aid it uses the aid, pin and a token, either the given one
        // (which is saved) or the saved one; without an aid it authenticates with pin and token
        // and saves the token. A null loginInfo or a null collector returns null without sending.
        LogUtils.d(TAG, "CoreModelTimline: doActionAuth() >>> :" + loginInfo);
        BaseMessage downPacket = null;

        if(loginInfo == null) {
            LogUtils.e(TAG, "doActionAuth  userInfo is null");
        } else {
            //auth packet
            TcpUpAuth auth;

            // response packet
            if (!TextUtils.isEmpty(loginInfo.aid)) {
                /*
                如果有存本地token，使用本地存储的token尝试登陆
                 */
                //如果登陆失败，有可能需要更新本地存储的token
                //尝试aid登陆
                if(loginInfo != null && !TextUtils.isEmpty(loginInfo.loginToken)) {
                    // The token is saved under the pin followed by "LOGIN_TOKEN"; a pin "u1" uses
                    // the key "u1LOGIN_TOKEN".
                    SharedPreferencesUtil.putString(loginInfo.pin + "LOGIN_TOKEN", loginInfo.loginToken);
                    auth = (TcpUpAuth) MessageFactory.createTcpUpAuthMsg(loginInfo.aid, loginInfo.pin, loginInfo.loginToken);
                }else {
                    // With no token supplied, the one saved under that key is used, falling back
                    // to the empty default.
                    String localToken = SharedPreferencesUtil.getString(loginInfo.pin + "LOGIN_TOKEN", "");
                    auth = (TcpUpAuth) MessageFactory.createTcpUpAuthMsg(loginInfo.aid, loginInfo.pin, localToken);
                }
            } else {
                String netType = NetworkUtils.getNetworkClass(App.getAppContext());
                if (netType.equals("ACCESS_TYPE_WIFI") || netType.equals("ACCESS_TYPE_2G") || netType.equals("ACCESS_TYPE_3G")
                        || netType.equals("ACCESS_TYPE_3G")) {
                }
                SharedPreferencesUtil.putString(loginInfo.pin + "LOGIN_TOKEN", loginInfo.loginToken);
                auth = (TcpUpAuth) MessageFactory.createTcpUpAuthMsg(loginInfo.pin, loginInfo.loginToken);
            }

            //Create packet collector that get this packet's recv data
            PacketCollector collector = mCoreContext.createPacketCollector(new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    // The filter accepts either auth reply, so the collector returns whichever
                    // arrives first.
                    if(packet instanceof TcpDownAuth) {
                        return true;
                    }else if(packet instanceof TcpDownFailure) {
                        return true;
                    }
                    return false;
                }
            });

            // connect server error!!!
            if(collector == null) {
                // A null collector means the connection is not usable, so nothing is sent and null
                // is returned.
                return null;
            }

            // set loginInfo
            MyInfo.mMy = loginInfo;

            // send auth packet
            mCoreContext.sendPacket(auth);
            // The collector is created before the auth packet is sent, so a fast reply cannot
            // arrive before anything is listening for it.
            try {
                // wait auth result
                downPacket = (BaseMessage) collector.nextResult(timeout);
            }catch (InterruptedException e) {
                BugReporter.report(App.getAppContext(), TAG + ".doActionAuth.", "", e.toString(), "Auth");
                // The collector is cancelled before the interruption is rethrown, so it does not
                // stay registered.
                collector.cancel();
                throw e;
            }

            // cancel this collector
            collector.cancel();
            // A null result means no reply arrived within the timeout; it is reported and null is
            // returned to the caller.
            if(downPacket == null) {
                BugReporter.report(App.getAppContext(), TAG + ".doActionAuth.", "", "Auth超时:" + timeout, "Auth");
            }

            LogUtils.d(TAG, "CoreModelTimline: doActionAuth() <<<");
        }
        return downPacket;
    }

    /**
     * Posts the packet itself on the event bus for the UI to display.
     */
    public void sendPacket2UI(Packet packet) {
        // process ui
        IcsEventBusEntity entity = new IcsEventBusEntity();
        entity.packet = packet;
        LogUtils.d(TAG, "sendPacket2UI  >>><<< : packet: " + packet + "  " + Thread.currentThread());
        EventBusUtils.postEvent(entity);
    }

    /**
     * Posts a timeout event carrying the packet to the UI, then checks monitoring data: when a
     * monitor entry with a message id exists and the stored message is already MSG_SUCCESS, the
     * entry is deleted; with no such entry a timeout report is filed with the core state.
     */
    public void sendTimeoutPacket2UI(Packet packet) {
        try {
            /*process ui*/
            Intent msg = new Intent();
            LogUtils.d(TAG, "sendTimeoutPacket2UI  >>><<< : packet: " + packet);
            msg.putExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY, MessageType.LOCAL_MSG_TIMEOUT_VALUE);
            msg.putExtra(MessageType.LOCAL_MSG_KEY, packet);
            IcsEventBusEntity entity = new IcsEventBusEntity();
            entity.intent = msg;
            EventBusUtils.postEvent(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 发送失败时的埋点
        StringBuilder msg = new StringBuilder();
        // The current core state is included in the report text as {CoreState:n}.
        int coreState = CoreState.currentState();
        msg.append("{CoreState:").append(coreState).append("}");

        try {
            String uuid = packet.id;
            MonitorEntity monitorEntity = MonitorDao.getInst(App.getAppContext()).findByUUID(uuid);
            if(monitorEntity != null && monitorEntity.data != null && !TextUtils.isEmpty(monitorEntity.data.msgID)) {
                Msg targetMsg = DaoMsg.findMsgByUUID(uuid);
                // Any exception here, including a missing stored message, is caught by the
                // surrounding block and printed.
                if(EnumMessageSendStatus.MSG_SUCCESS.value() == targetMsg.state) {// 已经发送成功了
                    MonitorDao.getInst(App.getAppContext()).deleteMonitorEntityItem(monitorEntity.mId);
                }
            } else {
                // 上报埋点
                BugReporter.report(TAG + ".sendTimeoutPacket2UI.", "", MessageFactory.toJson(packet),
                        msg.toString() + "###发送消息超时埋点", packet.id, packet.aid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报因连接失败而引起的埋点
     * @param msg
     */
    public static void uploadConnectFailed(final Message msg) {
        // Reports each tracker host from the pool on a new thread, one report per entry with its
        // ip, port and state plus msg.what; a null or empty pool starts no thread.
        LogUtils.d(TAG, "uploadConnectFailed >>>");
        final ArrayList<TbTracker> allTracker = HostTracePools.getTrackerTcpAPNs();
        if(allTracker != null && allTracker.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list captured before the thread started is walked in order.
                    for(int i = 0; i < allTracker.size(); i ++) {
                        TbTracker tracker = allTracker.get(i);
                        LogUtils.d(TAG, "uploadConnectFailed 。。。 ip=" + tracker.ip + ",port=" + tracker.port + ",state=" + tracker.state);

                        String _trackerIP = tracker.ip;
                        int _trackerPort = tracker.port;
                        String _trackerState = tracker.state + "";
                        BugReporter.report(App.getAppContext(), TAG + ".uploadConnectFailed.", "",
                                "ip=" + _trackerIP + ",port=" + _trackerPort + ",state=" + _trackerState, msg == null ? "" : String.valueOf(msg.what));
                    }
                }
            }).start();
        }
    }

    /**
     * 上报连接前异常而引起的埋点
     * @param socketAddress
     * @param e
     */
    public static void uploadConnectException(final InetSocketAddress socketAddress, final Exception e) {
        // Returns at once when either argument is null; otherwise a new thread builds a report
        // with the address and exception and sends it with the host name and port, so a slow
        // getHostName lookup does not block the caller.
        LogUtils.d(TAG, "uploadConnectException >>>");
        if(socketAddress == null || e == null) {
            return;
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder msg = new StringBuilder();
                    msg.append("{");
                    // The report text has the form {"socketAddress"="..."}{"Exception"="..."}.
                    msg.append("\"socketAddress\"=\"").append(socketAddress).append("\"");
                    msg.append("}");

                    msg.append("{");
                    msg.append("\"Exception\"=\"").append(e.toString()).append("\"");
                    msg.append("}");

                    String ip = socketAddress == null ? "":socketAddress.getHostName();
                    int port = socketAddress == null ? 0:socketAddress.getPort();
                    // 上报埋点
                    BugReporter.report(App.getAppContext(), TAG + ".uploadConnectFailed.", "", msg.toString(),
                            "ip=" + ip + ",port=" + port);
                }
            }).start();
        }
    }
}
