/*
 * Hides the activity's loading view with GONE, so it takes no layout space, and skips silently
 * when the view is null.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 隐藏加载中的定时任务
 */
class HideLoadingRunnable implements Runnable {
    final ActivityChattingNew activity;

    HideLoadingRunnable(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mLoadingView != null) {
            activity.mLoadingView.setVisibility(View.GONE);
        }
    }
}
