/*
 * Scrolls the chat list to its first item without animation. Each step checks a precondition: the
 * refreshable wrapper and its inner view must exist and the layout manager must be linear, or
 * nothing happens.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滚动到第一项的定时任务
 */
class ScrollToFirstItemRunnable implements Runnable {
    final ActivityChattingNew activity;

    ScrollToFirstItemRunnable(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mChattingRecyclerView != null && activity.mChattingRecyclerView.getRefreshableView() != null) {
            RecyclerView recyclerView = (RecyclerView) activity.mChattingRecyclerView.getRefreshableView();
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Position 0 only exists when the adapter holds items, so an empty list is left
                // alone.
                if (activity.mChattingAdapter.getItemCount() > 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        }
    }
}
