/*
 * Runs a started (not bindable) Android service that keeps a BinderProxyClient link to the core
 * layer alive and reacts to network and command broadcasts. Callers drive it through static
 * helpers that fire startService intents; an int extra under "command.key" selects a command, and
 * 99 makes the service check its proxy and rebuild it if needed. onCreate builds the proxy, the
 * connectivity receiver and a single-thread executor before registering for connectivity changes,
 * and onDestroy releases them again. The proxy reports back through the IBinderClientEvent
 * callbacks: a started core is bound, and a connected core is sent the current user state. The
 * service-notify receiver is registered only when registServiceNotifyBroadcast is called.
 */
package com.jd.lib.icssdk.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.weltetia.jdsdk.JdSdk;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 消息接收Service
 */
public class MessageReceiverService extends Service implements BinderProxyClient.IBinderClientEvent {

    public static final boolean DEBUG = true;
    private static final String TAG = MessageReceiverService.class.getSimpleName();
    /**
     * 消息接收代理
     */
    private BinderProxyClient mClientProxy;
    /**
     * 网络变化广播
     */
    IntentFilter mConnectivityReceiverFilter;
    /**
     * 网络变化广播接收器
     */
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * 服务通知广播
     */
    private BCServiceNotify mServiceNotifyBroadcast;
    /**
     * 任务线程
     */
    private ExecutorService mSingleThreadExecutor;

    /**
     * start the MessageReceiverService
     *
     * @param context
     */
    public static void startMsgService(final Context context) {
        LogUtils.d(TAG, "MessageReceiverService: startMsgService >>>");
        final Intent intent = new Intent();
        // The component is named by its fully qualified class string, so this must match the
        // manifest entry and the class's package.
        intent.setComponent(new ComponentName(context, "com.jd.lib.icssdk.core.MessageReceiverService"));
        // Sets the extras class loader to the one that loaded this class, so custom Serializable
        // or Parcelable extras can be resolved when the intent is unparcelled.
        ClassLoader clzloader = MessageReceiverService.class.getClassLoader();
        if (clzloader != null) {
            intent.setExtrasClassLoader(clzloader);
        }
        context.startService(intent);
        LogUtils.d(TAG, "MessageReceiverService: startMsgService <<<");
    }

    /**
     * stop the MessageReceiverService
     *
     * @param context
     */
    public static void stopMsgService(final Context context) {
        LogUtils.i(TAG, "MessageReceiverService.stopMsgService->");
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.jd.lib.icssdk.core.MessageReceiverService"));
        context.stopService(intent);
    }

    /**
     * Starts the service with the command id under "command.key". onStartCommand acts only on ids
     * of 0 or more, and a SecurityException from a refused start is swallowed so the caller does
     * not crash.
     */
    public static void sendCommand(Context context, int commandId) {
        try {
            Intent intent = new Intent(context, MessageReceiverService.class);
            intent.putExtra("command.key", commandId);
            ClassLoader clzloader = MessageReceiverService.class.getClassLoader();
            if (clzloader != null) {
                intent.setExtrasClassLoader(clzloader);
            }
            context.startService(intent);
        } catch (SecurityException e) {
        }
    }

    public static void rebind(Context context) {
        // 99 is the only id that performCommand handles; it makes the service reuse, create or
        // replace its BinderProxyClient.
        sendCommand(context, 99);
    }

    public MessageReceiverService() {
        super();
        LogUtils.d(TAG, "MessageReceiverService: MessageReceiverService() >>>,thread id->" + Thread.currentThread().getId());
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "MessageReceiverService: onCreate() >>>,thread id->" + Thread.currentThread().getId());
        // Runs only when the App singleton has no instance, that is, when the service starts in a
        // process where nothing else has set up App yet.
        if (App.instance() == null) {
            App.setAppContext(this.getApplicationContext());
            // Probes JdSdk: if reading its application context throws NullPointerException, the
            // service's own Application is installed instead.
            try {
                JdSdk.getInstance().getApplicationContext();
            } catch (NullPointerException ex) {
                JdSdk.getInstance().setApplication(this.getApplication());
            }
        }
        // The receiver must exist before registerConnectivityReceiver registers it, and the
        // network parameters are set once here because no connectivity broadcast may arrive soon.
        mClientProxy = new BinderProxyClient(this);
        mConnectivityReceiver = new ConnectivityReceiver();
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        NetworkConstantEvn.adjustNetworkEvnParameter(this);
        registerConnectivityReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "MessageReceiverService: onStartCommand >>>");
        if (intent != null) {
            // Intents from startMsgService carry no "command.key", so they fall back to -1 and
            // only start the service without running a command.
            int commandType = intent.getIntExtra("command.key", -1);
            if (commandType >= 0) {
                performCommand(intent, commandType);
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it, so a
        // later startMsgService or sendCommand is needed to revive it.
        return Service.START_NOT_STICKY;
    }

    private void performCommand(final Intent intent, int commandId) {
        if (99 == commandId) {
            binderProxyClient();
        }
    }

    /*
     * 断开绑定
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "MessageReceiverService: onDestroy >>>");
        // Assumes onCreate has run, because mClientProxy and mSingleThreadExecutor are used
        // without null checks.
        unregisterConnectivityReceiver();
        unregistServiceNotifyBroadcast();
        mClientProxy.destroy();
        mSingleThreadExecutor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "MessageReceiverService: onBind >>> thread id->" + Thread.currentThread().getId());
        // A null binder means bindService yields no interface, so all requests arrive through
        // startService commands.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.d(TAG, "MessageReceiverService: onRebind >>>");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG, "MessageReceiverService: onUnbind >>>");
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * Three cases: no proxy creates one; a proxy that is not alive is destroyed before it is
     * replaced; a live proxy is left alone, so repeated rebind commands are harmless.
     */
    private void binderProxyClient() {
        if (mClientProxy == null) {
            LogUtils.i(TAG, "binderProxyClient.newCreateInstance->thread id->" + Thread.currentThread().getId());
            mClientProxy = new BinderProxyClient(this);
        } else if (!mClientProxy.isAlive()) {
            LogUtils.i(TAG, "binderProxyClient.not alive.destroy this one and recreate new one->thread id->" + Thread.currentThread().getId());
            mClientProxy.destroy();
            mClientProxy = new BinderProxyClient(this);
        } else {
            LogUtils.i(TAG, "binderProxyClient.the proxy is alive.->thread id->" + Thread.currentThread().getId());
        }
    }

    @Override
    public void onCoreDisconnected() {
        LogUtils.d(TAG, "MessageReceiverService: onCoreDisconnected >>>");
    }

    @Override
    public void onCoreConnected() {
        LogUtils.d(TAG, "MessageReceiverService: onCoreConnected >>>");
        // MyInfo is reloaded first so the time difference, certificate, core state, main UI flag
        // and chat session pushed to the core after each connection come from fresh local data.
        MyInfo.loadMyInfo();
        BinderProxyClient.proxyUpdateTimeDiff();
        BinderProxyClient.proxyUpdateCert();
        BinderProxyClient.proxyUpdateCoreState();
        BinderProxyClient.proxyShowMainUI(MyInfo.mMainUiShowing);
        BinderProxyClient.proxyOpenSessionDlg(MyInfo.getChattingSessionKey(), MyInfo.getChattingSessionType());
    }

    @Override
    public void onCoreStarted() {
        LogUtils.d(TAG, "MessageReceiverService: onCoreStarted >>>");
        // Once the proxy reports the core started, it is asked to start and bind the core server,
        // and onCoreConnected follows from that binding.
        mClientProxy.startAndBindCoreServer();
    }

    @Override
    public Context context() {
        return this;
    }

    /**
     * 注册服务通知广播
     */
    public void registServiceNotifyBroadcast() {
        LogUtils.d(TAG, "MessageReceiverService: registServiceNotifyBroadcast >>>");
        // Unregisters any earlier receiver first so repeated calls never leave two registrations;
        // the field is nulled there, so a new receiver is created below.
        unregistServiceNotifyBroadcast();

        try {
            if (mServiceNotifyBroadcast == null) {
                mServiceNotifyBroadcast = new BCServiceNotify();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(TcpConstant.BROADCAST_SERVICE_COMMAND);
            filter.addAction(TcpConstant.BROADCAST_PACKET_RECEIVED);
            filter.addAction(TcpConstant.BROADCAST_PACKET_SEND);
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mServiceNotifyBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mServiceNotifyBroadcast, filter);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "registServiceNotifyBroadcast:Exception:=" + e.toString());
        }
    }

    /**
     * 取消服务通知广播
     */
    public void unregistServiceNotifyBroadcast() {
        LogUtils.d(TAG, "MessageReceiverService: unregistServiceNotifyBroadcast >>>");
        try {
            if (mServiceNotifyBroadcast != null) {
                unregisterReceiver(mServiceNotifyBroadcast);
                // Nulled after unregistering so a second call, including the one from onDestroy,
                // does nothing.
                mServiceNotifyBroadcast = null;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "unregistServiceNotifyBroadcast:Exception:=" + e.toString());
        }
    }

    /**
     * 在单线程池中执行任务
     */
    @SuppressWarnings("unused")
    private void executeServiceTasker(final Runnable r) {
        LogUtils.d(TAG, "MessageReceiverService: executeServiceTasker >>>");
        if (!mSingleThreadExecutor.isShutdown() && r != null) {
            try {
                mSingleThreadExecutor.execute(r);
            } catch (RejectedExecutionException e) {//这样避免程序崩溃，但是不能保证所有的任务一定能正常执行，否则就有可能丢失事件消息
                new Thread(r).start();
            }
        }
    }

    @SuppressWarnings("unused")
    private void sendExBroadcastCommand(int key, Object obj1, Object obj2) {
        LogUtils.d(TAG, "MessageReceiverService: sendExBroadcastCommand >>>");
        Intent i = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
        i.putExtra("what", key);
        if (obj1 != null) {
            i.putExtra("obj1", (Serializable) obj1);
        }
        if (obj2 != null) {
            i.putExtra("obj2", (Serializable) obj2);
        }
    }

    /**
     * 服务通知广播接收器
     */
    private class BCServiceNotify extends BroadcastReceiver {

        public BCServiceNotify() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "BCServiceNotify: onReceive >>>");
            String action = intent.getAction();
            // Intents with a null or empty action are ignored.
            if ((!TextUtils.isEmpty(action))) {
                if (action.equals(TcpConstant.BROADCAST_PACKET_RECEIVED)) {
                    //收到包
                    LogUtils.d(TAG, "BCServiceNotify: onReceive: BROADCAST_PACKET_RECEIVED, >>><<<");
                    intent.getSerializableExtra("obj1");
                } else if (action.equals(TcpConstant.BROADCAST_PACKET_SEND)) {
                    //需要发送包
                    LogUtils.d(TAG, "BCServiceNotify: onReceive: BROADCAST_PACKET_SEND, >>><<<");
                    intent.getSerializableExtra("obj1");
                } else if (action.equals(TcpConstant.BROADCAST_SERVICE_COMMAND)) {
                    LogUtils.d(TAG, "BCServiceNotify: onReceive: BROADCAST_SERVICE_COMMAND, >>><<<");
                    // A missing "what" reads as -1, which matches no command.
                    int waht = intent.getIntExtra("what", -1);
                    if (1024 == waht) {
                        //登录成功后，需要更新与Core层交互参数
                        LogUtils.d(TAG, "BCServiceNotify: onReceive: NOTIFY_STATUS_LOGIN_SUCCESS, >>><<<");
                        // The same refresh as onCoreConnected without the UI and session steps, so
                        // the core receives new parameters after the user logs in.
                        MyInfo.loadMyInfo();
                        BinderProxyClient.proxyUpdateTimeDiff();
                        BinderProxyClient.proxyUpdateCert();
                        BinderProxyClient.proxyUpdateCoreState();
                    }
                }
            }
        }
    }

    private void registerConnectivityReceiver() {
        LogUtils.d(TAG, "MessageReceiverService: registerConnectivityReceiver >>>");
        // A non-null filter serves as the "already registered" flag, so the receiver is registered
        // at most once until unregisterConnectivityReceiver clears it.
        if (mConnectivityReceiverFilter == null) {
            mConnectivityReceiverFilter = new IntentFilter();
            mConnectivityReceiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.registerReceiver(mConnectivityReceiver, mConnectivityReceiverFilter);
        }
        return;
    }

    private void unregisterConnectivityReceiver() {
        LogUtils.d(TAG, "MessageReceiverService: unregisterConnectivityReceiver >>>");
        try {
            // The flag is cleared before unregistering, and failures such as a receiver that was
            // never registered are swallowed, so a later register call always registers again.
            mConnectivityReceiverFilter = null;
            this.unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * 接收网络变化广播
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // Recomputes the network parameters on every connectivity change, with the outer
                // service as context.
                NetworkConstantEvn.adjustNetworkEvnParameter(MessageReceiverService.this);
            }
        }
    }
}
