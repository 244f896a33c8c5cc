/*
 * Declares the calls that NetCoreManager, NetCoreConnection and the core model make back into the
 * core service: handler messages, the login outcome, packet sending, connection state and the
 * single task thread.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.Context;
import android.os.Message;

import jd.cdyjy.jimcore.core.tcp.UserInfo;

/**
 * 核心上下文：连接管理器与业务模型通过它回到核心服务（消息处理、发包、登录结果、任务线程）。
 * AbstractNotificationService implements it.
 */
public interface ICoreContext {

    /**
     * 断开并按本地账户重新登录
     */
    void restart();

    /**
     * 以给定用户（UserInfo）重新登录
     */
    void restart(Object userInfo);

    Context getContext();

    void sendHandlerMessage(Message msg);

    void sendHandlerMessage(int what);

    void sendHandlerMessageDelayed(Message msg, long delayMillis);

    AbstractCoreModel getCoreMode();

    /**
     * NetCoreManager.startAuth calls this with the user and the auth result only when the model
     * accepted that result. Otherwise onLoginFailedListener gets the result, which is null if
     * doActionAuth threw.
     */
    void onLoginSucceedListener(UserInfo my, Object result);

    void onLoginFailedListener(Object result);

    /**
     * @return 挂在当前连接上的收集器；没有连接时为 null
     */
    PacketCollector createPacketCollector(IPacketFilter packetFilter);

    boolean sendPacket(Object packet);

    boolean isAuth();

    boolean isConnected();

    /**
     * 在核心服务的单线程任务队列上执行
     */
    void executeTask(Runnable r);
}
