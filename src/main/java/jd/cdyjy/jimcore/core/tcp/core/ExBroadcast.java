/*
 * Defines the command codes sent to the core service and the message codes of its handler. Its
 * helpers send Intents only to receivers in this app's package. notifyBROADCAST_SERVICE_COMMAND
 * packs a code and up to two Serializable values into the service-command broadcast.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 核心服务的命令码（Intent extra "command.key"，由 ServiceManager 发出）、handler 消息码，以及核心向外发的广播。
 */
public class ExBroadcast {
    private static final String TAG = ExBroadcast.class.getSimpleName();

    // ---------- 服务命令（ServiceManager.sendCommand） ----------
    public static final int SERVICE_COMMAND_LOGOUT = 4;
    /**
     * The command codes from LOGOUT (4) to LOCATION_TRACKER_INFO (256) are distinct powers of two,
     * each a single bit.
     */
    public static final int SERVICE_COMMAND_LOGIN = 8;
    public static final int SERVICE_COMMAND_CANCEL_LOGIN = 16;
    public static final int SERVICE_COMMAND_SEND_PACKET = 32;
    public static final int SERVICE_COMMAND_STOPSELF = 64;
    public static final int SERVICE_COMMAND_RELOGIN = 128;
    public static final int SERVICE_COMMAND_LOCATION_TRACKER_INFO = 256;
    /**
     * 定时检查存活（startPollingService 的闹钟发出 1025）
     */
    public static final int SERVICE_COMMAND_CHECK_LOOP_ALIVE = 1025;
    /**
     * 解锁屏幕
     */
    public static final int SERVICE_COMMAND_SYS_ACTION_USER_PRESENT = 1028;

    // ---------- handler 消息 ----------
    public static final int NOTIFY_STATUS_LOGIN_SUCCESS = 1024;
    /**
     * Handler codes overlap the command space: 1025 and 1028 are also CHECK_LOOP_ALIVE and
     * SYS_ACTION_USER_PRESENT. A code must therefore be read together with the path it came by,
     * either the command extra or the handler message.
     */
    public static final int NOTIFY_STATUS_LOGIN_FAILED = 1025;
    public static final int NOTIFY_RELOGIN = 1026;
    public static final int NOTIFY_STATUS_CONNECTED_SUCCESSFUL = 1027;
    public static final int NOTIFY_STATUS_CONNECTED_FAILED = 1028;
    public static final int NOTIFY_MSG_5S_INFORM_ONCE = 1029;
    public static final int NOTIFY_STATUS_LOGIN_START_FAILED = 1056;
    public static final int NOTIFY_STATUS_USER_IN_THE_LOGIN = 1123;
    public static final int NOTIFY_STATUS_USER_IS_AUTHENTICATED = 1124;
    public static final int NOTIFY_USER_INFO_INVALID = 1125;
    public static final int NOTIFY_LOCATION_TRACKER_ERROR = 1150;
    public static final int NOTIFY_LOCATION_TRACKER_FINISHED = 1151;
    /**
     * 网络可用（ConnectivityReceiver 发出 1176；不可用为 1032，核心不处理）
     */
    public static final int NOTIFY_STATUS_NETWORK_CHANGED = 1176;

    /**
     * 在本应用内发送广播
     */
    public static void sendExBroadcast(Intent intent) {
        // Uses the application context from App. If that context or the Intent is null, the
        // broadcast is logged and dropped.
        Context context = App.getAppContext();
        if (context == null || intent == null) {
            LogUtils.e(TAG, "sendExBroadcast() >>><<< no context or intent, action dropped");
            return;
        }
        // Setting the package limits delivery to receivers in this app, even for the shared action
        // strings.
        intent.setPackage(context.getPackageName());
        // A failing sendBroadcast is logged rather than thrown to the caller.
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendExBroadcast() exception", e);
        }
    }

    /**
     * 通知核心服务的状态/命令：action TcpConstant.BROADCAST_SERVICE_COMMAND，extras what、obj1、obj2
     */
    public static void notifyBROADCAST_SERVICE_COMMAND(int what, Serializable obj1, Serializable obj2) {
        Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
        intent.putExtra("what", what);
        // Null values are not put, so a receiver sees that extra as absent.
        if (obj1 != null) {
            intent.putExtra("obj1", obj1);
        }
        if (obj2 != null) {
            intent.putExtra("obj2", obj2);
        }
        sendExBroadcast(intent);
    }
}
