package jd.cdyjy.jimcore.core.tcp.core;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 长连接状态监听：把连接管理器的连接结果转成核心服务的 handler 消息，由服务在任务线程上继续登录流程。
 * Connected -> NOTIFY_STATUS_CONNECTED_SUCCESSFUL (the service starts auth); a failed connect or a
 * connection that breaks -> NOTIFY_STATUS_CONNECTED_FAILED (the service tears down and retries).
 */
public class PersistentConnectionListener {
    private static final String TAG = PersistentConnectionListener.class.getSimpleName();

    private final AbstractNotificationService mService;

    public PersistentConnectionListener(AbstractNotificationService service) {
        mService = service;
    }

    /**
     * 通道建立完成
     */
    public void connectionSuccessful() {
        LogUtils.i(TAG, "connectionSuccessful() >>><<<");
        mService.sendHandlerMessage(ExBroadcast.NOTIFY_STATUS_CONNECTED_SUCCESSFUL);
    }

    /**
     * 所有候选主机都连接失败
     */
    public void connectionFailed(Exception e) {
        LogUtils.i(TAG, "connectionFailed() >>><<< " + e);
        mService.sendHandlerMessage(ExBroadcast.NOTIFY_STATUS_CONNECTED_FAILED);
    }

    /**
     * 已建立的连接异常断开（读写失败、读超时或服务器关闭）
     */
    public void connectionClosedOnError(Exception e) {
        LogUtils.i(TAG, "connectionClosedOnError() >>><<< " + e);
        mService.sendHandlerMessage(ExBroadcast.NOTIFY_STATUS_CONNECTED_FAILED);
    }
}
