/*
 * Runs a background Android service that owns one long-lived TCP connection and drives a login
 * flow over it. Commands arrive as start intents carrying an int under "command.key", and
 * connection events arrive as messages to InnerHandler. Both are run as tasks on one single-thread
 * executor, except message 1040, so connect, auth, success and error steps run one after another.
 * mPendingUser marks the login in flight: stop() clears it, and so does a login success.
 * NetCoreManager holds the connection, the auth flag and the logged-in user. When an error occurs
 * and a saved account exists, relogin() posts a delayed message whose delay grows with the count
 * of connect errors. Subclasses supply the model and the front-end steps through the abstract
 * hooks.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltetia.jdsdk.auraSetting.AuraBundleConfig;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.IBinderServiceEvent;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tools.BinderProxyService;
import jd.cdyjy.jimcore.tools.GlobalUtils;

/**
 * 核心层，是消息接口和长连接的抽象类；包含一个长连接的管理器;包含其他的逻辑
 */
public abstract class AbstractNotificationService extends Service
        implements IBinderServiceEvent, ICoreContext {
    public static final String TAG = AbstractNotificationService.class.getSimpleName();
    /**
     * 模块间交互的门户类
     */
    protected AbstractCoreModel mCoreMode;
    /**
     * Nearly every step below reads this manager for the connection, the auth flag and the current
     * user, so it must exist before any command or handler message runs.
     */
    protected NetCoreManager mNetCoreMgr;
    /**
     * 等待登录的用户
     */
    protected volatile UserInfo mPendingUser;
    /**
     * 是否需要初始化聊天环境
     */
    protected boolean mInitialized = false;
    // 网络改变广播
    private BroadcastReceiver mConnectivityReceiver;
    // 通话状态监听器
    private PhoneStateListener mPhoneStateListener;
    // 联结手机信号改变广播器，注册之
    IntentFilter mConnectivityReceiverFilter;
    // talephone manager
    private TelephonyManager mTelephonyManager;
    // 自动重连的间隔时间（秒），按连接失败次数取值
    int[] RELOGIN_TIME_LIST = {2, 2, 3, 5, 10, 15, 30, 60, 180, 300};
    // 登录令牌获取
    TGetLoginToken mLoginTokenGet;
    //线程池对象
    private ExecutorService mSingleThreadExecutor;
    JobScheduler mJobScheduler;
    //综合用来接收不同功能得到的数据
    private Handler mHandler;

    /**
     * Becomes true once scheduleLoginSuccess has run the subclass initialisation; logout sets it
     * back to false.
     */
    protected boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Asks the server for its time only while the connection is authenticated; before auth the
     * request is skipped.
     */
    public void onBroadcastTimeChanged() {
        if (mNetCoreMgr.isAuth()) {
            //同步服务器时间
            ServiceManager.getInstance().sendServerSystemTimeGet();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "NotificationService->onCreate()");
        // createModel is the subclass hook; mCoreMode must be set before anything calls
        // getCoreMode or start().
        AbstractCoreModel model = createModel();
        mCoreMode = model;
        // One worker thread: every command and most handler messages run on it in arrival order,
        // so login steps never overlap.
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();

        // Network parameters are tuned once here and again on each network change in
        // scheduleNetChanged.
        NetworkConstantEvn.adjustNetworkEvnParameter(AbstractNotificationService.this);
        mConnectivityReceiver = new BroadcastReceiverCenter(AbstractNotificationService.this);
        mPhoneStateListener = new PhoneStateChangeListener(AbstractNotificationService.this);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mNetCoreMgr = new NetCoreManager(this, new PersistentConnectionListener(this));
        mCoreMode.start();
        startWork();

        LogUtils.i(TAG, "NotificationCoreService.send.broadcast.action=tl.action.OnCoreStart");
        // The core-start broadcast goes out only after the model is running and the receivers are
        // registered.
        ExBroadcast.sendExBroadcast(new Intent("tl.action.OnCoreStart"));
        startScheduler();
        // The handler is created last, on the thread running onCreate (the main thread).
        // InnerHandler moves most messages from it onto the executor.
        mHandler = new InnerHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without "command.key" (read as -1), is ignored; only non-negative
        // codes are dispatched.
        if (intent != null) {
            int cmd = intent.getIntExtra("command.key", -1);
            if (cmd >= 0) {
                performCommand(intent, cmd);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to deliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs the command on the executor so intent handling never blocks the main thread; codes that
     * match no case are dropped silently.
     */
    private void performCommand(final Intent intent, int cmd) {
        LogUtils.i(TAG, "NotificationService->performCommand.cmd=" + cmd);
        executeTask(new Runnable() {
            @Override
            public void run() {

                switch (cmd) {
                    case ExBroadcast.SERVICE_COMMAND_CHECK_LOOP_ALIVE:
                        checkAlive();
                        break;
                    // 注销
                    case ExBroadcast.SERVICE_COMMAND_LOGOUT:
                        doCmdLogout(intent);
                        break;
                    case ExBroadcast.SERVICE_COMMAND_CANCEL_LOGIN:
                        doCmdCancelLogin(intent);
                        break;
                    // 通过UserInfo登录
                    case ExBroadcast.SERVICE_COMMAND_LOGIN:
                        doCmdLogin(intent);
                        break;
                    // 发送网络数据
                    case ExBroadcast.SERVICE_COMMAND_SEND_PACKET:
                        doCmdSendPacket(intent);
                        break;
                    case ExBroadcast.SERVICE_COMMAND_LOCATION_TRACKER_INFO:
                        submitTracerRun();
                        break;
                    // stopSelf leads to onDestroy, which tears down the connection, the executor
                    // and the handler.
                    case ExBroadcast.SERVICE_COMMAND_STOPSELF:
                        doCmdStopSelf(intent);
                        break;
                    // Relogin and screen unlock both end in autoLogin, which reads the saved
                    // account rather than the intent.
                    case ExBroadcast.SERVICE_COMMAND_RELOGIN:
                        doCmdRelogin(intent);
                        break;
                    // 解屏操作
                    case ExBroadcast.SERVICE_COMMAND_SYS_ACTION_USER_PRESENT:
                        doCmdUserPresent(intent);
                        break;

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "NotificationService->onDestroy()");
        destroy();
    }

    /**
     * Undoes onCreate in reverse: receivers are unregistered, the pending login and connection are
     * dropped, then the model stops. shutdown does not wait, so already queued tasks may still
     * run, but executeTask accepts nothing new. Pending handler messages are discarded.
     */
    public void destroy() {
        LogUtils.i(TAG, "NotificationService->destroy()");
        stopWork();
        stop();
        mCoreMode.stop();
        mSingleThreadExecutor.shutdown();
        mHandler.removeCallbacksAndMessages(null);
        GlobalUtils.clearSyncCacheMgrListener();
        stopScheduler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return asBinder();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Returning true asks the system to call onRebind, which is empty, when a client binds again
     * after all clients have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    /**
     * 注册手机信号改变广播
     */
    private void registerConnectivityReceiver() {
        // The filter doubles as the registered flag: the receiver is registered only while the
        // filter is null, so a second call does not register it twice. Failures are logged rather
        // than thrown, so onCreate continues.
        try {
            if (mConnectivityReceiverFilter == null) {
                mConnectivityReceiverFilter = new IntentFilter();
                // Network, Wi-Fi signal and state, clock, date, time zone and screen on/off
                // changes all go to the same receiver.
                mConnectivityReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mConnectivityReceiverFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                mConnectivityReceiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_DATE_CHANGED);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_TIME_CHANGED);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(mConnectivityReceiver, mConnectivityReceiverFilter);
            }
            // 监听数据连接状态
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerConnectivityReceiver.exception=" + e.toString());
        }
    }

    /**
     * 取消注册手机信号改变广播
     */
    private void unregisterConnectivityReceiver() {
        try {
            // The filter is cleared before unregistering, so a later register call builds it again
            // and registers afresh.
            if (mConnectivityReceiverFilter != null) {
                mConnectivityReceiverFilter = null;
                unregisterReceiver(mConnectivityReceiver);
            }
            // LISTEN_NONE stops the data-connection callbacks for this listener.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterConnectivityReceiver.exception=" + e.toString());
        }
    }

    /**
     * 注册联结手机信号改变广播 服务创建时调用
     */
    private void startWork() {
        registerConnectivityReceiver();
    }

    /**
     * 取消注册联结手机信号改变广播
     */
    private void stopWork() {
        unregisterConnectivityReceiver();
    }

    /**
     * 查看位置跟踪主域名结束后，做User登录
     *
     * @param userInfo
     */
    protected void startLoginWithUserInfo(UserInfo userInfo) {
        // Login proceeds only if this user is still the pending one, compared by pin. A stop() or
        // a newer login in between makes a late tracker or token result drop out here. The pending
        // pin must be non-null, since equals is called on it.
        if (mPendingUser == null) {
            LogUtils.i(TAG, "NotificationService->startLoginWithUserInfo().mPendingUser is null");
            return;
        }
        if (!mPendingUser.pin.equals(userInfo.pin)) {
            LogUtils.i(TAG, "NotificationService->startLoginWithUserInfo().mPendingUser=" + mPendingUser.toString() + " and userInfo not equals." +
                    "userInfo=" + userInfo.toString());
            return;
        }
        start(userInfo);
    }

    /**
     * 1.开始执行设置用户信息
     * 2.网络连接操作
     */
    protected void start(final UserInfo user) {
        LogUtils.d(TAG, "NotificationService->start()");
        // When reached from startLoginWithUserInfo, the subclass hook runs while mPendingUser
        // still holds the user that was just checked.
        onStartBefore(user);
        // stop() cancels pending tasks, disconnects the old connection and nulls mPendingUser, so
        // the user can only be stored after it.
        stop();
        mPendingUser = user;
        LogUtils.d(TAG, "NotificationService->start()() >>><<< mPendingUser: " + user);
        mNetCoreMgr.startConnect();
        // The wake lock taken here is released on login success or in the finally of
        // scheduleErrorState.
        TelephoneUtils.acquireWakeLock(this);
    }

    /**
     * 停止主域名解析、停止获取登录Token、用户置null、断开连接
     * 停止联接服务，停止尝试登录服务
     */
    protected void stop() {
        LogUtils.d(TAG, "NotificationService->stop()");
        cancelTaskForTrackerHost();
        cancelTaskForGetToken();
        // With mPendingUser null, a later connect success closes the connection instead of
        // authenticating, and a later login success returns early.
        mPendingUser = null;
        LogUtils.d(TAG, "NotificationService->stop()() >>><<< mPendingUser: null");
        // mInitialized and the saved account are left untouched here; logout() clears those.
        mNetCoreMgr.disconnectRunOnExecutorService();
    }

    /**
     * 停止自身服务
     */
    protected void stopAndQuitSelf() {
        LogUtils.d(TAG, "NotificationService->stopAndQuit()");
        stopSelf();
    }

    /**
     * 执行一个任务
     *
     * @param r
     */
    @Override
    public void executeTask(Runnable r) {
        // A null task or a shut-down executor drops the task without notice. If execute throws,
        // for example when rejected during shutdown, the task runs on a new thread instead and the
        // failure is reported.
        if (!mSingleThreadExecutor.isShutdown() && r != null) {
            try {
                mSingleThreadExecutor.execute(r);
            } catch (Throwable e) {
                new Thread(r).start();
                BugReporter.report(getApplicationContext(), TAG + ".executeTask", "", e.toString(), e.toString());
            }
        }
    }

    /**
     * 位置跟踪
     */
    protected void submitTracerRun() {
        // Hook that only logs in this class.
        LogUtils.i(TAG, "NotificationService->submitTracerRun() >>>");
    }

    /**
     * 执行命令，发送一个数据包
     *
     * @param intent
     */
    final void doCmdSendPacket(Intent intent) {
        LogUtils.i(TAG, "NotificationService->doCmdSendPacket() >>>");
        // The packet travels as a Serializable under "command.param". A missing extra gives null,
        // which sendPacket logs and reports without sending.
        Packet pkt = (Packet) intent.getSerializableExtra("command.param");
        sendPacket(pkt);
    }

    /**
     * 当前网络已经连接然后获取用户信息自动登录
     */
    protected void autoLogin() {
        LogUtils.i(TAG, "NotificationService->autoLogin() >>> UserInfo=" + MyAccountInfo.get());
        realAutoLogin();
    }

    /**
     * 真正的后台-autoLogin
     */
    private void realAutoLogin() {
        LogUtils.i(TAG, "NotificationService->realAutoLogin() >>> UserInfo=" + MyAccountInfo.get());
        // 当前网络没有连接还自动登录啥？
        if (!NetworkUtils.isNetworkAvailable(App.getAppContext())) {
            LogUtils.i(TAG, "NotificationService->autoLogin()-the network is not ok.stop the process");
            TelephoneUtils.releaseWakeLock();
            return;
        }
        UserInfo user = MyAccountInfo.get();
        // Auto login accepts an account that has an aid or a password, unlike doCmdLogin, which
        // checks aid or pin.
        boolean b = user != null && (!TextUtils.isEmpty(user.aid) || !TextUtils.isEmpty(user.pwd));
        if (b) {
            LogUtils.i(TAG, "NotificationService->realAutoLogin() >>><<< UserInfo is valid");
            // resetCurrentLoginUserState returns false when this pin is already pending or logged
            // in. The lock is then released only if no other login is in flight.
            if (resetCurrentLoginUserState(user)) {
                LogUtils.d(TAG, "realAutoLogin() >>><<< mPendingUser:" + user);
                // Setting mPendingUser right before startLoginWithUserInfo is what lets its pin
                // check pass.
                mPendingUser = user;
                startLoginWithUserInfo(user);
            } else if (null == mPendingUser) {
                TelephoneUtils.releaseWakeLock();
            }
        } else {
            LogUtils.i(TAG, "NotificationService->autoLogin()-UserInfo is invalid");
            TelephoneUtils.releaseWakeLock();
            // An empty or missing account posts 1125, the same code doCmdLogin posts for invalid
            // user info.
            mHandler.sendEmptyMessage(1125);
        }
    }

    /**
     * 进行登录必要的token参数获取：(start==登录)
     * 登录之前客户端保存有用户信息，赋值给mPendingUser
     * 此处进行必要参数的获取：token、域名
     * 再进入登录
     *
     * @param intent
     */
    final void doCmdLogin(Intent intent) {
        LogUtils.d(TAG, "doCmdLogin() perform the command SERVICE_COMMAND_LOGIN->>>");
        UserInfo user;
        try {
            // The parcelable can be a UserInfo loaded by a different class loader; the cast then
            // fails, and the catch gathers details about both loaders.
            user = (UserInfo) intent.getParcelableExtra("command.param");
        }catch (ClassCastException e){
            // The diagnostics are collected on a best-effort basis, and any error while gathering
            // them is only printed. The cast failure is then rethrown with the details appended,
            // which ends this command.
            StringBuilder builder = new StringBuilder();
            try {
                // 插件版本
                String auraInfo = AuraBundleConfig.getInstance().getInstalledBundlesVersion();
                builder.append("{auraInfo:").append(auraInfo).append(",");
                //调用类的classloader
                ClassLoader classCaller = intent.getParcelableExtra("command.param").getClass().getClassLoader();
                builder.append("class:").append(intent.getParcelableExtra("command.param").getClass()).append(",");
                builder.append("class.loader:").append(classCaller.toString()).append(",");
                builder.append("class.loader.hashCode():").append(classCaller.hashCode()).append(",");
                builder.append("class.loader name:").append(classCaller.getClass().getName()).append(",");
                ClassLoader thisloader = UserInfo.class.getClassLoader();
                builder.append("Origin.class.loader:").append(thisloader.toString()).append(",");
                builder.append("Origin.class.loader.hashCode():").append(thisloader.hashCode()).append(",");
                builder.append("Origin.class.loader name:").append(thisloader.getClass().getName()).append("}");
                LogUtils.e(TAG, "doCmdLogin() getClass():" + intent.getParcelableExtra("command.param").getClass());
                LogUtils.e(TAG, "doCmdLogin() getClass().loader:" + classCaller.toString());
                LogUtils.e(TAG, "doCmdLogin() getClass().loader.hashCode():" + classCaller.hashCode());
                LogUtils.e(TAG, "doCmdLogin() current UserInfo loader:" + UserInfo.class.getClassLoader());
                LogUtils.e(TAG, "doCmdLogin() current UserInfo loader.hashCode():" + UserInfo.class.getClassLoader().hashCode());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throw  new ClassCastException(e.toString()+builder);
        }
        // A login needs a non-null user that has an aid or a pin.
        boolean b = user != null && (!TextUtils.isEmpty(user.aid) || !TextUtils.isEmpty(user.pin));
        if (b) {
            //当前正在登录的用户或者为空
            if (resetCurrentLoginUserState(user)) {
                LogUtils.d(TAG, "doCmdLogin() >>><<< mPendingUser:" + user);
                mPendingUser = user;
                // The tracker request comes first, then the token request. A true result means
                // that step took over and login waits for its finish message. In this class the
                // tracker hook returns false and the token hook returns true, so subclasses decide
                // whether startLoginWithUserInfo is reached directly.
                if (!doActionRequestTracker(user)) {
                    if (!doActionRequestLoginToken(user)) {
                        startLoginWithUserInfo(user);
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "Invalid logon user information");
            // 1125 is also posted by realAutoLogin for an unusable account.
            mHandler.sendEmptyMessage(1125);
        }
    }

    /**
     * 终止登录
     *
     * @param intent
     */
    final void doCmdCancelLogin(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_CANCEL_LOGIN->");
        // Cancelling only stops the pending login and the connection; the saved account stays.
        stop();
    }

    /**
     * 注销
     *
     * @param intent
     */
    final void doCmdLogout(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_LOGOUT->");
        // logout() clears local state and the connection before the subclass hook runs.
        logout();
        doActionLogout();
    }

    /**
     * 停止自己的服务
     *
     * @param intent
     */
    final void doCmdStopSelf(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_STOPSELF");
        stopAndQuitSelf();
    }

    /**
     * 重连服务器
     *
     * @param intent
     */
    final void doCmdRelogin(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_RELOGIN");
        autoLogin();
    }

    /**
     * 屏幕解锁开始登录
     *
     * @param intent
     */
    final void doCmdUserPresent(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_SYS_ACTION_USER_PRESENT->");
        GlobalUtils.checkBreakTheConnectivity("ACTION_USER_PRESENT");
        // 解屏时做一次登录尝试
        autoLogin();
    }

    /**
     * Runs on the handler thread, not the executor, for message 1040; forceLogout receives the
     * message object as it is.
     */
    private void scheduleFailure88(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_FAILURE_88");
        forceLogout(msg.obj);
    }

    /**
     * 从主域名获取token完成，登录
     *
     * @param msg
     */
    final void scheduleLoginTokenFinish(Message msg) {
        // msg.obj must be the UserInfo; startLoginWithUserInfo drops it if another login replaced
        // it meanwhile.
        startLoginWithUserInfo((UserInfo) msg.obj);
    }

    /**
     * 通道建立完成
     *
     * @param msg
     */
    final void scheduleConnectSuccess(Message msg) {
        // The connection is checked again because it may have dropped while the event waited in
        // the queue; in that case 1028 is posted.
        if (mNetCoreMgr.isConnected()) {
            LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_CONNECTED_SUCCESSFUL");
            // The volatile field is copied to a local, so a stop() on another thread cannot null
            // it between the check and startAuth.
            UserInfo pendingUser = mPendingUser;
            if (null != pendingUser) {
                mNetCoreMgr.startAuth(pendingUser);
            } else {
                // No login is pending, because stop or cancel ran, so the fresh connection is
                // closed instead of authenticated.
                LogUtils.i(TAG, "NotificationService->scheduleConnectSuccess  but mPendingUser is null,stop the flow");
                if (mNetCoreMgr.isConnected()) {
                    mNetCoreMgr.disconnectRunOnExecutorService();
                }
            }
        } else {
            LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_CONNECTED_SUCCESSFUL" + ".but the connect break by user or network was break");
            mHandler.sendEmptyMessage(1028);
        }
    }

    /**
     * 登录成功
     *
     * @param msg
     */
    protected void scheduleLoginSuccess(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService.scheduleLoginSuccess() ->NOTIFY_STATUS_LOGIN_SUCCESS");
        // A login that was cancelled before the success arrived is ignored here.
        if (null == mPendingUser) {
            LogUtils.d(TAG, "AbstractNotificationService.scheduleLoginSuccess() NOTIFY_STATUS_LOGIN_SUCCESS # null == mPendingUser return the op");
            return;
        }
        // Packets queued during the outage are resent before the front-end initialisation.
        mNetCoreMgr.getCoreModel().sendResendPackets();
        //进行必要的初始化动作
        doActionAuthenticatedInitialize(msg.obj);
        mInitialized = true;
        // mPendingUser is cleared only after initialisation. During it, a repeated request for the
        // same pin is still treated as in progress by resetCurrentLoginUserState.
        mPendingUser = null;
        LogUtils.d(TAG, "AbstractNotificationService.scheduleLoginSuccess()   >>><<< : mPendingUser = null ");

        removeReLoginMsg();
        // Cancels any retry scheduled by relogin(), which posts 1026.
        mHandler.removeMessages(1026);
        // 后台模块设置状态
        BinderProxyService.proxySetCoreState();
        BinderProxyService.proxySyncServerTime();
        BinderProxyService.proxySetCert();

        // Heartbeats start only after auth; with no connection this step is skipped and only
        // logged.
        NetCoreConnection attachedConn = mNetCoreMgr.getConnection();
        if (attachedConn != null) {
            //开启心跳包
            attachedConn.startKeepAlive();
        } else {
            LogUtils.d(TAG, "AbstractNotificationService.scheduleLoginSuccess() attachedConn is null by scheduleLoginSuccess method");
        }
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(1092, null, null);
        // Releases the wake lock taken by start or relogin.
        TelephoneUtils.releaseWakeLock();
    }

    /**
     * 处理连接失败/登录失败后的相关操作
     * TCP/URL/ACTION_USER_PRESENT/
     *
     * @param msg
     */
    protected void scheduleErrorState(Message msg) {
        try {
            LogUtils.i(TAG, "AbstractNotificationService.scheduleErrorState()->" + "NOTIFY_STATUS_NETWORK_" + msg.what);
            // 登录失败
            if (1025 == msg.what || 1056 == msg.what) {
                CoreState.AuthenticatedFailed();
            } else {
                CoreState.ConnectFailed();
                CoreState.mConnectErrorTime++;
                LogUtils.d(TAG, "NOTIFY_STATUS_CONNECTED_FAILED.mConnectErrorTime=" + CoreState.mConnectErrorTime);
            }
            boolean hasMyInfo = MyAccountInfo.hasMyInfo();
            // With no saved account and no pending login there is nothing to recover, so only the
            // connection is stopped.
            if (!hasMyInfo && null == mPendingUser) {
                LogUtils.d(TAG, "NOTIFY_STATUS_LOGIN_FAILED # null == mPendingUser return the op # what is=" + msg.what);
                stop();
                return;
            }
            // stop() runs before the subclass hook, so the hook already sees mPendingUser as null.
            stop();
            //释放资源：前台先处理相关》后台
            doActionConnectOrAuthError(msg.what, msg.obj);
            // Only a saved account is retried automatically.
            if (hasMyInfo) {
                relogin();
            }
            // The network state is only logged here; it does not change the flow.
            boolean isOk = NetworkUtils.isNetworkAvailable(App.getAppContext());
            if (isOk) {
                LogUtils.i(TAG, "AbstractNotificationService->网络连接可用");
            } else {
                LogUtils.i(TAG, "AbstractNotificationService->网络连接不可用");
            }
        } finally {
            // The wake lock is released on every path, including the early return.
            TelephoneUtils.releaseWakeLock();
        }
    }

    /**
     * 网络改变
     *
     * @param msg
     */
    final void scheduleNetChanged(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_STATUS_NETWORK_CHANGED # ServiceState=" + CoreState.mState);
        // Parameters are tuned again before relogin schedules the next attempt on the changed
        // network.
        NetworkConstantEvn.adjustNetworkEvnParameter(AbstractNotificationService.this);
        relogin();
    }

    /**
     * 自动登录
     *
     * @param msg
     */
    final void scheduleAutoLogin(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_AUTO_RELOGIN");
        autoLogin();
    }

    /**
     * 登录5秒通知一次
     *
     * @param msg
     */
    final void scheduleCome5sOnce(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_MSG_5S_INFORM_ONCE");
        // The subclass hook runs first, then the same message code is forwarded as a broadcast.
        doActionAfter5SecondFirstLogin();
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
    }

    /**
     * 该用户正在登录中
     *
     * @param msg
     */
    final void scheduleUserInTheLogin(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_STATUS_USER_IN_THE_LOGIN");
        //同步核心状态
        BinderProxyService.proxySetCoreState();
        BinderProxyService.proxySyncServerTime();
        BinderProxyService.proxySetCert();
    }

    /**
     * 用户已经验证通过
     *
     * @param msg
     */
    final void scheduleUserIsAuthenticated(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_STATUS_USER_IS_AUTHENTICATED");
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
    }

    /**
     * 参数错误
     *
     * @param msg
     */
    final void scheduleUserInfoInvalid(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_STATUS_USER_INFO_INVALID");
        // 参数错误需要停止服务
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
        stopAndQuitSelf();
    }

    /**
     * 定位跟踪异常
     *
     * @param msg
     */
    final void scheduleTrackerError(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_LOCATION_TRACKER_ERROR");
        // A failed tracker lookup still continues to login with the user in msg.obj.
        startLoginWithUserInfo((UserInfo) msg.obj);
    }

    /**
     * 定位跟踪完成
     *
     * @param msg
     */
    final void scheduleTrackerFinished(Message msg) {
        LogUtils.i(TAG, "AbstractNotificationService->NOTIFY_LOCATION_TRACKER_FINISHED " +
                "# user->" + ((UserInfo) msg.obj).toString());
        // This is the same token-then-login chain as doCmdLogin, entered after the tracker step.
        if (!doActionRequestLoginToken((UserInfo) msg.obj)) {
            startLoginWithUserInfo((UserInfo) msg.obj);
        }
    }

    /**
     * 网络改变收集时
     */
    final void scheduleNetworkChangeCollector() {
        LogUtils.d(TAG, "AbstractNotificationService->scheduleNetworkChangeCollector");
        // Collected network changes end in autoLogin, which checks the network and the account
        // first.
        autoLogin();
    }

    @Override
    public void restart() {
        // Drops the current connection and login, broadcasts 1092 as relogin and login success do,
        // then tries auto login with the saved account.
        LogUtils.d(TAG, "restart");
        stop();
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(1092, null, null);
        autoLogin();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void sendHandlerMessage(Message msg) {
        // Posting through the handler puts the event on the main thread first; InnerHandler then
        // queues it on the executor behind any running task.
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendHandlerMessage(int we) {
        mHandler.sendEmptyMessage(we);
    }


    @Override
    public void sendHandlerMessageDelayed(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }


    @Override
    public AbstractCoreModel getCoreMode() {
        return mCoreMode;
    }

    @Override
    public void onLoginSucceedListener(UserInfo mMy, Object obj) {
        //设置auth登录成功后的用户信息
        mNetCoreMgr.setAuth(true);
        mNetCoreMgr.setMyInfo(mMy);
        //MyInfo.mMy：当前用户的基本信息
        MyInfo.mMy = mMy;
        //保存账户信息
        MyAccountInfo.put(mMy);
        // Resetting the error count restarts relogin backoff at its shortest interval.
        CoreState.mConnectErrorTime = 0;
        LogUtils.d(TAG, "onLoginSucceedListener.mConnectErrorTime=" + CoreState.mConnectErrorTime);
        // obj is cast to Serializable for the broadcast, so it must be one, or a
        // ClassCastException is thrown here.
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(1024, (Serializable) obj, null);
        Message msg = new Message();
        msg.what = 1024;
        msg.obj = obj;
        sendHandlerMessage(msg);
    }

    @Override
    public void onLoginFailedListener(Object obj) {
        //重置auth结果
        mNetCoreMgr.setAuth(false);
        mNetCoreMgr.setMyInfo(null);
        Message msg = new Message();
        msg.what = 1025;
        msg.obj = obj;
        sendHandlerMessage(msg);
    }

    /**
     * <p/>
     * 新建一个数据包收集器（用于接收服务器的响应数据并做处理）
     *
     * @param packetFilter
     * @return
     */
    @Override
    public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
        // Returns null when there is no connection, so callers must check before waiting on the
        // collector.
        PacketCollector packetCollector = null;
        NetCoreConnection attachedConn = mNetCoreMgr.getConnection();
        if (attachedConn != null) {
            packetCollector = attachedConn.createPacketCollector(packetFilter);
        } else {
            LogUtils.d(TAG, "attachedConn is null by createPacketCollector method");
        }
        return packetCollector;
    }

    /**
     * 发送数据包
     *
     * @param p
     * @return
     */
    @Override
    public boolean sendPacket(Object p) {
        // Returns false for null, otherwise NetCoreManager's result; an object that is not a
        // Packet throws ClassCastException.
        boolean bool = false;
        if (p == null) {
            LogUtils.e(TAG, "sendPacket------packet  fo send is null");
            BugReporter.report(TAG + ".sendPacket.", "tcp", "packet  fo send is null", "发送消息超时埋点", 0);
        } else {
            bool = mNetCoreMgr.sendMessage((Packet) p);
        }
        return bool;
    }

    @Override
    public boolean isAuth() {
        return mNetCoreMgr.isAuth();
    }

    @Override
    public boolean isConnected() {
        return mNetCoreMgr.isConnected();
    }

    /**
     * 判断要登陆的用户是否为当前登录用户
     *
     * @param user
     * @return true：表示外部可以继续请求登录；false：当前正在登陆或已登录且要登录的用户就是目标用户
     */
    protected boolean resetCurrentLoginUserState(UserInfo user) {
        // Checks run in order: first the pin of the pending login, then the pin of the
        // authenticated user. Example: pending "a", request "a" posts 1123 and returns false;
        // nothing pending, logged in as "a", request "a" posts 1124 and returns false; request "b"
        // returns true and posts nothing. user.pin must not be null.
        boolean bResult = true;
        LogUtils.i(TAG, "AbstractNotificationService->resetCurrentLoginUserState()...pin:" + user.pin + "state is:" + CoreState.currentState());
        UserInfo pendingUser = mPendingUser;
        if (pendingUser != null && !TextUtils.isEmpty(pendingUser.pin) && user.pin.equals(pendingUser.pin)) {
            LogUtils.i(TAG, "正在登录的用户就是相同用户，直接返回->user=" + user.pin);
            mHandler.sendEmptyMessage(1123);
            bResult = false;
        } else {
            UserInfo myInfo = mNetCoreMgr.getMyInfo();
            if (myInfo != null && !TextUtils.isEmpty(myInfo.pin) && user.pin.equals(myInfo.pin)) {
                LogUtils.d(TAG, "此用户已登录，直接返回->user=" + user.pin);
                mHandler.sendEmptyMessage(1124);
                bResult = false;
            }
        }
        return bResult;
    }

    protected void logout() {
        // Only the pin is kept in the saved account; stop() then ends any login and connection.
        LogUtils.i(TAG, "AbstractNotificationService->logout()");
        mInitialized = false;
        MyAccountInfo.clearWithoutPin();
        //手动关闭长连接
        stop();
    }

    /**
     * 重新登录：按连接失败次数延迟发送重连消息
     */
    protected void relogin() {
        // Worked example in the background (main UI hidden and screen not on): mConnectErrorTime 3
        // gives RELOGIN_TIME_LIST[3] = 5, so 5000 ms; 12 is clamped to index 9, so 300 s. In the
        // foreground the delay is always 3000 ms. The wake lock taken here is released by the
        // later login success or error handling, or when auto login stops early.
        TelephoneUtils.acquireWakeLock(AbstractNotificationService.this);
        int time = CoreState.mConnectErrorTime;
        if (CoreState.mConnectErrorTime >= RELOGIN_TIME_LIST.length) {
            time = RELOGIN_TIME_LIST.length - 1;
        }
        //前台：Start re-login within 3 seconds
        int delayedTime = 3000;
        if (!MyInfo.mMainUiShowing && !CoreState.mWasScreenOn) {
            //后台：按失败次数取重连间隔
            delayedTime = RELOGIN_TIME_LIST[time] * 1000;
        }
        LogUtils.d(TAG, "AbstractNotificationService->relogin()"
                .concat(" # time=").concat(String.valueOf(time))
                .concat(" # delayedTime=").concat(String.valueOf(delayedTime))
                .concat("  #  mConnectErrorTime=").concat(String.valueOf(CoreState.mConnectErrorTime))
                .concat("  #  mWasScreenOn=").concat(String.valueOf(CoreState.mWasScreenOn))
                .concat("  #  MyInfo.mMainUiShowing=").concat(String.valueOf(MyInfo.mMainUiShowing))
                .concat("  #  RELOGIN_TIME_LIST.length=").concat(String.valueOf(RELOGIN_TIME_LIST.length)));
        // Removing first keeps at most one pending 1026, so repeated failures restart the timer
        // rather than stack retries.
        mHandler.removeMessages(1026);
        mHandler.sendEmptyMessageDelayed(1026, delayedTime);
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(1092, null, null);
    }

    /**
     * Empty in this class; stop() calls both cancel hooks before dropping the user.
     */
    private void cancelTaskForTrackerHost() {
    }

    /**
     * false means no tracker request started, so login goes straight to the token step.
     */
    protected boolean doActionRequestTracker(UserInfo user) {
        return false;
    }

    private void cancelTaskForGetToken() {
    }

    /**
     * true makes callers skip startLoginWithUserInfo and leave it to the token finish message,
     * handled by scheduleLoginTokenFinish.
     */
    protected boolean doActionRequestLoginToken(UserInfo user) {
        return true;
    }

    /**
     * Hook that only logs in this class.
     */
    protected void checkAlive() {
        LogUtils.d(TAG, "AbstractNotificationService->checkAlive");
    }

    ///////////////////////////守护进程==start////////////////////////////////////


    protected void startScheduler() {
    }

    /**
     * onCreate and destroy call these scheduler hooks, which are empty here.
     */
    protected void stopScheduler() {
    }

    /**
     * Only logs in this class.
     */
    @SuppressLint("NewApi")
    public void startJobScheduler() {
        LogUtils.i(TAG, "startJobScheduler");
    }

    /**
     * Sets an elapsed-realtime wakeup alarm that starts the service with command code 1025. From
     * KitKat on, setWindow fires once within a 3-minute window starting now; earlier versions
     * repeat every 3 minutes.
     */
    private void startPollingService() {
        LogUtils.i(TAG, "startPollingService");
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, NotificationService.class);
        i.putExtra("command.key", 1025);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime,
                    3 * 60 * 1000L, pi);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime,
                    3 * 60 * 1000L, pi);
        }
    }

    private void stopPollingService() {
        LogUtils.i(TAG, "stopPollingService->");
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, NotificationService.class);
        // The intent has no extras, but PendingIntent matching ignores extras, so it matches the
        // one built in startPollingService with the same target and request code 0.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pi);
    }

    //////////////////////////守护进程==end////////////////////////////////////////////////

    protected abstract AbstractCoreModel createModel();

    /**
     * Called after logout() has cleared local state and stopped the connection.
     */
    protected abstract void doActionLogout();

    /**
     * Receives msg.obj from message 1040 on the handler thread.
     */
    protected abstract void forceLogout(Object obj);

    protected abstract void doActionAfter5SecondFirstLogin();

    /**
     * Called on login success, just before message 1026 is removed.
     */
    protected abstract void removeReLoginMsg();

    /**
     * 请求登录时，登录参数设置给前台模块，进行一些必要变量的初始化
     *
     * @param user 需要登录的用户
     */
    protected abstract void onStartBefore(UserInfo user);

    /**
     * Receives the failing message code and its object after stop() has run.
     */
    protected abstract void doActionConnectOrAuthError(int what, Object obj);

    /**
     * 登录成功，做前台必要的初始化
     *
     * @param my
     */
    protected abstract void doActionAuthenticatedInitialize(Object my);

    /**
     * 收发消息的的handler
     */
    private static class InnerHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding a destroyed service alive;
         * messages that arrive after it is collected are dropped.
         */
        private WeakReference<AbstractNotificationService> ref;

        public InnerHandler(AbstractNotificationService service) {
            ref = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final AbstractNotificationService service;
            if ((service = ref.get()) == null) {
                return;
            }
            // 1040 is handled at once on the handler thread; every other code is copied and run on
            // the executor.
            if (1040 == msg.what) {
                service.scheduleFailure88(msg);
                return;
            }
            // Message.obtain(msg) copies what and obj because the original is recycled once
            // handleMessage returns, before the task runs.
            final Message msgNew = Message.obtain(msg);
            service.executeTask(new Runnable() {
                @Override
                public void run() {
                    // Codes without a case are ignored.
                    switch (msgNew.what) {
                        // SDK登录令牌获取完成消息，SDK主动登录启动
                        case Helper.NOTIFY_LOGIN_TOKEN_FINISHED:
                            service.scheduleLoginTokenFinish(msgNew);
                            break;
                        // TCP 通道建立完成
                        case ExBroadcast.NOTIFY_STATUS_CONNECTED_SUCCESSFUL:
                            service.scheduleConnectSuccess(msgNew);
                            break;
                        // 用户已经登录成功，开始处理消息同步服务
                        case ExBroadcast.NOTIFY_STATUS_LOGIN_SUCCESS:
                            service.scheduleLoginSuccess(msgNew);
                            break;
                        // 网络改变
                        case ExBroadcast.NOTIFY_STATUS_NETWORK_CHANGED:
                            service.scheduleNetChanged(msgNew);
                            break;
                        // 自动登录
                        case ExBroadcast.NOTIFY_RELOGIN:
                            service.scheduleAutoLogin(msgNew);
                            break;
                        // 登录5秒后通知一次
                        case ExBroadcast.NOTIFY_MSG_5S_INFORM_ONCE:
                            service.scheduleCome5sOnce(msgNew);
                            break;
                        // 该用户正在登录中
                        case ExBroadcast.NOTIFY_STATUS_USER_IN_THE_LOGIN:
                            service.scheduleUserInTheLogin(msgNew);
                            break;
                        // 该用户已经登录成功
                        case ExBroadcast.NOTIFY_STATUS_USER_IS_AUTHENTICATED:
                            service.scheduleUserIsAuthenticated(msgNew);
                            break;
                        // 参数错误需要重新获取该参数
                        case ExBroadcast.NOTIFY_USER_INFO_INVALID:
                            service.scheduleUserInfoInvalid(msgNew);
                            break;
                        // 定位服务异常
                        case ExBroadcast.NOTIFY_LOCATION_TRACKER_ERROR:
                            service.scheduleTrackerError(msgNew);
                            break;
                        // 定位服务完成
                        case ExBroadcast.NOTIFY_LOCATION_TRACKER_FINISHED:
                            service.scheduleTrackerFinished(msgNew);
                            break;
                        // 网络改变收集
                        case NetworkConstantEvn.AFTER_NETWORK_CHANGED:
                            service.scheduleNetworkChangeCollector();
                            break;
                        //login失败
                        case ExBroadcast.NOTIFY_STATUS_LOGIN_FAILED:
                        // All three failure codes share scheduleErrorState, which tells auth
                        // failures from connect failures by the code.
                        case ExBroadcast.NOTIFY_STATUS_LOGIN_START_FAILED:
                        case ExBroadcast.NOTIFY_STATUS_CONNECTED_FAILED:
                            service.scheduleErrorState(msgNew);
                            break;
                    }
                }
            });
        }
    }
}
