/*
 * Runs the chat connection as an Android service and drives its login, re-login and tracker
 * requests. Commands arrive as intent extras in onStartCommand and run on the base class's task
 * executor; only the re-login command does real work. MyHandler is built in onCreate and queues
 * two kinds of work: a tracker request thirty minutes after creation, and re-login requests posted
 * by restart. The tracker and login-token HTTP calls return at once, and their callbacks pass
 * their results back to the base class through sendHandlerMessage. Login success, error and
 * re-login all post the same restart event on the event bus so the UI can refresh.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.JDToolkit;
import com.weltetia.jdsdk.JdSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.TGetLoginToken;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.AbstractNotificationService;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.utils.CustomUtils;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tools.BinderProxyService;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.CorePrefUtils;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;
import okhttp3.request.BaseParamRequest;
import okhttp3.request.GetRequest;

/**
 * Chat service implementation class.
 */
public class NotificationService extends AbstractNotificationService {

    /**
     * Shared log tag, also used by the static MyHandler, which has no outer instance of its own.
     */
    public static final String TAG = NotificationService.class.getSimpleName();

    /**
     * 推送失败重新登录
     */
    public static final int SEND_MSG_FAIL_RELOGIN = 2;
    /**
     * 启动tracker定时器
     */
    public static final int NOTIFY_START_TACKER = 1;

    //Handler for the delayed tracker call (thirty minutes) and re-login messages
    private MyHandler myHandler = null;

    /**
     * Built in onCreate and released in onDestroy; asBinder returns its binder, so clients that
     * bind to the service talk to this proxy.
     */
    public BinderProxyService mBinderProxyService;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class handles the intent first; the command dispatch below only adds to that.
        super.onStartCommand(intent, flags, startId);
        LogUtils.d(TAG, "onStartCommand: >>><<<");
        if (intent != null) {
            // Intents without the "command.key" extra yield -1 and are ignored, as are any
            // negative codes.
            int command = intent.getIntExtra("command.key", -1);
            if (command >= 0) {
                this.performCommand(intent, command);
            }
        }
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it unless new start intents are pending.
        return 2;
    }

    /**
     * Handles a service command on the task executor.
     *
     * @param intent  Intent carrying the command parameters
     * @param command Command code
     */
    private void performCommand(final Intent intent, final int command) {
        LogUtils.d(TAG, "performCommand: >>><<<");
        // The intent and command are captured as finals and read later on the executor, not on the
        // calling thread.
        executeTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // Every case except the re-login code only logs; the rest fall through to
                        // default and do nothing.
                        switch (command) {
                            case 2036:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_LOGIN >>><<<");
                                break;
                            case 2044:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_CANCEL_LOGIN >>><<<");
                                break;
                            case 2032:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_LOGOUT >>><<<");
                                break;
                            case 2156:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_RELOGIN >>><<<");
                                // When TcpConstant.DO_ACTION_LOGIN_TOKEN is set and this extra is
                                // missing or has an empty pin, doActionRequestLoginToken returns
                                // without sending a request.
                                UserInfo user = intent.getParcelableExtra("command.param");
                                LogUtils.d(TAG, "performCommand: >>><<< user:" + user);
                                reLoginWithUserInfo(user);
                                break;
                            case 3053:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_ALEARM_CHECK_ALIVE >>><<<");
                                break;
                            //系统广播
                            case 3056:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_SYS_ACTION_USER_PRESENT >>><<<");
                                break;
                            case 2060:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_SEND_PACKET >>><<<");
                                break;
                            case 2092:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_STOPSELF >>><<<");
                                break;
                            case 2308:
                                LogUtils.d(TAG, "performCommand:SERVICE_COMMAND_CHECK_USER_STATE >>><<<");
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }


    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        LogUtils.i(TAG, "NotificationService->onCreate() >>><<< ");

        // The context is set before super.onCreate so that the base class's setup can reach App.
        if (App.instance() == null) {
            App.setContext(this.getApplicationContext());
        }


        super.onCreate();

        // Checked again after the base class has run; if App still has no instance, the app
        // context is set and JdSdk is given the Application when reading its context throws
        // NullPointerException.
        if (App.instance() == null) {
            App.setAppContext(this.getApplicationContext());
            try {
                JdSdk.getInstance().getApplicationContext();
            } catch (NullPointerException e) {
                JdSdk.getInstance().setApplication(getApplication());
            }
        }

        // Must exist before submitTracerRun below, which posts on it, and before restart,
        // removeReLoginMsg or doTracker use it.
        myHandler = new MyHandler(this);

        mBinderProxyService = new BinderProxyService(this);

        // Schedules the first doTracker call thirty minutes from now.
        submitTracerRun();
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed. Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "NotificationService->onDestroy() >>><<< ");

        // Drops any queued tracker or re-login message so neither runs on a destroyed service.
        myHandler.removeCallbacksAndMessages(null);

        super.onDestroy();

        // Released after the base class has torn down.
        mBinderProxyService.destory();

    }

    /**
     * Creates the core model used by this service.
     */
    @Override
    protected AbstractCoreModel createModel() {
        LogUtils.d(TAG, "createModel: >>><<< ");
        // Factory the base class calls to get its core model; the result is reached here as
        // mCoreMode.
        return new CoreModelTimline(this);
    }


    @Override
    protected void forceLogout(Object obj) {
        LogUtils.i(TAG, "NotificationService->forceLogout");
        // Marks the service uninitialised and clears the stored account except its pin, then stops
        // the service.
        mInitialized = false;
        MyAccountInfo.clearWithoutPin();
        stopAndQuitSelf();
    }

    @Override
    protected void onStartBefore(UserInfo userInfo) {
        LogUtils.d(TAG, "onStartBefore() >>><<< , userInfo:" + userInfo);
        // MyInfo is only replaced when the incoming user has a non-empty pin; otherwise the
        // current values stay.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.pin)) {
            MyInfo.mMy = userInfo;
            MyInfo.loadMySetting();
            if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                // The pin is checked again after loadMySetting, and the mention rule is only
                // rebuilt, by formatting the pin into CoreCommonUtils.REGEX_CHAT_MSG_LABLE, while
                // the current user still has a pin.
                MyInfo.mRuleATME = String.format(CoreCommonUtils.REGEX_CHAT_MSG_LABLE, MyInfo.mMy.pin);
            }
        } else {
            LogUtils.d(TAG, "onStartBefore() >>><<< , userInfo or userInfo.pin==null");
        }
    }

    @Override
    protected void doActionAuthenticatedInitialize(Object obj) {
        LogUtils.d(TAG, "doActionAuthenticatedInitialize() >>><<< , obj:" + obj);

        // The start timestamp is reset before the global state is marked authenticated.
        mCoreMode.resetStartTimeStamp();
        CoreState.Authenticated();
    }

    @Override
    protected void doActionConnectOrAuthError(int what, Object obj) {
        LogUtils.d(TAG, "doActionConnectOrAuthError() >>><<< what:" + what + " , obj:" + obj);
        CoreState.AuthenticatedFailed();
    }

    @Override
    protected void doActionLogout() {
        LogUtils.d(TAG, "doActionLogout >>><<< ");

    }

    @Override
    protected void checkAlive() {
        LogUtils.d(TAG, "checkAlive >>><<< ");
    }

    @Override
    protected void doActionAfter5SecondFirstLogin() {
        LogUtils.d(TAG, "doActionAfter5SecondFirstLogin >>><<< ");

    }

    @Override
    public void onClientDied() {
        // When the bound client process dies, the chatting session in MyInfo is cleared.
        MyInfo.clearChattingSession();
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public IBinder asBinder() {
        return mBinderProxyService.binder();
    }

    /**
     * @param user User information
     */
    protected void reLoginWithUserInfo(UserInfo user) {
        // The flag picks the path: fetch a login token first, with the result coming back as
        // message 1147, or start the connection directly with the given user.
        if (TcpConstant.DO_ACTION_LOGIN_TOKEN) {
            this.doActionRequestLoginToken(user);
        } else {
            this.start(user);
        }
    }

    @Override
    public void scheduleLoginSuccess(Message obj) {
        // The base class updates its state first; the UI event follows.
        super.scheduleLoginSuccess(obj);
        //通知聊天页刷新状态
        try {
            LogUtils.d(TAG, "scheduleLoginSuccess()  >>><<< : notify UI user: " + obj);
            Intent intent = new Intent();
            // The same LOCAL_MSG_RESTART_VALUE extra is posted by scheduleErrorState and reLogin,
            // so listeners only learn that the state changed, not which way. Exceptions are caught
            // so a failed post cannot break the state handling above.
            intent.putExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY, MessageType.LOCAL_MSG_RESTART_VALUE);
            IcsEventBusEntity statusChangedEntity = new IcsEventBusEntity();
            statusChangedEntity.intent = intent;
            EventBusUtils.postEvent(statusChangedEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void scheduleErrorState(Message obj) {
        // Same notification as scheduleLoginSuccess, sent after the base class has handled the
        // error state.
        super.scheduleErrorState(obj);
        //通知聊天页刷新状态
        try {
            LogUtils.d(TAG, "scheduleErrorState()  >>><<< : notify UI user: " + obj);
            Intent intent = new Intent();
            intent.putExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY, MessageType.LOCAL_MSG_RESTART_VALUE);
            IcsEventBusEntity statusChangedEntity = new IcsEventBusEntity();
            statusChangedEntity.intent = intent;
            EventBusUtils.postEvent(statusChangedEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void restart(Object obj) {
        LogUtils.d(TAG, "restart() >>>>>> user:" + obj);
        // Rate limit on the key "SERVICE_RESTART" with a window of 1000 * 60 = 60000 ms. When the
        // filter reports a repeat, nothing is queued and only an error is logged.
        if (!CustomUtils.filterRepeatEvent("SERVICE_RESTART", 1000 * 60L)) {
            Message msg = Message.obtain();
            msg.what = SEND_MSG_FAIL_RELOGIN;
            msg.obj = obj;
            // Posted instead of calling reLogin directly, so the re-login runs on the handler's
            // thread and removeReLoginMsg can still cancel it while it waits in the queue.
            myHandler.sendMessage(msg);
        } else {
            LogUtils.e(TAG, "restart() >>><<< 过滤掉 restart(" + obj + ")事件");
        }
        LogUtils.d(TAG, "restart() <<<<<<");
    }

    @Override
    public void removeReLoginMsg() {
        LogUtils.d(TAG, "removeReLoginMsg() >>>>>> ");
        if (myHandler != null) {
            // The null check covers calls made before onCreate has built the handler.
            myHandler.removeMessages(SEND_MSG_FAIL_RELOGIN);
        }
        LogUtils.d(TAG, "removeReLoginMsg() <<<<<< ");
    }

    /**
     * Re-login method
     *
     * @param obj user obj is userInfo type object
     */
    private void reLogin(Object obj) {
        LogUtils.d(TAG, "reLogin() >>> user:" + obj);
        // A null obj skips all steps; an obj of another type makes this cast throw
        // ClassCastException.
        UserInfo userInfo = (UserInfo) obj;

        if (userInfo != null) {
            // The pending user and the cached my-info are cleared so that relogin starts without
            // state from the previous session.
            if (mPendingUser != null) {
                LogUtils.d(TAG, "reLogin()  >>><<< : mPendingUser = null ");
                mPendingUser = null;
            }
            if (mNetCoreMgr.getMyInfo() != null) {
                LogUtils.d(TAG, "reLogin()  >>><<< : gr.setMyInfo(null) ");
                mNetCoreMgr.setMyInfo(null);
            }
            // Runs the base class's re-login, then tells the UI through the same restart event
            // used on success and error.
            relogin();
            try {
                LogUtils.d(TAG, "reLogin()  >>><<< : notify UI user: " + obj);
                Intent intent = new Intent();
                intent.putExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY, MessageType.LOCAL_MSG_RESTART_VALUE);
                IcsEventBusEntity statusChangedEntity = new IcsEventBusEntity();
                statusChangedEntity.intent = intent;
                EventBusUtils.postEvent(statusChangedEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean doActionRequestTracker(UserInfo user) {
        // Final copy so the asynchronous callbacks can put the user into their messages.
        final UserInfo info = user;
        boolean called = false;
        LogUtils.d(TAG, "CoreModelTimline: doActionRequestTracker() >>> ");
        // With the feature flag off the method returns false and sends nothing.
        if (!TcpConstant.DO_ACTION_REQUEST_TRACKER) {
            LogUtils.d(TAG, "CoreModelTimline: doActionRequestTracker() <<< ,!TcpConstant.DO_ACTION_REQUEST_TRACKER");
            return called;
        }

        // only request again when the last tracker request is older than thirty minutes
        if (CorePrefUtils.checkExpired("request_tracker", 1800000)) {
            CoreState.LocationTrackNow();
        } else {
            LogUtils.d(TAG, "doActionRequestTracker: <<< HostTracePools.TTrackerGet. tracker time within thirty minutes");
            return called;
        }


        String apiRequest = null;
        try {
            // If encryption throws, apiRequest stays null and the request is still built with it.
            apiRequest = AESUtils.encrypt(info.pin, JDToolkit.getSecurityKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = HttpType.TRACKER_HOST;


        // clientVer is the app version name, then "-5.1-", then the stored "softPackageVersion",
        // or the given default when none is stored.
        BaseParamRequest get = (BaseParamRequest) Http.get().url(url).param("aesEncryptUid", apiRequest)
                .param("clientVer", TelephoneUtils.getVersionName(this) + "-5.1-" + SharedPreferencesUtil.getString("softPackageVersion", "20180305_fortoim5SDK")).param("clientType", "smart_android").build();
        ((BaseParamRequest) get.tag("locate")).call(new JsonCallBack<HashMap>() {
            @Override
            public void fail(final Exception e) {
                LogUtils.e(TAG, "doActionRequestTracker: >>><<< fail:", e);
                LogUtils.d(TAG, "doActionRequestTracker: >>><<< HostTracePools.TTrackerGet.request was failure");

                // On failure the base handler gets message 1150 with the user, and the error is
                // also sent to BugReporter.
                Message message = Message.obtain();
                message.obj = info;
                message.what = 1150;
                sendHandlerMessage(message);

                BugReporter.report(NotificationService.this, TAG + ".doActionRequestTracker", "http", e.toString(), "tracker failure", 1);

            }

            @Override
            public void success(HashMap responses) {
                LogUtils.d(TAG, "doActionRequestTracker: >>><<<  success: response:" + responses);

                final Message message = Message.obtain();
                message.obj = info;
                LogUtils.d(TAG, "doActionRequestTracker: >>><<< HostTracePools.TTrackerGet.request was success");

                // The response map is stored, then the time is written to reset the thirty-minute
                // window, and message 1151 goes to the base handler.
                HostTracePools.saveTrackerInfo(responses);

                message.what = 1151;
                //time stamp
                CorePrefUtils.rememberTimeNow("request_tracker");
                sendHandlerMessage(message);
            }
        });
        // true only means a request was sent, not that it succeeded.
        called = true;
        return called;
    }

    @Override
    public boolean doActionRequestLoginToken(UserInfo user) {
        final UserInfo info = user;
        LogUtils.d(TAG, "CoreModelTimline: doActionRequestLoginToken() >>> ");
        boolean called = false;
        if (!TcpConstant.DO_ACTION_LOGIN_TOKEN) {
            LogUtils.d(TAG, "CoreModelTimline: doActionRequestLoginToken(), do not call login token <<< ");
            return called;
        }

        // A null user or empty pin returns false with no request; the pin is lower-cased in the
        // query below.
        if (user == null || TextUtils.isEmpty(user.pin)) {
            LogUtils.d(TAG, "CoreModelTimline: doActionRequestLoginToken() <<< user == null or pin == null!!!");
            return called;
        }

        String url = "https://login-token.example/loginToken/get.do";

        ((GetRequest) ((GetRequest) ((GetRequest) ((GetRequest) Http.get().url(url)
                .param("apiVersion", "1")
                .param("deviceNumber", TelephoneUtils.getDeviceId(this))
                .param("pin", user.pin.toLowerCase())
                .param("clientType", TcpConstant.CLIENT_TYPE))
                .param("clientVersion", TelephoneUtils.getVersionName(this) + "-5.1-" + SharedPreferencesUtil.getString("softPackageVersion", "20180305_fortoim5SDK")))
                .param("productId", "smart_android"))
                .param("appId", "APP_ID_PLACEHOLDER"))

                .build()
                .tag("loginToken")
                .call(new JsonCallBack<TGetLoginToken.LoginTokenResult>() {

                    @Override
                    public void fail(final Exception e) {
                        // The failure path sends message 1147 with the user unchanged, the same
                        // code as success, so the receiver has to read the user's token fields to
                        // tell the two apart.
                        LogUtils.e(TAG, "doActionRequestLoginToken: >>><<< fail:", e);

                        final Message message = Message.obtain();
                        message.what = 1147;
                        message.obj = info;

                        sendHandlerMessage(message);

                        BugReporter.report(NotificationService.this, TAG + ".doActionRequestLoginToken", "http", e.toString(), "loginToken failure", 1);
                    }

                    @Override
                    public void success(TGetLoginToken.LoginTokenResult result) {

                        LogUtils.d(TAG, " doActionRequestLoginToken: >>><<< success: response:" + result);

                        // returnCode 1 puts the token on the user; any other code stores the code
                        // and error text instead. A null result leaves the user unchanged, and
                        // every path sends 1147.
                        if (result != null) {

                            if (1 == result.returnCode) {
                                info.loginToken = result.loginToken;
                            } else {
                                info.loginTokenCode = result.returnCode;
                                info.loginTokenErr = result.errorDescription;
                            }
                        }
                        final Message message = Message.obtain();
                        message.what = 1147;
                        message.obj = info;
                        sendHandlerMessage(message);
                    }
                });
        // Set once the request is queued; the callbacks run later.
        called = true;

        LogUtils.d(TAG, "CoreModelTimline: doActionRequestLoginToken() <<< ");

        return called;
    }

    /**
     * Requests the tracker host for the current account.
     */
    public void doTracker() {
        LogUtils.d(TAG, "CoreModelTimline: doTracker() >>> ");
        // Removes a queued scheduled run so that a direct call and the timer do not both fire.
        // Nothing here posts NOTIFY_START_TACKER again; another run needs another submitTracerRun
        // call.
        myHandler.removeMessages(NOTIFY_START_TACKER);
        // With no stored account the method returns without sending a request.
        final UserInfo info = MyAccountInfo.get();
        if (info == null) {
            return;
        }
        String apiRequest = null;
        try {
            apiRequest = AESUtils.encrypt(info.pin, JDToolkit.getSecurityKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = HttpType.TRACKER_HOST;


        BaseParamRequest get = (BaseParamRequest) Http.get().url(url).param("aesEncryptUid", apiRequest)
                .param("clientVer", TelephoneUtils.getVersionName(this) + "-5.1-" + SharedPreferencesUtil.getString("softPackageVersion", "20180305_fortoim5SDK")).param("clientType", "smart_android").build();
        ((BaseParamRequest) get.tag("locate")).call(new JsonCallBack<HashMap>() {
            @Override
            public void fail(final Exception e) {
                LogUtils.e(TAG, "doTracker: >>><<< fail:", e);
                LogUtils.d(TAG, "doTracker: >>><<< HostTracePools.TTrackerGet.request was failure");

                // The failure is reported twice: once with level 0 and once through the shorter
                // overload.
                BugReporter.report(NotificationService.this, TAG + ".doTracker", "http", e.toString(), "tracker exception 滞后埋点", 0);
                BugReporter.report(NotificationService.this, TAG + ".doTracker", "http", e.toString(), "tracker exception now!");

            }

            @Override
            public void success(HashMap responses) {
                LogUtils.d(TAG, "doTracker: >>><<<  success: response:" + responses);

                final Message message = Message.obtain();
                message.obj = info;
                LogUtils.d(TAG, "doTracker: >>><<< HostTracePools.TTrackerGet.request was success");
                // The response is stored, but the "request_tracker" timestamp is not written, so
                // doActionRequestTracker's thirty-minute window is not reset.
                HostTracePools.saveTrackerInfo(responses);
            }
        });
        LogUtils.d(TAG, "CoreModelTimline: doTracker() <<< ");
    }


    @Override
    protected void submitTracerRun() {
        // 1800000 ms is thirty minutes; doTracker runs when MyHandler receives this message.
        myHandler.sendEmptyMessageDelayed(NOTIFY_START_TACKER, 1800000L);
    }


    /**
     * Cancels pending tracker http requests.
     */
    protected void cancelTaskForTrackerHost() {
        // Cancels every request tagged "locate", which covers both doTracker and
        // doActionRequestTracker.
        Http.cancle("locate");
    }

    /**
     * Runs queued service work on the looper it was created on, which is the thread that ran
     * onCreate.
     */
    public static class MyHandler extends Handler {
        NotificationService notificationService;

        MyHandler(NotificationService service) {
            notificationService = new WeakReference<NotificationService>(service).get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.d(TAG, "handleMessage: msg.what: >>><<< :" + msg.what);
            // Dispatch goes by what: NOTIFY_START_TACKER runs doTracker, SEND_MSG_FAIL_RELOGIN
            // runs reLogin, and other values only log.
            if (msg.what == NOTIFY_START_TACKER) {
                LogUtils.d(TAG, "NOTIFY_START_TACKER >>><<<");
                notificationService.doTracker();
            } else if (msg.what == SEND_MSG_FAIL_RELOGIN) {
                LogUtils.d(TAG, "SEND_MSG_FAIL_RELOGIN >>><<<");
                // Other re-login messages still in the queue are dropped first, so a burst of
                // restart calls leads to one reLogin.
                removeMessages(SEND_MSG_FAIL_RELOGIN);
                notificationService.reLogin(msg.obj);
            }
        }
    }
}
