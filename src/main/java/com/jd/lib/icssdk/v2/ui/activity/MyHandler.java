/*
 * Reacts to timed and posted events of the chat screen by dispatching on the message code and
 * calling back into the chatting activity and its presenter. Several branches poll the connection
 * state through BinderProxyClient.proxyUpdateCoreState() and show loading, retry or normal UI to
 * match it. Some branches repost themselves until a precondition holds, and others chain: a retry
 * click schedules MSG_RELOAD_TIMEOUT_WHAT 10 s later, and a repeat auth check schedules
 * MSG_HIDE_CONNETSTATUS_WHAT 1 s later. The activity reference and the last timeout dialog are the
 * only state kept between messages.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.utils.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.monitor.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;

public class MyHandler extends Handler {

    private final String TAG = "MyHandler";

    /**
     * Message codes matched against msg.what in handleMessage; each handled code must be distinct,
     * or the first matching branch of the if-chain would swallow the other.
     */
    public static final int HANDLER_MSG_LOGIN = 33;// 重新登录
    public static final int MSG_SMILEY_INIT = 1;//预加载表情
    public static final int MSG_STOP_AUTH_PROGRESSBAR = 2;
    public static final int MSG_REQUEST_AUTH_STATUS = 3;
    public static final int MSG_STOP_LOADING = 4;
    public static final int MSG_COUNT_GET_UNREDAD = 5;
    public static final int MSG_GET_FORM = 6;
    public static final int MSG_SEND_TIMEOUT_WHAT = 7;
    public static final int MSG_SMART_QUERY_WHAT = 8;
    public static final int MSG_GET_CHATINFO_TIMEOUT = 16;// 获取聊天信息超时
    public static final int MSG_HIDE_CONNETSTATUS_WHAT = 17;// 定时器关闭网络异常布局
    public static final int MSG_RELOAD_TIMEOUT_WHAT = 18;// 定时器中断重连 间隔10秒
    public static final int MSG_SAY_HELLO_WHAT = 19;// 定时发送欢迎语
    public static final int MSG_HANDLE_UNREAD_WHAT = 20;// 处理未读消息
    public static final int MSG_HANDLE_SHOWKEYBOARD = 21;// 隐藏软键盘
    public static final int MSG_RESET_TITLEBAR = 34;// 重设
    public static final int MSG_AUTH_LIMIT = 35;// 权限控制
    public static final int MSG_REVOKE_EVENT = 36;// 撤回事件超时
    public static final int MSG_DELETE_SINGLE_MSG = 37;// 删除单条消息超时
    public static final int MSG_AUTH_STATUS_DELAY = 500;

    private static final int INCREMENTAL = 20;

    /**
     * Activity that every branch calls into; no branch checks it for null, so the handler must be
     * built with a live activity.
     */
    ActivityChattingNew mActivityChatting;

    /**
     * Most recent timeout dialog; both the revoke and the delete branches overwrite it.
     */
    Dialog dialog;

    MyHandler(ActivityChattingNew activityChatting) {
        mActivityChatting = new WeakReference<ActivityChattingNew>(activityChatting).get();
    }

    /**
     * Compares msg.what against the codes in a single if-else chain; a code that matches no branch
     * is ignored.
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        // This code, like MSG_STOP_LOADING, MSG_SEND_TIMEOUT_WHAT, MSG_COUNT_GET_UNREDAD and
        // MSG_GET_FORM below, only logs and changes nothing.
        if (msg.what == MSG_STOP_AUTH_PROGRESSBAR) {
            LogUtils.d(TAG, "msg.what == MSG_STOP_AUTH_PROGRESSBAR >>><<<");
        } else if (msg.what == MSG_REQUEST_AUTH_STATUS) {// 请求人的权限
            LogUtils.d(TAG, "msg.what == MSG_REQUEST_AUTH_STATUS >>><<<");
            // Drops queued duplicates so that a burst of auth requests leads to a single state
            // check.
            removeMessages(MSG_REQUEST_AUTH_STATUS);
            // Reads the core state fresh on each check rather than from a cached value.
            int coreState = BinderProxyClient.proxyUpdateCoreState();
            // Core state 6 hides the loading and retry views, clears the auth-limit error and the
            // global chat-limit flag, then loads chat info.
            if(coreState == 6){
                // 隐藏加载框
                if (mActivityChatting.connectStatusVisible()) {
                    mActivityChatting.hideConnectLoading();
                }
                mActivityChatting.hideRetryContainer();
                mActivityChatting.dismissAuthLimitError();
                ConstICS.isLimitChat = false;
                LogUtils.d(TAG, "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsHttpMobileGatewa:>>><<<" + mActivityChatting.getChattingState().mIsHttpMobileGatewa);
                // Chat info is fetched over HTTP only on the first check that reaches state 6;
                // later checks only hide the connect status after 1000 ms.
                if (!mActivityChatting.getChattingState().mIsGetChatInfoByAuth) {
                    mActivityChatting.getChattingState().mIsGetChatInfoByAuth = true;
                    mActivityChatting.getPresenter().requestChatInfoHttp(true, false);
                } else {
                    sendEmptyMessageDelayed(MSG_HIDE_CONNETSTATUS_WHAT, 1000L);
                }

                // Unread read-status is fetched only when the read-status switch is the string
                // "1".
                if (TextUtils.equals(AppSetting.getInst().getReadStatusSwitch(), "1")) {
                    mActivityChatting.getUnreadMsgStatus();
                }
            }else {
                LogUtils.d(TAG, "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS ");
                LogUtils.i(TAG, "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS, coreState: " + coreState);
                // States 1 and 2 hide the loading view if it is visible and then show it again, so
                // the indicator is restarted rather than stacked.
                if (coreState == 1) {
                    // 隐藏加载框
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectLoading();
                    }
                    mActivityChatting.showConnectLoading();
                }  else if (coreState == 2) {
                    // 隐藏加载框
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectLoading();
                    }
                    mActivityChatting.showConnectLoading();
                } else if (coreState == 3
                        || coreState == 4
                        || coreState == 5){
                    // 隐藏加载框
                    mActivityChatting.hideConnectLoading();
                    // 显示网络异常框，继续点'重试'，尝试重连。
                    mActivityChatting.showRetryContainer();
                    // A new retry listener is set each time a check lands in state 3, 4 or 5.
                    mActivityChatting.setRetryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivityChatting.dismissAuthLimitError();
                            mActivityChatting.showConnectLoading();
                            mActivityChatting.hideRetryContainer();
                            // 重试网络连接
                            if (TextUtils.isEmpty(mActivityChatting.mUser.pin)
                                    && MyInfo.mMy != null
                                    && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                                // Fills an empty user pin, and the aid with it, from the global
                                // MyInfo when that holds a non-empty pin.
                                mActivityChatting.mUser.pin = MyInfo.mMy.pin;
                                mActivityChatting.mUser.aid = MyInfo.mMy.aid;
                            }

                            // A non-empty aid leads to reLogin; without one, login runs with an
                            // empty second argument; with no pin there is no login call, yet the
                            // reload timeout below is still scheduled.
                            if (!TextUtils.isEmpty(mActivityChatting.mUser.pin)) {
                                if(!TextUtils.isEmpty(mActivityChatting.mUser.aid)){
                                    ServiceManager.getInstance().reLogin(mActivityChatting.mUser.pin, mActivityChatting.mUser.aid);
                                }else {
                                    ServiceManager.getInstance().login(mActivityChatting.mUser.pin, "");
                                }
                            }
                            // Ten seconds after the click, MSG_RELOAD_TIMEOUT_WHAT re-reads the
                            // state and settles the loading and retry views.
                            sendEmptyMessageDelayed(MSG_RELOAD_TIMEOUT_WHAT, 10 * 1000L);
                        }
                    });
                }
            }
        } else if (msg.what == MSG_SMART_QUERY_WHAT) {
            LogUtils.d(TAG, "msg.what == MSG_SMART_QUERY_WHAT >>><<<");
            removeMessages(MSG_SMART_QUERY_WHAT);
            // msg.obj must be a Bundle carrying the two last-UUID strings, the last timestamp and
            // the page size; a null obj only logs.
            Bundle bunlde = (Bundle) msg.obj;
            if (bunlde != null) {
                String lastUUidToLocal = bunlde.getString("lastUUidToLocal");
                String lastUUidToServer = bunlde.getString("lastUUidToServer");
                long lastTimestamp = bunlde.getLong("lastTimestamp");
                int pageSize = bunlde.getInt("pageSize");
                int coreState = BinderProxyClient.proxyUpdateCoreState();
                // In state 6 the query goes to the server with all four values; in any other state
                // it is answered from the local message store.
                if (coreState == 6) {
                    mActivityChatting.getPresenter().requestSmartQuery(lastUUidToLocal, lastUUidToServer, lastTimestamp, pageSize);
                } else {
                    // lastUUID为空，表示首次进入聊天页面，直接到本地查询缓存
                    if (TextUtils.isEmpty(lastUUidToLocal)) {
                        // 查询尾部一页消息
                        ArrayList<Msg> msgList = DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.getChattingState().mVenderId, pageSize);
                        // An empty local UUID means the first page, so the store is asked for
                        // pageSize messages with no time anchor.
                        mActivityChatting.addCacheMessage(msgList);
                        // 将本次查询的最后一条 保存下来 以便下次作为参照
                        Msg last = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.getChattingState().mVenderId, pageSize);
                        // The UUID of the last message in this page becomes the anchor for the
                        // next local page; if there is none, the old anchor stays.
                        if (last != null) {
                            mActivityChatting.getChattingState().mLastUUidToLocal = last.UUID;
                        }
                    } else {
                        // lastUUID不为空，表示不是首次进入聊天页面
                        // 根据lastUUID，查询数据库获取时间戳。注意：这里的lastUUid指的是上一次查询的最后一条消息。
                        long lastDateTime = DaoMsg.finddateTimeByUUID(mActivityChatting.mUser.pin, lastUUidToLocal);

                        // The stored dateTime of the anchor UUID bounds the next page of up to
                        // pageSize messages.
                        ArrayList<Msg> msgList = DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.getChattingState().mVenderId, lastDateTime, pageSize);
                        mActivityChatting.addCacheMessage(msgList);
                        // 将本次查询的最后一条 保存下来 以便下次作为参照
                        Msg last = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.getChattingState().mVenderId, lastDateTime, pageSize);
                        if (last != null) {
                            mActivityChatting.getChattingState().mLastUUidToLocal = last.UUID;
                        }
                    }
                }
            } else {
                LogUtils.d(TAG, "msg.what == MSG_SMART_QUERY_WHAT >>><<<bunlde is null");

            }
        } else if (MSG_GET_CHATINFO_TIMEOUT == msg.what) {
            LogUtils.d(TAG, "msg.what == MSG_GET_CHATINFO_TIMEOUT >>><<<");
            // On timeout, the loading view is dismissed, chat info is requested again and the
            // failure is reported.
            removeMessages(MSG_GET_CHATINFO_TIMEOUT);
            mActivityChatting.dismissLoading();
            mActivityChatting.getPresenter().reloadChatInfo();
            // Builds a context string; for example pin "u1", aid "a1" and state 3 give
            // "{pin:u1,aid:a1,CoreState:3}".
            StringBuilder sb = new StringBuilder();
            int coreState = BinderProxyClient.proxyUpdateCoreState();
            sb.append("{pin:");
            // If reading the user fails, the exception is caught and the report still goes out,
            // with the pin and aid part missing.
            try {
                sb.append(mActivityChatting.mUser.pin).append(",aid:").append(mActivityChatting.mUser.aid).append(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append("CoreState:").append(coreState).append("}");
            // A non-null msg.obj is serialized to JSON and appended after "###"; a null obj or
            // empty JSON appends the fixed timeout text instead.
            if (msg.obj != null) {
                String msgJson = MessageFactory.toJson(msg.obj);
                if (!TextUtils.isEmpty(msgJson)) {
                    BugReporter.report(App.getAppContext(), "MyHandler.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###" + msgJson, "get_chat_info timeout 10s");
                }else {
                    BugReporter.report(App.getAppContext(), "MyHandler.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###" + "get_chat_info timeout 10s", "get_chat_info timeout 10s");
                }
            }else {
                BugReporter.report(App.getAppContext(), "MyHandler.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###" + "get_chat_info timeout 10s", "get_chat_info timeout 10s");
            }
        } else if (msg.what == MSG_STOP_LOADING) {
            LogUtils.d(TAG, "msg.what == MSG_STOP_LOADING >>><<<");
        } else if (msg.what == MSG_SEND_TIMEOUT_WHAT) {
            LogUtils.d(TAG, "msg.what == MSG_SEND_TIMEOUT_WHAT >>><<<");
        } else if (msg.what == MSG_COUNT_GET_UNREDAD) {
            LogUtils.d(TAG, "msg.what == MSG_COUNT_GET_UNREDAD >>><<<");
        } else if (msg.what == MSG_GET_FORM) {
            LogUtils.d(TAG, "msg.what == MSG_GET_FORM >>><<<");
        } else if (msg.what == MSG_HIDE_CONNETSTATUS_WHAT) {
            LogUtils.d(TAG, "msg.what == MSG_HIDE_CONNETSTATUS_WHAT >>><<<");
            mActivityChatting.hideConnectLoading();
        } else if (msg.what == MSG_RELOAD_TIMEOUT_WHAT) {
            LogUtils.d(TAG, "msg.what == MSG_RELOAD_TIMEOUT_WHAT >>><<<");
            // Same state handling as the auth check, except that states 3, 4 and 5 show the retry
            // view without setting a listener, and any other state, 6 included, hides both the
            // loading and retry views.
            int coreState = BinderProxyClient.proxyUpdateCoreState();
            LogUtils.i(TAG, "handleMessage: >>><<<  MSG_RELOAD_TIMEOUT_WHAT, coreState: " + coreState);
            if (coreState == 1) {
                // 隐藏加载框
                if (mActivityChatting.connectStatusVisible()) {
                    mActivityChatting.hideConnectLoading();
                }
                mActivityChatting.showConnectLoading();
            } else if (coreState == 2) {
                // 隐藏加载框
                if (mActivityChatting.connectStatusVisible()) {
                    mActivityChatting.hideConnectLoading();
                }
                mActivityChatting.showConnectLoading();
            } else if (coreState == 3
                    || coreState == 5
                    || coreState == 4) {
                mActivityChatting.hideConnectLoading();
                mActivityChatting.showRetryContainer();
            } else {
                mActivityChatting.hideConnectLoading();
                mActivityChatting.hideRetryContainer();
            }
        } else if (msg.what == MSG_SAY_HELLO_WHAT) {
            LogUtils.d(TAG, "msg.what == MSG_SAY_HELLO_WHAT >>><<<");
            // Reposts itself every 100 ms until the aid, vendor id, vendor app id and session type
            // are all non-empty, then sends the welcome content once.
            removeMessages(MSG_SAY_HELLO_WHAT);
            if (!TextUtils.isEmpty(mActivityChatting.mUser.aid)
                    && !TextUtils.isEmpty(mActivityChatting.getChattingState().mVenderId)
                    && !TextUtils.isEmpty(mActivityChatting.getChattingState().mVenderAppId)
                    && !TextUtils.isEmpty(mActivityChatting.getChattingState().mSessionType)) {
                mActivityChatting.getPresenter().sendContent();
            } else {
                sendEmptyMessageDelayed(MSG_SAY_HELLO_WHAT, 100L);
            }
        } else if (msg.what == HANDLER_MSG_LOGIN) {
            LogUtils.d(TAG, "msg.what == HANDLER_MSG_LOGIN >>><<<");
            removeMessages(HANDLER_MSG_LOGIN);
            mActivityChatting.getPresenter().reLogin();
        } else if (msg.what == MSG_HANDLE_UNREAD_WHAT) {// 拉取消息
            LogUtils.d(TAG, "msg.what == MSG_HANDLE_UNREAD_WHAT >>><<<");
            // Waits for mIsInitData by reposting every 200 ms, then handles unread messages and
            // refreshes the chat list item for this vendor.
            removeMessages(MSG_HANDLE_UNREAD_WHAT);
            if (mActivityChatting.getChattingState().mIsInitData) {
                mActivityChatting.getPresenter().handleUnReadMsg(mActivityChatting.getChattingState().mVenderId);
                //要刷新消息列表的字段
                MessageCenterReq.updateChatListItem(mActivityChatting.getChattingState().mVenderId);
            } else {
                sendEmptyMessageDelayed(MSG_HANDLE_UNREAD_WHAT, 200);
            }
        } else if (msg.what == MSG_HANDLE_SHOWKEYBOARD) {// 隐藏软键盘
            LogUtils.d(TAG, "msg.what == MSG_HANDLE_SHOWKEYBOARD >>><<<");
            removeMessages(MSG_HANDLE_SHOWKEYBOARD);
            mActivityChatting.mFragmentChatBottom.hideImm(mActivityChatting.getApplicationContext(), null);
        } else if (msg.what == MSG_RESET_TITLEBAR) {// 无响应
            // MyTimerTask posts this code when the title still shows the typing text; the title
            // bar and typing status are rebuilt here.
            mActivityChatting.initTitleBarData();
            mActivityChatting.initTitleStatusForInputing();
        }

        else if (msg.what == MSG_AUTH_LIMIT) {// 权限控制
            // Dismisses the loading view before showing the auth-limit error, so the two are not
            // on screen together.
            mActivityChatting.dismissLoading();
            mActivityChatting.showAuthLimitError();
        } else if (msg.what == MSG_REVOKE_EVENT) {// 撤回消息超时
            removeMessages(MSG_REVOKE_EVENT);
            // The dialog field is overwritten on each timeout. The button dismisses the dialog
            // it belongs to.
            final Dialog[] revokeDialog = new Dialog[1];
            // The one-element array lets the listener, which is built before the dialog exists,
            // reach the dialog once it is assigned in the same statement.
            dialog = revokeDialog[0] = DialogFactory.createDialogWithStyle1(mActivityChatting.getActivity(), "撤回消息超时", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (revokeDialog[0] != null) {
                        revokeDialog[0].dismiss();
                        mActivityChatting.dismissRevokeLoading();
                    }
                }
            });
            dialog.show();
        } else if (msg.what == MSG_DELETE_SINGLE_MSG) {// 删除消息超时
            removeMessages(MSG_DELETE_SINGLE_MSG);
            // Clears the pending delete UUID before telling the user that the delete timed out.
            mActivityChatting.getChattingState().tempDeleteMsgUUid = "";
            final Dialog[] deleteDialog = new Dialog[1];
            dialog = deleteDialog[0] = DialogFactory.createDialogWithStyle1(mActivityChatting.getActivity(), "删除消息超时", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog[0] != null) {
                        deleteDialog[0].dismiss();
                        // The delete dialog also ends the revoke loading view, the same call the
                        // revoke dialog makes.
                        mActivityChatting.dismissRevokeLoading();
                    }
                }
            });
            dialog.show();
        }
    }
}
