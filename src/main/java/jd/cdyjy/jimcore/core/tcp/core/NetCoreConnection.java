/*
 * Owns one open socket after NetCoreManager has connected it. start() launches a daemon reader
 * thread that splits the byte stream into frames and dispatches each decoded packet, while write()
 * sends frames from any thread under one lock. Collectors register in a shared list that both the
 * reader and close() copy before iterating. startKeepAlive() schedules heartbeats that are sent
 * through the manager on the core task thread. A read failure closes the connection and reports to
 * the manager, unless close() was already called, in which case the reader exits quietly.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.tcp.ProtocolRecorder;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 一条已建立的长连接：读线程、写、数据包收集器与心跳。
 * Framing: every packet is one text frame in the model's CHARSET ending with the byte PACKET_END
 * ('\n'). PACKET_BEGIN is written before a frame only when it is not 0; on reading, that byte
 * drops a half-read frame (0x00 never occurs in JSON text), and empty frames are skipped.
 * Each received frame goes through AbstractCoreModel.castToLocalObject, then to every packet
 * collector on the reading thread, then to processReceivedPacket on the core's task thread.
 */
public class NetCoreConnection {
    private static final String TAG = NetCoreConnection.class.getSimpleName();

    private final NetCoreManager mManager;
    private final Socket mSocket;
    private final AbstractCoreModel mCoreModel;
    private final ICoreContext mCoreContext;
    private final OutputStream mOut;
    private final InputStream mIn;
    private final Object mWriteLock = new Object();
    private final List<PacketCollector> mCollectors = new ArrayList<>();
    private volatile boolean mClosed = false;
    private Thread mReader;
    private ScheduledExecutorService mKeepAlive;

    /**
     * Fetching both streams here makes a socket that cannot provide them fail construction with
     * IOException, which NetCoreManager.connect treats as an unreachable host.
     */
    NetCoreConnection(NetCoreManager manager, Socket socket, AbstractCoreModel coreModel, ICoreContext coreContext) throws IOException {
        mManager = manager;
        mSocket = socket;
        mCoreModel = coreModel;
        mCoreContext = coreContext;
        mOut = socket.getOutputStream();
        mIn = socket.getInputStream();
    }

    /**
     * 启动读线程
     */
    void start() {
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "NetCoreReader");
        // Daemon thread; it ends when readLoop returns after a read error or close().
        mReader.setDaemon(true);
        mReader.start();
    }

    public boolean isConnected() {
        // Combines the local close flag with the socket's own state, so it turns false as soon as
        // close() starts, before the socket is actually closed.
        return !mClosed && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * 写入一帧（不含帧结束符的文本）
     */
    boolean write(String frame) throws IOException {
        // Returns false without throwing when the connection is closed, and
        // NetCoreManager.sendMessage then treats the packet as not sent. Encoding is done outside
        // the lock to keep the locked section short.
        if (!isConnected()) {
            return false;
        }
        byte[] data = frame.getBytes(mCoreModel.CHARSET);
        // One lock around the begin byte, body, end byte and flush keeps frames written from
        // different threads from interleaving on the stream.
        synchronized (mWriteLock) {
            if (mCoreModel.PACKET_BEGIN != 0) {
                mOut.write(mCoreModel.PACKET_BEGIN);
            }
            mOut.write(data);
            mOut.write(mCoreModel.PACKET_END);
            mOut.flush();
        }
        // Recorded only after a successful flush; an IOException from the stream reaches the
        // caller instead.
        ProtocolRecorder.recordFrame(true, frame);
        return true;
    }

    /**
     * 新建一个挂在本连接上的收集器，用完须 cancel()
     */
    public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
        // The collector starts receiving with the next dispatched frame; packets dispatched
        // earlier are not replayed.
        PacketCollector collector = new PacketCollector(this, packetFilter);
        synchronized (mCollectors) {
            mCollectors.add(collector);
        }
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        synchronized (mCollectors) {
            mCollectors.remove(collector);
        }
    }

    /**
     * 开始心跳：每 NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND 毫秒发一个 AbstractCoreModel.getHeartbeatObject()
     * （在核心任务线程上经连接管理器发出，因此也登记超时）。重复调用无效果。
     */
    public synchronized void startKeepAlive() {
        // Synchronized with close(), so no heartbeat executor is started on a connection already
        // marked closed, and a second call keeps the first schedule.
        if (mClosed || mKeepAlive != null) {
            return;
        }
        long interval = NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND;
        // A zero or negative interval leaves the connection without heartbeats.
        if (interval <= 0) {
            LogUtils.e(TAG, "startKeepAlive() >>><<< no heartbeat interval:" + interval);
            return;
        }
        LogUtils.d(TAG, "startKeepAlive() >>><<< interval:" + interval);
        mKeepAlive = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NetCoreHeartbeat");
                t.setDaemon(true);
                return t;
            }
        });
        // Fixed delay means the first heartbeat goes out one interval after this call. For
        // example, with 30000 ms the first goes out 30 s after the call, and each later one 30 s
        // after the previous run ends.
        mKeepAlive.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    return;
                }
                final Object heartbeat = mCoreModel.getHeartbeatObject();
                // A model that returns null or a non-Packet skips only this tick; the schedule
                // keeps running.
                if (!(heartbeat instanceof Packet)) {
                    LogUtils.e(TAG, "keepAlive >>><<< no heartbeat packet (no user?)");
                    return;
                }
                // The heartbeat is built here but sent on the task thread, so sendMessage runs
                // there. The second isConnected check covers a close that happens while the task
                // waits in the queue.
                mCoreContext.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnected()) {
                            mManager.sendMessage((Packet) heartbeat);
                        }
                    }
                });
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * 关闭连接：停心跳、取消收集器、关闭 socket。由本端关闭时不再通知断线。
     */
    void close() {
        // The flag is set under the same monitor as startKeepAlive, so the two cannot race; later
        // calls return at once.
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            if (mKeepAlive != null) {
                mKeepAlive.shutdownNow();
                mKeepAlive = null;
            }
        }
        // The copy is needed because cancel() calls removePacketCollector. That would change the
        // list being iterated and make the loop throw ConcurrentModificationException.
        List<PacketCollector> collectors;
        synchronized (mCollectors) {
            collectors = new ArrayList<>(mCollectors);
        }
        for (PacketCollector c : collectors) {
            c.cancel();
        }
        // Closing the socket unblocks the reader's read with an exception. Because mClosed is
        // already true, readLoop then exits without calling onConnectionError.
        try {
            mSocket.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "close() exception:" + e);
        }
    }

    private void readLoop() {
        // A non-positive BUFFER_SIZE falls back to 4096 bytes; frames longer than the buffer
        // simply accumulate across reads in frame.
        byte[] buffer = new byte[mCoreModel.BUFFER_SIZE > 0 ? mCoreModel.BUFFER_SIZE : 4096];
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            // The loop ends when close() sets mClosed or a read throws. A read can throw
            // SocketTimeoutException when NetCoreManager set an SO_TIMEOUT and no byte arrived
            // within it.
            while (!mClosed) {
                int n = mIn.read(buffer);
                if (n < 0) {
                    throw new EOFException("closed by the server");
                }
                // Example: if the bytes a b \n c arrive in one read, "ab" is dispatched and "c"
                // stays in frame for the next read.
                for (int i = 0; i < n; i++) {
                    // Masking to 0..255 compares the byte as an unsigned value; PACKET_END is
                    // tested first, so the end byte wins if the two markers are equal.
                    int b = buffer[i] & 0xff;
                    if (b == mCoreModel.PACKET_END) {
                        dispatch(frame.toString(mCoreModel.CHARSET));
                        frame.reset();
                    } else if (b == mCoreModel.PACKET_BEGIN) {
                        frame.reset();
                    } else {
                        frame.write(b);
                    }
                }
            }
        } catch (Exception e) {
            // Errors after close() are expected and ignored. Otherwise this connection closes
            // itself first, then the manager checks whether it is still the current one.
            if (!mClosed) {
                LogUtils.e(TAG, "readLoop() >>><<< connection broken:" + e);
                close();
                mManager.onConnectionError(this, e);
            }
        }
    }

    private void dispatch(String text) {
        // Trimming drops whitespace such as a '\r' before the end byte, and a frame of only
        // whitespace is skipped.
        final String frame = text.trim();
        if (frame.isEmpty()) {
            return;
        }
        ProtocolRecorder.recordFrame(false, frame);
        final Packet packet;
        try {
            packet = mCoreModel.castToLocalObject(frame);
        } catch (Exception e) {
            LogUtils.e(TAG, "dispatch() >>><<< cannot read frame:" + frame, e);
            return;
        }
        if (packet == null) {
            LogUtils.e(TAG, "dispatch() >>><<< unknown frame:" + frame);
            return;
        }
        // Collectors get the packet first, on this reader thread. A waiter blocked in nextResult
        // therefore wakes even while startAuth is blocking the task thread; the model's own
        // handling is queued after.
        List<PacketCollector> collectors;
        synchronized (mCollectors) {
            collectors = new ArrayList<>(mCollectors);
        }
        for (PacketCollector c : collectors) {
            c.processPacket(packet);
        }
        mCoreContext.executeTask(new Runnable() {
            @Override
            public void run() {
                // An exception is logged with the packet rather than propagated to the task
                // executor.
                try {
                    mCoreModel.processReceivedPacket(packet);
                } catch (Exception e) {
                    LogUtils.e(TAG, "processReceivedPacket exception, packet:" + packet, e);
                }
            }
        });
    }
}
