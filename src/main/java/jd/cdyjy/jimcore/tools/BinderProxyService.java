/*
 * Core-side end of the AIDL link: the constructor publishes the instance in sInstance, and
 * binder() hands out the stub whose calls read or change the core's shared static state. A client
 * registered through the stub is held in mClient with a death recipient, so its process dying
 * clears it and tells the service event. The static proxy* methods reach that client through
 * sInstance and push state to it, doing nothing when no instance or client exists. destory drops
 * the client and clears sInstance only if it still points to this instance.
 */
package jd.cdyjy.jimcore.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.push.AIDLClientReceiver;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.push.IBinderServiceEvent;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;

/**
 * 核心服务一侧的 Binder 代理：实现 AIDLServerCore 供界面绑定（NotificationService.onBind 返回 binder()），
 * 并保存界面注册的 AIDLClientReceiver，通过静态的 proxy* 方法把核心状态推给界面。
 */
public class BinderProxyService {
    private static final String TAG = BinderProxyService.class.getSimpleName();

    /**
     * The latest constructed instance; volatile so the static proxy methods, called from any
     * thread, see the current one.
     */
    private static volatile BinderProxyService sInstance;

    private final IBinderServiceEvent mServiceEvent;
    /**
     * Read without a lock by client(); every write happens while holding this instance's lock.
     */
    private volatile AIDLClientReceiver mClient;
    /**
     * Recipient linked to the current mClient's binder, so it can be unlinked when that client is
     * replaced.
     */
    private IBinder.DeathRecipient mClientDeath;

    /**
     * Remote calls on this stub arrive on binder threads, not the main thread.
     */
    private final AIDLServerCore.Stub mServerBinder = new AIDLServerCore.Stub() {
        @Override
        public int getCoreState() throws RemoteException {
            return CoreState.currentState();
        }

        @Override
        public long syncTimeDiff() throws RemoteException {
            return ServerTime.mTimeDiff;
        }

        @Override
        public void registerReceiverClient(AIDLClientReceiver client) throws RemoteException {
            LogUtils.d(TAG, "registerReceiverClient() >>><<< client:" + client);
            setClient(client);
        }

        @Override
        public void showMainUI(boolean isShow) throws RemoteException {
            MyInfo.mMainUiShowing = isShow;
        }

        @Override
        public void openSessionDlg(String key, String type) throws RemoteException {
            MyInfo.setChattingSession(key, type);
        }

        @Override
        public void cancelNotification(int notificationId) throws RemoteException {
            // getSystemService may return null, so the cancel is skipped in that case.
            NotificationManager nm = (NotificationManager) mServiceEvent.context().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(notificationId);
            }
        }

        @Override
        public void copyDatabase() throws RemoteException {
            App.synDb();
        }

        @Override
        public void copyTestData(int appId, int count) throws RemoteException {
            LogUtils.d(TAG, "copyTestData() >>><<< this core keeps no test data");
        }

        @Override
        public void getErpDetailInfo(String accountId, boolean searchLocal, String currentRxPin, boolean needCurrentRxPin, boolean result) throws RemoteException {
            LogUtils.d(TAG, "getErpDetailInfo() >>><<< this core keeps no staff (erp) accounts");
        }

        @Override
        public void getErpDetailInfo2(List<String> accounts, boolean saveLocal, String currentRxPin, boolean notify, boolean refresh) throws RemoteException {
            LogUtils.d(TAG, "getErpDetailInfo2() >>><<< this core keeps no staff (erp) accounts");
        }
    };

    public BinderProxyService(IBinderServiceEvent serviceEvent) {
        mServiceEvent = serviceEvent;
        // A later instance replaces this one for every static proxy method.
        sInstance = this;
    }

    public IBinder binder() {
        return mServerBinder;
    }

    public void destory() {
        LogUtils.d(TAG, "destory() >>><<<");
        // Drops and unlinks the client before clearing sInstance; the identity check keeps a newer
        // instance from being cleared by an older one.
        setClient(null);
        if (sInstance == this) {
            sInstance = null;
        }
    }

    private synchronized void setClient(AIDLClientReceiver client) {
        // The old recipient is unlinked first, so a later death of the replaced client does not
        // run through this link.
        AIDLClientReceiver old = mClient;
        if (old != null && mClientDeath != null) {
            old.asBinder().unlinkToDeath(mClientDeath, 0);
            mClientDeath = null;
        }
        mClient = client;
        if (client != null) {
            final IBinder clientBinder = client.asBinder();
            // clientBinder is captured so a death notice only clears mClient while it still
            // belongs to this same client; onClientDied is called outside the lock.
            mClientDeath = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtils.d(TAG, "client binderDied() >>><<<");
                    synchronized (BinderProxyService.this) {
                        if (mClient != null && mClient.asBinder() == clientBinder) {
                            mClient = null;
                            mClientDeath = null;
                        }
                    }
                    mServiceEvent.onClientDied();
                }
            };
            try {
                // linkToDeath throws RemoteException when the client's process is already gone;
                // the catch then clears the client and reports the death at once.
                clientBinder.linkToDeath(mClientDeath, 0);
            } catch (RemoteException e) {
                // Already dead.
                mClient = null;
                mClientDeath = null;
                mServiceEvent.onClientDied();
            }
        }
    }

    private static AIDLClientReceiver client() {
        // Reading sInstance once into a local keeps a concurrent destory from nulling it between
        // the check and the use.
        BinderProxyService me = sInstance;
        return me == null ? null : me.mClient;
    }

    /**
     * 把核心连接状态推给界面
     */
    public static void proxySetCoreState() {
        AIDLClientReceiver client = client();
        if (client == null) {
            return;
        }
        try {
            // Remote failures such as a dead client are logged, not thrown, so callers in the core
            // go on.
            client.setCoreState(CoreState.currentState());
        } catch (Exception e) {
            LogUtils.e(TAG, "proxySetCoreState() exception:" + e);
        }
    }

    /**
     * 取认证时测得的时钟差（本地减服务器）并推给界面
     */
    public static void proxySyncServerTime() {
        // The offset is stored before the client check, so syncTimeDiff returns it even when no
        // client is bound.
        ServerTime.mTimeDiff = ConstICS.DOWN_AUTH_SERVER_TIME_OFFSET;
        AIDLClientReceiver client = client();
        if (client == null) {
            return;
        }
        try {
            client.setTimeDiff(ServerTime.mTimeDiff);
        } catch (Exception e) {
            LogUtils.e(TAG, "proxySyncServerTime() exception:" + e);
        }
    }

    /**
     * 推送证书：本核心不持有证书（长连接的 TLS 使用系统信任的证书），没有可推送的内容
     */
    public static void proxySetCert() {
        LogUtils.d(TAG, "proxySetCert() >>><<< no certificate is kept by this core");
    }
}
