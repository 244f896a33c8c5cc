/*
 * Counterpart of the hide task: makes the loading view VISIBLE if it exists and otherwise does
 * nothing, so posting it before the view is built is harmless.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 显示加载中的定时任务
 */
class ShowLoadingRunnable implements Runnable {
    final ActivityChattingNew activity;

    ShowLoadingRunnable(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mLoadingView != null) {
            activity.mLoadingView.setVisibility(View.VISIBLE);
        }
    }
}
