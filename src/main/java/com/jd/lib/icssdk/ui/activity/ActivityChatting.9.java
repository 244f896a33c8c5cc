package com.jd.lib.icssdk.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.fragment.FragmentChatBottom;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;
import java.lang.ref.WeakReference;

import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;

public class ActivityChatting extends BaseActivity implements View.OnClickListener {
    // 消息的Handler处理
    public MyHandler mMyHandler;
    public FragmentChatBottom mFragmentChatBottom;
    public JSCallback mJSCallback = null;
    /**
     * 该聊天窗口的当前会话用户ID
     */
    public String mVenderId;
    /**
     * 该聊天窗口的当前会话VenderAppId
     */
    public String mVenderAppId;
    /**
     * 当前会话类型
     */
    public String mSessionType;
    private boolean mIsGetChatInfoByAuth;
    // 是否初始化数据
    boolean mIsInitData;
    // 首屏所用的最后uuid标志
    String mLastUUidToLocal;
    // 是否通过mobile-gateway方式（即get_chat_info）获取聊天窗口的信息：false是通过http方式获取
    boolean mIsHttpMobileGatewa = false;
    boolean mIsOnPageFinished = false;

    public static class MyHandler extends Handler {

        ActivityChatting mActivityChatting;

        MyHandler(ActivityChatting activityChatting) {
            // mActivityChatting is never cleared here, so every branch dereferences it without a
            // null check.
            mActivityChatting = (ActivityChatting) new WeakReference(activityChatting).get();
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 3) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS >>><<<");
                // Pending copies of 3 are dropped first, so a burst of posts runs the state check
                // once.
                removeMessages(3);
                int status = BinderProxyClient.proxyUpdateCoreState();
                // 核心状态 6 表示已连接
                if (status == 6) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideTvReload();
                        mActivityChatting.setConnectStatusBackGround(R.color.jd_ics_sdk_BBE9C0);
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.conneted));
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_ok);
                        mActivityChatting.hideConnectLoading();
                    }
                    LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsOnPageFinished:>>><<<" + mActivityChatting.mIsOnPageFinished);
                    LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsHttpMobileGatewa:>>><<<" + mActivityChatting.mIsHttpMobileGatewa);
                    // When the page has not finished, nothing is requested and
                    // mIsGetChatInfoByAuth stays false, so a later 3 after onPageFinished still
                    // fetches the chat info.
                    if (mActivityChatting.mIsOnPageFinished) {
                        // Chat info is fetched at most once per activity: the flag is set before
                        // the request, so later connected states only post 17 after one second to
                        // hide the status bar.
                        if (!mActivityChatting.mIsGetChatInfoByAuth) {
                            mActivityChatting.mIsGetChatInfoByAuth = true;
                            // mIsHttpMobileGatewa false takes the HTTP path; true uses
                            // requestChatInfo.
                            if (!mActivityChatting.mIsHttpMobileGatewa) {
                                mActivityChatting.requestChatInfoHttp(true, false);
                            } else {
                                mActivityChatting.requestChatInfo();
                            }
                        } else {
                            sendEmptyMessageDelayed(17, 1000);
                        }
                    } else {
                        LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsOnPageFinished:>>><<<" + mActivityChatting.mIsOnPageFinished);
                    }

                } else {
                    LogUtils.d("ActivityChatting", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS ");
                    LogUtils.i("ActivityChatting", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS, coreState: " + status);
                    // States 1 and 2 are handled alike: the status bar is hidden and only the
                    // loading indicator shows.
                    if (status == 1) {
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        mActivityChatting.showConnectLoading();
                    } else if (status == 2) {
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        mActivityChatting.showConnectLoading();
                    } else if (status == 3 || status == 4 || status == 5) {
                        // 3、4 为服务器错误，5 为鉴权错误
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                        mActivityChatting.hideConnectLoading();
                        mActivityChatting.showConnectStatus();
                        if (status == 3 || status == 4) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));
                        } else if (status == 5) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                        }
                        mActivityChatting.showTvReload(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BinderProxyClient.reLogin();
                                mActivityChatting.showConnectStatus();
                                mActivityChatting.showConnectLoading();
                                // Each click queues its own 18 check after 30 seconds. The 18
                                // branch does not remove pending copies, so several clicks give
                                // several checks.
                                sendEmptyMessageDelayed(18, 30 * 1000);
                            }
                        });
                    }
                }

            } else if (msg.what == 16) {
                // Code 16 dismisses the loading view and reloads the chat info before the report
                // is built, so the report does not delay the UI.
                LogUtils.d("ActivityChatting", "msg.what == MSG_GET_CHATINFO_TIMEOUT >>><<<");
                removeMessages(16);
                mActivityChatting.dismissLoading();
                mActivityChatting.reloadChatInfo();

                // The report body looks like "{pin:p1,aid:a1,CoreState:2}". If mUser is null, the
                // exception fires before anything is appended and the body becomes
                // "{pin:CoreState:2}".
                StringBuilder sb = new StringBuilder();
                int status = BinderProxyClient.proxyUpdateCoreState();
                sb.append("{");
                sb.append("pin:");
                try {
                    sb.append(mActivityChatting.mUser.pin)
                            .append(",")
                            .append("aid:")
                            .append(mActivityChatting.mUser.aid)
                            .append(",");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb
                        .append("CoreState:")
                        .append(status)
                        .append("}");
                // An empty JSON from msg.obj falls back to the fixed timeout text, the same body
                // used when msg.obj is null.
                if (msg.obj != null) {
                    String errorMsg = MessageFactory.toJson(msg.obj);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###" + errorMsg, "get_chat_info timeout 10s");
                    } else {
                        BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###get_chat_info timeout 10s", "get_chat_info timeout 10s");
                    }
                } else {
                    BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###get_chat_info timeout 10s", "get_chat_info timeout 10s");
                }
            } else if (9 == msg.what) {
                // The smiley map is initialised before initData loads the first page of 20
                // messages.
                LogUtils.d("ActivityChatting", "msg.what == MSG_INIT_DATA >>><<<");
                removeMessages(9);
                mActivityChatting.initSmileyMap();
                mActivityChatting.initData(20);
            } else if (msg.what == 2) {
                // Codes 2, 4, 7, 5 and 6 are only logged and have no other effect.
                LogUtils.d("ActivityChatting", "msg.what == MSG_STOP_AUTH_PROGRESSBAR >>><<<");
            } else if (msg.what == 4) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_STOP_LOADING >>><<<");
            } else if (msg.what == 7) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_SEND_TIMEOUT_WHAT >>><<<");
            } else if (msg.what == 5) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_COUNT_GET_UNREDAD >>><<<");
            } else if (msg.what == 6) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_GET_FORM >>><<<");
            } else if (msg.what == 8) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_SMART_QUERY_WHAT >>><<<");
                removeMessages(8);
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    String lastUUidToLocal = bundle.getString("lastUUidToLocal");
                    String lastUUidToServer = bundle.getString("lastUUidToServer");
                    // Bundle returns 0 for a missing long or int key, so an absent pageSize
                    // reaches the queries as 0.
                    long lastuuidServertimestamp = bundle.getLong("lastTimestamp");
                    int pageSize = bundle.getInt("pageSize");

                    // With core state 6 the page is asked from the server. Otherwise it is built
                    // from the local database and handed to the page through mJSCallback, which
                    // must be set by then.
                    if (BinderProxyClient.proxyUpdateCoreState() == 6) {
                        mActivityChatting.requestSmartQuery(lastUUidToLocal, lastUUidToServer, lastuuidServertimestamp, pageSize);

                    } else {
                        // An empty lastUUidToLocal means the first page: the newest pageSize
                        // messages for this vender. Otherwise the page is taken relative to the
                        // stored timestamp of that UUID.
                        if (TextUtils.isEmpty(lastUUidToLocal)) {
                            ModelSdkBase modelSdkBase = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, pageSize));
                            String json = GsonFactory.getInstance().toJson(modelSdkBase);
                            // 调用js方法
                            mActivityChatting.mJSCallback.actionCallback(json);
                            // 计算lastUUidToLocal
                            Msg msgTo = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, pageSize);
                            // mLastUUidToLocal keeps its previous value when no message is found,
                            // so a later page query starts from the old anchor.
                            if (msgTo != null) {
                                mActivityChatting.mLastUUidToLocal = msgTo.UUID; // 聊天记录的最后一条消息
                            }
                        } else {
                            long datetime = DaoMsg.finddateTimeByUUID(mActivityChatting.mUser.pin, lastUUidToLocal);

                            ModelSdkBase modelSdkBase = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, datetime, pageSize));
                            String json = GsonFactory.getInstance().toJson(modelSdkBase);
                            // 调用js方法
                            mActivityChatting.mJSCallback.actionCallback(json);
                            // 计算lastUUidToLocal
                            Msg msgTo = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, datetime, pageSize);
                            if (msgTo != null) {
                                mActivityChatting.mLastUUidToLocal = msgTo.UUID; // 聊天记录的最后一条消息
                            }
                        }
                    }
                } else {
                    LogUtils.d("ActivityChatting", "msg.what == MSG_SMART_QUERY_WHAT >>><<<bunlde is null");
                }
            } else if (18 == msg.what) {
                // Status 18 only updates the status bar after a reload attempt. Unlike 3, it never
                // requests chat info.
                LogUtils.d("ActivityChatting", "msg.what == MSG_RELOAD_TIMEOUT_WHAT >>><<<");
                int status = BinderProxyClient.proxyUpdateCoreState();
                LogUtils.i("ActivityChatting", "handleMessage: >>><<<  MSG_RELOAD_TIMEOUT_WHAT" + ", coreState: " + status);
                if (status == 1) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectStatus();
                    }
                } else if (status == 2) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectStatus();
                    }
                } else if (status == 5 || status == 3 || status == 4) {

                    mActivityChatting.showTvReload();
                    mActivityChatting.showIv();
                    mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                    mActivityChatting.hideConnectLoading();

                    if (status == 5) {
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                    } else if (status == 3 || status == 4) {
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));

                    }
                } else {
                    // Any state other than 1 to 5 gets the connet_error text and the reload
                    // button.
                    mActivityChatting.showTvReload();
                    mActivityChatting.showIv();
                    mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                    mActivityChatting.hideConnectLoading();
                    mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.connet_error));
                }
            } else if (17 == msg.what) {
                // This resets the background colour and icon that the connected branch changed to
                // the ok look, so the next showConnectStatus starts in the warning look.
                LogUtils.d("ActivityChatting", "msg.what == MSG_HIDE_CONNETSTATUS_WHAT >>><<<");
                mActivityChatting.hideConnectStatus();
                mActivityChatting.setConnectStatusBackGround(R.color.jd_ics_sdk_FDF6C3);
                mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
            } else if (20 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_HANDLE_UNREAD_WHAT >>><<<");
                removeMessages(20);
                // The unread handling waits for initData. The check is repeated every 200 ms with
                // no limit until mIsInitData is true.
                if (mActivityChatting.mIsInitData) {
                    mActivityChatting.handleUnReadMsg(mActivityChatting.mVenderId);
                    // 清空联系人未读列表
                    MessageCenterReq.updateChatListItem(mActivityChatting.mVenderId);
                } else {
                    // 还没有初始化数据，重新发送消息，等初始化数据以后在handle未读消息
                    mActivityChatting.mMyHandler.sendEmptyMessageDelayed(20, 200);
                }
            } else if (19 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_SAY_HELLO_WHAT >>><<<");
                mActivityChatting.mMyHandler.removeMessages(19);
                // sendContent runs once, only after the page has finished and aid, vender id,
                // vender app id and session type are all non-empty. Until then, 19 is reposted
                // every 100 ms with no limit.
                if (mActivityChatting.mIsOnPageFinished) { // 如果webview完成了OnPageFinished，去检查下参数
                    // 如果webview完成了OnPageFinished,检查下aid，ventorid,vendorAppId参数是否得到赋值
                    if (!TextUtils.isEmpty(mActivityChatting.mUser.aid) && !TextUtils.isEmpty(mActivityChatting.mVenderId) && !TextUtils.isEmpty(mActivityChatting.mVenderAppId) && !TextUtils.isEmpty(mActivityChatting.mSessionType)) {
                        mActivityChatting.sendContent();
                    } else {
                        //100毫秒轮询一次
                        mActivityChatting.mMyHandler.sendEmptyMessageDelayed(19, 100);
                    }
                } else {
                    // 如果 webview 还没完成 onPageFinished，100毫秒轮询一次
                    mActivityChatting.mMyHandler.sendEmptyMessageDelayed(19, 100);
                }
            } else if (33 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == HANDLER_MSG_LOGIN >>><<<");
                removeMessages(33);
                mActivityChatting.reLogin();
            } else if (21 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_HANDLE_SHOWKEYBOARD >>><<<");
                removeMessages(21);
                mActivityChatting.mFragmentChatBottom.hideImm(mActivityChatting.getApplicationContext(), null);
            } else if (1 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_SMILEY_INIT >>><<<");
                // Code 1 sends the smiley map through callJs rather than actionCallback, so
                // mJSCallback must be non-null before it is posted.
                ModelSdkBase modelSmile = ProtocolFactory.createIconMapBuild("buildIconMap", SmileManager.mSmileyMap);
                mActivityChatting.mJSCallback.callJs(JsonUtils.getInstance().toJson(modelSmile));
            }
        }
    }
}
