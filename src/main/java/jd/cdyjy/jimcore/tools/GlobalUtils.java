package jd.cdyjy.jimcore.tools;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * Heartbeat watch of the core connection: rememberHeartbeatAck notes each heartbeat ack, and
 * checkBreakTheConnectivity (e.g. when the screen is unlocked) logs whether the connection looks
 * broken, i.e. no ack yet or the last one older than the socket read timeout.
 */
public class GlobalUtils {
    private static final String TAG = GlobalUtils.class.getSimpleName();

    private static volatile long sLastHeartbeatAck = 0;

    public static void checkBreakTheConnectivity(String reason) {
        long age = System.currentTimeMillis() - sLastHeartbeatAck;
        boolean broken = sLastHeartbeatAck == 0 || age > NetworkConstantEvn.TCP_SOCKET_SO_TIMEOUT;
        LogUtils.d(TAG, "checkBreakTheConnectivity: " + reason + ", last heartbeat ack " + age + " ms ago, broken:" + broken);
    }

    /**
     * A heartbeat ack came in: the connection is alive.
     */
    public static void rememberHeartbeatAck() {
        sLastHeartbeatAck = System.currentTimeMillis();
    }

    /**
     * The core service is going away: the watch starts over.
     */
    public static void clearSyncCacheMgrListener() {
        sLastHeartbeatAck = 0;
        LogUtils.d(TAG, "clearSyncCacheMgrListener: heartbeat watch reset");
    }
}
