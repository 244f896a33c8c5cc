/*
 * Provides the shared machinery under a protocol model: a resend list that holds packets until
 * they are sent again, a table of per-packet reply deadlines on a single timer thread, and the
 * queue worker that feeds incoming chat messages to processIncomeMsg. start() must run before
 * addTimeoutHandleMessage can register anything, and stop() drops pending deadlines. An expired
 * deadline is handed to the core task thread, which calls onTimeoutEvent. The abstract methods are
 * the hooks the connection layer calls to frame, parse, authorize and handle packets.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 业务模型（协议策略）的抽象：认证、心跳、包与字符串的互转、发包前的权限、重发与超时、收发包的业务处理。
 * The connection layer (NetCoreManager/NetCoreConnection) only moves frames and asks the model
 * what to do with them. This base keeps the resend list, the timeout table and the worker that
 * hands incoming chat messages to processIncomeMsg in order.
 */
public abstract class AbstractCoreModel {
    private static final String TAG = AbstractCoreModel.class.getSimpleName();

    /**
     * 心跳包的超时登记在这个固定的键下（心跳应答到达时 ReceivedProcessor 按此键移除）
     */
    public static final String HEARTBEAT_TIMEOUT_KEY = "C4A3E5E3-FBAD-4361-89E9-67E492921F74";

    /**
     * 最近一次收到心跳应答的时间
     */
    public static long RECV_HEARTBEAT_ACK_TIME = 0L;

    /**
     * Used here to send the resend packets and to run timeout callbacks on the core task thread.
     */
    protected ICoreContext mCoreContext;

    // ---------- 连接参数（由子类在构造时设置） ----------
    /**
     * 帧的字符集
     */
    public String CHARSET = "utf-8";
    /**
     * 读缓冲大小
     */
    public int BUFFER_SIZE = 4096;
    /**
     * 帧起始字节：读到它时丢弃已读的半帧；写帧时不写（0 即 NUL，不会出现在 JSON 文本中）
     */
    public int PACKET_BEGIN = 0;
    /**
     * 帧结束字节（10 = '\n'），写帧时追加在 JSON 文本后
     */
    public int PACKET_END = 10;

    /**
     * 当前的心跳包
     */
    protected Object mHeartbeatObject;

    /**
     * 收到的聊天消息按类型排队，依次交给 processIncomeMsg
     */
    protected UtilsIncomePacket mUtilsIncomePacket;

    /**
     * 本次登录成功的时间
     */
    protected long mStartTimeStamp;

    /**
     * Guarded by its own monitor rather than this object's, so the resend calls never wait on the
     * timeout table.
     */
    private final List<Packet> mResendPackets = new ArrayList<>();
    /**
     * Holds at most one deadline per key and is guarded by this object's monitor. Both the
     * synchronized methods and the timer task lock that monitor.
     */
    private final Map<String, ScheduledFuture<?>> mTimeoutTasks = new LinkedHashMap<>();
    /**
     * Null before start() and after stop(). While it is null, addTimeoutHandleMessage registers
     * nothing.
     */
    private ScheduledExecutorService mTimeoutExecutor;

    public AbstractCoreModel(ICoreContext coreContext) {
        mCoreContext = coreContext;
        mUtilsIncomePacket = new UtilsIncomePacket(this);
    }

    public ICoreContext getCoreContext() {
        return mCoreContext;
    }

    /**
     * 核心服务创建时启动：超时计时线程与收消息工作线程
     */
    public synchronized void start() {
        LogUtils.d(TAG, "start() >>>");
        // A new timer is made only when none exists or the last one was shut down. This lets
        // start() work after stop(), and a second start() keeps the running timer.
        if (mTimeoutExecutor == null || mTimeoutExecutor.isShutdown()) {
            mTimeoutExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "CorePacketTimeout");
                    // A daemon thread, so the timer thread never keeps the process alive by
                    // itself.
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        mUtilsIncomePacket.start();
    }

    /**
     * 核心服务销毁时停止，未到期的超时全部丢弃
     */
    public synchronized void stop() {
        LogUtils.d(TAG, "stop() >>>");
        // Every pending deadline is cancelled and the table emptied, so pending deadlines are
        // dropped rather than firing after stop().
        for (ScheduledFuture<?> f : mTimeoutTasks.values()) {
            f.cancel(false);
        }
        mTimeoutTasks.clear();
        if (mTimeoutExecutor != null) {
            mTimeoutExecutor.shutdownNow();
            mTimeoutExecutor = null;
        }
        mUtilsIncomePacket.stop();
    }

    public void resetStartTimeStamp() {
        mStartTimeStamp = System.currentTimeMillis();
    }

    /**
     * 放入重发列表（同一 id 只保留一份），登录成功后由 sendResendPackets 发出
     */
    public void addResendPacket(Packet packet) {
        if (packet == null) {
            return;
        }
        synchronized (mResendPackets) {
            // Drops the same instance, or any entry with the same non-null id, and then appends,
            // so a re-added packet moves to the end. For example, [A(id 1), B(id 2)] plus A2(id 1)
            // gives [B, A2]. Packets with a null id are matched only by identity.
            Iterator<Packet> it = mResendPackets.iterator();
            while (it.hasNext()) {
                Packet p = it.next();
                if (p == packet || (p.id != null && p.id.equals(packet.id))) {
                    it.remove();
                }
            }
            mResendPackets.add(packet);
        }
        LogUtils.d(TAG, "addResendPacket() >>><<< " + packet);
    }

    /**
     * 发出重发列表中的包（按放入顺序）
     */
    public void sendResendPackets() {
        List<Packet> packets;
        synchronized (mResendPackets) {
            // Copies and clears the list under the lock, then sends outside it. sendPacket
            // therefore runs without holding the list, and packets added meanwhile wait for the
            // next call.
            packets = new ArrayList<>(mResendPackets);
            mResendPackets.clear();
        }
        LogUtils.d(TAG, "sendResendPackets() >>><<< count:" + packets.size());
        for (Packet p : packets) {
            mCoreContext.sendPacket(p);
        }
    }

    /**
     * 登记一个已发出的包的超时：NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT 毫秒内没有携带该 id（或 upid）的
     * 应答，就在核心任务线程上调用 onTimeoutEvent。其余包按 id 登记；心跳登记在 HEARTBEAT_TIMEOUT_KEY 下，
     * 已有未应答的心跳时保留原期限。
     */
    public synchronized void addTimeoutHandleMessage(final Packet packet) {
        if (packet == null || mTimeoutExecutor == null) {
            return;
        }
        // Every heartbeat shares HEARTBEAT_TIMEOUT_KEY whatever its id. Any other packet with a
        // null id gets no deadline.
        final String key = "client_heartbeat".equals(packet.type) ? HEARTBEAT_TIMEOUT_KEY : packet.id;
        if (key == null) {
            return;
        }
        if (HEARTBEAT_TIMEOUT_KEY.equals(key) && mTimeoutTasks.containsKey(key)) {
            // The oldest unanswered heartbeat keeps its deadline; any heartbeat answer clears it.
            return;
        }
        // Registering the same id again cancels the old deadline, so the wait restarts from now.
        ScheduledFuture<?> old = mTimeoutTasks.remove(key);
        if (old != null) {
            old.cancel(false);
        }
        ScheduledFuture<?> f = mTimeoutExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Takes the entry out under the same monitor as the table's other users before
                // reporting the timeout.
                synchronized (AbstractCoreModel.this) {
                    mTimeoutTasks.remove(key);
                }
                LogUtils.d(TAG, "timeout >>><<< key:" + key + " packet:" + packet);
                // onTimeoutEvent runs on the core task thread, not on the timer thread.
                mCoreContext.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        onTimeoutEvent(packet);
                    }
                });
            }
        }, NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT, TimeUnit.MILLISECONDS);
        mTimeoutTasks.put(key, f);
    }

    /**
     * 收到应答时移除对应的超时
     */
    public synchronized void removeTimeoutHandleMessage(String id) {
        // Null or unknown ids are ignored. A heartbeat answer passes HEARTBEAT_TIMEOUT_KEY to
        // clear the shared heartbeat deadline.
        if (id == null) {
            return;
        }
        ScheduledFuture<?> f = mTimeoutTasks.remove(id);
        if (f != null) {
            f.cancel(false);
            LogUtils.d(TAG, "removeTimeoutHandleMessage() >>><<< id:" + id);
        }
    }

    // ---------- 由具体模型实现 ----------

    /**
     * 未认证时不能发出的包是否放入重发列表
     */
    public abstract boolean acceptResendPacket(Packet packet);

    /**
     * 当前是否允许发出该包
     */
    public abstract boolean checkBeforeSendPacketAuthority(Packet packet);

    /**
     * 发出后是否登记超时
     */
    public abstract boolean acceptTimeoutPacket(Packet packet);

    /**
     * 写入连接失败时处理该包（标记失败、通知界面），返回是否已处理
     */
    public abstract boolean acceptProcessSendFailedPacket(Packet packet);

    /**
     * Called on the core task thread, once for each registered deadline that expires before it is
     * removed.
     */
    public abstract void onTimeoutEvent(Packet packet);

    /**
     * 收到的消息在入库前是否需要等待某个动作（如图片缩略图下载）
     */
    public abstract boolean checkWaitForAction(Object msg);

    public abstract void doWaitForAction(Object msg);

    public abstract boolean isWaitForActionEnd(Object msg);

    /**
     * @return 1 需要按序处理的消息（进入 mUtilsIncomePacket），其他值为全局消息
     */
    public abstract int incomeMsgType(String type);

    public abstract void putIncomeMsg(String type, Object msg);

    /**
     * @param typePacketCollector    按序待处理的消息
     * @param waitActionMsgCollector 仍在等待动作、本轮不能处理的消息
     */
    public abstract void processIncomeMsg(Queue<Object> typePacketCollector, List<Object> waitActionMsgCollector);

    public abstract void processIncomeGlobalMsg(Map<String, Object> globalMessages);

    /**
     * 收到的一帧文本转为数据包，无法识别时为 null
     */
    public abstract Packet castToLocalObject(String recv);

    /**
     * 数据包转为要写入连接的一帧文本（不含帧结束符）
     */
    public abstract String castToSocketStream(Object msg);

    public abstract Packet createHeartbeatObject(UserInfo userInfo);

    /**
     * @return 要发出的心跳包，没有登录用户时为 null
     */
    public abstract Object getHeartbeatObject();

    /**
     * 包已写入连接
     */
    public abstract void processSendPacket(Object msg);

    /**
     * 收到一个包（已交给各收集器之后）
     */
    public abstract void processReceivedPacket(Object msg);

    /**
     * 检查认证应答，成功时把 aid 等写入 user
     */
    public abstract boolean doActionCheckAuthResult(UserInfo user, Object result);

    /**
     * 发出认证包并等待应答
     *
     * @param timeout 毫秒
     * @return 认证应答；超时为 null
     */
    public abstract Object doActionAuth(UserInfo user, int timeout) throws InterruptedException;
}
