/*
 * Click handler that puts the chat activity's connection banner into its connecting state, retries
 * loading chat info and posts message 18 to the activity's handler 10 seconds later.
 */
package com.jd.lib.icssdk.ui.activity;

import android.view.View;

import com.jd.lib.icssdk.R;

class ActivityChatting$13 implements View.OnClickListener {
    final ActivityChatting activity;

    ActivityChatting$13( ActivityChatting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick( View view) {
        this.activity.showConnectStatus();
        this.activity.hideTvReload();
        this.activity.hideIv();
        this.activity.showConnectLoading();
        this.activity.setConnectStatusTips(this.activity.getString(R.string.conneting));
        // While mIsFailHttpGetChatInfo is false, the HTTP request is repeated with both flags
        // true; once that flag is set, requestChatInfo is used instead.
        if (!this.activity.mIsFailHttpGetChatInfo) {
            this.activity.requestChatInfoHttp(true, true);
        } else {
            this.activity.requestChatInfo();
        }
        this.activity.mMyHandler.sendEmptyMessageDelayed(18, 10000L);
    }
}
