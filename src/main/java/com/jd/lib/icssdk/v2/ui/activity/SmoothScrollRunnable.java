/*
 * Smoothly scrolls the chat's inner RecyclerView by a vertical offset of 130 dp, converted to
 * pixels for the screen density; at density 2.0 that is 260 px. Skips if the wrapper or its inner
 * view is null.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.support.v7.widget.RecyclerView;

import com.weltetia.common.DpiUtil;

/**
 * 平滑滚动的定时任务
 */
class SmoothScrollRunnable implements Runnable {
    final ActivityChattingNew activity;

    SmoothScrollRunnable(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.mChattingRecyclerView) {
            RecyclerView recyclerView = (RecyclerView) activity.mChattingRecyclerView.getRefreshableView();
            if (recyclerView != null) {
                recyclerView.smoothScrollBy(0, DpiUtil.dip2px(activity, 130.0F));
            }
        }
    }
}
