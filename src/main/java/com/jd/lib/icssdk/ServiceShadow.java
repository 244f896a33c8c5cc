/*
 * Receives command intents whose "action" extra holds a JSON string, turns the nested "body" and
 * "msgCenterParam" strings into real JSON objects, maps the result onto an IpcTransferObject with
 * Gson, and dispatches on its "from" value. Control runs from the static starters through
 * onHandleIntent, processExtraData and handleIntent into handleAction, which opens chat screens,
 * sends message-center requests or quits the IM SDK. Chat and message-center paths call login
 * first, which keeps the global MyInfo.mMy user in step with the requested pin. Two
 * SharedPreferences timestamps are shared state: one drops repeated "req_chat" requests, the other
 * limits how often a request is reported.
 */
package com.jd.lib.icssdk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.core.MessageReceiverService;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.JdImSdkWrapper;
import com.weltetia.common.auraSetting.AuraGlobalSetting;
import com.weltetia.common.deeplinkhelper.DeepLinkLoginHelper;
import com.weltetia.common.login.ILogin;
import com.weltetia.common.login.LoginUserBase;

import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;

import org.json.JSONObject;

/**
 * As an IntentService, queued intents are handled one at a time on a single worker thread, so
 * nothing in this class runs on the main thread.
 */
public class ServiceShadow extends IntentService {
    private static final String TAG = ServiceShadow.class.getSimpleName();

    /**
     * The name given to super becomes the name of the worker thread.
     */
    public ServiceShadow() {
        super("ServiceShadow");
        LogUtils.i(TAG, "ServiceShadow() >>>");
    }

    /**
     * Builds an implicit intent by action and limits it to one package, so only a service in that
     * package that declares the action can receive it. Setting this class's loader on the extras
     * lets Parcelable extras be unmarshalled with the classes this code can see.
     */
    public static void startActionFoo(Context context, Bundle bundle) {
        LogUtils.i(TAG, "startActionFoo() >>>");
        Intent intent = new Intent();
        intent.setAction("com.jd.lib.icssdk.ServiceShadow.action.cmd");
        intent.setPackage("com.weltetia.app.mall");
        intent.putExtras(bundle);
        ClassLoader classLoader = ServiceShadow.class.getClassLoader();
        if (null != classLoader) {
            intent.setExtrasClassLoader(classLoader);
        }
        context.startService(intent);
    }

    /**
     * Unlike startActionFoo, this targets the component by package and class name and sets no
     * action, so delivery does not depend on an intent filter.
     */
    public static void startActionBaz(Context context, Bundle bundle) {
        LogUtils.i(TAG, "startActionBaz() >>>");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.weltetia.app.mall", "com.jd.lib.icssdk.ServiceShadow"));
        intent.putExtras(bundle);
        ClassLoader classLoader = ServiceShadow.class.getClassLoader();
        if (null != classLoader) {
            intent.setExtrasClassLoader(classLoader);
        }
        context.startService(intent);
    }

    /**
     * DbHelper and ServiceManager are created before any processing because later steps use
     * ServiceManager.getInstance() and the chat list reads local data. BugReporter.flush runs even
     * for a null intent, so queued reports are sent after each intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i(TAG, "onHandleIntent() >>>, intent:" + intent);
        if (null != intent) {
            DbHelper.create(getApplicationContext());
            ServiceManager.create(getApplicationContext());
            processExtraData(intent);
        }
        BugReporter.flush();
    }

    /**
     * Catch-all wrapper: any exception thrown by handleIntent is logged here and goes no further,
     * so one bad intent cannot stop the worker.
     */
    private void processExtraData(final Intent intent) {
        LogUtils.d(TAG, "------ processExtraData() ------>");
        try {
            if (null == intent) {
                BugReporter.report(getApplicationContext(), TAG + ".processExtraData.", "", getString(R.string.param_empty), "intent");
                return;
            }

            handleIntent(intent);
        } catch (final Exception e) {
            LogUtils.e(TAG, "processExtraData(): ", e);
        }
        LogUtils.d(TAG, "<------ processExtraData() ------");
    }

    /**
     * Steps: read the "action" string, parse it, re-parse the string-valued "body" and
     * "msgCenterParam" in place, deserialize, then debounce, gate on login, dispatch and report.
     * For example, {"from":"a","body":"{\"skillId\":\"7\"}"} becomes
     * {"from":"a","body":{"skillId":"7"}} before Gson sees it.
     */
    private void handleIntent(Intent intent) {
        LogUtils.d(TAG, "handleIntent() ------>");
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String transferJsonObject = bundle.getString("action");
                LogUtils.e(TAG, "handleIntent(), >>><<< transferJsonObject: " + transferJsonObject);
                JSONObject json = null;
                try {
                    // A missing or empty "action" string is reported and ends handling.
                    if (!TextUtils.isEmpty(transferJsonObject)) {
                        json = new JSONObject(transferJsonObject);
                    } else {
                        BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "transferJsonObject");
                        return;
                    }
                } catch (Exception e2) {
                    LogUtils.e(TAG, "handleIntent: ", e2);
                    BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", e2.toString(), getString(R.string.param_empty));
                }

                String bodyString = null;
                try {
                    // If "body" is missing, the exception is only logged and bodyString stays
                    // null, so the reshaping below is skipped and the raw JSON is used as is.
                    bodyString = json.getString("body");
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleIntent: ", e);
                }

                if (!TextUtils.isEmpty(bodyString)) {
                    JSONObject bodyObject = null;
                    try {
                        bodyObject = new JSONObject(bodyString);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "handleIntent: ", e);
                    }

                    if (null != bodyObject) {
                        try {
                            // Replacing the string with the parsed object lets Gson fill
                            // object.body field by field instead of failing on a string where an
                            // object is expected.
                            json.put("body", bodyObject);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "handleIntent: ", e);
                        }
                        try {
                            // bodyObject is the same instance now stored in json, so writing the
                            // parsed msgCenterParam into it also updates json.
                            String msgCenterParamStrig = bodyObject.getString("msgCenterParam");
                            if (!TextUtils.isEmpty(msgCenterParamStrig)) {
                                JSONObject msgCenterParamObject = new JSONObject(msgCenterParamStrig);
                                bodyObject.put("msgCenterParam", msgCenterParamObject);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "handleIntent: ", e);
                        }
                    }
                }

                if (null != json && !TextUtils.isEmpty(json.toString())) {
                    IpcTransferObject object = GsonFactory.getInstance().formJson(json.toString(), IpcTransferObject.class);
                    if (null != object) {
                        //使用skillId作为groupId
                        if (null != object.body && !TextUtils.isEmpty(object.body.skillId)) {
                            // Any groupId sent in the body is overwritten; for example, skillId
                            // "12" gives groupId "12".
                            object.body.groupId = object.body.skillId;
                        }
                        boolean result = false;
                        // Only "req_chat" commands are debounced: a repeat within three seconds of
                        // the last handled one returns here, before login or dispatch.
                        if (null != object.body && null != object.body.msgCenterParam) {
                            try {
                                if ("req_chat".equals(object.body.msgCenterParam.cmd)) {
                                    //处理重复拉起逻辑
                                    result = filterStartActivityChattingEvent();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (result) {
                            return;
                        }

                        //处理登录
                        boolean isInAuraEnvironment = AuraGlobalSetting.isInAuraEnvironment(this);
                        if (isInAuraEnvironment) {
                            //服务号退出登录时无需判断是否登录
                            if (!"com.jd.start.jd.im.dd.logout".equals(object.from) && !LoginUserBase.hasLogin()) {
                                DeepLinkLoginHelper.startLoginActivity(this, new Bundle(), new ILogin() {
                                    @Override
                                    public void onSuccess(String flag) {
                                        // The flag must equal the tag passed to
                                        // startLoginActivity. The pin of the newly logged-in user
                                        // replaces whatever pin the request carried.
                                        if ("serviceshadow_handleintent".equals(flag)) {
                                            object.pin = LoginUserBase.getUserPin();
                                            handleAction(object);
                                            startIcssdkPv(object, transferJsonObject);
                                        }
                                    }
                                }, "serviceshadow_handleintent");
                            } else {
                                handleAction(object);
                                startIcssdkPv(object, transferJsonObject);
                            }
                        } else {
                            // Outside the Aura environment, no login check is made and the request
                            // is dispatched at once.
                            handleAction(object);
                            startIcssdkPv(object, transferJsonObject);
                        }

                    } else {
                        BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "object");
                        return;
                    }
                } else {
                    BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "json");
                    return;
                }

            }

        }
        LogUtils.d(TAG, " <------ handleIntent() ");
    }

    /**
     * Fills in entry and venderId defaults from the original source, merges six sources into
     * "com.jd.start.dd.entryask", lowercases the pin, and then branches on the resulting "from".
     * If "from" is empty, nothing beyond the body default happens.
     */
    final void handleAction(IpcTransferObject object) {
        LogUtils.d(TAG, "handleAction() ------>, object:" + object);
        if (null == object.body) {
            // Guarantees a body, so the field writes below never act on null.
            object.body = new IpcTransferObject.UnifiedEntry();
        }
        if (!TextUtils.isEmpty(object.from)) {
            //按来源设置entry与venderId
            if (object.from.equals("com.jd.start.dd.customer.service.mgr")) {
                object.body.venderId = "1";
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_jd";
                }
            } else if (object.from.equals("com.jd.start.dd.productask")) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_item";
                }
            } else if (object.from.equals("com.jd.start.dd.m.productask")) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_jd";
                }
            } else if (object.from.equals("com.jd.start.dd.shopask")) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_shop";
                }
            } else if (object.from.equals("com.jd.start.dd.orderask")) {
                if (object.customer_type == 0) {
                    if (TextUtils.isEmpty(object.body.entry)) {
                        object.body.entry = "sdk_order";
                    }
                    object.body.venderId = "1";
                } else {
                    if (TextUtils.isEmpty(object.body.entry)) {
                        object.body.entry = "sdk_order_pop";
                    }
                }
            } else {
                object.from.equals("com.jd.start.dd.privateorderask");
            }

            //所有入口统一处理
            if (object.from.equals("com.jd.start.dd.customer.service.mgr")
                    || object.from.equals("com.jd.start.dd.productask")
                    || object.from.equals("com.jd.start.dd.m.productask")
                    || object.from.equals("com.jd.start.dd.shopask")
                    || object.from.equals("com.jd.start.dd.orderask")
                    || object.from.equals("com.jd.start.dd.privateorderask")) {
                object.from = "com.jd.start.dd.entryask";
            }

            String pin = object.pin;
            if (!TextUtils.isEmpty(pin)) {
                // Lowercasing makes "AbC" and "abc" the same user, both when seeding MyInfo.mMy
                // and when login compares pins.
                pin = object.pin.toLowerCase();
                object.pin = pin;
            } else {
                LogUtils.d(TAG, "handleAction: pin is null!!");
            }
            LogUtils.d(TAG, "handleAction: current pin:" + pin);

            if (MyInfo.mMy != null) {
                LogUtils.d(TAG, "handleAction: current global MyInfo.mMy pin:" + MyInfo.mMy.pin);
            } else {
                LogUtils.d(TAG, "handleAction: current global MyInfo.mMy is null !!");
                // With no global user yet, one is seeded with this pin, which may be empty when
                // the request carried none.
                MyInfo.mMy = new UserInfo();
                MyInfo.mMy.pin = pin;
                LogUtils.d(TAG, "handleAction: mMy pin is null!!");
            }

            // Message-center requests: msgCenterParam.cmd selects the operation, and a body
            // without msgCenterParam falls through to loading the chat list.
            if ("com.jd.start.dd.globalask".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_GLOBAL_ASK ------");
                if (null != object.body && null != object.body.msgCenterParam) {
                    LogUtils.d(TAG, "------ ACTION_BROADCAST_GLOBAL_ASK ------cmd ：" + object.body.msgCenterParam.cmd);
                    try {
                        //与消息中心处理，请求指定对话
                        if ("req_chat".equals(object.body.msgCenterParam.cmd)) {

                            // Login runs before the chat screen opens so that the connection for
                            // this pin is being set up.
                            login(pin);

                            // The chat target comes from msgCenterParam, and entry is forced to
                            // "sdk_recent" whatever the source set. A msgType of "1" opens a group
                            // chat; any other value opens a single chat.
                            object.body.pid = object.body.msgCenterParam.pid;
                            object.body.venderId = object.body.msgCenterParam.venderId;
                            object.body.entry = "sdk_recent";
                            if (TextUtils.equals(object.body.msgCenterParam.msgType, "1")) {
                                UIHelper.startGroupChat(this, setBundle(object), true);
                            } else {
                                UIHelper.showChatFromService(this, setBundle(object));
                            }
                        }
                        //与消息中心处理，请求聊天列表
                        else if ("req_session_log".equals(object.body.msgCenterParam.cmd)) {
                            try {
                                // The local chat list is handled first. A failure there is
                                // reported but does not stop the login and server request that
                                // follow.
                                MessageCenterConvertUtils.handleLocalChatList(pin);
                            } catch (Exception e1) {
                                LogUtils.d(TAG, "ACTION_BROADCAST_GLOBAL_ASK >>><<< handleLocalChatList:" + e1.toString());
                                BugReporter.reportForPin(getApplicationContext(), pin, TAG + ".ACTION_BROADCAST_GLOBAL_ASK.", "", e1.toString(), "handleLocalChatList");
                            }
                            login(pin);
                            //请求消息中心列表数据
                            MessageCenterReq.requestSmartSessionLog();
                        }
                        //与消息中心处理，更新列表项
                        else if ("req_update_item".equals(object.body.msgCenterParam.cmd)) {
                            object.body.venderId = object.body.msgCenterParam.venderId;
                            MessageCenterReq.updateChatListItem(object.body.venderId);
                        } else if ("req_auth_status".equals(object.body.msgCenterParam.cmd)) {
                            MessageCenterReq.requestAuthStatus();
                        }
                        //与消息中心处理，删除当前某一项
                        else if ("req_delete_item".equals(object.body.msgCenterParam.cmd)) {
                            // A msgType of "1" deletes a group entry by groupId; any other value
                            // deletes by the venderId copied from msgCenterParam.
                            if (null != object.body.msgCenterParam.msgType &&
                                    TextUtils.equals(object.body.msgCenterParam.msgType, "1")) {
                                //删除群聊
                                MessageCenterReq.reqDeleteGroupItem(object.body.msgCenterParam.groupId);
                            } else {
                                object.body.venderId = object.body.msgCenterParam.venderId;
                                MessageCenterReq.reqDeleteItem(object.body.venderId);
                            }
                        }
                        //与消息中心处理，删除全部
                        else if ("req_delete_all".equals(object.body.msgCenterParam.cmd)) {
                            MessageCenterReq.reqClearAllChat();
                        }
                        //与消息中心处理，前台打开
                        else if ("req_foreground_switch".equals(object.body.msgCenterParam.cmd)) {
                            // Switching to the foreground logs in first, while switching to the
                            // background only clears the flag without touching login.
                            login(pin);
                            MessageCenterReq.setForeground(true);
                        }
                        //与消息中心处理，后台打开
                        else if ("req_background_switch".equals(object.body.msgCenterParam.cmd)) {
                            MessageCenterReq.setForeground(false);
                        } else if ("req_setting".equals(object.body.msgCenterParam.cmd)) {
                            UIHelper.showSetting(this, null);
                        } else if ("req_clear_all_unread".equals(object.body.msgCenterParam.cmd)) {
                            MessageCenterReq.reqClearAllUnread();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "ACTION_BROADCAST_GLOBAL_ASK >>><<< handleCmd:" + e.toString());
                    }
                } else {
                    LogUtils.d(TAG, "------ ACTION_BROADCAST_GLOBAL_ASK ------cmd is null");
                    try {
                        LogUtils.d("devtag", "handleAction: FirstIn");
                        // Without a command, this does the same as "req_session_log": load the
                        // local list, log in, then request the server list.
                        MessageCenterConvertUtils.handleLocalChatList(pin);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "ACTION_BROADCAST_GLOBAL_ASK >>><<< handleLocalChatList:" + e.toString());
                        BugReporter.reportForPin(getApplicationContext(), pin, TAG + ".ACTION_BROADCAST_GLOBAL_ASK.", "", e.toString(), "handleLocalChatList");
                    }

                    login(pin);
                    MessageCenterReq.requestSmartSessionLog();
                }
            } else if ("com.jd.start.dd.entryask".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_ENTRY_ASK ------");
                try {
                    // A source-supplied entry is kept, and only an empty one defaults to
                    // "sdk_recent".
                    if (null != object.body && TextUtils.isEmpty(object.body.entry)) {
                        object.body.entry = "sdk_recent";
                    }

                    login(pin);
                    UIHelper.showChat(this, setBundle(object));
                } catch (Exception e) {
                    LogUtils.e(TAG, e.toString());
                }
            } else if ("com.jd.start.jd.im.dd.logout".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_START_LOGOUT ------");
                try {
                    // Failures while quitting are only logged. Login was not required to reach
                    // this branch.
                    JdImSdkWrapper.quit();
                } catch (Exception e) {
                    LogUtils.e(TAG, ": ------ ACTION_BROADCAST_START_LOGOUT ------ >>><<<:", e);
                }
            }
        }
        LogUtils.d(TAG, " <------ handleAction()");
    }

    /**
     * Wraps the object as a Parcelable under "mIpcTransferObject" for the screens UIHelper starts.
     * A null object yields an empty bundle.
     */
    private Bundle setBundle(IpcTransferObject object) {
        LogUtils.d(TAG, "setBundle: >>> ");
        Bundle bundle = new Bundle();
        if (null != object) {
            bundle.putParcelable("mIpcTransferObject", object);
        }
        return bundle;
    }

    /**
     * Returns true to drop an event. The first call, or any call with no stored time, stores now
     * and returns false. Otherwise, if the gap from the stored time is under 3000 ms, it returns
     * true without updating the stored time. For example, with a stored time of 10,000, now 12,500
     * is dropped, while now 13,200 is handled and stored. Math.abs also drops events when the
     * clock has moved back by less than three seconds. Any exception yields false, so the event is
     * handled.
     */
    private boolean filterStartActivityChattingEvent() {
        boolean result = false;
        try {
            long timeEntry = SharedPreferencesUtil.getLong("repeat-entry", 0);
            if (timeEntry <= 0) {
                LogUtils.e(TAG, "filterStartActivityChattingEvent(): >>><<<: first entry event, handle it!!!");
                SharedPreferencesUtil.putLong("repeat-entry", System.currentTimeMillis());
            } else {
                long timeNow = System.currentTimeMillis();
                if (Math.abs(timeNow - timeEntry) < 3000L) {
                    LogUtils.e(TAG, "filterStartActivityChattingEvent(): >>><<<: repeat event, ignore it!!!");
                    result = true;
                } else {
                    LogUtils.e(TAG, "filterStartActivityChattingEvent(): >>><<<: entry event, handle it!!!");
                    SharedPreferencesUtil.putLong("repeat-entry", timeNow);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "filterStartActivityChattingEvent(): >>><<<:", e);
        }
        return result;
    }

    /**
     * Reports the raw request JSON with the pin at most once per 600,000 ms, which is ten minutes.
     * The very first call only stores the time and does not report. For example, with a stored
     * time T, a call at T+5 minutes is skipped, and one at T+11 minutes reports and stores its own
     * time.
     */
    final void startIcssdkPv(IpcTransferObject object, String transferJsonObject) {
        try {
            long timeEntry = SharedPreferencesUtil.getLong("icssdk-pv-entry", 0);
            if (timeEntry <= 0) {
                LogUtils.e(TAG, "startIcssdkPv(): >>><<<: first entry event, handle it!!!");
                SharedPreferencesUtil.putLong("icssdk-pv-entry", System.currentTimeMillis());
            } else {
                long timeNow = System.currentTimeMillis();
                if (Math.abs(timeNow - timeEntry) < 600000L) {
                    LogUtils.e(TAG, "startIcssdkPv(): >>><<<: repeat event, ignore it!!!");
                } else {
                    LogUtils.e(TAG, "startIcssdkPv(): >>><<<: entry event, handle it!!!");
                    SharedPreferencesUtil.putLong("icssdk-pv-entry", timeNow);
                    BugReporter.reportForPin(getApplicationContext(), object.pin, TAG + ".handleIntent.", "", getString(R.string.param) + transferJsonObject, "bundle");
                }
            }
        } catch (final Exception e) {
            LogUtils.e(TAG, "startIcssdkPv(): >>><<<:", e);
        }
    }

    private void login(String pin) {
        // An empty pin returns before anything else, so the message receiver service is not
        // started either.
        if (TextUtils.isEmpty(pin)) {
            LogUtils.d(TAG, "login---- pin is null");
            return;
        }
        if (MyInfo.mMy != null) {
            // A global user missing aid or pin is treated as unusable: stored account data is
            // cleared, and a fresh login starts with only the pin.
            if (TextUtils.isEmpty(MyInfo.mMy.aid)
                    || TextUtils.isEmpty(MyInfo.mMy.pin)) {
                try {
                    MyAccountInfo.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyInfo.mMy = new UserInfo();
                MyInfo.mMy.pin = pin;
                LogUtils.d(TAG, "handleAction: mMy is new: " + MyInfo.mMy.pin);
                ServiceManager.getInstance().login(pin, "");
            } else if (pin.equals(MyInfo.mMy.pin)) {
                int coreState = BinderProxyClient.proxyUpdateCoreState();
                LogUtils.d(TAG, "ACTION_BROADCAST_GLOBAL_ASK >>><<< coreState:" + coreState);
                // For the same user, any core state other than 6 triggers a relogin with the
                // stored pin and aid, and no new account is created.
                if (coreState != 6) {
                    ServiceManager.getInstance().reLogin(MyInfo.mMy.pin, MyInfo.mMy.aid);
                }
            } else {
                // Switching to a different pin clears the old account data before the new global
                // user is built, so nothing from the previous user is reused.
                try {
                    MyAccountInfo.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MyInfo.mMy = new UserInfo();
                MyInfo.mMy.pin = pin;
                LogUtils.d(TAG, "handleAction: mMy is new: " + MyInfo.mMy.pin);
                ServiceManager.getInstance().login(pin, "");
            }
        } else {
            LogUtils.d(TAG, "handleAction: mMy is new !!");
            try {
                MyAccountInfo.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyInfo.mMy = new UserInfo();
            MyInfo.mMy.pin = pin;
            ServiceManager.getInstance().login(pin, "");
        }
        // Reached for every non-empty pin, whichever login branch ran, so the message receiver
        // service is started after each login attempt.
        MessageReceiverService.startMsgService(this);
    }
}
