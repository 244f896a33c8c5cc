/*
 * Runs on a Timer thread and, when the service-name title still shows the typing string, posts
 * MSG_RESET_TITLEBAR so that MyHandler changes the UI.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import com.jd.lib.icssdk.R;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {
    private ActivityChattingNew mActivityChatting;

    public MyTimerTask(ActivityChattingNew activityChatting) {
        mActivityChatting = new WeakReference<ActivityChattingNew>(activityChatting).get();
    }

    @Override
    public void run() {
        // Any exception, such as reading views of a destroyed activity, is caught and printed.
        try {
            if (mActivityChatting.mServiceName.getText().toString().equals(mActivityChatting.getString(R.string.ics_sdk_inputing))) {
                mActivityChatting.mMyHandler.sendEmptyMessage(MyHandler.MSG_RESET_TITLEBAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
