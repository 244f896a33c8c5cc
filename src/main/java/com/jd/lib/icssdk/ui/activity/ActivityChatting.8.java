package com.jd.lib.icssdk.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.fragment.FragmentChatBottom;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.ui.adapter.AssociateInputAdapter;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentAssociateBottomWindow;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;

public class ActivityChatting extends BaseActivity implements View.OnClickListener {
    AssociateInputAdapter mAssociateInputAdapter;
    public FragmentChatBottom mFragmentChatBottom;
    private TcpDownGetChatInfo mGetChatInfo;
    boolean mIsInitData;
    public String mJimiAvatar;
    public String mJimiName;
    public String mJimiSource;
    public MyHandler mMyHandler;
    public String mSessionFirst;
    public String mSessionType;
    public String mShop;
    public String mUserClass;
    public String mUserType;
    public String mVenderAppId;
    public String mVenderAvatar;
    public String mVenderId;
    public String mVenderLabel;
    public String mVenderName;
    public String mVenderShop;
    public int mVenderType;
    public String mWaiterAvatar;
    public String mWaiterName;
    public String mWaiterServed;
    public String mWaiterStar;
    public int usableHeightPrevious;

    private HashMap<String, String> mOldChatInfo = new HashMap<String, String>();

    private HashMap<String, String> mNewChatInfo = new HashMap<String, String>();

    public String mShopedVenderId = "";

    boolean mIsOnPageFinished = false;

    /**
     * Volatile because the switch is written by toogleAssociateSwitch and read when the bottom
     * window opens.
     */
    public volatile boolean isAssociateInputOpen = true;

    public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<AssociateInputEntity.PromptList>();

    /**
     * Callers that already hold a session: always forcedTrigger and sendContent, so an answer for
     * another vender can be dropped, and sayHello picks the greeting over the pending content.
     */
    final void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType,
                                  boolean replaceChatinfo, boolean sayHello) {
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, replaceChatinfo, sayHello, true, true);
    }

    final void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType, boolean replaceChatinfo) {
        // Same as above but never greets: sendContent is false, so a logged-in, loaded page always
        // goes to sendContent().
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, replaceChatinfo, false, true, false);
    }

    private void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType) {
        // Neither forced nor sending: the vender-mismatch check is skipped, so the response is
        // always applied.
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, false, false, false, false);
    }

    // 处理get_chat_info应答，更新当前会话的商家、机器人、客服等信息
    private void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType,
                                     boolean replaceChatinfo, boolean sayHello, boolean forcedTrigger, boolean sendContent) {
        LogUtils.d("ActivityChatting", "init_get_chat_info() >>>,replaceSessionType:" + replaceSessionType +
                ", replaceChatinfo:" + replaceChatinfo + ", sayHello:" + sayHello + ", packet:" + tcpDownGetChatInfo);
        // Posted through myHandler, so this is allowed from the socket thread that delivers the
        // packet.
        dismissLoading();
        if (tcpDownGetChatInfo != null) {
            mGetChatInfo = tcpDownGetChatInfo;
            if (mGetChatInfo != null) {
                if (mGetChatInfo.body != null) {
                    // Queued before the vender check, so even a response dropped just below still
                    // triggers message 17 a second later.
                    mMyHandler.sendEmptyMessageDelayed(17, 1000L);
                    if (forcedTrigger == true) {
                        if (null != mGetChatInfo.body.cache) {
                            //判断Activity是否存在,activity存在的情况下,直接判断mVenderId是否相同即可
                            if (replaceChatinfo == false && !TextUtils.isEmpty(mVenderId) //不替换
                                    && null != ActivityManagerUtil.getInstance().currentActivity()
                                    && !ActivityManagerUtil.getInstance().currentActivity().equals(this)) {

                                if (!mGetChatInfo.body.cache.vender.id.equals(mVenderId)) {
                                    // 如果响应过来的venderid 和 已有venderid 不一致 则丢弃掉
                                    LogUtils.e("ActivityChatting", "init_get_chat_info venderId different");
                                    return;
                                }
                            }
                        }
                    }

                    // Only reported; processing goes on with the empty session type.
                    if (TextUtils.isEmpty(mGetChatInfo.body.sessionType)) {
                        BugReporter.reportPacketError(getApplicationContext(), "ActivityChatting.init_get_chat_info.",
                                "get_chat_info", MessageFactory.toJson(tcpDownGetChatInfo),
                                "sessionType is null");
                    }
                    // Without replaceSessionType the earlier mSessionType stays, and that earlier
                    // value decides the session table update and the empty check below.
                    if (replaceSessionType == true) {
                        mSessionType = mGetChatInfo.body.sessionType;
                    }
                    mUserType = mGetChatInfo.body.userType;
                    mNewChatInfo.put("userType", mUserType);
                    mUserClass = mGetChatInfo.body.userClass;
                    mNewChatInfo.put("userClass", mUserClass);
                    mSessionFirst = mGetChatInfo.body.sessionFirst;
                    if (mGetChatInfo.body.cache != null) {
                        if (mGetChatInfo.body.cache.vender != null) {
                            mVenderId = mGetChatInfo.body.cache.vender.id;
                            // The bottom fragment is only set up once a non-empty vender id is
                            // known.
                            if (!TextUtils.isEmpty(mVenderId) && mFragmentChatBottom != null) {
                                mFragmentChatBottom.initData(mUser.pin, mVenderId);
                            }
                            mVenderName = mGetChatInfo.body.cache.vender.name;
                            mVenderAppId = mGetChatInfo.body.cache.vender.appId;
                            mVenderAvatar = mGetChatInfo.body.cache.vender.avatar;
                            mVenderShop = mGetChatInfo.body.cache.vender.mshop;
                            mVenderType = mGetChatInfo.body.cache.vender.type;
                            mVenderLabel = mGetChatInfo.body.cache.vender.label;
                            mShop = mGetChatInfo.body.cache.vender.mshop;
                            mShopedVenderId = mGetChatInfo.body.cache.vender.shopedVenderId;
                            // Touches views, so it runs inline on the main thread. Otherwise it is
                            // posted and runs after the rest of this method.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                dealShopEntranceVisible();
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dealShopEntranceVisible();
                                    }
                                });
                            }
                            mNewChatInfo.put("venderId", mVenderId);
                            mNewChatInfo.put("appId", mVenderAppId);
                            // Only reached when a vender is present, so without one the old map is
                            // not merged in. The source is added after the merge.
                            mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mOldChatInfo, mNewChatInfo);
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.vender");
                        }
                        if (mGetChatInfo.body.cache.jimi != null) {
                            mJimiAvatar = mGetChatInfo.body.cache.jimi.avatar;
                            mJimiName = mGetChatInfo.body.cache.jimi.name;
                            mJimiSource = mGetChatInfo.body.cache.jimi.source;
                            mNewChatInfo.put("source", mJimiSource);
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.jimi");
                        }
                        if (mGetChatInfo.body.cache.waiter != null) {
                            mWaiterAvatar = mGetChatInfo.body.cache.waiter.avatar;
                            mWaiterName = mGetChatInfo.body.cache.waiter.name;
                            mWaiterStar = mGetChatInfo.body.cache.waiter.star;
                            mWaiterServed = mGetChatInfo.body.cache.waiter.served;
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.waiter");
                        }
                        //更新全新会话数据到会话表
                        if (!TextUtils.isEmpty(mSessionType)) {
                            try {
                                if (mSessionType.equals(EnumSessionType.CHAT.value())) {
                                    DaoMsgList.updateSessionType(mUser.pin, mVenderId, EnumSessionType.CHAT.value());
                                } else {
                                    DaoMsgList.updateSessionType(mUser.pin, mVenderId, EnumSessionType.JIMI.value());
                                }
                            } catch (Throwable e) {
                                LogUtils.e("ActivityChatting", "init_get_chat_info: >>><<< exception:", e);
                            }
                        }
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            initTitleBarData();
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    initTitleBarData();
                                }
                            });
                        }
                        globalParam();//置全局变量
                        // Message 9 is scheduled on every response until mIsInitData is set
                        // elsewhere.
                        if (!mIsInitData) {
                            mMyHandler.sendEmptyMessageDelayed(9, 100L);
                        }
                        LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<mUser.aid:" + mUser.aid);

                        // Nothing is sent before an aid exists. If the page has not finished
                        // loading, message 19 tries again in 100 ms.
                        if (!TextUtils.isEmpty(mUser.aid)) {
                            if (mIsOnPageFinished) {
                                if (sendContent) {
                                    // sayHello() runs only when both sendContent and sayHello are
                                    // true; every other combination sends the content.
                                    if (sayHello) {
                                        sayHello();
                                    } else {
                                        sendContent();
                                    }
                                } else {
                                    sendContent();
                                }
                            } else {
                                mMyHandler.sendEmptyMessageDelayed(19, 100L);
                            }
                        }
                    } else {
                        LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache");
                        // With no cache but vender and session already known from before, the
                        // response is kept, and the check below passes as well.
                        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                            reloadChatInfo();
                            BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                    "mVenderId is null or mSessionType is null", "", 0);
                            return;
                        }
                    }
                    if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                        reloadChatInfo();
                        BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                "mVenderId is null or mSessionType is null", "", 0);
                        return;
                    }
                } else {
                    LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body");
                    if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                        reloadChatInfo();
                        BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                "mVenderId is null or mSessionType is null", "", 0);
                        return;
                    }
                }
            } else {
                LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo");
                if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                    reloadChatInfo();
                    BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                            "mVenderId is null or mSessionType is null", "", 0);
                    return;
                }
            }
            LogUtils.d("ActivityChatting", "init_get_chat_info() <<<");
        }
    }

    @Override
    public void netChangeMsg(Message msg) {
        LogUtils.d("ActivityChatting", "netChangeMsg: >>>  msg:" + msg);
        if (msg == null) {
            return;
        }
        // Per the log text, 4098 is network off and 4097 is network on. Going on hides the banner
        // and asks for the auth state via message 3.
        if (4098 == msg.what) {
            LogUtils.d("ActivityChatting", "netChangeMsg: >>><<< HANDLER_MSG_NET_OFF , MSG_REQUEST_AUTH_STATUS ");
            showNetWorkStatues();
            hideConnectStatus();
            hideConnectLoading();
        } else if (4097 == msg.what) {
            LogUtils.d("ActivityChatting", "netChangeMsg: >>><<< HANDLER_MSG_NET_ON start to login, MSG_REQUEST_AUTH_STATUS ");
            hideNetWorkStatues();
            mMyHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void inputMethodChanged() {
        LogUtils.d("ActivityChatting", "inputMethodChanged: >>><<<");
        // ADJUST_RESIZE makes the window shrink for the keyboard, which
        // possiblyResizeChildOfContent measures; ALWAYS_HIDDEN keeps the keyboard from opening by
        // itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void reLogin() {
        LogUtils.d("ActivityChatting", "reLogin() >>>");
        // Core state 6 with both pin and aid present means nothing needs to be done.
        if (BinderProxyClient.proxyUpdateCoreState() == 6 && mUser != null && !TextUtils.isEmpty(mUser.pin) && !TextUtils.isEmpty(mUser.aid)) {
            LogUtils.d("ActivityChatting", "reLogin() >>><<<, pin, aid not null!!");
        } else {
            if (TextUtils.isEmpty(mUser.pin)) {
                // The aid is copied along with the pin and may itself be empty, which leads to a
                // full login below.
                if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                    mUser.pin = MyInfo.mMy.pin;
                    mUser.aid = MyInfo.mMy.aid;
                } else {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< user = null");
                }
            }
            if (!TextUtils.isEmpty(mUser.pin)) {
                if (!TextUtils.isEmpty(mUser.aid)) {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< aid != null, reLogin");
                    ServiceManager.getInstance().reLogin(mUser.pin, mUser.aid);
                } else {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< aid == null, login");
                    // No aid: a fresh login with an empty second argument instead of reLogin.
                    ServiceManager.getInstance().login(mUser.pin, "");
                }
                // Auth state is checked again 500 ms later. With no pin at all, nothing is
                // retried.
                mMyHandler.sendEmptyMessageDelayed(3, 500L);
            }
        }
    }

    @Override
    public void showNetworkTips(Message msg) {
        LogUtils.i("ActivityChatting", "showNetworkTips() >>>>>>");
        // The message is ignored. The auth check is only asked for while a network is available.
        if (NetUtil.isNetworkAvailable()) {
            mMyHandler.sendEmptyMessage(3);
        }
    }

    public void onClickMta(Context context, String elementId, String paramId) {
        JDMtaUtils.onClickWithPageId(context, elementId, null, paramId, "DongdongChat_Main");
    }

    public void getAssociateInputMsg(final String content) {
        // Empty input clears the prompts at once. With no vender id nothing is requested and the
        // old prompts stay.
        if (TextUtils.isEmpty(content)) {
            refreshAssociateChattingContainer(null, "");
            return;
        } else {
            if (TextUtils.isEmpty(mVenderId)) {
                return;
            }
        }

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("getInputPrompt");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        // 2000 ms so the prompt list keeps up with typing.
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("venderId", mVenderId);
        httpSetting.putJsonParam("content", content);
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "getInputPrompt request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                List<AssociateInputEntity.PromptList> promptList = null;
                try {
                    JSONObject json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                    if (json != null && json.getIntValue("code") == 0) {
                        promptList = JSON.parseArray(json.getString("promptList"), AssociateInputEntity.PromptList.class);
                    }
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "getInputPrompt parse exception:", e);
                }
                // A parse failure, a non-zero code or an empty list all clear the prompts, the
                // same as onError.
                if (null != promptList && promptList.size() > 0) {
                    refreshAssociateChattingContainer(promptList, content);
                } else {
                    refreshAssociateChattingContainer(null, content);
                }
            }

            @Override
            public void onError(HttpError error) {
                refreshAssociateChattingContainer(null, content);
                LogUtils.i("ActivityChatting", "getInputPrompt error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * May be called from network callbacks. The exposure event is sent on the calling thread for
     * every call, clears included.
     */
    public void refreshAssociateChattingContainer(final List<AssociateInputEntity.PromptList> promptList, String content) {
        JDMtaUtils.sendCommonData(this, "DongdongChat_InputFloatingExpo", content, "", "咚咚会话主页", mVenderId, "", "", "DongdongChat_Main");

        // The adapter reads this list, so it is only cleared and refilled on the UI thread, just
        // before notifying.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("ActivityChatting",
                        "refreshAssociateChattingContainer() >>> update mAssociateInputEntityList:" + mAssociateInputEntityList);
                mAssociateInputEntityList.clear();
                if (null != promptList && promptList.size() > 0) {
                    mAssociateInputEntityList.addAll(promptList);
                }
                mAssociateInputAdapter.notifyDataSetChanged();
                LogUtils.i("ActivityChatting",
                        "refreshAssociateChattingContainer() <<< update mAssociateInputEntityList size:" + mAssociateInputEntityList.size());
            }
        });
    }

    /**
     * Acts only when the visible height changes. usableHeightPrevious starts at 0, so the first
     * call always acts.
     */
    final void possiblyResizeChildOfContent(View currentView) {
        Rect r = new Rect();
        currentView.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightPrevious != usableHeightNow) {
            int rootViewHeight = currentView.getRootView().getHeight();
            // A hidden part of at most a third of the root counts as keyboard closed and clears
            // the prompts. Root 1920, visible 1800: 120 <= 640, cleared. Visible 1000: 920 > 640,
            // kept.
            if (rootViewHeight - usableHeightNow <= rootViewHeight / 3) {
                mAssociateInputEntityList.clear();
                mAssociateInputAdapter.notifyDataSetChanged();
            }
            currentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    public void showBottomDialog(int viewId) {
        // Only view id 19 opens a window, and it shows the current switch state.
        if (viewId == 19) {
            FragmentAssociateBottomWindow fragmentAssociateBottomWindow = FragmentAssociateBottomWindow.getInstance();
            fragmentAssociateBottomWindow.showBottomWindow(isAssociateInputOpen);
            fragmentAssociateBottomWindow.show(getFragmentManager(), "");
        }
    }

    /**
     * Local state and the per-pin preference change first and stay changed even if the server call
     * fails.
     */
    public void toogleAssociateSwitch(final boolean isOpen) {
        isAssociateInputOpen = isOpen;
        // Key is the pin followed by "associateInputState", the same key initAssociateInputState
        // writes.
        SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", isOpen);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("updateInputPromptSwitch");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        // "1" means on, "0" means off.
        httpSetting.putJsonParam("type", isOpen ? "1" : "0");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch done, open:" + isOpen);
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * The server answer overwrites the per-pin preference but not isAssociateInputOpen.
     */
    public void initAssociateInputState() {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("queryInputPromptSwitch");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "queryInputPromptSwitch request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JSONObject json = null;
                try {
                    json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "queryInputPromptSwitch parse exception:", e);
                }
                // Any other switchOn than 1 is stored as off. A parse failure or non-zero code
                // also stores off. onError leaves the preference unchanged.
                if (json != null && json.getIntValue("code") == 0) {
                    int switchOn = json.getIntValue("switchOn");
                    SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", switchOn == 1);
                    LogUtils.i("ActivityChatting", "onSuc, switchOn:" + switchOn);
                } else {
                    SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", false);
                }
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "queryInputPromptSwitch error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * 查询咚咚应用的功能开关配置，完成后再查询联想输入开关
     */
    public void getDDAppSwitchConfig() {

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("ddAppSwitchConfig");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("type", "0");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "ddAppSwitchConfig request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
                    JSONObject json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                    if (json != null && json.getIntValue("code") == 0) {
                        String functionName = json.getString("functionName");
                        LogUtils.i("ActivityChatting", "set funcname = " + functionName);
                        // The server's function name is the preference key itself; any non-zero
                        // switchOn counts as on.
                        if (!TextUtils.isEmpty(functionName)) {
                            SharedPreferencesUtil.putBoolean(functionName, json.getIntValue("switchOn") != 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "ddAppSwitchConfig parse exception:", e);
                }

                // Runs even when the response failed to parse.
                initAssociateInputState();
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "ddAppSwitchConfig error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);

    }

    @Override
    public void showLoading() {
        // Deferred through myHandler, so it can be called from any thread, and a show and a later
        // dismiss run in the order they were called.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityChatting.super.showLoading();
            }
        });
    }

    @Override
    public void dismissLoading() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityChatting.super.dismissLoading();
            }
        });
    }

}
