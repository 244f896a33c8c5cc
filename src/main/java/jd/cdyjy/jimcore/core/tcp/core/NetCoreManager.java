/*
 * Drives the connection lifecycle for the core service. startConnect tries hosts on a background
 * thread and installs a NetCoreConnection, startAuth runs the model's login exchange, sendMessage
 * turns packets into frames and applies the model's resend and timeout rules, and
 * disconnectRunOnExecutorService tears everything down. mConnection, mAuth and mMyInfo are shared
 * between those threads, and changes that must agree are made under this object's monitor. A
 * serial number ties each connect attempt to the call that started it, so a disconnect or a newer
 * startConnect makes older attempts give up silently.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 长连接管理器：选择主机并建立连接、驱动认证、发包，以及保存连接的认证状态。
 * <p>
 * Hosts: the TCP hosts of the last tracker answer (HostTracePools), in their order, each with its
 * own ssl flag; only when the tracker gave none, the default host of the environment
 * (TcpConstant.TCP_TEST_HOST/PORT_TEST_DEFAULT when DEBUG_TEST_ENV, else TCP_DEFAULT/PORT_DEFAULT)
 * with TcpConstant.SSL. The first host that accepts the connection is used.
 * <p>
 * Threads: the connect runs on its own thread and reports through PersistentConnectionListener;
 * startAuth, sendMessage and the disconnect are called on the core's task thread.
 */
public class NetCoreManager {
    private static final String TAG = NetCoreManager.class.getSimpleName();

    /**
     * 建立连接的超时（毫秒）
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * 等待认证应答的超时（毫秒）
     */
    private static final int AUTH_TIMEOUT = 30000;

    private final ICoreContext mCoreContext;
    private final PersistentConnectionListener mListener;
    private volatile NetCoreConnection mConnection;
    /**
     * Written through setAuth; cleared here on disconnect and when the current connection fails.
     */
    private volatile boolean mAuth = false;
    private volatile UserInfo mMyInfo;
    /**
     * 每次开始连接或断开时加一，过期的连接尝试据此放弃
     */
    private final AtomicInteger mConnectSerial = new AtomicInteger();

    public NetCoreManager(ICoreContext coreContext, PersistentConnectionListener listener) {
        mCoreContext = coreContext;
        mListener = listener;
    }

    public AbstractCoreModel getCoreModel() {
        return mCoreContext.getCoreMode();
    }

    public NetCoreConnection getConnection() {
        return mConnection;
    }

    public boolean isConnected() {
        NetCoreConnection conn = mConnection;
        return conn != null && conn.isConnected();
    }

    public boolean isAuth() {
        return mAuth;
    }

    public void setAuth(boolean auth) {
        mAuth = auth;
    }

    /**
     * @return 当前连接上已认证的用户，未认证或已断开时为 null
     */
    public UserInfo getMyInfo() {
        return mMyInfo;
    }

    public void setMyInfo(UserInfo myInfo) {
        mMyInfo = myInfo;
    }

    /**
     * 在新线程上建立连接，结果通过 PersistentConnectionListener 回到核心服务
     */
    public void startConnect() {
        // Example: the serial becomes 5 here. If a disconnect raises it to 6 before a host
        // answers, connect(5) closes any socket it opened and reports nothing.
        final int serial = mConnectSerial.incrementAndGet();
        CoreState.Connecting();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(serial);
            }
        }, "NetCoreConnect");
        t.setDaemon(true);
        t.start();
    }

    private void connect(int serial) {
        List<Host> hosts = candidateHosts();
        LogUtils.i(TAG, "connect() >>> hosts:" + hosts);
        // Reported only if every host fails; it stays this IOException when there are no candidate
        // hosts at all.
        Exception last = new IOException("no tcp host");
        for (Host host : hosts) {
            // Checked before each host, so a cancelled attempt stops dialing instead of walking
            // the rest of the list, where each host can take up to CONNECT_TIMEOUT.
            if (serial != mConnectSerial.get()) {
                LogUtils.i(TAG, "connect() <<< cancelled");
                return;
            }
            Socket socket;
            try {
                socket = openSocket(host);
            } catch (Exception e) {
                LogUtils.e(TAG, "connect() >>><<< " + host + " failed:" + e);
                host.setState(HostTracePools.STATE_UNREACHABLE);
                last = e;
                continue;
            }
            // The serial check and the assignment of mConnection share the monitor with
            // disconnectRunOnExecutorService. A disconnect therefore happens either before (this
            // socket is closed) or after (it closes this connection), never in between leaving a
            // live connection installed.
            synchronized (this) {
                if (serial != mConnectSerial.get()) {
                    closeQuietly(socket);
                    LogUtils.i(TAG, "connect() <<< cancelled after connecting");
                    return;
                }
                try {
                    NetCoreConnection conn = new NetCoreConnection(this, socket, getCoreModel(), mCoreContext);
                    mConnection = conn;
                    // The reader starts before the listener is told, so the auth reply can be read
                    // as soon as the service begins startAuth.
                    conn.start();
                } catch (IOException e) {
                    closeQuietly(socket);
                    host.setState(HostTracePools.STATE_UNREACHABLE);
                    last = e;
                    continue;
                }
            }
            // Reachability is written back to the tracker entry; the environment default host has
            // none.
            host.setState(HostTracePools.STATE_REACHABLE);
            LogUtils.i(TAG, "connect() <<< connected to " + host);
            mListener.connectionSuccessful();
            return;
        }
        // A stale attempt stays silent, so it cannot override the state set by whoever cancelled
        // it.
        if (serial == mConnectSerial.get()) {
            mListener.connectionFailed(last);
        }
    }

    /**
     * Tracker entries keep their order. Entries that are null or have an empty ip or non-positive
     * port are skipped, and ssl is on for any non-zero flag.
     */
    private List<Host> candidateHosts() {
        List<Host> hosts = new ArrayList<>();
        ArrayList<TbTracker> trackers = HostTracePools.getTrackerTcpAPNs();
        if (trackers != null) {
            for (TbTracker t : trackers) {
                if (t != null && !TextUtils.isEmpty(t.ip) && t.port > 0) {
                    hosts.add(new Host(t.ip, t.port, t.ssl != 0, t));
                }
            }
        }
        // The environment default is used only when the tracker produced no usable host. If its
        // host or port is unset as well, the list is empty.
        if (hosts.isEmpty()) {
            String ip = TcpConstant.DEBUG_TEST_ENV ? TcpConstant.TCP_TEST_HOST : TcpConstant.TCP_DEFAULT;
            int port = TcpConstant.DEBUG_TEST_ENV ? TcpConstant.PORT_TEST_DEFAULT : TcpConstant.PORT_DEFAULT;
            if (!TextUtils.isEmpty(ip) && port > 0) {
                hosts.add(new Host(ip, port, TcpConstant.SSL, null));
            }
        }
        return hosts;
    }

    private Socket openSocket(Host host) throws IOException {
        Socket socket = new Socket();
        try {
            // The TCP connect with the timeout is done on a plain socket first, then TLS is
            // layered over it. autoClose true makes closing the TLS socket also close the plain
            // one.
            socket.connect(new InetSocketAddress(host.ip, host.port), CONNECT_TIMEOUT);
            if (host.ssl) {
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, host.ip, host.port, true);
                ssl.startHandshake();
                // Checks that the certificate matches host.ip with the platform's default HTTPS
                // hostname verifier; a mismatch fails this host like any connect error.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host.ip, ssl.getSession())) {
                    closeQuietly(ssl);
                    throw new IOException("certificate does not match " + host.ip);
                }
                socket = ssl;
            }
            // A positive TCP_SOCKET_SO_TIMEOUT makes a read with no data for that long throw in
            // readLoop, which breaks the connection; zero or less keeps reads blocking.
            int soTimeout = NetworkConstantEvn.TCP_SOCKET_SO_TIMEOUT;
            if (soTimeout > 0) {
                socket.setSoTimeout(soTimeout);
            }
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            return socket;
        } catch (IOException e) {
            // On an IOException the socket opened so far is closed before rethrowing.
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * 认证（在核心任务线程上调用，阻塞到认证应答或超时）：成功回调 onLoginSucceedListener，否则 onLoginFailedListener
     */
    public void startAuth(UserInfo user) {
        LogUtils.i(TAG, "startAuth() >>> user:" + user);
        AbstractCoreModel model = getCoreModel();
        Object result = null;
        boolean authenticated = false;
        try {
            // Blocks up to AUTH_TIMEOUT ms for the reply, and the result then goes through the
            // model's own check. Any exception leaves authenticated false, so the failure callback
            // runs with whatever result was obtained.
            result = model.doActionAuth(user, AUTH_TIMEOUT);
            authenticated = model.doActionCheckAuthResult(user, result);
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "startAuth() >>><<< interrupted");
            // Restores the interrupt flag so later code on the task thread can see it; the login
            // still reports failure.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LogUtils.e(TAG, "startAuth() >>><<< exception", e);
        }
        LogUtils.i(TAG, "startAuth() <<< authenticated:" + authenticated + " result:" + result);
        if (authenticated) {
            mCoreContext.onLoginSucceedListener(user, result);
        } else {
            mCoreContext.onLoginFailedListener(result);
        }
    }

    /**
     * 发出一个包。未获准发出（未认证）时按模型的规则放入重发列表；写入成功后按模型的规则登记超时，
     * 再交给 processSendPacket；写入失败交给 acceptProcessSendFailedPacket，并按断线处理。
     *
     * @return 是否已写入连接
     */
    public boolean sendMessage(Packet packet) {
        if (packet == null) {
            return false;
        }
        AbstractCoreModel model = getCoreModel();
        // A packet the model refuses to send now is never written. The model decides whether to
        // keep it for resending, and false is returned without calling
        // acceptProcessSendFailedPacket.
        if (!model.checkBeforeSendPacketAuthority(packet)) {
            LogUtils.d(TAG, "sendMessage() >>><<< not authenticated, packet:" + packet);
            if (model.acceptResendPacket(packet)) {
                model.addResendPacket(packet);
            }
            return false;
        }
        NetCoreConnection conn = mConnection;
        // The frame is built even without a connection; an empty frame is treated like a missing
        // connection.
        String frame = model.castToSocketStream(packet);
        boolean sent = false;
        if (conn == null || TextUtils.isEmpty(frame)) {
            LogUtils.e(TAG, "sendMessage() >>><<< no connection or empty frame, packet:" + packet);
        } else {
            try {
                sent = conn.write(frame);
            } catch (IOException e) {
                LogUtils.e(TAG, "sendMessage() >>><<< write failed:" + e);
                // Closing first sets the connection's flag, so the reader's own failure does not
                // report again; onConnectionError then reports once if conn is still current.
                conn.close();
                onConnectionError(conn, e);
            }
        }
        // Timeout tracking starts only after the bytes were flushed, and before processSendPacket.
        // An unwritten packet goes to acceptProcessSendFailedPacket instead, whether the cause was
        // no connection, an empty frame, a closed connection or a write error.
        if (sent) {
            if (model.acceptTimeoutPacket(packet)) {
                model.addTimeoutHandleMessage(packet);
            }
            model.processSendPacket(packet);
        } else {
            model.acceptProcessSendFailedPacket(packet);
        }
        return sent;
    }

    /**
     * 断开连接（在核心任务线程上调用）：放弃进行中的连接尝试，清除认证状态与已认证用户，停止心跳超时
     */
    public void disconnectRunOnExecutorService() {
        LogUtils.i(TAG, "disconnectRunOnExecutorService() >>>");
        // Raised first so an attempt running in connect() gives up, including one about to install
        // its connection.
        mConnectSerial.incrementAndGet();
        NetCoreConnection conn;
        synchronized (this) {
            conn = mConnection;
            mConnection = null;
            mAuth = false;
            mMyInfo = null;
        }
        if (conn != null) {
            // Closed outside the monitor; since mConnection is already null, any error the old
            // connection reports afterwards is ignored by onConnectionError.
            conn.close();
        }
        AbstractCoreModel model = getCoreModel();
        if (model != null) {
            // Drops the pending heartbeat timeout so it cannot fire for a connection that no
            // longer exists.
            model.removeTimeoutHandleMessage(AbstractCoreModel.HEARTBEAT_TIMEOUT_KEY);
        }
    }

    /**
     * 当前连接读写失败
     */
    void onConnectionError(NetCoreConnection conn, Exception e) {
        synchronized (this) {
            // Errors from a connection that was replaced or already detached are ignored;
            // mConnection itself is left as it is here.
            if (conn != mConnection) {
                return;
            }
            mAuth = false;
        }
        mListener.connectionClosedOnError(e);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A candidate endpoint; tracker is null for the environment default host.
     */
    private static class Host {
        final String ip;
        final int port;
        final boolean ssl;
        final TbTracker tracker;

        Host(String ip, int port, boolean ssl, TbTracker tracker) {
            this.ip = ip;
            this.port = port;
            this.ssl = ssl;
            this.tracker = tracker;
        }

        void setState(int state) {
            if (tracker != null) {
                tracker.state = state;
            }
        }

        @Override
        public String toString() {
            return ip + ":" + port + (ssl ? " (tls)" : "");
        }
    }
}
