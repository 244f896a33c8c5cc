/*
 * Base activity that hooks each screen into the shared app machinery. onCreate registers it with
 * the event bus and the activity registry, installs the common root layout, optionally wraps the
 * content in a swipe-to-close pane, and registers connectivity and screen receivers; onDestroy
 * undoes these registrations. Bus events reach onEventBackgroundThread, which sorts them by
 * payload type into overridable hooks or turns them into myHandler messages. myHandler runs on the
 * main looper and owns the loading dialog and the network and input-method callbacks, so callers
 * on any thread can drive that UI through showLoading, dismissLoading, onNetOn and onNetOff. A
 * chat-error packet ends the session by finishing every registered activity and resetting account
 * state.
 */
package com.jd.lib.icssdk.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.fragment.FragmentLoading;
import com.jd.lib.icssdk.utils.JdImSdkWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jd.cdyjy.jimcore.bugreport.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.http.HttpTaskExecutor;
import jd.cdyjy.jimcore.http.entities.IepStaticPackage;
import jd.cdyjy.jimcore.http.protocol.TBoStaticPackage;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatError;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;

/**
 * 所有要用到EventBus进行TCP消息转发的Activity都要继承它
 *
 */
public abstract class BaseActivity extends FragmentActivity implements SlidingPaneLayout.PanelSlideListener {

    /**
     * Static and shared by every instance; each onCreate overwrites it with the application
     * context rather than the activity itself.
     */
    static Context mContext;
    public static final String TAG = BaseActivity.class.getName();
    /**
     * Stays false unless a subclass calls openSliding; onCreate reads it once in
     * initSlideBackClose, and the sliding layout reads it again on each touch.
     */
    private boolean canSlide = false;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that first
     * loads this class. It runs msg.obj when that is a Runnable and ignores every other message.
     */
    public static Handler UIHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof Runnable) {
                ((Runnable) msg.obj).run();
            }
        }
    };

    /**
     * onStart copies the account's aid into this object when the pins match and its own aid is
     * empty.
     */
    public UserInfo mUser = new UserInfo();
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; each activity
     * instance owns its own pair.
     */
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();
    private ScreenStatusReceiver mScreenStatusReceiver = new ScreenStatusReceiver();
    /**
     * Set as the first step of onDestroy.
     */
    public boolean isDestroyed = false;

    //loading fragment
    FragmentLoading mLoadingFragment;

    /**
     * handleMessage dispatches on these what values together with the two constants declared
     * further down, so all six must stay distinct.
     */
    public static final int HANDLER_MSG_SHOW_LOADING = 256;
    public static final int HANDLER_MSG_DISMISS_LOADING = 257;
    public static final int HANDLER_MSG_NET_OFF = 4098;
    public static final int HANDLER_MSG_NET_ON = 4097;

    /**
     * TcpDownChatErrorTask resets account state only while this is null.
     */
    Dialog mDialog;

    /**
     * Bound to the main looper, so background callers such as onEventBackgroundThread and the
     * receivers can send it messages and all fragment and view work still runs on the UI thread.
     */
    public Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "BaseActivity.handleMessage(): msg.what: " + msg.what + " ------");
            if (HANDLER_MSG_SHOW_LOADING == msg.what) {
                try {
                    // Fragment transactions on a finishing activity are skipped; any exception
                    // from the transaction is logged and swallowed so a failed dialog never
                    // crashes the screen.
                    if (BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
                        // A new fragment is created on every show and replaces the field.
                        // dismissLoading can therefore reach only the most recently shown one.
                        //为了防止已经show却再次弹出，先进行判断
                        if (mLoadingFragment != null && mLoadingFragment.isAdded()) {
                            // The state-loss variant is used so dismissing does not throw if the
                            // activity state has already been saved.
                            mLoadingFragment.dismissAllowingStateLoss();
                        }
                        mLoadingFragment = FragmentLoading.newInstance();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // The fragment is tagged with its class name inside a transaction that
                        // show commits.
                        mLoadingFragment.show(transaction, FragmentLoading.class.getName());
                    } else {
                        LogUtils.d(TAG, "BaseActivity.showLoading().runOnUiThread(), BaseActivity.this == null || BaseActivity.this.isFinishing() = true ------");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "BaseActivity.showLoading().runOnUiThread().Exception{} ------", e);
                }
            } else if (HANDLER_MSG_DISMISS_LOADING == msg.what) {
                try {
                    // The dismiss and the draft-keyboard hook both run only while the activity is
                    // not finishing.
                    if (BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
                        if (null != mLoadingFragment) {
                            mLoadingFragment.dismissAllowingStateLoss();
                        }

                        // Subclasses get this hook right after the loading dialog goes away, on
                        // the main thread.
                        showKeyBoardByDraft();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "BaseActivity.dismissLoading().runOnUiThread(), Exception: ------", e);
                }
            } else if (HANDLER_MSG_NET_OFF == msg.what || HANDLER_MSG_NET_ON == msg.what) {
                LogUtils.d(TAG, "BaseActivity.handleMessage(): >>><<< , HANDLER_MSG_NET_OFF|HANDLER_MSG_NET_ON ");
                // Both network codes go to one hook; the subclass reads msg.what to tell on from
                // off.
                netChangeMsg(msg);
            } else if (HANDLER_MSG_SHOW_NETWORK_TIPS == msg.what) {
                LogUtils.d(TAG, "BaseActivity.handleMessage(): >>><<< , HANDLER_MSG_SHOW_NETWORK_TIPS ");
                showNetworkTips(msg);
            } else if (HANDLER_MSG_INPUT_METHOD_CHANGED == msg.what) {
                LogUtils.d(TAG, "BaseActivity.handleMessage(): >>><<< , HANDLER_MSG_INPUT_METHOD_CHANGED ");
                inputMethodChanged();
            }
        }
    };

    /**
     * Runs on the main thread through myHandler; msg.what is HANDLER_MSG_NET_ON or
     * HANDLER_MSG_NET_OFF.
     */
    protected void netChangeMsg(Message msg) { }

    /**
     * 有网络连接
     */
    public void onNetOn() {
        LogUtils.d(TAG, "onNetOn() >>>");
        // Only queues the message; the subclass hook netChangeMsg runs later on the main looper.
        myHandler.sendEmptyMessage(HANDLER_MSG_NET_ON);

        // Pending bug reports are flushed on the calling thread once connectivity returns.
        BugReporter.sendPendingReports();

        LogUtils.d(TAG, "onNetOn() <<<");
    }

    /**
     * 网络无连接
     */
    public void onNetOff() {
        LogUtils.d(TAG, "onNetOff() >>>");
        myHandler.sendEmptyMessage(HANDLER_MSG_NET_OFF);
        LogUtils.d(TAG, "onNetOff() <<<");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every new activity refreshes the shared static context.
        mContext = this.getApplicationContext();

        // Only logs this class loader and its parent; any failure here is swallowed and does not
        // stop startup.
        try {
            ClassLoader loader = getClassLoader();
            if (loader != null) {
                LogUtils.e(TAG, ">>><<< loader:" + loader.toString());
                ClassLoader parentLoder = loader.getParent();
                if (parentLoder != null) {
                    LogUtils.e(TAG, ">>><<< loader:" + parentLoder.toString());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Must be paired with the unregister in onDestroy; otherwise the bus keeps delivering
        // events to a dead activity.
        EventBusUtils.register(this);

        // Adds this activity to the shared registry that currentActivity, setForeground and
        // finishAllActivity work from.
        ActivityManagerUtil.getInstance().addActivity(this);

        // Android requires window features to be requested before setContentView adds content, so
        // this line has to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The root layout provides the container and toolBar views that setContainer and
        // setToolbar inflate into.
        setContentView(R.layout.jd_ics_sdk_base_activity_root);
        // Has to run after setContentView because it moves the existing decor child into the
        // sliding pane.
        initSlideBackClose();
        try {
            // 网络状态广播接收器注册
            IntentFilter intentFilter = new IntentFilter();
            // This literal is the same action as ConnectivityManager.CONNECTIVITY_ACTION, which
            // ConnectivityReceiver checks against.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mConnectivityReceiver, intentFilter);

            // 屏幕状态广播接收器注册
            IntentFilter screenIntentFilter = new IntentFilter();
            // Screen on and off broadcasts are delivered only to receivers registered at runtime
            // like this one, not to manifest receivers.
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenStatusReceiver, screenIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates resId and attaches it to the container view; calling it again appends a second copy
     * rather than replacing the first.
     */
    protected void setContainer(int resId) {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.container);
        LayoutInflater.from(this).inflate(resId, viewGroup, true);
    }

    /**
     * Same as setContainer but targets the toolBar view of the root layout.
     */
    protected void setToolbar(int resId) {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.toolBar);
        LayoutInflater.from(this).inflate(resId, viewGroup, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG, "start() : >>> ");
        // MyAccountInfo is preferred, with the static MyInfo.mMy as the fallback. Example:
        // mUser.pin "a" with no aid, info.pin "a" with aid "x", leaves mUser.aid as "x"; a
        // different pin, or an aid already set, changes nothing.
        UserInfo info = MyAccountInfo.get();
        if (info == null) {
            LogUtils.d(TAG, "start() : >>><<< MyInfo.mMy:" + MyInfo.mMy);
            info = MyInfo.mMy;
        }
        if (mUser != null && info != null) {
            if (!TextUtils.isEmpty(info.pin) && info.pin.equals(mUser.pin)) {
                if (TextUtils.isEmpty(mUser.aid) && !TextUtils.isEmpty(info.aid)) {
                    mUser.aid = info.aid;
                    LogUtils.i(TAG, "onStart >>><<< UserInfo:" + info);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Any exception while restoring state is printed and dropped, so the activity keeps
            // running with whatever state was restored before the failure.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass saves state first; the reflective call below then clears the fragment
        // manager's saved-state flag, so later transactions such as the loading dialog are not
        // rejected as happening after state was saved.
        super.onSaveInstanceState(outState);
        //使FragmentManager中的mStateSaved保持为false
        invokeFragmentManagerNoteStateNotSaved();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground flag set here and cleared in onPause decides in hanTcpDownChatError
        // whether a dialog task is posted or activities are simply finished.
        ActivityManagerUtil.getInstance().setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManagerUtil.getInstance().setForeground(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Subclasses that show a toast through this field get it cancelled in onDestroy.
     */
    protected Toast mToast;

    @Override
    protected void onDestroy() {
        // The flag is set before anything is torn down, so code that reads it during teardown
        // already sees the activity as destroyed.
        isDestroyed = true;
        if (mToast != null) {
            mToast.cancel();
        }
        ActivityManagerUtil.getInstance().finishActivity(this);
        EventBusUtils.unRegister(this);
        try {
            // The try covers both calls, so if the first unregister throws, the screen receiver
            // stays registered.
            unregisterReceiver(mConnectivityReceiver);
            unregisterReceiver(mScreenStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops queued loading and network messages so none of them run against the destroyed
        // activity.
        myHandler.removeCallbacksAndMessages(null);
        // UIHandler is static, so this also removes Runnables queued for other live activities.
        UIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // If the superclass throws IllegalStateException while handling back, the activity
            // still closes through finish.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    /**
     * Hook for incoming packets; it is called from onEventBackgroundThread, so overrides must post
     * any UI work to the main thread.
     */
    public void onServiceReceivedPacket(BaseMessage message) {

    }

    /**
     * Hook for outgoing packets; it is called on the same thread as onEventBackgroundThread.
     */
    public void onServiceSendPacket(BaseUpMessage message) {

    }

    /**
     * Only logs the event; subclasses override it to react.
     */
    public void onEvent(IcsEventBusEntity object) {

        LogUtils.i(TAG, "BaseActivity:onEvent  >>>>>> : object: " + object);

    }

    /**
     * Receives bus events through onEventBackgroundThread, so UI work found here is routed through
     * myHandler rather than run directly.
     */
    public void onEventBackgroundThread(IcsEventBusEntity entity) {
        LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread  >>>>>> : object: " + entity);

        if (entity == null) {
            LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, null === object  <<<<<< ");
            return;
        }

        // Only the first non-null payload is handled, in the order intent, modelJsBase, packet,
        // cmd. Example: an entity carrying both an intent and a packet is handled only as an
        // intent.
        if (entity != null) {
            Object tmp = null;
            if (null != entity.intent) {
                tmp = entity.intent;
            } else if (entity.modelJsBase != null) {
                tmp = entity.modelJsBase;
            } else if (entity.packet != null) {
                tmp = entity.packet;
            } else if (!TextUtils.isEmpty(entity.cmd)) {
                tmp = entity.cmd;
            }

            if (tmp instanceof ModelJsBase) {
                LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< ModelJsBase");
                onHandleJsMsg((ModelJsBase) tmp);
            } else if (tmp instanceof Packet) {
                LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< Packet");
                // Outgoing packets are checked first; every other packet is treated as a received
                // message.
                if (tmp instanceof BaseUpMessage) {
                    LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< BaseUpMessage");
                    onServiceSendPacket((BaseUpMessage) tmp);
                } else {
                    LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< BaseMessage");
                    onServiceReceivedPacket((BaseMessage) tmp);

                    // The chat-error kick-out runs only after the subclass hook has seen the
                    // packet.
                    if (tmp instanceof TcpDownChatError) {
                        LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< TcpDownChatError");
                        hanTcpDownChatError((TcpDownChatError) tmp);
                    }
                }
            } else if (tmp instanceof Intent) {
                LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< Intent");
                Intent intent = (Intent) tmp;
                // The intent's routing key picks the branch; a timeout intent must also carry the
                // serialized packet under LOCAL_MSG_KEY.
                String key = intent.getStringExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY);
                if (!TextUtils.isEmpty(key)) {

                    if (MessageType.LOCAL_MSG_TIMEOUT_VALUE.equals(key)) {
                        LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< LOCAL_MSG_TIMEOUT_VALUE");
                        Packet packet = (Packet) intent.getSerializableExtra(MessageType.LOCAL_MSG_KEY);
                        if (packet != null) {
                            onHandleSendMsgTimeout(packet);
                        } else {
                            LogUtils.e(TAG, "BaseActivity:onEventBackgroundThread  >>><<< , LOCAL_MSG_TIMEOUT_VALUE : packet == null!! ");
                        }

                    } else if (MessageType.LOCAL_MSG_RESTART_VALUE.equals(key)) {
                        LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< LOCAL_MSG_RESTART_VALUE");
                        // The restart key becomes a main-thread call to showNetworkTips.
                        myHandler.sendEmptyMessage(HANDLER_MSG_SHOW_NETWORK_TIPS);
                    } else if (MessageType.LOCAL_MSG_INPUT_CHANGED.equals(key)) {
                        LogUtils.i(TAG, "BaseActivity:onEventBackgroundThread, >>><<< LOCAL_MSG_INPUT_CHANGED");
                        // The input-change key becomes a main-thread call to inputMethodChanged.
                        myHandler.sendEmptyMessage(HANDLER_MSG_INPUT_METHOD_CHANGED);
                    }

                } else {
                    LogUtils.e(TAG, "BaseActivity:onEventBackgroundThread, >>><<< LOCAL_MSG_EVENTBUS_KEY == null");
                }
            }
        }

    }

    /**
     * These two codes are part of myHandler's dispatch as well, and must not collide with the four
     * codes declared above.
     */
    public static final int HANDLER_MSG_SHOW_NETWORK_TIPS = 8193;
    public static final int HANDLER_MSG_INPUT_METHOD_CHANGED = 8194;

    /**
     * Runs on the main thread when a LOCAL_MSG_INPUT_CHANGED intent arrives.
     */
    protected void inputMethodChanged() { }

    /**
     * Runs on the main thread when a LOCAL_MSG_RESTART_VALUE intent arrives.
     */
    protected void showNetworkTips(Message msg) { }

    /**
     * Gets the packet whose send timed out; it runs on the bus event thread, not the main thread.
     */
    public void onHandleSendMsgTimeout(Packet packet) {

    }

    /**
     * Gets JS bridge models from the bus; it runs on the bus event thread.
     */
    public void onHandleJsMsg(ModelJsBase modelJsBase) {

    }

    /**
     * Callable from any thread because it only queues a message; a second call dismisses the
     * previous dialog before showing a new one.
     */
    public void showLoading() {
        LogUtils.d(TAG, "BaseActivity.showLoading() ------>");

        myHandler.obtainMessage();
        myHandler.sendEmptyMessage(HANDLER_MSG_SHOW_LOADING);

        LogUtils.d(TAG, "BaseActivity.showLoading() <------");
    }

    /**
     * Dismisses only the most recently shown fragment, and only if the activity is not finishing
     * when the message runs.
     */
    public void dismissLoading() {
        LogUtils.d(TAG, "BaseActivity.dismissLoading() ------>");

        myHandler.obtainMessage();
        myHandler.sendEmptyMessage(HANDLER_MSG_DISMISS_LOADING);

        LogUtils.d(TAG, "BaseActivity.dismissLoading() <------");
    }

    /**
     * Ignores broadcasts once the activity is destroyed or when it is not the registry's current
     * activity; otherwise it only logs the screen state.
     */
    protected class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkDestroyed()) {
                return;
            }

            if (ActivityManagerUtil.getInstance().currentActivity() == null) {
                return;
            } else if (!BaseActivity.this.equals(ActivityManagerUtil.getInstance().currentActivity())) {
                return;
            }

            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                LogUtils.e(TAG, "onReceive(Context context, Intent intent) >>> screen on");
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LogUtils.e(TAG, "onReceive(Context context, Intent intent) >>> screen off");
            }
        }
    }

    /**
     * Every live activity has its own receiver, so one connectivity change calls onNetOn or
     * onNetOff once per registered instance.
     */
    protected class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkDestroyed()) {
                return;
            }

            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LogUtils.e(TAG, "intent.getAction() = " + intent.getAction());
                ConnectivityManager connectionMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectionMgr.getActiveNetworkInfo();

                // The network counts as off when there is no active network or NetUtil reports it
                // unavailable; only when both checks pass is onNetOn called.
                if (info == null || !NetUtil.isNetworkAvailable()) {
                    BaseActivity.this.onNetOff();
                } else {
                    BaseActivity.this.onNetOn();
                }

            }
        }
    }

    /**
     * 是否isDestoryed
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older devices fall back to isFinishing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : isFinishing();
    }

    /**
     * Cached on the first successful lookup so later onSaveInstanceState calls skip the
     * reflection.
     */
    private Object fragmentMgr;
    private Method noteStateNotSavedMethod;

    private void invokeFragmentManagerNoteStateNotSaved() {
        // Pre-Honeycomb devices skip the reflective call entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }

            // Walks up from the runtime class until it finds one named FragmentActivity; if no
            // such ancestor exists, cls becomes null and the resulting exception is caught below.
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!"FragmentActivity".equals(cls.getSimpleName()));

            // Reads whatever object the mFragments field holds, then looks up a no-argument
            // noteStateNotSaved method anywhere in that object's class chain.
            Field fragmentMgrField = prepareField(cls, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(BaseActivity.this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks only at fields declared on clazz itself, not on its superclasses; it throws
     * NoSuchFieldException for a null class or a missing field, and makes the field accessible
     * before returning it.
     */
    private Field prepareField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException();
        }

        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } finally {
            clazz.getSuperclass();
        }
        return field;
    }

    /**
     * Tries the object's class and then each superclass, stopping before Object, and returns the
     * first match; it returns null if no class declares the method. With no parameterTypes it
     * finds the no-argument overload.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected void setShowLoadingText(final String content) {
        // If called on the main thread, runOnUiThread runs this at once, before a just-queued show
        // message has created the new fragment, so the text may land on the previous fragment or
        // be skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty text, a missing fragment, or a fragment whose text view is not yet
                // available all leave the dialog unchanged.
                if (!TextUtils.isEmpty(content) && null != mLoadingFragment) {
                    TextView tv = mLoadingFragment.getTextView();
                    if (null != tv) {
                        tv.setText(content);
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread of whichever activity was current when the error arrived.
     */
    class TcpDownChatErrorTask implements Runnable {
        TcpDownChatError error;
        Context mContext;

        TcpDownChatErrorTask(Context c, TcpDownChatError error, Activity activity) {
            mContext = c;
            this.error = error;
        }

        @Override
        public void run() {

            String title = null;

            // Each known reason code picks a string resource; any unknown code falls back to the
            // same string as a validation failure.
            switch (error.reasonCode) {
                case TcpDownChatError.MSFS_MSG_CODE_USER_NOT_EXIST:
                    title = getString(R.string.jm_kicked_code_120);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_VALIDATE_FAILED:
                    title = getString(R.string.jm_kicked_code_107);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_REPEAT_LOGIN:
                    title = getString(R.string.jm_kicked_code_108);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_NEED_LOGIN:
                    title = getString(R.string.jm_kicked_code_101);
                    break;
                case TcpDownChatError.MSFS_MSG_ERR_REPEAT_VALIDATE:
                    title = getString(R.string.jm_kicked_code_104);
                    break;
                case TcpDownChatError.MSFS_MSG_ERR_NEED_VALIDATE:// 用户状态异常
                    title = getString(R.string.jm_kicked_code_105);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_NET_ERROR:
                    title = getString(R.string.jm_kicked_net_error);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_KICKED_MANY_LOGIN:
                    title = getString(R.string.jm_kicked_many_login);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_TO_KILL_PROCESS_BY_PC:
                    title = getString(R.string.jm_kicked_kill_process_by_pc);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_TO_KILL_PROCESS_BY_OTHER_PLATFORM:
                    title = getString(R.string.jm_kicked_kill_process_by_other_platform);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_SIGN_EXPIRE:
                    title = getString(R.string.jm_kicked_session_out_of_date);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_UNREGISTED:
                    title = getString(R.string.jm_kicked_account_not_exist);
                    break;
                case TcpDownChatError.MSFS_MSG_CODE_CHANGE_SERVER:
                    title = getString(R.string.jm_kicked_change_server);
                    break;
                default:
                    title = getString(R.string.jm_kicked_code_107);
                    break;
            }
            // A non-empty server message replaces the resource text chosen above.
            if(!TextUtils.isEmpty(error.errMsg)) {
                title = error.errMsg;
            }

            // All registered activities are finished first; account state is then reset only when
            // a context was given and no dialog is held.
            ActivityManagerUtil.getInstance().finishAllActivity();
            if (null != mContext && null == mDialog) {
                try {
                    MyInfo.getInstance().reset();
                    LogUtils.e(TAG, "被踢下线 >>>>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // 踢下线事件处理
    private void hanTcpDownChatError(TcpDownChatError error) {
        // Called on the bus event thread. In the foreground the task is posted to the current
        // activity, which may not be this one; in the background all activities are finished
        // directly.
        Activity activity;
        if (ActivityManagerUtil.getInstance().isForeground()) {
            activity = ActivityManagerUtil.getInstance().currentActivity();
            if (activity != null) {
                activity.runOnUiThread(new TcpDownChatErrorTask(this, error, activity));
            }
        } else {
            ActivityManagerUtil.getInstance().finishAllActivity();
        }
        // Runs in both branches, on the calling thread, and may run before the posted task does.
        JdImSdkWrapper.quitForKickOut();
    }

    /**
     * Static, so it needs no activity instance; the listener built from the given context receives
     * the result events of the request.
     */
    public static void downLoadStaticPackage(Context context) {
        TBoStaticPackage tbsp = new TBoStaticPackage(IepStaticPackage.class);
        tbsp.setOnEventListener(new StaticPackageListener(context));
        HttpTaskExecutor.getInstance().execute(tbsp);
    }

    /**
     * 设置ipc传递所需参数
     *
     * @param object
     */
    protected Bundle setBundle(IpcTransferObject object) {
        // The object is stored under the key "mIpcTransferObject"; a null object yields an empty
        // bundle.
        LogUtils.d(TAG, "setBundle: >>> ");
        Bundle bundle = new Bundle();
        if (null != object) {
            bundle.putParcelable("mIpcTransferObject", object);
        }

        return bundle;
    }

    /**
     * Called on the main thread after dismissLoading hides the dialog.
     */
    protected void showKeyBoardByDraft() {

    }

    private void initSlideBackClose() {
        // Does nothing unless openSliding was called before this point in onCreate.
        if (canSlide) {
            SlidingPaneLayout slidingPaneLayout = new CustomSlidingPanelLayout(this);

            try {
                // mOverhangSize is private, so it is zeroed by reflection; if that fails, the pane
                // keeps its default overhang and setup continues.
                Field f_overHang = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
                f_overHang.setAccessible(true);
                f_overHang.set(slidingPaneLayout, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            slidingPaneLayout.setPanelSlideListener(this);
            slidingPaneLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
            // This empty view at index 0 is the left pane that is revealed as the content slides
            // right.
            View panelView = new View(this);
            panelView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            slidingPaneLayout.addView(panelView, 0);
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            // Assumes the content sits at index 1 of the decor's first child; if that child is
            // missing, the layout is left as it was.
            if (decor != null && decor.getChildAt(0) != null && ((ViewGroup) decor.getChildAt(0)).getChildAt(1) != null) {
                ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
                ViewGroup targetView = (ViewGroup) decorChild.getChildAt(1);
                // The moved content gets the color from getBackgroundColor, so it stays opaque
                // while it slides over the empty panel.
                targetView.setBackgroundColor(getBackgroundColor());
                decorChild.removeView(targetView);
                decorChild.addView(slidingPaneLayout, 1);
                slidingPaneLayout.addView(targetView, 1);
            }
        }
    }

    @ColorInt
    protected int getBackgroundColor() {
        return getResources().getColor(android.R.color.white);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // A fully opened pane means the swipe finished, so the activity closes.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    protected void openSliding() {
        // Must be called before super.onCreate, because initSlideBackClose reads the flag there.
        canSlide = true;
    }

    // 实现滑动返回功能
    private class CustomSlidingPanelLayout extends SlidingPaneLayout {
        // 创建滑动组件后，初始位置
        private float mInitialMotionX;
        /**
         * Raw screen coordinates recorded on ACTION_DOWN and compared against each ACTION_MOVE.
         */
        private float mInitialMotionY;

        public CustomSlidingPanelLayout(Context context) {
            this(context, null);
        }

        public CustomSlidingPanelLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CustomSlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // With sliding disabled, the layout never steals touches from its children.
            if (!canSlide)
                return false;

            boolean swipetoclose = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mInitialMotionX = event.getRawX();
                    mInitialMotionY = event.getRawY();
                    //标记触碰的位置,即滑动组件的初始位置
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // 向左滑动、y轴偏移超过50或起点不在左侧边缘100以内时不拦截
                    if (x - mInitialMotionX < 0 || Math.abs(y - mInitialMotionY) > 50 || Math.round(mInitialMotionX) > 100) {
                        return false;

                    } else if (!isOpen() && canScroll(this, false, Math.round(x - mInitialMotionX), Math.round(x), Math.round(y))) {
                        //满足触发左滑返回结束界面。
                        MotionEvent mMotionEvent = MotionEvent.obtain(event);
                        mMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onInterceptTouchEvent(mMotionEvent);
                    }

                    break;
            }

            try {
                // Any exception from the superclass is swallowed, and the result then stays false,
                // so the touch goes to the children.
                swipetoclose = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
            }

            return swipetoclose;
        }

    }

}
