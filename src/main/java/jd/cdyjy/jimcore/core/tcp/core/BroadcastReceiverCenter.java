/*
 * Sorts the system broadcasts the core service registers for by action. Connectivity changes go to
 * one ConnectivityReceiver built with the service, and time, date and time-zone changes call the
 * service's onBroadcastTimeChanged. Screen on/off only updates the shared CoreState.mWasScreenOn
 * flag.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 核心服务注册的系统广播接收器（见 AbstractNotificationService.registerConnectivityReceiver）：
 * 网络变化交给 ConnectivityReceiver（网络可用时重连），时间/日期/时区变化时同步服务器时间，
 * 屏幕亮灭记录在 CoreState.mWasScreenOn（决定重连间隔）。Wi-Fi 信号与开关变化不需要处理。
 */
public class BroadcastReceiverCenter extends BroadcastReceiver {
    private static final String TAG = BroadcastReceiverCenter.class.getSimpleName();

    private final AbstractNotificationService mService;
    private final ConnectivityReceiver mConnectivityReceiver;

    public BroadcastReceiverCenter(AbstractNotificationService service) {
        mService = service;
        // Built once and reused for every connectivity broadcast.
        mConnectivityReceiver = new ConnectivityReceiver(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is logged and ignored, and any action not listed below falls
        // through unhandled.
        String action = intent == null ? null : intent.getAction();
        LogUtils.d(TAG, "onReceive() >>><<< action:" + action);
        if (action == null) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            mConnectivityReceiver.onReceive(context, intent);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // All three time actions lead to the same call.
            mService.onBroadcastTimeChanged();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            CoreState.mWasScreenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            CoreState.mWasScreenOn = false;
        }
    }
}
