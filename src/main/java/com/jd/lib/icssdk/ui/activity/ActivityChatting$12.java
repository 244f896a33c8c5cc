/*
 * Click handler that puts the chat activity's connection banner into its connecting state and
 * starts a fresh socket login for the current user. It then posts message 18 to the activity's
 * handler 10 seconds later.
 */
package com.jd.lib.icssdk.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.ServiceManager;

class ActivityChatting$12 implements View.OnClickListener {
    final ActivityChatting activity;

    ActivityChatting$12( ActivityChatting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick( View view) {
        this.activity.showConnectStatus();
        this.activity.hideTvReload();
        this.activity.hideIv();
        this.activity.showConnectLoading();
        this.activity.setConnectStatusTips(this.activity.getString(R.string.conneting));
        // An empty user pin is filled, together with the aid, from the global MyInfo.mMy when that
        // has a pin. With no pin from either source, no login call is made, but message 18 is
        // still posted.
        if (TextUtils.isEmpty(this.activity.mUser.pin) && MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
            this.activity.mUser.pin = MyInfo.mMy.pin;
            this.activity.mUser.aid = MyInfo.mMy.aid;
        }
        if (!TextUtils.isEmpty(this.activity.mUser.pin)) {
            if (!TextUtils.isEmpty(this.activity.mUser.aid)) {
                ServiceManager.getInstance().reLogin(this.activity.mUser.pin, this.activity.mUser.aid);
            } else {
                ServiceManager.getInstance().login(this.activity.mUser.pin, "");
            }
        }
        this.activity.mMyHandler.sendEmptyMessageDelayed(18, 10000L);
    }
}
