/*
 * Main-thread message loop for the group chat screen. It reads the core connection state through
 * BinderProxyClient and sets the activity's connection banner to match, and in error states it
 * adds a retry action that later posts back a reload timeout. It also gathers pins for member
 * lookup into one EventBus event, and sends the first pull of recent group messages with a
 * response timeout that hands the activity an empty result. Except for the reload timeout, each
 * case first removes queued messages of its own kind, so extra queued copies are dropped.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class GroupChatHandler extends Handler {

    /**
     * Set once in the constructor. The auth-status, reload-timeout and pull-timeout cases call
     * into it.
     */
    GroupChatActivty mActivityChatting;

    public static final int MSG_REQUEST_AUTH_STATUS = 1;
    public static final int MSG_RELOAD_TIMEOUT_WHAT = 2;

    //延迟500ms
    public static final int MSG_AUTH_STATUS_DELAY = 500;

    public static final int GROUP_REQUEST_MEMBER_INFO = 3;
    public static final int GROUP_REQUEST_PULL_RESULT = 4;
    public static final int GROUP_REQUEST_PULL_RESULT_TIMEOUT = 5;
    public static final int GROUP_GET_MEMBER_INFO_TIME= 5000;
    /**
     * Milliseconds that GROUP_REQUEST_PULL_RESULT_TIMEOUT waits after a pull is sent. If nothing
     * removes that message in 7000 ms, the activity gets a null result.
     */
    public static final int GROUP_REQUEST_PULL_TIMEOUT_TIME=7000;

    GroupChatHandler(GroupChatActivty activity) {
        WeakReference<GroupChatActivty> weak = new WeakReference<GroupChatActivty>(activity);
        mActivityChatting = weak.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int coreState;
        switch (msg.what) {
            case MSG_REQUEST_AUTH_STATUS:
                // Dropping queued auth-status requests means a burst of posts leads to one state
                // query.
                this.removeMessages(MSG_REQUEST_AUTH_STATUS);
                // Only 6 and 1 through 5 are handled below. Any other value leaves the views as
                // they are.
                coreState = BinderProxyClient.proxyUpdateCoreState();
                LogUtils.d("GroupChatHandler", "handleMessage authStatus: " + coreState);
                // In state 6 a visible banner takes the success color, tip and icon and is then
                // hidden. The head image and nickname lookup runs whether or not the banner was
                // shown.
                if (coreState == 6) {
                    if (mActivityChatting.connectStatusVisible()){
                        mActivityChatting.hideTvReload();
                        mActivityChatting.setConnectStatusBackGround(R.color.jd_ics_sdk_BBE9C0);
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.conneted));
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_ok);
                        mActivityChatting.hideConnectLoading();

                        if (mActivityChatting.connectStatusVisible()) {//先提示已连接，然后隐藏connectStatus
                            mActivityChatting.hideConnectStatus();
                        }
                    }

                    //再次请求头像和昵称
                    mActivityChatting.getHeadUrlAndNickNameAccording2Pin();
                } else {
                    LogUtils.d("GroupChatHandler", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS ");
                    LogUtils.i("GroupChatHandler", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS, coreState: " + coreState);
                    switch (coreState) {
                        // States 1 and 2 only hide the banner if it is visible. They show no
                        // reload control.
                        case 1:
                            if (mActivityChatting.connectStatusVisible()) {
                                mActivityChatting.hideConnectStatus();
                            }
                            break;

                        case 2:
                            if (mActivityChatting.connectStatusVisible()) {
                                mActivityChatting.hideConnectStatus();
                            }
                            break;

                        // States 3 to 5 show the warning icon, stop both loading indicators, show
                        // the banner, and attach a new ConnectRetryClickListener to the reload
                        // control. States 3 and 4 share the server-error tip, and state 5 gets the
                        // auth-error tip.
                        case 3:
                        case 4:
                        case 5:
                            mActivityChatting.showIv();
                            mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                            mActivityChatting.hideConnectLoading();
                            mActivityChatting.dismissLoading();
                            mActivityChatting.showConnectStatus();
                            if (coreState == 3 || coreState == 4) {
                                mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));
                            }else if(coreState == 5){
                                mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                            }
                            mActivityChatting.showTvReload(new ConnectRetryClickListener(this));
                            break;
                    }
                }

                break;

            // Queued ten seconds after a retry tap. Unlike the auth case, it does not remove
            // matching messages first.
            case MSG_RELOAD_TIMEOUT_WHAT: {
                LogUtils.d("GroupChatHandler", "msg.what == MSG_RELOAD_TIMEOUT_WHAT >>><<<");
                coreState = BinderProxyClient.proxyUpdateCoreState();
                LogUtils.i("GroupChatHandler", "handleMessage: >>><<<  MSG_RELOAD_TIMEOUT_WHAT, coreState: " + coreState);
                switch (coreState) {
                    case 1:
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        break;

                    case 2:
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        break;

                    // Unlike the auth case, this calls showTvReload without a listener and does
                    // not call showConnectStatus.
                    case 3:
                    case 4:
                    case 5:
                        mActivityChatting.showTvReload();
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                        mActivityChatting.hideConnectLoading();
                        mActivityChatting.dismissLoading();

                        if (coreState == 5) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                        } else if (coreState == 3 || coreState == 4) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));
                        }
                        break;

                    // Any other state, 6 included, shows the generic connect-error tip with the
                    // warning icon and reload control, so the retry path falls here even when the
                    // core state is 6.
                    default:
                        mActivityChatting.showTvReload();
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                        mActivityChatting.hideConnectLoading();
                        mActivityChatting.dismissLoading();
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.connet_error));
                }
            }
            break;
            case GROUP_REQUEST_MEMBER_INFO : {
                this.removeMessages(GROUP_REQUEST_MEMBER_INFO);

                //转换需要进入队列的网络请求
                List<String> pinList = new ArrayList<String>();

                // msg.obj must be a HashSet of pins. Another type throws ClassCastException, and
                // null throws NullPointerException in the loop.
                HashSet<String> needGetPinSet = (HashSet<String> )msg.obj;
                for (Iterator it = needGetPinSet.iterator(); it.hasNext();) {
                    pinList.add((String) it.next());
                }

                //清空本地排重的set
                needGetPinSet.clear();

                //网络请求队列化
                GroupChatEvent groupChatEvent = new GroupChatEvent("group_chat_get_member_info_according2pin");
                // The pins are copied into a new list before the set is cleared in place, so the
                // event carries only the copy and the sender's set can start collecting again.
                groupChatEvent.needGetMemberInfoPinList = pinList;
                // EventBus delivers the list to subscribers of GroupChatEvent, which tell requests
                // apart by the tag string.
                EventBus.getDefault().post(groupChatEvent);
            }
            break;

            case GROUP_REQUEST_PULL_RESULT : {
                this.removeMessages(GROUP_REQUEST_PULL_RESULT);
                // The timeout is queued before the packet is sent. A pull that gets no reply
                // therefore still reaches the timeout case after 7000 ms, unless something removes
                // that message first.
                sendEmptyMessageDelayed(GROUP_REQUEST_PULL_RESULT_TIMEOUT, GROUP_REQUEST_PULL_TIMEOUT_TIME); //启动响应超时

                // Asks for 20 messages of the group in GroupInfo.gid for the user in MyInfo.mMy,
                // with "-1" as the first argument.
                BaseMessage bm = ServiceManager.getInstance().sendPull2RefreshChatMsg43("-1", GroupInfo.gid, 20, MyInfo.mMy);
                ServiceManager.getInstance().sendPacket(bm);

            }break;

            case GROUP_REQUEST_PULL_RESULT_TIMEOUT :{
                this.removeMessages(GROUP_REQUEST_PULL_RESULT_TIMEOUT);
                // The only place in this handler that calls handleFirstPullResultData, always with
                // a null result and true.
                mActivityChatting.handleFirstPullResultData(null, true);
            }break;

            default:
                break;
        }
    }
}
