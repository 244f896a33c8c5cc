/*
 * Listens to the mobile data state and, once data is connected, asks the core service to react
 * through a handler message; every other state is only logged.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 移动数据连接状态监听：数据连接建立后通知核心服务（NetworkConstantEvn.AFTER_NETWORK_CHANGED），由服务尝试自动登录。
 */
public class PhoneStateChangeListener extends PhoneStateListener {
    private static final String TAG = PhoneStateChangeListener.class.getSimpleName();

    private final AbstractNotificationService mService;

    public PhoneStateChangeListener(AbstractNotificationService service) {
        mService = service;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        LogUtils.d(TAG, "onDataConnectionStateChanged() >>><<< state:" + state);
        // States such as DATA_DISCONNECTED or DATA_CONNECTING send nothing.
        if (state == TelephonyManager.DATA_CONNECTED) {
            mService.sendHandlerMessage(NetworkConstantEvn.AFTER_NETWORK_CHANGED);
        }
    }
}
