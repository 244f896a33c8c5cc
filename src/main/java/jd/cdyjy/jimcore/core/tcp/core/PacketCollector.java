/*
 * Buffers the packets a filter accepts in an unbounded blocking queue, filled by the connection's
 * reader thread and drained by nextResult on a waiting thread. cancel() detaches it from the
 * connection and pushes a private marker so that a blocked waiter returns null at once.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 数据包收集器：收集连接上收到的、被过滤器接受的包，供等待应答的一方取用。
 * Created through NetCoreConnection.createPacketCollector; cancel() detaches it.
 */
public class PacketCollector {
    private static final String TAG = PacketCollector.class.getSimpleName();

    private final IPacketFilter mFilter;
    private final NetCoreConnection mConnection;
    private final LinkedBlockingQueue<Packet> mResults = new LinkedBlockingQueue<>();
    private volatile boolean mCancelled = false;

    PacketCollector(NetCoreConnection connection, IPacketFilter filter) {
        mConnection = connection;
        mFilter = filter;
    }

    /**
     * 等待下一个被接受的包
     *
     * @param timeout 毫秒
     * @return 收到的包；超时或已取消时为 null
     */
    public Packet nextResult(int timeout) throws InterruptedException {
        // Once cancelled the call no longer waits: it returns a packet still queued, or null.
        // Example: a cancel during a 30000 ms wait returns null at once.
        Packet p = mCancelled ? mResults.poll() : mResults.poll(timeout, TimeUnit.MILLISECONDS);
        // cancel() wakes a waiter with this marker; it is not a received packet.
        return p == CANCELLED ? null : p;
    }

    /**
     * 从连接上摘除，不再收集；正在等待的 nextResult 立即返回 null
     */
    public void cancel() {
        if (!mCancelled) {
            mCancelled = true;
            mConnection.removePacketCollector(this);
            mResults.offer(CANCELLED);
        }
    }

    /**
     * 连接的读线程对每个收到的包调用
     */
    void processPacket(Packet packet) {
        if (packet == null || mCancelled) {
            return;
        }
        try {
            // A null filter accepts every packet; a filter that throws loses only this packet, and
            // only for this collector.
            if (mFilter == null || mFilter.accept(packet)) {
                mResults.offer(packet);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "processPacket.filter exception", e);
        }
    }

    private static final Packet CANCELLED = new Packet();
}
