/*
 * Screens outgoing packets from the core model and, for chat and jimi messages, records them
 * locally before handing them to the UI. processPacket asks filter first, then preprocessPacket
 * does the side effects and decides whether to forward. TcpUpAsk packets branch on state: state -1
 * saves a new visible Msg and updates the conversation list, while state 2 writes the state back
 * and restarts the core. Other chat packets only get the state 2 restart. Every database write is
 * keyed by MyInfo.mMy.pin, so it must be set before packets arrive.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Context;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tools.DDMtaUtils;

/**
 * 业务层：发包处理器
 * 业务层，发包丢进tcp承载层
 *
 */
public class SendProcessor {
    private static final String TAG = SendProcessor.class.getSimpleName();

    /**
     * Held from construction and cast to CoreModelTimline in processPacket, so any other subtype
     * throws ClassCastException on the first forwarded packet; it also supplies the core context
     * used for restarts.
     */
    private final AbstractCoreModel mCoreModel;

    /**
     * 过滤 传入的消息包，决定是否由该处理器进行处理
     *
     * @param packet
     * @return true 该处理器处理； false 该处理器不处理
     */
    public boolean filter(BaseMessage packet) {
        LogUtils.d(TAG, "filter: >>> , packet:" + packet);
        // equals is called on packet.type, so a packet with a null type throws instead of being
        // rejected.
        if (packet.type.equals("chat_message")) {
            return true;
        } else if (packet.type.equals("jimi_message")) {
            return true;
        } else if (packet.type.equals("client_heartbeat")) {
            return true;
        }
        return false;
    }

    public SendProcessor(AbstractCoreModel coreModel) {
        LogUtils.d(TAG, "SendProcessor: >>> ");
        mCoreModel = coreModel;

    }

    /**
     * @param packet 数据包
     */
    public void processPacket(BaseMessage packet) {
        LogUtils.d("chat", "processPacket:sendPacket: "+packet.type);
        LogUtils.d(TAG, "processPacket: >>> , packet:" + packet);
        // Types that filter rejects are dropped silently, with no database write and no UI
        // delivery.
        if (filter(packet)) {
            // 只处理特定的消息包
            if (preprocessPacket(packet)) {
                // 不过滤
                ((CoreModelTimline) mCoreModel).sendPacket2UI(packet);
            }
        }
    }

    /**
     * 在发送包到UI线程之前，做拦截处理
     *
     * @return true 接着发送到UI线程， false 拦截住该消息包
     */
    private boolean preprocessPacket(BaseMessage packet) {

        LogUtils.d(TAG, "preprocessPacket: >>> , packet:" + packet);
        // packet.from is dereferenced here, so every packet reaching this method must carry a
        // sender.
        LogUtils.d(TAG, "preprocessPacket: >>><<<  packet.from.pin: " + packet.from.pin);
        LogUtils.d(TAG, "preprocessPacket: >>><<<  MyInfo.mMy.pin: " + MyInfo.mMy.pin);

        // Forwarding is the default; only the heartbeat branch turns it off.
        boolean needContinue = true;
        if (packet.type.equals("chat_message") || packet.type.equals("jimi_message")) {
            LogUtils.d(TAG, "preprocessPacket: >>><<<  MESSAGE_CHAT or MESSAGE_JIMI");

            // Chat packets that are not TcpUpAsk fall to the else branch and are cast to
            // GroupTcpUpAsk, so any other class throws there.
            if (packet instanceof TcpUpAsk) {
                if (null != packet) {
                    Context appContext = App.getAppContext();
                    Chatinfo chatinfo = ((TcpUpAsk) packet).body == null ? null : ((TcpUpAsk) packet).body.chatinfo;
                    // The chatinfo passed to the performance report is null when the packet has no
                    // body.
                    DDMtaUtils.sendPerformanceData(appContext, true, ((TcpUpAsk) packet).id, "", packet.from, packet.to, "clientSendChatMsg", SendProcessor.class, chatinfo, null, null);
                }

                // 复位
                if (((TcpUpAsk) packet).body != null) {
                    DaoMsgList.updateIsShow(MyInfo.mMy.pin, ((TcpUpAsk) packet).body.chatinfo.venderId);
                }

                // 保存到DB
                if (-1 == packet.state) {
                    LogUtils.d(TAG, "preprocessPacket: >>><<<  -1 == packet.state");
                    Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);

                    // 显示
                    msg.isShow = 1;
                    DaoMsg.saveMsg(MyInfo.mMy.pin, msg);

                    // MsgList
                    MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
                    DaoMsgList.updateContent(MyInfo.mMy.pin, msgList);
                }

                // State 2 writes the state to the stored message and the list entry, sets
                // resendTime back to 0, and then restarts the core.
                if (2 == packet.state) {
                    LogUtils.d(TAG, "preprocessPacket: >>><<<  BaseMessage.SS_FAILED == packet.state");
                    // 更新发送状态
                    DaoMsg.updateState(MyInfo.mMy.pin, packet.id, packet.state);
                    if (((TcpUpAsk) packet).body != null) {
                        DaoMsgList.updateState(MyInfo.mMy.pin, ((TcpUpAsk) packet).body.chatinfo.venderId, packet.state);
                    }

                    packet.resendTime = 0;
                    UserInfo userInfo = new UserInfo();
                    userInfo.pin = packet.from.pin;
                    userInfo.aid = ((TcpUpAsk) packet).aid;
                    // The restart identity comes from the packet's sender pin and aid, not from
                    // MyInfo.
                    mCoreModel.getCoreContext().restart(userInfo);
                }
            } else {
                if (2 == packet.state) {
                    LogUtils.d(TAG, "preprocessPacket: >>><<<  BaseMessage.SS_FAILED == packet.state");
                    packet.resendTime = 0;
                    UserInfo userInfo = new UserInfo();
                    userInfo.pin = packet.from.pin;
                    userInfo.aid = ((GroupTcpUpAsk) packet).aid;
                    mCoreModel.getCoreContext().restart(userInfo);
                }
            }

        } else if (packet.type.equals("client_heartbeat")) {
            // filter accepts heartbeats, but this stops them here, so they never reach the UI.
            needContinue = false;
        }
        return needContinue;
    }
}
