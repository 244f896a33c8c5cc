package jd.cdyjy.jimcore.core.utils;

import android.app.Service;

/**
 * 网络参数: heartbeat interval, packet timeout and socket read timeout of the TCP core, in ms.
 * CoreModelTimline sets the values it wants when it is created.
 */
public class NetworkConstantEvn {
    private static final String TAG = NetworkConstantEvn.class.getSimpleName();

    /**
     * what code of the core service handler for "network parameters were changed"; it sits apart
     * from the 1024..1151 notify codes of ExBroadcast.
     */
    public static final int AFTER_NETWORK_CHANGED = 3001;

    public static int HEARTBEAT_INTERVAL_SEND = 60000 * 2;

    public static int RECEIVED_PACKET_TIMEOUT = 60000 * 6;

    /**
     * Blocking read timeout of the socket: two heartbeat intervals.
     */
    public static int TCP_SOCKET_SO_TIMEOUT = HEARTBEAT_INTERVAL_SEND * 2;

    /**
     * Re-applies the parameters for the current network: the read timeout again covers two
     * heartbeat intervals, so a changed interval takes effect on the next connection.
     */
    public static void adjustNetworkEvnParameter(Service service) {
        TCP_SOCKET_SO_TIMEOUT = HEARTBEAT_INTERVAL_SEND * 2;
        LogUtils.d(TAG, "adjustNetworkEvnParameter: network:" + NetworkUtils.getNetworkClass(service)
                + ", heartbeat:" + HEARTBEAT_INTERVAL_SEND + ", soTimeout:" + TCP_SOCKET_SO_TIMEOUT
                + ", packetTimeout:" + RECEIVED_PACKET_TIMEOUT);
    }
}
