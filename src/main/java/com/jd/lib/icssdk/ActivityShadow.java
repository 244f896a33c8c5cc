/*
 * Turns an incoming launch intent into an instant-messaging action, then finishes itself. onStart
 * handles the first intent once, and onNewIntent handles any later ones. Both go through
 * processExtraData to handleIntent. handleIntent either serves a group-chat request directly or
 * parses the "action" JSON extra into an IpcTransferObject. handleAction then fills default
 * fields, merges several sources into one entry action, and opens a chat screen, connects, or
 * quits. Connection state lives in the shared static MyInfo.mMy, which handleAction and login read
 * and replace; login decides between reLogin and a fresh login from it.
 */
package com.jd.lib.icssdk;

import android.app.Activity;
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
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;

import org.json.JSONObject;

public class ActivityShadow extends Activity {

    public static final String TAG = "ActivityShadow";

    /**
     * Set from the "forceGoActivityNew" extra in handleIntent. When true, it takes first priority
     * in handleAction's choice of chat screen for the entry action.
     */
    private boolean forceGoActivityNew = false;

    /**
     * Set from the "forceH5" extra, not from a key matching its name. It is checked only when
     * forceGoActivityNew is false.
     */
    private boolean forceGoActivityOld = false;

    /**
     * Set from the "goToGroupChat" extra. It is used only when neither force flag is set, and it
     * sends the entry action to the group chat screen.
     */
    private boolean mToGroupSpace = false;

    /**
     * Makes onStart handle the launch intent only once, even though onStart runs again after each
     * stop and restart. Intents delivered later reach processExtraData through onNewIntent
     * instead.
     */
    private boolean mExtraDataProcessed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "onCreate(): ------>");

        LogUtils.d(TAG, "onCreate(): <------");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtils.d(TAG, "onStart(): ------>");

        // The database and service manager are created before any intent is handled, because login
        // reaches ServiceManager.getInstance() to connect.
        DbHelper.create(getApplicationContext());

        ServiceManager.create(getApplicationContext());

        if (!mExtraDataProcessed) {
            mExtraDataProcessed = true;
            processExtraData();
        }
        BugReporter.flush();

        LogUtils.d(TAG, "onStart(): <------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtils.d(TAG, "onRestart(): ------>");

        LogUtils.d(TAG, "onRestart(): <------");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.d(TAG, "onResume(): ------>");

        LogUtils.d(TAG, "onResume(): <------");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogUtils.d(TAG, "onPostResume(): ------>");
        LogUtils.d(TAG, "onPostResume(): <------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.d(TAG, "onNewIntent(): ------>");

        // The new intent must be stored first, because processExtraData reads it back through
        // getIntent(); without this it would handle the stale launch intent again.
        this.setIntent(intent);
        processExtraData();

        LogUtils.d(TAG, "onNewIntent(): <------");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogUtils.d(TAG, "onSaveInstanceState(): ------>");

        LogUtils.d(TAG, "onSaveInstanceState(): <------");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.d(TAG, "onPause(): ------>");

        LogUtils.d(TAG, "onPause(): <------");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.d(TAG, "onStop(): ------>");

        LogUtils.d(TAG, "onStop(): <------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.d(TAG, "onDestroy(): ------>");

        LogUtils.d(TAG, "onDestroy(): <------");
    }

    //process action passed in by the intent
    private void processExtraData() {
        LogUtils.d(TAG, "------ processExtraData() ------>");

        Intent intent = getIntent();
        try {
            // A missing intent is reported and the activity is finished. handleIntent also
            // tolerates null and finishes.
            if (intent == null) {
                BugReporter.report(getApplicationContext(), TAG + ".processExtraData.", "", getString(R.string.param_empty), "intent");
                finish();
            }
            handleIntent(intent);
        } catch (Exception ex) {
            LogUtils.e(TAG, "processExtraData(): ", ex);
        }

        LogUtils.d(TAG, "<------ processExtraData() ------");
    }

    private void handleIntent(Intent intent) {
        LogUtils.d(TAG, "handleIntent() ------>");
        // Stays true on every path except the one that opens the login screen, where the login
        // callback finishes the activity after handling the action.
        boolean needFinish = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            LogUtils.d(TAG, "bundle:" + bundle);
            if (bundle != null) {
                // Group-chat requests skip the action routing below. Their "action" extra is used
                // only to pick up a pin and connect with it.
                if (bundle.containsKey("from") && bundle.getString("from").equals("groupChat")) {//来自群聊的请求
                    String groupId = bundle.getString("groupId");
                    String source = bundle.getString("source");
                    LogUtils.d(TAG, "bundle: to pick up action");
                    if (bundle.containsKey("action")) {
                        String actionStr = bundle.getString("action");
                        LogUtils.d(TAG, "bundle: has action");
                        try {
                            // An empty or unparseable action is only logged here, so a bad action
                            // never stops the group space from opening.
                            if (!TextUtils.isEmpty(actionStr)) {
                                JSONObject json = new JSONObject(actionStr);
                                IpcTransferObject object = GsonFactory.getInstance().formJson(json.toString(), IpcTransferObject.class);
                                if (object != null && object.pin != null) {
                                    LogUtils.d(TAG, "bundle: to build connect");
                                    login(object.pin);//帮忙建链接
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.d(TAG, "bundle: action error:" + e.getMessage());
                        }

                    }
                    // The group space is opened with just groupId and source, whether or not a pin
                    // was found.
                    Bundle bundleSource = new Bundle();
                    bundleSource.putString("groupId", groupId);
                    bundleSource.putString("source", source);
                    UIHelper.startActivityGroupSpace(this, bundleSource);
                } else {
                    String transferJsonObject = bundle.getString("action");
                    LogUtils.e(TAG, "handleIntent(), >>><<< transferJsonObject: " + transferJsonObject);

                    // These flags are read on each intent handled, so a later intent without them
                    // resets them to false.
                    forceGoActivityNew = bundle.getBoolean("forceGoActivityNew", false);
                    forceGoActivityOld = bundle.getBoolean("forceH5", false);
                    mToGroupSpace = bundle.getBoolean("goToGroupChat", false);

                    JSONObject json = null;
                    try {
                        // A missing action string is reported and ends the activity at once,
                        // without falling through to the final finish.
                        if (TextUtils.isEmpty(transferJsonObject)) {
                            BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "transferJsonObject");
                            finish();
                            return;
                        }
                        json = new JSONObject(transferJsonObject);
                    } catch (Exception ex) {
                        LogUtils.e(TAG, "handleIntent: ", ex);
                        BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", ex.toString(), getString(R.string.param_empty));
                    }

                    // If the JSON failed to parse above, json is null here; the resulting
                    // exception is caught and body stays null.
                    String body = null;
                    try {
                        body = json.getString("body");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "handleIntent: ", e);
                    }
                    // A body given as a JSON string is replaced by the parsed object so Gson can
                    // map it to the body type. For example, {"body":"{\"entry\":\"x\"}"} becomes
                    // {"body":{"entry":"x"}}. A body that does not parse is left as a string.
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(body);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "handleIntent: ", e);
                        }
                        if (obj != null) {
                            try {
                                json.put("body", obj);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "handleIntent: ", e);
                            }
                        }
                    }

                    // This catches the case where parsing the action failed earlier and json was
                    // never assigned.
                    if (json == null || TextUtils.isEmpty(json.toString())) {
                        BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "json");
                        finish();
                        return;
                    }

                    final IpcTransferObject object = GsonFactory.getInstance().formJson(json.toString(), IpcTransferObject.class);

                    if (null == object) {
                        BugReporter.report(getApplicationContext(), TAG + ".handleIntent.", "", getString(R.string.param_empty), "object");
                        finish();
                        return;
                    }

                    // A non-empty skillId overrides groupId. For example, skillId "12" with
                    // groupId "34" leaves both fields as "12".
                    if (null != object.body && !TextUtils.isEmpty(object.body.skillId)) {
                        object.body.groupId = object.body.skillId;
                    }

                    // With no logged-in user, the login screen is shown first, and the action runs
                    // in the callback with the logged-in user's pin. A logout action is never held
                    // back for login.
                    if (AuraGlobalSetting.isInAuraEnvironment(this)) { // Aura环境下还没有登录时先弹出登录页
                        if (!"com.jd.start.jd.im.dd.logout".equals(object.from) && //不是同步退出的动作
                                !LoginUserBase.hasLogin()) {
                            ILogin iLogin = new ILogin() {
                                @Override
                                public void onSuccess(String aTag) {
                                    // The tag must match the one passed to startLoginActivity
                                    // below; results carrying any other tag are ignored and leave
                                    // the activity open.
                                    if ("activityshadow_handleintent".equals(aTag)) {
                                        object.pin = LoginUserBase.getUserPin();

                                        handleAction(object);
                                        finish();
                                    }
                                }
                            };
                            Bundle loginExtras = new Bundle();
                            DeepLinkLoginHelper.startLoginActivity(this, loginExtras, iLogin, "activityshadow_handleintent");
                            needFinish = false;
                        } else {
                            handleAction(object);
                        }
                    } else {
                        handleAction(object);
                    }
                }
            }
        }
        // The activity only routes intents, so it closes once the action has been dispatched.
        if (needFinish) {
            finish();
        }
        LogUtils.d(TAG, " <------ handleIntent() ");
    }

    /**
     * Fills missing body fields from the action's source, lowercases the pin, and dispatches on
     * object.from. The global action connects only; the entry action connects and opens a chat
     * screen; the logout action quits the SDK. It mutates the passed object, which is then
     * parcelled into the chat screen's bundle. An empty from does nothing beyond the null-body
     * default.
     */
    final void handleAction(final IpcTransferObject object) {
        LogUtils.d(TAG, "handleAction() ------>, object:" + object);

        // Every branch below writes into body, so a null body is replaced with an empty entry
        // first.
        if (null == object.body) {
            object.body = new IpcTransferObject.UnifiedEntry();
        }
        if (!TextUtils.isEmpty(object.from)) {
            // These defaults fill only empty fields, so values sent by the caller are kept.
            if ("com.jd.start.dd.customer.service.mgr".equals(object.from)) {
                //此处赋值默认为jd
                if (TextUtils.isEmpty(object.body.venderId)) {
                    object.body.venderId = "1";
                }
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_jd";
                }
            } else if ("com.jd.start.dd.productask".equals(object.from)) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_item";
                }
            } else if ("com.jd.start.dd.m.productask".equals(object.from)) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_jd";
                }
            } else if ("com.jd.start.dd.shopask".equals(object.from)) {
                if (TextUtils.isEmpty(object.body.entry)) {
                    object.body.entry = "sdk_shop";
                }
            } else if ("com.jd.start.dd.orderask".equals(object.from)) {
                // Only customer_type 0 gets the "1" vender default. For example, type 0 with empty
                // fields gets entry "sdk_order" and venderId "1", while type 2 gets entry
                // "sdk_order_pop" and its venderId stays as it was.
                if (0 == object.customer_type) {
                    if (TextUtils.isEmpty(object.body.entry)) {
                        object.body.entry = "sdk_order";
                    }
                    if (TextUtils.isEmpty(object.body.venderId)) {
                        object.body.venderId = "1";
                    }
                } else {
                    if (TextUtils.isEmpty(object.body.entry)) {
                        object.body.entry = "sdk_order_pop";
                    }
                }
            } else if ("com.jd.start.dd.privateorderask".equals(object.from)) {
            }

            // 将这些入口合并成同一个入口
            if ("com.jd.start.dd.customer.service.mgr".equals(object.from) ||
                    "com.jd.start.dd.productask".equals(object.from) ||
                    "com.jd.start.dd.m.productask".equals(object.from) ||
                    "com.jd.start.dd.shopask".equals(object.from) ||
                    "com.jd.start.dd.orderask".equals(object.from) ||
                    "com.jd.start.dd.privateorderask".equals(object.from)) {

                // Rewriting from after the defaults lets all six sources share the single
                // entry-action branch below. The defaults above still depend on the original
                // value.
                object.from = "com.jd.start.dd.entryask";
            }

            String pin = object.pin;
            if (!TextUtils.isEmpty(pin)) {
                // The pin is lowercased before login compares it with MyInfo.mMy.pin, so "AbC" and
                // "abc" count as the same user.
                pin = object.pin.toLowerCase();
                object.pin = pin;
            } else {
                LogUtils.e(TAG, "handleAction: pin is null!!");
            }
            LogUtils.d(TAG, "handleAction: current pin:" + pin);

            if (MyInfo.mMy != null) {
                LogUtils.d(TAG, "handleAction: current global MyInfo.mMy pin:" + MyInfo.mMy.pin);
            } else {
                LogUtils.d(TAG, "handleAction: current global MyInfo.mMy is null !!");
                // The placeholder holds a pin but no aid. login therefore treats it as not logged
                // in, clears the account info and starts a fresh login.
                MyInfo.mMy = new UserInfo();
                MyInfo.mMy.pin = pin;
                LogUtils.d(TAG, "handleAction: mMy pin is null!!");
            }

            if ("com.jd.start.dd.globalask".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_GLOBAL_ASK ------");

                // 建立连接
                login(pin);
            } else if ("com.jd.start.dd.entryask".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_ENTRY_ASK ------");
                try {
                    if (object.body != null) {
                        // An entry left empty by the defaults above, such as one from the
                        // private-order source, falls back to "sdk_recent".
                        if (TextUtils.isEmpty(object.body.entry)) {
                            object.body.entry = "sdk_recent";
                        }
                    }

                    // The connection is requested before the chat screen opens. The screen is
                    // picked in priority order: new screen, then the forceH5 screen, then group
                    // chat, then the default showChat.
                    login(pin);
                    if (forceGoActivityNew) {
                        UIHelper.startActivityChattingNew(this, setBundle(object));
                    } else if (forceGoActivityOld) {
                        UIHelper.startActivityChatting(this, setBundle(object));
                    } else if (mToGroupSpace) {
                        UIHelper.startGroupChat(this, setBundle(object), false);
                    } else {
                        UIHelper.showChat(this, setBundle(object));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.toString());
                }
            } else if ("com.jd.start.jd.im.dd.logout".equals(object.from)) {
                LogUtils.d(TAG, "------ ACTION_BROADCAST_START_LOGOUT ------");
                try {
                    // Quitting is guarded so a failure is only logged and the activity still
                    // finishes.
                    JdImSdkWrapper.quit();
                } catch (Exception ex) {
                    LogUtils.e(TAG, ": ------ ACTION_BROADCAST_START_LOGOUT ------ >>><<<:", ex);
                }
            }
        }

        LogUtils.d(TAG, " <------ handleAction()");
    }

    /**
     * The whole transfer object is passed as one parcelable under "mIpcTransferObject". A null
     * object yields an empty bundle.
     */
    private Bundle setBundle(IpcTransferObject object) {
        LogUtils.d(TAG, "setBundle: >>> ");
        Bundle bundle = new Bundle();
        if (object != null) {
            bundle.putParcelable("mIpcTransferObject", object);
        }
        return bundle;
    }

    /**
     * Connects the message core for pin, or reuses the current session. An empty pin returns
     * before anything else, including the message service start. If the pin matches the stored
     * user and both aid and pin are set, only reLogin is called, and only when the core state is
     * not 6. Every other case clears the account info, replaces MyInfo.mMy with a user holding
     * just this pin, and starts a fresh login with an empty second argument.
     */
    private void login(String pin) {
        if (TextUtils.isEmpty(pin)) {
            LogUtils.d(TAG, "login---- pin is null");
            return;
        }
        if (MyInfo.mMy != null) {
            if (!TextUtils.isEmpty(MyInfo.mMy.aid) && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                if (pin.equals(MyInfo.mMy.pin)) {
                    // Reconnects with the stored aid rather than starting a new login, which keeps
                    // the existing session for the same user.
                    int coreState = BinderProxyClient.proxyUpdateCoreState();
                    LogUtils.d(TAG, "ACTION_BROADCAST_GLOBAL_ASK >>><<< coreState:" + coreState);
                    if (coreState != 6) {
                        ServiceManager.getInstance().reLogin(MyInfo.mMy.pin, MyInfo.mMy.aid);
                    }
                } else {
                    // A failure while clearing is only printed, so switching users still goes
                    // ahead.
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

        // Reached on every non-empty pin, including the same-user case where no relogin was
        // needed.
        MessageReceiverService.startMsgService(this);
    }
}
