/*
 * Fetches the layout manager of the chat list's inner view and passes it to the activity's
 * initFloatUpMessages. The casts need the refreshable view to be a RecyclerView with a
 * LinearLayoutManager, or a ClassCastException is thrown.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 初始化浮动消息的定时任务
 */
class InitFloatUpMessagesRunnable implements Runnable {
    final ActivityChattingNew activity;

    InitFloatUpMessagesRunnable(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ((RecyclerView) activity.mChattingRecyclerView.getRefreshableView()).getLayoutManager();
        activity.initFloatUpMessages(linearLayoutManager);
    }
}
