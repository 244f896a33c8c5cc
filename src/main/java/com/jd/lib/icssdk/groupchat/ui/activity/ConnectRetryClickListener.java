/*
 * Handles a tap on the reload control of the connection banner. It puts the banner into its
 * connecting look, starts a login or re-login for the chat user, and asks the shared handler to
 * check the connection state again after ten seconds.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.ServiceManager;

class ConnectRetryClickListener implements View.OnClickListener {

    final GroupChatHandler handler;

    ConnectRetryClickListener(GroupChatHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.mActivityChatting.showConnectStatus();
        handler.mActivityChatting.hideTvReload();
        handler.mActivityChatting.hideIv();
        handler.mActivityChatting.showConnectLoading();
        handler.mActivityChatting.setConnectStatusTips(handler.mActivityChatting.getString(R.string.conneting));
        // If the chat user has no pin yet, it takes both pin and aid from MyInfo.mMy, but only
        // when that pin is non-empty.
        if (TextUtils.isEmpty(handler.mActivityChatting.mUser.pin) && MyInfo.mMy!=null) {
            if (!TextUtils.isEmpty(MyInfo.mMy.pin)) {
                handler.mActivityChatting.mUser.pin = MyInfo.mMy.pin;
                handler.mActivityChatting.mUser.aid = MyInfo.mMy.aid;
            }
        }
        // With a pin and an aid it calls reLogin, and with a pin but an empty aid it calls login
        // with an empty second argument. With no pin there is no login at all, but the timeout
        // below is still queued.
        if (!TextUtils.isEmpty(handler.mActivityChatting.mUser.pin)) {
            if (!TextUtils.isEmpty(handler.mActivityChatting.mUser.aid)) {
                ServiceManager.getInstance().reLogin(handler.mActivityChatting.mUser.pin, handler.mActivityChatting.mUser.aid);
            } else {
                ServiceManager.getInstance().login(handler.mActivityChatting.mUser.pin, "");
            }
        }

        //启动定时器,10秒钟后检查连接状态
        handler.sendEmptyMessageDelayed(GroupChatHandler.MSG_RELOAD_TIMEOUT_WHAT, 10 * 1000);
    }
}
